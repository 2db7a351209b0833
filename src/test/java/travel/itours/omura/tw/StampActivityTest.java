/*
 * Robolectric tests drive StampActivity against the API server run by ApiServer. Entries are
 * addressed by their place in the list reply. Button 0 is help, and each entry adds a row button
 * and an action button, so entry e has its row at 1 + 2e and its action at 2 + 2e. Started
 * activities are read from the shadow instead of being launched, and WebActivity is built from a
 * captured intent to see which URL it actually loads.
 */
package travel.itours.omura.tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The stamp rally of stubs/api_data.json: camera, SNS, quiz, check-in and check-in near a spot (gps 1). */
@RunWith(RobolectricTestRunner.class)
public class StampActivityTest {
    /**
     * Entry positions in the list reply, used as the argument of action().
     */
    private static final int CAMERA = 0, SNS = 1, QUIZ = 2, CHECK_IN = 3, CHECK_IN_GPS = 4;

    /**
     * Started before and stopped after every test.
     */
    @Rule
    public ApiServer server = new ApiServer();

    private ActivityController<StampActivity> controller;
    private StampActivity stamp;

    private void open() throws Exception {
        // setup() runs create through resume, which sends the first list request through
        // StampActivity.ht.
        controller = Robolectric.buildActivity(StampActivity.class).setup();
        stamp = controller.get();
        // ht is static and holds only the latest task, so this must run before anything else sends
        // a request.
        ApiServer.finish(StampActivity.ht);
    }

    /** The help button, then the row and action button of each entry, then the complete button. */
    private List<MyImageButton> buttons() {
        List<MyImageButton> buttons = new ArrayList<MyImageButton>();
        // Only direct children of scrollView are counted.
        for (int i = 0; i < StampActivity.scrollView.getChildCount(); i++) {
            if (StampActivity.scrollView.getChildAt(i) instanceof MyImageButton) {
                buttons.add((MyImageButton) StampActivity.scrollView.getChildAt(i));
            }
        }
        return buttons;
    }

    private View action(int entry) {
        // QUIZ (2) gives 2 + 4 = 6, the action button of the third entry.
        return buttons().get(2 + 2 * entry);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < StampActivity.scrollView.getChildCount(); i++) {
            if (StampActivity.scrollView.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) StampActivity.scrollView.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** Waits for the record request, then for the list reload that it hands on to. */
    private void recorded() throws Exception {
        // The first finish runs the record reply's hand-on, StampActivity.loadData, which puts a
        // new task in ht. The second finish waits on that new task.
        ApiServer.finish(StampActivity.ht);
        ApiServer.finish(StampActivity.ht);
    }

    private Intent started() {
        return shadowOf(stamp).getNextStartedActivity();
    }

    private ShadowActivity.IntentForResult startedForResult() {
        return shadowOf(stamp).getNextStartedActivityForResult();
    }

    private void click(int button) {
        // Uses the most recently shown dialog. idle() runs whatever its click handler posts to the
        // main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String urlShown(Intent web) {
        // Building WebActivity checks the URL it really loads, not just the intent's extras.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void opensWithScoreMessageAndEntries() throws Exception {
        open();
        List<String> texts = texts();
        assertTrue(texts.contains("点:0"));
        assertTrue(texts.contains("Collect 20 points at Omura's spots to complete the rally."));
        for (String title : new String[] {"Omura Park", "Nagasaki Airport", "Omura Shrine", "Omura Station", "Kotsu Mountain"}) {
            assertTrue(title, texts.contains(title));
        }
        // Eleven buttons: help plus five entries with two buttons each. The complete button is not
        // there yet.
        assertEquals(11, buttons().size());
        // An action that has not been done keeps its click listener.
        assertTrue(action(CHECK_IN).hasOnClickListeners());

        // An entry without complete is drawn as not done, and the entries after it still are.
        shopDataObject.shopData.get(shopDataObject.shopList.get(CAMERA)).remove("complete");
        // showShop redraws from shopDataObject without a request, so the edited entry is used as
        // is.
        StampActivity.showShop();
        assertEquals(11, buttons().size());
        assertTrue(texts().contains("Kotsu Mountain"));

        // The header back button finishes the activity.
        stamp.findViewById(R.id.header_btn_back).performClick();
        assertTrue(stamp.isFinishing());
    }

    @Test
    public void checkInRecordsAndCompletesTheRally() throws Exception {
        open();
        action(CHECK_IN).performClick();
        recorded();
        // The check-in is worth 20 points, which meets the goal in the message.
        assertTrue(texts().contains("点:20"));
        assertFalse(action(CHECK_IN).hasOnClickListeners());
        // Reaching the goal adds a twelfth button, the complete button, at index 11.
        assertEquals(12, buttons().size());

        buttons().get(11).performClick();
        String url = urlShown(started());
        // The complete page gets appId and this install's did.
        assertEquals("https://stamp-tour.example/quiz_complete.php?appId=3&did=" + YoshizouUtil.getUUID(stamp), url);
    }

    @Test
    public void serverDownOpensAnEmptyList() throws Exception {
        // With the server stopped, the list request fails and the reply has no list. Nothing is
        // drawn, not even the score text.
        server.stop();
        open();
        assertTrue(texts().isEmpty());
    }

    @Test
    public void urlImageViewShowsAServedImage() throws Exception {
        final byte[] png = Files.readAllBytes(new File("res/drawable/icon.png").toPath());
        // Port 0 lets the system pick a free port, which getAddress() reports below.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        images.start();
        final List<String> completed = new ArrayList<String>();
        UrlImageView view = new UrlImageView(Robolectric.setupActivity(Activity.class));
        String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/icon.png";
        view.setImageUrl(url, new UrlImageView.OnImageLoadListener() {
            public void onStart(String url) {
            }

            public void onComplete(String url) {
                completed.add(url);
            }
        });
        // Polls up to 200 × 25 ms, about 5 s, idling the main looper each time so the posted
        // completion can run.
        for (int i = 0; i < 200 && completed.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        images.stop(0);
        assertEquals(url, completed.get(0));
        // The bitmap is the one decoded from the served icon file, 48 px wide.
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void helpAndQuizOpenTheirPages() throws Exception {
        open();
        buttons().get(0).performClick();
        // The help page gets only appId. The quiz page adds did and the entry's stamp_id.
        assertEquals("http://stamp-tour.example/stamp_help.php?appId=3", urlShown(started()));
        action(QUIZ).performClick();
        assertEquals("https://stamp-tour.example/quiz.php?appId=3&did=" + YoshizouUtil.getUUID(stamp) + "&stamp_id=13",
                urlShown(started()));
    }

    @Test
    public void rowOpensTheObjectDetail() throws Exception {
        open();
        // 1 + 2 × QUIZ is 5, the row button of the quiz entry.
        buttons().get(1 + 2 * QUIZ).performClick();
        Intent intent = started();
        assertEquals("203", intent.getStringExtra("ShopId"));
        // The detail screen built from that intent fetches object 203 with returnId 34, and finish
        // then runs showDetail.
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        ApiServer.finish(detail.ht);
        assertEquals("Omura Shrine", detail.name.getText().toString());
        assertEquals("The shrine of the Omura clan.", detail.desc.getText().toString());
    }

    private static Location fix(double lat, double lon) {
        // Accuracy and both timestamps are set so the fix looks current to the location code.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationCheckGatesTheAction() throws Exception {
        open();
        LocationManager locations = stamp.getSystemService(LocationManager.class);
        // 3 km from the spot: the Error dialog.
        action(CHECK_IN_GPS).performClick();
        shadowOf(locations).simulateLocation(fix(32.957, 130.0));
        // The fix is delivered through the main looper, so idle() is needed before the dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog far = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(far).getMessage().toString());
        // No record request was sent: ht still holds the list task, returnId 32.
        assertEquals(32, StampActivity.ht.returnId);

        // No fix within 15 s: the Error dialog again.
        action(CHECK_IN_GPS).performClick();
        // Idling advances 16 s of main-looper time, so the countdown ticks through a 15 s timeout
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog has appeared, not the one from the distant fix.
        assertNotSame(far, timeout);
        assertEquals("Error", shadowOf(timeout).getMessage().toString());

        // 300 m from the spot: the check-in is recorded.
        action(CHECK_IN_GPS).performClick();
        shadowOf(locations).simulateLocation(fix(32.9327, 130.0));
        shadowOf(Looper.getMainLooper()).idle();
        recorded();
        // This check-in is worth 10 points.
        assertTrue(texts().contains("点:10"));
        assertFalse(action(CHECK_IN_GPS).hasOnClickListeners());
    }

    @Test
    public void cameraPhotoIsSavedAndRecorded() throws Exception {
        open();
        action(CAMERA).performClick();
        ShadowActivity.IntentForResult camera = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The result arrives while the activity is paused, then it resumes, as when returning from
        // a real camera.
        controller.pause();
        shadowOf(stamp).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        controller.resume();
        // The photo is written under the app's files directory, with the two numbers in its name.
        assertTrue(new File(stamp.getFilesDir(), "images/stamp_5_201.jpg").length() > 0);
        recorded();
        // Once recorded, the camera action loses its listener.
        assertFalse(action(CAMERA).hasOnClickListeners());
    }

    @Test
    public void tweetRecords() throws Exception {
        open();
        action(SNS).performClick();
        // The neutral button picks one share path; facebookPostRecords takes the positive one.
        click(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult tweet = startedForResult();
        // The result for request code 1001 is what triggers the record request.
        assertEquals(1001, tweet.requestCode);
        shadowOf(stamp).receiveResult(tweet.intent, Activity.RESULT_OK, new Intent());
        recorded();
        assertFalse(action(SNS).hasOnClickListeners());
    }

    @Test
    public void facebookPostRecords() throws Exception {
        open();
        action(SNS).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult share = startedForResult();
        shadowOf(stamp).receiveResult(share.intent, Activity.RESULT_OK,
                new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        recorded();
        assertFalse(action(SNS).hasOnClickListeners());
    }

    @Test
    public void onClickBtn2ReturnsRetId2() throws Exception {
        open();
        stamp.onClickBtn2();
        // onClickBtn2 finishes with RESULT_OK and an intent carrying retId 2.
        assertEquals(Activity.RESULT_OK, shadowOf(stamp).getResultCode());
        assertEquals(2, shadowOf(stamp).getResultIntent().getIntExtra("retId", 0));
        assertTrue(stamp.isFinishing());
    }

    @Test
    public void recreatedActivityKeepsItsPendingAction() throws Exception {
        open();
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The pending social action is saved under this key, as NONE when nothing is waiting.
        assertEquals("NONE", saved.getString("com.facebook.samples.hellofacebook:PendingAction"));
        // recreate runs onCreate again, which sends a new list request through ht.
        controller.recreate();
        ApiServer.finish(StampActivity.ht);
        assertTrue(texts().contains("Omura Park"));
    }
}
