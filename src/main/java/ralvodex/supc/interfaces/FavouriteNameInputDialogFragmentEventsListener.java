/*
 * Callback receiving the entered favourite name, its dialog, and an address.
 */
package ralvodex.supc.interfaces;

import android.support.v4.app.DialogFragment;

public interface FavouriteNameInputDialogFragmentEventsListener {
    void onFavouriteNameEntered(String name, DialogFragment dialogFragment, String address);

}
