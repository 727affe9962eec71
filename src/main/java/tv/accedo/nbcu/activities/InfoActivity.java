/*
 * Shows informational pages such as about, help, privacy and terms, plus a contact action. On
 * tablets it builds a side list of options, styles them, tracks the current selection and loads
 * the about page by default. On phones it shows the single page named by the intent's "title" and
 * "url" extras. loadInfo either opens an email chooser or fetches the page from the API, and can
 * hand a URI to an external viewer. On phones, returning from that viewer closes this screen.
 * Login and logout events show or hide the tablet logout button.
 */
package tv.accedo.nbcu.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import java.util.HashMap;

import tv.accedo.nbcu.activities.base.NavigationActivity;
import tv.accedo.nbcu.analytics.AdobeAnalytics;
import tv.accedo.nbcu.analytics.GaTracker;
import tv.accedo.nbcu.config.AppConfig;
import tv.accedo.nbcu.config.SessionState;
import tv.accedo.nbcu.config.StyleManager;
import tv.accedo.nbcu.fragments.NoConnectionFragment;
import tv.accedo.nbcu.models.APIConstants;
import tv.accedo.nbcu.models.APIRequest;
import tv.accedo.nbcu.models.APIRequestListener;
import tv.accedo.nbcu.models.assets.Style;
import tv.accedo.nbcu.models.responses.MoreInfoResponse;
import tv.accedo.nbcu.tracking.AnalyticsTracker;
import tv.accedo.nbcu.types.LoginEvent;
import tv.accedo.nbcu.types.LogoutEvent;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Informational screen activity. In addition to standard navigation, it's able to show content from API and perform
 * miscellaneous actions (Contact email and direct web browsing).
 *
 */
public class InfoActivity extends NavigationActivity {

	/**
	 * All of these except selectedOption and selectedIndicator are assigned only in the tablet
	 * branch, so they stay null on phones.
	 */
	private View selectedOption, selectedIndicator, contentDivider, optionsList, contentLayout, logoutButton;
	TextView contentTitle, contentText;

	/**
	 * Request code for the external URI viewer; onActivityResult matches against this field.
	 */
	int requestCode = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		// An unparsable or missing colour is ignored and the layout's default background stays.
		try {
			getWindow().getDecorView().setBackgroundColor(Color.parseColor(StyleManager.getInstance().styles.getWindowBackgroundColor()));
		} catch (Exception e) {
		}

		contentText = (TextView) findViewById(R.id.contentText);
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		// The tablet layout holds the option list and logout button, and the phone layout does
		// not.
		if (isTablet) {
			contentTitle= (TextView) findViewById(R.id.contentTitle);
			contentDivider = findViewById(R.id.divider);
			StyleManager.getInstance().applyStyle(contentDivider, "more-info-content-divider");
			optionsList = findViewById(R.id.pagesList);
			StyleManager.getInstance().applyStyle(optionsList, "more-info-options");
			contentLayout = findViewById(R.id.contentLayout);
			StyleManager.getInstance().applyStyle(contentLayout, "more-info-content-background");
			logoutButton = findViewById(R.id.logoutButton);
			// Initial visibility follows the session token; later LoginEvent and LogoutEvent
			// toggle it.
			logoutButton.setVisibility(SessionState.SessionHolder.getInstance().hasUserToken() ? View.VISIBLE : View.GONE);
			Style borderStyle = StyleManager.getInstance().getStyle("logout-button-border");
			if (borderStyle != null) {
				// A background that is not a GradientDrawable, or a bad colour, leaves the default
				// border.
				try {
					((GradientDrawable)logoutButton.getBackground()).setStroke(1, Color.parseColor(borderStyle.getBackgroundColor()));
				} catch (Exception e) {
				}
			}
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsTracker.TrackerHolder.getUserSession().logout(v.getContext());
				}
			});
			// Children that are ViewGroups or tagged "moreInfoOptionSelector" get the divider
			// style; a child matching both is styled twice.
			LinearLayout layout = (LinearLayout) optionsList;
			for (int i = 0, c = layout.getChildCount(); i < c; i++) {
				View child = layout.getChildAt(i);
				if (child instanceof ViewGroup) {
					StyleManager.getInstance().applyStyle(child, "more-info-options-divider");
				}
				Object tag = child.getTag();
				if (tag != null && tag.equals("moreInfoOptionSelector")) {
					StyleManager.getInstance().applyStyle(child, "more-info-options-divider");
				}
			}
			setupNavigation(AppConfig.Localizer.getInstance().getString(R.string.app_name));

			// Shared by all five options. It deselects the previous option, chooses the indicator
			// whose string resource equals the view's tag (ignoring case), and then loads that
			// page. An empty tag means contact.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					selectedOption.setSelected(false);
					// Save the selected option
					selectedOption = view;
					selectedOption.setSelected(true);
					StyleManager.getInstance().applyStyle(selectedIndicator, "more-info-selector-false");
					// If the tag matches none of the cases, selectedIndicator is not reassigned,
					// so the old indicator is restyled as selected.
					String url = (String)view.getTag();
					if (url.equalsIgnoreCase(getString(R.string.info_url_about))) {
						selectedIndicator = findViewById(R.id.info_about_selector);
					} else if (url.equalsIgnoreCase(getString(R.string.info_url_help))) {
						selectedIndicator = findViewById(R.id.info_help_selector);
					} else if (url.equalsIgnoreCase(getString(R.string.info_url_privacy))) {
						selectedIndicator = findViewById(R.id.info_privacy_selector);
					} else if (url.equalsIgnoreCase(getString(R.string.info_url_terms))) {
						selectedIndicator = findViewById(R.id.info_terms_selector);
					} else if (TextUtils.isEmpty(url)) {
						selectedIndicator = findViewById(R.id.info_contact_selector);
					}
					StyleManager.getInstance().applyStyle(selectedIndicator, "more-info-selector-true");
					loadInfo(url);

					// Non-TextView options throw here; the catch skips tracking without blocking
					// the load.
					try {
						AdobeAnalytics.getInstance().trackEvent(InfoActivity.this, "More Info", ((TextView)view).getText().toString());
					} catch (ClassCastException e) {
						e.printStackTrace();
					}

				}
			};
			// About is the default, so its page loads and its indicator is styled as selected
			// before any click.
			View about = findViewById(R.id.info_about);
			about.setOnClickListener(listener);
			loadInfo((String)about.getTag());
			// We save the selected option because when we will click over another option we need this reference.
			selectedOption = about;
			selectedOption.setSelected(true);
			AdobeAnalytics.getInstance().trackEvent(InfoActivity.this, "More Info", ((TextView)about).getText().toString());

			selectedIndicator = findViewById(R.id.info_about_selector);
			StyleManager.getInstance().applyStyle(selectedIndicator, "more-info-selector-true");

			findViewById(R.id.info_help).setOnClickListener(listener);
			findViewById(R.id.info_privacy).setOnClickListener(listener);
			findViewById(R.id.info_terms).setOnClickListener(listener);
			findViewById(R.id.info_contact).setOnClickListener(listener);
			StyleManager.getInstance().applyStyle(findViewById(R.id.info_help_selector), "more-info-selector-false");
			StyleManager.getInstance().applyStyle(findViewById(R.id.info_privacy_selector), "more-info-selector-false");
			StyleManager.getInstance().applyStyle(findViewById(R.id.info_terms_selector), "more-info-selector-false");
			StyleManager.getInstance().applyStyle(findViewById(R.id.info_contact_selector), "more-info-selector-false");
			((TextView)findViewById(R.id.versionText)).setVisibility(View.GONE);
		} else {
			// Phones get the page name and title from the launching intent's extras.
			setupNavigation(getIntent().getStringExtra("title"));
			loadInfo(getIntent().getStringExtra("url"));
			AdobeAnalytics.getInstance().trackEvent(InfoActivity.this, "More Info", getIntent().getStringExtra("title"));
		}

		// Omniture Tracking
		// Pass context & sub section to track the More Info section stats
		AdobeAnalytics.getInstance().trackEvent(this, "More Info", null);

		//GA Tracking
		GaTracker.getInstance(getApplicationContext()).sendScreenView("More Info");
	}

    /**
     * Loads the information contents. It can be about, help, privacy or open the E-Mail client to contact the T.V. station.
     *
     * @param page a {@link String} identifying the page to be shown (about, contact, terms, etc)
     */
	private void loadInfo(final String page) {
		// Null or empty page means contact: an email is composed instead of fetching content.
		if (TextUtils.isEmpty(page)) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { AppConfig.Localizer.getInstance().getString(R.string.info_contact_email) });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppConfig.Localizer.getInstance().getFormattedString(R.string.info_contact_subject, AppConfig.Localizer.getInstance().getString(R.string.app_name)));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			startActivity(Intent.createChooser(emailIntent, ""));
		} else {
			 // The API's "get_page" call takes the page name as its "name" parameter.
			 HashMap<String, String> params = new HashMap<String, String>();
			 params.put("name", page);

			APIRequest request = new APIRequest<MoreInfoResponse>(MoreInfoResponse.class, "get_page", params);
	        // The cache key includes the page name, so each page is cached separately.
	        // ALWAYS_EXPIRED makes RoboSpice treat any cached copy as stale and fetch again.
	        spiceManager.execute(request, APIConstants.CACHE_DIR + "moreInfo"+page, DurationInMillis.ALWAYS_EXPIRED, new APIRequestListener<MoreInfoResponse>() {
				@Override
				protected void onAPISuccess(MoreInfoResponse response) {
					// Any exception while filling the views is swallowed, leaving the screen as
					// far as it got.
					try {
						// Checked against the resource here rather than the isTablet field;
						// contentTitle exists only in the tablet layout.
						if (getResources().getBoolean(R.bool.isTablet)) {
							contentTitle.setText(response.getTitle());
						}
						contentText.setText(response.getContent() != null ? Html.fromHtml(response.getContent()) : "");
						// A page with no body but a URI is opened externally.
						// startActivityForResult is used so onActivityResult can react when the
						// user returns.
						if (TextUtils.isEmpty(response.getContent()) && !TextUtils.isEmpty(response.getUri())) {
							Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUri()));
							startActivityForResult(sendIntent, requestCode);
						}
						contentDivider.setVisibility(View.VISIBLE);
					} catch (Exception e) {	}
				}

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					// Only no-network failures show the retry screen, and retry reloads the same
					// page; other failures are left unreported here.
					if (spiceException instanceof NoNetworkException) {
						showNoConnection(new NoConnectionFragment.OnRetryListener() {
							@Override
							public void onRetry() {
								loadInfo(page);
							}
						});
					}
				}

				@Override
				protected void onAPIError(String errorMessage) {
					// Skipping the error when finishing avoids showing UI on a closing activity.
					if (!isFinishing()) {
						showApiErrorOnboarding();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the field, so this.requestCode is the one sent to the URI viewer.
		// Phones have nothing else to show after it, so returning closes the screen.
		if (!isTablet && requestCode == this.requestCode) {
			this.onBackPressed();
		}
	}

    /**
     * Show logout button.
     * @param event event triggered on login
     */
	@Override
	public void onEvent(LoginEvent event) {
		super.onEvent(event);
		// logoutButton is found only on tablets, so the check avoids touching a null view on
		// phones.
		if (isTablet) {
            logoutButton.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Hide logout button.
     * @param event event triggered on logout
     */
	@Override
	public void onEvent(LogoutEvent event) {
		super.onEvent(event);
		// The same tablet-only guard as the login handler.
		if (isTablet) {
            logoutButton.setVisibility(View.GONE);
        }
	}
    
}
