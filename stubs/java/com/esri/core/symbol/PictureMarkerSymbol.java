package com.esri.core.symbol;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a marker drawn from a picture (a plain holder).
 */
public class PictureMarkerSymbol implements Symbol {

    private final Drawable drawable;

    public PictureMarkerSymbol(Context context, Drawable drawable) {
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
