/*
 * Tests the app's behaviour end to end: each test sets the access points on ShadowWifiManager,
 * launches the real MainActivity from the manifest's launcher intent and then checks what the user
 * would see, such as toasts, list rows, permission requests and the detail text. Helpers build
 * ScanResults, drain the main looper and read list rows through the adapter. The activity
 * controllers are kept in fields so a test can pause, resume or destroy screens and check what
 * changes. Later scans reach the screens only through idle(), which advances the paused main
 * looper clock.
 */
package com.TelnoZo.all_wifi;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's jobs through its real activities, with Robolectric's ShadowWifiManager as the Wi-Fi
 * hardware: startScan delivers the scan results set on it as the scan-results broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class AllWifiTest {

    /**
     * JUnit makes a new instance for every test, so these fields and the shadow start over each
     * time.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final ShadowWifiManager wifi = shadowOf(wifiManager);
    /**
     * Kept so a test can drive the lifecycle after launch(); assigned only by launch().
     */
    private ActivityController<MainActivity> main;
    /**
     * Assigned by openDetail(), so it holds the most recently opened detail screen.
     */
    private ActivityController<WifiDetail> detailScreen;

    @Before
    public void noScanYet() {
        // The static list outlives a test instance, so it is cleared here; the search test's
        // first, pre-launch assertion relies on there being no earlier scan.
        WifiReceiver.scanResultSearchList = null;
    }

    /**
     * Fills only the fields the app shows; an empty SSID is what the tests expect to see listed as
     * "Unnamed".
     */
    private static ScanResult accessPoint(String ssid, String bssid, int level) {
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = ssid;
        scanResult.BSSID = bssid;
        scanResult.level = level;
        return scanResult;
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the given time while advancing the clock; 0 runs
        // only tasks already due, 500 or 1000 lets delayed rescans fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainActivity launch() {
        // Resolving through the package manager checks the manifest's launcher entry rather than
        // naming the class directly.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, so the launch-time scan
        // has begun.
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Delivers the scan-results broadcast posted by startScan so the list is filled before
        // returning.
        idle(0);
        return main.get();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter yields an empty list rather than a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are compared by the adapter items' toString, for example "home (-50 dBm)".
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    private static ListView wifiList(MainActivity activity) {
        return activity.findViewById(R.id.wifiList);
    }

    private static String lastRequestedPermission(MainActivity activity) {
        // Fails with a NullPointerException when no permission was requested at all.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    /** Taps a row as a user would and opens the screen that the tap started. */
    private TextView openDetail(Activity activity, ListView list, int position) {
        // The row view comes from the adapter itself, and the id passed is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Pops the intent, so a second call would see the next start rather than this one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiDetail.class.getName(), started.getComponent().getClassName());
        // The detail screen is built from the exact intent the app sent, so it sees only the
        // extras the app put there.
        detailScreen = Robolectric.buildActivity(WifiDetail.class, started).setup();
        return detailScreen.get().findViewById(R.id.text);
    }

    @Test
    public void startTurnsWifiOn() {
        // Wi-Fi starts off and permission is held, so the launch only has to turn Wi-Fi on.
        wifiManager.setWifiEnabled(false);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        launch();
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals("Turning WiFi ON...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPermissionIsAskedForAndItsGrantScans() {
        // Permission is not granted here, so launch shows the location toast and requests it with
        // code 1.
        wifi.setScanResults(Arrays.asList(accessPoint("home", "00:11:22:33:44:55", -50)));
        MainActivity activity = launch();
        assertEquals("location turned off", ShadowToast.getTextOfLatestToast());
        assertEquals(ACCESS_COARSE_LOCATION, lastRequestedPermission(activity));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] permissions = {ACCESS_COARSE_LOCATION};
        // Robolectric shows no dialog, so the result is delivered by hand; a denial must leave the
        // list empty.
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals(Arrays.asList(), rows(wifiList(activity)));
        // The closed permission dialog resumes the screen, which does not ask again.
        ShadowActivity.PermissionsRequest denied = shadowOf(activity).getLastRequestedPermission();
        // Unchanged identity proves the resume made no new request.
        main.pause().resume();
        assertSame(denied, shadowOf(activity).getLastRequestedPermission());

        // The shadow grant makes the permission really held, matching the GRANTED result that
        // follows.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(1, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(Arrays.asList("home (-50 dBm)"), rows(wifiList(activity)));
    }

    @Test
    public void liveListShowsEachAccessPointAndFollowsRepeatedScans() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // The second access point has no name and must be listed as "Unnamed".
        wifi.setScanResults(Arrays.asList(accessPoint("home", "00:11:22:33:44:55", -50),
                accessPoint("", "66:77:88:99:aa:bb", -70)));
        MainActivity activity = launch();
        assertEquals(Arrays.asList("home (-50 dBm)", "Unnamed (-70 dBm)"), rows(wifiList(activity)));

        wifi.setScanResults(Arrays.asList(accessPoint("home", "00:11:22:33:44:55", -61)));
        // Half a second is enough for the next scan to replace both rows.
        idle(500);
        assertEquals(Arrays.asList("home (-61 dBm)"), rows(wifiList(activity)));

        main.pause().stop().destroy();
        // After destroy no receiver may remain registered for scan results.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void scanButtonScansWithPermissionAndAsksForItWithout() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        MainActivity activity = launch();
        // Results are set after launch, so only the button's scan can show them.
        wifi.setScanResults(Arrays.asList(accessPoint("home", "00:11:22:33:44:55", -50)));
        activity.findViewById(R.id.scanBtn).performClick();
        idle(0);
        assertEquals(Arrays.asList("home (-50 dBm)"), rows(wifiList(activity)));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION);
        // With permission revoked the same button asks for it instead of scanning.
        activity.findViewById(R.id.scanBtn).performClick();
        assertEquals(ACCESS_COARSE_LOCATION, lastRequestedPermission(activity));
    }

    @Test
    public void tappedAccessPointShowsItsDetailAndFollowsLaterScans() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        wifi.setScanResults(Arrays.asList(accessPoint("office", "00:11:22:33:44:55", -60),
                accessPoint("", "66:77:88:99:aa:bb", -50)));
        MainActivity activity = launch();
        // Position 1 is the unnamed access point at -50 dBm.
        TextView detail = openDetail(activity, wifiList(activity), 1);
        // Mirrors the real lifecycle, in which the detail screen covers the list.
        main.pause().stop(); // covered by the detail screen
        assertEquals("SSID(name): Unnamed\n\nRSSI: -50 dBm\n\nDistance: 6.31 meter(s)"
                + "\n\nAccess Point Address: \n66:77:88:99:aa:bb", detail.getText().toString());

        wifi.setScanResults(Arrays.asList(accessPoint("", "66:77:88:99:aa:bb", -70)));
        idle(500);
        // The expected distances differ tenfold for a 20 dB drop: -50 gives 6.31 and -70 gives
        // 63.10.
        assertTrue(detail.getText().toString().contains("RSSI: -70 dBm\n\nDistance: 63.10 meter(s)"));

        // Out of range: the last known values stay.
        wifi.setScanResults(Arrays.asList(accessPoint("office", "00:11:22:33:44:55", -60)));
        idle(1000);
        assertTrue(detail.getText().toString().contains("RSSI: -70 dBm"));

        // Left briefly and back: the refresh goes on.
        detailScreen.pause();
        // New results arrive while paused; after resume, later scans must still reach the text.
        wifi.setScanResults(Arrays.asList(accessPoint("", "66:77:88:99:aa:bb", -80)));
        detailScreen.resume();
        idle(1000);
        assertTrue(detail.getText().toString().contains("RSSI: -80 dBm"));
    }

    @Test
    public void searchButtonLeadsToSearchableActivity() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        // This local hides the field of the same name within this test.
        ActivityInfo main = packageManager.getActivityInfo(
                new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        assertEquals(".SearchableActivity", main.metaData.getString("android.app.default_searchable"));
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
        ActivityInfo searchable = packageManager.resolveActivity(search, PackageManager.GET_META_DATA).activityInfo;
        assertEquals(SearchableActivity.class.getName(), searchable.name);
        // The search intent must resolve to SearchableActivity carrying the searchable XML.
        assertEquals(R.xml.searchable, searchable.metaData.getInt("android.app.searchable"));

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // No assertion follows: the test passes as long as the click throws nothing.
        launch().findViewById(R.id.show_dialog_button).performClick();
    }

    private static SearchableActivity search(Intent intent) {
        // Runs the full start-up sequence so the activity handles its intent before returning.
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    private static Intent query(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    @Test
    public void searchListsMatchingAccessPointsAndOpensTheirDetail() {
        // Before any scan the search shows no rows.
        assertEquals(Arrays.asList(), rows(search(query("home")).findViewById(R.id.searchResultList)));

        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        wifi.setScanResults(Arrays.asList(accessPoint("office", "00:11:22:33:44:55", -60),
                accessPoint("home", "66:77:88:99:aa:bb", -50)));
        launch();
        // An intent without the search action lists nothing, even after a scan.
        assertEquals(Arrays.asList(), rows(search(new Intent()).findViewById(R.id.searchResultList)));

        // "HO" must match "home" but not "office", so the match ignores case.
        SearchableActivity activity = search(query("HO"));
        ListView results = activity.findViewById(R.id.searchResultList);
        assertEquals(Arrays.asList("home (-50 dBm)"), rows(results));
        assertEquals("SSID(name): home\n\nRSSI: -50 dBm\n\nDistance: 6.31 meter(s)"
                + "\n\nAccess Point Address: \n66:77:88:99:aa:bb", openDetail(activity, results, 0).getText().toString());
    }
}
