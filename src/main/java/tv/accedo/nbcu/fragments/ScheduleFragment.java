package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.DateNavigationAdapter;
import tv.accedo.nbcu.adapters.ScheduleAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.models.responses.ScheduleResponse;
import tv.accedo.nbcu.utils.DividerItemDecoration;
import tv.accedo.nbcu.utils.RecyclerItemClickListener;
import tv.accedo.nbcu.utils.SmoothScrollLinearLayoutManager;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Day schedule screen. Tablets get a horizontal date bar and a horizontal list, phones a vertical
 * list plus a date picker button. A top bar of four time-of-day slots follows the scroll position.
 */
public class ScheduleFragment extends Fragment {

    // Navigation RecyclerView

    private RecyclerView navigationRecyclerView;
    private LinearLayoutManager navigationLayoutManager;
    public DateNavigationAdapter navigationAdapter;

    // Main Content RecyclerView
    RecyclerView contentRecyclerView;
    private SmoothScrollLinearLayoutManager contentLayoutManager;
    ScheduleAdapter scheduleAdapter;

    // Updated date in case we need to refresh
    Date date;

    // Time filter
    ViewGroup timeFilter;
    View timeFilterSelector;
    /**
     * Index into timeFilter's children, or -1 when no slot is selected.
     */
    private int selectedTimeIndex;

    private Switch hdSwitch;

    public View calendarButton;

    // Spice manager for asynchronous feed calls
    private SpiceManager spiceManager;

    // True until the first schedule response for the current view has been handled
    boolean initialLoad;

    /**
     * Slot index the list is being scrolled to after a slot tap, or -1. While it is set, scroll
     * events do not move the highlight until that slot is reached.
     */
    int pendingScrollIndex;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialLoad picks which progress view is toggled and whether the slot views still need
        // creating.
        initialLoad = true;
        selectedTimeIndex = -1;
        pendingScrollIndex = -1;
    }

    ProgressBar loadingProgress;
    View contentLoadingProgress;
    View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        // A new view has no slot views, date picker or shown content yet.
        initialLoad = true;

        try {
            rootView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
        } catch (Exception ignore) {

        }

        StyleManager.getInstance().applyStyle(rootView, "schedule-content");

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingProgress);
        contentLoadingProgress = rootView.findViewById(R.id.contentLoadingProgress);
        contentView = rootView.findViewById(R.id.contentView);

        View filterBar = rootView.findViewById(R.id.filterBar);
        StyleManager.getInstance().applyStyle(filterBar, "filter-bar-schedule");

        calendarButton = rootView.findViewById(R.id.calendarButton);
        StyleManager.getInstance().applyStyle(calendarButton, "schedule-day-selector");

        hdSwitch = (Switch) rootView.findViewById(R.id.hdSelectorSwitch);
        View hdFilter = rootView.findViewById(R.id.hdSelector);
        if (hdFilter != null && AppConfig.Localizer.getInstance().hdAvailable) {
            hdFilter.setVisibility(View.VISIBLE);
            if (hdSwitch != null) {
                StyleManager.getInstance().applyStyle(hdFilter, "filter-bar-hd");
                hdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reloads the current date. The HD/SD choice is a request parameter and
                        // part of the cache key.
                        loadSchedule(date);
                    }
                });
            }
        }

        // Time of day filter

        timeFilter = (ViewGroup) rootView.findViewById(R.id.timeFilter);
        StyleManager.getInstance().applyStyle(timeFilter, "filter-bar-time");

        timeFilterSelector = rootView.findViewById(R.id.timeFilterSelector);

        // The navigation bar and its adapter are only created on tablets.
        if (getResources().getBoolean(R.bool.isTablet)) {


            // Channel navigation RecyclerView
            // Features a fixed size optimization as it is horizontal right now
            navigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.navigationRecyclerView);
            navigationRecyclerView.setHasFixedSize(true);
            navigationLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.HORIZONTAL, false);
            navigationRecyclerView.setLayoutManager(navigationLayoutManager);
            navigationRecyclerView.addItemDecoration(new DividerItemDecoration(navigationRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL));

            navigationAdapter = new DateNavigationAdapter();

            // Assign empty adapter first
            navigationRecyclerView.setAdapter(navigationAdapter);

            // Clicking on an item: this gives us the index so we can use it to go to the date

            navigationRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), navigationRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    navigationAdapter.setSelectedPosition(position);
                    loadSchedule(navigationAdapter.getDate(position));

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));

            // We register listeners to auto-scroll to the middle (obscured at first because of the transparent edges)
            navigationRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Waits for at least one child, since centerNavigationItem measures child 0.
                    if (navigationRecyclerView.getChildCount() > 0) {
                        centerNavigationItem();

                        // Remove listener as we don't need it anymore
                        navigationRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    }
                }
            });

            // Assign listeners for the arrows
            rootView.findViewById(R.id.navigateLeftButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps the selection within 0 to itemCount - 1.
                    if (navigationAdapter.selectedPosition > 0) {
                        navigationAdapter.setSelectedPosition(navigationAdapter.selectedPosition - 1);
                        loadSchedule(navigationAdapter.getDate(navigationAdapter.selectedPosition));
                        centerNavigationItem();
                    }

                }
            });

            rootView.findViewById(R.id.navigateRightButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (navigationAdapter.selectedPosition < navigationAdapter.getItemCount() - 1) {
                        navigationAdapter.setSelectedPosition(navigationAdapter.selectedPosition + 1);
                        loadSchedule(navigationAdapter.getDate(navigationAdapter.selectedPosition));
                        centerNavigationItem();
                    }

                }
            });

        }

        // Main content RecyclerView
        // Horizontal on tablets, vertical otherwise
        contentRecyclerView = (RecyclerView) rootView.findViewById(R.id.contentRecyclerView);
        StyleManager.getInstance().applyStyle(contentRecyclerView, "schedule-content");
        contentRecyclerView.setHasFixedSize(true);

        contentLayoutManager = new SmoothScrollLinearLayoutManager(inflater.getContext(), getResources().getBoolean(R.bool.isTablet) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
        contentRecyclerView.setLayoutManager(contentLayoutManager);

        // If the user touches the RV, we cancel the pending scroll
        contentRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch drops the pending target, so the user's own scroll drives the
                // highlight again. Returning false still lets the list handle the event.
                pendingScrollIndex = -1;
                return false;
            }
        });

        contentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Check which positions we're in atm,
                // and select the appropriate time slot in the top filter bar based on the position index

                ArrayList<Integer> positions = scheduleAdapter.positions;

                if (positions.size() > 0) {

                    // First position: select the first time slot only if there's no currently selected time slot
                    if ((positions.get(0) == contentLayoutManager.findFirstVisibleItemPosition()) && selectedTimeIndex == -1) {
                        selectTimeSlot(0);
                    } else if (selectedTimeIndex != -1) {
                        // We check the middle of the view and see where we are at relative in comparison to the positions
                        int firstVisible = contentLayoutManager.findFirstVisibleItemPosition();
                        // Example: visible items 10 to 21 give a middle of 10 + 11 / 2 = 15.
                        int middlePosition = firstVisible + (contentLayoutManager.findLastVisibleItemPosition() - firstVisible) / 2;

                        // When scrolling backwards the index is shifted by one
                        int bias = dx <= 0 && dy <= 0 && (dx < 0 || dy < 0) ? 1 : 0;

                        // Acts only when the middle item is exactly a slot start. Between starts
                        // the highlight stays where it is.
                        if (positions.contains(middlePosition)) {
                            int index = positions.indexOf(middlePosition) - bias;

                            // If we have a pending scroll index - in the process of scrolling through the top filter bar - we wait until we reach the desired position then we unset that value
                            if (pendingScrollIndex == -1 || pendingScrollIndex == index) {
                                selectTimeSlot(positions.indexOf(middlePosition) - bias);
                                pendingScrollIndex = -1;
                            }
                        }
                    }

                }
            }
        });

        // Since the main list resides in a recycler view, we need to do a bit of tracking on the outside
        // so that our time filter in the top will indicate what current time of day is being viewed

        scheduleAdapter = new ScheduleAdapter();
        contentRecyclerView.setAdapter(scheduleAdapter);


        return rootView;
    }

    void selectTimeSlot(int index) {
        // No-op for an unchanged index. Because getChildAt returns null out of range, index -1
        // only clears the old highlight.
        if (selectedTimeIndex != index) {

            // Deselect old object
            View oldVal = timeFilter.getChildAt(selectedTimeIndex);
            if (oldVal != null) {
                oldVal.setSelected(false);
                timeFilterSelector.setSelected(false);
            }

            // Select the new entry
            View newVal = timeFilter.getChildAt(index);
            if (newVal != null) {
                newVal.setSelected(true);
                timeFilterSelector.setSelected(true);
                // If there's already something selected, we animate the transition
                if (selectedTimeIndex != -1) {
                    // Moving from one slot to another animates. The first selection jumps straight
                    // there.
                    timeFilterSelector.animate().x(newVal.getX()).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                } else {
                    timeFilterSelector.setX(newVal.getX());
                }
            }

            selectedTimeIndex = index;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load uses the current time from the localizer calendar.
        loadSchedule(AppConfig.Localizer.getInstance().getCalendar().getTime());

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSchedule();
    }

    public final void refreshSchedule() {
        // Skipped until the first response arrives, since onActivityCreated already started that
        // load. Afterwards it reloads only while the "schedule" feature is on, and each response
        // calls clearFeature("schedule").
        if (!initialLoad) {
            if (AppConfig.Localizer.getInstance().isFeatureOn("schedule")) {
                if (date == null) {
                    date = navigationAdapter.getDate(navigationAdapter.selectedPosition);
                }
                loadSchedule(date);
            }
        }
    }

    public final void loadSchedule(final Date date) {
        // The listener compares this reference by identity, so only the response to the latest
        // call is applied.
        this.date = date;
        selectTimeSlot(-1);
        pendingScrollIndex = -1;

        timeFilterSelector.setSelected(false);

        if (initialLoad) {
            loadingProgress.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            contentLoadingProgress.setVisibility(View.VISIBLE);
            contentRecyclerView.setVisibility(View.GONE);
        }

        // Bundle the date argument for caching reasons

        HashMap<String, String> paramValues = new HashMap<>();

        // The day is formatted in the localizer's time zone, so near midnight it can differ from
        // the device's day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        simpleDateFormat.setTimeZone(AppConfig.Localizer.getInstance().timeZone);

        paramValues.put("date", simpleDateFormat.format(date));
        paramValues.put("country", AppConfig.Localizer.getInstance().countryCode);
        paramValues.put("timezone", AppConfig.Localizer.getInstance().timeZone.getID());
        paramValues.put("channel_format", hdSwitch.isChecked() ? "HD" : "SD");

        // We also pass in a unique key so that we can differentiate between cached days
        APIRequest request = new APIRequest(ScheduleResponse.class, "get_schedule", paramValues);
        // The cache key is CACHE_DIR plus the parameter map's text, so each date, country, zone
        // and format combination is cached separately.
        spiceManager.execute(request, APIConstants.CACHE_DIR + paramValues.toString(), DurationInMillis.ALWAYS_EXPIRED, new ScheduleRequestListener(this, date));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get the spiceManager from the parent activity for WS requests
        try {
            spiceManager = ((BaseCastActivity) activity).spiceManager;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host when it is not a BaseCastActivity.
            throw new ClassCastException(activity.toString() + " must inherit from BaseActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so no request may be started after this.
        spiceManager = null;
    }

    /**
     * Scrolls the date bar so the selected item sits at its centre. The three cases are item
     * visible, item left of view, and item right of view.
     */
    private void centerNavigationItem() {

        int offsetX = 0;

        try {
            int rvWidth = navigationRecyclerView.getWidth();
            // We assume all items have the same width
            int itemWidth = navigationRecyclerView.getChildAt(0).getWidth();
            int listDividerWidth = (int) UIUtils.convertDpToPixel(1, getActivity());

            int firstVisible = navigationLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = navigationLayoutManager.findLastVisibleItemPosition();

            // Visible
            if (navigationAdapter.selectedPosition >= firstVisible && navigationAdapter.selectedPosition <= lastVisible) {
                View child = navigationRecyclerView.getChildAt(navigationAdapter.selectedPosition - firstVisible);

                // Example: list 1000 px wide, child left 700, width 200 gives (700 + 100) - 500 =
                // 300 px to the right.
                offsetX = (child.getLeft() + child.getWidth() / 2) - (rvWidth / 2);

                // Left of the visible items
            } else if (navigationAdapter.selectedPosition < firstVisible) {
                int scrolledDx = Math.abs(navigationRecyclerView.getChildAt(0).getLeft());
                // Example: child 0 left -40, list 1000, item 200, divider 3, two items to the
                // left. 40 + 500 + 100 + 6 + 200 = 846, scrolled as -846.
                int targetScrolledDx = scrolledDx + (rvWidth / 2) + (itemWidth / 2) + (listDividerWidth * (firstVisible - navigationAdapter.selectedPosition) + (itemWidth * (firstVisible - navigationAdapter.selectedPosition - 1)));

                offsetX = -targetScrolledDx;
                // Right of the visible items
            } else if (navigationAdapter.selectedPosition > lastVisible) {
                int lastChildPosition = navigationRecyclerView.getChildCount() - 1;

                int scrolledDx = Math.abs(navigationRecyclerView.getChildAt(lastChildPosition).getRight()) - rvWidth;
                int offScreenDx = (navigationAdapter.selectedPosition - lastVisible);
                // Mirror of the left case, measured from the last child's right edge beyond the
                // list width.
                int targetScrolledDx = scrolledDx + (rvWidth / 2) + (itemWidth / 2) + (listDividerWidth * offScreenDx) + (itemWidth * (offScreenDx - 1));

                offsetX = targetScrolledDx;

            }

            navigationRecyclerView.smoothScrollBy(offsetX, 0);
        } catch (Exception e) {
            // Failures are only logged and no scroll happens.
            e.printStackTrace();
        }
    }


    /**
     * Same slot reset as loadSchedule, then swaps the matching progress view for the content.
     */
    void showContent() {
        selectTimeSlot(-1);
        pendingScrollIndex = -1;

        timeFilterSelector.setSelected(false);

        if (initialLoad) {
            loadingProgress.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentLoadingProgress.setVisibility(View.GONE);
            contentRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds four slot start times 6 hours apart, beginning 6 hours after baseDate. A base of
     * 00:00 gives 06:00, 12:00, 18:00 and 24:00.
     */
    void setupTimeSlots(Date baseDate) {
        ArrayList<Date> slotStarts = new ArrayList<>();

        Calendar calendar = AppConfig.Localizer.getInstance().getCalendar();
        calendar.setTime(baseDate);
        calendar.add(Calendar.HOUR, 6);

        // Slot views are created only on the first load. Later loads reuse them, so the child
        // count stays four.
        if (initialLoad) {
            // Stylize time slots
            if (timeFilter instanceof LinearLayout) {
                Style timeFilterDividerStyle = StyleManager.getInstance().getStyle("filter-bar-time-divider");

                if (timeFilterDividerStyle != null &&
                        !TextUtils.isEmpty(timeFilterDividerStyle.getBackgroundColor())) {
                    ((LinearLayout) timeFilter).getDividerDrawable().setAlpha(255);
                    ((LinearLayout) timeFilter).getDividerDrawable().setColorFilter(Color.parseColor(timeFilterDividerStyle.getBackgroundColor()), PorterDuff.Mode.MULTIPLY);
                }
            }

            // Populate the top time slot bar
            // We assume that we get the data as Morning->Afternoon->Evening->Late night

            Integer[] timeStrings = new Integer[]{
                    R.string.time_morning,
                    R.string.time_afternoon,
                    R.string.time_evening,
                    R.string.time_late
            };

            for (int i = 0; i < timeStrings.length; i++) {
                // Not attached on inflation; addView below attaches it once the listener is set.
                View childAt = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_time_item, timeFilter, false);
                TextView labelView = ((TextView) childAt.findViewById(R.id.timeLabel));
                labelView.setText(AppConfig.Localizer.getInstance().getString(timeStrings[i]));
                Date slotStart = calendar.getTime();

                // Assign listeners for each button
                childAt.setOnClickListener(new SlotClickListener(this, i));

                // Add to the parent
                timeFilter.addView(childAt);

                slotStarts.add(slotStart);
                calendar.add(Calendar.HOUR, 6);
            }

            // Once we have bound views to the parent, we set a listener
            // to make sure that the selector width is properly set
            timeFilter.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));

        } else {
            // Otherwise we update the positions array according to what we have now
            // We assume that the top filter bar is already up and that the new positions are aligned with that

            for (int i = 0; i < timeFilter.getChildCount(); i++) {
                View child = timeFilter.getChildAt(i);
                Date slotStart = calendar.getTime();

                // Replaces the SlotClickListener from the first load; both behave the same.
                child.setOnClickListener(new TimeClickListener(this, i));

                slotStarts.add(slotStart);
                calendar.add(Calendar.HOUR, 6);
            }
        }

        // The adapter receives the slot start times, one per slot index.
        scheduleAdapter.updatePositions(slotStarts);
    }
}
