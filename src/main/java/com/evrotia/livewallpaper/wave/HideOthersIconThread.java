/*
 * A background thread that waits three seconds, then asks the package manager which activities
 * answer the query action, and may broadcast a request to hide other icons.
 */
package com.evrotia.livewallpaper.wave;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.go.livewallpaper.downloadGL.ComponentControlReceiver;

import java.util.List;

class HideOthersIconThread extends Thread
{

	HideOthersIconThread(MyThemes themes)
	{
		super();
		this.themes = themes;
	}

	@Override
	public void run()
	{
		try
		{
			// An interrupt only cuts the wait short; the query still runs.
			Thread.sleep(3000);
		} catch (InterruptedException e)
		{
		}
		Intent intent = new Intent(ComponentControlReceiver.QUERY_ACTION);
		List<ResolveInfo> result = themes.getPackageManager().queryIntentActivities(intent, 0);
		// Only this wallpaper answers the action, so ask to hide the other icons
		if (result != null && result.size() == 1)
		{
			Intent intent1 = new Intent();
			intent1.setAction("com.evrotia.intent.action.HIDE_OTHERS_ICON");
			// The extra joins the package name directly to the service's full class name, with no
			// separator.
			intent1.putExtra("name", themes.getPackageName() + com.evrotia.livewallpaper.wave.WaveWallpaperService.class.getName());
			themes.sendBroadcast(intent1);
		}
	}

	final MyThemes themes;
}
