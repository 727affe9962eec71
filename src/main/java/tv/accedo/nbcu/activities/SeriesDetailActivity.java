/*
 * Hosts the series detail fragment and turns item clicks into playback. Items that are neither
 * movies nor episodes start the player at once. Movies and episodes first need API level KitKat or
 * higher and then go to the user session's authorisation check. The onEvent handlers only receive
 * EventBus events between onStart and onStop. An IndexedName event either reports a refusal or
 * starts the player, and the refresh and reload events update the fragment's progress. The clicked
 * view is kept as playButton, disabled during an attempt, and re-enabled on resume, on
 * EnablePlayEvent, after a refusal or after the player launch.
 */
package tv.accedo.nbcu.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.MediaRouteButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.adobe.mobile.Analytics;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;
import com.nbcuni.ucplay.R;

import java.io.IOException;
import java.util.HashMap;

import tv.accedo.nbcu.NBCUApp;
import tv.accedo.nbcu.activities.base.OrientationLockActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.callbacks.ContentItemClickListener;
import tv.accedo.nbcu.callbacks.MediaRouteButtonCallback;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.ParentalControlDialog;
import tv.accedo.nbcu.fragments.SeriesDetailFragment;
import tv.accedo.nbcu.models.assets.ContentItem;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.tracking.AnalyticsTracker.TrackerHolder;
import tv.accedo.nbcu.types.DetailRefreshEvent;
import tv.accedo.nbcu.types.DetailReloadEvent;
import tv.accedo.nbcu.types.EnablePlayEvent;
import tv.accedo.nbcu.types.IndexedName;
import tv.accedo.nbcu.utils.Fonts;
import tv.accedo.nbcu.utils.UIUtils;

/**
 * Detail screen that hosts SeriesDetailFragment. It starts playback from item clicks, sends Adobe
 * analytics for detail interactions and wires the cast button supplied through onMediaRouteButton.
 */
public class SeriesDetailActivity extends OrientationLockActivity implements AdobeAnalytics.OnContentItemLoadedListener,
        AdobeAnalytics.OnUpdateListListener, MediaRouteButtonCallback, ContentItemClickListener {
    /**
     * Last clicked item. startPlayer serialises it, so onItemClick must have run before the player
     * can start.
     */
    private ContentItem content;
    /**
     * The view that was clicked. It is null until the first click, which is why every use is
     * null-checked.
     */
    private View playButton;
    /**
     * Null until onMediaRouteButton creates it. onResume adds it to castManager and onPause
     * removes it again.
     */
    private VideoCastConsumerImpl castConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);

        // Only on first creation. After recreation the fragment manager restores the fragment
        // under the same tag, which refreshDetailFragment looks up. A missing "itemId" extra
        // passes -1.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().disallowAddToBackStack()
                    .add(R.id.frame, SeriesDetailFragment.newInstance(getIntent().getIntExtra("itemId", -1), getIntent().getStringExtra("title")),
                            SeriesDetailFragment.class.getSimpleName())
                    .commit();
        }

        // Phones only. Any styling failure is ignored and leaves the default action bar.
        if (!isTablet) {
            try {
                StyleManager.getInstance().applyBackgroundStyle(getSupportActionBar(), "action-bar");
            } catch (Exception ignored) {
            }
        }

        // getInstance sets up the tracker with the application context before the static
        // sendScreenView uses it.
        GaTracker.getInstance(getApplicationContext());
        GaTracker.sendScreenView("Detail");
    }

    @Override
    public void setTitle(CharSequence title) {
        // The whole title becomes one span so that font and colour cover every character. If an
        // exception occurs, the spans set so far are kept and the title is still set below.
        SpannableString s = new SpannableString(title);
        try {
            Style style = StyleManager.getInstance().getStyle("action-bar");
            // get font
            if (style != null) {
                // Font style and family each fall back separately to the global styles when the
                // action-bar style leaves them null.
                Fonts.FontStyle fontStyle = style.getFontStyle() != null ? style.getFontStyle() : StyleManager.getInstance().styles
                        .getFontStyle();
                Fonts.FontFamily fontFamily = style.getFontFamily() != null ? style.getFontFamily() : StyleManager.getInstance().styles
                        .getFontFamily();
                Typeface vfont = ((NBCUApp) getApplicationContext()).fonts.getFont(fontStyle, fontFamily);
                s.setSpan(new Fonts.CustomTypefaceSpan("", vfont), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colour is only applied when the style names one. If parseColor rejects the
                // string, the catch below keeps the font span that was already set.
                if (!TextUtils.isEmpty(style.getTextColor())) {
                    //check text color
                    s.setSpan(new ForegroundColorSpan(Color.parseColor(style.getTextColor())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Without an action-bar style, the global font is used and the colour stays
                // default.
                Typeface vfont = ((NBCUApp) getApplicationContext()).fonts.getFont(StyleManager.getInstance().styles.getFontStyle(),
                        StyleManager.getInstance().styles.getFontFamily());
                s.setSpan(new Fonts.CustomTypefaceSpan("", vfont), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getSupportActionBar().setTitle(s);
    }

    @Override
    public final void onContentItemLoaded(ContentItem item) {
        // Global params first, then the page labels, then the content params, which are merged
        // last and so override any matching key. The same map feeds both the state call and the
        // event6 action.
        HashMap<String, Object> data = AdobeAnalytics.getInstance().buildGlobalParams(this);
        data.put("s.prop3", "Detail");
        data.put("eVar1", "Detail");
        data.putAll(AdobeAnalytics.getInstance().buildContentParams(item));
        Analytics.trackState("Detail", data);
        Analytics.trackAction("event6", data);
    }

    @Override
    public final void onUpdateList(String action, ContentItem item) {
        HashMap<String, Object> data = AdobeAnalytics.getInstance().buildGlobalParams(this);
        data.put("s.prop3", "Detail");
        data.put("eVar1", "Detail");
        // The item is optional. A null item sends only the global and page fields.
        if (item != null) {
            data.putAll(AdobeAnalytics.getInstance().buildContentParams(item));
        }
        Analytics.trackAction(action, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the play view, which may still be disabled after returning from the player or
        // a dialog.
        if (playButton != null) {
            playButton.setEnabled(true);
        }

        // register the VideoCastConsumer
        if (castConsumer != null) {
            castManager.addVideoCastConsumer(castConsumer);
        }
    }

    @Override
    public final void onItemClick(View view, ContentItem item) {
        // Stored before branching because startPlayer and the event handlers read these fields
        // later.
        this.content = item;
        this.playButton = view;
        this.playButton.setEnabled(false);

        // Any type other than Movie or Episode skips the version and authorisation checks.
        if (this.content.getContentType() != ContentItem.ContentType.Movie && this.content.getContentType() != ContentItem.ContentType
                .Episode) {
            startPlayer();
        } else {

            // Below API 19, movies and episodes are refused with a dialog. The dialog is skipped
            // while the activity is finishing so no window is attached to a closing screen.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(AppConfig.Localizer.getInstance().getString(R.string.android_version_not_compatible));
                builder.setCancelable(true);
                builder.setNeutralButton(AppConfig.Localizer.getInstance().getString(R.string.button_close), null);

                if (!isFinishing()) {
                    builder.create().show();
                }

                playButton.setEnabled(true);
            } else {
                // The button is re-enabled as soon as this call returns, not when an authorisation
                // answer arrives.
                TrackerHolder.getUserSession().checkAuthorisation(this);
                if (playButton != null) {
                    playButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are handled only while the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so the consumer is registered only while the screen is in the
        // foreground.
        if (castConsumer != null) {
            castManager.removeVideoCastConsumer(castConsumer);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The consumer was already removed from castManager in onPause. This only drops the
        // reference.
        if (castManager != null) {
            castConsumer = null;
        }
    }

    /**
     * Lets other components re-enable the clicked view once a play attempt ends.
     */
    public void onEvent(EnablePlayEvent event) {
        if (playButton != null) {
            playButton.setEnabled(true);
        }
    }

    private void startPlayer() {
        Intent player = new Intent(this, PlayerActivity.class);
        // SINGLE_TOP reuses a PlayerActivity already on top instead of stacking a second one.
        player.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            // The item travels to the player as a JSON string. If serialisation fails, the catch
            // shows a toast and nothing is launched.
            player.putExtra("item", JacksonFactory.getDefaultInstance().toString(content));

            // The parental check runs only when the item has details with a non-empty legal
            // rating. A blocked item gets ParentalControlDialog holding the prepared intent, and
            // every other case starts the player directly.
            if (content.getDetails() != null && !TextUtils.isEmpty(content.getDetails().getLegalRating())) {
                if (TrackerHolder.getUserSession().isParentalBlocked(content.getContentType(), content.getDetails()
                        .getLegalRating())) {
                    ParentalControlDialog.newInstance(player).show(getSupportFragmentManager(), "parental");
                } else {
                    startActivity(player);
                }
            } else {
                startActivity(player);
            }

            // Re-enabled whether the player started or the parental dialog was shown.
            if (playButton != null) {
                playButton.setEnabled(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "content open failure", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Refresh and reload events are handled identically, by refreshing the fragment's progress.
     */
    public void onEvent(DetailRefreshEvent event) {
        refreshDetailFragment();
    }

    public void onEvent(DetailReloadEvent event) {
        refreshDetailFragment();
    }

    public void onEvent(IndexedName name) {
        // Index 0 is a refusal. For example, index 0 with an empty name shows the
        // hbo_not_authorised message and re-enables the view. Any other index starts the player
        // for the stored content.
        if (name.index == 0) {
            if (TextUtils.isEmpty(name.name)) {
                UIUtils.showErrorDialog(this, R.string.hbo_not_authorised);
            } else {
                UIUtils.showErrorDialog(this, name.name);
            }
            if (playButton != null) {
                playButton.setEnabled(true);
            }
        } else {
            startPlayer();
        }
    }

    private void refreshDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SeriesDetailFragment.class.getSimpleName());
        // Uses the same tag as onCreate. If no fragment is found, nothing is refreshed.
        if (fragment != null && fragment instanceof SeriesDetailFragment) {
            ((SeriesDetailFragment) fragment).refreshProgress();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close action exists only on phones, and onOptionsItemSelected finishes the activity
        // when it is picked.
        if (!isTablet) {
            getMenuInflater().inflate(R.menu.menu_detail, menu);
            menu.findItem(R.id.action_close).setIcon(new IconDrawable(this, Iconify.IconValue.zmdi_close).colorRes(R.color.action_bar_items)
                    .actionBarSize());
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the exit plays the slide-down animation with no enter
        // animation.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    @Override
    public final void onMediaRouteButton(final MediaRouteButton mediaRouteButton) {
        // The consumer captures this button and shows it only while a cast device is available.
        // INVISIBLE keeps the button's space in the layout.
        castConsumer = new VideoCastConsumerImpl() {

            @Override
            public void onCastAvailabilityChanged(boolean castPresent) {
                mediaRouteButton.setVisibility(castPresent ? View.VISIBLE : View.INVISIBLE);
            }

        };

        // Registered immediately so availability updates begin before the next onResume.
        castManager.addVideoCastConsumer(castConsumer);
        castManager.addMediaRouterButton(mediaRouteButton);
    }

}
