/*
 * Robolectric tests of the launch path and the beacon path. They cover MainActivity with and
 * without beacon extras and BeaconService's scanner settings. They also check what entering a
 * known or unknown region produces once the server's reply has been handed on, and both buttons of
 * CallDialogActivity. region() builds the region for one beacon with the fixed UUID and major
 * 3701, varying only the minor.
 */
package travel.itours.omura.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartAndBeaconTest {
    @Rule
    public ApiServer server = new ApiServer();

    private final Application app = RuntimeEnvironment.getApplication();

    private static Region region(int minor) {
        // The region id repeats the major and minor, so each minor gives a distinct region.
        return new Region("itours-3701-" + minor, Identifier.parse("33741b27-0000-4df5-a9be-4675122d84ed"),
                Identifier.parse("3701"), Identifier.parse(Integer.toString(minor)));
    }

    @Test
    public void launchStartsBeaconServiceAndOffersStampRally() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service start is only recorded on the application shadow, not run.
        assertEquals(BeaconService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Without beacon_flag, nothing besides the service is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(StampActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beaconExtrasOpenTheObject() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("beacon_flag", 1)
                .putExtra("beacon_object_id", "204");
        // beacon_flag 1 makes onCreate open the detail screen straight away.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("204", detail.getStringExtra("ShopId"));
    }

    @Test
    public void serviceWatchesIBeacons() {
        Robolectric.buildService(BeaconService.class).create();
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        boolean iBeacon = false;
        for (BeaconParser parser : manager.getBeaconParsers()) {
            // At least one registered parser must match type code 0x0215, the iBeacon layout.
            iBeacon |= parser.getMatchingBeaconTypeCode() == 0x0215;
        }
        assertTrue(iBeacon);
        // Scans are spaced 3000 ms apart both in the foreground and in the background.
        assertEquals(3000, manager.getForegroundBetweenScanPeriod());
        assertEquals(3000, manager.getBackgroundBetweenScanPeriod());
    }

    @Test
    public void knownBeaconShowsItsMessageAndNotification() throws Exception {
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        // Entering the region sends a request with returnId 99 through BeaconService.ht, and
        // finish runs showMessage.
        service.didEnterRegion(region(2));
        ApiServer.finish(BeaconService.ht);

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(CallDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The message and object id 204 come from the server's reply for minor 2.
        assertEquals("Welcome to Omura Station!", dialog.getStringExtra("msg"));
        assertEquals("204", dialog.getStringExtra("beacon_object_id"));

        // The notification is posted under id 1.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Welcome to Omura Station!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("長崎 おおむら よかトコなび", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Sound, lights and vibration use the defaults, and auto-cancel clears the notification
        // when tapped.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, notification.defaults);
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A tap opens MainActivity with beacon_flag 1, the path checked in
        // beaconExtrasOpenTheObject.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("beacon_flag", 0));
        assertEquals("204", tap.getStringExtra("beacon_object_id"));
        service.didExitRegion(region(2));
    }

    @Test
    public void unknownBeaconShowsNothing() throws Exception {
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        // The server has no beacon for minor 50.
        service.didEnterRegion(region(50));
        ApiServer.finish(BeaconService.ht);
        // So neither the dialog nor a notification appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void callDialogCancelsOrStartsTheApp() {
        Intent intent = new Intent(app, CallDialogActivity.class).putExtra("msg", "Welcome!")
                .putExtra("beacon_object_id", "201");
        CallDialogActivity cancelled = Robolectric.buildActivity(CallDialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome!", shadowOf(dialog).getMessage().toString());
        // The negative button finishes the dialog activity and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        CallDialogActivity started = Robolectric.buildActivity(CallDialogActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(started).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The positive button passes start 1 along with the beacon extras. MainActivity turns
        // these into a detail screen for object 201.
        assertEquals(1, main.getIntExtra("start", 0));
        assertEquals(1, main.getIntExtra("beacon_flag", 0));
        assertEquals("201", main.getStringExtra("beacon_object_id"));
    }
}
