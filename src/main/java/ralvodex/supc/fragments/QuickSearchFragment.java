/*
 * Drives a place search screen: text typed or spoken into the SearchView goes through search(),
 * which shows saved history when the text is empty and otherwise starts network searches.
 * Plot-form queries go to one PlotSearchManager, and anything else goes to a postal code
 * SearchManager and a POI SearchManager that run side by side. Results come back through the
 * SearchPlacesDelegate callbacks. searchQueryTaskResult groups postal code places by name into
 * sections recorded in sectionsIndex and feeds a sticky-header PlaceHeaderAdapter, while plots are
 * grouped by area for a PlotAdapter. setSearchQueryDelegate must be called before any search
 * reaches performSearch, because the query parameters come from that delegate.
 */
package ralvodex.supc.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.postalcode.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ralvodex.supc.adapters.PlaceHeaderAdapter;
import ralvodex.supc.adapters.PlaceRecentAdapter;
import ralvodex.supc.adapters.PlotAdapter;
import ralvodex.supc.asyncTask.HttpsRequestAsyncTask;
import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.HttpRequestCallbackInterface;
import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.interfaces.PlotItemClickListener;
import ralvodex.supc.interfaces.SearchPlacesDelegate;
import ralvodex.supc.interfaces.SearchQueryDelegate;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.managers.NuanceManager;
import ralvodex.supc.managers.PermissionManager;
import ralvodex.supc.managers.PlotSearchManager;
import ralvodex.supc.managers.SearchManager;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.utils.AppUtils;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.DividerItemDecoration;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.LogUtils;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.NetworkUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class QuickSearchFragment extends BaseFragment implements SearchPlacesDelegate, PlotItemClickListener {

    /**
     * Besides the five-digit length check, this value gives the dash position (index 5) and the
     * start of the plot part (index 6) in a query such as "12345-67".
     */
    private static final int POSTAL_CODE_LENGTH = 5;
    private static final String NUMBERS_ONLY_REGEX = "[0-9]+";
    private static final char DASH = '-';
    private ImageView ivVoiceSearch;
    private SearchView searchView = null;
    /**
     * These are kept as fields so the next query, a switch to recent results, or onDestroy can
     * cancel tasks that are still running.
     */
    private SearchManager pcSearchTask, poiSearchTask;
    private PlotSearchManager plotSearchTask;
    private TextView tvMsg, tvClear, tvNoDataMsg;
    private SmoothProgressBar progressSearch;
    private PlaceRecentAdapter placesRecentAdapter;
    private PlaceHeaderAdapter placesHeaderAdapter;
    private PlaceItemDelegate placeItemDelegate;
    private RecyclerView resultsRV;
    private SearchQueryDelegate searchQueryDelegate;
    /**
     * Stays true after an automatic dash until the text drops below five characters, so the same
     * five digits are not given a dash twice.
     */
    private boolean dashAppendedToSearch;
    private RelativeLayout rlRecentBar;
    private StickyRecyclerHeadersDecoration decoration;
    /**
     * Insertion-ordered map from section title to header index. The header click handler turns a
     * header id back into a title by its position in keySet, so keys must be added in index order:
     * for example "A" gets 0, "B" gets 1 and the POI title gets 2.
     */
    private LinkedHashMap<String, Integer> sectionsIndex;
    private StickyRecyclerHeadersTouchListener stickyRecyclerHeadersTouchListener;
    /**
     * Held until onViewCreated, which writes it into the SearchView last so the search it triggers
     * runs after every view field is assigned.
     */
    private CharSequence queryText;
    /**
     * Read once in onViewCreated to open the speech recognizer instead of the soft keyboard.
     */
    private boolean openVoiceSearch;
    /**
     * Submit and text change run the same search. The instance is a field so search() can detach
     * it and attach it again around a programmatic setQuery.
     */
    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            DeviceUtils.hideKeyboard(searchView);
            return search(query);

        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return search(newText);
        }
    };
    /**
     * Matched in onActivityResult to pick out the speech recognizer's reply.
     */
    private static final int REQUEST_SPEECH_RECOGNIZER = 786;

    /**
     * The map is built here rather than in onViewCreated so sections survive view recreation and
     * are only reset by performSearch.
     */
    public QuickSearchFragment() {
        sectionsIndex = new LinkedHashMap<>();
        openVoiceSearch = false;
    }

    /**
     * Routes the current text. Empty text shows history. Any other text needs a network
     * connection, and without one only a message appears. Returning true marks the event as
     * handled.
     */
    private boolean search(String newText) {
        Log.d("searchText", newText);
        if (newText.length() < POSTAL_CODE_LENGTH) {
            dashAppendedToSearch = false;
        }
        if (newText.length() > 0) {
            // Five digits is a complete postal code, so a dash is appended to invite a plot
            // number, as in "12345" becoming "12345-". The listener is detached around setQuery so
            // the programmatic change does not re-enter search; the flag records that the dash
            // came from here, so five digits left by deleting it get no new dash until the text
            // is shorter than five characters again. This pass still searches the five digits,
            // because newText is the value from before the dash was added.
            if ((newText.length() == POSTAL_CODE_LENGTH) && newText.matches(NUMBERS_ONLY_REGEX)
                    && !dashAppendedToSearch) {
                //when user enters 5 numbers in search text field after text changed appending dash to it.
                searchView.setOnQueryTextListener(null);
                dashAppendedToSearch = true;
                searchView.setQuery(searchView.getQuery().toString() + DASH, false);
                searchView.setOnQueryTextListener(onQueryTextListener);
            }
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                // "12345-" becomes "12345", so a code followed by the automatic dash still runs a
                // postal code and POI search instead of an empty plot search.
                if ((newText.length() == (POSTAL_CODE_LENGTH + 1)) && newText.substring(0,
                        (POSTAL_CODE_LENGTH)).matches(NUMBERS_ONLY_REGEX) && newText.charAt(newText.length()
                        - 1) == DASH) {
                    //search without the trailing dash
                    newText = newText.substring(0, newText.length() - 1);
                }
                performSearch(newText);
            } else {
                // No search runs here, so the list keeps whatever it showed before.
                showSnackMessage(getActivity().getResources().getString(R.string
                        .noConnection_msg));
            }
        } else if (newText.length() == 0) {
            //show recent places
            loadRecentSearchResults();
        }
        return true;
    }

    /**
     * Takes effect only if called before the view is created, because onViewCreated is the only
     * reader.
     */
    public void setOpenVoiceSearch(boolean openVoiceSearch) {
        this.openVoiceSearch = openVoiceSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quicksearch,
                container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH_RECOGNIZER) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Only the first match is used, since the recognizer puts its most likely text
                    // first.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent
                            .EXTRA_RESULTS);
                    if (matches != null && matches.size() > 0) {
                        //take approximate 1st result
                        searchView.setQuery(matches.get(0), false);
                    }
                    break;
                default:
                    // Any result other than OK, a user cancel included, shows the same error
                    // message.
                    showSnackMessage(getString(R.string.speech_to_text_error_msg));
                    break;
            }
        }
    }

    public void setPlaceItemDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }

    /**
     * Stops an ongoing recognition and restores the field's hint and input type, and hides the
     * progress bar shown while listening.
     */
    private void cancelVoiceRecognition() {
        NuanceManager.cancel();
        searchView.setQueryHint(getActivity().getResources().getString(R
                .string.quickSearch_txt));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        progressSearch.setVisibility(View.GONE);
    }

    /**
     * Clears the text and makes the field unfocusable so it cannot pull up the keyboard behind the
     * recognizer screen. Focusability comes back only in the failure branch below or the next time
     * onViewCreated takes the keyboard path.
     */
    public void doVoiceSearch() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        DeviceUtils.hideKeyboard(searchView); //hide keyboard before showing other apps intent
        Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent
                .LANGUAGE_MODEL_FREE_FORM);
        //set the language of speech and send it along with intent, if its arabic send ar else send
        // english.
        if (LanguageUtils.isArabic()) {
            // Arabic uses the "ar" tag. Every other app language asks the recognizer for English.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar");
        } else {
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.ENGLISH.getLanguage());
        }
        try {
            // Started from the fragment rather than the activity, so the reply is delivered to
            // this fragment's onActivityResult.
            startActivityForResult(speechRecognizerIntent, REQUEST_SPEECH_RECOGNIZER);
        } catch (Exception e) {
            // No recognizer screen opened, so the field may take focus again.
            searchView.setFocusable(true);
            showSnackMessage(getString(R.string.speech_to_text_error_msg));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpToolBar((Toolbar) view.findViewById(R.id.toolbar), "");
        searchView = (SearchView) view.findViewById(R.id.svsearch);
        searchView.setIconifiedByDefault(false);

        //on search focus if speech to text is in progress or searching places by voice is in progress stop it

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both active states, listening and processing, lead to the same cancel. Focus
                // either gained or lost triggers it.
                switch (NuanceManager.getRecognitionState()) {
                    case LISTENING:
                        cancelVoiceRecognition();
                        break;
                    case PROCESSING:
                        cancelVoiceRecognition();
                        break;
                    default:
                        break;
                }
            }
        });

        searchView.setOnQueryTextListener(onQueryTextListener);

        tvNoDataMsg = (TextView) view.findViewById(R.id.tvNoDataMsg);
        ivVoiceSearch = (ImageView) view.findViewById(R.id.ivVoiceSearch);
        ivVoiceSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice search starts only when this call returns true. Otherwise nothing happens
                // on this tap.
                if (PermissionManager.getInstance(getActivity())
                        .
                                requestPermissionIfRequired((AppCompatActivity) getActivity(), new
                                        String[]{Manifest
                                        .permission.RECORD_AUDIO
                                })) {
                    doVoiceSearch();
                }
            }
        });
        //styling search plate
        View searchPlateView = searchView.findViewById(R.id.search_plate);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextSize(12);
        // The search plate is looked up by its id inside the SearchView, so the null check covers
        // a layout where no such view exists.
        if (searchPlateView != null) {
            searchPlateView.setBackgroundColor(getActivity()
                    .getResources()
                    .getColor(R.color.gray));
        }

        resultsRV = (RecyclerView) view.findViewById(R.id.results_list);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvClear = (TextView) view.findViewById(R.id.tvClear);
        progressSearch = (SmoothProgressBar) view.findViewById(R.id.progress_search);

        tvMsg.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvClear.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // setCancelable(false) later in the chain replaces this true, so the dialog closes
                // only through its two buttons.
                builder.setCancelable(true);
                builder.setMessage(getActivity().getResources().getString(R.string.clearHistory_msg))
                        .setCancelable(false)
                        .setNegativeButton(getActivity().getResources().getString(R.string.no_txt), new
                                android.content
                                        .DialogInterface
                                        .OnClickListener() {
                                    // No just closes the dialog, and history stays intact.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .setPositiveButton(getActivity().getResources().getString(R.string.yes_txt), new
                                android.content
                                        .DialogInterface
                                        .OnClickListener() {
                                    // The recent adapter field is cleared too, so a later
                                    // two-argument loadData does not treat the list as still
                                    // showing history.
                                    public void onClick(DialogInterface dialog, int id) {
                                        //1.clear the adapter
                                        placesRecentAdapter = null;
                                        resultsRV.setAdapter(null);
                                        //2.clear the stored history
                                        DataManager.clearHistory();
                                        //show no recent history
                                        tvNoDataMsg.setVisibility(View.VISIBLE);
                                        tvClear.setVisibility(View.GONE);
                                        rlRecentBar.setVisibility(View.GONE);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        resultsRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a drag by the user hides the keyboard. Fling settling and programmatic
                // scrolls do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //hide keyboard on scrolling the list
                    DeviceUtils.hideKeyboard(resultsRV);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        rlRecentBar = (RelativeLayout) view.findViewById(R.id.rlRecentBar);
        //results list setup
        resultsRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // Declares that item changes never resize the RecyclerView itself, letting it skip a
        // layout pass when contents change.
        resultsRV.setHasFixedSize(true);
        resultsRV.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        //load last searched places if any.
        loadRecentSearchResults();
        DeviceUtils.hideKeyboard(searchView);

        // Tells the host a child screen is open. onDestroy sends the matching back notification.
        if (mToolbarInterface != null) {
            mToolbarInterface.onFragmentChildOpen();
        }
        if (openVoiceSearch) {
            doVoiceSearch();
        } else {
            searchView.setFocusable(true);
            // Focus is requested and the keyboard forced open, so the user can type at once.
            searchView.requestFocusFromTouch();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput
                            (InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // Setting the saved text fires onQueryTextChange, so the restored query is searched again.
        if (!TextUtils.isEmpty(queryText)) {
            searchView.setQuery(String.valueOf(queryText), false);
        }
    }

    /**
     * Does the search work and executes asynctasks search for post_code and poi, or for plots
     *
     * @param searchQuery as per the User Entered in the Search View
     */
    private void performSearch(String searchQuery) {
        // Clears the previous result state, cancels older tasks, then picks the plot search or the
        // postal code and POI pair from the query's shape. Nothing is cleared or started while the
        // map is not initialized.
        LogUtils.log("results","requested");
        HttpsRequestAsyncTask httpsRequestAsyncTask = new HttpsRequestAsyncTask(new HttpRequestCallbackInterface() {
            @Override
            public void onHttpRequestComplete(String identifier, String query, ArrayList<Place> places) {

            }
        }, "identifier", "query");
        httpsRequestAsyncTask.execute("");
        if (MapUtils.isMapInitialized()) {
            // Emptied so section numbering for the new query starts again at 0.
            sectionsIndex.clear();
            //recent places no more needed
            rlRecentBar.setVisibility(View.GONE);
            placesRecentAdapter = null;
            placesHeaderAdapter = null;
            resultsRV.setAdapter(null);
            resultsRV.removeItemDecoration(decoration);
            resultsRV.removeOnItemTouchListener(stickyRecyclerHeadersTouchListener);
            // Tasks from the previous query are cancelled before new ones start, so the next
            // result callbacks belong to the current text.
            cancelSearchManager(pcSearchTask);
            cancelSearchManager(poiSearchTask);
            if (plotSearchTask != null) {
                plotSearchTask.cancelSearchManager();
            }
            // Plot search needs more than six characters, five leading digits, a dash at index 5
            // and only digits after it. For "12345-67" the plot path runs and "67" is the plot
            // part. Anything else runs the postal code and POI searches side by side.
            if (searchQuery.length() > (POSTAL_CODE_LENGTH + 1) &&
                    searchQuery.substring(0, POSTAL_CODE_LENGTH).matches(NUMBERS_ONLY_REGEX) &&
                    searchQuery.charAt(POSTAL_CODE_LENGTH) == DASH &&
                    searchQuery.substring(POSTAL_CODE_LENGTH + 1,
                            searchQuery.length())
                            .matches(NUMBERS_ONLY_REGEX)) {
                plotSearchTask = new PlotSearchManager(getActivity(),
                        "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_PLOT_NUMBER/FeatureServer/0",
                        "PLOT");
                // The "PLOT" identifier given above is what sends results to the plot branch of
                // searchQueryTaskResult.
                plotSearchTask.setDelegate(this);
                plotSearchTask.setQueryTxt(searchQuery);
                plotSearchTask.execute(searchQueryDelegate.getPlotQueryParam(searchQuery));

            } else {
                // The two managers report separately with "POST_CODE" and "POI". Either may finish
                // first, and both add their sections to the same sectionsIndex.
                pcSearchTask = new SearchManager(getActivity(),
                        "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POSTAL_CODE_INFO_R2/FeatureServer/0",
                        "POST_CODE");
                poiSearchTask = new SearchManager(getActivity(),
                        "https://services7.arcgis.com/YOUR_ARCGIS_ORG_ID/arcgis/rest/services/SUPC_POI_R2/FeatureServer/0",
                        "POI");
                pcSearchTask.setQueryTxt(searchQuery);
                poiSearchTask.setQueryTxt(searchQuery);
                poiSearchTask.setDelegate(this);
                pcSearchTask.setDelegate(this);
                // Each service gets its own query parameters from searchQueryDelegate, built from
                // the same text.
                pcSearchTask.execute(searchQueryDelegate.getPCQueryParam(searchQuery));
                poiSearchTask.execute(searchQueryDelegate.getPOIQueryParam(searchQuery));
                LogUtils.log("search start for: "+searchQuery);
            }
        }
    }

    /**
     * Cancels if any asyncTask of Search Manager is currently running while entering text in Search View
     */
    private void cancelSearchManager(SearchManager sm) {
        if (sm != null) {
            if (sm.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(false) does not interrupt a running background step. AsyncTask then calls
                // onCancelled instead of onPostExecute.
                sm.cancel(false);
            }
        }
    }

    public void setSearchQueryDelegate(SearchQueryDelegate searchQueryDelegate) {
        this.searchQueryDelegate = searchQueryDelegate;
    }

    /**
     * Load the Recent Search Results if any.
     */
    private void loadRecentSearchResults() {
        // Sticky header drawing and header taps are removed along with the header adapter, because
        // the recent list has no sections.
        resultsRV.removeItemDecoration(decoration);
        resultsRV.removeOnItemTouchListener(stickyRecyclerHeadersTouchListener);
        placesHeaderAdapter = null;
        resultsRV.setAdapter(null);
        // Cancelling here keeps a slow search from replacing the recent list after the text was
        // cleared.
        cancelSearchManager(pcSearchTask);
        cancelSearchManager(poiSearchTask);
        if (plotSearchTask != null) {
            plotSearchTask.cancelSearchManager();
        }
        progressSearch.setVisibility(View.GONE);

        ArrayList<Place> recentPlaces = DataManager.getAllHistory();
        // An empty history hides the Recent bar and the Clear link and shows the no-data label.
        // The list is still given an empty recent adapter.
        if (recentPlaces.size() > 0) {
            tvMsg.setText(getActivity().getResources().getString(R.string.recent_txt));
            rlRecentBar.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.VISIBLE);
            tvMsg.setVisibility(View.VISIBLE);
            //hide the no data label
            tvNoDataMsg.setVisibility(View.GONE);
        } else {
            //hide recent when no recent data
            rlRecentBar.setVisibility(View.GONE);
            //show the no data label
            tvNoDataMsg.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.GONE);
            tvMsg.setVisibility(View.GONE);
        }
        loadData(recentPlaces);
    }

    /**
     * Shows search results in sections. The first result of a query builds a fresh header adapter.
     * A later one, such as the POI result arriving after the postal code result, is appended to
     * the existing adapter's data, and a new adapter is then built over the combined list and the
     * updated sectionsIndex.
     */
    private void loadData(ArrayList<Place> places, String textTobeHighlight) {
        tvNoDataMsg.setVisibility(View.GONE);
        // If the list last showed history, the header adapter is reset so search results are not
        // appended to it.
        if (placesRecentAdapter != null) {
            placesHeaderAdapter = null;
            resultsRV.setAdapter(null);
        }
        if (placesHeaderAdapter != null) {
            // Titles are passed in index order so the appended places line up with their header
            // ids.
            ArrayList<String> sections = new ArrayList<>(sectionsIndex.keySet());
            placesHeaderAdapter.appendToPlaces(places, sections);
            ArrayList<Place> dataSource = placesHeaderAdapter.getDataSource();
            placesHeaderAdapter = new PlaceHeaderAdapter((AppCompatActivity)
                    getActivity(), dataSource, textTobeHighlight, sectionsIndex);
            // The no-results bar appears only on this append path, when the combined list is still
            // empty.
            if (placesHeaderAdapter.getItemCount() <= 0) {
                displayNoResultsFound();
            }
            resultsRV.setAdapter(null);
        } else {
            placesHeaderAdapter = new PlaceHeaderAdapter((AppCompatActivity)
                    getActivity(), places, textTobeHighlight, sectionsIndex);
        }


        // The old sticky-header decoration and its header tap listener are removed before new
        // ones are added for the new adapter, so headers from two adapters are never drawn or
        // tapped together.
        if (decoration != null) {
            resultsRV.removeItemDecoration(decoration);
            resultsRV.removeOnItemTouchListener(stickyRecyclerHeadersTouchListener);
        }
        // The delegate is handed on so taps on a place reach the same receiver as the recent
        // list's taps.
        placesHeaderAdapter.setOnPlaceSearchDelegate(placeItemDelegate);
        decoration = new StickyRecyclerHeadersDecoration(placesHeaderAdapter);
        resultsRV.addItemDecoration(decoration);
        resultsRV.setAdapter(placesHeaderAdapter);
        placesHeaderAdapter.notifyDataSetChanged();
        //for header click
        stickyRecyclerHeadersTouchListener = new StickyRecyclerHeadersTouchListener(resultsRV,
                decoration);
        stickyRecyclerHeadersTouchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener
                .OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {
                // The header id is used as a position in the ordered titles. With keys [A, B,
                // POI], id 1 gives "B" and calls onAreaClicked("B"). A tap on the POI header does
                // nothing.
                ArrayList<String> areas = new ArrayList<>(sectionsIndex.keySet());
                String clickedArea = areas.get((int) headerId);
                if (!clickedArea.equals(getActivity().getResources().getString(R.string
                        .poiSectionName_txt))) {
                    QuickSearchFragment.this.placeItemDelegate.onAreaClicked(clickedArea);
                }
            }
        });
        resultsRV.addOnItemTouchListener(stickyRecyclerHeadersTouchListener);
        LogUtils.log("data displayed for post_code");
    }

    /**
     * Displays the Message "No Results Found" on Layout Side when available.
     */
    private void displayNoResultsFound() {
        // The Recent bar is reused to carry the no-results text, with Clear left as it was.
        rlRecentBar.setVisibility(View.VISIBLE);
        tvMsg.setVisibility(View.VISIBLE);
        tvMsg.setText(getActivity().getResources().getString(R.string.noResultsFound_txt));
    }

    /**
     * This is used for Recent Search Results
     */
    private void loadData(ArrayList<Place> places) {
        // The recent list is flat, so no decoration or header listener is attached.
        placesRecentAdapter = new PlaceRecentAdapter((AppCompatActivity)
                getActivity(), places);
        placesRecentAdapter.setOnPlaceSearchDelegate(placeItemDelegate);
        resultsRV.setAdapter(placesRecentAdapter);
        placesRecentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Sends the back notification that pairs with onFragmentChildOpen, then stops any searches
        // still running so they do not report to a destroyed fragment.
        super.onDestroy();

        if (mToolbarInterface != null) {
            mToolbarInterface.onToolbarBackPressed();
        }
        if (pcSearchTask != null) {
            cancelSearchManager(pcSearchTask);
        }
        if (poiSearchTask != null) {
            cancelSearchManager(poiSearchTask);
        }
        if (plotSearchTask != null) {
            plotSearchTask.cancelSearchManager();
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the view stops, while searchView can still reach the
        // window.
        DeviceUtils.hideKeyboard(searchView);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceUtils.hideKeyboard(searchView);
    }

    /**
     * All Search Results with Identifier (PLOT, PC or POI)
     */
    @Override
    public void searchQueryTaskResult(ArrayList<Place> results, String queryTxt, String identifier) {
        // Plot results build a PlotAdapter even when empty. In that case the no-results text shows
        // above an empty list.
        if (identifier.equals("PLOT")) {
            if (results.size() == 0) {
                displayNoResultsFound();
            }
            // A new layout manager is set here, unlike the header path, which reuses the one from
            // onViewCreated.
            resultsRV.setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter needs the activity, so nothing is shown if results arrive after the
            // fragment detached.
            if (getActivity() != null && getActivity() instanceof FragmentActivity) {

                PlotAdapter plotAdapter = new PlotAdapter(groupPlotsByAreaAndInAscendingOrder
                        (results), queryTxt.substring
                        (POSTAL_CODE_LENGTH + 1, queryTxt.length()), this, (AppCompatActivity) getActivity());
                resultsRV.setAdapter(plotAdapter);
                tvNoDataMsg.setVisibility(View.GONE);
                decoration = new StickyRecyclerHeadersDecoration(plotAdapter);
                resultsRV.addItemDecoration(decoration);
            }
        } else {
            // Places are grouped by trimmed name in order of first appearance, and each new name
            // gets the next section index. Names [A, B, A] with empty sections give A→0 and B→1,
            // and results become [A1, A2, B].
            if (identifier.equals("POST_CODE")) {
                LogUtils.log("results for post_code");
                LinkedHashMap<String, ArrayList<Place>> placesPerName = new
                        LinkedHashMap<>();
                for (Place place : results) {
                    if (!sectionsIndex.containsKey(place.getName().trim())) {
                        sectionsIndex.put(place.getName().trim(), sectionsIndex.size());
                    }
                    ArrayList<Place> places;
                    if (placesPerName.containsKey(place.getName().trim())) {
                        places = placesPerName.get(place.getName().trim());
                    } else {
                        places = new ArrayList<>();
                    }
                    places.add(place);
                    placesPerName.put(place.getName().trim(), places);
                }
                // The incoming list is refilled in grouped order and passed on, with no copy made.
                results.clear();
                for (String key : placesPerName.keySet()) {
                    ArrayList<Place> places = placesPerName.get(key);
                    results.addAll(places);
                }
            } else {
                // POI results form one section titled by the POI string. Its index depends on
                // arrival order: 0 if POI comes first, or 2 after two postal code names.
                sectionsIndex.put(getActivity().getResources().getString(R.string.poiSectionName_txt), sectionsIndex
                        .size());
            }
            loadData(results, queryTxt);
        }
    }

    /**
     * Sorts the plots in place by plot number, then buckets them by area. Every plot is cast to
     * Plot, so the list must hold only plots. Each area's list stays ascending, but the HashMap
     * does not keep any order of areas.
     */
    private Map<String, List<Place>> groupPlotsByAreaAndInAscendingOrder(ArrayList<Place> plots) {
        Collections.sort(plots, new Comparator<Place>() {
            @Override
            public int compare(Place o1, Place o2) {
                // Compares the integer values, so plot 7 comes before plot 12 (returns -1).
                return ((Plot) o1).getPlotNumber().intValue() > ((Plot) o2).getPlotNumber().intValue() ? 1 :
                        (((Plot) o1).getPlotNumber().intValue() == ((Plot) o2).getPlotNumber().intValue() ? 0 : -1);
            }
        });
        Map<String, List<Place>> areaPlotMap = new HashMap<>();

        if (plots != null && plots.size() > 0) {
            areaPlotMap.put(AppUtils.getArea(((Plot) plots.get(0))), null);
        }
        for (int i = 0; i < plots.size(); i++) {
            if (!areaPlotMap.containsKey(AppUtils.getArea((Plot) (plots.get(i))))) {
                areaPlotMap.put(AppUtils.getArea((Plot) plots.get(i)), null);
            }
            // An area first entered with a null value gets its empty list here before the plot is
            // added.
            if (areaPlotMap.get(AppUtils.getArea((Plot) plots.get(i))) == null) {
                areaPlotMap.put(AppUtils.getArea((Plot) plots.get(i)), new ArrayList<Place>());
            }

            List<Place> plotList = areaPlotMap.get(AppUtils.getArea((Plot) plots.get(i)));
            plotList.add(plots.get(i));
        }
        return areaPlotMap;
    }

    /**
     * Display Error Message on any failure
     */
    @Override
    public void searchFailure() {
        // Result callbacks may come off the main thread, so UI work is posted to it, and only
        // while the fragment is attached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (progressSearch.isShown()) {
                        progressSearch.setVisibility(View.GONE);
                    }
                    showSnackMessage(getActivity().getResources()
                            .getString(R
                                    .string.searchFailure_msg));
                }
            });

        }

    }

    /**
     * Delegate Method to update the UI when a search query task starts
     */
    @Override
    public void searchQueryTaskStarted() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The Clear link is hidden while searching. loadRecentSearchResults shows it
                    // again when history exists.
                    tvClear.setVisibility(View.GONE);
                    if (!progressSearch.isShown()) {
                        progressSearch.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
    }

    /**
     * Delegate Method which gets called when search query task is finished
     */
    @Override
    public void searchQueryTaskFinished() {
        // Hides the progress bar, with no thread switch or attachment check before touching it.
        if (progressSearch.isShown()) {
            progressSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlotClicked(Plot clickedPlot) {
        // Plots picked from history are not re-added to history. A new pick is stored with the
        // "PLOT" identifier, and its favourite flag is refreshed from stored favourites.
        if (clickedPlot != null && !clickedPlot.isRecent()) {
            clickedPlot.setIdentifier("PLOT");
            DataManager.addToHistory(clickedPlot);
            if (DataManager.checkFavouriteExists(clickedPlot)) {
                clickedPlot.setIsFavorite(true);
            } else {
                clickedPlot.setIsFavorite(false);
            }
        }
        // The delegate is called whenever it is set, including for recent plots and a null plot.
        if (placeItemDelegate != null) {
            placeItemDelegate.onPlaceClicked(clickedPlot);
        }
    }

    public String getSearchedText() {
        // Returns the text as shown, so an automatic dash is included, e.g. "12345-".
        return searchView.getQuery().toString();
    }

    public void setQueryText(CharSequence queryText) {
        // Only recorded here. onViewCreated applies it, so it must be set before the view is
        // created.
        this.queryText = queryText;
    }
}
