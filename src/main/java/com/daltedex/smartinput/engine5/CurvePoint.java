/*
 * Holds a pair of short coordinates that are set at construction and only read back afterwards.
 */
package com.daltedex.smartinput.engine5;

/**
 * One point of a curve (swipe) gesture, in keyboard coordinates, for Dictionary.curveSearch.
 */
public class CurvePoint {
	private short x;
	private short y;

	public CurvePoint(short x, short y) {
		this.x = x;
		this.y = y;
	}

	public short getX() {
		return x;
	}

	public short getY() {
		return y;
	}
}
