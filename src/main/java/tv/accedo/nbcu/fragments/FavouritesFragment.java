/*
 * Loads the signed-in user's "favourite" list from the API, records its ids in session state,
 * shows the items and builds filter labels from their categories and genres. onActivityCreated and
 * onResume pick between loading and a login prompt by whether a user token exists. onResume also
 * uses the session's favouritesChanged flag to choose a full reload over updating one entry.
 * loadFavourites shows a loading state, and each of its three callbacks ends in showContent. The
 * adapter, empty view, request manager and category handling are inherited from
 * BaseCategoryFragment.
 */
package tv.accedo.nbcu.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import com.nbcuni.ucplay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.adapters.ContentAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.responses.ItemListResponse;
import tv.accedo.nbcu.utils.UIUtils;

public class FavouritesFragment extends BaseCategoryFragment {

	public static FavouritesFragment newInstance() {
		return new FavouritesFragment();
	}

	@Override
	protected ContentAdapter.ListMode getCategoryMode() {
		return ContentAdapter.ListMode.FAVOURITES;
	}

	/**
	 * Requests the list named "favourite" with the session's user token; the result arrives
	 * asynchronously in one of the callbacks below.
	 */
	public void loadFavourites() {
		showLoading();
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("list-name", "favourite");
		params.put("user-token", SessionState.SessionHolder.getInstance().userToken);
		APIRequest request = new APIRequest<ItemListResponse>(ItemListResponse.class, "get_list", params);

		requestManager.execute(request, new APIRequestListener<ItemListResponse>() {

			@Override
			protected void onAPIError(String errorCode) {
				// isAdded guards the activity cast, since the response can arrive after the
				// fragment has left its activity.
				if(isAdded()) {
					((BaseCastActivity)getActivity()).showApiErrorOnboarding();
				}
				showContent();
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
                // Only a lost connection offers a retry, while attached. Every failure clears the
                // category list.
                if (spiceException instanceof NoNetworkException && isAdded()) {
                    ((BaseCastActivity)getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {
                        @Override
        				public void onRetry() {
        					loadFavourites();
        				}
        			});
                }
				setCategories(null);
				showContent();
			}

			@Override
			public void onAPISuccess(ItemListResponse response) {
				try {
					// episodes and seasons are stored under the id of their show
					ArrayList<Integer> ids = new ArrayList<Integer>();
					// Builds the session's id list: episodes, and seasons that have details, count
					// under their show id, so an episode and a season of show 12 yield the single
					// id 12.
					for (ContentItem item :response.getItems()) {
						Integer key;
						if (item.getContentType() == ContentItem.ContentType.Episode
								|| (item.getContentType() == ContentItem.ContentType.Season && item.getDetails() != null)) {
							key = item.getDetails().getShowId();
						} else {
							key = item.getId();
						}

						// Keeps the first occurrence and drops repeats, preserving response order.
						if (!ids.contains(key)) ids.add(key);
					}

					SessionState.SessionHolder.getInstance().setFavourites(ids);
					// With favouritesChanged false, onResume updates only the changed favourite instead
					// of reloading the whole list.
					SessionState.SessionHolder.getInstance().favouritesChanged = false;

					setContentItems(response.getItems());
					// LinkedHashSet drops duplicate translated labels while keeping first-seen
					// order.
					LinkedHashSet<String> types = new LinkedHashSet<String>();
					LinkedHashSet<String> genres = new LinkedHashSet<String>();

					// With a null list the loop below throws, and the outer catch clears the
					// categories.
					if (response.getItems()==null || response.getItems().size()==0) {
						UIUtils.showOnboardingView(emptyView, UIUtils.OnboardingOptions.FAVOURITES_EMPTY);
					}

					for (ContentItem item : response.getItems()) {
						// Per-item guard: an item whose lookup throws NullPointerException is
						// skipped while the others still add labels.
						try {
							if (!TextUtils.isEmpty(item.getCategory()))
								types.add(AppConfig.Localizer.getInstance().translateCategory(item.getCategory()));
							if (item.getDetails()!=null && item.getDetails().getGenre()!=null) {
								for (String genre: item.getDetails().getGenre()) {
									genres.add(AppConfig.Localizer.getInstance().translateGenre(genre));
								}
							}
						} catch (NullPointerException e) {
							// suppress
						}
					}

					// The "all favourites" label always comes first; types, then genres, follow
					// only when the localizer flags enable them.
					ArrayList<String> categoryLabels = new ArrayList<String>();
					categoryLabels.add(AppConfig.Localizer.getInstance().getString(R.string.category_all_favourites));
					if (AppConfig.Localizer.getInstance().listsHasType) categoryLabels.addAll(types);
					if (AppConfig.Localizer.getInstance().listsHasGenre) categoryLabels.addAll(genres);

					// On phones a list holding only the "all" label becomes null, so no category
					// choice is shown; tablets keep the single label.
					if (categoryLabels.size()==1 && !getResources().getBoolean(R.bool.isTablet)) categoryLabels = null;

					setCategories(categoryLabels);
				} catch (Exception e) {
					// Any failure while processing leaves the categories cleared, but showContent
					// below still runs.
					setCategories(null);
				}
				showContent();
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (SessionState.SessionHolder.getInstance().hasUserToken()) {
			// the user is signed in, so load their favourites
			loadFavourites();
		} else {
			// the user may have signed out
			showLoginPrompt();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// favouritesChanged picks between a full reload and updating a single favourite.
		if (SessionState.SessionHolder.getInstance().hasUserToken()) {
			if (SessionState.SessionHolder.getInstance().favouritesChanged) {
				// reload the whole list
				loadFavourites();
			} else {
				// only update the favourite that may have changed
				onFavoriteChanged("fav");
			}
		} else {
			// the user may have signed out
			showLoginPrompt();
		}
	}

	/**
	 * Empties both the full and filtered item lists and notifies the adapter, so no favourites
	 * from a previous session stay visible under the login prompt.
	 */
	public void showLoginPrompt() {
		// clear the list
		ContentAdapter adapter = contentAdapter;
		// Either list may still be null if nothing was loaded yet.
		if (adapter.items != null) {
			adapter.items.clear();
		}
		if (adapter.filteredItems != null) {
			adapter.filteredItems.clear();
		}
    	adapter.notifyDataSetChanged();
		// show the favourites login onboarding view
    	UIUtils.showOnboardingView(emptyView, UIUtils.OnboardingOptions.FAVOURITES_LOG_IN);
	}


	@Override
	protected String getScreenName() {
		return "Favourites";
	}

}
