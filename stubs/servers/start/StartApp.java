package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentapi.ContentApiServer;
import provider.ProviderServer;

/**
 * The start command (see README): starts the stand-in servers on loopback, binds the manifest's services as
 * Android would, launches the manifest's launcher activity under Robolectric and follows the activities it starts
 * until Home, printing each screen's title and visible texts. Not a test: run it by name (-Dtest=StartApp);
 * -Dqualifiers=sw600dp-land runs it as a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContentApiServer.start();
        ProviderServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers("+" + qualifiers);
        for (ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Service service = Robolectric.setupService(Class.forName(s.name).asSubclass(Service.class));
            ComponentName name = new ComponentName(app, s.name);
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            String shown = "";
            for (int quiet = 0; quiet < 100 && (intent = shadowOf(activity).getNextStartedActivity()) == null; quiet++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                String now = screen(activity);
                if (!now.equals(shown)) quiet = 0;
                shown = now;
            }
            System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n" + shown);
        }
    }

    /** The texts a user sees: the activity's window, then any dialog shown over it. */
    private static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) texts(dialog.getWindow().getDecorView(), texts);
        }
        return String.join("\n", texts);
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
