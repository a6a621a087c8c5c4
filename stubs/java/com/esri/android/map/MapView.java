package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: the map view, a plain ViewGroup that keeps
 * layers, centre, resolution (map units per pixel), rotation and listeners; it does not draw
 * tiles or graphics. Its only child is the callout's content while the callout shows.
 */
public class MapView extends ViewGroup {

    /**
     * Scale = resolution * 96 dpi / 0.0254 m per inch (map units taken as metres).
     */
    private static final double SCALE_PER_RESOLUTION = 96 / 0.0254;
    private static final float TAP_SLOP = 10;

    private final List<Layer> layers = new ArrayList<>();
    private SpatialReference spatialReference = SpatialReference.create(102100);
    private Point center = new Point(0, 0);
    // The whole Web Mercator world across 256 pixels.
    private double resolution = 156543.03392804097;
    // Level 19 of the usual Web Mercator tiling scheme.
    private double maxScale = 1128.497176;
    private double rotationAngle;
    private boolean allowRotationByPinch;
    private boolean initPosted;
    private boolean loaded;
    private final Callout callout = new Callout(this);
    private LocationDisplayManager locationDisplayManager;

    private OnStatusChangedListener onStatusChangedListener;
    private OnSingleTapListener onSingleTapListener;
    private OnPanListener onPanListener;
    private OnPinchListener onPinchListener;
    private OnZoomListener onZoomListener;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int addLayer(Layer layer) {
        return addLayer(layer, layers.size());
    }

    /**
     * The first layer added gives the map its spatial reference and makes the map post
     * STATUS.INITIALIZED (source: this MapView) to its status listener on the main looper.
     */
    public int addLayer(Layer layer, int index) {
        index = Math.max(0, Math.min(index, layers.size()));
        layers.add(index, layer);
        layer.mapView = this;
        if (!initPosted) {
            initPosted = true;
            if (layer.getDefaultSpatialReference() != null) {
                spatialReference = layer.getDefaultSpatialReference();
            }
            // This is posted whether or not the layer has loaded; ArcGIS reports the map as
            // initialized only once its base layer has initialized.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    if (onStatusChangedListener != null) {
                        onStatusChangedListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
                    }
                }
            });
        }
        return index;
    }

    public void removeLayer(Layer layer) {
        if (layers.remove(layer)) {
            layer.mapView = null;
        }
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[layers.size()]);
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public Point getCenter() {
        return new Point(center.getX(), center.getY());
    }

    public void centerAt(Point point, boolean animated) {
        // The animated flag is ignored and the centre moves at once; ArcGIS pans smoothly when the
        // flag is true.
        center = new Point(point.getX(), point.getY());
        changed();
    }

    /**
     * Centres on the geometry's envelope and, unless it is a single point, fits that envelope in
     * the view less the padding (in pixels) on each side.
     */
    public void setExtent(Geometry geometry, int padding) {
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        if (envelope.isEmpty()) {
            return;
        }
        center = envelope.getCenter();
        if (envelope.getWidth() > 0 || envelope.getHeight() > 0) {
            double width = Math.max(viewWidth() - 2.0 * padding, viewWidth() / 4.0);
            double height = Math.max(viewHeight() - 2.0 * padding, viewHeight() / 4.0);
            resolution = Math.max(envelope.getWidth() / width, envelope.getHeight() / height);
        }
        changed();
    }

    public void setExtent(Geometry geometry) {
        setExtent(geometry, 0);
    }

    /**
     * The visible area (a rotated view gives a rotated rectangle).
     */
    public Polygon getExtent() {
        Polygon polygon = new Polygon();
        polygon.startPath(toMapPoint(0, 0));
        polygon.lineTo(toMapPoint(viewWidth(), 0));
        polygon.lineTo(toMapPoint(viewWidth(), viewHeight()));
        polygon.lineTo(toMapPoint(0, viewHeight()));
        return polygon;
    }

    public void zoomToResolution(Point centerPoint, double resolution) {
        center = new Point(centerPoint.getX(), centerPoint.getY());
        this.resolution = resolution;
        changed();
    }

    public double getResolution() {
        return resolution;
    }

    public void setResolution(double resolution) {
        // No clamping happens here or in zoomToResolution, unlike ArcGIS, which keeps the map
        // within its scale limits.
        this.resolution = resolution;
        changed();
    }

    public double getScale() {
        return resolution * SCALE_PER_RESOLUTION;
    }

    public void setScale(double scale) {
        setResolution(scale / SCALE_PER_RESOLUTION);
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        // The value is only stored; nothing in this stub limits zooming to it.
        this.maxScale = maxScale;
    }

    /**
     * Degrees, counter-clockwise.
     */
    public void setRotationAngle(double angle) {
        rotationAngle = angle;
        changed();
    }

    public double getRotationAngle() {
        return rotationAngle;
    }

    public void setAllowRotationByPinch(boolean allow) {
        // The flag is only stored: this view handles no pinch at all, so the pinch and zoom
        // listeners are never called, whereas ArcGIS zooms on a pinch and also rotates when this
        // flag allows it.
        allowRotationByPinch = allow;
    }

    public boolean isAllowRotationByPinch() {
        return allowRotationByPinch;
    }

    /**
     * Screen pixel (x right, y down, from the view's top left) to map coordinates.
     */
    public Point toMapPoint(float x, float y) {
        double dx = (x - viewWidth() / 2.0) * resolution, dy = (viewHeight() / 2.0 - y) * resolution;
        double a = Math.toRadians(-rotationAngle);
        return new Point(center.getX() + dx * Math.cos(a) - dy * Math.sin(a), center.getY() + dx * Math.sin(a) + dy * Math.cos(a));
    }

    public Point toScreenPoint(Point mapPoint) {
        double dx = mapPoint.getX() - center.getX(), dy = mapPoint.getY() - center.getY();
        double a = Math.toRadians(rotationAngle);
        return new Point(viewWidth() / 2.0 + (dx * Math.cos(a) - dy * Math.sin(a)) / resolution,
                viewHeight() / 2.0 - (dx * Math.sin(a) + dy * Math.cos(a)) / resolution);
    }

    public Callout getCallout() {
        return callout;
    }

    public LocationDisplayManager getLocationDisplayManager() {
        if (locationDisplayManager == null) {
            locationDisplayManager = new LocationDisplayManager(this);
        }
        return locationDisplayManager;
    }

    /**
     * Nothing runs in the background here, so pausing has nothing to stop.
     */
    public void pause() {
    }

    public void unpause() {
    }

    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        onStatusChangedListener = listener;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public OnSingleTapListener getOnSingleTapListener() {
        return onSingleTapListener;
    }

    public void setOnPanListener(OnPanListener listener) {
        onPanListener = listener;
    }

    public void setOnPinchListener(OnPinchListener listener) {
        onPinchListener = listener;
    }

    public OnPinchListener getOnPinchListener() {
        return onPinchListener;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        onZoomListener = listener;
    }

    /**
     * One finger: a drag pans the map (OnPanListener), a release without a drag is a single tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) < TAP_SLOP) {
                    return true;
                }
                dragging = true;
                if (onPanListener != null) {
                    onPanListener.prePointerMove(lastX, lastY, x, y);
                }
                Point from = toMapPoint(lastX, lastY), to = toMapPoint(x, y);
                center = new Point(center.getX() + from.getX() - to.getX(), center.getY() + from.getY() - to.getY());
                changed();
                if (onPanListener != null) {
                    onPanListener.postPointerMove(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (onPanListener != null) {
                        onPanListener.prePointerUp(downX, downY, x, y);
                        onPanListener.postPointerUp(downX, downY, x, y);
                    }
                } else if (onSingleTapListener != null) {
                    // Every tap is reported here, so a double tap gives two single taps; ArcGIS
                    // zooms in on a double tap.
                    onSingleTapListener.onSingleTap(x, y);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = callout.getMaxWidth() > 0 ? Math.min(callout.getMaxWidth(), getMeasuredWidth()) : getMeasuredWidth();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    /**
     * The callout content sits centred above its anchor point.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = 0, top = 0;
            if (child == callout.getContent() && callout.getCoordinates() != null) {
                Point anchor = toScreenPoint(callout.getCoordinates());
                left = (int) Math.round(anchor.getX()) - child.getMeasuredWidth() / 2;
                top = (int) Math.round(anchor.getY()) - child.getMeasuredHeight();
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private void changed() {
        requestLayout();
    }

    // Before the first layout, the screen size stands in for the view size.
    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}
