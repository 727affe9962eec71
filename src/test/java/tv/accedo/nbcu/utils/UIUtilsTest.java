package tv.accedo.nbcu.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nbcuni.ucplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import tv.accedo.nbcu.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

    private static final long HOUR = 3600000L;

    @Before
    public void packagedStrings() {
        AppConfig.Localizer.getInstance().resources = RuntimeEnvironment.getApplication().getResources();
        AppConfig.Localizer.getInstance().locale = Locale.ENGLISH;
    }

    @Test
    public void ordinalOfTheDayOfTheMonth() {
        assertEquals("1st", UIUtils.ordinal(1));
        assertEquals("2nd", UIUtils.ordinal(2));
        assertEquals("3rd", UIUtils.ordinal(3));
        assertEquals("11th", UIUtils.ordinal(11));
        assertEquals("22nd", UIUtils.ordinal(22));
    }

    @Test
    public void expiryAroundNow() {
        long now = System.currentTimeMillis();
        assertTrue(UIUtils.isExpired(now - 60000));
        assertFalse(UIUtils.isExpired(now + 60000));
        assertEquals("Expired", UIUtils.getExpiringText(now - 60000).toString());
        assertEquals("Expires in 3 days", UIUtils.getExpiringText(now + 3 * 24 * HOUR + HOUR).toString());
        assertEquals("Expires in 5 hours", UIUtils.getExpiringText(now + 5 * HOUR + 60000).toString());
    }

    @Test
    public void onboardingShowsTheOptionsTextAndItsButtonRunsTheListener() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        container.setVisibility(View.GONE);
        final boolean[] clicked = {false};

        UIUtils.showOnboardingView(container, UIUtils.OnboardingOptions.NO_NETWORK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("No connection", ((TextView) container.findViewById(R.id.onboardingTitle)).getText().toString());
        TextView button = (TextView) container.findViewById(R.id.onboardingButton);
        assertEquals("Retry", button.getText().toString());
        assertTrue(button.performClick());
        assertTrue(clicked[0]);
    }
}
