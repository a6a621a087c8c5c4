/*
 * Runs the app's main screen. A three-button tab bar swaps fragments in the container above the
 * tabs, while a second, full-screen container stacks overlays such as the help screen and the
 * category POI list. onCreate gives static helpers this activity as context, resets the map_status
 * preference and loads the map fragment once the required permissions are held; otherwise
 * onRequestPermissionsResult loads it later. Most callbacks from child fragments, dialogs and the
 * network receiver are forwarded to the shared mEsriMapFragment, so its routing, callout and
 * current-PC state is driven from here.
 */
package ralvodex.supc.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.postalcode.R;

import java.util.List;

import ralvodex.supc.base.BaseActivity;
import ralvodex.supc.fragments.CatPOIsFragment;
import ralvodex.supc.fragments.ContactUsFragment;
import ralvodex.supc.fragments.EsriMapFragment;
import ralvodex.supc.fragments.FavoriteFragment;
import ralvodex.supc.fragments.HelpFragment;
import ralvodex.supc.fragments.InfoFragment;
import ralvodex.supc.fragments.QuickSearchFragment;
import ralvodex.supc.interfaces.EsriMapEventsListener;
import ralvodex.supc.interfaces.FavouriteNameInputDialogFragmentEventsListener;
import ralvodex.supc.interfaces.FragmentChildInterface;
import ralvodex.supc.interfaces.NetworkChangeInterface;
import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.managers.NetworkChangeReceiver;
import ralvodex.supc.managers.NuanceManager;
import ralvodex.supc.managers.PermissionManager;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.FragmentUtils;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.NetworkUtils;
import ralvodex.supc.utils.SharedPreferenceUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        PlaceItemDelegate, NetworkChangeInterface,
        FavouriteNameInputDialogFragmentEventsListener, EsriMapEventsListener {

    /**
     * Tab fragments go into the container above the tab bar; overlays go into
     * FULL_SCREEN_CONTAINER, which onBackPressed checks first.
     */
    private static final int CONTAINER_ABOVE_TABS = R.id.baseContainer;
    public static final int FULL_SCREEN_CONTAINER = R.id.container;
    /**
     * Delay in milliseconds between dismissing the favourite-name dialog and looking up the top
     * fragment, so the dialog has left before the map is found.
     */
    private static final long FRAGMENT_DISMISS_EXPECTED_TIME = 250;
    private Button btnTabBarFav, btnTabBarFind, btnTabBarSettings;
    /**
     * Id of the highlighted tab; onClick ignores taps on the tab that is already current. It
     * starts at the find tab, the same value loadMapFragment sets.
     */
    private Integer currentTab = R.id.btnTabBarFind;
    /**
     * Kept across tab switches so loadMapFragment reuses one map fragment instance; most callbacks
     * below forward to it.
     */
    public EsriMapFragment mEsriMapFragment;
    /**
     * Created on the first settings tap and reused, so later taps can show the existing instance
     * instead of adding a new one.
     */
    private InfoFragment settingsFragment;
    private FrameLayout flBaseContainer;
    /**
     * A new receiver is built and registered on each onResume and unregistered in onPause.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //SET APP CONTEXT ON HELPER CLASSES
        TypeFaceUtils.setContext(this);
        DeviceUtils.setContext(this);
        NuanceManager.setContext(this);
        MapUtils.setContext(this);
        POI.setContext(this);

        // Writes false to map_status on every launch; onDestroy and the splash screen write the
        // same value.
        SharedPreferenceUtils.getAppSharedPreferences().edit().
                putBoolean("map_status", false).apply();
        setupViews();
        // The map loads here only if the permissions are already held. If a request is shown
        // instead, the grant reaches the generic branch of onRequestPermissionsResult, which calls
        // loadMapFragment.
        if(PermissionManager.getInstance(this).requestPermissionIfRequired(this, requiredPermissions)){
            loadMapFragment();
        }
    }
    /**
     * Back checks the full-screen overlay stack first. With the category POI list on top and
     * routing active, back only leaves routing, restores the list and the callout, and consumes
     * the event; without routing, the map is told the list is closing before the default pop. With
     * no overlay and the map on top, the map may close a nearby list, route or callout; only when
     * it reports that nothing was open does the default back run.
     */
    @Override
    public void onBackPressed() {
        if(FragmentUtils.getTopFragment(this, FULL_SCREEN_CONTAINER) != null){
            if(FragmentUtils.getTopFragment(this, FULL_SCREEN_CONTAINER) instanceof CatPOIsFragment && mEsriMapFragment != null){
                if(mEsriMapFragment.isRoutingModeEnabled()){
                    mEsriMapFragment.stopRoutingMode();
                    mEsriMapFragment.showCatPoisFragmentAndSetNearbyTrueIfAppropriate();
                    mEsriMapFragment.showCallout();
                    return;
                }else{
                    mEsriMapFragment.onCatPoisFragmentDestroyed();
                }
            }
            super.onBackPressed();
        }else if(FragmentUtils.getTopFragment(this, CONTAINER_ABOVE_TABS) instanceof EsriMapFragment && mEsriMapFragment != null){
            if(!mEsriMapFragment.closeNearbyRouteOrCalloutIfOpen())
                super.onBackPressed();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Adds the help screen as a full-screen overlay with no animation; the given interface
     * receives its toolbar back press, which onInternetConnected uses to set up the map
     * afterwards.
     */
    private void openHelpScreen(FragmentChildInterface fragmentChildInterface)
    {
        HelpFragment helpFragment = new HelpFragment();
        helpFragment.setToolbarBackPressedInterface(fragmentChildInterface);
        FragmentUtils.addFragmentToContainer(this, FULL_SCREEN_CONTAINER, helpFragment, FragmentUtils.ANIMATION.NONE, true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        SharedPreferenceUtils.getAppSharedPreferences().edit().
                putBoolean("map_status", false).apply();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return the newest one rather than the
        // launch intent.
        setIntent(intent);
    }

    /**
     * A name that is blank after trimming (for example "   ") or already used shows a toast and
     * leaves the dialog open. A valid name dismisses the dialog, then after
     * FRAGMENT_DISMISS_EXPECTED_TIME passes the name and pcOrBno to the map fragment, but only if
     * the map is still the top fragment above the tabs at that moment; otherwise the name is
     * dropped.
     */
    @Override
    public void onFavouriteNameEntered(final String name, DialogFragment dialogFragment, final String pcOrBno)
    {
        if(TextUtils.isEmpty(name.trim()))
            Toast.makeText(MainActivity.this, getString(R.string.favorite_name_empty_msg), Toast.LENGTH_LONG).show();
        else if(DataManager.isAlreadyFavouriteName(name))
            Toast.makeText(MainActivity.this, getString(R.string.favourite_name_exists_msg), Toast.LENGTH_LONG).show();
        else{
            if(dialogFragment != null)
                dialogFragment.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment topFragment = FragmentUtils.getTopFragment(MainActivity.this, CONTAINER_ABOVE_TABS);
                    if(topFragment instanceof EsriMapFragment){
                        ((EsriMapFragment) topFragment).onValidFavouriteNameEntered(name, pcOrBno);
                    }
                }
            }, FRAGMENT_DISMISS_EXPECTED_TIME);
        }
    }

    /**
     * Sets this activity as the receiver's NetworkChangeInterface, whose onInternetConnected is
     * implemented below, and listens for connectivity broadcasts.
     */
    private void registerNetworkReceiver()
    {
        networkChangeReceiver = new NetworkChangeReceiver();
        networkChangeReceiver.setNetworkChangeInterface(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, filter);
    }
    /**
     * Puts the map fragment into the base container, creating it only if none exists, highlights
     * the find tab and sets the map's current-PC flag to true, which the other tabs set to false.
     * Called at startup, after a late permission grant, on the find tab and when a favourite place
     * is opened.
     */
    private void loadMapFragment()
    {
        if(mEsriMapFragment == null)
            mEsriMapFragment = new EsriMapFragment();
        FragmentUtils.replaceFragmentToContainer(this, R.id.baseContainer, mEsriMapFragment);
        turnOffTabItem(btnTabBarFav, R.drawable.ic_tabbar_fav);
        turnOnTabItem(btnTabBarFind, R.drawable.ic_yellow_map_marker);
        turnOffTabItem(btnTabBarSettings, R.drawable.ic_tabbar_abtus);
        currentTab = R.id.btnTabBarFind;
        if(mEsriMapFragment != null)
            mEsriMapFragment.setIsShouldGetCurrentPC(true);
    }
    /**
     * Needs the activity_main layout from setContentView, since every lookup uses its ids.
     */
    public void setupViews() {
        flBaseContainer = (FrameLayout) findViewById(R.id.baseContainer);
        btnTabBarFav = (Button) findViewById(R.id.btnTabBarFav);
        btnTabBarFind = (Button) findViewById(R.id.btnTabBarFind);
        btnTabBarSettings = (Button) findViewById(R.id.btnTabBarSettings);

        btnTabBarFav.setOnClickListener(this);
        btnTabBarFind.setOnClickListener(this);
        btnTabBarSettings.setOnClickListener(this);
    }

    /**
     * Active look: yellow text with the given icon drawn above the label; turnOffTabItem differs
     * only in using white text.
     */
    private void turnOnTabItem(Button btn, Integer drawableId) {
        btn.setTextColor(getResources().getColor(R.color.yellow));
        btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
    }

    private void turnOffTabItem(Button btn, Integer drawableId) {
        btn.setTextColor(getResources().getColor(android.R.color.white));
        btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
    }

    /**
     * Results are routed by the exact permission list rather than by requestCode. Contacts opens
     * the add-to-contact dialog, storage reopens the contact form's image chooser, and audio
     * starts voice search in an open quick search or opens quick search with voice from the map.
     * These three act only when every listed permission is granted and do nothing on denial. Any
     * other list is treated as the startup request: the map loads when granted, and otherwise the
     * results go to handlePermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        // Order matters: READ_CONTACTS must come first and WRITE_CONTACTS second for this branch
        // to match.
        if(permissions.length == 2 && permissions[0].equals("android.permission.READ_CONTACTS")
                && permissions[1].equals("android.permission.WRITE_CONTACTS")){
            if(PermissionManager.getInstance(this).checkAllPermissions(this, permissions)){
                if(mEsriMapFragment !=null)
                    mEsriMapFragment.openAddToContactDialog();
            }
        }else if(permissions.length == 1 && permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")){
            if(PermissionManager.getInstance(this).checkAllPermissions(this, permissions)){
                // Looked up by its class-name tag; if no such fragment is found, the grant has no
                // effect.
                ContactUsFragment contactUsFragment = (ContactUsFragment) getSupportFragmentManager().
                        findFragmentByTag(ContactUsFragment.class.getName());
                if(contactUsFragment != null)
                    contactUsFragment.openChooseImageDialog();
            }
        }else if(permissions.length == 1 && permissions[0].equals("android.permission.RECORD_AUDIO")){
            if(PermissionManager.getInstance(this).checkAllPermissions(this, permissions)){
                QuickSearchFragment quickSearchFragment = (QuickSearchFragment) getSupportFragmentManager().
                        findFragmentByTag(QuickSearchFragment.class.getName());
                if(quickSearchFragment != null)
                    quickSearchFragment.doVoiceSearch();
                else if(mEsriMapFragment != null)
                    mEsriMapFragment.openQuickSearchWithVoiceEnable();
            }
        }else if(PermissionManager.getInstance(this).checkAllPermissions(this, permissions)){
            loadMapFragment();
        }else{
            PermissionManager.getInstance(this).handlePermissions(this, grantResults, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // Every tab branch does nothing when the tapped tab is already current.
        switch (v.getId()) {

            case R.id.btnTabBarFav:
                if(currentTab != v.getId()){

                    // Any existing favourites fragment is removed and a fresh one added, so the
                    // list is rebuilt on each visit; the new one gets this activity as its
                    // delegate for place clicks and unfavourites.
                    FavoriteFragment favFrag = (FavoriteFragment) getSupportFragmentManager().findFragmentByTag(FavoriteFragment.class.getName());
                    if(favFrag != null && favFrag.isAdded())
                        FragmentUtils.removeFragmentInContainer(this, favFrag);
                    favFrag = new FavoriteFragment();
                    favFrag.setPlaceItemDelegate(this);
                    // Leaving the map tab clears the map's current-PC flag; loadMapFragment sets
                    // it again.
                    if(mEsriMapFragment != null)
                        mEsriMapFragment.setIsShouldGetCurrentPC(false);
                    FragmentUtils.addFragmentToContainer(this, R.id.baseContainer, favFrag, false);
                    turnOnTabItem(btnTabBarFav, R.drawable.ic_active_tabbar_fav);
                    turnOffTabItem(btnTabBarFind, R.drawable.ic_tabbar_find);
                    turnOffTabItem(btnTabBarSettings, R.drawable.ic_tabbar_abtus);
                    currentTab = R.id.btnTabBarFav;
                }
                break;

            case R.id.btnTabBarFind:
                if(currentTab != v.getId()){
                    loadMapFragment();
                }
                break;

            case R.id.btnTabBarSettings:
                if(currentTab != v.getId()){

                    if (settingsFragment == null)
                        settingsFragment = new InfoFragment();
                    // On the first visit the fragment is added. On later visits it is already
                    // added, so any favourites fragment is removed and the existing settings
                    // fragment is shown again.
                    if (!settingsFragment.isAdded()) {
                        if(mEsriMapFragment != null)
                            mEsriMapFragment.setIsShouldGetCurrentPC(false);
                        FragmentUtils.addFragmentToContainer(this, R.id.baseContainer, settingsFragment, false);
                    } else {
                        FragmentUtils.removeFragmentInContainer(this, getSupportFragmentManager().findFragmentByTag(FavoriteFragment.class.getName()));
                        FragmentUtils.showFragmentInContainer(this, settingsFragment);
                    }
                    turnOffTabItem(btnTabBarFav, R.drawable.ic_tabbar_fav);
                    turnOffTabItem(btnTabBarFind, R.drawable.ic_tabbar_find);
                    turnOnTabItem(btnTabBarSettings, R.drawable.ic_active_tabbar_abtus);
                    currentTab = R.id.btnTabBarSettings;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so connectivity callbacks arrive only while the
        // activity is in the foreground.
        registerNetworkReceiver();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    public void onPlaceClicked(Place place)
    {
        // Switches back to the map tab first, which creates the map fragment if needed, before
        // passing the place on.
        loadMapFragment();
        mEsriMapFragment.onPlaceClicked(place);
    }

    @Override
    public void onPlaceUnFavorite(Place place)
    {
        mEsriMapFragment.onPlaceUnFavorite(place);
    }

    @Override
    public void onCatPOIClicked(POI poi)
    {

    }

    @Override
    public void onAreaClicked(String area)
    {

    }

    @Override
    public void showAllPois(List<POI> pois)
    {
        if(mEsriMapFragment != null)
            mEsriMapFragment.showAllPois(pois);
    }


    @Override
    public void showLastSelectedGraphics()
    {

    }

    /**
     * A pending help request goes first: its flag is cleared so help opens once, and the map check
     * waits until help's toolbar back. Otherwise the check runs at once. The map is set up only
     * when the network is available, the change reported connected, the map fragment is attached
     * and the map is not yet initialized, so repeated callbacks do not set it up twice.
     */
    @Override
    public void onInternetConnected(final boolean connected)
    {
        if(HelpFragment.shouldOpenHelp()){
            HelpFragment.setShouldOpenHelp(false);
            openHelpScreen(new FragmentChildInterface() {
                @Override
                public void onFragmentChildOpen() {}

                @Override
                public void onToolbarBackPressed() {
                    if(NetworkUtils.isNetworkAvailable(MainActivity.this) && mEsriMapFragment != null && mEsriMapFragment.isAdded() && connected && !MapUtils.isMapInitialized())
                        mEsriMapFragment.setUpMapView();
                }
            });
        }else{
            if(NetworkUtils.isNetworkAvailable(this) && mEsriMapFragment != null && mEsriMapFragment.isAdded() && connected && !MapUtils.isMapInitialized())
                mEsriMapFragment.setUpMapView();
        }
    }

    /**
     * Closes the category POI overlay when it is the top full-screen fragment; any other overlay
     * stays open.
     */
    @Override
    public void onSingleTapPerformedOnMap()
    {
        if(FragmentUtils.getTopFragment(this, FULL_SCREEN_CONTAINER) instanceof CatPOIsFragment){
            FragmentUtils.removeFragmentInContainer(this, FragmentUtils.getTopFragment(this, FULL_SCREEN_CONTAINER));
        }
    }
}
