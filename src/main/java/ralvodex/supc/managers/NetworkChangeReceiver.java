/*
 * Relays every broadcast it receives to one listener as a single boolean. The value is read from
 * NetworkUtils.isNetworkAvailable when the broadcast arrives, not from the intent's extras, so it
 * gives the state at that moment.
 */
package ralvodex.supc.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ralvodex.supc.interfaces.NetworkChangeInterface;
import ralvodex.supc.utils.NetworkUtils;

/**
 * Registered for connectivity changes; tells the interface whether a network is now available.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private NetworkChangeInterface networkChangeInterface;

    public void setNetworkChangeInterface(NetworkChangeInterface networkChangeInterface) {
        this.networkChangeInterface = networkChangeInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setNetworkChangeInterface has been called are dropped
        // without notice.
        if (networkChangeInterface != null) {
            networkChangeInterface.onInternetConnected(NetworkUtils.isNetworkAvailable(context));
        }
    }
}
