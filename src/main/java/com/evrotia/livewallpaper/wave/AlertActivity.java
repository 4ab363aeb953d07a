/*
 * Shows a dialog that closes the activity however it ends, whether by either button or by back.
 * The negative button also stores "no_more" in the default shared preferences, and ActivitiesTest
 * shows that a later preview then stops opening this activity.
 */
package com.evrotia.livewallpaper.wave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**tells what the wallpaper does; opened by its preview until the user turns it off.**/
public class AlertActivity extends Activity implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener {

	AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The positive button has a null listener, so it only dismisses the dialog. Every
		// dismissal reaches onDismiss, which finishes the activity.
		alert = new AlertDialog.Builder(this).setMessage(R.string.alert)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.no_more, this)
				.setOnDismissListener(this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit() writes synchronously, so the flag is stored before the dialog's dismissal
		// finishes the activity.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("no_more", true).commit();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
