/*
 * Loads the catchup page and shows its items in the base class's filterable list. Filter labels
 * are built from the categories and genres of Movie and Season items. onCreate reads the tab
 * argument, and onActivityCreated shows the loading state and calls loadCatchup. On success, the
 * handler fills items and labels, then selects the category matching the tab. onRequestFailure
 * clears the selector and, when there is no network, offers a retry that calls loadCatchup again;
 * onAPIError shows the activity's error onboarding.
 */
package tv.accedo.nbcu.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import com.nbcuni.ucplay.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.ContentAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.responses.ItemListResponse;

/**
 * A simple {@link Fragment} subclass.
 */
public class CatchupFragment extends BaseCategoryFragment {

    /**
     * Maps a content type's ordinal to the label position of that type's first category. It is
     * filled in loadCatchup and emptied when type labels are turned off.
     */
    SparseArray<Integer> categoryIndexes;
    /**
     * The tab argument, or -1 when none was passed. selectCategory compares it against content
     * type ordinals.
     */
    int tabIndex;

    public CatchupFragment() {
        // Required empty public constructor
    }

    public static CatchupFragment newInstance(int tabMode) {
        CatchupFragment fragment = new CatchupFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tabMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryIndexes = new SparseArray<>();

        tabIndex = getArguments().getInt("tab", -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list if the session has flagged the "browse" section.
        onFavoriteChanged("browse");
    }

    @Override
    protected ContentAdapter.ListMode getCategoryMode() {
        return ContentAdapter.ListMode.BROWSE;
    }

    /**
     * Requests the catchup page and builds the category list from its items.
     */
    public final void loadCatchup() {

        // Request the catchup page
        HashMap<String, Object> requestParameters = new HashMap<>();
        requestParameters.put("name", "catchup");

        APIRequest<ItemListResponse> request = new APIRequest<>(ItemListResponse.class, "get_page", requestParameters);
        // ALWAYS_EXPIRED treats any cached copy as stale, so every call fetches the page again.
        requestManager.execute(request, APIConstants.CACHE_DIR + "catchup", DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<ItemListResponse>() {
            @Override
            public void onAPISuccess(ItemListResponse response) {
                try {
                    setContentItems(response.getItems());

                    // Process categories and genres
                    LinkedHashSet<String> categorySet = new LinkedHashSet<>(), genreSet = new LinkedHashSet<>();
                    // Only Movie and Season items add labels. Items of other types are still
                    // listed but add no category or genre.
                    for (ContentItem item : response.getItems()) {
                        try {
                            // A null content type, or another missing field, throws
                            // NullPointerException. The catch skips that item and the loop
                            // continues.
                            switch (item.getContentType()) {
                                case Movie:
                                case Season:
                                    // For example, if the first Movie has category A and the first
                                    // Season has B, categorySet becomes [A, B]. The map then holds
                                    // Movie → 1 and Season → 2, matching their label positions
                                    // after "all".
                                    if (!TextUtils.isEmpty(item.getCategory())) {
                                        // The LinkedHashSet keeps first-seen order and drops
                                        // duplicate translated names.
                                        String category = AppConfig.Localizer.getInstance().translateCategory(item.getCategory());
                                        categorySet.add(category);
                                        // The position of the type's first category in the list ("all" is 0).
                                        if (categoryIndexes.indexOfKey(item.getContentType().ordinal()) < 0)
                                            categoryIndexes.append(item.getContentType().ordinal(), new ArrayList<>(categorySet).indexOf(category) + 1);
                                    }
                                    if (item.getDetails() != null && item.getDetails().getGenre() != null) {
                                        for (String arrayValue : item.getDetails().getGenre())
                                            genreSet.add(AppConfig.Localizer.getInstance().translateGenre(arrayValue));
                                    }
                                    break;
                            }
                        } catch (NullPointerException e) {
                            // NPE, discard item
                        }
                    }

                    // Label order: the "all" label first, then type categories if enabled, then
                    // genres if enabled.
                    ArrayList<String> categories = new ArrayList<>();
                    categories.add(AppConfig.Localizer.getInstance().getString(R.string.category_all_catchup));
                    // Without type labels the stored positions would point at the wrong labels, so
                    // the map is cleared and every tab falls back to 0.
                    if (AppConfig.Localizer.getInstance().browseHasType) categories.addAll(categorySet);
                    else categoryIndexes.clear();
                    if (AppConfig.Localizer.getInstance().browseHasGenre) categories.addAll(genreSet);

                    if (categories.size() == 1 && !getResources().getBoolean(R.bool.isTablet)) categories = null; // Avoid displaying 'all' category in phones
                    setCategories(categories);
                    // Must follow setCategories, because selectCategory reads this.categories.
                    selectCategory(tabIndex);
                } catch (Exception e) {
                    // Set empty category
                    setCategories(null);
                } finally {
                    // Runs whether building the labels succeeded or not, so this callback always
                    // removes the loading bar.
                    showContent();
                }
            }

            @Override
            protected void onAPIError(String code) {
                // isAdded guards the cast of getActivity(), which returns null once the fragment
                // is detached.
                if (isAdded()) {
                    BaseCastActivity activity = (BaseCastActivity)getActivity();
                    activity.showApiErrorOnboarding();
                }
                showContent();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (isAdded()) {
                    if (spiceException instanceof NoNetworkException) {
                        ((BaseCastActivity)getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener(){

                            @Override
                            public void onRetry() {
                                loadCatchup();
                            }
                        });
                    }
                }
                // Set empty category
                setCategories(null);
                // Runs even when detached, after the selector has been cleared.
                showContent();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        loadCatchup();
    }

    public final void selectCategory(int position) {

        // Falls back to 0 (all) when no tab was given, when there are no labels, or when the tab's
        // type had no category. For example, a tab equal to Season's ordinal, with Season stored
        // at 2, selects label 2.
        position = (position != -1 && categories != null && categoryIndexes.indexOfKey(position) >= 0)? categoryIndexes.get(position) : 0;

        if (getActivity().getResources().getBoolean(R.bool.isTablet))
            categoryAdapter.setSelectedPosition(position);
        else {
            if (categories != null)
                ((TextView)getView().findViewById(R.id.categoryButtonText)).setText(categories.get(position));
        }
        // Position 0 passes null, which shows every item.
        contentAdapter.filter(position == 0? null : categories.get(position), ContentAdapter.ListMode.BROWSE);
    }

    @Override
    protected String getScreenName() {
        return "Browse";
    }
}
