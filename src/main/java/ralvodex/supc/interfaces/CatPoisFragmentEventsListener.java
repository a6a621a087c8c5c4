/*
 * Callbacks told when the CatPois fragment is created and destroyed.
 */
package ralvodex.supc.interfaces;

public interface CatPoisFragmentEventsListener {
    void onCatPoisFragmentCreated();

    void onCatPoisFragmentDestroyed();
}
