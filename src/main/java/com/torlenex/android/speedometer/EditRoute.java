package com.torlenex.android.speedometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Lists saved routes and renames them. Each route has a row in AllTables that maps its display
 * Name to the TableName holding its points.
 */
public class EditRoute extends AppCompatActivity {
	
	private String[] routeNames = {};
	private String routeName;
	private boolean listReady = false;
	private SQLiteDatabase database;
	private Context context = this;
	private String tableName = "";
	



	@Override
	public void onCreate(Bundle savedInstanceState) {
		
       // Set language
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());				
		String language = prefs.getString("language_pref", "system");
		LanguageSwitcher langSwitch = new LanguageSwitcher(this);
		langSwitch.setLanguage(language);

        super.onCreate(savedInstanceState);
        
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.list_content, null);
        layout.setBackgroundColor(Color.BLACK);
        setContentView(layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.editRoute_title);

        // Load all the names of routes that have been uploaded
        database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
        String createTable = "CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);";
        database.execSQL(createTable);
        // Result code 2 is set before any list or rename work, so every exit from this screen
        // reports the same code.
        setResult(2);
        
        loadRoutes();

	}
	
	public void loadRoutes() {
		// Load all the names of routes that have been uploaded
        Cursor c1 = database.rawQuery("SELECT Name, TableName FROM AllTables ORDER BY Name", null);

		int numRows = c1.getCount();
		routeNames = new String[numRows];
		// With no rows, moveToFirst is false and the loop is skipped. routeNames stays an empty
		// array and the cursor is closed below instead.
		if (c1.moveToFirst()){
			for (int i = 0; i < numRows; i++){
				routeName = c1.getString(c1.getColumnIndex("Name"));
				routeNames[i] = routeName;
				c1.moveToNext();
			}
			c1.close();
		}
		if (!c1.isClosed()) {
			c1.close();
		}
		
		ListView listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(new RouteListAdapter());
		listReady = true;
		listView.setTextFilterEnabled(true);
		listView.setBackgroundColor(Color.BLACK);
		listView.setCacheColorHint(0);
		Drawable drawable = this.getResources().getDrawable(R.drawable.list_divider);
		listView.setDivider(drawable);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				TextView tv1 = (TextView)view.findViewById(R.id.entry);
				routeName = tv1.getText().toString();
				
				// Lookup is by display name. If no row matches, tableName keeps whatever value it
				// held before this click.
				Cursor c2 = database.rawQuery("SELECT Name, TableName FROM AllTables WHERE Name = ?", new String[] {routeName});
				if (c2.moveToFirst()){
					tableName = c2.getString(c2.getColumnIndex("TableName"));
				}
				c2.close();
				
				final Dialog dialog = new Dialog(EditRoute.this);
				dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		    	dialog.setContentView(R.layout.render_name_dialog);
		    	dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		    	dialog.setTitle(getString(R.string.rename_route_title));
		    	dialog.show();
		    	final TextView nameField = (TextView)dialog.findViewById(R.id.route_name_field);
		    	nameField.setText(routeName);
		        Button save = (Button)dialog.findViewById(R.id.renameButton);
		        
		        save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// sqlSafe quoting wraps the text in single quotes, and the quote removal
						// then strips those along with any inner quotes. Example: Bob's (hill)
						// becomes 'Bob''s (hill)', then Bobs (hill), then Bobs _hill_.
						String finalName = DatabaseUtils.sqlEscapeString(nameField.getText().toString()).replaceAll("'", "")
								.replace("\"", "").replace(",", "").replace('(', '_').replace(')', '_');
						String[] whereClause = {routeName};
						
						// If cleaning leaves nothing but spaces, the click does nothing and the
						// dialog stays open (the table name drops spaces, so it would be empty).
						if (finalName.replace(" ", "").length() > 0) {
						
							if (!routeExists(finalName)) {
							
								// The table name is derived from the cleaned display name with all
								// spaces removed.
								String table = finalName.replaceAll(" ", "");
								
								// An unquoted SQL identifier cannot start with a digit. Example:
								// 5k Loop becomes _5kLoop.
								if (table.charAt(0) >= '0' && table.charAt(0) <= '9') {
									table = "_" + table;
								}
								
								int length = table.length();
								// Only 0-9, A-Z, a-z and _ survive. replace swaps every copy of
								// the bad character at once and keeps the length, so length stays
								// valid. Example: Trail-1.b becomes Trail_1_b.
								for (int i = 0; i < length; i++) {
									if (table.charAt(i) < '0' || table.charAt(i) > 'z' || 
											(table.charAt(i) > '9' && table.charAt(i) < 'A') ||
											(table.charAt(i) > 'Z' && table.charAt(i) < '_') ||
											(table.charAt(i) > '_' && table.charAt(i) < 'a')) {
										table = table.replace(table.charAt(i), '_');
									}
								}
							
								// Different display names can clean to the same table name, such
								// as "a b" and "ab". This check keeps two routes from sharing one
								// points table.
								if (!tableExists(table)) {
									
									ContentValues values = new ContentValues();
									values.put("Name", finalName);
									values.put("TableName", table);
								    
								    // Rename the table that holds the route's data points.
								    try {
								    	database.execSQL(
								    			"ALTER TABLE " + tableName + " RENAME TO " + table);
								    } catch (SQLiteException e) {
								    	// A failed rename goes on only when there are no points to
								    	// lose: no old table, or one that the new name, differing
								    	// only in case, already finds. Otherwise (a new name that
								    	// SQL can't take, such as Order) nothing changes and the
								    	// dialog stays open.
								    	if (tableExists(tableName) && !table.equalsIgnoreCase(tableName)) {
								    		return;
								    	}
								    }
									// whereClause still holds the old display name, so this
									// rewrites the existing AllTables row.
									database.update("AllTables", values, "Name =?", whereClause);
									
									// The CREATE IF NOT EXISTS guarantees a table under the new
									// name, so the update that follows always has a target.
								    database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (Name TEXT, Lat REAL, Lng REAL, Time TEXT, Distance REAL, RouteDate TEXT);");

								
									// Change name inside of the route table
									values.clear();
									values.put("Name", finalName);
									// Point rows also carry the route name, so the ones tagged
									// with the old name are retagged here.
									database.update(table, values, "Name =?", whereClause);
									dialog.dismiss();
									finish();
								
								} else {
											// If there is already that exact name in the tables, you are told so.  You name
											// the route something else, and try saving again.
										    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
										    dialog.setTitle(R.string.warning_long);

											dialog.setMessage(finalName + " " + getString(R.string.warning_short));
										    dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();					
												}
											});
										    dialog.show();
								}
						
							} else {
										// If there is already that exact name in the tables, you are told so.  You name
										// the route something else, and try saving again.
									    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
									    dialog.setTitle(R.string.warning_long);

										dialog.setMessage(finalName + " " + getString(R.string.warning_short));
									    dialog.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();					
											}
										});
									    dialog.show();
							}
							
						}
						
					}
					
				});		
			}
			
		});

        
	}
	
	/**
	 * The adapter is built over the routeNames array as it stood when the adapter was constructed.
	 * getView only delegates to the default row.
	 */
	class RouteListAdapter extends ArrayAdapter<String> {
		RouteListAdapter() {
			super(EditRoute.this, R.layout.row, R.id.entry, routeNames);
		}
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		      return super.getView(position, convertView, parent);
			}
	}
	
	
	 @Override
     public void onPause() {
         super.onPause();
         // The database is closed on every pause. onResume reopens it, and routeExists and
         // tableExists also reopen it if they find it closed.
         database.close();
         
     }
	 
	@Override
   	public Dialog onCreateDialog(int id){
   		return new Dialog(getApplicationContext());
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if (!database.isOpen()) {
            database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);	
            String createTable = "CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);";
            database.execSQL(createTable);
        }
	}
	    
	public boolean routeExists (String name) {
		boolean exists = false;
		
		// This can run while the database is closed, so it is reopened and AllTables is ensured
		// before querying.
		if (database == null || !(database.isOpen())) {
	        database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
		}
        String createTable = "CREATE TABLE IF NOT EXISTS AllTables (Name TEXT, TableName TEXT);";
        database.execSQL(createTable);
		
		Cursor c1 = database.rawQuery("SELECT Name FROM AllTables WHERE Name = ?", new String[] {name});
		
		if (c1.moveToFirst()) {		
			exists = true;
		} else {
			exists = false;
		}
		c1.close();
		
		return exists;
		
	}
	    
	public boolean tableExists (String name) {
		boolean exists;
		
		if (database == null || !(database.isOpen())) {
	        database = openOrCreateDatabase("routeDb", MODE_PRIVATE, null);
		}
		
		// sqlite_master lists the schema, so this finds any table with this exact name, not only
		// route tables.
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] {name});
		if(c.moveToFirst())
		{	
			exists = true;
		} else {
			exists = false;
		}
		c.close();
		
		return exists;
	}
}
