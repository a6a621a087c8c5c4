package com.esri.core.map;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: the result (or failure) of an asynchronous call.
 */
public interface CallbackListener<T> {

    void onCallback(T result);

    void onError(Throwable e);
}
