/*
 * Builds the About screen inside the shared drawer layout, which it sets up with the "About" tag
 * so the drawer records About's position as current. The screen offers a Contact Us button that
 * opens an email chooser, a disclaimer whose newlines become line breaks before HTML parsing, the
 * installed version name, and a switch for the demographics sharing preference. The lifecycle
 * overrides only pass through to the superclass.
 */
package com.pelnodor.neo.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.utils.Utils;

public class About extends Drawer {

	public void onCreate(Bundle savedInstanceState) {
		
		Utils.trackScreen(this,"About");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Must follow setContentView, because the drawer, its list and the toolbar are looked up
		// in the layout just inflated.
		prepareDrawerLayout("About");	
		// The overridden setTitle writes to the support action bar, which exists only once
		// prepareDrawerLayout has installed the toolbar.
		setTitle("");
		final Switch mySwitch = (Switch) findViewById(R.id.btn_toggle_demographics_prefs);
		// The stored value is applied before the listener is attached at the next step, so loading
		// it does not count as a user change.
		mySwitch.setChecked(AppData.getShareDemographicsPref(this));
		if(AppData.getShareDemographicsPref(this))
			mySwitch.setText("ON");
		else
            mySwitch.setText("OFF");
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both branches toggle the stored preference rather than writing isChecked. The
				// stored value stays equal to the switch only because each check change is exactly
				// one flip from a state that started in step.
				if(isChecked){
					mySwitch.setText("ON");
					AppData.toggleShareDemographicsPref(About.this);
				}
				else{
					mySwitch.setText("OFF");
					AppData.toggleShareDemographicsPref(About.this);
				}
			}});
		((Button) findViewById(R.id.contact_btn)).setText("Contact Us");
		// Kept for the version lookup further down.
		final PackageManager pm = this.getApplicationContext().getPackageManager();
		((Button) findViewById(R.id.contact_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// onClick already runs on the UI thread, where runOnUiThread runs the
						// Runnable at once.
						About.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String to = "support@mailhost.example";
								String
										smsBody = String.format("\n\n\nSent from Neo Android App.");
								Intent intent = new Intent(Intent.ACTION_SEND);
								// The rfc822 type limits the chooser to apps that handle email
								// messages.
								intent.setType("message/rfc822");
								intent.putExtra(Intent.EXTRA_EMAIL,
										new String[]{to});
								intent.putExtra(Intent.EXTRA_SUBJECT,
										"Neo Android");

								intent.putExtra(Intent.EXTRA_TEXT, smsBody);
								Intent chooser = Intent.createChooser(intent,
										"Select an app to email our support.");
								About.this.startActivity(chooser);
							}
						});
					}
				});
		
		(( TextView ) findViewById(R.id.disclaimerTitle))
									.setText(( CharSequence ) "Neo TV");
		((TextView)findViewById(R.id.disclaimerTitle)).setTypeface(AppData.getFont_DINlight(this));
		((TextView) findViewById(R.id.disclaimer))
									.setText(Html.fromHtml(getString(R.string.disclaimer_msg).replace("\n","<br>")),
															TextView.BufferType.SPANNABLE);
		((TextView)findViewById(R.id.disclaimer)).setTypeface(AppData.getFont_DINmedium(this));
		((TextView)findViewById(R.id.versionTitle)).setTypeface(AppData.getFont_DINlight(this));
		
		// If the package lookup fails, the exception is ignored and the version text keeps its
		// layout default; otherwise it reads "v" followed by the installed versionName.
		try {
			( ( TextView ) findViewById(R.id.versionText)).setTypeface(AppData.getFont_DINlight(this));
			( ( TextView ) findViewById(R.id.versionText)).setText(String.format("v%s",pm.getPackageInfo(this.getApplicationContext().getPackageName(),0).versionName));
	                            
		} catch (PackageManager.NameNotFoundException e) {}
		(( TextView ) findViewById(R.id.title_demographics_prefs))
									.setText(( CharSequence ) "Ad Settings for Demographics");
		((TextView)findViewById(R.id.title_demographics_prefs)).setTypeface(AppData.getFont_DINlight(this));
		( ( TextView ) findViewById(R.id.text_demographics_prefs)).setText("Neo TV uses Google " +
				"Analytics Advertising features to serve ads in the application. Information is not shared with any " +
				"third party unless required by law. You can limit the information shared by using the switch below.",
													TextView.BufferType.SPANNABLE);
		( ( TextView ) findViewById(R.id.text_demographics_prefs)).setTypeface(AppData.getFont_DINmedium(this));
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	
	}

	/**
	 * Routes every title change to the support action bar instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
	    getSupportActionBar().setTitle(title);
	}
	
	
	/**
	 * Returns true without inflating a menu, so this screen adds no options menu items of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		return true;
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
 }
