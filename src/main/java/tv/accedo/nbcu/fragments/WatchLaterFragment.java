/*
 * Shows the signed-in user's watch-later list, split into active and expired items, and removes
 * items from it. loadItems fetches the list through the host activity's SpiceManager, records the
 * ids in the session, and hands both groups and the section header views to WatchLaterAdapter.
 * removeItems sends an update request and adjusts the session for each id. The session's
 * watchLaterChanged flag decides in onResume whether to reload. The host activity must extend
 * BaseCastActivity and implement the update-list listener, and both requests need the fragment to
 * be attached.
 */
package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.WatchLaterAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.responses.ItemListResponse;
import tv.accedo.nbcu.models.responses.UpdateListResponse;
import tv.accedo.nbcu.utils.UIUtils;

public class WatchLaterFragment extends Fragment {


    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    ProgressBar loadingProgress;

    WatchLaterAdapter adapter;
    private RelativeLayout emptyContainer;

    /**
     * Taken from the host activity in onAttach and cleared in onDetach; loadItems and removeItems
     * use it, so they must run while the fragment is attached.
     */
    private SpiceManager spiceManager;
    /**
     * The host activity, which is told of list removals for analytics.
     */
    private AdobeAnalytics.OnUpdateListListener listener;

    public WatchLaterFragment() {
        super();
    }

    public static WatchLaterFragment newInstance() {
        return new WatchLaterFragment();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_watch_later,
                container, false);

        // A missing style or an unparsable colour is ignored, and the layout's own background
        // stays.
        try {
            rootView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
        }catch (Exception e){}

        loadingProgress = (ProgressBar) rootView.findViewById(R.id.loadingProgress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.contentRecyclerView);
        recyclerView.setHasFixedSize(true);
        // A vertical LinearLayoutManager; setHasFixedSize above tells the Recycler that its own
        // size does not depend on adapter contents.
        layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Header shown above the expired items; its button asks the adapter to confirm deleting
        // them.
        sectionView = inflater.inflate(R.layout.watch_later_section_item, container, false);
        TextView title = (TextView) sectionView.findViewById(R.id.sectionTitle);
        title.setText(AppConfig.Localizer.getInstance().getString(R.string.watch_later_expired_title));
        TextView button = (TextView) sectionView.findViewById(R.id.sectionButton);
        button.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later_clear_expired));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                adapter.showDeleteConfirm(AppConfig.Localizer.getInstance().getString(R.string.alert_expired_watch_later_delete), 2);


            }
        });
        StyleManager.getInstance().applyStyle(sectionView, "watch-later-title");


        // Tablets get a second header titled with the list name, with its button hidden but still
        // taking space; on phones tabletSection stays null when it is passed to the adapter.
        if(getResources().getBoolean(R.bool.isTablet)) {
            tabletSection = inflater.inflate(R.layout.watch_later_section_item, container, false);
            TextView tabletTitle = (TextView) tabletSection.findViewById(R.id.sectionTitle);
            tabletTitle.setText(AppConfig.Localizer.getInstance().getString(R.string.watch_later_title));
            tabletSection.findViewById(R.id.sectionButton).setVisibility(View.INVISIBLE);
            StyleManager.getInstance().applyStyle(tabletSection, "watch-later-title");
        }


        adapter = new WatchLaterAdapter(this, tabletSection, sectionView);
        recyclerView.setAdapter(adapter);

        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.emptyListContainer);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a user token the login prompt replaces the list and no request is sent.
        if (SessionState.SessionHolder.getInstance().hasUserToken()) {
            loadItems();
        } else {
            showLoginOnboarding();
        }
    }


    /**
     * Shows only the spinner, then requests the list; every success, error and failure path hides
     * the spinner and shows the list again.
     */
    public final void loadItems() {
        loadingProgress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.GONE);
        Map<String, Object> map = new HashMap();
        map.put("list-name", "watch_later");
        map.put("user-token", SessionState.SessionHolder.getInstance().userToken);
        spiceManager.execute(new APIRequest<ItemListResponse>(ItemListResponse.class, "get_list", map), new APIRequestListener<ItemListResponse>() {
            @Override
            public void onAPISuccess(ItemListResponse response) {
                // Processing continues after the empty prompt; a null item list then throws in the
                // loop below and lands in the catch, so only the spinner is hidden.
                if (response.getItems() == null || response.getItems().size() == 0) {
                    //EMPTY LIST, show onboarding
                    showEmptyOnboarding();
                }
                try {
                    // Keeps each id once, in first-seen order; for example, items 5, 7, 5 give [5,
                    // 7].
                    ArrayList<Integer> videoIdList = new ArrayList<>();
                    for (ContentItem item : response.getItems()) {
                        if (!videoIdList.contains(item.getId()))
                            videoIdList.add(item.getId());


                    }
                    // Clearing the flag stops onResume from reloading until another change sets
                    // it.
                    SessionState.SessionHolder.getInstance().setWatchLater(videoIdList);
                    SessionState.SessionHolder.getInstance().watchLaterChanged = false;

                    List<ContentItem> nowList = new ArrayList<>();
                    List<ContentItem> expired = new ArrayList<>();
                    for (ContentItem item : response.getItems()) {

                        // An item with no details throws here; the catch absorbs it and the
                        // adapter keeps its previous contents.
                        if (UIUtils.isExpired(item.getDetails().getExpires()))
                            expired.add(item);
                        else
                            nowList.add(item);
                    }

                    // Fresh copies go to the adapter; for example, three active items with a
                    // header set put separatorPosition at 4.
                    adapter.items = new ArrayList<>(nowList);
                    adapter.expiredItems = new ArrayList<>(expired);
                    // the expired section starts after the active items and the optional header
                    adapter.separatorPosition = adapter.items.size() + (adapter.headerView != null ? 1 : 0);
                    adapter.notifyDataSetChanged();


                    // Runs only when there are expired items: after the next layout pass the free
                    // height is measured, and the listener removes itself so this runs once.
                    if (expired.size() > 0) {
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                fillRemainingSpace();
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Also reached after the catch, so a bad response still ends the loading state.
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            }

            @Override
            protected void onAPIError(String errorCode) {
                // The error screen needs an attached activity; the spinner is hidden either way.
                if (isAdded())
                    ((BaseCastActivity) getActivity()).showApiErrorOnboarding();
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Only a lost network offers the no-connection screen, while attached, whose retry
                // reruns loadItems. Other failures just stop the spinner.
                if (spiceException instanceof NoNetworkException && isAdded()) {
                    ((BaseCastActivity) getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {

                        @Override
                        public void onRetry() {
                            loadItems();
                        }
                    });
                }
                loadingProgress.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the watch-later list changed elsewhere; otherwise it refreshes the adapter
        // if the watch section was marked, and clears the mark so the next resume skips it.
        if (SessionState.SessionHolder.getInstance().hasUserToken()) {
            if (SessionState.SessionHolder.getInstance().watchLaterChanged) {
                loadItems();
            } else {
                if (adapter != null) {
                    if (SessionState.SessionHolder.getInstance().isSectionSet("watch")) {
                        adapter.notifyDataSetChanged();
                        SessionState.SessionHolder.getInstance().clearSection("watch");
                    }
                }
            }
        } else
            showLoginOnboarding();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching throws ClassCastException unless the activity implements
        // AdobeAnalytics.OnUpdateListListener and extends BaseCastActivity.
        try {
            listener = (AdobeAnalytics.OnUpdateListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUpdateListListener");
        }
        try {
            spiceManager = ((BaseCastActivity) activity).spiceManager;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must inherit from BaseActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the SpiceManager is released; listener still refers to the activity.
        spiceManager = null;
    }

    /**
     * Gives the space the children leave free in the Recycler to the last item, so the list fills the visible height.
     */
    public final void fillRemainingSpace() {

        // 1) get the children's total height
        int childrenHeight = 0;
        // Only attached children count, and each child's layout params must be MarginLayoutParams,
        // as RecyclerView's are.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View v = recyclerView.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            childrenHeight += v.getHeight() + params.topMargin + params.bottomMargin;
        }

        // 2) compare children's total height with the Recycler's height
        if (recyclerView.getHeight() > childrenHeight) {
            // 3) calculate the empty space
            int freeSpace = recyclerView.getHeight() - childrenHeight;
            // 4) hand the empty space to the last item

            adapter.footerOffset = freeSpace;
            // For example, a 1200-pixel Recycler with 900 pixels of children gives footerOffset
            // 300, and the last position is rebound to apply it; when the children fill the
            // height, footerOffset keeps its earlier value.
            adapter.notifyItemChanged(adapter.getItemCount() - 1);

        }
    }

    /**
     * Built in onCreateView and passed to the adapter; tabletSection is null on phones.
     */
    private View tabletSection;
    private View sectionView;

    /**
     * The analytics events fire before the request whatever its outcome, and fire again on each
     * retry.
     */
    public final void removeItems(final Set<Integer> ids) {
        listener.onUpdateList("event8", null);
        // The result of getInstance is unused; sendEvent is called statically.
        GaTracker.getInstance(getActivity());
        GaTracker.sendEvent("UserAction", "Remove from Watchlist", "");
        Map<String, Object> map = new HashMap<>();
        map.put("list-name", "watch_later");
        map.put("user-token", SessionState.SessionHolder.getInstance().userToken);
        // All ids go as one array in a single request.
        map.put("item-id", ids.toArray());
        map.put("update-action", "remove");


        spiceManager.execute(new APIRequest<>(UpdateListResponse.class, "update_list", map),
                new APIRequestListener<UpdateListResponse>() {

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Only a lost network while attached offers a retry, which reruns
                        // removeItems with the same ids; other failures show nothing.
                        if (e instanceof NoNetworkException && isAdded()) {
                            ((BaseCastActivity) getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {

                                @Override
                                public void onRetry() {
                                    removeItems(ids);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAPISuccess(UpdateListResponse response) {
                        // Calls toggleWatchLater once per id; the displayed list and the adapter
                        // are not updated here.
                        for (Integer id : ids) {
                            SessionState.SessionHolder.getInstance().toggleWatchLater(id);
                        }
                    }

                    @Override
                    protected void onAPIError(String errorCode) {
                        // Shows the raw error code as a short toast.
                        Toast.makeText(getActivity(), errorCode, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Both prompts are drawn into emptyContainer, which loadItems hides at the start of each
     * request.
     */
    public final void showEmptyOnboarding() {

        UIUtils.showOnboardingView(emptyContainer, UIUtils.OnboardingOptions.WATCH_LATER_EMPTY);
    }

    public final void showLoginOnboarding() {

        UIUtils.showOnboardingView(emptyContainer, UIUtils.OnboardingOptions.WATCH_LATER_LOG_IN);

    }

}
