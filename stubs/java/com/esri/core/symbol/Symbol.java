package com.esri.core.symbol;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: how a graphic would be drawn (nothing is drawn).
 */
public interface Symbol {
}
