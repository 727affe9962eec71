/*
 * Base activity that gives each screen its app navigation, built by setupNavigation in one of two
 * forms: on tablets a tab bar whose buttons call navigateTo, with the current screen's tab
 * highlighted, and on phones an action-bar drawer backed by the inner NavigationAdapter list.
 * navigateTo records every move in NavigationHistory and either recreates the current screen or
 * starts another, and onBackPressed pops that history to go back. The country/timezone selector
 * writes a change to preferences and to the shared localizer, then posts a DataStaleEvent. Login
 * and logout events, received over EventBus between onStart and onStop, add or remove the drawer's
 * last rows.
 */
package tv.accedo.nbcu.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;
import com.malinskiy.materialicons.widget.IconTextView;
import com.nbcuni.ucplay.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.BrowseActivity;
import tv.accedo.nbcu.activities.FavouritesActivity;
import tv.accedo.nbcu.activities.HomeActivity;
import tv.accedo.nbcu.activities.InfoActivity;
import tv.accedo.nbcu.activities.ScheduleActivity;
import tv.accedo.nbcu.activities.SearchActivity;
import tv.accedo.nbcu.activities.WatchLaterActivity;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.NavigationHistory;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.CountrySelectorDialogFragment;
import tv.accedo.nbcu.models.assets.NavigationStage;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.types.DataStaleEvent;
import tv.accedo.nbcu.types.LoginEvent;
import tv.accedo.nbcu.types.LogoutEvent;
import tv.accedo.nbcu.utils.Fonts;

/**
 * isTablet and castManager are inherited, and nearly every method branches on isTablet, so the
 * phone-only fields below stay null on tablets.
 */
public abstract class NavigationActivity extends OrientationLockActivity implements CountrySelectorDialogFragment.OnCountryTimezoneChangeListener {

    /**
     * Set only on phones, which is why startNewActivity checks it for null before closing the
     * drawer.
     */
    protected DrawerLayout drawerLayout;
    /**
     * Links the action-bar home button to the drawer; it is synced in onPostCreate and on
     * configuration changes so its icon matches the drawer's state.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the NavigationAdapter, which onResume and the login/logout handlers fetch back and
     * cast.
     */
    protected RecyclerView drawerList;
    /**
     * setTitle replaces this with the styled SpannableString, so it holds the formatted title.
     */
    protected CharSequence title;
    /**
     * Created only when the tablet layout has a cast button. It is added to castManager on resume
     * and removed on pause, so it reacts only while the screen is in the foreground.
     */
    private VideoCastConsumerImpl castConsumer;

    /**
     * Must run after the content view is set, because both branches find views by id. On phones
     * drawer_layout, versionText, left_drawer and the selector views must exist, since they are
     * used without null checks. The title argument is used only on phones.
     */
    protected final void setupNavigation(String title) {
        // Tablet branch: each tab button is optional in the layout and is wired only if found. The
        // current screen's tab is marked by showing its coloured indicator view.
        if (isTablet) {
            //Set the style for the sections navigation bar
            StyleManager.getInstance().applyStyle(findViewById(R.id.main_button_bar),"navigation-tab-bar");

            //Home
            final View homeView = findViewById(R.id.btn_home);
            if (homeView != null) {

                // Home's indicator is handled here instead of through selectTab, so the home
                // button itself is never set selected.
                View homeSelectionView = findViewById(R.id.btn_home_selected);

                if(this instanceof HomeActivity) {
                    // The indicator is tinted with the theme's primary colour; Color.parseColor
                    // throws IllegalArgumentException for a colour string it cannot parse.
                    homeSelectionView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getPrimaryColor()));
                    homeSelectionView.setVisibility(View.VISIBLE);
                } else {
                    // Hidden explicitly, so the indicator's visibility does not depend on the
                    // layout's default.
                    homeSelectionView.setVisibility(View.GONE);
                }
                homeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(HomeActivity.class);
                    }
                });
            }

            //Search
            IconTextView tvBtnSearch = (IconTextView) findViewById(R.id.btn_search);
            if (tvBtnSearch != null) {
                tvBtnSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(SearchActivity.class);
                    }
                });
            }

            //EPG
            IconTextView tvBtnEpg = (IconTextView) findViewById(R.id.btn_epg);
            if (tvBtnEpg != null) {
                // instanceof also matches subclasses, so a subclass of ScheduleActivity shows this
                // tab as selected too.
                if (this instanceof ScheduleActivity) {
                    selectTab(R.id.btn_epg, R.id.btn_epg_selected);
                }

                tvBtnEpg .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(ScheduleActivity.class);
                    }
                });
            }

            //Catalogues
            IconTextView tvBtnCatalogues = (IconTextView) findViewById(R.id.btn_catalog);
            if (tvBtnCatalogues != null) {
                if (this instanceof BrowseActivity) {
                    selectTab(R.id.btn_catalog, R.id.btn_catalog_selected);
                }

                tvBtnCatalogues.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(BrowseActivity.class);
                    }
                });
            }

            //Watch later
            IconTextView tvbtnWatchLater = (IconTextView) findViewById(R.id.btn_watch_later);
            if (tvbtnWatchLater != null) {

                if (this instanceof WatchLaterActivity){
                    selectTab(R.id.btn_watch_later, R.id.btn_watch_later_selected);
                }

                tvbtnWatchLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(WatchLaterActivity.class);
                    }
                });
            }

            //Favourites
            IconTextView tvBtnFavourite = (IconTextView) findViewById(R.id.btn_favourites);
            if (tvBtnFavourite != null) {

                if (this instanceof FavouritesActivity){
                    selectTab(R.id.btn_favourites, R.id.btn_favourites_selected);
                }

                tvBtnFavourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(FavouritesActivity.class);
                    }
                });
            }

            //Info
            IconTextView tvbtnInfo = (IconTextView) findViewById(R.id.btn_info);

            // This check runs even when the info button is missing. On tablets the country
            // selector is wired only on the Info screen, while phones always wire it in the
            // drawer.
            if (this instanceof InfoActivity) {
                selectTab(R.id.btn_info, R.id.btn_info_selected);
                setupCountrySelector();
            }

            if (tvbtnInfo != null) {
                tvbtnInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateTo(InfoActivity.class);
                    }
                });
            }

            //Profile
            IconTextView tvbtnProfile = (IconTextView) findViewById(R.id.btn_profile);
            if (tvbtnProfile != null) {
                tvbtnProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Profile has no activity of its own; it opens the account flow through
                        // the tracker's user session instead of navigateTo.
                        AnalyticsTracker.TrackerHolder.getUserSession().openAccount(v.getContext());
                    }
                });
            }

            //Setup cast button
            final MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
            // When the layout has a cast button, it is registered with castManager, and the
            // consumer callback below shows or hides it as cast devices appear or disappear.
            if (mediaRouteButton != null) {
                //Register to cast button
                castConsumer = new VideoCastConsumerImpl(){
                    // INVISIBLE rather than GONE keeps the button's space in the bar, so the other
                    // buttons do not shift.
                    @Override
                    public void onCastAvailabilityChanged(boolean castPresent) {
                        //Show the cast button only if needed
                        mediaRouteButton.setVisibility(castPresent?View.VISIBLE:View.INVISIBLE);
                    }
                };
                castManager.addVideoCastConsumer(castConsumer);
                castManager.addMediaRouterButton(mediaRouteButton);
            }

        } else {

            // Phone branch: a drawer replaces the tab bar, and the title goes in the action bar.
            this.title = title;

            setTitle(this.title);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // An empty anonymous subclass; the toggle is used as is, with the open and close
            // strings serving as accessibility descriptions.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {};
            drawerLayout.setDrawerListener(drawerToggle);

            // Enabling the home button lets the toggle's icon receive taps, which
            // onOptionsItemSelected forwards to the toggle.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // A styling failure is only logged, so the drawer still works with the default action
            // bar look.
            try {
                StyleManager.getInstance().applyBackgroundStyle(getSupportActionBar(), "action-bar");
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView textVersion = (TextView) findViewById(R.id.versionText);
            // The version label is hidden on phones.
            textVersion.setVisibility(View.GONE);

            drawerList = (RecyclerView) findViewById(R.id.left_drawer);
            StyleManager.getInstance().applyStyle(drawerList,"navigation-drawer");
            StyleManager.getInstance().applyStyle(findViewById(R.id.selectorAndVersion),"navigation-drawer");



            // A vertical, non-reversed layout, so list positions run top-down in the order that
            // NavigationAdapter.getItemViewType assumes.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            drawerList.setLayoutManager(layoutManager);
            drawerList.setAdapter(new NavigationAdapter());

            // Phones always get the selector in the drawer.
            setupCountrySelector();
        }
    }

    /**
     * Fills the country and timezone labels from the localizer's lookup maps, keyed by the current
     * country code and the timezone ID. A tap opens the selector dialog, which reports the user's
     * choice back through onCountryTimezoneChanged.
     */
    private void setupCountrySelector() {
        View countrySelectorView = findViewById(R.id.countrySelector);
        StyleManager.getInstance().applyStyle(countrySelectorView,"timezone-selector");

        TextView tvSelectedCountry =  (TextView) findViewById(R.id.selectedCountry);
        tvSelectedCountry.setText(AppConfig.Localizer.getInstance().countries.get(AppConfig.Localizer.getInstance().countryCode));

        TextView tvSelectedTimezone =  (TextView) findViewById(R.id.selectedTimezone);
        tvSelectedTimezone.setText(AppConfig.Localizer.getInstance().timezones.get(AppConfig.Localizer.getInstance().timeZone.getID()));

        countrySelectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountrySelectorDialogFragment countrySelectorDialogFragment = new CountrySelectorDialogFragment();
                // The tag "countries" identifies the dialog in the fragment manager.
                countrySelectorDialogFragment.show(getSupportFragmentManager(), "countries");
            }
        });
    }

    /**
     * Every navigation pushes a stage with the target class and bundle onto NavigationHistory,
     * including a reload of the current screen, and onBackPressed later pops these stages.
     */
    public final void navigateTo(Class<?> activityClass, Bundle bundle){
        NavigationStage navigationStage = new NavigationStage();
        navigationStage.setClass(activityClass);
        navigationStage.setMybundle(bundle);

        NavigationHistory.getInstance();
        NavigationHistory.push( navigationStage );


        // For a target of the same class, the screen is recreated in place: tapping Schedule while
        // on ScheduleActivity reloads it instead of starting a copy. On phones InfoActivity is
        // excluded, so choosing another info page starts a fresh InfoActivity carrying the new
        // title and url.
        if( activityClass.isInstance(this)  &&
                    (isTablet || (activityClass != InfoActivity.class) )
                ){
            //Reload the current activity instead of starting a new one
            if (bundle != null){
                // The new extras are merged into the current intent because the recreated activity
                // reads them from getIntent().
                getIntent().putExtras(bundle);
            }

            recreate();
        } else {
            startNewActivity(activityClass, bundle);
        }
    }

    public final void navigateTo(Class<?> activityClass) {
        navigateTo(activityClass, null);
    }

    /**
     * On phones the drawer is closed first, then this activity is replaced by the target and
     * finished, so only one navigation screen stays on the stack and going back depends on
     * NavigationHistory. On tablets this activity stays, and an existing instance of the target is
     * brought forward.
     */
    private void startNewActivity(Class<?> activityClass, Bundle bundle){
        if (drawerLayout != null && !isTablet && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }

        Intent intent = new Intent(NavigationActivity.this, activityClass);
        if (isTablet) {
            // REORDER_TO_FRONT moves an existing instance of the target in the task to the front
            // instead of creating another.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        if ( bundle!=null ) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
        if (!isTablet) {
            finish();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The font comes from the "action-bar" style, falling back to the global style for each
        // attribute it leaves unset. A colour span is added only when the style names a text
        // colour.
        SpannableString spannableString = new SpannableString(title);
        try {
            //Apply the font family and color
            Style s = StyleManager.getInstance().getStyle("action-bar");
            if (s != null) {
                Fonts.FontStyle fontStyle = s.getFontStyle() != null ? s.getFontStyle() : StyleManager.getInstance().styles.getFontStyle();
                Fonts.FontFamily fontFamily = s.getFontFamily() != null ? s.getFontFamily() : StyleManager.getInstance().styles.getFontFamily();
                Typeface customTypeFace = ((NBCUApp) getApplicationContext()).fonts.getFont(fontStyle, fontFamily);
                spannableString.setSpan(new Fonts.CustomTypefaceSpan("", customTypeFace), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Now the color
                if (!TextUtils.isEmpty(s.getTextColor())) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(s.getTextColor())), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                //Default
                Typeface customTypeFace = ((NBCUApp) getApplicationContext()).fonts.getFont(StyleManager.getInstance().styles.getFontStyle(), StyleManager.getInstance().styles.getFontFamily());
                spannableString.setSpan(new Fonts.CustomTypefaceSpan("", customTypeFace), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            // Any styling error, such as a bad colour string or a context that is not NBCUApp, is
            // logged, and the unstyled text still becomes the title.
            e.printStackTrace();
        }

        this.title = spannableString;
        getSupportActionBar().setTitle(this.title);
    }

    /**
     * Marks a tab button as selected and shows its indicator in the primary colour. Both ids must
     * resolve to views in the current layout.
     */
    private void selectTab(int idBtn, int idRect) {
        findViewById(idBtn).setSelected(true);
        View rect = findViewById(idRect);
        rect.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getPrimaryColor()));
        rect.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is used only on phones, where search sits in the action bar; tablets have a
        // search tab instead.
        if ( !isTablet ) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            // The icon is drawn from the material icon font, tinted and sized for the action bar.
            searchItem.setIcon(new IconDrawable(this, Iconify.IconValue.zmdi_search)
                    .colorRes(R.color.action_bar_items)
                    .actionBarSize());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's open or closed state once the activity's state
        // has been restored in onCreate.
        if (!isTablet && drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isTablet) {
            // Rebinds every drawer row each time the screen returns. It relies on setupNavigation
            // having created drawerList on phones.
            drawerList.getAdapter().notifyDataSetChanged();
        }
        if (castConsumer != null) {
            // This add is paired with the removal in onPause.
            castManager.addVideoCastConsumer(castConsumer);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (castConsumer != null) {
            castManager.removeVideoCastConsumer(castConsumer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (castManager != null) {
            castConsumer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle adjust its icon for the new configuration.
        if (!isTablet && drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A true result means the toggle consumed the tap and opened or closed the drawer.
        if ( !isTablet && drawerToggle!=null ){
            // Only the home (up) button is handled here, toggling the drawer; other items fall
            // through to the search check and then to the superclass.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }

        // The phone menu's search item starts SearchActivity directly, bypassing navigateTo, so
        // the move is not pushed to NavigationHistory and this activity is not finished.
        if (item.getItemId() == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The order matters: the choice is stored in preferences, then in the in-memory localizer,
     * then the labels are refreshed, and only then is DataStaleEvent posted, so subscribers reload
     * with the new values already in place.
     */
    @Override
    public final void onCountryTimezoneChanged(String countryCode, String timeZoneString) {
        //Persist the country code
        Preferences sharedPrefs = new Preferences(this);
        sharedPrefs.putString("countryCode", countryCode);
        sharedPrefs.putString("timeZoneString", timeZoneString);

        //Persist in the localized instance
        AppConfig.Localizer.getInstance().countryCode = countryCode;
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, rather than failing.
        AppConfig.Localizer.getInstance().timeZone = TimeZone.getTimeZone(timeZoneString);

        //Switch all feature flags on
        AppConfig appConfig = AppConfig.Localizer.getInstance();
        // When featureFlags is null, no flag changes.
        if (appConfig.featureFlags != null) {
            for (Map.Entry<String, Boolean> entry : appConfig.featureFlags.entrySet()) {
                entry.setValue(true);
            }
        }

        //Redraw the items
        TextView tvSelectedCountry = (TextView) findViewById(R.id.selectedCountry);
        // The label views are looked up again here. They exist wherever setupCountrySelector ran,
        // which is the only place the dialog can be opened from.
        tvSelectedCountry.setText(AppConfig.Localizer.getInstance().countries.get(countryCode));
        TextView tvSelectedTimezone = (TextView) findViewById(R.id.selectedTimezone);
        tvSelectedTimezone.setText(AppConfig.Localizer.getInstance().timezones.get(timeZoneString));

        //Notify this country/timezone has changed
        EventBus.getDefault().post(new DataStaleEvent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so login and logout events arrive only
        // while the screen is visible. EventBus finds the handlers below by their onEvent name.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop mirrors the order used for registration.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Worked example with 5 sections and the info rows collapsed: logged out, the count is 7 and
     * the login row is at 6, which is count-1. That row is rebound to show user settings, a logout
     * row is inserted at position 7, and setting loggedIn makes getItemCount return 8.
     */
    public void onEvent(LoginEvent event) {
        if (!isTablet) {
            NavigationAdapter navigationAdapter = (NavigationAdapter) drawerList.getAdapter();
            navigationAdapter.notifyItemChanged(navigationAdapter.getItemCount()-1);
            navigationAdapter.notifyItemInserted(navigationAdapter.getItemCount());
            //Change the status
            navigationAdapter.loggedIn = true;
        }
    }

    /**
     * In the same layout when logged in, the count is 8. The login row at 6 (count-2) is rebound,
     * the logout row at 7 (count-1) is removed, and clearing loggedIn brings the count back to 7.
     */
    public void onEvent(LogoutEvent event) {
        if (!isTablet) {
            NavigationAdapter navigationAdapter = (NavigationAdapter) drawerList.getAdapter();
            navigationAdapter.notifyItemChanged(navigationAdapter.getItemCount()-2);
            navigationAdapter.notifyItemRemoved(navigationAdapter.getItemCount()-1);
            //Change the status
            navigationAdapter.loggedIn = false;
        }
    }



    /**
     * The phone drawer list, built from resource arrays, runs in this order: main sections, a More
     * info row, the info rows when expanded, the login/settings row, and a logout row when logged
     * in. Each row's kind comes only from its position, so getItemCount, getItemViewType, the
     * position helpers and every notify call must agree on this order.
     */
    private final class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Localised titles; their indexes line up with sectionClasses and sectionIcons, which need
         * at least as many entries.
         */
        private List<String> sectionTitles;
        /**
         * Fully qualified class names that are loaded with Class.forName when a section is tapped.
         */
        private List<String> sectionClasses;
        private List<String> sectionIcons;
        private List<String> infoTitles;
        /**
         * Indexes line up with infoTitles. An empty url means the row opens an email to the site
         * address instead of a page.
         */
        private List<String> infoUrls;
        /**
         * Whether the info rows are shown; the list starts expanded only on the Info screen.
         */
        private boolean infoExpanded;
        /**
         * Package-visible so the login and logout handlers can change it after sending their
         * notifications.
         */
        boolean loggedIn;

        public NavigationAdapter() {
            TypedArray navTitles = getResources().obtainTypedArray(R.array.nav_sections);
            sectionTitles = new ArrayList<String>(navTitles.length());
            for (int i = 0; i < navTitles.length(); i++) {
                // An entry that is not a resource reference falls back to the app_name string.
                int resourceId = navTitles.getResourceId(i, R.string.app_name);
                sectionTitles.add(AppConfig.Localizer.getInstance().getString(resourceId));
            }
            // The TypedArray must be recycled before the variable is reused for the second array.
            navTitles.recycle();
            sectionIcons = Arrays.asList(getResources().getStringArray(R.array.nav_sections_icons));
            sectionClasses = Arrays.asList(getResources().getStringArray(R.array.nav_section_classes));

            navTitles = getResources().obtainTypedArray(R.array.nav_info);
            infoTitles = new ArrayList<String>(navTitles.length());
            for (int i = 0; i < navTitles.length(); i++) {
                int resourceId = navTitles.getResourceId(i, R.string.app_name);
                infoTitles.add(AppConfig.Localizer.getInstance().getString(resourceId));
            }
            navTitles.recycle();
            infoUrls = Arrays.asList(getResources().getStringArray(R.array.nav_info_urls));
            infoExpanded = NavigationActivity.this instanceof InfoActivity;

            // The starting login state comes from whether the session holds a user token; the
            // login and logout events keep it current afterwards.
            loggedIn =  SessionState.SessionHolder.getInstance().hasUserToken();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, and onBindViewHolder shows or hides its parts
            // according to the row kind.
            View v = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.navigation_drawer_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            // Each case sets the visibility of every child because a holder can be recycled from a
            // row of another kind.
            switch (getItemViewType(i)) {
                case 0: // Main section
                    ((ItemViewHolder)viewHolder).divider.setVisibility(View.GONE);
                    ((ItemViewHolder)viewHolder).icon.setVisibility(View.VISIBLE);
                    ((ItemViewHolder)viewHolder).icon.setText(sectionIcons.get(i));
                    ((ItemViewHolder)viewHolder).name.setText(sectionTitles.get(i));
                    ((ItemViewHolder)viewHolder).arrow.setVisibility(View.GONE);
                    StyleManager.getInstance().applyStyle(viewHolder.itemView,"navigation-drawer-top");
                    break;
                case 1: // Info submenu item
                    ((ItemViewHolder)viewHolder).divider.setVisibility(View.GONE);
                    ((ItemViewHolder)viewHolder).icon.setVisibility(View.GONE);
                    ((ItemViewHolder)viewHolder).name.setText(getInfoTitle(i));
                    ((ItemViewHolder)viewHolder).arrow.setVisibility(View.GONE);
                    StyleManager.getInstance().applyStyle(viewHolder.itemView,"navigation-drawer");
                    break;
                case 2: // Expand info submenu
                    ((ItemViewHolder)viewHolder).divider.setVisibility(View.VISIBLE);
                    ((ItemViewHolder)viewHolder).icon.setVisibility(View.VISIBLE);
                    ((ItemViewHolder)viewHolder).icon.setText(Iconify.IconValue.zmdi_more.formattedName());
                    ((ItemViewHolder)viewHolder).name.setText(AppConfig.Localizer.getInstance().getString(R.string.section_more_info));
                    ((ItemViewHolder)viewHolder).arrow.setVisibility(View.VISIBLE);
                    StyleManager.getInstance().applyStyle(viewHolder.itemView,"navigation-drawer");
                    break;
                case 3: // Logout
                    ((ItemViewHolder)viewHolder).divider.setVisibility(View.GONE);
                    ((ItemViewHolder)viewHolder).icon.setVisibility(View.GONE);
                    ((ItemViewHolder)viewHolder).name.setText(AppConfig.Localizer.getInstance().getString(R.string.logout_title));
                    ((ItemViewHolder)viewHolder).arrow.setVisibility(View.GONE);
                    StyleManager.getInstance().applyStyle(viewHolder.itemView,"navigation-drawer-logout");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    break;
                // The same row reads "user settings" when logged in and "login" otherwise, so
                // login and logout only need to rebind it.
                case 4: // Login or user settings
                    ((ItemViewHolder)viewHolder).divider.setVisibility(View.VISIBLE);
                    ((ItemViewHolder)viewHolder).icon.setVisibility(View.VISIBLE);
                    ((ItemViewHolder)viewHolder).icon.setText(Iconify.IconValue.zmdi_account_circle.formattedName());
                    ((ItemViewHolder)viewHolder).name.setText(
                        AppConfig.Localizer.getInstance().getString(
                            loggedIn?
                                R.string.user_settings_title
                                : R.string.login_title
                        )
                    );
                    ((ItemViewHolder)viewHolder).arrow.setVisibility(View.GONE);
                    StyleManager.getInstance().applyStyle(viewHolder.itemView,"navigation-drawer-login");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public final int getItemViewType(int i) {
            // Example with 5 sections and 3 info titles, expanded and logged in, giving 11 rows:
            // 0–4 are sections, 5 is More info, 6–8 are info rows, 9 is login/settings (5+1+3),
            // and 10 is logout. Collapsed and logged out gives 7 rows, with login at 6.
            if (i < sectionTitles.size()) {
                return 0; // Main section
            }
            if ( i == sectionTitles.size()) {
                return 2; // Expand info submenu
            }
            // Checked before the logout and info cases, so the login row is never taken for
            // either.
            if ( i == (sectionTitles.size() + 1) + (infoExpanded ? infoTitles.size() : 0) ) {
                return 4; //The login/user settings field
            }
            // The logout row exists only while logged in and is always the last row.
            if ( loggedIn && i == (getItemCount()-1) ) {
                return 3; //The logout item
            }
            if ( infoExpanded && i > sectionTitles.size() ) {
                return 1; // Inner submenu
            }
            // Returned only for positions outside 0 to getItemCount()-1, since the cases above
            // cover every row in both expanded states.
            return -1;
        }

        @Override
        public final int getItemCount() {
            // The 2 counts the More info and login rows; info rows are added when expanded, and
            // one logout row when logged in.
            return sectionTitles.size() + 2 + (infoExpanded ? infoTitles.size() : 0) + (loggedIn ? 1 : 0);
        }

        public final String getInfoTitle(int position) {
            // With 5 sections, position 6 maps to info index 0. This is valid only for info-row
            // positions, which exist only while expanded.
            return infoTitles.get(position - sectionTitles.size() - 1);
        }

        public final String getInfoUrl(int position) {
            return infoUrls.get(position - sectionTitles.size() - 1);
        }

        final class ItemViewHolder extends RecyclerView.ViewHolder {

            View divider;
            IconTextView icon;
            TextView name;
            IconTextView arrow;

            public ItemViewHolder(View v) {
                super(v);

                divider = v.findViewById(R.id.itemDivider);
                icon = (IconTextView) v.findViewById(R.id.itemIcon);
                name = (TextView) v.findViewById(R.id.itemName);
                arrow = (IconTextView) v.findViewById(R.id.itemArrow);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            switch (getItemViewType()) {
                                case 0: // Navigate to class
                                    // Sections come first in the list, so the layout position is
                                    // also the index into sectionClasses.
                                    navigateTo(Class.forName(sectionClasses.get(getLayoutPosition())));
                                    break;

                                case 2: // Expand info submenu
                                    // With 5 sections and 3 info titles, collapsing removes rows
                                    // 6–8 and expanding inserts them. The flag flips after the
                                    // notify call, so getItemViewType uses the new state when the
                                    // list lays out again.
                                    if (infoExpanded) {
                                        arrow.setText(Iconify.IconValue.zmdi_chevron_down.formattedName());
                                        notifyItemRangeRemoved(sectionTitles.size() + 1, infoTitles.size());
                                    } else {
                                        arrow.setText(Iconify.IconValue.zmdi_chevron_up.formattedName());
                                        notifyItemRangeInserted(sectionTitles.size() + 1, infoTitles.size());
                                    }
                                    infoExpanded = !infoExpanded; // Swap
                                    break;

                                case 1: // Info submenu item selected
                                    String url = getInfoUrl(getLayoutPosition());
                                    // An empty URL opens a chooser for an email to the site
                                    // address, with a subject formatted from the app name.
                                    if (TextUtils.isEmpty(url)) {
                                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                        emailIntent.setType("plain/text");
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{AppConfig.Localizer.getInstance().siteEmail});
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.Localizer.getInstance().getFormattedString(R.string.info_contact_subject, new Object[]{AppConfig.Localizer.getInstance().getString(R.string.app_name)}));
                                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                                        startActivity(Intent.createChooser(emailIntent, ""));
                                    } else {
                                        Bundle args = new Bundle();
                                        //Set the title and url
                                        args.putString("title", getInfoTitle(getLayoutPosition()));
                                        args.putString("url", getInfoUrl(getLayoutPosition()));
                                        // On phones this always starts a new InfoActivity, because
                                        // navigateTo excludes InfoActivity from in-place reloads
                                        // there.
                                        navigateTo(InfoActivity.class , args);
                                    }
                                    break;
                                case 4: //Login or user settings
                                    AnalyticsTracker.TrackerHolder.getUserSession().openAccount(v.getContext());
                                    break;
                                case 3: //Logout
                                    // The drawer rows themselves change only when a LogoutEvent
                                    // arrives.
                                    AnalyticsTracker.TrackerHolder.getUserSession().logout(v.getContext());
                                    break;
                            }

                        } catch (ClassNotFoundException e) {
                            // A class name in the resource array that cannot be loaded is only
                            // logged, and the tap does nothing.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        NavigationHistory.getInstance();
        NavigationStage ns = NavigationHistory.pop();

        if(ns!=null){
            startNewActivity(ns.getMyClass(), ns.getMybundle());
        }
        finish();
    }

}
