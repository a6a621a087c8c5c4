/*
 * Shows an ArcGIS map where the user finds postal code areas, numbered plots and points of
 * interest (POIs), by tapping the map or through search. A callout then offers actions on the
 * selection: route from the current location, nearby POIs grouped by category, favourite, share
 * and add to contacts. Setup runs in stages. setUpMapView adds the tiled base layers and the map
 * listeners. The map's INITIALIZED status then creates the feature layers and the route, selection
 * and POI graphics layers. The postal code layer's own INITIALIZED status starts the current
 * postal code lookup and any pending shared link. Methods share the routingMode and nearbyMode
 * flags, the callout view whose tag holds the shown Place, and the last selected graphics that are
 * redrawn when the category list closes.
 */
package ralvodex.supc.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.na.DirectionsLengthUnit;
import com.esri.core.tasks.na.NAFeaturesAsFeature;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.StopGraphic;
import com.esri.core.tasks.query.QueryParameters;
import com.postalcode.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.CatPoisFragmentEventsListener;
import ralvodex.supc.interfaces.EsriMapEventsListener;
import ralvodex.supc.interfaces.FragmentChildInterface;
import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.interfaces.RouteTaskResponseInterface;
import ralvodex.supc.interfaces.SearchQueryDelegate;
import ralvodex.supc.interfaces.SearchResultClickListener;
import ralvodex.supc.interfaces.ShareManagerInterface;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.managers.LocationManager;
import ralvodex.supc.managers.PermissionManager;
import ralvodex.supc.managers.RouteManager;
import ralvodex.supc.managers.SharedManager;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.AppUtils;
import ralvodex.supc.utils.ContactsUtils;
import ralvodex.supc.utils.CredentialsStorage;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.FragmentUtils;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.LocationUtils;
import ralvodex.supc.utils.LogUtils;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.NetworkUtils;
import ralvodex.supc.utils.SharedPreferenceUtils;
import ralvodex.supc.utils.TypeFaceUtils;
import ralvodex.supc.views.Compass;

/**
 * Acts as the delegate for the route task, quick search, shared links and the category POI list,
 * and as the map's own status listener. Query and route callbacks post their work with
 * runOnUiThread before they touch views or layers.
 */
public class EsriMapFragment extends BaseFragment implements RouteTaskResponseInterface,
        PlaceItemDelegate, FragmentChildInterface, SearchQueryDelegate,
        OnStatusChangedListener, ShareManagerInterface, CatPoisFragmentEventsListener {


    //Analytics strings
    private static final String FAVOURITE = "Favorite";
    private static final String NEARBY = "Nearby";
    private static final String ROUTE = "Route";
    private static final String ADD_TO_CONTACT = "Add to Contacts";


    private MapView mapView;
    /**
     * Graphics layers created in addGraphicLayers once the map is initialized. routeLayer holds
     * the drawn route, segmentLayer holds the selection fills and outlines, and poiGraphicsLayer
     * holds the POI markers. Null checks elsewhere cover the time before map initialization.
     */
    private GraphicsLayer routeLayer;
    private GraphicsLayer segmentLayer;
    private GraphicsLayer poiGraphicsLayer;

    /**
     * Start and end stops of the pending route. calculateRoute sets them before it starts
     * RouteManager, and getRouteParameters reads them back when the task asks for its parameters.
     */
    private StopGraphic startPoint;
    private StopGraphic endPoint;

    /**
     * The POI and area layers are created in onStatusChanged but never added to the map view here.
     * They serve only as targets for queryFeatures, for nearby search, search parameters and area
     * selection.
     */
    private ArcGISFeatureLayer mPOIFeatureLayer;
    private ArcGISFeatureLayer mAreaFeatureLayer;
    /**
     * The postal code and plot layers are drawn on the map and hit-tested on tap. The plot layer
     * is added only after it reports INITIALIZED.
     */
    private ArcGISFeatureLayer arcGISPCFeatureLayer;
    private ArcGISFeatureLayer arcGISPlotFeatureLayer;

    private RelativeLayout routingSummaryLayout;
    private LinearLayout nearbyCatsLayout;

    private LinearLayout gvNearbyCats;
    private HorizontalScrollView hsvNearbyCats;


    /**
     * True until the first location fix has zoomed the map to the user.
     * startDefaultLocationService's listener sets it to false so later fixes do not pull the map
     * back.
     */
    boolean shouldZoomToCurrentLocation = true;
    boolean shouldInit = true;

    /**
     * Callout content, inflated again by setupPOICallout or setUpPCCallout each time a callout
     * opens. Its tag holds the Place being shown, and every callout button reads the place from
     * there.
     */
    private View calloutView;

    private ImageView ivRoute;
    private ImageView ivFav;
    private ImageView ivNearby;
    private ImageView ivShare;
    private ImageView ivAddContact;
    private ImageView ivNavigation;

    private TextView tvCalloutTitle;
    private TextView tvCalloutSubtitle;
    private TextView tvSubTitle;
    private TextView tvTitle;
    private TextView tvDistance;
    private TextView tvTime;


    private static final double ZERO = 0.0;
    private static final String AND_SURROUNDED_BY_SINGLE_SPACE = " AND ";
    private static final String DASH = "-";
    private static final int PLOT_NO_TEXT_SIZE = 16;
    /**
     * Compared against mapView.getScale(), which is a scale denominator. At 1:10,000 a tap first
     * checks plots. At 1:40,000 the map is zoomed out past the threshold and only postal codes are
     * tested.
     */
    private static final double PLOT_SELECTION_THRESHOLD = 15000;
    /**
     * Resolution passed to zoomToResolution when centring on the user's location.
     */
    private static final double INITIAL_ZOOM_RESOLUTION = 0.56;

    /**
     * TYPE is the attribute key, and POI_TYPE, POSTAL_CODE and PLOT are its values, in the Route,
     * Nearby, Favorite and Add to Contacts analytics events. These differ from the identifier
     * strings POI, POST_CODE and PLOT that Place.getIdentifier returns.
     */
    public static final String POI_TYPE = "POI";
    public static final String POSTAL_CODE = "Postal Code";
    public static final String PLOT = "Plot";
    public static final String TYPE = "Type";

    /**
     * These two flags mirror the route and nearby callout buttons. A map tap clears routingMode.
     * nearbyMode decides whether a tap first looks for a POI marker and whether openCallout shows
     * the nearby icon as active.
     */
    private boolean routingMode = false;
    private boolean nearbyMode = false;

    private EsriMapEventsListener esriMapEventsListener;

    private QuickSearchFragment quickSearchFragment;

    private RelativeLayout rlQuickSearch;
    private SearchResultClickListener searchResultClickListener;
    private ImageView baseMapIV;

    private ImageView ivVoiceSearch;
    private TextView tvCurrentPC;

    private Handler blinkingHandler;
    private Runnable blinkingRunnable;

    private float alphaChange = 0.1f;

    /**
     * Tolerance passed to getGraphicIDs for every tap hit-test on the POI, plot and postal code
     * layers. Each of those calls asks for at most one graphic.
     */
    private static final int TOLERANCE = 40;
    /**
     * The last plot outline or area fill and the last postal code fill drawn in segmentLayer. They
     * are kept so showLastSelectedGraphics can add them back after segmentLayer has been cleared.
     */
    private Graphic lastSelectedAreaOrPlotGraphic;
    private Graphic lastSelectedPcGraphic;
    /**
     * Plot geometry of the current nearby search, or null when the search was centred on a postal
     * code. addPoiGraphic measures POI distances from it only when it is set.
     */
    private Geometry lastSelectedPropertyNumberGeometry;

    /**
     * Last postal code or plot the user selected. showCallout reopens its callout, and
     * handleMapTapForPostalCode reads its plot number when building the combined search text.
     */
    private Place lastSelectedPCOrPN;
    private TextView searchTv;
    /**
     * Raw features from the last nearby query. They are replayed as markers when the category list
     * closes, and cleared on the next map tap.
     */
    private Graphic[] graphicsOfLastNearby;
    private LinearLayout currentPcLL;
    private ImageView fullExtentIV;
    private ImageView locationIV;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both listeners are optional. When the host activity does not implement one, the field
        // stays null and every use checks for null first.
        if (context instanceof SearchResultClickListener) {
            searchResultClickListener = (SearchResultClickListener) context;
        }
        if (context instanceof EsriMapEventsListener) {
            esriMapEventsListener = (EsriMapEventsListener) context;
        }

    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mapview, container, false);
        return view;
    }

    public void openQuickSearchWithVoiceEnable() {
        // Disabled until onToolbarBackPressed re-enables it, so a second tap cannot stack another
        // search screen over the first.
        ivVoiceSearch.setEnabled(false);
        openQuickSearch(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing connection is only reported here; map setup still goes ahead.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showSnackMessage(getString(R.string.noConnection_msg));
        }
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.setAllowRotationByPinch(true);
        locationIV = (ImageView) view.findViewById(R.id.location_image);
        // Starts activated, meaning the map follows the user. Panning or zooming deactivates it
        // through deactivateGpsBtn, and only a click on a deactivated button zooms back.
        locationIV.setActivated(true);
        fullExtentIV = (ImageView) view.findViewById(R.id.fullExtent_image);
        tvCurrentPC = (TextView) view.findViewById(R.id.tvCurrentPC);
        currentPcLL = (LinearLayout) view.findViewById(R.id.currentPcLL);

        baseMapIV = (ImageView) view.findViewById(R.id.basemap_image);
        baseMapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the layer at index 1, which setUpMapView adds hidden as the second base
                // map. The base map at index 0 stays visible beneath it, so the toggle swaps which
                // one the user sees.
                if (mapView != null && mapView.getLayers() != null && mapView.getLayers().length > 0) {
                    ArcGISTiledMapServiceLayer layer = (ArcGISTiledMapServiceLayer) mapView.getLayer(1);
                    layer.setVisible(!layer.isVisible());
                }
            }
        });
        routingSummaryLayout = (RelativeLayout) view.findViewById(R.id.routingSummaryLayout);
        nearbyCatsLayout = (LinearLayout) view.findViewById(R.id.nearbyCatsLayout);

        ivVoiceSearch = (ImageView) view.findViewById(R.id.ivVoiceSearch);
        ivVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens voice search only when the permission call returns true. Otherwise this
                // click opens nothing.
                if (PermissionManager.getInstance(getActivity()).requestPermissionIfRequired((AppCompatActivity) getActivity(), new String[]{Manifest.permission.RECORD_AUDIO})) {
                    openQuickSearchWithVoiceEnable();
                }
            }
        });


        rlQuickSearch = (RelativeLayout) view.findViewById(R.id.rlQuickSearch);
        searchTv = (TextView) view.findViewById(R.id.search_text);

        rlQuickSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on click so repeated taps cannot open several search screens.
                // onToolbarBackPressed enables it again.
                rlQuickSearch.setEnabled(false);
                openQuickSearch(false);
            }
        });

        locationIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When location services are off, the dialog is shown instead of zooming, because
                // zoomToCurrentLocation would start a location service that cannot report.
                if (!locationIV.isActivated()) {
                    if (!LocationUtils.isLocationServicesEnabled(getActivity())) {
                        LocationUtils.buildAlertDialog((AppCompatActivity) getActivity()).show();
                    } else {
                        zoomToCurrentLocation();
                    }
                }
            }
        });

        fullExtentIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomToFullExtent();
            }
        });

        compassIv = (Compass) view.findViewById(R.id.compassBtn);
        if (compassIv != null) {
            compassIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapView != null) {
                        // Resets the map to north-up and resets the compass view to match. During
                        // a pinch the compass is kept in step by the pinch listener set in
                        // onStatusChanged.
                        mapView.setRotationAngle(0);
                    }
                    if (compassIv != null) {
                        compassIv.reset();
                    }
                }
            });
        }


        // Must run after routingSummaryLayout is assigned above, because it looks up the summary's
        // child views inside that layout.
        setUpRouteSummaryViews();
    }

    @Override
    public void sharedLinkReceived(Place place) {
        // Nearby and routing are cleared first so the shared place starts from a clean map. Each
        // branch then selects the place, opens its callout and shows it in the search bar. A plot
        // shows as postal code, dash and plot number, for example 41107-12.
        clearAndDisableNearby();
        clearAndDisableRouting();
        if (place.getIdentifier().equals("POST_CODE")) {
            lastSelectedPCOrPN = place;
            queryRenderAndZoomToPC((PostalCode) place);
            openPCCallout((PostalCode) place);
            setSearchText(String.valueOf(place.getPostalCode()));
        } else if (place.getIdentifier().equals("POI")) {
            onPOIPlaceClicked((POI) place, false);
            setSearchText(place.getName());
        } else if (place.getIdentifier().equals("PLOT")) {
            lastSelectedPCOrPN = place;
            // A plot is shown inside its postal code area, so the postal code polygon is selected
            // and zoomed to first, and then the plot is outlined and given its callout.
            queryRenderAndZoomToPC(String.valueOf(place.getPostalCode()), place.getGraphic(), place.getX(), place.getY());
            queryRenderAndOpenPlotCallout((Plot) place);
            setSearchText(place.getPostalCode() + DASH + ((Plot) place).getPlotNumber());
        }
    }

    private void clearAndDisableRouting() {
        routingMode = false;
        clearRoute();
    }

    private void clearAndDisableNearby() {
        nearbyMode = false;
        clearNearby();
    }

    @Override
    public void shareLinkFailed() {
        showSnackMessage(getActivity().getResources().getString(R.string.cannotOpenSharedLocation_txt));
    }

    @Override
    public void sharedPlaceReceived(boolean received) {

    }

    @Override
    public SpatialReference getInSpatialReference(String identifier) {
        // Returns null for any identifier other than POI, POST_CODE or PLOT. It also depends on
        // the feature layers, which exist only after the map has reached INITIALIZED.
        SpatialReference spatialReference = null;
        switch (identifier) {
            case "POI":
                spatialReference = mPOIFeatureLayer.getDefaultSpatialReference();
                break;
            case "POST_CODE":
                spatialReference = arcGISPCFeatureLayer.getDefaultSpatialReference();
                break;
            case "PLOT":
                spatialReference = arcGISPlotFeatureLayer.getDefaultSpatialReference();
                break;
        }
        return spatialReference;
    }

    @Override
    public SpatialReference getMapViewSpatialReference() {
        return mapView.getSpatialReference();
    }

    private void openQuickSearch(boolean isVoiceEnabled) {
        // A new search fragment is built for each opening. It reports its choices back through
        // this fragment as place and query delegate, and its toolbar back press reaches
        // onToolbarBackPressed.
        quickSearchFragment = new QuickSearchFragment();

        // Prefills the query with the current search bar text, unless the bar shows the
        // placeholder or is empty.
        if (!searchTv.getText().equals(getString(R.string.quickSearch_txt)) && (!TextUtils.isEmpty(searchTv.getText())))
            quickSearchFragment.setQueryText(searchTv.getText());
        quickSearchFragment.setOpenVoiceSearch(isVoiceEnabled);
        quickSearchFragment.setPlaceItemDelegate(this);
        quickSearchFragment.setSearchQueryDelegate(this);
        quickSearchFragment.setToolbarBackPressedInterface(this);
        FragmentUtils.addFragmentToContainer(((AppCompatActivity) getActivity()), R.id.container, quickSearchFragment, FragmentUtils.ANIMATION.NONE, true);
    }


    /**
     * @return true if nearby, route or the callout was closed
     */
    public boolean closeNearbyRouteOrCalloutIfOpen() {
        // Closes one layer of UI per call, in priority order: the nearby grid, then the route
        // summary, then the callout. It returns false only when none of them was open, so the
        // caller can tell that nothing was closed.
        boolean isClosedRoutingOrNearby = true;
        // With the nearby grid open, the grid is always closed. The callout and the selections are
        // cleared as well only when the callout is also showing.
        if (nearbyCatsLayout.getVisibility() == View.VISIBLE) {
            clearAndDisableNearby();
            if (mapView.getCallout() != null && mapView.getCallout().isShowing()) {
                hideCallout();
                clearSelection();
                clearSelection(arcGISPCFeatureLayer);
                clearSelection(arcGISPlotFeatureLayer);
                clearNearby();
                removeLastSelectedPcPlotNoOrAreaGraphics();
                setSearchText("");
            }
        } else if (routingSummaryLayout.getVisibility() == View.VISIBLE) {
            stopRoutingMode();
        } else if (mapView.getCallout() != null && mapView.getCallout().isShowing()) {
            hideCallout();
            clearSelection();
            clearSelection(arcGISPCFeatureLayer);
            clearSelection(arcGISPlotFeatureLayer);
            clearNearby();
            removeLastSelectedPcPlotNoOrAreaGraphics();
            setSearchText("");
        } else {
            isClosedRoutingOrNearby = false;
        }
        return isClosedRoutingOrNearby;
    }

    private void removeLastSelectedPcPlotNoOrAreaGraphics() {
        // Only drops the references. The graphics already in segmentLayer are removed by
        // clearSelection.
        lastSelectedAreaOrPlotGraphic = null;
        lastSelectedPcGraphic = null;
    }


    public void stopRoutingMode() {
        // Acts only while the summary is visible, and also resets the callout's route icon to its
        // inactive image.
        if (routingSummaryLayout.getVisibility() == View.VISIBLE) {
            clearAndDisableRouting();
            ivRoute.setImageResource(R.drawable.ic_route);
        }
    }

    private void setUpNearbyCatsViews(final HashMap<String, ArrayList<POI>> data, final Graphic[] graphics) {
        // Keeps the raw features so onCatPoisFragmentDestroyed can redraw them when the category
        // list closes.
        graphicsOfLastNearby = graphics;

        gvNearbyCats = (LinearLayout) nearbyCatsLayout.findViewById(R.id.gvNearbyCats);
        hsvNearbyCats = (HorizontalScrollView) nearbyCatsLayout.findViewById(R.id.hsvNearbyCats);
        // Scrolls to the starting edge of the reading direction: right for Arabic, left otherwise.
        if (LanguageUtils.isArabic()) {
            hsvNearbyCats.fullScroll(ScrollView.FOCUS_RIGHT);
        } else {
            hsvNearbyCats.fullScroll(ScrollView.FOCUS_LEFT);
        }
        gvNearbyCats.removeAllViews();
        ArrayList<String> keys = new ArrayList(data.keySet());
        // Builds columns of two category cells each, with each column a third of the screen wide.
        // Seven categories give four columns holding keys 0–1, 2–3, 4–5, and 6 plus an invisible
        // filler. Keys come from the HashMap, so the column order is not fixed.
        for (int i = 0; i < keys.size(); i += 2) {
            LinearLayout verticalLL = new LinearLayout(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.getScreenWidth() / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
            verticalLL.setOrientation(LinearLayout.VERTICAL);
            verticalLL.setLayoutParams(lp);
            String cat1 = keys.get(i);
            verticalLL.removeAllViews();
            verticalLL.addView(getGridCatView(cat1, data, AppUtils.filterGraphicsByCategory(cat1, graphics)));
            if (i + 1 < keys.size()) {
                String cat2 = keys.get(i + 1);
                verticalLL.addView(getGridCatView(cat2, data, AppUtils.filterGraphicsByCategory(cat2, graphics)));
            } else {
                // The invisible filler takes up a cell's space so that the last column, holding
                // one category, keeps the same height and alignment as the others.
                verticalLL.addView(getInvisibleGridCatView());
            }
            gvNearbyCats.addView(verticalLL);
        }
        nearbyCatsLayout.setVisibility(View.VISIBLE);
    }

    private View getInvisibleGridCatView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_grid_poi_cat, null);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    private View getGridCatView(String cat, final HashMap<String, ArrayList<POI>> data, final Graphic[] graphics) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_grid_poi_cat, null);
        TextView tvCatName = (TextView) view.findViewById(R.id.tvCatName);
        final TextView tvPlaceCount = (TextView) view.findViewById(R.id.tvPlaceCount);
        ImageView ivCatIcon = (ImageView) view.findViewById(R.id.ivCatIcon);

        tvCatName.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvPlaceCount.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvCatName.setText(POI.getCategoryLabel(cat));
        LogUtils.log(POI.getCategoryLabel(cat) + " - " + cat);
        // A null list marks a category with no POIs. Such a cell is shown greyed with a count of 0
        // and gets no click listener.
        ArrayList<POI> pois = data.get(cat);

        // Extra bottom padding is applied to this one category label, chosen by matching the text
        // in the current language.
        if (POI.getCategoryLabel(cat).equals(getActivity().getResources().getString(R.string.atmBankExchange_lbl))) {
            tvCatName.setPadding(0, 0, 0, 10);
        }


        // The count is the size of the category's list. The icon drawable is looked up by the name
        // POI.getCategoryGridIconName returns.
        if (pois != null) {
            String placeCountTxt = String.valueOf(data.get(cat).size());
            tvPlaceCount.setText(placeCountTxt);


            Resources resources = getActivity().getResources();
            int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(cat), "drawable",
                    getActivity().getPackageName());

            ivCatIcon.setImageResource(resourceId);

            view.setTag(cat);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows only this cell's markers. The graphics array passed in was already
                    // filtered to this category, so the layer is emptied and refilled from it
                    // before the category list opens.
                    if (poiGraphicsLayer != null) {
                        poiGraphicsLayer.removeAll();
                    }
                    for (int i = 0; i < graphics.length; i++) {
                        POI poi = (POI) MapUtils.getPlaceFromGraphic(graphics[i]);
                        addPoiGraphic(poi, graphics[i]);
                    }
                    // The category is read back from the tag rather than captured, so the listener
                    // follows whatever tag the view holds.
                    String cat = (String) v.getTag();
                    ArrayList<POI> pois = data.get(cat);
                    CatPOIsFragment frag = CatPOIsFragment.newInstance(cat, pois, EsriMapFragment.this);
                    frag.setOnPlaceItemDelegate(EsriMapFragment.this);
                    FragmentUtils.addFragmentToContainer((AppCompatActivity) getActivity(), R.id.container, frag, FragmentUtils.ANIMATION.SHOW, true);
                }
            });
        } else {
            // Greyed style for empty categories: grey name, white "0" on a disabled circle
            // background, and the grey variant of the icon.
            tvCatName.setTextColor(Color.parseColor("#959595"));
            tvPlaceCount.setText("0");
            tvPlaceCount.setTextColor(Color.parseColor("#ffffff"));
            tvPlaceCount.setBackgroundResource(R.drawable.bg_disabled_circuler_image);


            Resources resources = getActivity().getResources();
            int resourceId = resources.getIdentifier(POI.getCategoryGridGrayIconName(cat), "drawable",
                    getActivity().getPackageName());
            ivCatIcon.setImageResource(resourceId);
        }

        return view;
    }

    private void setUpRouteSummaryViews() {
        // These summary views are looked up once. setPlaceInfoInRouteSummary and showRouteSummary
        // then only update their text and listener.
        tvSubTitle = (TextView) routingSummaryLayout.findViewById(R.id.row_three_text);
        tvTitle = (TextView) routingSummaryLayout.findViewById(R.id.row_two_text);
        tvDistance = (TextView) routingSummaryLayout.findViewById(R.id.tvDistance);
        tvTime = (TextView) routingSummaryLayout.findViewById(R.id.tvTime);
        ivNavigation = (ImageView) routingSummaryLayout.findViewById(R.id.ivNavigation);
    }

    protected void zoomOverview(Route curRoute) {
        Envelope curRouteEnvelope = curRoute.getEnvelope();
        // Fits the whole route with DeviceUtils.dp2px(180) of padding, leaving room for the
        // summary and callout on top of the map.
        mapView.setExtent(curRouteEnvelope, DeviceUtils.dp2px(180));
    }

    private void setPlaceInfoInRouteSummary(Place selectedPlace) {
        // Title and subtitle depend on the place type. A postal code shows its number with its
        // name, a plot shows postal code and plot number with its area name in the current
        // language, and a POI shows its area with its name. Each type also logs a Route analytics
        // event with its type.
        if (selectedPlace.getIdentifier().equals("POST_CODE")) {
            tvSubTitle.setText(selectedPlace.getName().trim());
            Answers.getInstance().logCustom(new CustomEvent(ROUTE).putCustomAttribute(TYPE, POSTAL_CODE));
            tvTitle.setText(String.valueOf(((PostalCode) selectedPlace).getPostalCode()));
        } else if (selectedPlace.getIdentifier().equals("PLOT")) {
            tvSubTitle.setText(LanguageUtils.isArabic() ? ((Plot) selectedPlace).getAreaNameAr() : ((Plot) selectedPlace).getAreaNameEn());
            Answers.getInstance().logCustom(new CustomEvent(ROUTE).putCustomAttribute(TYPE, PLOT));
            tvTitle.setText(((Plot) selectedPlace).getPostalCode() + " - " + ((Plot) selectedPlace).getPlotNumber());
        } else if (selectedPlace.getIdentifier().equals("POI")) {
            POI poi = (POI) selectedPlace;
            Answers.getInstance().logCustom(new CustomEvent(ROUTE).putCustomAttribute(TYPE, POI_TYPE));
            tvSubTitle.setText(poi.getName().trim());
            tvTitle.setText(poi.getArea().trim());
        }
        // The place is stored in the button's tag so the listener uses the destination of the
        // route being shown.
        ivNavigation.setTag(selectedPlace);
        ivNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place selectedPlace = (Place) v.getTag();
                // Navigation gets the destination in geographic latitude and longitude, so the
                // place's map coordinates are projected from the map's spatial reference into WKID
                // 4326.
                Point destination = (Point) GeometryEngine.project(new Point(selectedPlace.getX(), selectedPlace.getY()),
                        mapView.getSpatialReference(), SpatialReference.create(4326));
                MapUtils.openGoogleMapNavigation(getActivity(), destination);
            }
        });
    }


    private void setupPOICallout() {
        // Each call inflates a new callout view and rebinds ivRoute, ivFav, ivShare and the title
        // views to it. This layout has no nearby or contact buttons, so ivNearby and ivAddContact
        // keep pointing at the last postal code or plot callout.
        calloutView = LayoutInflater.from(getActivity()).inflate(R.layout.callout_poi_layout, null, false);
        mapView.getCallout().setStyle(R.xml.callout);
        mapView.getCallout().setMaxWidthDp(265);
        mapView.getCallout().setContent(calloutView);

        ivRoute = (ImageView) calloutView.findViewById(R.id.ivRoute);
        ivRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearNearby removes every POI marker, so the selected POI's marker is added back
                // right away to stay visible while routing.
                Place selectedPlace = (Place) calloutView.getTag();
                clearNearby();
                poiGraphicsLayer.addGraphic(MapUtils.getGraphicFromPOI((POI) selectedPlace, MapUtils.getPOIMapMarker(getActivity(), ((POI) selectedPlace).getCategoryCode())));
                handleRouteBtnClick(selectedPlace);
            }
        });
        ivFav = (ImageView) calloutView.findViewById(R.id.ivFav);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place selectedPlace = (Place) calloutView.getTag();
                handleFavBtnClick(selectedPlace);
            }
        });
        ivShare = (ImageView) calloutView.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place selectedPlace = (Place) calloutView.getTag();
                SharedManager.sharePlace(getActivity(), selectedPlace);
            }
        });
        tvCalloutTitle = (TextView) calloutView.findViewById(R.id.tvPOIAddress);
        tvCalloutSubtitle = (TextView) calloutView.findViewById(R.id.tvPOIName);
        tvCalloutSubtitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvCalloutTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
    }


    private void handleRouteBtnClick(Place selectedPlace) {
        nearbyMode = false;
        // The route button toggles. A second press clears the route and resets the icon. A first
        // press needs location services, because the route starts at the user's current location.
        if (routingMode) {
            clearAndDisableRouting();
            ivRoute.setImageResource(R.drawable.ic_route);
        } else {
            if (!LocationUtils.isLocationServicesEnabled(getActivity())) {
                LocationUtils.buildAlertDialog((AppCompatActivity) getActivity()).show();
            } else {
                hideCatsPOIScreenIfOpen();
                // routingMode is set before the route is requested, so routeFailure's call back
                // into this method takes the clearing branch.
                routingMode = true;
                performRouting(selectedPlace);
            }
        }
    }

    private void performRouting(Place selectedPlace) {
        // Fills the summary first, then starts the asynchronous route request. The summary becomes
        // visible only once showRouteSummary receives a result.
        setPlaceInfoInRouteSummary(selectedPlace);
        calculateRoute(selectedPlace);
        ivRoute.setImageResource(R.drawable.ic_active_route);
    }

    private void handleFavBtnClick(Place place) {
        // Removing a favourite happens at once. Adding one needs a name, so the place is parked in
        // lastPlaceForFavouriteRequest and onValidFavouriteNameEntered completes the add after the
        // dialog.
        if (place.isFavorite()) {
            ivFav.setImageResource(R.drawable.ic_fav);
            DataManager.removeFavorite(place);
            place.setIsFavorite(false);
            calloutView.setTag(place);
        } else {
            lastPlaceForFavouriteRequest = place;
            FavouriteNameInputDialogFragment.newInstance(place.getIdentifier()).show(getChildFragmentManager(), "");
        }
    }

    private void setUpPlotCallout() {
    }

    private void setUpPCCallout() {
        // Postal code and plot callouts both use this layout. It adds the nearby and
        // add-to-contact buttons to the POI callout's set and is wider, with a maximum of 335 dp
        // against 265 dp for POIs.
        calloutView = LayoutInflater.from(getActivity()).inflate(R.layout.callout_postalcode_layout, null, false);
        mapView.getCallout().setStyle(R.xml.callout);
        mapView.getCallout().setMaxWidthDp(335);
        mapView.getCallout().setContent(calloutView);

        ivRoute = (ImageView) calloutView.findViewById(R.id.ivRoute);
        ivRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving nearby mode before routing keeps the two modes exclusive, although only
                // the route icon is updated by handleRouteBtnClick.
                clearNearby();
                Place selectedPlace = (Place) calloutView.getTag();
                handleRouteBtnClick(selectedPlace);
            }
        });
        ivNearby = (ImageView) calloutView.findViewById(R.id.ivNearby);
        ivNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nearby button does nothing but show a message when offline. When online it
                // always ends routing first, then toggles nearby.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    ivRoute.setImageResource(R.drawable.ic_route);
                    clearAndDisableRouting();
                    if (nearbyMode) {
                        clearAndDisableNearby();
                    } else {
                        final Place selectedPlace = (Place) calloutView.getTag();
                        // The nearby icon and flag change right after the request is sent, before
                        // results arrive. nearbySearchFailed later checks the flag to turn nearby
                        // off again if the query fails.
                        searchForNearby(selectedPlace);
                        ivNearby.setImageResource(R.drawable.ic_active_nearby);
                        nearbyMode = true;
                    }
                } else {
                    showSnackMessage(getActivity().getResources().getString(R.string.noConnection_msg));
                }
            }
        });
        ivFav = (ImageView) calloutView.findViewById(R.id.ivFav);
        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place selectedPlace = (Place) calloutView.getTag();
                handleFavBtnClick(selectedPlace);
            }
        });
        ivShare = (ImageView) calloutView.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place selectedPlace = (Place) calloutView.getTag();
                SharedManager.sharePlace(getActivity(), selectedPlace);
            }
        });

        ivAddContact = (ImageView) calloutView.findViewById(R.id.ivContact);
        ivAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both contact permissions must be granted before the dialog opens.
                if (PermissionManager.getInstance(getActivity()).requestPermissionIfRequired((AppCompatActivity) getActivity(), new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS})) {
                    openAddToContactDialog();
                }
            }
        });
        tvCalloutTitle = (TextView) calloutView.findViewById(R.id.tvPostalCode);
        tvCalloutSubtitle = (TextView) calloutView.findViewById(R.id.tvPCName);
        tvCalloutSubtitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvCalloutTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
    }

    public void openAddToContactDialog() {
        String street = null;
        String postalCode = null;
        String analyticsLogIdentifier = "";
        // Only postal code and plot places give a street and a postal text. A plot's text joins
        // postal code and plot number with a dash. For any other tag both values stay null and the
        // analytics type is empty.
        if (calloutView.getTag() != null) {
            if (calloutView.getTag() instanceof PostalCode) {
                analyticsLogIdentifier = POSTAL_CODE;
                PostalCode selectedPlace = (PostalCode) calloutView.getTag();
                if (LanguageUtils.isArabic()) {
                    street = selectedPlace.getNameAr();
                } else {
                    street = selectedPlace.getNameEn();
                }
                postalCode = String.valueOf(selectedPlace.getPostalCode());
            } else if (calloutView.getTag() instanceof Plot) {
                analyticsLogIdentifier = PLOT;
                Plot selectedPlace = (Plot) calloutView.getTag();
                if (LanguageUtils.isArabic()) {
                    street = selectedPlace.getAreaNameAr();
                } else {
                    street = selectedPlace.getAreaNameEn();
                }
                postalCode = selectedPlace.getPostalCode() + DASH + selectedPlace.getPlotNumber();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        final String finalStreet = street;
        final String finalPostalCode = postalCode;
        final String finalAnalyticsLogIdentifier = analyticsLogIdentifier;
        builder.setMessage(getActivity().getResources().getString(R.string.addToContact_msg))
                .setNegativeButton(getActivity().getResources().getString(R.string.addToContact_existing_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ContactsUtils.doLaunchContactPicker(EsriMapFragment.this, finalStreet, finalPostalCode);
                        Answers.getInstance().logCustom(new CustomEvent(ADD_TO_CONTACT).putCustomAttribute(TYPE, finalAnalyticsLogIdentifier));
                    }
                })
                .setPositiveButton(getActivity().getResources().getString(R.string.addToContact_new_txt), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ContactsUtils.addAsContactConfirmed(getActivity(), finalStreet, finalPostalCode);
                        Answers.getInstance().logCustom(new CustomEvent(ADD_TO_CONTACT).putCustomAttribute(TYPE, finalAnalyticsLogIdentifier));
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void clearNearby() {
        // Resets only the markers, the grid and the nearby icon. nearbyMode is left as it is;
        // clearAndDisableNearby also resets the flag.
        if (poiGraphicsLayer != null) {
            poiGraphicsLayer.removeAll();
        }
        nearbyCatsLayout.setVisibility(View.GONE);
        if (ivNearby != null) {
            ivNearby.setImageResource(R.drawable.ic_nearby);
        }

    }

    private void searchForNearby(final Place place) {
        showProgress(getActivity().getResources().getString(R.string.searchForNearby_msg));
        // A plot has no area of its own to search, so the search area becomes the plot's postal
        // code polygon. The plot's geometry is kept for measuring distances. A postal code
        // searches inside its own polygon and measures no distances.
        if (place.getIdentifier().equalsIgnoreCase("PLOT")) {
            Answers.getInstance().logCustom(new CustomEvent(NEARBY).putCustomAttribute(TYPE, PLOT));
            Query postalCodeQuery = new Query();
            postalCodeQuery.setReturnGeometry(true);
            // The postal code is placed unquoted, as a number. For example, postal code 41107
            // gives POST_CODE=41107.
            postalCodeQuery.setWhere("POST_CODE=" + ((Plot) place).getPostalCode());
            postalCodeQuery.setOutSpatialReference(mapView.getSpatialReference());

            arcGISPCFeatureLayer.queryFeatures(postalCodeQuery, new CallbackListener<FeatureSet>() {
                @Override
                public void onCallback(FeatureSet featureSet) {
                    if (featureSet.getGraphics()[0].getGeometry() != null) {
                        // The first matching postal code polygon becomes the search area, and the
                        // plot geometry is passed on as the point to measure distances from.
                        searchAndDisplayPoisInGeometry(featureSet.getGraphics()[0].getGeometry(), place.getGraphic().getGeometry());
                    }
                }

                @Override
                public void onError(final Throwable throwable) {
                    // Handled as a failed POI search: message, progress hidden, nearby off.
                    nearbySearchFailed(throwable);
                }
            });
        } else {
            Answers.getInstance().logCustom(new CustomEvent(NEARBY).putCustomAttribute(TYPE, POSTAL_CODE));
            searchAndDisplayPoisInGeometry(place.getGraphic().getGeometry(), null);
        }
    }

    private void searchAndDisplayPoisInGeometry(Geometry spatialFilterGeometry, Geometry plotGeometry) {
        // Stored before the query so that addPoiGraphic, run in the callback, measures from the
        // right geometry.
        lastSelectedPropertyNumberGeometry = plotGeometry;
        Query query = new Query();
        query.setOutFields(new String[]{"*"});
        // The filter geometry is in map coordinates, so it is projected into the POI layer's own
        // spatial reference. Results come back in the map's reference, ready to draw.
        query.setGeometry(GeometryEngine.project(spatialFilterGeometry, mapView.getSpatialReference(), mPOIFeatureLayer.getDefaultSpatialReference()));
        query.setReturnGeometry(true);
        query.setOutSpatialReference(mapView.getSpatialReference());
        mPOIFeatureLayer.queryFeatures(query, new CallbackListener<FeatureSet>() {

            @Override
            public void onCallback(final FeatureSet featureSet) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Starts from the full category map so the grid shows every category,
                            // including empty ones.
                            HashMap<String, ArrayList<POI>> data = POI.getAllCatsCodes();

                            Graphic[] graphics = featureSet.getGraphics();
                            if (graphics != null && graphics.length > 0) {
                                for (Graphic graphic : graphics) {
                                    POI poi = (POI) MapUtils.getPlaceFromGraphic(graphic);
                                    LogUtils.log(poi.getName() + "- " + poi.getCategoryCode());
                                    addPoiGraphic(poi, graphic);
                                    // Category codes are unified before lookup. A POI whose
                                    // unified code is not a key in the map is still drawn on the
                                    // map but is not counted in any grid cell.
                                    String catCode = POI.getUnifyCatCode(poi.getCategoryCode());
                                    if (data.containsKey(catCode)) {
                                        ArrayList<POI> pois = data.get(catCode);
                                        if (pois != null) {
                                            pois.add(poi);
                                            data.put(catCode, pois);
                                        } else {
                                            ArrayList<POI> categoryPois = new ArrayList<>();
                                            categoryPois.add(poi);
                                            data.put(catCode, categoryPois);
                                        }
                                    }


                                    //Sorting POIs lists

                                    for (String category : data.keySet()) {
                                        if (data.get(category) == null || data.get(category).size() <= 0) {
                                            continue;
                                        }
                                        // Sorts each category's list nearest first by the distance
                                        // addPoiGraphic set. When no plot geometry was set, the
                                        // distances were not set by this code.
                                        Collections.sort(data.get(category), new Comparator<POI>() {
                                            @Override
                                            public int compare(POI o1, POI o2) {
                                                return (o1.getDistance() > o2.getDistance()) ? 1 : (o1.getDistance() == o2.getDistance() ? 0 : -1);
                                            }
                                        });
                                    }
                                }
                            }

                            // Builds the grid even when the query returned no features, so every
                            // category then shows as empty.
                            setUpNearbyCatsViews(data, featureSet.getGraphics());
                            hideProgress();
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                nearbySearchFailed(throwable);
            }
        });
    }

    private void nearbySearchFailed(final Throwable throwable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    throwable.printStackTrace();
                    showSnackMessage(getActivity().getResources().getString(R.string.noConnection_msg));
                    hideProgress();
                    // nearbyMode is already true here because the nearby click sets it right after
                    // sending the query. The failure therefore also turns nearby off and resets
                    // its icon.
                    if (nearbyMode) {
                        clearAndDisableNearby();
                    }
                }
            });
        }
    }

    private void addPoiGraphic(POI poi, Graphic graphic) {
        // Distance is measured in the map's spatial reference from the POI to the stored plot
        // geometry, and the POI is marked as nearby a plot. POIs found around a postal code keep
        // whatever distance they already had.
        if (lastSelectedPropertyNumberGeometry != null) {
            poi.setDistance(GeometryEngine.distance(graphic.getGeometry(), lastSelectedPropertyNumberGeometry, mapView.getSpatialReference()));
            poi.setNearbyOfIdentifier("PLOT");
        }
        // Draws a new graphic with the category's marker rather than the query's own graphic, so
        // every marker uses the app's symbols.
        Graphic graphicToDraw = MapUtils.getGraphicFromPOI(poi, MapUtils.getPOIMapMarker(getActivity(), poi.getCategoryCode()));
        poiGraphicsLayer.addGraphic(graphicToDraw);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only RESULT_OK results are handled. The contact picker's result holds a contact
                // URI whose last path segment is the contact id.
                case ContactsUtils.CONTACT_PICKER_RESULT:
                    // handle contact picker data
                    Uri result = data.getData();
                    //handle adding postal code to existing contact
                    String id = result.getLastPathSegment();
                    ContactsUtils.launchContactDetailsWithExtra(getActivity(), id, ContactsUtils.SELECTED_STREET, ContactsUtils.SELECTED_POSTAL);
                    break;
            }
        } else {
            LogUtils.log("MaP", "Warning: activity result not ok");
        }
    }


    private void calculateRoute(Place selectedPlace) {
        // The route starts at the last location LocationManager holds.
        // startDefaultLocationService's listener stores each new location fix there.
        Place source = LocationManager.getInstance().getCurrentLocation();
        // Only the source is projected into the map's spatial reference. The destination's
        // coordinates are already map coordinates, the same ones openCallout uses to place the
        // callout.
        Point sourcePt = GeometryEngine.project(source.getX(), source.getY(),
                mapView.getSpatialReference());
        Point destinationPt = new Point(selectedPlace.getX(), selectedPlace.getY());
        // These fields must be set before execute(), because the task reads them back through
        // getRouteParameters.
        startPoint = new StopGraphic(sourcePt);
        endPoint = new StopGraphic(destinationPt);
        RouteManager routeManager = new RouteManager(getActivity(), "https://route.arcgis.com/arcgis/rest/services/World/Route/NAServer/Route_World");
        // Progress, result and failure come back through routeTaskStarted, routeTaskResult,
        // routeFailure and routeTaskFinished.
        routeManager.setDelegate(this);
        routeManager.execute();
    }

    private void clearRoute() {
        routingSummaryLayout.setVisibility(View.GONE);
        if (routeLayer != null) {
            routeLayer.removeAll();
        }
    }


    private void clearSelection() {
        if (segmentLayer != null) {
            segmentLayer.removeAll();
        }
    }

    private void showRoute(RouteResult routeResult) {
        // Any earlier route and summary are cleared first. A null result therefore leaves the map
        // without a route and the summary hidden.
        clearRoute();

        if (routeResult != null) {
            // Only the first route returned is drawn.
            Route curRoute = routeResult.getRoutes().get(0);
            // The same line is drawn twice: a 7-pixel base, then a 4-pixel cover on top. The order
            // of adding matters. The cover is added second so it draws over the base, which shows
            // as an outline 1.5 pixels wide on each side.
            SimpleLineSymbol routeBaseSymbol = new SimpleLineSymbol(Color.parseColor("#24287F"), 7);
            SimpleLineSymbol routeCoverSymbol = new SimpleLineSymbol(Color.parseColor("#FFF200"), 4);
            Graphic routeBaseGraphic = new Graphic(curRoute.getRouteGraphic().getGeometry(), routeBaseSymbol);
            Graphic routeCoverGraphic = new Graphic(curRoute.getRouteGraphic().getGeometry(), routeCoverSymbol);
            routeLayer.addGraphic(routeBaseGraphic);
            routeLayer.addGraphic(routeCoverGraphic);

            // The view is zoomed to the route before the summary shows, and the summary becomes
            // visible only after a result has been drawn.
            zoomOverview(curRoute);
            showRouteSummary(curRoute);
        }

    }

    private void showRouteSummary(Route curRoute) {

        String km = getContext().getString(R.string.Kms_txt);
        // Locale.ENGLISH keeps Western digits and a dot as the decimal separator whatever the app
        // language. Only the unit labels come from resources. For example, 12.345 km and 17.96
        // minutes show as "(12.3 km)" and "18.0 min", using the label texts.
        String routeSummaryDistance = String.format(Locale.ENGLISH, "%.1f " + km, curRoute.getTotalKilometers());
        String min = getContext().getString(R.string.Min_txt);
        String routeSummaryTime = String.format(Locale.ENGLISH, "%.1f " + min, curRoute.getTotalMinutes());

        tvDistance.setText("(" + routeSummaryDistance + ")");

        tvTime.setText(routeSummaryTime);

        if (routingSummaryLayout.getVisibility() != View.VISIBLE) {
            routingSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addGraphicLayers() {
        // Added in this order: route, then selection, then POI markers. Selections draw over the
        // route, and markers draw over both.
        routeLayer = new GraphicsLayer();
        mapView.addLayer(routeLayer);
        segmentLayer = new GraphicsLayer();
        mapView.addLayer(segmentLayer);
        poiGraphicsLayer = new GraphicsLayer();
        mapView.addLayer(poiGraphicsLayer);
    }

    public void setUpMapView() {
        showProgress(getActivity().getResources().getString(R.string.initializing_msg));
        // The base maps are added only when the map has no layers yet, so a second setup does not
        // add them again. The listeners below are set on every call.
        if (mapView.getLayers() == null || mapView.getLayers().length <= 0) {
            addBaseMap("http://services.arcgisonline.com/arcgis/rest/services/World_Topo_Map/MapServer", 0, true, false);
            addBaseMap("http://services.arcgisonline.com/arcgis/rest/services/World_Imagery/MapServer", 1, false, false);
            // Only this organisation layer is loaded with the stored user credentials. The two
            // public base maps are loaded without them.
            addBaseMap("https://tiles.arcgis.com/tiles/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_R2/MapServer", 2, true, true);
        }

        mapView.setOnPanListener(new OnPanListener() {
            @Override
            public void prePointerMove(float fromX, float fromY, float toX, float toY) {

                // The callout is dimmed to 10% opacity while the map is dragged and restored on
                // pointer up, so the map under it stays visible.
                if (calloutView != null) {
                    if (calloutView.getVisibility() == View.VISIBLE) {
                        calloutView.setAlpha(0.1f);
                    }
                }

                // A drag of more than 5 pixels in either axis counts as the user moving the map
                // and stops following the location. A drag of 3 by 4 pixels keeps the location
                // button active; 6 pixels in one axis turns it off.
                if (Math.abs(toX - fromX) > 5 || Math.abs(toY - fromY) > 5) {
                    deactivateGpsBtn();
                }
            }

            @Override
            public void postPointerMove(float fromX, float fromY, float toX, float toY) {

            }

            @Override
            public void prePointerUp(float fromX, float fromY, float toX, float toY) {

            }

            @Override
            public void postPointerUp(float fromX, float fromY, float toX, float toY) {
                if (calloutView != null) {
                    if (calloutView.getVisibility() == View.VISIBLE) {
                        calloutView.setAlpha(1f);
                    }
                }
            }
        });

        mapView.setOnZoomListener(new OnZoomListener() {
            @Override
            public void preAction(float pivotX, float pivotY, double factor) {
                // Any zoom gesture stops following the location, the same as a pan.
                deactivateGpsBtn();
            }

            @Override
            public void postAction(float pivotX, float pivotY, double factor) {

            }
        });

        // The fragment's own onStatusChanged receives the map's INITIALIZED status and builds the
        // feature and graphics layers.
        mapView.setOnStatusChangedListener(this);

        mapView.setOnSingleTapListener(new OnSingleTapListener() {
            @Override
            public void onSingleTap(final float pointX, final float pointY) {
                // The tap is handled on the UI thread because it changes views and layers.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any tap ends routing, clearing the route and hiding its summary.
                        if (routingMode) {
                            clearAndDisableRouting();
                        }


                        if (nearbyMode) {
                            // In nearby mode a tap first looks for a POI marker. A hit opens that
                            // POI's callout and returns, which keeps the nearby grid and the
                            // current selection.
                            int[] selectedPoiGraphics = poiGraphicsLayer.getGraphicIDs(pointX, pointY, TOLERANCE, 1);
                            if (selectedPoiGraphics != null && selectedPoiGraphics.length > 0) {
                                Graphic poiGraphic = poiGraphicsLayer.getGraphic(selectedPoiGraphics[0]);
                                if (poiGraphic != null && poiGraphic.getAttributes() != null) {
                                    onCatPOIClicked((POI) MapUtils.getPlaceFromFeature(poiGraphic));
                                    return;
                                }
                            } else {
                                // A miss in nearby mode ends nearby, lets the host activity react
                                // through onSingleTapPerformedOnMap, and shows the quick search
                                // bar again.
                                clearAndDisableNearby();
                                if (esriMapEventsListener != null) {
                                    esriMapEventsListener.onSingleTapPerformedOnMap();
                                }
                                rlQuickSearch.setVisibility(View.VISIBLE);
                            }
                        }
                        // Every tap reaches this point except a POI hit in nearby mode, so the POI
                        // markers and the postal code and plot selections are cleared here.
                        graphicsOfLastNearby = null;
                        poiGraphicsLayer.removeAll();
                        clearSelection(arcGISPCFeatureLayer);
                        clearSelection(arcGISPlotFeatureLayer);

                        try {
                            // When zoomed in to 1:15,000 or closer, the plot layer is tested
                            // first. A plot hit also runs the postal code test, but only to build
                            // the combined search text.
                            if (mapView.getScale() <= PLOT_SELECTION_THRESHOLD) {
                                clearSelection();
                                hideCallout();
                                // At most one plot is taken, and the layer's own selection is set
                                // to exactly that plot.
                                int[] plotFLIds = arcGISPlotFeatureLayer.getGraphicIDs(pointX, pointY, TOLERANCE, 1);
                                if (plotFLIds != null && plotFLIds.length != 0) {
                                    Graphic plotFLgraphic = arcGISPlotFeatureLayer.getGraphic(plotFLIds[0]);
                                    arcGISPlotFeatureLayer.setSelectedGraphics(new int[]{plotFLIds[0]}, true);
                                    Plot selectedPlot = MapUtils.getPlotFromFeature(plotFLgraphic);
                                    if (selectedPlot != null) {
                                        lastSelectedPCOrPN = selectedPlot;
                                        // The plot gets a yellow outline in segmentLayer, and its
                                        // favourite state is read from storage before the callout
                                        // opens, so the fav icon is correct.
                                        selectPolygon(plotFLgraphic.getGeometry(), false, true);
                                        selectedPlot.setIsFavorite(DataManager.checkFavouriteExists(selectedPlot));
                                        openPlotCallout(selectedPlot);
                                        // Passing true keeps the plot's outline and callout in
                                        // place and only sets the search text, as postal code,
                                        // dash and plot number.
                                        handleMapTapForPostalCode(pointX, pointY, true);
                                    }
                                } else {
                                    // A tap on no plot clears the selection and callout and puts
                                    // the placeholder back in the search bar.
                                    clearSelection();
                                    hideCallout();
                                    resetSearchViewText();
                                }
                            } else {
                                // Zoomed out, only postal codes are selectable.
                                handleMapTapForPostalCode(pointX, pointY, false);
                            }
                        } catch (IllegalStateException e) {
                        }
                    }
                });
            }
        });


    }

    private void resetSearchViewText() {
        // Puts the placeholder back, centred. setSearchText switches to start alignment for real
        // text.
        searchTv.setGravity(Gravity.CENTER_HORIZONTAL);
        searchTv.setText(getString(R.string.quickSearch_txt));
    }

    private void handleMapTapForPostalCode(float pointX, float pointY, boolean isUsedWithPropertyNumber) {
        // At most one postal code graphic is requested at the tap point.
        int[] ids = arcGISPCFeatureLayer.getGraphicIDs(pointX, pointY, TOLERANCE, 1);
        if (ids != null && ids.length != 0) {
            // In plot mode the segmentLayer is left alone so the plot outline drawn just before
            // stays visible, and no grey fill is added.
            if (!isUsedWithPropertyNumber) {
                clearSelection();
            }
            Graphic graphic = arcGISPCFeatureLayer.getGraphic(ids[0]);
            // The postal code feature is selected on the layer itself, which draws the selection
            // colour set in addFeatureLayer.
            arcGISPCFeatureLayer.setSelectedGraphics(ids, true);
            PostalCode place = (PostalCode) MapUtils.getPlaceFromGraphic(graphic);
            if (place != null) {
                if (!isUsedWithPropertyNumber) {
                    selectPolygon(graphic.getGeometry(), false);
                }
                if (isUsedWithPropertyNumber) {
                    // lastSelectedPCOrPN was set to the tapped plot just before this call, so the
                    // cast reads that plot's number. The text becomes, for example, 41107-12.
                    setSearchText(place.getPostalCode() + DASH + ((Plot) lastSelectedPCOrPN).getPlotNumber());
                } else {
                    setSearchText(String.valueOf(place.getPostalCode()));
                }
                if (!isUsedWithPropertyNumber) {
                    lastSelectedPCOrPN = place;
                }

                place.setIsFavorite(DataManager.checkFavouriteExists(place));
                if (!isUsedWithPropertyNumber) {
                    // Zooms to the postal code using getMaxScale() / 45 as the target resolution.
                    // If getMaxScale() returned 4500, the resolution would be 100. The same value
                    // is used when zooming to searched places.
                    mapView.zoomToResolution(new Point(place.getX(), place.getY()), mapView.getMaxScale() / 45);
                    openPCCallout(place);
                }
            }
        } else {
            // Missing every postal code clears the selection and callout, the same as missing a
            // plot.
            clearSelection();
            hideCallout();
            resetSearchViewText();
        }
    }

    private void clearSelection(ArcGISFeatureLayer arcGISPCFeatureLayer) {
        // Guards against a layer that is not created or not yet initialized, so callers can clear
        // any selection without checking first.
        if (arcGISPCFeatureLayer != null && arcGISPCFeatureLayer.isInitialized()) {
            arcGISPCFeatureLayer.clearSelection();
        }
    }

    private void selectPolygon(Geometry geometry, boolean isDarkColor, boolean isPropertyNumberArea) {
        Symbol symbol;
        // Plots get a yellow outline that leaves what lies beneath visible. Postal code areas get
        // a translucent grey solid fill.
        if (isPropertyNumberArea) {
            symbol = new SimpleLineSymbol(ContextCompat.getColor(getContext(), R.color.yellow), getResources().getDimension(R.dimen.x_small_width));
        } else {
            int fillUpColor = ContextCompat.getColor(getContext(), R.color.translucent_grey);
            symbol = new SimpleFillSymbol(fillUpColor, SimpleFillSymbol.STYLE.SOLID);
        }
        // Each kind is kept in its own field so showLastSelectedGraphics can redraw both. Area
        // selections in onAreaClicked share the plot field.
        if (isPropertyNumberArea) {
            lastSelectedAreaOrPlotGraphic = new Graphic(geometry, symbol);
            segmentLayer.addGraphic(lastSelectedAreaOrPlotGraphic);
        } else {
            lastSelectedPcGraphic = new Graphic(geometry, symbol);
            segmentLayer.addGraphic(lastSelectedPcGraphic);
        }
    }


    private void selectPolygon(Geometry geometry, boolean isDarkColor) {
        // This two-argument form always draws a postal code fill.
        selectPolygon(geometry, isDarkColor, false);
    }

    private void openPOICallout(POI place) {
        // The old callout is hidden before a new view is inflated, because the setup methods
        // replace calloutView and its button fields.
        hideCallout();
        setupPOICallout();
        tvCalloutSubtitle.setText(place.getArea());
        tvCalloutTitle.setText(place.getName());

        openCallout(place, false);
    }

    private void hideCatsPOIScreenIfOpen() {
        // Finds the category list through the activity's fragment manager, using its class name as
        // the tag. It is hidden, not removed, so it can be shown again.
        CatPOIsFragment poiFrag = (CatPOIsFragment) ((AppCompatActivity) getActivity())
                .getSupportFragmentManager().findFragmentByTag(CatPOIsFragment.class.getName());
        if (poiFrag != null && poiFrag.isAdded()) {
            FragmentUtils.hideFragmentInContainer(((AppCompatActivity) getActivity()), poiFrag);
        }
    }

    public void showCatPoisFragmentAndSetNearbyTrueIfAppropriate() {
        CatPOIsFragment poiFrag = (CatPOIsFragment) ((AppCompatActivity) getActivity())
                .getSupportFragmentManager().findFragmentByTag(CatPOIsFragment.class.getName());
        if (poiFrag != null && poiFrag.isAdded()) {
            FragmentUtils.showFragmentInContainer(((AppCompatActivity) getActivity()), poiFrag);
            // nearbyMode is set back to true only when the list was still attached and has been
            // shown again.
            nearbyMode = true;
        }
    }

    private void openCallout(Place place, boolean isPlot) {


        // The nearby icon reflects nearbyMode. ivNearby can be null before any postal code or plot
        // callout has been set up.
        if (nearbyMode) {
            ivNearby.setImageResource(R.drawable.ic_active_nearby);
        }
        if (place.isFavorite()) {
            ivFav.setImageResource(R.drawable.ic_active_fav);
        } else {
            ivFav.setImageResource(R.drawable.ic_fav);
        }
        // Every callout button reads its place from this tag, so it must be set before the callout
        // is shown.
        calloutView.setTag(place);
        Point point;
        // A plot callout is anchored at the plot's centre, projected from the plot layer's spatial
        // reference into the map's. Other places use their own coordinates, which are already in
        // the map's reference.
        if (isPlot) {
            point = (Point) GeometryEngine.project(new Point(((Plot) place).getCentreX(), ((Plot) place).getCentreY()), arcGISPlotFeatureLayer.getSpatialReference(), mapView.getSpatialReference());
        } else {
            point = new Point(place.getX(), place.getY());
        }

        // The animated show and hide are used above API 18, and the plain forms on API 18 and
        // below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mapView.getCallout().animatedShow(point, calloutView);
        } else {
            mapView.getCallout().show(point, calloutView);
        }
    }

    private void hideCallout() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mapView.getCallout().animatedHide();
        } else {
            mapView.getCallout().hide();
        }
    }

    private void openPlotCallout(Plot place) {
        hideCallout();
        // Plots reuse the postal code layout, so they offer nearby and add-to-contact too, with
        // postal code, dash and plot number as the title.
        setUpPCCallout();
        tvCalloutTitle.setText(place.getPostalCode() + DASH + place.getPlotNumber());
        tvCalloutSubtitle.setText(LanguageUtils.isArabic() ? place.getAreaNameAr() : place.getAreaNameEn());

        openCallout(place, true);
    }


    private void openPCCallout(PostalCode place) {
        hideCallout();
        // The title is the postal code number and the subtitle the place name, taken as is.
        setUpPCCallout();
        tvCalloutTitle.setText(String.valueOf(place.getPostalCode()));
        tvCalloutSubtitle.setText(place.getName());

        openCallout(place, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The preference records whether the map is ready. onStatusChanged sets it to true when
        // the map initializes, and it is reset to false here.
        SharedPreferenceUtils.getAppSharedPreferences().edit().putBoolean("map_status", false).apply();
    }

    public void addFeatureLayer(final String layerUrl) {
        // ONDEMAND mode fetches features for the visible extent. Selected postal codes are drawn
        // with the accent colour at width 3.
        arcGISPCFeatureLayer = new ArcGISFeatureLayer(layerUrl, ArcGISFeatureLayer.MODE.ONDEMAND, CredentialsStorage.getUserCredentials());
        arcGISPCFeatureLayer.setSelectionColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        arcGISPCFeatureLayer.setSelectionColorWidth(3);

        mapView.addLayer(arcGISPCFeatureLayer);
        arcGISPCFeatureLayer.setOnStatusChangedListener(new OnStatusChangedListener() {
            @Override
            public void onStatusChanged(Object o, STATUS status) {
                // Work that needs this layer waits for INITIALIZED. setUpCurrentPC and the shared
                // link's queries return early, or would fail, on a layer that is not initialized.
                if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
                    setUpCurrentPC();
                    if (!LocationUtils.isLocationServicesEnabled(getActivity())) {
                        // When location services are on, the first location fix zooms to the user
                        // instead, so the full-extent zoom is only applied when it is off.
                        zoomToFullExtent();
                    }
                    // Any shared link waiting for the map is handled now that the postal code
                    // layer can be queried.
                    SharedManager.handleSharedLink(EsriMapFragment.this, EsriMapFragment.this);
                }
            }
        });
    }

    public void zoomToCurrentLocation() {
        // Once location display has started, the zoom is immediate. Otherwise the location service
        // is started, and its first fix calls this method again through
        // shouldZoomToCurrentLocation.
        if (mapView.getLocationDisplayManager().isStarted()) {
            activateGpsBtn();
            mapView.zoomToResolution(mapView.getLocationDisplayManager().getPoint(), INITIAL_ZOOM_RESOLUTION);
        } else {
            startDefaultLocationService();
        }
    }

    private void setUpCurrentPC() {
        // Does nothing until the postal code layer is initialized and the display has a location
        // point.
        if (arcGISPCFeatureLayer != null && arcGISPCFeatureLayer.isInitialized()) {
            LogUtils.log("EsriMap", "get Current pC");
            Point cl = mapView.getLocationDisplayManager().getPoint();
            if (cl != null) {
                Query query = new Query();

                // The location is projected into the layer's own spatial reference and used as a
                // point query, so the result is the postal code polygon containing the user. The
                // first result's number is shown in currentPcLL.
                Geometry currentGeo = GeometryEngine.project(cl, mapView.getSpatialReference(), arcGISPCFeatureLayer.getDefaultSpatialReference());
                if (currentGeo != null) {
                    query.setGeometry(currentGeo);
                    query.setReturnGeometry(true);
                    arcGISPCFeatureLayer.queryFeatures(query, new CallbackListener<FeatureSet>() {
                        @Override
                        public void onCallback(final FeatureSet featureSet) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (featureSet != null && featureSet.getGraphics() != null && featureSet.getGraphics().length > 0) {
                                            Graphic graphic = featureSet.getGraphics()[0];
                                            PostalCode currentPC =
                                                    (PostalCode) MapUtils.getPlaceFromGraphic(graphic);
                                            tvCurrentPC.setText(String.valueOf(currentPC.getPostalCode()));
                                            currentPcLL.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
                }
            }
        }
    }

    private void startBlinking() {
        blinkingHandler = new Handler();
        tvCurrentPC.setAlpha(1.0f);
        blinkingRunnable = new Runnable() {
            @Override
            public void run() {
                if (tvCurrentPC.getAlpha() <= 0.1f || tvCurrentPC.getAlpha() >= 1f) {
                    alphaChange = (-1f) * alphaChange;
                }
                tvCurrentPC.setAlpha(tvCurrentPC.getAlpha() + alphaChange);
                blinkingHandler.postDelayed(blinkingRunnable, 100);
            }
        };
        blinkingHandler.postDelayed(blinkingRunnable, 0);
    }

    private void deactivateGpsBtn() {
        // The button state and its icon change together, and only on an actual change, so repeated
        // pan and zoom events leave it unchanged.
        if (locationIV.isActivated()) {
            locationIV.setActivated(false);
            locationIV.setImageResource(R.drawable.ic_currloc);
        }
    }

    /**
     * Gates the current postal code lookup that runs on every location fix.
     * setIsShouldGetCurrentPC lets callers turn it off.
     */
    private boolean isShouldGetCurrentPC = true;

    public void setIsShouldGetCurrentPC(boolean isShouldGetCurrentPC) {
        this.isShouldGetCurrentPC = isShouldGetCurrentPC;
    }

    private void activateGpsBtn() {
        if (!locationIV.isActivated()) {
            locationIV.setActivated(true);
            locationIV.setImageResource(R.drawable.ic_active_currloc);
        }
    }


    public void startDefaultLocationService() {
        // Replaces any earlier location listener, so calling this again does not stack several
        // listeners.
        mapView.getLocationDisplayManager().setLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // On the first fix the extent is set to the location point. zoomToCurrentLocation
                // then zooms to INITIAL_ZOOM_RESOLUTION. The flag stops later fixes from doing
                // this again.
                if (shouldZoomToCurrentLocation && mapView.getLocationDisplayManager().getPoint() != null) {
                    mapView.setExtent(mapView.getLocationDisplayManager().getPoint());
                    shouldZoomToCurrentLocation = false;
                    zoomToCurrentLocation();
                }

                // Runs on each fix while enabled, so the current postal code label keeps up as the
                // user moves.
                if (isShouldGetCurrentPC) {
                    setUpCurrentPC();
                }

                // Each fix is stored for calculateRoute and for onPause, which saves it.
                LocationManager.getInstance().setCurrentLocation(location);

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtils.log("Esri", provider);
            }

            @Override
            public void onProviderEnabled(String provider) {
                LogUtils.log("Esri", provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                LogUtils.log("Esri", provider);
            }
        });

        // LOCATION auto-pan makes the map follow the reported position. deactivateGpsBtn only
        // changes the button, not this mode.
        mapView.getLocationDisplayManager().setAutoPanMode(LocationDisplayManager.AutoPanMode.LOCATION);
        mapView.getLocationDisplayManager().start();
    }

    public void addBaseMap(String layerUrl, int position, boolean isVisible, boolean shouldHandleCredentials) {
        Layer backgroundLayer;
        // Credentials are attached only when the caller asks for them. The layer is added at the
        // given index, so the indices set the drawing order from bottom to top.
        if (shouldHandleCredentials) {
            backgroundLayer = new ArcGISTiledMapServiceLayer(layerUrl, CredentialsStorage.getUserCredentials());
        } else {
            backgroundLayer = new ArcGISTiledMapServiceLayer(layerUrl);
        }
        backgroundLayer.setVisible(isVisible);
        mapView.addLayer(backgroundLayer, position);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            // The map view is paused and unpaused along with the fragment.
            mapView.pause();
        }

        // The last known location is saved only when one exists.
        if (LocationManager.getInstance().getCurrentLocation() != null) {
            LocationManager.getInstance().saveCurrentLocation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.unpause();
        }
        // A shared link is handled on resume only after the map and the POI layer are ready.
        // Before that, addFeatureLayer's listener handles it once the postal code layer
        // initializes.
        if (MapUtils.isMapInitialized() && mPOIFeatureLayer != null && mPOIFeatureLayer.isInitialized()) {
            SharedManager.handleSharedLink(EsriMapFragment.this, EsriMapFragment.this);
        }


    }

    public void zoomToFullExtent() {
        if (arcGISPCFeatureLayer != null && arcGISPCFeatureLayer.isInitialized()) {
            Envelope fullExtent = arcGISPCFeatureLayer.getFullExtent();
            if (fullExtent != null) {
                // A projected envelope can come back as a general geometry, so its bounding
                // envelope is taken before setExtent.
                Geometry g = GeometryEngine.project(fullExtent, arcGISPCFeatureLayer.getDefaultSpatialReference(), mapView.getSpatialReference());
                Envelope finalFullExtent = new Envelope();
                g.queryEnvelope(finalFullExtent);
                mapView.setExtent(finalFullExtent);
                deactivateGpsBtn();
            }
        }
    }

    public void manualZoomToFullExtent() {
        // Fixed extent in WKID 102100, Web Mercator, used when the map first initializes, before
        // the postal code layer's own full extent is available. It is projected into the map's
        // reference the same way zoomToFullExtent does.
        Envelope fullExtent = new Envelope(6161631.50333816, 2901337.86312848, 6207996.5458966, 2928742.54027232);
        Geometry g = GeometryEngine.project(fullExtent, SpatialReference.create(102100), mapView.getSpatialReference());
        Envelope finalFullExtent = new Envelope();
        g.queryEnvelope(finalFullExtent);
        mapView.setExtent(finalFullExtent);
        deactivateGpsBtn();
    }


    //Route Task

    @Override
    public void routeTaskResult(final RouteResult routingResult) {
        // Route task callbacks are posted to the UI thread because they change views and layers.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRoute(routingResult);
            }
        });
    }

    @Override
    public void routeFailure() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSnackMessage(getString(R.string.routeFailure_msg));
                // The route button is pressed again in code. With routingMode still true,
                // handleRouteBtnClick takes its clearing branch, which drops the route and resets
                // the icon.
                Place selectedPlace = (Place) calloutView.getTag();
                handleRouteBtnClick(selectedPlace);
            }
        });
    }

    @Override
    public void routeTaskStarted() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(getActivity().getResources().getString(R.string.calculating_msg));
            }
        });
    }

    @Override
    public void routeTaskFinished() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }

    @Override
    public RouteParameters getRouteParameters(RouteParameters routeParameters) {
        // The two stop fields set by calculateRoute are sent as uncompressed features in the map's
        // spatial reference.
        NAFeaturesAsFeature naFeaturesAsFeature = new NAFeaturesAsFeature();
        naFeaturesAsFeature.setFeatures(new Graphic[]{startPoint, endPoint});
        naFeaturesAsFeature.setCompressedRequest(false);
        naFeaturesAsFeature.setSpatialReference(mapView.getSpatialReference());
        routeParameters.setStops(naFeaturesAsFeature);

        // The route comes back in the map's spatial reference, so showRoute can draw it without
        // projecting. Directions lengths are in kilometres.
        routeParameters.setReturnDirections(true);
        routeParameters.setOutSpatialReference(mapView.getSpatialReference());
        routeParameters.setDirectionsLengthUnit(DirectionsLengthUnit.KILOMETERS);
        return routeParameters;
    }


    @Override
    public void onPlaceUnFavorite(Place place) {
        if (calloutView != null) {
            Place currentPlace = (Place) calloutView.getTag();
            // Only the callout showing the same object id is updated. A place removed elsewhere
            // while another callout is open leaves that callout as it is.
            if (currentPlace != null && (currentPlace.getObjectId() == place.getObjectId())) {
                ivFav.setImageResource(R.drawable.ic_fav);
                currentPlace.setIsFavorite(false);
                calloutView.setTag(currentPlace);
            }
        }
    }

    @Override
    public void onCatPOIClicked(POI poi) {
        // Passing false keeps the nearby grid and markers while this POI's callout opens.
        // nearbyMode is then set so the next map tap looks for POI markers again.
        onPOIPlaceClicked(poi, false);
        nearbyMode = true;
    }

    @Override
    public void onAreaClicked(String areaName) {
        // Works only after the map and the area layer are ready. Otherwise the click is ignored.
        if (MapUtils.isMapInitialized() && mAreaFeatureLayer != null && mAreaFeatureLayer.isInitialized()) {
            deactivateGpsBtn();
            // Pops the top back-stack entry, then clears nearby, route, selections and callout
            // before selecting the area.
            getActivity().getSupportFragmentManager().popBackStack();
            clearNearby();
            clearRoute();
            mAreaFeatureLayer.clearSelection();
            hideCallout();
            Query query = new Query();
            // The field matched depends on the language, and the name is escaped before quoting.
            // For example, A'B in English becomes AREA_NAME1 = 'A''B'.
            query.setOutFields(new String[]{LanguageUtils.isArabic() ? "AREA_NAME_" : "AREA_NAME1"});
            query.setWhere((LanguageUtils.isArabic() ? "AREA_NAME_" : "AREA_NAME1") + " = '" + escapeSqlLiteral(areaName) + "'");
            query.setReturnGeometry(true);
            query.setInSpatialReference(mAreaFeatureLayer.getDefaultSpatialReference());
            query.setOutSpatialReference(mapView.getSpatialReference());
            clearSelection();

            showProgress(getActivity().getResources().getString(R.string.selectingArea_txt));

            mAreaFeatureLayer.queryFeatures(query, new CallbackListener<FeatureSet>() {

                @Override
                public void onCallback(final FeatureSet featureSet) {
                    // Like the other query callbacks, views and the map are changed on the UI
                    // thread only.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (featureSet.getGraphics() != null && featureSet.getGraphics().length > 0) {
                                    Geometry geometry = featureSet.getGraphics()[0].getGeometry();
                                    // The first matching area gets a translucent yellow fill; the
                                    // leading 85 in the colour string is its alpha channel. The
                                    // map then zooms to the polygon's bounding envelope.
                                    SimpleFillSymbol simpleFillSymbol = new SimpleFillSymbol(Color.parseColor("#85FFF200"), SimpleFillSymbol.STYLE.SOLID);
                                    lastSelectedAreaOrPlotGraphic = new Graphic(geometry, simpleFillSymbol);
                                    segmentLayer.addGraphic(lastSelectedAreaOrPlotGraphic);
                                    Polygon polygon = (Polygon) geometry;
                                    Envelope envelope = new Envelope();
                                    polygon.queryEnvelope(envelope);
                                    hideProgress();
                                    mapView.setExtent(envelope);
                                    deactivateGpsBtn();
                                } else {
                                    hideProgress();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    hideProgress();
                    throwable.printStackTrace();
                }
            });
        }

    }

    @Override
    public void showAllPois(List<POI> pois) {
        // Markers are added on top of what the layer already holds; nothing is cleared first.
        for (POI poi : pois) {
            poiGraphicsLayer.addGraphic(MapUtils.getGraphicFromPOI(poi, MapUtils.getPOIMapMarker(getActivity(), poi.getCategoryCode())));
        }
    }

    @Override
    public void showLastSelectedGraphics() {
        // Both stored selections are added back to segmentLayer when they exist.
        if (lastSelectedAreaOrPlotGraphic != null && segmentLayer != null) {
            segmentLayer.addGraphic(lastSelectedAreaOrPlotGraphic);
        }
        if (lastSelectedPcGraphic != null && segmentLayer != null) {
            segmentLayer.addGraphic(lastSelectedPcGraphic);
        }
    }


    private void queryRenderAndOpenPlotCallout(final Plot plot) {
        if (arcGISPlotFeatureLayer.isInitialized()) {
            Query query = new Query();
            // Matches by plot number and postal code zone, both as unquoted numbers. Plot 12 in
            // postal code 41107 gives Postal_Code_Fi_POSTAL_CODE_NUMB=12 AND
            // Postal_Code_Fi_POSTAL_CODE_ZONE = 41107.
            query.setOutFields(new String[]{"Postal_Code_Fi_POSTAL_CODE_NUMB"});
            query.setWhere("Postal_Code_Fi_POSTAL_CODE_NUMB=" + plot.getPlotNumber() + AND_SURROUNDED_BY_SINGLE_SPACE + "Postal_Code_Fi_POSTAL_CODE_ZONE = " + plot.getPostalCode());
            query.setReturnGeometry(true);
            query.setInSpatialReference(arcGISPlotFeatureLayer.getDefaultSpatialReference());
            query.setOutSpatialReference(mapView.getSpatialReference());
            clearSelection();
            // The plot's own graphic, when it has one, is outlined right away. The query result
            // outlines the plot again once it arrives.
            if (plot.getGraphic() != null) {
                selectPolygon(plot.getGraphic().getGeometry(), true, true);
            }
            // NEW replaces any earlier plot layer selection with the query's matches.
            arcGISPlotFeatureLayer.selectFeatures(query, ArcGISFeatureLayer.SELECTION_METHOD.NEW, new CallbackListener<FeatureSet>() {

                @Override
                public void onCallback(FeatureSet featureSet) {
                    if (featureSet.getGraphics().length > 0) {
                        selectPolygon(featureSet.getGraphics()[0].getGeometry(), true, true);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            // The callout opens straight away, without waiting for the query.
            openPlotCallout(plot);
        }
    }

    public void queryRenderAndZoomToPC(String postalCode, Graphic graphic, double x, double y) {
        if (arcGISPCFeatureLayer.isInitialized()) {
            // The layer selection is cleared first. selectFeatures with NEW then selects only the
            // postal code that matches the query.
            arcGISPCFeatureLayer.clearSelection();
            Query query = new Query();
            query.setOutFields(new String[]{"POST_CODE"});
            // The postal code is escaped and quoted, so 41107 gives POST_CODE = '41107'.
            query.setWhere("POST_CODE = '" + escapeSqlLiteral(postalCode) + "'");
            query.setReturnGeometry(true);
            query.setInSpatialReference(arcGISPCFeatureLayer.getDefaultSpatialReference());
            query.setOutSpatialReference(mapView.getSpatialReference());
            clearSelection();
            if (graphic != null) {
                selectPolygon(graphic.getGeometry(), false);
            }
            arcGISPCFeatureLayer.selectFeatures(query, ArcGISFeatureLayer.SELECTION_METHOD.NEW, new CallbackListener<FeatureSet>() {

                @Override
                public void onCallback(FeatureSet featureSet) {
                    if (featureSet.getGraphics().length > 0) {
                        selectPolygon(featureSet.getGraphics()[0].getGeometry(), false);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
            // The zoom to the place's coordinates happens at once and does not wait for the query
            // to select the polygon.
            mapView.zoomToResolution(new Point(x, y), mapView.getMaxScale() / 45);
        }
    }

    public void queryRenderAndZoomToPC(PostalCode place) {
        queryRenderAndZoomToPC(String.valueOf(place.getPostalCode()), place.getGraphic(), place.getX(), place.getY());
    }


    @Override
    public void onPlaceClicked(Place place) {
        // Ignored until the map is initialized. Otherwise it pops the search screen's back-stack
        // entry and clears every mode and selection before showing the place.
        if (MapUtils.isMapInitialized()) {
            deactivateGpsBtn();
            getActivity().getSupportFragmentManager().popBackStack();
            clearAndDisableNearby();
            clearAndDisableRouting();
            segmentLayer.removeAll();
            arcGISPCFeatureLayer.clearSelection();
            arcGISPlotFeatureLayer.clearSelection();
            poiGraphicsLayer.clearSelection();
            hideCallout();
            // The branches mirror sharedLinkReceived. A postal code or plot also becomes
            // lastSelectedPCOrPN so its callout can be reopened later. POIs are not stored there.
            if (place.getIdentifier().equals("POST_CODE")) {
                lastSelectedPCOrPN = place;
                queryRenderAndZoomToPC((PostalCode) place);
                openPCCallout((PostalCode) place);
                setSearchText(String.valueOf(place.getPostalCode()));
            } else if (place.getIdentifier().equals("PLOT")) {
                lastSelectedPCOrPN = place;
                queryRenderAndZoomToPC(String.valueOf(place.getPostalCode()), place.getGraphic(),
                        place.getX(), place.getY());
                queryRenderAndOpenPlotCallout((Plot) place);
                setSearchText(String.valueOf(place.getPostalCode()) + DASH + ((Plot) place).getPlotNumber());
            } else {
                setSearchText(place.getName());
                onPOIPlaceClicked((POI) place, false);
            }
        }
    }

    public void onPOIPlaceClicked(POI place, boolean isNearby) {
        // The nearby grid is kept when isNearby is false. The POI layer's selection is cleared,
        // but its markers stay and the new marker is added among them.
        resetAllMapLayers(isNearby);
        poiGraphicsLayer.addGraphic(MapUtils.getGraphicFromPOI(place, MapUtils.getPOIMapMarker(getActivity(), place.getCategoryCode())));
        mapView.zoomToResolution(new Point(place.getX(), place.getY()), mapView.getMaxScale() / 45);
        openPOICallout(place);
    }

    private void resetAllMapLayers(boolean isNearby) {
        // Routing is always turned off. Nearby is turned off only when the caller asks.
        if (isNearby) {
            clearAndDisableNearby();
        }
        clearAndDisableRouting();
        segmentLayer.removeAll();
        arcGISPCFeatureLayer.clearSelection();
        arcGISPlotFeatureLayer.clearSelection();
        poiGraphicsLayer.clearSelection();
    }

    @Override
    public void onToolbarBackPressed() {
        // Both search entry points are enabled again when the search screen goes back, undoing the
        // disabling done when it was opened.
        rlQuickSearch.setEnabled(true);
        ivVoiceSearch.setEnabled(true);
    }

    @Override
    public void onFragmentChildOpen() {
        // Both search entry points are disabled while a child screen is open.
        rlQuickSearch.setEnabled(false);
        ivVoiceSearch.setEnabled(false);

    }

    // Doubles single quotes so text can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String text) {
        // Returns null for null. A'B becomes A''B, so the value stays inside a single-quoted
        // literal.
        return text == null ? null : text.replace("'", "''");
    }

    @Override
    public QueryParameters getPOIQueryParam(String newText) {
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"*"});
        final String whereClause;
        String escapedText = escapeSqlLiteral(newText);
        // The filter is a contains match on either the label or the area name, with the field
        // names chosen by language. Typing mall in English gives Label LIKE '%mall%' or
        // AREA_NAME_E LIKE '%mall%'.
        if (LanguageUtils.isArabic()) {
            whereClause = "Label_Arabic LIKE '%" + escapedText + "%' or Area_Name_Arb LIKE '%" + escapedText + "%'";
        } else {
            whereClause = "Label LIKE '%" + escapedText + "%' or AREA_NAME_E LIKE '%" + escapedText + "%'";
        }
        query.setWhere(whereClause);
        query.setReturnGeometry(true);
        query.setInSpatialReference(mPOIFeatureLayer.getDefaultSpatialReference());
        query.setOutSpatialReference(mapView.getSpatialReference());
        return query;
    }

    @Override
    public QueryParameters getPCQueryParam(String newText) {
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"OBJECTID", "POST_CODE", "AREA_NAME1", "AREA_NAME_"});
        String escapedText = escapeSqlLiteral(newText);
        if (LanguageUtils.isArabic()) {
            // The typed text is matched inside the postal code as well as the area name, so a
            // partial number like 411 finds every code containing it.
            query.setWhere("POST_CODE LIKE '%" + escapedText + "%' or AREA_NAME_ LIKE '%" + escapedText + "%'");
        } else {
            query.setWhere("POST_CODE LIKE '%" + escapedText + "%' or AREA_NAME1 LIKE '%" + escapedText + "%'");

        }
        query.setReturnGeometry(true);
        query.setInSpatialReference(arcGISPCFeatureLayer.getDefaultSpatialReference());
        query.setOutSpatialReference(mapView.getSpatialReference());
        return query;
    }

    @Override
    public QueryParameters getPlotQueryParam(String newText) {
        QueryParameters query = new QueryParameters();
        query.setOutFields(new String[]{"Postal_Code_Fi_POSTAL_CODE_NUMB", "ARCDATA_AREAS_AREA_NAME1", "ARCDATA_AREAS_AREA_NAME_", "Postal_Code_Fi_POSTAL_CODE_ZONE", "OBJECTID"});
        try {
            // Expects postal code, dash, plot number. For 41107-12 the zone must equal 41107,
            // parsed as a number with its spaces trimmed, and the plot number must contain 12. If
            // parsing fails, the catch leaves the query without a where clause.
            query.setWhere("Postal_Code_Fi_POSTAL_CODE_ZONE=" + Long.parseLong(newText.substring(0, newText.indexOf(DASH)).trim()) + AND_SURROUNDED_BY_SINGLE_SPACE +
                    "Postal_Code_Fi_POSTAL_CODE_NUMB LIKE '%" + escapeSqlLiteral(newText.substring(newText.indexOf(DASH) + 1)) + "%'");
        } catch (Exception e) {

        }
        // These settings are applied whether or not the where clause was set.
        query.setReturnGeometry(true);
        query.setInSpatialReference(arcGISPlotFeatureLayer.getDefaultSpatialReference());
        query.setOutSpatialReference(mapView.getSpatialReference());
        return query;
    }


    @Override
    public void onStatusChanged(Object o, STATUS status) {
        // Only the map's own status is handled here. The feature layers report through their own
        // listeners.
        if (o instanceof MapView) {
            if (status == STATUS.INITIALIZED) {
                manualZoomToFullExtent();
                // The POI and area layers are created for queries only. They are not added to the
                // map here.
                mPOIFeatureLayer = new ArcGISFeatureLayer("https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POI_R2/FeatureServer/0", ArcGISFeatureLayer.MODE.ONDEMAND, CredentialsStorage.getUserCredentials());
                mAreaFeatureLayer = new ArcGISFeatureLayer("https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/AREAS_SHARJAH_R2/FeatureServer/0", ArcGISFeatureLayer.MODE.ONDEMAND, CredentialsStorage.getUserCredentials());
                arcGISPlotFeatureLayer = new ArcGISFeatureLayer("https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_PLOT_NUMBER/FeatureServer/0", ArcGISFeatureLayer.MODE.ONDEMAND, CredentialsStorage.getUserCredentials());
                // The plot layer is added to the map only when it reports INITIALIZED, so it joins
                // the map after the layers added below.
                arcGISPlotFeatureLayer.setOnStatusChangedListener(new OnStatusChangedListener() {
                    @Override
                    public void onStatusChanged(Object source, STATUS status) {
                        if (status == STATUS.INITIALIZED) {
                            mapView.addLayer(arcGISPlotFeatureLayer);
                        }
                    }
                });
                // The postal code layer is added directly. Its own INITIALIZED callback then
                // starts the current postal code lookup and shared link handling.
                addFeatureLayer("https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_INFO_R2/FeatureServer/0");
                // The graphics layers are added after the postal code layer, so routes, selections
                // and markers draw above it.
                addGraphicLayers();
                // The preference is set to true only on successful initialization. Any other map
                // status stores false.
                SharedPreferenceUtils.getAppSharedPreferences().edit().putBoolean("map_status", true).apply();
                hideProgress();
                mapView.setOnPinchListener(new OnPinchListener() {
                    @Override
                    public void prePointersMove(float x1, float y1, float x2, float y2, double factor) {

                    }

                    @Override
                    public void postPointersMove(float x1, float y1, float x2, float y2, double factor) {
                        // The compass follows the map's rotation after each pinch step, since
                        // pinch rotation was enabled in onViewCreated.
                        compassIv.setRotationAngle(mapView.getRotationAngle());
                    }

                    @Override
                    public void prePointersDown(float x1, float y1, float x2, float y2, double factor) {

                    }

                    @Override
                    public void postPointersDown(float x1, float y1, float x2, float y2, double factor) {

                    }

                    @Override
                    public void prePointersUp(float x1, float y1, float x2, float y2, double factor) {

                    }

                    @Override
                    public void postPointersUp(float x1, float y1, float x2, float y2, double factor) {

                    }
                });
                // The location service starts last, once the layers that its current postal code
                // lookup uses are in place.
                startDefaultLocationService();
            } else {
                // Any other map status ends the progress indicator, so a failed start does not
                // leave it showing.
                hideProgress();
                SharedPreferenceUtils.getAppSharedPreferences().edit().putBoolean("map_status", false).apply();
            }
        }
    }

    /**
     * Place waiting for a favourite name. handleFavBtnClick sets it, and
     * onValidFavouriteNameEntered reads it and sets it back to null.
     */
    private Place lastPlaceForFavouriteRequest;

    /**
     * Must follow handleFavBtnClick, which sets the pending place. The field is cleared whether
     * or not the favourite is stored, so each name dialog can complete only once.
     */
    public void onValidFavouriteNameEntered(String favouriteName, String identifier) {
        lastPlaceForFavouriteRequest.setFavouriteName(favouriteName);
        // A false result from DataManager.addFavorite is reported as a name that already exists.
        // The pending place is dropped, and the fav icon is left unchanged.
        if (!DataManager.addFavorite(lastPlaceForFavouriteRequest)) {
            showSnackMessage(getString(R.string.same_name_exists_msg));
            lastPlaceForFavouriteRequest = null;
            return;
        }
        ivFav.setImageResource(R.drawable.ic_active_fav);
        // The identifier is compared without regard to case, and one Favorite analytics event is
        // logged for each known place type.
        if (identifier.equalsIgnoreCase("PLOT")) {
            Answers.getInstance().logCustom(new CustomEvent(FAVOURITE).putCustomAttribute(TYPE, PLOT));
        } else if (identifier.equalsIgnoreCase("POST_CODE")) {
            Answers.getInstance().logCustom(new CustomEvent(FAVOURITE).putCustomAttribute(TYPE, POSTAL_CODE));
        } else if (identifier.equalsIgnoreCase("POI")) {
            Answers.getInstance().logCustom(new CustomEvent(FAVOURITE).putCustomAttribute(TYPE, POI_TYPE));
        }
        lastPlaceForFavouriteRequest.setIsFavorite(true);
        // The updated place is written back into the callout tag so later fav clicks see it as a
        // favourite.
        calloutView.setTag(lastPlaceForFavouriteRequest);
        lastPlaceForFavouriteRequest = null;
    }

    public void setSearchText(String postalCode) {
        // Null or empty text shows the placeholder. Any other text, a name as well as a postal
        // code, is shown left-aligned in reading order.
        searchTv.setGravity(Gravity.START);
        searchTv.setText(TextUtils.isEmpty(postalCode) ? getString(R.string.quickSearch_txt) : postalCode);
    }

    /**
     * Compass view found in onViewCreated. Its click resets rotation, and the pinch listener turns
     * it to match the map.
     */
    private Compass compassIv;

    public QuickSearchFragment getQuickSearchFragment() {
        return quickSearchFragment;
    }

    @Override
    public void onCatPoisFragmentCreated() {
        // The quick search bar is hidden while the category list is open and shown again when it
        // is destroyed.
        if (rlQuickSearch != null) {
            rlQuickSearch.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCatPoisFragmentDestroyed() {

        if (rlQuickSearch != null) {
            rlQuickSearch.setVisibility(View.VISIBLE);
        }

        if (poiGraphicsLayer != null) {
            poiGraphicsLayer.removeAll();
        }

        // Nearby is restored only when a nearby result is still kept. A map tap clears
        // graphicsOfLastNearby, so after a tap only the markers are cleared and nothing is
        // redrawn.
        if (graphicsOfLastNearby != null) {
            for (int i = 0; i < graphicsOfLastNearby.length; i++) {
                POI poi = (POI) MapUtils.getPlaceFromGraphic(graphicsOfLastNearby[i]);
                addPoiGraphic(poi, graphicsOfLastNearby[i]);
            }

            ivNearby.setImageResource(R.drawable.ic_active_nearby);

            nearbyMode = true;
            // The grid reappears only when it is fully gone, and nearbyMode goes back to true.
            if (nearbyCatsLayout != null && nearbyCatsLayout.getVisibility() == View.GONE) {
                nearbyCatsLayout.setVisibility(View.VISIBLE);
            }

            // The kept selection graphics and the last postal code or plot callout are added back
            // on top of the redrawn markers.
            showLastSelectedGraphics();
            showCallout();
        }

        // Routing is ended in every case, even when nearby was not restored.
        stopRoutingMode();

    }

    public void showCallout() {
        // Reopens only postal code and plot callouts. POIs are never stored in lastSelectedPCOrPN,
        // so they cannot be reopened here.
        if (lastSelectedPCOrPN != null) {
            if (lastSelectedPCOrPN.getIdentifier().equals("PLOT")) {
                openPlotCallout((Plot) lastSelectedPCOrPN);
            } else if (lastSelectedPCOrPN.getIdentifier().equals("POST_CODE")) {
                openPCCallout((PostalCode) lastSelectedPCOrPN);
            }
        }
    }

    public boolean isRoutingModeEnabled() {
        return this.routingMode;
    }

}
