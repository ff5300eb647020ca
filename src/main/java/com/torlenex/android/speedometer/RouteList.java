/*
 * Keeps a list of recorded routes in step with the routeDb SQLite database. loadRoutes reads
 * AllTables, sorted by name, into two parallel lists: one feeds the adapter and the other gives
 * the table name that a tapped position passes to Map. The recording state lives in ActiveTable,
 * which isRecording reads and startRecording and stopRecording write; these two also start or stop
 * RouteRecordingService and set or zero the start time in TrailTimeKeeper. Every toggle, and every
 * result 2 from EditRoute or DeleteRoute, ends in loadRoutes, so the list and the button label
 * follow the database.
 */
package com.torlenex.android.speedometer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the routes saved in routeDb. A tap opens the route on the map; the toolbar button starts
 * recording a new route, or stops the one that is recording. EditRoute and DeleteRoute are
 * reached from the buttons below the toolbar.
 */
public class RouteList extends AppCompatActivity {

	private SQLiteDatabase database;
	private SharedPreferences trailPrefs;
	/**
	 * routeNames and tableNames are filled together, row by row, so index i of each comes from the
	 * same AllTables row.
	 */
	private ArrayList<String> routeNames = new ArrayList<String>();
	private ArrayList<String> tableNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.manage_waypoints, null);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.rec_routes_menu_title);

		trailPrefs = getApplicationContext().getSharedPreferences("TrailTimeKeeper", Context.MODE_PRIVATE);
		database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);

		findViewById(R.id.toolbar_add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read from ActiveTable and not from a field, so a recording started
				// earlier, even before this screen opened, is stopped by the next tap.
				if (isRecording()) {
					stopRecording();
				} else {
					startRecording();
				}
				loadRoutes();
			}
		});
		findViewById(R.id.edit_routes_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RouteList.this, EditRoute.class), 2);
			}
		});
		findViewById(R.id.delete_routes_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(RouteList.this, DeleteRoute.class), 2);
			}
		});

		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(RouteList.this, Map.class);
			// position can index tableNames because the adapter was built over routeNames in the
			// same order.
			intent.putExtra("tableName", tableNames.get(position));
			startActivity(intent);
		});
		loadRoutes();
	}

	/** Reloads the list when EditRoute or DeleteRoute report back with result 2. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			loadRoutes();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	public void loadRoutes() {
		// DeleteRoute may have deleted the whole database, so it is opened again if needed.
		if (!getDatabasePath("routeDb").exists()) {
			// The old handle still points at the deleted file, so it is closed before a new
			// database is created at the same path.
			database.close();
			database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
		}
		// Creating both tables on every load lets the query below and isRecording run on a new or
		// just recreated database without failing on a missing table.
		database.execSQL("CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS ActiveTable (TableName TEXT, Recording INTEGER);");
		routeNames.clear();
		tableNames.clear();
		Cursor cursor = database.rawQuery("SELECT Name, TableName FROM AllTables ORDER BY Name", null);
		while (cursor.moveToNext()) {
			routeNames.add(cursor.getString(0));
			tableNames.add(cursor.getString(1));
		}
		cursor.close();
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.row, R.id.entry, routeNames));
		((Button) findViewById(R.id.toolbar_add_button))
				.setText(isRecording() ? R.string.stop_recording : R.string.record_route);
	}

	private boolean isRecording() {
		// A row with Recording 1 means a route is recording; an empty ActiveTable, or one holding
		// only 0 rows, means none is. loadRoutes creates the table in onCreate, before any tap can
		// reach here.
		Cursor cursor = database.rawQuery("SELECT Recording FROM ActiveTable WHERE Recording = 1", null);
		boolean recording = cursor.getCount() > 0;
		cursor.close();
		return recording;
	}

	/** The route is named after the moment it starts; EditRoute renames it. */
	private void startRecording() {
		// The name holds only digits, "-", ":" and one space, so tableNameOf drops the space, adds
		// "_" before the leading digit and turns each "-" and ":" into "_".
		String routeName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String tableName = tableNameOf(routeName);
		ContentValues values = new ContentValues();
		values.put("Name", routeName);
		values.put("TableName", tableName);
		database.insert("AllTables", null, values);
		// ActiveTable is emptied before the insert, so it holds exactly one row: the route now
		// recording.
		database.delete("ActiveTable", null, null);
		values.clear();
		values.put("TableName", tableName);
		values.put("Recording", 1);
		database.insert("ActiveTable", null, values);
		// The start time is stored as whole seconds of elapsedRealtime, rounded: 12,345,678 ms
		// gives 12346.
		trailPrefs.edit().putLong("startSeconds", Math.round(SystemClock.elapsedRealtime() / 1000.0)).commit();

		Intent serviceIntent = new Intent(this, RouteRecordingService.class);
		serviceIntent.putExtra("tableName", tableName);
		serviceIntent.putExtra("routeName", routeName);
		startService(serviceIntent);
	}

	private void stopRecording() {
		stopService(new Intent(this, RouteRecordingService.class));
		ContentValues values = new ContentValues();
		values.put("Recording", 0);
		values.put("TableName", "no_route_21864");
		// An empty where clause matches every row, so the single row written by startRecording
		// gets Recording 0 and the fixed table name, and isRecording then reports no recording.
		database.update("ActiveTable", values, "", null);
		trailPrefs.edit().putLong("startSeconds", 0).commit();
	}

	/**
	 * The table name rule of EditRoute and DeleteRoute: spaces removed, a leading digit gets a "_"
	 * prefix, and anything but letters, digits and "_" becomes "_".
	 */
	static String tableNameOf(String routeName) {
		String table = routeName.replace(" ", "");
		// The name needs at least one non-space character, because charAt(0) on an empty string
		// throws StringIndexOutOfBoundsException. For "9 am", removing the space gives "9am", and
		// the leading digit then turns it into "_9am".
		if (table.charAt(0) >= '0' && table.charAt(0) <= '9') {
			table = "_" + table;
		}
		// Each remaining character that is not an ASCII letter, a digit or "_" is replaced one for
		// one, so "Trail-1 ü" becomes "Trail_1_".
		return table.replaceAll("[^0-9A-Za-z_]", "_");
	}
}
