package com.evvatec.codoon.graph;

/**
 * 一些用于处理图形点的方法，用于横坐标 X  纵坐标 Y
 *
 */
public interface GraphViewDataInterface {
    /**
     * Horizontal coordinate of the point; getY gives the vertical one.
     */
    public double getX();
    public double getY();
}
