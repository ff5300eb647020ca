/*
 * Lists the route names from the AllTables index in the routeDb database and deletes a route the
 * user taps, after asking to confirm; a menu item deletes the whole database instead. onCreate
 * applies the language setting, opens the database, makes sure both index tables exist and calls
 * refreshList. refreshList loads the names into routeNames and binds RouteListAdapter to them. A
 * confirmed delete removes the index row, stops recording and clears ActiveTable if that route is
 * the active one, drops the route's table and finishes. The database is closed in onPause and
 * reopened in onResume.
 */
package com.torlenex.android.speedometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DeleteRoute extends AppCompatActivity {

	private SQLiteDatabase database;
	/**
	 * Starts empty so the adapter always has an array. refreshList replaces it with one slot per
	 * AllTables row.
	 */
	private String[] routeNames = new String[0];
	private int routeCount;
	private boolean listLoaded = false;
	private Context context = this;
	private SharedPreferences trailPrefs;
	private String selectedRouteName;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_delete_route, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.delete_all_routes:

			AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setMessage(getString(R.string.Delete_All_Saved_Routes_confirmation));
			d.setCancelable(false);
			d.setPositiveButton(getApplicationContext().getResources().getString(R.string.Confirm_positive), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Removes the entire database file, including ActiveTable, not just the route
					// list, so a recording in progress is stopped too: it would go on writing
					// into the deleted file.
					stopService(new Intent(context, RouteRecordingService.class));
					getApplicationContext().deleteDatabase("routeDb");
					finish();
				}
			});
			d.setNegativeButton(getApplicationContext().getResources().getString(R.string.Confirm_negative), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog alertD = d.create();
			alertD.show();

			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set the app's language to the system default language, unless the user has
		// specified a different preference.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String lang = settings.getString("language_pref", "system");
		LanguageSwitcher languageSwitcher = new LanguageSwitcher(this);
		// Runs before super.onCreate so the chosen language is in place before any layout or
		// string is loaded.
		languageSwitcher.setLanguage(lang);

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.manage_waypoints, null);
		layout.setBackgroundColor(Color.BLACK);
		setContentView(layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.Delete_Saved_Route);

		trailPrefs = getApplicationContext().getSharedPreferences("TrailTimeKeeper", Context.MODE_PRIVATE);

		View addButton = findViewById(R.id.toolbar_add_button);
		// The shared layout's add button and waypoint views are collapsed to zero height, because
		// this screen only deletes routes.
		addButton.getLayoutParams().height = 0;

		ViewGroup waypointViews = (ViewGroup) findViewById(R.id.waypoint_manager_views);
		waypointViews.getLayoutParams().height = 0;

		database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS ActiveTable (TableName TEXT, Recording INTEGER);");
		// The result code is set up front, so the caller receives 2 however the activity closes.
		setResult(2);
		refreshList();
	}

	public void refreshList() {
		// Names come back sorted by Name, and the list shows them in that order.
		Cursor cursor = database.rawQuery("SELECT Name, TableName FROM AllTables ORDER BY Name", null);
		routeCount = cursor.getCount();
		routeNames = new String[routeCount];
		if (cursor.moveToFirst()) {
			for (int i = 0; i < routeCount; i++) {
				routeNames[i] = cursor.getString(cursor.getColumnIndex("Name"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		ListView listView = (ListView) findViewById(android.R.id.list);
		// The adapter is built after routeNames is filled, because it is bound to that array when
		// it is constructed.
		listView.setAdapter(new RouteListAdapter());
		listLoaded = true;
		listView.setTextFilterEnabled(true);
		// Define the list's divider:
		listView.setDivider(getResources().getDrawable(R.drawable.list_divider));

		// Click a list item to delete that route.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.list_item_title);
				selectedRouteName = tv.getText().toString();

				AlertDialog.Builder d = new AlertDialog.Builder(DeleteRoute.this);
				d.setIcon(getApplicationContext().getResources().getDrawable(R.drawable.icon));
				d.setTitle(getString(R.string.Delete_Route));
				d.setMessage(getString(R.string.Are_you_sure_you_want_to_delete) + selectedRouteName + getString(R.string._question));
				d.setCancelable(false);
				d.setPositiveButton(getApplicationContext().getResources().getString(R.string.Confirm_positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Rebuilds the table name from the display name. Spaces are removed, a
						// leading digit gets an underscore, and every character outside 0-9, A-Z,
						// a-z and _ becomes _. For example, "My Route #1" becomes "MyRoute#1" and
						// then "MyRoute_1", while "5k run" becomes "_5krun".
						String tableName = selectedRouteName.replace(" ", "");
						if (tableName.charAt(0) >= '0' && tableName.charAt(0) <= '9') {
							tableName = "_" + tableName;
						}
						int length = tableName.length();

						// Replace every character that is not a letter, digit or underscore.
						for (int i = 0; i < length; i++) {
							// The outer range is '0' to 'z'. The other tests cut out the gaps
							// between the allowed runs, which are ':' to '@', '[' to '^' and '`'.
							if (tableName.charAt(i) >= '0' && tableName.charAt(i) <= 'z' && (tableName.charAt(i) <= '9' || tableName.charAt(i) >= 'A') && (tableName.charAt(i) <= 'Z' || tableName.charAt(i) >= '_') && (tableName.charAt(i) <= '_' || tableName.charAt(i) >= 'a')) {
								continue;
							} else {
								// replace swaps every copy of the character at once, and the
								// length never changes, so the loop bound stays valid.
								tableName = tableName.replace(tableName.charAt(i), '_');
							}
						}

						if (database != null || !database.isOpen()) {
							// The index row is matched by the exact display name, bound as a
							// parameter, while the table is dropped by its rebuilt name.
							database.execSQL("DELETE FROM ALLTABLES WHERE Name = ?", new Object[] { selectedRouteName });
							ContentValues values = new ContentValues();
							Cursor cursor = database.rawQuery("SELECT TableName FROM ActiveTable", null);
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								String activeTableName = cursor.getString(cursor.getColumnIndex("TableName"));
								// Only when the deleted route is the one ActiveTable points at
								// does recording stop and the trail timer reset.
								if (activeTableName.equals(tableName)) {
									Intent serviceIntent = new Intent();
									serviceIntent.setClassName(context, "com.torlenex.android.speedometer.RouteRecordingService");
									stopService(serviceIntent);
									values.put("Recording", 0);
									values.put("TableName", "no_route_21864");
									// An empty where clause updates every ActiveTable row, marking
									// it as not recording with the placeholder name.
									database.update("ActiveTable", values, "", null);
									trailPrefs.edit().putLong("startSeconds", 0).commit(); // Reset trail timer
									// to zero
								}
							}
							cursor.close();
							database.execSQL("DROP TABLE IF EXISTS " + tableName);
						}
						// The activity finishes after a deletion rather than refreshing, so the
						// list is only rebuilt the next time it opens.
						finish();
					}
				});
				d.setNegativeButton(getApplicationContext().getResources().getString(R.string.Cancel_register), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						finish();
					}
				});
				AlertDialog alertD = d.create();
				alertD.show();

			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing here is balanced by the reopen check in onResume.
		database.close();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return new Dialog(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!database.isOpen()) {
			database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
			// Only AllTables is recreated on reopen; ActiveTable is created in onCreate.
			database.execSQL("CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);");
		}
	}

	class RouteListAdapter extends ArrayAdapter<String> {

		RouteListAdapter() {
			super(DeleteRoute.this, R.layout.list_item_for_delete_route, R.id.list_item_title, routeNames);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// inflate the row
			View row = super.getView(position, convertView, parent);
			((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.list_delete);
			return row;
		}
	}
}
