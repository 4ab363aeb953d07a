/*
 * On launch, starts a HideOthersIconThread and shows an ExitDialog with a download button.
 * ActivitiesTest shows that a click fills downloader, opens the store page and then reaches
 * onDownloadStarted, which closes the dialog and the activity.
 */
package com.evrotia.livewallpaper.wave;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.go.livewallpaper.downloadGL.GLDownloader;

/**the launcher icon: offers GO Launcher's download.**/
public class MyThemes extends Activity {

	GLDownloader downloader;
	ExitDialog exitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new HideOthersIconThread(this).start();
		exitDialog = new ExitDialog(this);
		exitDialog.setMessage(getText(R.string.download_offer));
		// The listener is null here and set after show(), because getButton has no button until
		// the dialog is shown. Replacing the button's listener also drops the dialog's automatic
		// dismiss on click.
		exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.download),
				(DialogInterface.OnClickListener) null);
		exitDialog.show();
		exitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new DownloadClickListener(this));
	}

	/**
	 * The dialog is dismissed before finishing, so it is not left attached to a finished activity.
	 */
	void onDownloadStarted() {
		exitDialog.dismiss();
		finish();
	}
}
