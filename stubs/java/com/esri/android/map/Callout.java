package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: the map's pop-up. While it shows, its content view
 * is a child of the MapView, placed above its map point; there is no animation or frame drawing.
 */
public class Callout {

    private final MapView mapView;
    private View content;
    private Point coordinates;
    private int maxWidth;
    private int style;

    Callout(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Keeps the style resource id (an xml resource); nothing is read from it.
     */
    public void setStyle(int styleResId) {
        style = styleResId;
    }

    public int getStyle() {
        return style;
    }

    public void setMaxWidth(int pixels) {
        maxWidth = pixels;
        mapView.requestLayout();
    }

    public void setMaxWidthDp(int dp) {
        setMaxWidth(Math.round(dp * mapView.getResources().getDisplayMetrics().density));
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setContent(View view) {
        boolean showing = isShowing();
        hide();
        content = view;
        if (showing) {
            show();
        }
    }

    public View getContent() {
        return content;
    }

    public void setCoordinates(Point point) {
        coordinates = point;
        mapView.requestLayout();
    }

    public Point getCoordinates() {
        return coordinates;
    }

    public void show() {
        if (content != null && !isShowing()) {
            mapView.addView(content);
        }
    }

    public void show(Point point) {
        setCoordinates(point);
        show();
    }

    public void show(Point point, View view) {
        setContent(view);
        show(point);
    }

    public void animatedShow(Point point, View view) {
        show(point, view);
    }

    public void hide() {
        if (isShowing()) {
            mapView.removeView(content);
        }
    }

    public void animatedHide() {
        hide();
    }

    public boolean isShowing() {
        return content != null && content.getParent() == mapView;
    }
}
