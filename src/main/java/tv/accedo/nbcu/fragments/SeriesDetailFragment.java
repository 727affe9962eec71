/*
 * Shows the detail screen for one content item (an episode, season or show), which it fetches by
 * id through the host activity's SpiceManager. onAttach takes the SpiceManager and all listeners
 * from the activity, and onCreateView builds the views. onActivityCreated then starts loadItem,
 * whose success callback fills the header and gives episodes, extras and related programmes to the
 * list adapter. The header's watch-later and favourite buttons send update_list requests through
 * updateList, whose callbacks restore the buttons and, on success, update the shared SessionState.
 * On tablets the header is part of the fragment layout beside a horizontal list; on phones it is
 * inflated on its own and placed inside a vertical list.
 */
package tv.accedo.nbcu.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.malinskiy.materialicons.Iconify;
import com.malinskiy.materialicons.widget.IconTextView;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.HashMap;
import java.util.Map;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.SeriesDetailAdapter;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.callbacks.ContentItemClickListener;
import tv.accedo.nbcu.callbacks.MediaRouteButtonCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.responses.ItemResponse;
import tv.accedo.nbcu.models.responses.UpdateListResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * The host activity must be a BaseCastActivity and must implement the four listener interfaces
 * checked in onAttach, or attaching throws ClassCastException.
 */
public class SeriesDetailFragment extends Fragment {

    /**
     * Starts as the id from the arguments and is replaced by the id in the loaded response;
     * watch-later requests, session lookups and playback progress all use it.
     */
    int itemId;
    /**
     * Id sent with favourite requests and checked against the session's favourites; it is only
     * assigned once an item loads, so it is 0 before that.
     */
    int showId;
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "itemId";
    private static final String ARG_PARAM2 = "title";

    private ProgressBar loadingProgress;
    private View contentView;
    /**
     * On tablets this is a view inside the fragment layout; on phones it is inflated with no
     * parent and given to the adapter as the list's header. Every header lookup in this class goes
     * through it.
     */
    View headerView;
    View watchLaterButton;
    IconTextView watchLaterIcon;
    TextView watchLaterText;
    View favouriteButton;
    IconTextView favouriteIcon;
    TextView favouriteText;
    private RecyclerView recyclerView;
    private SeriesDetailAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private View episodeInfoView;
    private SpiceManager spiceManager;
    ContentItemClickListener playListener;
    private AdobeAnalytics.OnContentItemLoadedListener contentLoadedListener;
    /**
     * Last loaded response, passed to the update-list analytics listener each time a header button
     * is pressed.
     */
    ContentItem contentItem;
    AdobeAnalytics.OnUpdateListListener updateListListener;
    private MediaRouteButtonCallback routeButtonListener;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param itemId id of the item to show.
     * @param title  title of the item.
     * @return A new instance of fragment SeriesDetailFragment.
     */
    public static SeriesDetailFragment newInstance(int itemId, String title) {
        // Arguments go in a Bundle so they survive the system recreating the fragment, which it
        // does through the empty public constructor.
        SeriesDetailFragment fragment = new SeriesDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, itemId);
        args.putString(ARG_PARAM2, title);
        fragment.setArguments(args);
        return fragment;
    }

    public SeriesDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments itemId stays 0, and loadItem then requests item 0.
        if (getArguments() != null) {
            itemId = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies watched progress each time the screen returns to the foreground, for example
        // after playback ends.
        refreshProgress();
    }

    /**
     * Does work only while the session has the "detail" section flagged: it redraws the list and
     * the header's progress bar, then clears the flag, so one flag causes one refresh. It reads
     * headerView, so it must not run before onCreateView has set it.
     */
    public final void refreshProgress() {
        if (SessionState.SessionHolder.getInstance().isSectionSet("detail")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            ProgressBar episodeProgress = (ProgressBar) headerView.findViewById(R.id.episodeProgress);
            // The bar is left as it is when the session has no playback for this item. A watched
            // percent of 0 hides it; any other value, for example 35, is set as the progress and
            // the bar is shown.
            if (episodeProgress != null  && SessionState.SessionHolder.getInstance().hasPlayback(itemId)) {
                if (SessionState.SessionHolder.getInstance().getWatchedPercent(itemId) == 0) {
                    episodeProgress.setVisibility(View.GONE);
                } else {
                    episodeProgress.setProgress(SessionState.SessionHolder.getInstance().getWatchedPercent(itemId));
                    episodeProgress.setVisibility(View.VISIBLE);
                }
            }
            SessionState.SessionHolder.getInstance().clearSection("detail");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_detail, container, false);
        // Any failure reading or parsing the styled colour leaves the layout's own background in
        // place.
        try {
            view.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
        } catch (Exception ignored) {
        }

        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        contentView = view.findViewById(R.id.contentView);

        // Tablet layouts carry the header, a close button and a cast button; phones get a
        // separately inflated header, which the adapter later shows inside the list.
        if (getResources().getBoolean(R.bool.isTablet)) {
            headerView = view.findViewById(R.id.seriesDetailHeader);
            TextView closeButton = (TextView) view.findViewById(R.id.button_close);
            try {
                closeButton.setTextColor(Color.parseColor(StyleManager.getInstance().styles.getSecondaryColor()));
            } catch (Exception ignored) {
            }
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips finishing when the fragment is detached or the activity is already
                    // closing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }
            });

            // Hands the tablet's cast button to the activity; routeButtonListener is assigned in
            // onAttach, which runs before this method.
            routeButtonListener.onMediaRouteButton((MediaRouteButton) view.findViewById(R.id.media_route_button));
        } else {
            headerView = inflater.inflate(R.layout.series_detail_header, null);
        }
        StyleManager.getInstance().applyStyle(headerView, "detail-header-background");

        // The episode info view is looked up in the fragment layout on both device types, unlike
        // the header.
        episodeInfoView = view.findViewById(R.id.episodeInfo);
        StyleManager.getInstance().applyStyle(episodeInfoView, "detail-episode-info");

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        StyleManager.getInstance().applyStyle(recyclerView, "detail-list-background");
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(inflater.getContext(),
                getResources().getBoolean(R.bool.isTablet)  ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL,false);
        // Tablets scroll the list sideways and phones vertically; neither is reversed.
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts empty and gets its content only in loadItem's success callback.
        adapter = new SeriesDetailAdapter(inflater.getContext());
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity title is blanked on phones only.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            getActivity().setTitle("");
        }

        // Loading starts here because it needs both the SpiceManager from onAttach and the views
        // from onCreateView.
        loadItem();
    }

    private void loadItem() {
        // The spinner stays and the content stays hidden until one of the three callbacks below
        // swaps them back.
        loadingProgress.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        Map<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("item-id", itemId);
        urlParameters.put("user-token", SessionState.SessionHolder.getInstance().userToken);
        APIRequest<ItemResponse> request = new APIRequest<>(ItemResponse.class, "get_item", urlParameters);

        // The cache key is per item id, and ALWAYS_EXPIRED makes RoboSpice treat any cached copy
        // as stale, so each load goes to the network.
        spiceManager.execute(request, APIConstants.CACHE_DIR + "item" + itemId, DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<ItemResponse>() {

            @Override
            protected void onAPISuccess(final ItemResponse response) {
                // Replies arriving after the fragment is detached are dropped and leave the views
                // untouched.
                if (isAdded()) {
                    // Any NullPointerException while binding, whether from a view missing in the
                    // layout or a missing part of the response, is routed to onAPIError. That
                    // shows the error screen and hides the spinner, and the return skips the rest.
                    try {
                        contentLoadedListener.onContentItemLoaded(response);

                        headerView.setVisibility(View.VISIBLE);
                        contentItem = response;
                        // From here on itemId holds the server's id rather than the argument.
                        itemId = response.getId();

                        TextView parentalRating = (TextView) headerView.findViewById(R.id.episodeParentalText);
                        if (parentalRating != null) {
                            // The rating line appears only when both the legal and the local
                            // rating are non-empty; it reads as the legal rating, a dash, then the
                            // localized local rating.
                            if (response.getDetails() != null && !TextUtils.isEmpty(response.getDetails().getLegalRating()) && !TextUtils.isEmpty(response.getDetails().getLocalRating())) {
                                parentalRating.setVisibility(View.VISIBLE);
                                parentalRating.setText(response.getDetails().getLegalRating() + " - " + AppConfig.Localizer.getInstance().translate(AppConfig.Localizer.getInstance().ratingStrings, response.getDetails().getLocalRating()));
                            }
                        }

                        ((TextView)headerView.findViewById(R.id.seriesTitle)).setText(response.getTitle());
                        ((TextView)headerView.findViewById(R.id.seriesSubtitle)).setText(response.getSubtitle());

                        TextView episodeTitle = (TextView)headerView.findViewById(R.id.episodeTitle);
                        // Only episodes that have an episode title show that line, formatted from
                        // the episode number and title; every other item hides it.
                        if (response.getContentType() == ContentItem.ContentType.Episode && response.getDetails() != null &&
                                !TextUtils.isEmpty(response.getDetails().getEpisodeTitle())) {
                            episodeTitle.setVisibility(View.VISIBLE);
                            String title = AppConfig.Localizer.getInstance().getFormattedString(R.string.episode_title, response.getDetails().getEpisodeNumber(), response.getDetails().getEpisodeTitle());
                            episodeTitle.setText(title);
                        } else {
                            episodeTitle.setVisibility(View.GONE);
                        }
                        final TextView episodeDescription = (TextView)headerView.findViewById(R.id.episodeDescription);
                        // A null or empty description clears the text; otherwise the value is
                        // parsed as HTML.
                        if (response.getDescription() == null || TextUtils.isEmpty(response.getDescription().getValue())) {
                            episodeDescription.setText("");
                        } else {
                            episodeDescription.setText(Html.fromHtml(response.getDescription().getValue()));
                        }

                        // Tablets decide after layout whether the description scrolls; phones
                        // instead set the category text and may offer a "see more" link.
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            final ScrollView descriptionScroll = (ScrollView) headerView.findViewById(R.id.episodeDescriptionScroll);
                            descriptionScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Scrolling is needed when content plus padding is taller than
                                    // the scroll view. With a 200px view and 10px padding on each
                                    // side, a 180px child gives 200, which is not larger, so the
                                    // separator is hidden; a 190px child gives 210 and keeps it.
                                    boolean hasScroll = descriptionScroll.getHeight() < descriptionScroll.getChildAt(0).getHeight() +
                                            descriptionScroll.getPaddingTop() +
                                            descriptionScroll.getPaddingBottom();

                                    if (!hasScroll) {
                                        headerView.findViewById(R.id.descriptionBottomSeparatorLine).setVisibility(View.GONE);
                                    }

                                    // Removing the listener after the first layout pass makes the
                                    // check run only once.
                                    descriptionScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });

                        } else {
                            ((TextView) headerView.findViewById(R.id.seriesType)).setText(AppConfig.Localizer.getInstance().translateCategory(response.getCategory()));

                            // The layout check is registered only when there is description text
                            // to measure.
                            if (!TextUtils.isEmpty(episodeDescription.getText())) {
                                final View episodeDescriptionSeeMore = headerView.findViewById(R.id.episodeDescriptionSeeMore);
                                episodeDescription.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Layout layout = episodeDescription.getLayout();
                                        if (layout != null) {
                                            int lines = layout.getLineCount();
                                            if (lines > 0) {
                                                // Show "see more" when the last line is ellipsized
                                                if (layout.getEllipsisCount(lines - 1) > 0) {
                                                    episodeDescriptionSeeMore.setVisibility(View.VISIBLE);
                                                    episodeDescriptionSeeMore.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            episodeDescription.setEllipsize(null);
                                                            // Tapping expands the text to any length with no
                                                            // ellipsis, then hides the link for good.
                                                            episodeDescription.setMaxLines(Integer.MAX_VALUE);
                                                            episodeDescriptionSeeMore.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        episodeDescription.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                });
                            }
                        }

                        // The time-left text is set only when the response has details.
                        if (response.getDetails() != null) {
                            CharSequence time = UIUtils.getExpiringText(response.getDetails().getExpires());
                            ((TextView)headerView.findViewById(R.id.episodeTimeLeft)).setText(time);
                        }

                        // watch later
                        watchLaterButton = headerView.findViewById(R.id.episodeWatchLater);

                        // Seasons and shows get no watch-later button; any other type shows one
                        // whose icon and label reflect the session's current watch-later state for
                        // itemId.
                        if (response.getContentType() == ContentItem.ContentType.Season || response.getContentType() == ContentItem.ContentType.Show) {
                            watchLaterButton.setVisibility(View.GONE);
                        } else {
                            watchLaterButton.setVisibility(View.VISIBLE);
                            watchLaterIcon = (IconTextView)headerView.findViewById(R.id.episodeWatchLaterIcon);
                            watchLaterIcon.setText(SessionState.SessionHolder.getInstance().isWatchLater(itemId) ? Iconify.IconValue.zmdi_check_circle.formattedName() : Iconify.IconValue.zmdi_time.formattedName());

                            watchLaterText = (TextView)headerView.findViewById(R.id.episodeWatchLaterText);
                            watchLaterText.setText(AppConfig.Localizer.getInstance().getString(SessionState.SessionHolder.getInstance().isWatchLater(itemId)  ? R.string.button_watch_later_remove : R.string.button_watch_later));
                            watchLaterButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Signed-out users get the login prompt, and no request is
                                    // sent.
                                    if (!SessionState.SessionHolder.getInstance().hasUserToken()) {
                                        AnalyticsTracker.TrackerHolder.getUserSession().showLoginPrompt(view.getContext());
                                        return;
                                    }

                                    // The button is dimmed and made unclickable until updateList's
                                    // callbacks restore it, so a second request cannot start while
                                    // one is pending. The icon keeps showing the current state;
                                    // only the label shows the pending action.
                                    watchLaterButton.setClickable(false);
                                    watchLaterButton.setAlpha(0.5f);
                                    if (SessionState.SessionHolder.getInstance().isWatchLater(itemId)) {
                                        updateList("watch_later", "remove");
                                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later_removing));
                                        watchLaterIcon.setText(Iconify.IconValue.zmdi_check_circle.formattedName());

                                        // trigger the remove from watchlist event
                                        updateListListener.onUpdateList("event8", contentItem);

                                        // The instance is obtained before the static sendEvent;
                                        // the event label is the item id.
                                        GaTracker.getInstance(getActivity());
                                        GaTracker.sendEvent("UserAction", "Remove from Watchlist", String.valueOf(itemId));
                                    } else {
                                        updateList("watch_later", "add");
                                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later_adding));
                                        watchLaterIcon.setText(Iconify.IconValue.zmdi_time.formattedName());

                                        // trigger the add to watchlist event
                                        updateListListener.onUpdateList("event5", contentItem);

                                        GaTracker.getInstance(getActivity());
                                        GaTracker.sendEvent("UserAction", "Add to Watchlist", String.valueOf(itemId));
                                    }
                                }
                            });
                        }

                        // Favourites are kept per show. For an episode, or a season with details,
                        // the id comes from its details (as the favourites list keeps them), so
                        // favouriting episode 42 of show 7 stores 7. Any other item uses its own
                        // id. This must run after itemId is overwritten from the response.
                        showId = contentItem.getContentType() == ContentItem.ContentType.Episode || (contentItem.getContentType() == ContentItem.ContentType.Season && contentItem.getDetails() != null) ? contentItem.getDetails().getShowId() : itemId;

                        // Favourite icon and label are chosen from the session's state for showId,
                        // not itemId.
                        favouriteIcon = (IconTextView)headerView.findViewById(R.id.episodeFavouriteShowIcon);
                        favouriteIcon.setText(SessionState.SessionHolder.getInstance().isFavourite(showId) ? Iconify.IconValue.zmdi_star.formattedName() : Iconify.IconValue.zmdi_star_outline.formattedName());

                        favouriteText = (TextView)headerView.findViewById(R.id.episodeFavouriteShowText);
                        favouriteText.setText(AppConfig.Localizer.getInstance().getString(SessionState.SessionHolder.getInstance().isFavourite(showId) ? R.string.button_favourite_remove : R.string.button_favourite_show));

                        // favourite show button
                        favouriteButton = headerView.findViewById(R.id.episodeFavouriteShow);
                        favouriteButton.setTag(0);
                        favouriteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same login check as watch later; without a token nothing is
                                // sent.
                                if (!SessionState.SessionHolder.getInstance().hasUserToken()) {
                                    AnalyticsTracker.TrackerHolder.getUserSession().showLoginPrompt(view.getContext());
                                    return;
                                }

                                favouriteButton.setClickable(false);
                                favouriteButton.setAlpha(0.5f);
                                // Whether to add or remove is read from the session at press time,
                                // not from the label.
                                if (SessionState.SessionHolder.getInstance().isFavourite(showId)) {
                                    updateList("favourite", "remove");
                                    favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_removing));
                                    favouriteIcon.setText(Iconify.IconValue.zmdi_star.formattedName());

                                    // trigger the remove from favourites event
                                    updateListListener.onUpdateList("event7", contentItem);

                                    GaTracker.getInstance(getActivity());
                                    GaTracker.sendEvent("UserAction", "Remove from Favourites", String.valueOf(showId));
                                } else {
                                    updateList("favourite", "add");
                                    favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_adding));
                                    favouriteIcon.setText(Iconify.IconValue.zmdi_star_outline.formattedName());

                                    // trigger the add to favourites event
                                    updateListListener.onUpdateList("event4", contentItem);

                                    GaTracker.getInstance(getActivity());
                                    GaTracker.sendEvent("UserAction", "Add to Favourites", String.valueOf(showId));
                                }
                            }
                        });


                        // The sponsor row is hidden unless the response has a sponsor with both a
                        // logo and text.
                        if (response.getSponsor() == null || TextUtils.isEmpty(response.getSponsor().getLogo()) || TextUtils.isEmpty(response.getSponsor().getText())) {
                            headerView.findViewById(R.id.seriesChannel).setVisibility(View.GONE);
                        } else {
                            ((TextView) headerView.findViewById(R.id.seriesChannelTitle)).setText(response.getSponsor().getText());
                            NBCUApp.getPicasso().load(response.getSponsor().getLogo())
                                    .placeholder(StyleManager.getInstance().getPlaceholderDrawable())
                                    .into((ImageView) headerView.findViewById(R.id.seriesChannelImage), null);
                        }

                        // Available items get progress, a play button and the header image;
                        // anything else, including a response without flags, gets the
                        // not-available view.
                        if (response.getFlags() != null && response.getFlags().isAvailable()) {
                            ProgressBar episodeProgress = (ProgressBar) headerView.findViewById(R.id.episodeProgress);
                            // Uses the response id, which itemId was set to above.
                            if (SessionState.SessionHolder.getInstance().getWatchedPercent(response.getId()) == 0) {
                                episodeProgress.setVisibility(View.GONE);
                            } else {
                                episodeProgress.setProgress(SessionState.SessionHolder.getInstance().getWatchedPercent(response.getId()));
                                episodeProgress.setVisibility(View.VISIBLE);
                            }

                            // Play passes the loaded response to the activity's item click
                            // listener.
                            headerView.findViewById(R.id.episodePlay).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playListener.onItemClick(view, response);
                                }
                            });

                            // Tablets use the HD image when one is given; otherwise, and always on
                            // phones, the standard image is used.
                            String headerImage =  getResources().getBoolean(R.bool.isTablet) && !TextUtils.isEmpty(response.getImageHD()) ?
                                    response.getImageHD() : response.getImage();
                            NBCUApp.getPicasso().load(headerImage)
                                    .placeholder(StyleManager.getInstance().getPlaceholderDrawable())
                                    .into((ImageView) headerView.findViewById(R.id.episodeImage), null);
                        } else {
                            // not available yet
                            ViewStub onboarding = (ViewStub) headerView.findViewById(R.id.notAvailableContainer);
                            // A ViewStub leaves the view tree once inflated, so a later load finds
                            // null here and does not inflate the view twice.
                            if (onboarding != null) {
                                View top = onboarding.inflate();

                                // Phones push the view down by the large margin; tablets do so
                                // with the huge margin only when the rating line is visible.
                                if (!getResources().getBoolean(R.bool.isTablet)) {
                                    top.setPadding(top.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.large_margin_padding), top.getPaddingRight(), top.getPaddingBottom());
                                } else {
                                    // check if the parental rating is there
                                    if (parentalRating != null && parentalRating.getVisibility() == View.VISIBLE) {
                                        top.setPadding(top.getPaddingLeft(), getResources().getDimensionPixelOffset(R.dimen.huge_margin_padding), top.getPaddingRight(), top.getPaddingBottom());
                                    }
                                }

                                UIUtils.showOnboardingView(top, UIUtils.OnboardingOptions.NOT_AVAILABLE);
                            }
                        }

                        // Tablets give the adapter no header, since theirs is already in the
                        // layout.
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            adapter.setContent(null, response.getEpisodes(), response.getExtras(), response.getRelatedProgrammes());
                        } else {
                            adapter.setContent(headerView, response.getEpisodes(), response.getExtras(), response.getRelatedProgrammes());
                        }
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        onAPIError(null);
                        return;
                    }

                    // on phones the header view is nested inside the list
                    if (!getResources().getBoolean(R.bool.isTablet)) {
                        adapter.setContent(headerView, null, null, null);
                    }

                    // Reached only on the success path of an attached fragment.
                    loadingProgress.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Only a missing network offers a retry, while attached, which reloads the item.
                // Other failures just stop the spinner.
                if (spiceException instanceof NoNetworkException && isAdded()) {
                    ((BaseCastActivity)getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            loadItem();
                        }
                    });
                }
                // Any request failure hides the spinner and leaves the header invisible rather
                // than gone, so it keeps its place in the layout.
                loadingProgress.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onAPIError(String errorMessage) {
                // The error screen is shown only while attached; the views are reset either way.
                if (isAdded()) {
                    ((BaseCastActivity) getActivity()).showApiErrorOnboarding();
                }
                loadingProgress.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Each cast is tried in turn, and the first one that fails rethrows ClassCastException with a
     * message about what the activity lacks. spiceManager is read from BaseCastActivity's field
     * and is used for every request in this class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            contentLoadedListener = (AdobeAnalytics.OnContentItemLoadedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnContentItemLoadedListener");
        }
        try {
            updateListListener = (AdobeAnalytics.OnUpdateListListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnUpdateListListener");
        }
        try {
            playListener = (ContentItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPlayButtonClick");
        }
        try {
            spiceManager = ((BaseCastActivity) activity).spiceManager;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must inherit from BaseActivity");
        }
        try {
            routeButtonListener = (MediaRouteButtonCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMediaRouteButtonSetListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only these two are cleared; the other listeners stay set, and the callbacks check
        // isAdded before using the activity.
        playListener = null;
        spiceManager = null;
    }

    /**
     * Sends one add or remove request for a named list. Callers dim and disable the matching
     * button first, and every callback re-enables it. The session's own state changes only on
     * success.
     */
    public final void updateList(final String listName, final String updateAction) {
        Map<String, Object> urlParameters = new HashMap<>();
        urlParameters.put("list-name", listName);
        urlParameters.put("user-token", SessionState.SessionHolder.getInstance().userToken);
        // The watch_later list is sent itemId and every other list showId; for episode 42 of show
        // 7, watch later sends 42 and favourite sends 7.
        urlParameters.put("item-id", listName.equals("watch_later") ? itemId : showId);
        urlParameters.put("update-action", updateAction);
        APIRequest<UpdateListResponse> request = new APIRequest<>(UpdateListResponse.class, "update_list", urlParameters);

        spiceManager.execute(request, new APIRequestListener<UpdateListResponse>() {

            @Override
            protected void onAPIError(String errorMessage) {
                // Restores the label to its state before the press: a failed add goes back to the
                // add label, and a failed remove goes back to the remove label. The press never
                // changed the icon, so only the label, alpha and clickability are reset.
                if (listName.equals("watch_later")) {
                    if (updateAction.equals("add")) {
                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later));
                    } else {
                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later_remove));
                    }

                    watchLaterButton.setAlpha(1f);
                    watchLaterButton.setClickable(true);
                } else {
                    if (updateAction.equals("add")) {
                        favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_show));
                    } else {
                        favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_remove));
                    }

                    favouriteButton.setAlpha(1f);
                    favouriteButton.setClickable(true);
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A missing network offers a retry that reloads the item; in every case the button
                // is then reset through onAPIError.
                if (spiceException instanceof NoNetworkException && isAdded()) {
                    ((BaseCastActivity)getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            loadItem();
                        }
                    });
                }
                onAPIError(null);
            }

            @Override
            public void onAPISuccess(UpdateListResponse response) {
                // The label flips to the opposite action, a toast confirms it, and the icon shows
                // the new state. toggleWatchLater flips rather than sets, so it relies on the
                // session still matching the state the press was chosen from.
                if (listName.equals("watch_later")) {
                    if (updateAction.equals("add")) {
                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later_remove));
                        UIUtils.showToast(getActivity(), R.string.alert_message_watch_later_added);
                        watchLaterIcon.setText(Iconify.IconValue.zmdi_check_circle.formattedName());
                    } else {
                        watchLaterText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_watch_later));
                        UIUtils.showToast(getActivity(), R.string.alert_message_watch_later_removed);
                        watchLaterIcon.setText(Iconify.IconValue.zmdi_time.formattedName());
                    }

                    watchLaterButton.setAlpha(1f);
                    watchLaterButton.setClickable(true);
                    SessionState.SessionHolder.getInstance().toggleWatchLater(itemId);
                } else {
                    if (updateAction.equals("add")) {
                        favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_remove));
                        UIUtils.showToast(getActivity(), R.string.alert_message_favourites_added);
                        favouriteIcon.setText(Iconify.IconValue.zmdi_star.formattedName());
                    } else {
                        favouriteText.setText(AppConfig.Localizer.getInstance().getString(R.string.button_favourite_show));
                        UIUtils.showToast(getActivity(), R.string.alert_message_favourites_removed);
                        favouriteIcon.setText(Iconify.IconValue.zmdi_star_outline.formattedName());
                    }

                    favouriteButton.setAlpha(1f);
                    favouriteButton.setClickable(true);

                    // toggle the show in the session's favourites
                    SessionState sessionState = SessionState.SessionHolder.getInstance();
                    // Boxing to Integer makes contains and remove take the object, so if
                    // favourites is a List, remove deletes the id rather than an element at that
                    // index.
                    Integer favouriteId = showId;
                    if (sessionState.favourites.contains(favouriteId)) {
                        sessionState.favourites.remove(favouriteId);
                    } else {
                        sessionState.favourites.add(favouriteId);
                    }
                    // Marks the session's favourites as changed after the toggle.
                    sessionState.favouritesChanged = true;
                }
            }
        });
    }
}
