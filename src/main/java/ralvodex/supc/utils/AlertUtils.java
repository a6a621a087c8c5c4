/*
 * Shows a one-button message through the support AlertDialog.
 */
package ralvodex.supc.utils;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class AlertUtils {

    /**
     * Shows a message with one button that closes it.
     */
    public static void showAlert(AppCompatActivity activity, String message, String buttonText, boolean cancelable) {
        // With a null listener the button only closes the dialog. With cancelable false, neither
        // the back key nor a touch outside closes it.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .setCancelable(cancelable)
                .show();
    }
}
