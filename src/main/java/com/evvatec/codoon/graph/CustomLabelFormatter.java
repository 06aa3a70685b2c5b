package com.evvatec.codoon.graph;

/**
 * 自定义显示格式
 *
 */
public interface CustomLabelFormatter {
    /**
     * 格式化显示标签，传递值和显示的位置
     * @param value
     * @param isValueX 如果显示为 X 坐标则为真 否则是 Y 坐标
     * @return 你显示的坐标标签
     */
    String formatLabel(double value, boolean isValueX);
}
