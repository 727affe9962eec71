/*
 * Shows the home page as a list of sections fetched with "get_page" for the current country and
 * time zone, plus a footer of up to four configurable navigation buttons. onAttach borrows the
 * host activity's SpiceManager, onCreateView builds the list, its orientation and the footer, and
 * onActivityCreated starts the first load. loadHome rebuilds the adapter's sections, passing some
 * section types through the adapter's splitSection. On resume the fragment reloads when the
 * localizer's "home" feature flag is set, and otherwise refreshes the adapter if the session marks
 * the "home" section. initialLoad keeps a resume from starting a second load while the first is
 * still pending.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.malinskiy.materialicons.Iconify;
import com.malinskiy.materialicons.widget.IconTextView;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.HashMap;

import tv.accedo.nbcu.activities.BrowseActivity;
import tv.accedo.nbcu.activities.FavouritesActivity;
import tv.accedo.nbcu.activities.WatchLaterActivity;
import tv.accedo.nbcu.activities.base.BaseCastActivity;
import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.adapters.HomeSectionAdapter;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.Config;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.HomeSection;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.models.responses.HomeResponse;

public class HomeFragment extends Fragment {

		private RecyclerView recyclerView;
		private HomeSectionAdapter adapter;
		private ProgressBar progressBar;
		private RecyclerView.LayoutManager layoutManager;
		/**
		 * True from onCreate until the first load of the home page has succeeded
		 */
		private boolean initialLoad;

		/**
		 * Borrowed from the host activity in onAttach and cleared in onDetach; loadHome uses it,
		 * so it needs an attached fragment.
		 */
		private SpiceManager spiceManager;

	    public static HomeFragment newInstance() {
	        return new HomeFragment();
	    }

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        initialLoad = true;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_home, container, false);

			try {
				rootView.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
			} catch (Exception e) {
				// keep the default background
			}

			recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
			recyclerView.setHasFixedSize(true);
			progressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgress);

			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			// Tablets scroll sections horizontally, phones vertically.
			layoutManager = new LinearLayoutManager(inflater.getContext(), isTablet ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);

			// Inflated with the container for layout parameters but not attached; the adapter
			// receives it as its footer.
			View footer = inflater.inflate(R.layout.home_viewtype_buttons, container, false);
			ArrayList<Config.HomeButtonType> options = AppConfig.Localizer.getInstance().footerButtons;
			// With no button configuration the whole footer is hidden.
			if (options == null) {
				footer.setVisibility(View.GONE);
			} else {
				StyleManager.getInstance().applyStyle(footer, "home-buttons");

				// The footer has four fixed slots, and option i configures slot i.
				final int buttonIds[] = new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4};

				for (int i=0; i<buttonIds.length; i++) {
					// Slots past the end of the options list are made invisible rather than gone,
					// so the remaining slots keep their positions.
					if (options.size()>i) {
						View button = footer.findViewById(buttonIds[i]);
						Config.HomeButtonType type = options.get(i);
						// A null entry leaves an empty gap at that position.
						if (type == null) {
							button.setVisibility(View.INVISIBLE);
						} else {
							Iconify.IconValue buttonIcon;
							String buttonString;
							View.OnClickListener buttonListener;

							switch (type) {
								case Shows:
									buttonIcon = Iconify.IconValue.zmdi_tv;
									buttonString = AppConfig.Localizer.getInstance().getString(R.string.home_button_all_shows);
									// Shows opens Browse on the Season tab and Movies on the Movie
									// tab; Catchup passes null, so Browse gets no tab extra.
									buttonListener = createBrowseListener(ContentItem.ContentType.Season);
									break;
								case Movies:
									buttonIcon = Iconify.IconValue.zmdi_movie;
									buttonString = AppConfig.Localizer.getInstance().getString(R.string.home_button_all_movies);
									buttonListener = createBrowseListener(ContentItem.ContentType.Movie);
									break;
								case Catchup:
									buttonIcon = Iconify.IconValue.zmdi_view_module;
									buttonString = AppConfig.Localizer.getInstance().getString(R.string.home_button_catch_up);
									buttonListener = createBrowseListener(null);
									break;
								case Watchlater:
									buttonIcon = Iconify.IconValue.zmdi_time;
									buttonString = AppConfig.Localizer.getInstance().getString(R.string.home_button_watch_later);
									buttonListener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((NavigationActivity) getActivity()).navigateTo(WatchLaterActivity.class, null);
										}
									};
									break;
								case Favourites:
									buttonIcon = Iconify.IconValue.zmdi_star;
									buttonString = AppConfig.Localizer.getInstance().getString(R.string.home_button_favourites);
									buttonListener = new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((NavigationActivity)getActivity()).navigateTo(FavouritesActivity.class, null);
										}
									};
									break;
								default:
									// An unhandled type skips the setup below, leaving that slot
									// as inflated and visible with no listener.
									continue;
							}
							((TextView) button.findViewById(R.id.buttonText)).setText(buttonString);
							((IconTextView) button.findViewById(R.id.buttonIcon)).setText(buttonIcon.formattedName());
							button.setOnClickListener(buttonListener);
							// A styling failure is logged only; the button keeps its text, icon
							// and listener.
							try {
								StyleManager.getInstance().applyStyle(button.findViewById(R.id.button), "home-buttons-item");
								Style style = (Style) StyleManager.getInstance().styles.getItems().get("home-buttons-item");
								// Inserts an alpha byte after "#": a six-digit color such as
								// "#1A2B3C" becomes "#801A2B3C", the same color at alpha 0x80,
								// about half opacity.
								String color = style.getBackgroundColor().replace("#", "#80");
								button.setBackgroundColor(Color.parseColor(color));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						footer.findViewById(buttonIds[i]).setVisibility(View.INVISIBLE);
					}
				}
			}

			adapter = new HomeSectionAdapter(footer);
			recyclerView.setAdapter(adapter);

	    	return rootView;
	    }

		/**
		 * Builds a listener that opens Browse, passing the content type's ordinal as the "tab"
		 * extra, or no extras for null.
		 */
		private View.OnClickListener createBrowseListener(final ContentItem.ContentType tab) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = null;
					if (tab!=null) {
						extras = new Bundle();
						// The ordinal follows ContentType's declaration order, so reordering that
						// enum changes which tab opens.
						extras.putInt("tab", tab.ordinal());
					}
					((NavigationActivity)getActivity()).navigateTo(BrowseActivity.class, extras);
				}
			};
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			loadHome();
		}

		@Override
		public void onResume() {
			super.onResume();
			// A reload takes priority; the adapter refresh is only considered when no reload
			// started.
			if (!reloadIfStale()) {
				refreshAdapter();
			}
		}

		/**
		 * Reload the home fragment if there were data changes in the controller that affect this page
		 * @return true if the home fragment was reloaded because the controller data was stale, false if the data was fresh
		 */
		public boolean reloadIfStale() {
			// Until the first load succeeds or fails, the load started in onActivityCreated is
			// still pending.
			if (initialLoad) {
				// don't reload, because initialLoad will overwrite it
				return false;
			}
			// The "home" flag is cleared after a successful load, so each time it is set it
			// triggers one reload.
			if (AppConfig.Localizer.getInstance().isFeatureOn("home")) {
				loadHome();
				return true;
			}
			return false;
		}

		public void refreshAdapter() {
			if (adapter != null) {
				// Redraws only when the session has marked "home", then clears the mark so the
				// next resume does not repeat it.
				if (SessionState.SessionHolder.getInstance().isSectionSet("home")) {
					adapter.notifyDataSetChanged();
					SessionState.SessionHolder.getInstance().clearSection("home");
				}
			}
		}

		private void loadHome() {
			// Loading state: spinner shown and list hidden until a callback restores them.
			progressBar.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);

			HashMap<String,Object> params = new HashMap<String,Object>();
			params.put("name", "home");
			params.put("country", AppConfig.Localizer.getInstance().countryCode);
			params.put("timezone", AppConfig.Localizer.getInstance().timeZone.getID());
			APIRequest request = new APIRequest<HomeResponse>(HomeResponse.class, "get_page", params);
			// The cache key is CACHE_DIR plus the parameter map's text; ALWAYS_EXPIRED treats any
			// cached copy as stale, so each call fetches from the network.
			spiceManager.execute(request, APIConstants.CACHE_DIR+params.toString(), DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<HomeResponse>() {

				@Override
				public void onAPISuccess(HomeResponse response) {
					try {
						HomeSectionAdapter homeAdapter = adapter;
						ArrayList<HomeSection> sections = response.getItems();
						// Sections are rebuilt from scratch on every load.
						homeAdapter.sections.clear();
						for (HomeSection section : sections) {
							// Sections with no items, or a null item list, are dropped.
							if (section.getItems() != null && section.getItems().size() != 0) {
								switch (section.getType()) {
									case LatestCatchup:
										// These types go through splitSection. continue skips the
										// plain add at the end of the loop.
										homeAdapter.splitSection(section, 2, 0);
										continue;
									case LatestExtras:
										if (homeAdapter.isTablet) {
											homeAdapter.splitSection(section, 4, 2);
											continue;
										}
										homeAdapter.splitSection(section, 1, 0);
										continue;
									case Programme:
										// The limit becomes the largest Programme section size
										// seen; nothing here lowers it, so it also carries over
										// from earlier loads.
										homeAdapter.programmeItemLimit = Math.max(homeAdapter.programmeItemLimit, section.getItems().size());
										break;
									default:
										break;
								}
								homeAdapter.sections.add(section);
							}
						}
						homeAdapter.notifyDataSetChanged();
					} catch(Exception e) {
						// A parsing error is only logged; the finally block still restores the
						// views.
						e.printStackTrace();
					} finally {
						progressBar.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						// finally runs after success or an exception, so the first load counts as
						// finished and the "home" flag is cleared either way.
						initialLoad = false;
						AppConfig.Localizer.getInstance().clearFeature("home");
					}
				}

				@Override
				protected void onAPIError(String errorCode) {
					if(isAdded()) {
						((BaseCastActivity)getActivity()).showApiErrorOnboarding();
					}
					// On an API error the views are restored and initialLoad cleared, but the
					// "home" flag stays set, so the next resume reloads.
					progressBar.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					initialLoad = false;
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
                    // Only a lost connection offers a retry, and only while attached; other
                    // failures just restore the views.
                    if (spiceException instanceof NoNetworkException && isAdded()) {
                        ((BaseCastActivity)getActivity()).showNoConnection(new NoConnectionFragment.OnRetryListener() {
                            @Override
							public void onRetry() {
								loadHome();
							}
						});
                    }
					progressBar.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
					initialLoad = false;
				}
			});
		}

	    @Override
	    public void onAttach(Activity activity) {
	        super.onAttach(activity);
	        try {
	            // The host must be a BaseCastActivity; its spiceManager is read directly, and a
	            // failed cast is rethrown with a message.
	            spiceManager = ((BaseCastActivity)activity).spiceManager;
	        } catch (ClassCastException e) {
	            throw new ClassCastException(activity.toString() + " must inherit from BaseActivity");
	        }
	    }

	    @Override
	    public void onDetach() {
	        super.onDetach();
	        // Cleared so the fragment holds no reference to the detached activity's manager.
	        spiceManager = null;
	    }

}
