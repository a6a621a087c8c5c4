/*
 * Inflates an about screen, fills its body from an HTML string resource, and shows a contact
 * number that is picked by the current language and opens the phone dialer when tapped. Taps on
 * four social icons all go to the fragment's own onClick, which passes fixed page constants to
 * DeviceUtils helpers. Every text label gets the same typeface, and the toolbar is titled through
 * BaseFragment's setUpToolBar. On destroy it signals the inherited toolbar interface, if one is
 * set.
 */
package ralvodex.supc.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.postalcode.R;

import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class AboutUsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Assigned in onViewCreated, so these stay null until the view exists.
     */
    private TextView tvAboutUs, phoneValueTv;
    private ImageView ivFB, ivTwitter, ivIn, ivInsta;
    private static final String PAGE_FACEBOOK = "https://www.facebook.com/ExamplePage";
    private static final String PAGE_LINKEDIN = "https://www.linkedin.com/company/1234567";
    private static final String PAGE_TWITTER = "https://twitter.com/examplepage";
    /**
     * Each helper except the Instagram one receives both an address constant and an id constant,
     * as a pair.
     */
    private static final String PAGE_ID_FACEBOOK = "ExamplePage";
    private static final String PAGE_ID_TWITTER = "https://twitter.com/examplepage";
    private static final String PAGE_ID_LINKEDIN = "company/1234567";
    private static final String PAGE_INSTAGRAM = "https://www.instagram.com/examplepage/";
    /**
     * Both the label and the dial intent choose between these two with LanguageUtils.isArabic(),
     * so edit them together to keep what is shown and what is dialled the same.
     */
    private static final String POSTAL_CODE_CONTACT_NUMBER_AR = "0015555550100";
    private static final String POSTAL_CODE_CONTACT_NUMBER_EN = "+15555550100";

    private Toolbar mToolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aboutus, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvAboutUs = (TextView) view.findViewById(R.id.tvAboutUs);
        phoneValueTv = (TextView) view.findViewById(R.id.phone_value_text);
        // Html.fromHtml turns markup in the resource into styled text instead of showing the tags.
        tvAboutUs.setText(Html.fromHtml(getResources().getString(R.string.aboutus_txt)));
        phoneValueTv.setText(LanguageUtils.isArabic()?POSTAL_CODE_CONTACT_NUMBER_AR:POSTAL_CODE_CONTACT_NUMBER_EN);
        // OR-ing the flag adds the underline and keeps the paint flags already set, which marks
        // the number as tappable.
        phoneValueTv.setPaintFlags(phoneValueTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        phoneValueTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // The language is checked again at tap time rather than reusing the label text.
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", LanguageUtils.isArabic()?POSTAL_CODE_CONTACT_NUMBER_AR:POSTAL_CODE_CONTACT_NUMBER_EN, null));
                startActivity(phoneIntent);
            }
        });

        ivFB = (ImageView) view.findViewById(R.id.ivFB);
        ivTwitter = (ImageView) view.findViewById(R.id.ivT);
        ivIn = (ImageView) view.findViewById(R.id.ivIn);
        ivInsta = (ImageView) view.findViewById(R.id.ivInsta);

        // One listener serves all four icons, and onClick tells them apart by view id.
        ivFB.setOnClickListener(this);
        ivTwitter.setOnClickListener(this);
        ivIn.setOnClickListener(this);
        ivInsta.setOnClickListener(this);

        TextView addressLine1Tv = (TextView) view.findViewById(R.id.address_line_1_text);
        TextView addressLine2Tv = (TextView) view.findViewById(R.id.address_line_2_text);
        TextView phoneTitleTv = (TextView) view.findViewById(R.id.phone_title_text);
        TextView emailTitleTv = (TextView) view.findViewById(R.id.email_text);

        setTypeface(tvAboutUs, phoneValueTv, addressLine1Tv, addressLine2Tv, phoneTitleTv, emailTitleTv);

        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        setUpToolBar(mToolBar, getActivity().getResources().getString(R.string.aboutUsScreen_txt));
    }

    private void setTypeface(TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        }
    }
    @Override
    public void onClick(View v) {
        // These cases must use the same ids looked up in onViewCreated. The Twitter icon's id is
        // ivT, and any other id falls through to default and does nothing.
        switch (v.getId()){
            case R.id.ivFB:
                DeviceUtils.openFacebookPageIntent(getActivity(),PAGE_FACEBOOK,PAGE_ID_FACEBOOK);
                break;
            case R.id.ivIn:
                DeviceUtils.openLinkedinPageIntent(getActivity(),PAGE_LINKEDIN,PAGE_ID_LINKEDIN);
                break;
            case R.id.ivInsta:
                DeviceUtils.openInstagramPageIntent(getActivity(),PAGE_INSTAGRAM);
                break;
            case R.id.ivT:
                DeviceUtils.openTwitterPageIntent(getActivity(),PAGE_TWITTER,PAGE_ID_TWITTER);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mToolbarInterface comes from BaseFragment and may be unset, so the null check is needed
        // before the callback.
        if (mToolbarInterface != null) {
            mToolbarInterface.onToolbarBackPressed();
        }
    }
}
