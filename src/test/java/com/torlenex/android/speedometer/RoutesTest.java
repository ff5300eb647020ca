/*
 * Robolectric tests of route recording, listing, map display, renaming and deleting, checked
 * through the UI and by direct SQL on "routeDb". setUp grants fine location, enables GPS and
 * builds RouteList. record() presses its record button, builds RouteRecordingService from the
 * intent RouteList sent, and feeds it simulated fixes. follow() builds the activity RouteList
 * started. backToList() returns that activity's result to RouteList, so follow must come first.
 * The tables touched are AllTables (Name, TableName), ActiveTable with its Recording column, and
 * one points table per route.
 */
package com.torlenex.android.speedometer;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Column list for building route tables by hand. It takes the same six values per row that the
     * Morning insert supplies.
     */
    private static final String POINTS = " (Name TEXT, Lat REAL, Lng REAL, Time TEXT, Distance REAL, RouteDate TEXT)";
    private Application app;
    private LocationManager lm;
    private RouteList list;
    /**
     * Kept in a field so a test can destroy the service, or read its start intent, after record()
     * returns.
     */
    private ServiceController<RouteRecordingService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        list = Robolectric.buildActivity(RouteList.class).setup().get();
    }

    /** Record on RouteList, run the started service, then n fixes 1 s apart, 0.001° north each. */
    private String record(int n) {
        list.findViewById(R.id.toolbar_add_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1. The restart test later redelivers the same intent with start id
        // 2.
        service = Robolectric.buildService(RouteRecordingService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < n; i++) {
            // Advancing the clock 1 s before each fix makes the stored Time count whole seconds.
            // For n = 6 the latitudes run 45.000 to 45.005 at longitude 7.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            fix(45 + i * 0.001, 0);
        }
        // RouteList names the points table in the "tableName" extra and the route in "routeName".
        return started.getStringExtra("tableName");
    }

    private void fix(double lat, float speed) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(7);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        // The fix carries the current time on both the wall clock and the elapsed-realtime clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Idling lets the location listener handle this fix before the next one arrives.
        ShadowLooper.idleMainLooper();
    }

    /** The first column of the first row of a query on routeDb; each SQL is run on its own. */
    private String q(String... sqls) {
        // Each call opens and closes its own connection. Every statement but the last runs with
        // execSQL, and the last must be a query returning a row, or stringForQuery throws.
        try (SQLiteDatabase db = app.openOrCreateDatabase("routeDb", 0, null)) {
            for (int i = 0; i < sqls.length - 1; i++) db.execSQL(sqls[i]);
            return DatabaseUtils.stringForQuery(db, sqls[sqls.length - 1], null);
        }
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> items(AppCompatActivity a) {
        ListView lv = a.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add((String) lv.getAdapter().getItem(i));
        return names;
    }

    private static void clickItem(AppCompatActivity a, int position) {
        ListView lv = a.findViewById(android.R.id.list);
        // The adapter's own row view and the position (also passed as id) go to the click
        // listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private <T extends AppCompatActivity> T follow(Class<T> c) {
        Intent next = shadowOf(list).getNextStartedActivity();
        // Consumes the next started intent and fails if it targets another class. The activity is
        // then built from that intent, so its extras arrive.
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    private void backToList(AppCompatActivity from) {
        // The screen must already be finishing. Its result code is passed to RouteList together
        // with the request intent, as on a real return.
        assertTrue(from.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), null);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets work it posted finish before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private void assertStopped() {
        // Each call consumes one recorded stop, so every assertStopped needs its own stopService.
        assertEquals(RouteRecordingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void recordsFixesIntoItsTableWithDistanceAndTimeThenStops() {
        String table = record(6);
        // The list holds exactly the one route, named by the service's "routeName" extra.
        assertEquals(List.of(service.getIntent().getStringExtra("routeName")), items(list));
        assertEquals("Stop", text(list, R.id.toolbar_add_button));
        assertEquals("6", q("SELECT COUNT(*) FROM " + table));
        // The fifth row (offset 4) is still before the first sampled segment ends, so its distance
        // is 0.
        assertEquals(0, Double.parseDouble(q("SELECT Distance FROM " + table + " LIMIT 1 OFFSET 4")), 0);
        // pedestrian speed: every 3rd fix is sampled, so fixes 3 and 6 make the first segment
        assertEquals(DistanceCalculator.haversineDistance(45.002, 7, 45.005, 7),
                Double.parseDouble(q("SELECT Distance FROM " + table + " LIMIT 1 OFFSET 5")), 1e-6);
        // Six 1 s steps since the start give 00:00:06 on the sixth row.
        assertEquals("00:00:06", q("SELECT Time FROM " + table + " LIMIT 1 OFFSET 5"));

        list.findViewById(R.id.toolbar_add_button).performClick();
        assertStopped();
        assertEquals("Record", text(list, R.id.toolbar_add_button));
        // Stopping clears the Recording flag in ActiveTable.
        assertEquals("0", q("SELECT COUNT(*) FROM ActiveTable WHERE Recording = 1"));
        service.destroy();
        // Once the service is destroyed, a further fix adds no row; the count stays 6.
        fix(46, 0);
        assertEquals("6", q("SELECT COUNT(*) FROM " + table));
    }

    @Test
    public void mapDrawsRouteWithFlagsAndTextAndKeepsMapType() {
        record(6);
        clickItem(list, 0);
        Map map = follow(Map.class);
        GoogleMap g = googleMap(map);
        // One polyline point per stored row. Marker 0 sits at the last point (45.005) and marker 1
        // at the start (45.0).
        assertEquals(6, g.getPolylines().get(0).getPoints().size());
        assertEquals(45.005, g.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(45.0, g.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(service.getIntent().getStringExtra("routeName"), map.getSupportActionBar().getTitle());
        // The distance is the one sampled segment 45.002→45.005 of about 0.3336 km, shown as
        // 0.333. The time is the last row's.
        assertEquals(Main.currentDateString() + " | 0.333 km | 00:00:06", text(map, R.id.datetime));

        shadowOf(map).clickMenuItem(R.id.toggleMapSatellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, g.getMapType());
        // A new Map instance built from the same intent still shows satellite, so the choice
        // outlives the activity.
        GoogleMap again = googleMap(Robolectric.buildActivity(Map.class, map.getIntent()).setup().get());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, again.getMapType());
    }

    private static GoogleMap googleMap(Map map) {
        // Idling before getMapAsync lets the fragment attach. Idling after it lets the callback
        // deliver the map, which the one-element array captures from the lambda.
        ShadowLooper.idleMainLooper();
        GoogleMap[] got = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> got[0] = m);
        ShadowLooper.idleMainLooper();
        return got[0];
    }

    @Test
    public void editRouteRenamesRouteAndTableAndRefusesTakenOrBlankNames() {
        // The trailing "SELECT 1" is there because q() must end with a query. Morning gets one row
        // so the rename of its Name column can be checked.
        q("INSERT INTO AllTables VALUES ('Evening', 'Evening'), ('Morning', 'Morning')",
                "CREATE TABLE Evening" + POINTS, "CREATE TABLE Morning" + POINTS,
                "INSERT INTO Morning VALUES ('Morning', 45, 7, '00:00:01', 0, 'd')", "SELECT 1");
        // Reloads the list after the direct database edits.
        list.loadRoutes();
        list.findViewById(R.id.edit_routes_button).performClick();
        EditRoute edit = follow(EditRoute.class);
        // Position 1 is Morning, after Evening.
        clickItem(edit, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView field = d.findViewById(R.id.route_name_field);
        assertEquals("Morning", field.getText().toString());
        // a taken name, one whose table name ("Evening") is taken, only spaces, an SQL keyword
        for (String refused : new String[] {"Evening", "Even ing", "  ", "Order"}) {
            field.setText(refused);
            d.findViewById(R.id.renameButton).performClick();
            assertFalse(edit.isFinishing());
        }
        // The latest alert still names "Even ing", so the blank and keyword refusals raise no
        // later alert dialog.
        assertEquals("Even ing is already taken. Please choose another name.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        field.setText("Bob's (hill) 2");
        d.findViewById(R.id.renameButton).performClick();
        backToList(edit);
        // "Bob's (hill) 2" is stored as "Bobs _hill_ 2": the apostrophe is dropped and the
        // parentheses become underscores. The list then sorts it before Evening.
        assertEquals(List.of("Bobs _hill_ 2", "Evening"), items(list));
        // The table name is the stored name with its spaces removed as well.
        assertEquals("Bobs_hill_2", q("SELECT TableName FROM AllTables WHERE Name = 'Bobs _hill_ 2'"));
        assertEquals("Bobs _hill_ 2", q("SELECT Name FROM Bobs_hill_2"));
        // The old Morning table is dropped, not left behind.
        assertEquals("0", q("SELECT COUNT(*) FROM sqlite_master WHERE name = 'Morning'"));
    }

    @Test
    public void deleteRouteStopsTheRecordingOneAndDeleteAllStopsItAndRemovesTheDatabase() {
        String table = record(3);
        list.findViewById(R.id.delete_routes_button).performClick();
        DeleteRoute delete = follow(DeleteRoute.class);
        clickItem(delete, 0);
        // Deleting the route that is recording stops the service. It also removes the route's
        // AllTables row and its table, and clears the Recording flag.
        confirm();
        assertStopped();
        assertEquals("0", q("SELECT COUNT(*) FROM AllTables"));
        assertEquals("0", q("SELECT COUNT(*) FROM sqlite_master WHERE name = '" + table + "'"));
        assertEquals("0", q("SELECT COUNT(*) FROM ActiveTable WHERE Recording = 1"));
        backToList(delete);
        assertEquals("Record", text(list, R.id.toolbar_add_button));

        // The first service is destroyed before record() builds a new one.
        service.destroy();
        record(2);
        list.findViewById(R.id.delete_routes_button).performClick();
        delete = follow(DeleteRoute.class);
        shadowOf(delete).clickMenuItem(R.id.delete_all_routes);
        confirm();
        // a recording left running would write on into the deleted file
        assertStopped();
        // Delete all removes the database file itself.
        assertFalse(app.getDatabasePath("routeDb").exists());
        backToList(delete);
        assertEquals(List.of(), items(list));
        assertEquals("Record", text(list, R.id.toolbar_add_button));
    }

    @Test
    public void restartedRecordingGoesOnFromItsLastRowAndFastFixesAllCount() {
        String table = record(3);
        service.destroy();
        // the system redelivers the start intent after the process was killed
        service = Robolectric.buildService(RouteRecordingService.class, service.getIntent()).create().startCommand(0, 2);
        fix(45.003, 30); // 67 mph: every fix is sampled, the first one from the last row's point
        // The three earlier rows plus the one new fix give 4.
        assertEquals("4", q("SELECT COUNT(*) FROM " + table));
        // The new row's distance runs from the last stored point, 45.002, to the new fix.
        assertEquals(DistanceCalculator.haversineDistance(45.002, 7, 45.003, 7),
                Double.parseDouble(q("SELECT Distance FROM " + table + " LIMIT 1 OFFSET 3")), 1e-6);
    }
}
