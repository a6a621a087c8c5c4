/*
 * Shows the help screen and keeps the first-run flag in the app's shared preferences, where
 * shouldOpenHelp reads it and setShouldOpenHelp writes it. The two static methods work without a
 * fragment instance, so callers can check or change the flag before any screen exists.
 * onViewCreated fills and styles the help text, then passes the toolbar and the screen title to
 * the base class setup. onDestroy then reports a back press, so leaving by either route reaches
 * the same toolbar callback.
 */
package ralvodex.supc.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.postalcode.R;

import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.utils.SharedPreferenceUtils;
import ralvodex.supc.utils.TypeFaceUtils;

/**
 * Shows the help text under a toolbar. The should_open_help flag is true until the help has been
 * opened once at start.
 */
public class HelpFragment extends BaseFragment {

    private Toolbar mToolBar;

    /**
     * The default of true means a fresh install with no stored value opens the help.
     */
    public static boolean shouldOpenHelp() {
        return SharedPreferenceUtils.getAppSharedPreferences().getBoolean(SharedPreferenceUtils.SHOULD_OPEN_HELP, true);
    }

    public static void setShouldOpenHelp(boolean shouldOpenHelp) {
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        SharedPreferenceUtils.getAppSharedPreferences().edit()
                .putBoolean(SharedPreferenceUtils.SHOULD_OPEN_HELP, shouldOpenHelp).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvHelp = (TextView) view.findViewById(R.id.tvHelp);
        tvHelp.setText(getResources().getString(R.string.help_txt));
        tvHelp.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title comes from a string resource, and the base fragment's setUpToolBar takes over
        // the toolbar setup.
        setUpToolBar(mToolBar, getActivity().getResources().getString(R.string.helpScreen_txt));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Like the toolbar back, the key back (which pops this screen) tells the toolbar interface.
        if (mToolbarInterface != null) {
            mToolbarInterface.onToolbarBackPressed();
        }
    }
}
