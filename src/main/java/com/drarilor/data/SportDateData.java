package com.drarilor.data;

/**
 * 一条运动数据，SportData 的元素
 */
public class SportDateData {
}
