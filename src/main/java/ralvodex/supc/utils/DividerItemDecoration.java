/*
 * Subclasses the support library divider without changes and passes the orientation straight
 * through.
 */
package ralvodex.supc.utils;

import android.content.Context;

/**
 * The support library's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
