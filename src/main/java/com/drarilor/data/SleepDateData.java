package com.drarilor.data;

/**
 * 一条睡眠数据，SleepData 的元素
 */
public class SleepDateData {
}
