/*
 * Single callback fired when the user single-taps the map.
 */
package ralvodex.supc.interfaces;

public interface EsriMapEventsListener {

    void onSingleTapPerformedOnMap();
}
