/*
 * Turns a place into a plain-text share message, and turns such a link back into a place.
 * sharePlace builds a message for a postal code, point of interest or plot, adds a link under
 * SHARE_HANDLER_BASE_URL whose query holds the keys needed to find the place, logs an Answers
 * event and opens a chooser. handleSharedLink reads a link from the hosting activity's intent and
 * parses the same keys. It then builds a QueryParameters and runs a search, reporting progress and
 * results through the fragment and the ShareManagerInterface callbacks. The two methods share no
 * state; they agree only on the query keys p, uid and plot.
 */
package ralvodex.supc.managers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.esri.core.tasks.query.QueryParameters;
import com.postalcode.R;

import java.util.ArrayList;
import java.util.List;

import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.SearchPlacesDelegate;
import ralvodex.supc.interfaces.ShareManagerInterface;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.MapUtils;

/**
 * Builds outgoing share messages for places, with links under SHARE_HANDLER_BASE_URL, and turns
 * incoming share links back into map lookups by their query parameters.
 */
public class SharedManager {
    /**
     * Event name for every share event; the Type attribute tells the three kinds of place apart.
     */
    private static final String SHARE = "Share";
    public static final String SHARE_HANDLER_BASE_URL = "https://share.example/share?";


    /**
     * The identifier picks the cast, so a place whose identifier is POST_CODE, POI or PLOT must be
     * a PostalCode, POI or Plot, or the cast throws ClassCastException. ctx supplies the strings
     * and also starts the chooser.
     */
    public static void sharePlace(Context ctx, Place place){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        // For any other identifier the body stays empty and no event is logged.
        String shareBody = "";
        if(place.getIdentifier().equals("POST_CODE")) {
            PostalCode pc = (PostalCode)place;
            // For postal code 12345 named Downtown, the body is the localized message, then "12345
            // - Downtown", then the localized app name.
            shareBody = ctx.getString(R.string.sharePC_msg)+" "+pc.getPostalCode()+" - "+pc.getName()
                    +" "+ctx.getString(R.string.shareAppName);
            Answers.getInstance().logCustom(new CustomEvent(SHARE)
                    .putCustomAttribute("Type", "Postal Code"));

        }else if(place.getIdentifier().equals("POI")) {
            Answers.getInstance().logCustom(new CustomEvent(SHARE)
                    .putCustomAttribute("Type", "POI"));
            POI entity = (POI) place;
            // The area comes from POI.getArea, so it follows the current app language.
            String copyBody = entity.getName()+" - "+entity.getArea();
            shareBody = ctx.getString(R.string.sharePOI_msg)+" "+copyBody+" "+ctx.getString(R.string.shareAppName);

        }else if(place.getIdentifier().equals("PLOT")){
            Answers.getInstance().logCustom(new CustomEvent(SHARE)
                    .putCustomAttribute("Type", "Plot"));
            Plot plot = (Plot)place;
            // Postal code and plot number are joined by a hyphen, e.g. 12345-7, and the area name
            // is chosen by LanguageUtils.isArabic.
            shareBody = ctx.getString(R.string.sharePC_msg)+" "+plot.getPostalCode()+"-"+
                    plot.getPlotNumber()+" - "+(LanguageUtils.isArabic() ?
                    plot.getAreaNameAr() : plot.getAreaNameEn())+" "+ctx.getString(R.string.shareAppName);
        }

        // This is the query that handleSharedLink reads back: uid for a POI, p for a postal code,
        // and plot plus p for a plot, e.g. plot=7&p=12345. These checks ignore case, unlike those
        // above. An unmatched identifier leaves the link as the bare base URL.
        String shareInfo = "";

        if(place.getIdentifier().equalsIgnoreCase("POI")){
            shareInfo = "uid="+((POI)place).getUid();
        }else if(place.getIdentifier().equalsIgnoreCase("POST_CODE")) {
            shareInfo = "p=" + ((PostalCode) place).getPostalCode();

        }else if(place.getIdentifier().equalsIgnoreCase("PLOT")){
            shareInfo = "plot="+((Plot)place).getPlotNumber()+"&p="+((Plot)place).getPostalCode();
        }

        String shareLink = SHARE_HANDLER_BASE_URL+shareInfo;
        // The link goes on its own line after the message, inside the same EXTRA_TEXT.
        shareBody += "\n"+shareLink;
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);


        Intent openInChooser = Intent.createChooser(sharingIntent, ctx.getString(R.string.shareVia_txt));

        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sharingIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Repackage the selected share targets as LabeledIntents for the chooser
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            if(packageName.contains("android.email")) {
                sharingIntent.setPackage(packageName);

            }else if(packageName.contains("whatsapp") || packageName.contains("twitter")
                    || packageName.contains("facebook") || packageName.contains("mms")
                    || packageName.contains("android.gm") || packageName.contains("com.google.android.apps.docs")) {

                // Each matching package gets an explicit intent aimed at the resolved activity,
                // with that activity's own label and icon, and is added as an extra chooser entry.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The package matched by android.gm gets message/rfc822 instead of text/plain; the
                // body is the same.
                if(packageName.contains("android.gm")) {
                    intent.setType("message/rfc822");
                }
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

        ctx.startActivity(openInChooser);
    }


    /**
     * Returns false when there is no activity, intent or link data. It returns true whenever link
     * data was present, even if the lookup is rejected or fails. Results arrive later on the
     * search callbacks: sharedLinkReceived for each place found, or shareLinkFailed.
     */
    public static boolean handleSharedLink(final BaseFragment fragment,
                                           final ShareManagerInterface managerInterface){
        final Activity activity = fragment.getActivity();

        if(activity == null || activity.getIntent() == null){
            return false;
        }

        Uri data = activity.getIntent().getData();
        if(data != null){
            // The listener is told true before parsing; it hears false later if the link names no
            // place.
            managerInterface.sharedPlaceReceived(true);
            // Clearing the data consumes the link, so a later call on the same intent takes the
            // no-data branch instead of searching again.
            activity.getIntent().setData(null);
            String host = data.getHost();
            String path = data.getPath();

            // Query part of the link, e.g. "p=123&plot=7"; a link without one gives "".
            String paramsString = data.getEncodedQuery() != null ? data.getEncodedQuery() : "";

            // A link with no host or path is consumed without a search, and the method still
            // returns true.
            if(host != null && path != null){

                String postalCode = "";
                String uid = "";
                String plotNumber = "";

                // Each pair is "key=value"; a key with no value counts as empty. Values are used
                // without URL decoding. If a key repeats, the last value wins, and unknown keys
                // are ignored.
                String[] queries = paramsString.split("&");
                for (String q : queries) {
                    // "p=12345" gives [p, 12345]; a bare "plot" gives [plot] and an empty value;
                    // "a=b=c" keeps only b. An empty query yields one empty pair, which matches no
                    // case.
                    String[] items = q.split("=");
                    String value = items.length > 1 ? items[1] : "";

                    switch (items[0]){
                        case "p":
                            postalCode = value;
                            break;
                        case "uid":
                            uid = value;
                            break;
                        case "plot":
                            plotNumber = value;
                            break;
                        case "poi":
                            break;
                    }
                }

                QueryParameters queryParams = new QueryParameters();
                // With no plot number, the lookup is by postal code if p is set, else by Uid.
                // Single quotes are doubled to stay inside the SQL literal, e.g. O'Neil becomes
                // O''Neil. A plot number without p sets no where clause at all.
                if(TextUtils.isEmpty(plotNumber)) {
                    queryParams.setWhere(!postalCode.equals("") ? "POST_CODE = '" + postalCode.replace("'", "''") + "'"
                            : "Uid='" + uid.replace("'", "''") + "'");

                }else if(!TextUtils.isEmpty(postalCode)) {
                    // The plot clause puts both values into the where text unquoted, so both must
                    // be all digits; p=12A&plot=7 is reported as a failed link and the method
                    // returns at once.
                    if(!TextUtils.isDigitsOnly(postalCode) || !TextUtils.isDigitsOnly(plotNumber)){
                        managerInterface.shareLinkFailed();
                        return true;
                    }
                    queryParams.setWhere("Postal_Code_Fi_POSTAL_CODE_ZONE = " + postalCode
                            + " AND Postal_Code_Fi_POSTAL_CODE_NUMB = " + plotNumber);
                }

                // All fields and the geometry are requested, in the map view's spatial reference.
                queryParams.setOutFields(new String[]{"*"});
                queryParams.setReturnGeometry(true);
                queryParams.setOutSpatialReference(managerInterface.getMapViewSpatialReference());

                // postalCode is empty whenever the first test holds, so this reduces to "neither p
                // nor uid was given", as with plot=7 alone. That case reports false and starts no
                // search.
                if(postalCode.equals("") && uid.equals("") && (TextUtils.isEmpty(postalCode) || TextUtils.isEmpty(plotNumber))){
                    managerInterface.sharedPlaceReceived(false);
                }else {

                    // Reaching here means uid or p is set, so one branch below always picks a
                    // service and identifier is never null. The order of precedence is uid, then
                    // plot with p, then p alone.
                    String requestUrl = null;
                    String identifier = null;

                    if (!TextUtils.isEmpty(uid)) {
                        requestUrl = "https://services7.arcgis.com/ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POI_R2/FeatureServer/0";
                        identifier = "POI";

                    } else if(!TextUtils.isEmpty(plotNumber) && !TextUtils.isEmpty(postalCode)){
                        requestUrl = "https://services7.arcgis.com/ARCGIS_ORG_ID/arcgis/rest/services/SUPC_PLOT_NUMBER/FeatureServer/0";
                        identifier = "PLOT";

                    }else if (!TextUtils.isEmpty(postalCode)) {
                        requestUrl = "https://services7.arcgis.com/ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_INFO_R2/FeatureServer/0";
                        identifier = "POST_CODE";
                    }

                    queryParams.setInSpatialReference(managerInterface.getInSpatialReference(identifier));


                    // Plot lookups use PlotSearchManager; the others use SearchManager with the
                    // same delegate logic.
                    if(!TextUtils.isEmpty(plotNumber) && !TextUtils.isEmpty(postalCode)){

                        PlotSearchManager searchManager = new PlotSearchManager(activity, requestUrl, identifier);
                        searchManager.setDelegate(new SearchPlacesDelegate() {
                            @Override
                            public void searchQueryTaskResult(ArrayList<Place> results, String queryTxt, String identifier) {
                                // Callbacks may arrive after the fragment is detached; isAdded
                                // then skips the UI work and listener calls.
                                if(fragment.isAdded()) {
                                    fragment.hideProgress();
                                    if (results != null && results.size() > 0) {
                                        for (Place place : results) {
                                            // Non-plot results are rebuilt from their feature by
                                            // MapUtils; plot results are used as returned. Each
                                            // place is reported separately, so several matches
                                            // give several callbacks, and one that fails to
                                            // rebuild adds a shareLinkFailed.
                                            if(!identifier.equalsIgnoreCase("PLOT")){  // except plot
                                                place = MapUtils.getPlaceFromFeature(place.getFeature());
                                            }

                                            if (place != null) {
                                                place.setIsFavorite(DataManager.checkFavouriteExists(place));
                                                managerInterface.sharedLinkReceived(place);
                                            } else {
                                                managerInterface.shareLinkFailed();
                                            }
                                        }
                                    } else {
                                        // A null or empty result list counts as a failed link.
                                        managerInterface.shareLinkFailed();
                                    }
                                }
                            }

                            @Override
                            public void searchFailure() {
                                if(fragment.isAdded()) {
                                    fragment.hideProgress();
                                    managerInterface.shareLinkFailed();
                                }
                            }

                            @Override
                            public void searchQueryTaskStarted() {
                                if(fragment.isAdded()){
                                    fragment.showProgress(activity.getString(R.string.loadSharedPlace_txt));
                                }
                            }

                            @Override
                            public void searchQueryTaskFinished() {
                                // Unlike the other callbacks, this hides progress without checking
                                // isAdded.
                                fragment.hideProgress();
                            }

                        });

                        searchManager.execute(queryParams);

                    }else {

                        SearchManager searchManager = new SearchManager(activity, requestUrl, identifier);
                        searchManager.setDelegate(new SearchPlacesDelegate() {
                            @Override
                            public void searchQueryTaskResult(ArrayList<Place> results, String queryTxt, String identifier) {
                                if (fragment.isAdded()) {
                                    fragment.hideProgress();
                                    if (results != null && results.size() > 0) {
                                        for (Place place : results) {
                                            if(!identifier.equalsIgnoreCase("PLOT")){  // except plot
                                                place = MapUtils.getPlaceFromFeature(place.getFeature());
                                            }

                                            if (place != null) {
                                                place.setIsFavorite(DataManager.checkFavouriteExists(place));
                                                managerInterface.sharedLinkReceived(place);
                                            } else {
                                                managerInterface.shareLinkFailed();
                                            }
                                        }
                                    } else {
                                        managerInterface.shareLinkFailed();
                                    }
                                }
                            }

                            @Override
                            public void searchFailure() {
                                if (fragment.isAdded()) {
                                    fragment.hideProgress();
                                    managerInterface.shareLinkFailed();
                                }
                            }

                            @Override
                            public void searchQueryTaskStarted() {
                                if (fragment.isAdded()) {
                                    fragment.showProgress(activity.getString(R.string.loadSharedPlace_txt));
                                }
                            }

                            @Override
                            public void searchQueryTaskFinished() {
                                fragment.hideProgress();
                            }
                        });

                        searchManager.execute(queryParams);
                    }
                }
            }
            return true;
        }else {
            // No link data: the listener is told that no shared place is coming.
            managerInterface.sharedPlaceReceived(false);
            return false;
        }
    }
}
