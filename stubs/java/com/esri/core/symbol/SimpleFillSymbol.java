package com.esri.core.symbol;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: an area fill of a colour and style (a plain
 * holder).
 */
public class SimpleFillSymbol implements Symbol {

    public enum STYLE {
        SOLID
    }

    private final int color;
    private final STYLE style;

    public SimpleFillSymbol(int color, STYLE style) {
        this.color = color;
        this.style = style;
    }

    public int getColor() {
        return color;
    }

    public STYLE getStyle() {
        return style;
    }
}
