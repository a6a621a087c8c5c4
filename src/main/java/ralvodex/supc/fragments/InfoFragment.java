/*
 * Info and settings screen with a language switch and rows that open the contact, about, help and
 * store screens. Changing the language radio opens a confirmation dialog. Yes saves the other
 * language and restarts the activity, and No puts the previous radio selection back. The contact,
 * about and help rows open a child fragment and disable their row until the child calls
 * onToolbarBackPressed through FragmentChildInterface.
 */
package ralvodex.supc.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.postalcode.R;

import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.FragmentChildInterface;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.FragmentUtils;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class InfoFragment extends BaseFragment implements FragmentChildInterface {

    private Toolbar mToolBar;
    private RadioGroup mLanguageRg;
    /**
     * Kept in a field so the dialog's No handler can re-attach the same listener after detaching
     * it.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Contact, about and help rows are disabled while their child fragment is open, so repeated
     * taps can't stack extra copies.
     */
    private TableRow trContactUs, trHelp, trAboutUs, trRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView screenTitle = (TextView) mToolBar.findViewById(R.id.tvScreenTitle);
        screenTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

        trContactUs = (TableRow) view.findViewById(R.id.trContactUs);
        trHelp = (TableRow) view.findViewById(R.id.trHelp);
        mLanguageRg = (RadioGroup) view.findViewById(R.id.input_language);

        // The initial selection is made before the listener is attached, so it does not open the
        // confirmation dialog.
        if (LanguageUtils.isArabic()) {
            mLanguageRg.check(R.id.rbArabic);
        } else {
            mLanguageRg.check(R.id.rbEnglish);
        }
        onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case passes the opposite button, which was the one checked before this
                // change, so declining restores it. For example, with English active, tapping
                // Arabic calls showDialog(rbEnglish).
                switch (checkedId) {
                    case R.id.rbArabic:
                        showDialog(R.id.rbEnglish);
                        break;
                    case R.id.rbEnglish:
                        showDialog(R.id.rbArabic);
                        break;
                }
            }
        };

        mLanguageRg.setOnCheckedChangeListener(onCheckedChangeListener);

        trContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is disabled before the add, and onToolbarBackPressed enables it again
                // when the child reports back.
                trContactUs.setEnabled(false);
                ContactUsFragment contactUsFragment = new ContactUsFragment();
                // This fragment is passed as the callback target, so the child can call
                // onToolbarBackPressed on it.
                contactUsFragment.setToolbarBackPressedInterface(InfoFragment.this);
                FragmentUtils.addFragmentToContainer((AppCompatActivity) getActivity(),
                        R.id.container, contactUsFragment, FragmentUtils.ANIMATION.SHOW, true);

            }
        });

        trAboutUs = (TableRow) view.findViewById(R.id.trAbutUs);
        trAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trAboutUs.setEnabled(false);
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                aboutUsFragment.setToolbarBackPressedInterface(InfoFragment.this);
                FragmentUtils.addFragmentToContainer((AppCompatActivity) getActivity(),
                        R.id.container, aboutUsFragment, FragmentUtils.ANIMATION.SHOW, true);

            }
        });

        trRate = (TableRow) view.findViewById(R.id.trRate);
        trRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate row opens no child fragment, so it is never disabled.
                DeviceUtils.openAppInStore();
            }
        });

        trHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trHelp.setEnabled(false);
                HelpFragment helpFragment = new HelpFragment();
                helpFragment.setToolbarBackPressedInterface(InfoFragment.this);
                FragmentUtils.addFragmentToContainer((AppCompatActivity) getActivity(),
                        R.id.container, helpFragment, FragmentUtils.ANIMATION.SHOW, true);
            }
        });

    }

    private void changeAppLanguage() {
        // Toggles the language: if Arabic is current, "en" is stored, otherwise "ar".
        LanguageUtils.setLanguage((AppCompatActivity)getActivity(),
                LanguageUtils.isArabic() ? "en" : "ar");

        // The host activity is restarted after the language is stored so its screens are rebuilt
        // under the new setting.
        LanguageUtils.restartActivity((AppCompatActivity) getActivity());
    }

    /*
    * Asks to confirm the language change.
    * checkedIfCancel: radio button id to check again when the user declines
    * */
    private void showDialog(final Integer checkedIfCancel) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        // The later setCancelable(false) overrides the earlier true, so the dialog can only be
        // closed with Yes or No, and the No path is what reverts the radio.
        builder.setMessage(getActivity().getResources().getString(R.string.chanegLang_msg)).setCancelable(
                false).setNegativeButton(getActivity().getResources().getString(R.string.no_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is detached so that the check() call below does not fire
                        // onCheckedChanged and reopen the dialog; it is attached again afterwards.
                        mLanguageRg.setOnCheckedChangeListener(null);
                        mLanguageRg.check(checkedIfCancel);
                        mLanguageRg.setOnCheckedChangeListener(onCheckedChangeListener);

                    }
                }).setPositiveButton(getActivity().getResources().getString(R.string.yes_txt),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        changeAppLanguage();

                    }
                });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * All three rows are re-enabled whichever child closed, because only one is expected to be
     * open at a time.
     */
    @Override
    public void onToolbarBackPressed() {
        trContactUs.setEnabled(true);
        trAboutUs.setEnabled(true);
        trHelp.setEnabled(true);
    }

    /**
     * Nothing is done when a child opens.
     */
    @Override
    public void onFragmentChildOpen() {

    }
}
