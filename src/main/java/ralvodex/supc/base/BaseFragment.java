/*
 * Shared base for the app's fragments. On creation it reapplies the saved language. It also sets
 * up a toolbar with a back arrow, shows one reusable progress dialog, and shows snackbar messages.
 * A toolbar back press first notifies the interface set through setToolbarBackPressedInterface,
 * then calls the interface passed to setUpToolBar or, without one, pops the fragment back stack.
 * hideProgress must run before a later showProgress can use a new message, and onStop dismisses
 * the last snackbar shown.
 */
package ralvodex.supc.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.postalcode.R;

import ralvodex.supc.interfaces.FragmentChildInterface;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public abstract class BaseFragment extends Fragment {

    protected FragmentChildInterface mToolbarInterface;
    ProgressDialog progressDialog;
    Snackbar snackbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the host is an AppCompatActivity; the cast fails otherwise.
        AppCompatActivity activity= (AppCompatActivity) getActivity();
        LanguageUtils.setLanguage(activity,LanguageUtils.getLanguageFromPrefs());
    }

    public void setToolbarBackPressedInterface(FragmentChildInterface childInterface) {
        this.mToolbarInterface = childInterface;
    }

    protected void setUpToolBar(Toolbar toolBar, String screenTitle,String title,final FragmentChildInterface toolbarInterface) {

        // The title goes into the toolbar layout's own tvScreenTitle text view when there is one,
        // otherwise into the toolbar's built-in title.
        if (screenTitle != null) {
            TextView tvTitle = (TextView) toolBar.findViewById(R.id.tvScreenTitle);
            if(tvTitle!=null) {
                tvTitle.setText(screenTitle);
                tvTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
            }else {
                toolBar.setTitle(screenTitle);
            }
        }
        // A null subtitle leaves the current one in place; the two-argument overload passes an
        // empty string, which sets an empty subtitle.
        if (title != null) {
            toolBar.setSubtitle(title);
        }
        toolBar.setNavigationIcon(ContextCompat.getDrawable(getContext(),R.drawable.ic_back));
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // if fragment not is simple add and remove style then you should
                // have to override on Toolbarpreesd method and manually you should
                //add or remove those fragment form back stack.
                if (mToolbarInterface != null) {
                    mToolbarInterface.onToolbarBackPressed();
                }

                // When both interfaces are set, both are called and the back stack is not popped;
                // with neither set, only the pop happens.
                if(toolbarInterface!=null){
                    toolbarInterface.onToolbarBackPressed();
                }else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public void showProgress(String progressMessage, boolean cancelable) {
        if (getActivity() != null) {
            // The dialog is built once. While it exists, later calls only show it again and ignore
            // the new message and cancelable flag, so showProgress("Saving") followed by
            // showProgress("Loading") still reads Saving.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(progressMessage);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            } else {
                progressDialog.show();
            }
        }
    }

    public void showProgress(String progressMessage) {

        // Defaults to a dialog the user cannot cancel.
        showProgress(progressMessage,false);

    }

    public void showProgress() {

        // Uses the app's loading text as the message.
        showProgress(getString(R.string.loading_txt));

    }

    public void hideProgress() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress build a new dialog with its own
            // message and flag.
            progressDialog = null;
        }
    }

    protected void setUpToolBar(Toolbar toolbar, String screenTitle) {
        setUpToolBar(toolbar, screenTitle, "",null);
    }
    protected void setUpToolBar(Toolbar toolBar, String screenTitle, String title) {
        setUpToolBar(toolBar, screenTitle, title,null);
    }


    protected AppCompatActivity getBaseActivity() {
        return (AppCompatActivity) getActivity();
    }


    public void showSnackMessage(String message) {
        if (getActivity() != null) {
            // Anchored to the activity's content view; only the most recent snackbar is kept for
            // onStop.
            snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Override
    public void onStop() {
        // Dismisses only the last snackbar, so a long message does not stay on screen after the
        // fragment stops.
        if(snackbar!=null){
            snackbar.dismiss();
        }
        super.onStop();
    }
}
