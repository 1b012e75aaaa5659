/*
 * Robolectric tests for the exit screen and for the request helper. Before each test a local
 * Python static HTTP server is started on a free port, serving stubs/apps-server.
 * AppConfig.appsServer is pointed at it and the PreferenceStore singleton is reset, so cached app
 * lists and fetch times never carry over between tests. Screens are opened the way the app opens
 * them, through Back on the home screen. Tests that need the network sleep and idle the main
 * looper until background results arrive, and the cache helpers write the same JSON shape and time
 * format the screen reads, so a test can choose a fresh or a stale cache.
 */
package garrerel.djsongmixer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.api.ApiRequest;
import garrerel.djsongmixer.api.AppConfig;
import garrerel.djsongmixer.gcm_notification.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class BackActivityTest {

    /**
     * Toast text the screen shows when no activity can open a link.
     */
    private static final String NO_STORE = "You don't have Google Play installed";
    private Process server;
    private PreferenceStore prefs;

    /** Starts the apps server stand-in (stubs/apps-server) on this machine and points the app at it. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port. -u keeps Python's output unbuffered so the first
        // line can be read at once, and merging the error stream makes sure that line reaches
        // getInputStream.
        server = new ProcessBuilder("python3", "-u", "-m", "http.server", "0", "--bind", "127.0.0.1",
                "--directory", "stubs/apps-server").redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, so the server is listening
        // before the test goes on.
        String banner = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Keeps only the digits after " port ". A line containing "port 54321 (" gives 54321.
        String port = banner.replaceAll(".* port (\\d+) .*", "$1");
        AppConfig.appsServer = "http://127.0.0.1:" + port + "/";
        // Clearing the static instance makes getInstance build a store on this test's application
        // instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server process; the next setUp sets AppConfig.appsServer again.
        server.destroy();
    }

    /** Opens the exit screen the way the app does: Back on the home screen. */
    private BackActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent the home screen really started is replayed to build the screen under test, so
        // it gets the same intent as in the app.
        home.onBackPressed();
        return Robolectric.buildActivity(BackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static int count(BackActivity screen, int grid) {
        GridView view = (GridView) screen.findViewById(grid);
        // A grid with no adapter yet counts as empty, so wait loops can poll before the fetch has
        // set one.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** Lets the fetch thread finish and its grid updates reach the UI thread. */
    private static void awaitFetch(BackActivity screen) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, until the bottom grid holds 4 apps. Idling
        // the main looper runs the UI updates the fetch thread posted.
        for (int i = 0; i < 100 && count(screen, R.id.gvAppList2) != 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a cache in the screen's JSON shape, with apps named Cached 0 to Cached (apps - 1),
     * each with its own market link and the icon c.png.
     */
    private static String cache(int apps) {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < apps; i++) {
            json.append(i == 0 ? "" : ",").append("{\"application_name\":\"Cached ").append(i)
                    .append("\",\"application_link\":\"market://details?id=cached").append(i)
                    .append("\",\"icon\":\"c.png\"}");
        }
        return json.append("]}").toString();
    }

    private void cacheFetchedHoursAgo(int hours) {
        prefs.putString("exit_json", cache(11));
        // Sets the fetch time hours back. For example, 6 gives a time 21,600,000 ms before now,
        // written in the day-month-year pattern the screen parses.
        prefs.putString("time_of_get_app_EXIT", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - hours * 3600000L)));
    }

    @Test
    public void emptyCacheIsFetchedSavedAndShownInThreeGrids() throws Exception {
        BackActivity screen = open();
        awaitFetch(screen);
        // Freshly fetched data is split into grids of 6, 4 and 4 apps.
        assertEquals(6, count(screen, R.id.gvAppList));
        assertEquals(4, count(screen, R.id.gvAppList1));
        assertEquals(4, count(screen, R.id.gvAppList2));
        // With 6 and 4 apps in the first two grids, the bottom grid begins with the eleventh app,
        // Demo App 11.
        assertEquals("Demo App 11", BackActivity.bottomNames.get(0));
        // The raw response is stored as the cache and the fetch time is recorded, so a later open
        // within the freshness window can skip the request.
        assertTrue(prefs.getString("exit_json").contains("Demo App 14"));
        assertFalse(prefs.getString("time_of_get_app_EXIT").isEmpty());
        // The first cell's icon: the stand-in's app1.png, a 40 px square of #d82b2b.
        ImageView icon = (ImageView) ((GridView) screen.findViewById(R.id.gvAppList)).getChildAt(0)
                .findViewById(R.id.ivAppIcon);
        // Icons load on their own threads. This waits up to about 5 s for a decoded bitmap to
        // replace the placeholder.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(40, bitmap.getWidth());
        // Reading the centre pixel checks the decoded image itself, not just its size.
        assertEquals(0xffd82b2b, bitmap.getPixel(20, 20));
    }

    @Test
    public void anEmptyAnswerIsNotFetchedAgain() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // A separate JDK HttpServer on a free port answers every path with 200 and no body, and
        // counts the requests.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        AppConfig.appsServer = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        BackActivity screen = open();
        // Allows about 1 s of background time and UI turns, long enough for a repeated fetch to
        // show up in the count.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        empty.stop(0);
        // Only one request was made: an empty answer is not fetched again, and no grid is filled.
        assertEquals(1, requests.get());
        assertEquals(0, count(screen, R.id.gvAppList));
    }

    @Test
    public void freshCacheIsShownWithoutARequest() throws Exception {
        // Five hours old is still inside the screen's freshness window, so the cache is shown and
        // nothing is fetched.
        cacheFetchedHoursAgo(5);
        BackActivity screen = open();
        // The 11 cached apps fill the grids with 6 and 4, leaving only Cached 10 for the bottom
        // grid.
        assertEquals(1, count(screen, R.id.gvAppList2));
        assertEquals("Cached 10", BackActivity.bottomNames.get(0));
        // Waits in case a background fetch was started; the stored JSON must still be exactly the
        // cache written above.
        Thread.sleep(300);
        assertEquals(cache(11), prefs.getString("exit_json"));
    }

    @Test
    public void sixHourOldCacheIsFetchedAgainWhenOnline() throws Exception {
        // Six hours is old enough to fetch again; the five-hour test checks the other side of that
        // boundary.
        cacheFetchedHoursAgo(6);
        BackActivity screen = open();
        awaitFetch(screen);
        assertEquals(4, count(screen, R.id.gvAppList2));
        // The server's response has replaced the cached list.
        assertNotEquals(cache(11), prefs.getString("exit_json"));
    }

    @Test
    public void offlineTheOldCacheIsShown() throws Exception {
        cacheFetchedHoursAgo(7);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen must not fetch, even though a seven-hour-old cache is
        // stale.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BackActivity screen = open();
        // The stale cache is still shown: 11 apps leave one for the bottom grid.
        assertEquals(1, count(screen, R.id.gvAppList2));
        Thread.sleep(300);
        assertEquals(cache(11), prefs.getString("exit_json"));
    }

    private static Intent tapApp(BackActivity screen, int grid, int position) {
        GridView view = (GridView) screen.findViewById(grid);
        // Clicks by position with no view, which is what the grid's item listener receives.
        // Returns the intent that was started, or null if none was.
        view.performItemClick(null, position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void tappingAnAppOpensItsLinkOrToastsWhenNothingCan() throws Exception {
        BackActivity screen = open();
        awaitFetch(screen);
        Intent intent = tapApp(screen, R.id.gvAppList1, 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Position 1 of the middle grid is the eighth app overall, since the top grid holds the
        // first 6.
        assertEquals(Uri.parse("market://details?id=example.demo.app8"), intent.getData());

        // With activity checking on, starting an intent that no activity handles throws, and the
        // screen answers with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapApp(screen, R.id.gvAppList2, 0);
        assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStorePageOrToastsWhenNothingCan() {
        // A cache timed now keeps the screen from calling the server in tests that only press
        // buttons.
        cacheFetchedHoursAgo(0);
        BackActivity screen = open();
        screen.findViewById(R.id.btnRate).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse(AppConfig.rateUrl), intent.getData());
        // The store page opens in a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btnRate).performClick();
        assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yesClosesAndNoReopensTheHomeScreen() {
        cacheFetchedHoursAgo(0);
        BackActivity screen = open();
        screen.findViewById(R.id.btnYes).performClick();
        // Yes finishes the screen. No starts the home screen again and also finishes this one.
        assertTrue(screen.isFinishing());

        screen = open();
        screen.findViewById(R.id.btnNo).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        cacheFetchedHoursAgo(0);
        BackActivity screen = open();
        screen.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Letting 2000 ms pass expires the first press, so the next press counts as a first press
        // again and only the one after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedFromANotificationItHidesYesNoAndLeavesOnOnePress() {
        cacheFetchedHoursAgo(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackActivity.class)
                .putExtra("fromNotification", true);
        BackActivity screen = Robolectric.buildActivity(BackActivity.class, intent).setup().get();
        // The Yes/No row is hidden, and a single Back press is enough to leave.
        assertEquals(View.GONE, screen.findViewById(R.id.llConfirmExit).getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void requestHandsANon2xxStatusToOnFailure() {
        final int[] status = {0};
        // The server has no file at this path, so it answers 404. The call runs synchronously on
        // the test thread, so status is set when it returns.
        ApiRequest.request("", "exit_9/unknown", false, new ApiRequest.ResponseListener() {
            public void onSuccess(int statusCode, String response) {
                status[0] = statusCode;
            }

            public void onFailure(int statusCode, String message) {
                // Negating the status tells the two callbacks apart in one int: success leaves a
                // positive code and failure a negative one.
                status[0] = -statusCode;
            }
        });
        assertEquals(-404, status[0]);
    }
}
