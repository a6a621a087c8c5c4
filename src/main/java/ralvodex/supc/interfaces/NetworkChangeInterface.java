/*
 * Single callback reporting whether an internet connection is now available.
 */
package ralvodex.supc.interfaces;

public interface NetworkChangeInterface {

    void onInternetConnected(boolean connected);
}
