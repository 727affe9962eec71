/*
 * Base activity that restores the app session first and sends the user to the splash screen when
 * that fails, then wires cast support and a session object shared through a holder. onCreate
 * builds a cast consumer whose connection and playback callbacks start or stop a one-second timer.
 * Each tick is posted to the main-thread handler and writes the remote position into the session's
 * playback record. onStart and onStop start and stop the request manager, onResume increments the
 * cast UI counter and onPause decrements it, and onDestroy detaches the consumer and clears
 * handler messages. Shared helpers open series detail, show a no-connection dialog and an
 * API-error onboarding view.
 */
package tv.accedo.nbcu.activities.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;

import com.adobe.mobile.Config;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.talrano.adminsdk.AdminActivity;
import com.talrano.hbosdk.ConnectingAPI;
import com.talrano.hbosdk.IFrame;
import com.talrano.hbosdk.UnderlayManager;
import com.nbcuni.ucplay.R;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.json.JSONObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.accedo.nbcu.activities.HomeActivity;
import tv.accedo.nbcu.activities.PlayerActivity;
import tv.accedo.nbcu.activities.SeriesDetailActivity;
import tv.accedo.nbcu.activities.SplashActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.Preferences;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.NoConnectionFragment;
import tv.accedo.nbcu.fragments.SeriesDetailFragment;
import tv.accedo.nbcu.models.assets.Playback;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.tracking.AppState;
import tv.accedo.nbcu.utils.ThemeableMediaRouteActionProvider;
import tv.accedo.nbcu.utils.UIUtils;

public abstract class BaseCastActivity extends AppCompatActivity implements tv.accedo.nbcu.callbacks.OpenDetailCallback {

	/**
	 * A new timer is created on each connect or playing status, and the previous one is cancelled
	 * first so only the newest one keeps ticking.
	 */
	private Timer progressTimer;
	protected boolean isTablet;
	public VideoCastManager castManager;
	private Handler handler;
	/**
	 * The manager is created with the activity, so onStart can start it even in activities that
	 * returned early from onCreate.
	 */
	public SpiceManager spiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);

	private VideoCastConsumerImpl castConsumer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is read from a resource, so it follows the device configuration, and it decides
		// whether onCreateOptionsMenu adds the cast button.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		try {
			// SplashActivity is exempt because it is the redirect target. Any other activity whose
			// session restore fails or throws is finished and replaced by the splash, and
			// returning early leaves castManager and handler unset, which is why onPause,
			// onDestroy and onCreateOptionsMenu check castManager for null.
			if (!(this instanceof SplashActivity) && !AppConfig.Localizer.getInstance().restoreSession(this)) {
				redirectToSplash();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			redirectToSplash();
			return;
		}

		castManager = VideoCastManager.getInstance();
		handler = new Handler();
		// These callbacks drive the progress timer: it starts when the app connects, restarts on
		// each playing status, and stops on disconnect or any non-playing status.
		castConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
				stopProgressTimer();
				progressTimer = new Timer();
				// The first tick comes after 100 ms and the following ticks come once a second.
				progressTimer.scheduleAtFixedRate(new ProgressTimerTask(), 100, 1000);
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				stopProgressTimer();
			}

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				if(castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) {
					stopProgressTimer();
					progressTimer = new Timer();
					progressTimer.scheduleAtFixedRate(new ProgressTimerTask(), 100, 1000);
				} else {
					stopProgressTimer();
				}
			}

		};

		// hbosdk session startup
		AppState appState = AnalyticsTracker.TrackerHolder.getUserSession();
		appState.activity = this;
		appState.preferences = new Preferences(this);

		// The user agent depends on the tablet flag and is later passed to the resource task
		// together with the resource id.
		appState.userAgent = getResources().getBoolean(R.bool.isTablet) ? "Mozilla/5.0 (Android-Tablet; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3" : "Android-Mobile";
		if (appState.environmentEnabled) {
			// When environment switching is enabled, a stored choice overrides the default
			// environment; the stored value is decoded and then parsed as an integer.
			appState.selectedEnvironment = appState.preferences.contains("SelectedEnvironment") ? Integer.valueOf(appState.preferences.getDecodedString("SelectedEnvironment")) : appState.selectedEnvironment;
		}
		ConnectingAPI.setSelectedEnvironment(appState.selectedEnvironment);

		appState.adminActivity = new AdminActivity();
		appState.adminActivity.setIsTablet(isTablet);
		ConnectingAPI.isTablet = isTablet;

		try {
			appState.now = new Date();
			appState.savedDate = appState.getSavedDate();

			// Without a saved date, isExpired keeps its earlier value; otherwise it becomes true
			// once the current time is past that date.
			if (appState.savedDate != null) {
				appState.isExpired = appState.now.after(appState.savedDate);
			}

			appState.loggedIn = appState.isLoggedIn();
			// When isAuthenticated is 0 and the stored session says logged in, the SDK is marked
			// logged in and the stored cookie is copied back.
			if (com.talrano.hbosdk.ConnectingAPI.isAuthenticated == 0) {
				if (appState.loggedIn) {
					com.talrano.hbosdk.ConnectingAPI.setLoggedIn();
					IFrame.iFrameCookie = appState.preferences.getDecodedString( "AuthenticateCookie");
				}
			}
			appState.initSession();
			if (com.talrano.hbosdk.ConnectingAPI.isAuthenticated == 1) {
				appState.syncData();

				// When online only the resource task may run; the sync task runs offline
				if (appState.syncState != 2) {
					final ConnectivityManager connMgr = (ConnectivityManager) appState.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					final boolean hasConnection = networkInfo != null && networkInfo.isConnectedOrConnecting();

					if (hasConnection) {
						if(appState.resumeState == 1) {
							appState.new ResourceTask().execute(new String[] {appState.hboPaseo.getResourceId(), appState.userAgent});
						}
						return;
					}
				}

				if (appState.syncState != 2) {
					appState.new SyncTask().execute();
				}
			}
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void redirectToSplash() {
		final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		spiceManager.start(this);
		try {
			final View miniController = findViewById(R.id.miniController);
			if (miniController != null) {
				final View miniControllerCurrent = miniController.findViewById(R.id.container_current);
				// Tints the mini controller's current-item area with the styled window background;
				// any failure, such as a bad color string, is swallowed so that start still
				// continues.
				miniControllerCurrent.setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
			}
		} catch (Exception ignored) {
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The manager is fetched again on every resume because onCreate may have returned before
		// setting it.
		castManager = VideoCastManager.getInstance();
		castManager.incrementUiCounter();
		castManager.addVideoCastConsumer(castConsumer);
		// Lifecycle data is collected only after the analytics config has loaded, whereas onPause
		// pauses collection in every case.
		if(AdobeAnalytics.configLoaded) {
			Config.collectLifecycleData(this);
		}

		// hbosdk session resume
		AppState appState = AnalyticsTracker.TrackerHolder.getUserSession();

		UnderlayManager.hideUnderlay();

		// A pending refresh timer of the shared session is cancelled whenever an activity comes to
		// the foreground.
		if (appState.refreshTimer != null) {
			appState.refreshTimer.cancel();
		}

		if (appState.refreshTimer != null) {
			appState.refreshTimer.cancel();
		}

		if (ConnectingAPI.isAuthenticated == 1) {
			appState.syncData();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (castManager != null) {
			castManager.decrementUiCounter();
		}
		Config.pauseCollectingLifecycleData();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (spiceManager != null) {
			spiceManager.shouldStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new ticks post to the handler. The consumer is then
		// detached and dropped so the manager stops calling back into this activity.
		stopProgressTimer();
		if (castManager != null) {
			castManager.removeVideoCastConsumer(castConsumer);
			castConsumer = null;
		}
		
		if (handler != null) {
			// A null token removes every pending callback and message, including progress updates
			// already posted.
			handler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Phones show the cast button on every screen, while tablets show it only in the player.
		if (castManager != null && (!isTablet || this instanceof PlayerActivity)) {
			// The menu resource is inflated only if the item is missing, so a menu that already
			// holds the cast item gets no duplicate.
			if (menu.findItem(R.id.media_route_menu_item) == null) {
				getMenuInflater().inflate(R.menu.menu_cast, menu);
			}
			ThemeableMediaRouteActionProvider mediaRouteActionProvider = new ThemeableMediaRouteActionProvider(this);
			MenuItemCompat.setActionProvider(menu.findItem(R.id.media_route_menu_item), mediaRouteActionProvider);

			castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
			return true;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public final void openDetail(int itemId, String title) {
		// Inside the series detail screen, the new detail replaces the old one in the same frame
		// with a back-stack entry, so Back returns to the previous series. Elsewhere a new
		// SeriesDetailActivity gets itemId and title as extras, and an OutOfMemoryError during the
		// transaction leaves the current detail in place.
		if (this instanceof SeriesDetailActivity) {
			try {
				getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
						.replace(R.id.frame, SeriesDetailFragment.newInstance(itemId, title), SeriesDetailFragment.class.getSimpleName())
						.addToBackStack(null)
						.commit();
			} catch(OutOfMemoryError ignored) {
			}
		} else {
			final Intent intent = new Intent(this, SeriesDetailActivity.class);
			intent.putExtra("itemId", itemId);
			intent.putExtra("title", title);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
		}
	}

	public final void showNoConnection(NoConnectionFragment.OnRetryListener retryListener) {
		// Pending transactions are flushed first so that a dialog shown just before is found by
		// its tag. This keeps it to one no-connection dialog, and a repeat call only swaps its
		// retry listener.
		getSupportFragmentManager().executePendingTransactions();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("no_connection");

		if (fragment == null) {
			final NoConnectionFragment noConnectionFragment = NoConnectionFragment.newInstance(retryListener);
			noConnectionFragment.show(getSupportFragmentManager(), "no_connection");
		} else {
			final NoConnectionFragment noConnectionFragment = (NoConnectionFragment) fragment;
			noConnectionFragment.retryListener = retryListener;
		}
	}

	public final void showApiErrorOnboarding() {
		// Inflating replaces the stub in the layout, so a later call finds no stub and the
		// onboarding is shown at most once.
		final ViewStub viewStub = (ViewStub) findViewById(R.id.onboardingContainer);
		if (viewStub != null) {
			final View v = viewStub.inflate();

			final UIUtils.OnboardingOptions options = UIUtils.OnboardingOptions.API_ERROR;
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The error button returns to home, through the navigation shell when the
					// activity has one, and then finishes this screen.
					if (BaseCastActivity.this instanceof NavigationActivity) {
						((NavigationActivity) BaseCastActivity.this).navigateTo(HomeActivity.class);
					} else {
						BaseCastActivity.this.startActivity(new Intent(BaseCastActivity.this, HomeActivity.class));
					}
					finish();
				}
			};
			UIUtils.showOnboardingView(v, options, listener);
		}
	}

	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * The task runs on the timer thread, so its work is posted to the main handler before it
	 * touches the cast manager.
	 */
	private final class ProgressTimerTask extends TimerTask {
		@Override
		public final void run() {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					if (!castManager.isConnected()) {
						return;
					}
					// Ticks are skipped while disconnected or buffering, or while the duration is
					// not yet positive.
					if (castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING) {
						return;
					}
					try {
						final int duration = (int) castManager.getMediaDuration();
						if (duration <= 0) {
							return;
						}
						try {
							final int pos = (int) castManager.getCurrentMediaPosition();

							final JSONObject customData = castManager.getRemoteMediaInformation().getCustomData();
							// The session key is the itemId in the remote media's custom data, and
							// optInt gives 0 when it is absent. A record is created once with the
							// duration in whole seconds as its second argument, and its seconds
							// are then updated on each tick, so a position of 95500 ms stores 95.
							final int videoId = customData.optInt("itemId");

							if(!SessionState.SessionHolder.getInstance().hasPlayback(videoId)) {
								SessionState.SessionHolder.getInstance().putPlayback(
										videoId, new Playback(0, duration/1000, 0, 0));
							}
							SessionState.SessionHolder.getInstance().updateSeconds(videoId, pos/1000);
						} catch (Exception ignored) {

						}
					} catch (TransientNetworkDisconnectionException | NoConnectionException ignored) {

					}
				}
			});
		}
	}
}
