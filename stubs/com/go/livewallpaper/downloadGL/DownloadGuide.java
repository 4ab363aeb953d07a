// Stand-in for GO Launcher's download-guide library, which no registry serves: only what the
// wallpaper calls, written from its callers.
package com.go.livewallpaper.downloadGL;

import android.content.Context;
import android.content.Intent;

public class DownloadGuide {
	/** Set by the wallpaper while it draws frames. */
	public static boolean drawing;

	/** Opens the guide to getting GO Launcher: the given activity, in a new task. */
	public static void showGuide(Context context, String packageName, String className) {
		Intent intent = new Intent();
		intent.setClassName(packageName, className);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
