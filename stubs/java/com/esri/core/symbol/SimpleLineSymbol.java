package com.esri.core.symbol;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a solid line of a colour and width (a plain
 * holder).
 */
public class SimpleLineSymbol implements Symbol {

    private final int color;
    private final float width;

    public SimpleLineSymbol(int color, float width) {
        this.color = color;
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
