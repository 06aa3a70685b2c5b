/*
 * Maps one graph data point to an int color value.
 */
package com.evvatec.codoon.graph;

public interface ValueDependentColor {
	public int get(GraphViewDataInterface data);
}
