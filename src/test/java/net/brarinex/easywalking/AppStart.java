/*
 * Runs the app under Robolectric from its launch intent and follows it screen by screen. Each pass
 * builds the activity that the current intent names, prints its texts, taps through the guide if
 * one shows, then advances the looper until the app starts another activity. Once the main
 * activity is reached, it waits for the map's bike and park markers. It then prints the map's
 * state, any dialog showing and any activity started over the main screen. Location and Bluetooth
 * LE are set before the first activity so the screens find them when they start.
 */
package net.brarinex.easywalking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;

import java.time.Duration;

import net.brarinex.easywalking.activity.MainActivity;
import net.brarinex.easywalking.service.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app (scripts/start-app.sh; not one of the tests): the stand-in backend on 127.0.0.1
 * (TestApp points the app's "IP" setting at it), then the launcher activity the manifest names,
 * on a device with Bluetooth LE whose location is at the seeded bikes. It goes through the screens
 * as a first-time user does (the guide's last page, its start button) until the main screen has
 * loaded its map, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Binding to BleService returns the binder of a service set up here, so the main screen's
        // bindService call gets a connection.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The fix comes from the lat and lon system properties, defaulting to the same coordinates
        // that phoneByTheBikes uses.
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "22.5431")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lon", "114.0579")));
        shadowOf(lm).simulateLocation(fix);
        System.out.println("backend: " + TestApp.baseUrl + "   location: " + fix.getLatitude() + "," + fix.getLongitude());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // At most 10 screens are followed; the loop also ends as soon as the current screen is the
        // main activity.
        for (int step = 0; step < 10 && !(screen instanceof MainActivity); step++) {
            // setup() takes the activity through create, start and resume, so anything it starts
            // while opening is already recorded.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            show(screen);
            ViewPager guide = (ViewPager) screen.findViewById(R.id.viewPager);
            if (guide != null && !screen.isFinishing()) {
                // Jumps straight to the last page, then clicks img_ag_btn as a user would there.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                System.out.println("  (swipes to the last guide page and taps its start button)");
                screen.findViewById(R.id.img_ag_btn).performClick();
            }
            // Cleared so the wait below can tell whether this screen started a new activity.
            intent = null;
            // Up to 100 rounds, each moving the main looper's clock on by 100 ms, so a start
            // posted with a delay of up to about 10 s is still caught.
            for (int t = 0; t < 100 && intent == null && !(screen instanceof MainActivity); t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                intent = shadowOf(app).getNextStartedActivity();
            }
            // No new activity and no main screen means the flow has stopped, so the loop ends.
            if (intent == null && !(screen instanceof MainActivity)) {
                break;
            }
        }
        MainActivity main = (MainActivity) screen;
        BaiduMap map = main.mapFragment.baiduMap;
        // One second of looper time lets the main screen's start-up posts run before the marker
        // polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls up to 300 times with 20 ms of real sleep each, since the data arrives from
        // OkHttp's threads; both the bikeIcon and parkIcon sets must be non-empty for the loop to
        // end early.
        for (int t = 0; t < 300 && (map.markers("bikeIcon").isEmpty() || map.markers("parkIcon").isEmpty()); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        show(main);
        System.out.println("  map: centre " + map.status.target + ", " + map.overlays.size() + " overlays");
        for (Marker m : map.markers(null)) {
            System.out.println("    marker " + m.getTitle() + " at " + m.getPosition());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                System.out.println("  dialog on top (" + d.getClass().getSimpleName() + "):");
                print(d.getWindow().getDecorView(), "    ");
            }
        }
        // Drains every activity start still queued and prints each one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  opens over it: " + next.getComponent().getShortClassName());
        }
    }

    private static void show(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishes at once)" : ""));
        print(screen.getWindow().getDecorView(), "    ");
    }

    /** The texts a user sees on the screen. */
    private static void print(View v, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty TextView falls through to its content description; children print at the same
        // indent, so the output is a flat list.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + "[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
