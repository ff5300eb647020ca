/*
 * Shows a borderless, fixed-width popup grid of six menu entries plus two toggle buttons, for HUD
 * mode and the speed alarm. A tap on a grid entry opens the matching screen, or offers an unlock
 * prompt when the feature is locked. A tap on a toggle writes the inverted preference and notifies
 * the host. The host context must implement both listener interfaces, because the constructor
 * casts it to each. selectedItem records which control was used. The grid's contents come from a
 * fixed-position adapter that must stay aligned with the click handler.
 */
package com.torlenex.android.speedometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuDialog extends Dialog {

	private HudListener hudListener;
	private SpeedAlarmListener speedAlarmListener;
	private Context context;
	/**
	 * Stays -999 until a control is used; grid positions 0, 2, 3 and 5 store 0 to 3, the HUD
	 * toggle stores 4 and the alarm toggle stores 5; positions 1 and 4 leave it unchanged.
	 */
	public int selectedItem = -999;

	public MenuDialog(final Context context, final boolean unlocked) {
		super(context);
		
		this.context = context;
		// Both casts throw ClassCastException at construction if the context lacks either
		// interface.
		hudListener = (HudListener) context;
		speedAlarmListener = (SpeedAlarmListener) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 280 dp becomes pixels for the current density, for example 560 at 320 dpi.
		getWindow().getAttributes().width = UnitUtils.dpToPx(280, context);
		getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_background));
		setContentView(R.layout.menu_grid_layout);
		
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(new MenuAdapter(context, this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Positions follow the order MenuAdapter.getView uses, so reordering one requires
				// reordering the other.
				switch(position) {
				case 0:
					selectedItem = 0;
					context.startActivity(new Intent(context, RouteList.class));
					break;
				case 1:
					// unlocked is fixed when the dialog is built; a purchase made while it is open
					// is not reflected until a new dialog is created.
					if (unlocked)
						context.startActivity(new Intent(context, ManualSet.class));
					else {
						AlertDialog.Builder unlockBuilder = new AlertDialog.Builder(context);
						unlockBuilder.setTitle(context.getString(R.string.free_version_save_routes));
						unlockBuilder.setIcon(R.drawable.ic_launcher);
						unlockBuilder.setMessage(context.getString(R.string.go_pro_unlock_dialog_message));
						unlockBuilder.setPositiveButton(context.getString(R.string.unlock), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(context, PurchaseApp.class);
								context.startActivity(intent);
							}
						});
						unlockBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						unlockBuilder.create().show();

					}

					break;
				case 2:
					selectedItem = 1;
					context.startActivity(new Intent(context, AppPreferencesActivity.class));
					break;
				case 3:
					selectedItem = 2;
					context.startActivity(new Intent(context, Help.class));
					break;
				case 4:
					context.startActivity(new Intent(context, PurchaseApp.class));
					break;
				case 5:
					selectedItem = 3;
					context.startActivity(new Intent(context, about.class));
					break;
				}

				// Runs after every grid tap, including when the unlock prompt was just shown, so
				// the prompt stays up on its own.
				MenuDialog.this.dismiss();
			}	
		});
		
		//Add the HUD view switch
        ImageView hudButton = (ImageView) findViewById(R.id.hud_button);
        TextView hudToggleText = (TextView) findViewById(R.id.hud_button_text);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here; each click handler captures this snapshot and writes its inverse.
        final boolean hudState = prefs.getBoolean("hud_state", false);
        if (hudState) {
        	hudButton.setImageResource(R.drawable.hud_on_button_states);
        	hudToggleText.setText(context.getString(R.string.hud_off_directions));
        }
        else {
        	hudButton.setImageResource(R.drawable.hud_off_button_states);
        	hudToggleText.setText(context.getString(R.string.hud_on_directions));
        }
        hudButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedItem = 4;
				// commit writes synchronously, so the new value is stored before the host's
				// listener runs.
				prefs.edit().putBoolean("hud_state", !hudState).commit();
				hudListener.onHudToggled(!hudState);
				dismiss();
			}
		});
        
        //Add the speed alarm switch
        ImageView speedAlarmButton = (ImageView) findViewById(R.id.speed_alarm_button);
        TextView speedAlarmToggleText = (TextView) findViewById(R.id.speed_alarm_button_text);
        // Same snapshot-and-invert pattern as the HUD toggle, under a separate key.
        final boolean speedAlarmState = prefs.getBoolean("speed_alarm_pref", false);
        if (speedAlarmState) {
        	//Note: since both HUD and speed alarm have identical graphics, 
        	//we can reuse one of them here.
        	speedAlarmButton.setImageResource(R.drawable.hud_on_button_states);
        	speedAlarmToggleText.setText(context.getString(R.string.speed_alarm_is_on));
        }
        else {
        	speedAlarmButton.setImageResource(R.drawable.hud_off_button_states);
        	speedAlarmToggleText.setText(context.getString(R.string.speed_alarm_is_off));
        }
        speedAlarmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedItem = 5;
				prefs.edit().putBoolean("speed_alarm_pref", !speedAlarmState).commit();
				speedAlarmListener.onSpeedAlarmToggled(!speedAlarmState);
				dismiss();
			}
		});
	}
    
	/**
	 * Has no backing list; the row count and every label and icon come from the position alone.
	 */
	private static class MenuAdapter extends ArrayAdapter<String> {
		
		MenuDialog dialog;
		Context context;
    	LayoutInflater inflater;

		private MenuAdapter(final Context context, final MenuDialog dialog) {
			// The layout and text id passed to super are not used for rendering, because getView
			// inflates and fills rows itself.
			super(context, R.layout.menu_grid_layout_item_view, R.id.menu_text);
			this.dialog = dialog;
			this.context = context;
			inflater = LayoutInflater.from(this.context);

		}

		@Override
		public int getCount() {
			// Must equal the number of cases handled in getView and in the dialog's click switch,
			// 0 through 5.
			return 6;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			// Recycled rows are reused as is; the switch below overwrites both text and icon, so
			// no stale content remains.
			if (view == null)
				view = inflater.inflate(R.layout.menu_grid_layout_item_view, null);

			TextView tv = (TextView) view.findViewById(R.id.menu_text);
			ImageView icon = (ImageView) view.findViewById(R.id.menu_icon);
			
			switch(position) {
			case 0:
				tv.setText(context.getString(R.string.rec_routes_menu_title));
				icon.setImageResource(R.drawable.checkered_flags_blue);				
				break;
			case 1:
				tv.setText(context.getString(R.string.manual_set_chrono));
				icon.setImageResource(R.drawable.blue_pencil);				
				break;
			case 2:
				tv.setText(context.getString(R.string.menu_settings));
				icon.setImageResource(R.drawable.blue_settings);				
				break;
			case 3:
				tv.setText(context.getString(R.string.menu_help));
				icon.setImageResource(R.drawable.blue_help);				
				break;
			case 4:
				tv.setText(context.getString(R.string.unlock));
				icon.setImageResource(R.drawable.blue_purchase);				
				break;
			case 5:
				tv.setText(context.getString(R.string.about));
				icon.setImageResource(R.drawable.blue_about);				
				break;
			}

			return view;
		}

	}
	
	/**
	 * Implemented by the host context and called with the new state after it has been saved.
	 */
	public interface HudListener {
		void onHudToggled(boolean hudOn);
	}
	
	public interface SpeedAlarmListener {
		void onSpeedAlarmToggled(boolean speedAlarmOn);
	}
}
