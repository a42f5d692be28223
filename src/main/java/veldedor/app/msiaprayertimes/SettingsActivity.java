/*
 * Builds the settings screen from a preference XML and wires five rows to actions: the system date
 * settings, the store listing, an email chooser, an About dialog and an alarm dialog. onCreate
 * opens the SharedPreferences file and one Editor, which the two inner adapters share. The
 * adapters are created only when the alarm row is clicked, so prefs and editor are already set by
 * then. Each adapter shows one row per prayerList entry and maps the row index to a lowercase
 * boolean key. It reads that key to set the toggle and writes it back whenever the toggle changes.
 * The device SDK level decides which adapter and row layout is used.
 */
package veldedor.app.msiaprayertimes;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.TimeZone;

import uk.co.deanwild.flowtextview.FlowTextView;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Opened in onCreate; both adapters read it to set each toggle's starting state.
	 */
	private SharedPreferences prefs;
	/**
	 * One Editor is shared by every listener and adapter row; each put is followed by commit, so
	 * each change is saved synchronously before the next one.
	 */
	private Editor editor;
	/**
	 * Row labels in display order; the adapters use the index both for the label and to pick the
	 * key, so index 0 is key imsak through index 6 isyak. Reordering or adding entries without
	 * changing the switch cases breaks that pairing, and getCount follows this length.
	 */
	private String[] prayerList = {
			"IMSAK",
			"SUBUH",
			"SYURUK",
			"ZOHOR",
			"ASAR",
			"MAGHRIB",
			"ISYAK"
	};

	@Override
	@Deprecated
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set; addPreferencesFromResource below sets the list
		// content, and requesting a window feature after that throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
        addPreferencesFromResource(R.xml.settings);
        
        TimeZone tz  = TimeZone.getDefault();	      
	        
	    // Each key below must exist in R.xml.settings; findPreference returns null otherwise, and
	    // the setSummary or listener call on it then throws a NullPointerException.
	    Preference prefFTZ = findPreference("prefSTZ");
	    Preference rateUs  = findPreference("rateUs");
	    Preference emailUs = findPreference("emailUs");
	    Preference aboutUs = findPreference("aboutUs");
	    Preference alarmSound = findPreference("alarmTime");
	    
	    // MODE_PRIVATE keeps the SolatPrefs file to this app; another reader sees these alarm keys
	    // only if it opens the same file name.
	    prefs = getSharedPreferences("SolatPrefs", Context.MODE_PRIVATE); 
	    editor = prefs.edit();
	    // The false argument gives the standard-time short name even during daylight saving,
	    // followed by the zone ID in parentheses, for example a short name then
	    // (Asia/Kuala_Lumpur).
	    prefFTZ.setSummary(tz.getDisplayName(false, TimeZone.SHORT) + " ("+ tz.getID() + ")");
	    
	    prefFTZ.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
	            // Opens the system date and time screen; the summary above is computed only in
	            // onCreate, so a zone change shows once the activity is created again.
	            Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
	            startActivity(i);
				// Returning false reports the click as unhandled, so the Preference also runs its
				// default click behaviour.
				return false;
			}
	    	
	    });
	    
	    rateUs.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the store page in whatever app handles the https URI.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=veldedor.app.msiaprayertimes"));
				startActivity(i);
				// Called right after startActivity so the slide-up animation applies to this
				// transition.
				overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
				return false;
			}
	    	
	    });

	    emailUs.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_SENDTO with a mailto URI limits handlers to email apps; the address is
				// the scheme-specific part and the fragment is null.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@prayerapp.example", null));
				i.putExtra(Intent.EXTRA_SUBJECT, "Support | Worldwide Muslim Prayer Time | Customer Feedback");
				i.putExtra(Intent.EXTRA_TEXT, "Feedback");
				// The chooser asks the user to pick an app each time instead of using a default.
				startActivity(Intent.createChooser(i, "Send Email"));
				overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
				return false;
			}
	    	
	    });

	    aboutUs.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				LayoutInflater inflater = getLayoutInflater();
				// rl is never shown; it only gives inflate a parent so the layout's root params
				// resolve, and attachToRoot false keeps the view out of rl so the dialog can take
				// it.
				RelativeLayout rl = new RelativeLayout(SettingsActivity.this);
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT);
				rl.setLayoutParams(rlParams);
				
				View aboutUsView = inflater.inflate(R.layout.about_us_fragment, rl, false);
				
				// The cast requires about_us_textview in about_us_fragment to be a FlowTextView.
				FlowTextView tv = (FlowTextView) aboutUsView.findViewById(R.id.about_us_textview);
				tv.setText(getResources().getString(R.string.about_us_msg));
				tv.setTextSize(28);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle("About Us");
				builder.setView(aboutUsView);
				// The neutral button only dismisses; the dialog returns no result.
				builder.setNeutralButton("CLOSE", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				
				// show both creates and displays the dialog; a new dialog and view are built on
				// every click.
				builder.show();
				return false;
			}
	    	
	    });
	    
	    alarmSound.setOnPreferenceClickListener(new OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Switch widgets need API 14; older devices get checkboxes
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// This branch and the else branch differ only in the adapter; both inflate
					// alarm_menu with a throwaway parent, as the About dialog does.
					LayoutInflater inflater = getLayoutInflater();
					RelativeLayout rl = new RelativeLayout(SettingsActivity.this);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
																								RelativeLayout.LayoutParams.MATCH_PARENT);
					rl.setLayoutParams(rlParams);
					
					View alarmView = inflater.inflate(R.layout.alarm_menu, rl, false);
					
					// alarm_menu must contain alarm_menu_lv for both branches.
					ListView lv = (ListView) alarmView.findViewById(R.id.alarm_menu_lv);
					// On SDK levels below ICE_CREAM_SANDWICH, rows are built with checkboxes from
					// alarm_menu_item_froyo.
					lv.setAdapter(new CustomMenuAdapterFroyo());
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder.setTitle("Alarms");
					alertDialogBuilder.setView(alarmView);
					alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					alertDialogBuilder.show();
				}else{
					LayoutInflater inflater = getLayoutInflater();
					RelativeLayout rl = new RelativeLayout(SettingsActivity.this);
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
																								RelativeLayout.LayoutParams.MATCH_PARENT);
					rl.setLayoutParams(rlParams);
					
					View alarmView = inflater.inflate(R.layout.alarm_menu, rl, false);
					
					ListView lv = (ListView) alarmView.findViewById(R.id.alarm_menu_lv);
					// From ICE_CREAM_SANDWICH up, rows use the Switch layout.
					lv.setAdapter(new CustomMenuAdapter());
					
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
					alertDialogBuilder.setTitle("Alarms");
					alertDialogBuilder.setView(alarmView);
					alertDialogBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					// Adapter rows write to prefs as they are drawn and toggled, so the dialog
					// needs no save step and Close only dismisses.
					alertDialogBuilder.show();
				}
				return false;
			}
	    	
	    });
	    
	}
	
	/**
	 * This adapter shows one Switch row per prayerList entry, stored as booleans in SolatPrefs.
	 * The annotation covers the Switch calls, which are reached only when SDK_INT is at least
	 * ICE_CREAM_SANDWICH.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public class CustomMenuAdapter extends BaseAdapter{

		/**
		 * Fixed at seven rows, matching prayerList and the seven switch cases.
		 */
		@Override
		public int getCount() {
			return prayerList.length;
		}

		@Override
		public Object getItem(int position) {
			// The item is just the boxed position; rows read their data from prayerList and prefs
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView may be a recycled row that still holds an old tag and the listener set
			// on a previous bind.
			View view = convertView;
			
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// attachToRoot is false because the ListView adds the returned row itself.
				view = inflater.inflate(R.layout.alarm_menu_item, parent, false);
			}
			
			TextView tv = (TextView) view.findViewById(R.id.alarm_menu_item_name);
			final Switch mySwitch = (Switch) view.findViewById(R.id.alarm_menu_item_switch);
			
			tv.setText(prayerList[position]);
			// Clears the switch's own label; the name is shown by the TextView.
			mySwitch.setText("");
			// The tag must be set before setChecked below: on a recycled row the old listener is
			// still attached and fires on the state change. It reads the position from this tag,
			// so it writes the just-loaded value back to this row's key instead of the previous
			// row's.
			mySwitch.setTag(position);
			// DETECT IF SHARED PREFERENCE IS FIRST INSTALLED OR NOT
			switch(position){
				// Each case does the same thing for one key: an existing key sets the switch to
				// its stored value, and a missing key is treated as on, written as true and
				// committed. For example, a fresh install showing row 3 stores zohor=true; after
				// the user turns it off, zohor=false is found and the switch is shown off. Only
				// rows that getView draws get their key written this way.
				case 0:
					if(prefs.contains("imsak")){
						if(prefs.getBoolean("imsak", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("imsak", true);
						editor.commit();
						
						mySwitch.setChecked(true);
					}
					break;
				case 1:
					if(prefs.contains("subuh")){
						if(prefs.getBoolean("subuh", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("subuh", true);
						editor.commit();
						
						mySwitch.setChecked(true);
					}
					break;
				case 2:
					if(prefs.contains("syuruk")){
						if(prefs.getBoolean("syuruk", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("syuruk", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 3:
					if(prefs.contains("zohor")){
						if(prefs.getBoolean("zohor", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("zohor", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 4:
					if(prefs.contains("asar")){
						if(prefs.getBoolean("asar", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("asar", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 5:
					if(prefs.contains("maghrib")){
						if(prefs.getBoolean("maghrib", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("maghrib", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 6:
					if(prefs.contains("isyak")){
						if(prefs.getBoolean("isyak", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("isyak", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				// Not reached while getCount matches prayerList's seven entries.
				default:
					break;
			}
			
			// A new listener replaces any old one on every bind, after the state has been set, so
			// the setChecked calls above do not go through this listener.
			mySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads the row from the tag rather than a captured position, so it follows
					// the current binding; the boxed Integer becomes its string and is parsed
					// back, e.g. tag 4 gives 4 and key asar.
					int position = Integer.valueOf(buttonView.getTag().toString());
					if(isChecked){
						// Uses the same index-to-key pairing as the loading switch; this branch
						// stores true and the else branch below stores false.
						switch(position){
							case 0:
								editor.putBoolean("imsak", true);
								editor.commit();
								break;
							case 1:
								editor.putBoolean("subuh", true);
								editor.commit();
								break;
							case 2:
								editor.putBoolean("syuruk", true);
								editor.commit();
								
								break;
							case 3:
								editor.putBoolean("zohor", true);
								editor.commit();
								
								break;
							case 4:
								editor.putBoolean("asar", true);
								editor.commit();
								
								break;
							case 5:
								editor.putBoolean("maghrib", true);
								editor.commit();
								
								break;
							case 6:
								editor.putBoolean("isyak", true);
								editor.commit();
								
								break;
							default:
								break;
						}
					}else{
						switch(position){
							case 0:
								editor.putBoolean("imsak", false);
								editor.commit();
								break;
							case 1:
								editor.putBoolean("subuh", false);
								editor.commit();
								break;
							case 2:
								editor.putBoolean("syuruk", false);
								editor.commit();
								
								break;
							case 3:
								editor.putBoolean("zohor", false);
								editor.commit();
								
								break;
							case 4:
								editor.putBoolean("asar", false);
								editor.commit();
								
								break;
							case 5:
								editor.putBoolean("maghrib", false);
								editor.commit();
								
								break;
							case 6:
								editor.putBoolean("isyak", false);
								editor.commit();
								
								break;
							default:
								break;
						}
					}
				}
				
			});
			
			return view;
		}
		
	}
	
	/**
	 * Same rows, keys and write rules as CustomMenuAdapter, but built from alarm_menu_item_froyo
	 * with a CheckBox, so it has no API 14 requirement.
	 */
	public class CustomMenuAdapterFroyo extends BaseAdapter{

		@Override
		public int getCount() {
			return prayerList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				LayoutInflater inflater = (LayoutInflater)
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The checkbox layout must contain alarm_menu_item_name and
				// alarm_menu_item_checkbox for the lookups below.
				view = inflater.inflate(R.layout.alarm_menu_item_froyo, parent, false);
				
			}
			
			TextView tv = (TextView) view.findViewById(R.id.alarm_menu_item_name);
			final CheckBox mySwitch = (CheckBox) view.findViewById(R.id.alarm_menu_item_checkbox);
			
			tv.setText(prayerList[position]);
			// The text color is forced to white here; the Switch adapter keeps the layout's color.
			tv.setTextColor(Color.WHITE);

			
			// As in CustomMenuAdapter, the tag is set before setChecked so that a recycled row's
			// old listener writes to this row's key.
			mySwitch.setTag(position);
			
			// DETECT IF SHARED PREFERENCE IS FIRST INSTALLED OR NOT
			switch(position){
				// Same first-display rule: a missing key is stored as true and the box is shown
				// checked.
				case 0:
					if(prefs.contains("imsak")){
						if(prefs.getBoolean("imsak", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("imsak", true);
						editor.commit();
						
						mySwitch.setChecked(true);
					}
					break;
				case 1:
					if(prefs.contains("subuh")){
						if(prefs.getBoolean("subuh", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("subuh", true);
						editor.commit();
						
						mySwitch.setChecked(true);
					}
					break;
				case 2:
					if(prefs.contains("syuruk")){
						if(prefs.getBoolean("syuruk", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("syuruk", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 3:
					if(prefs.contains("zohor")){
						if(prefs.getBoolean("zohor", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("zohor", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 4:
					if(prefs.contains("asar")){
						if(prefs.getBoolean("asar", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("asar", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 5:
					if(prefs.contains("maghrib")){
						if(prefs.getBoolean("maghrib", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("maghrib", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				case 6:
					if(prefs.contains("isyak")){
						if(prefs.getBoolean("isyak", false)){
							mySwitch.setChecked(true);
						}else{
							mySwitch.setChecked(false);
						}
					}else{
						// ADD KEY TO SHARED PREFS
						editor.putBoolean("isyak", true);
						editor.commit();
						
						mySwitch.setChecked(true);

					}
					break;
				default:
					break;
			}
			
			// Replaced on each bind after the initial state is set.
			mySwitch.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Parses the row from the tag, e.g. tag 6 gives key isyak.
					int position = Integer.valueOf(buttonView.getTag().toString());
					if(isChecked){
						switch(position){
							case 0:
								editor.putBoolean("imsak", true);
								editor.commit();
								break;
							case 1:
								editor.putBoolean("subuh", true);
								editor.commit();
								break;
							case 2:
								editor.putBoolean("syuruk", true);
								editor.commit();
								
								break;
							case 3:
								editor.putBoolean("zohor", true);
								editor.commit();
								
								break;
							case 4:
								editor.putBoolean("asar", true);
								editor.commit();
								
								break;
							case 5:
								editor.putBoolean("maghrib", true);
								editor.commit();
								
								break;
							case 6:
								editor.putBoolean("isyak", true);
								editor.commit();
								
								break;
							default:
								break;
						}
					}else{
						// Unchecking stores false for the row's key and commits it at once.
						switch(position){
							case 0:
								editor.putBoolean("imsak", false);
								editor.commit();
								break;
							case 1:
								editor.putBoolean("subuh", false);
								editor.commit();
								break;
							case 2:
								editor.putBoolean("syuruk", false);
								editor.commit();
								
								break;
							case 3:
								editor.putBoolean("zohor", false);
								editor.commit();
								
								break;
							case 4:
								editor.putBoolean("asar", false);
								editor.commit();
								
								break;
							case 5:
								editor.putBoolean("maghrib", false);
								editor.commit();
								
								break;
							case 6:
								editor.putBoolean("isyak", false);
								editor.commit();
								
								break;
							default:
								break;
						}
					}
				}
				
			});
			
			return view;
		}
		
	}
	
}
