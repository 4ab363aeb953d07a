// Stand-in for GO Launcher's download-guide library, which no registry serves: only what the
// wallpaper calls, written from its callers.
package com.go.livewallpaper.downloadGL;

import android.content.Context;
import android.content.pm.PackageManager;

public class LauncherCheck {
	/** GO Launcher's package. */
	static final String LAUNCHER_PACKAGE = "com.gau.go.launcherex";

	/** Whether GO Launcher is installed, asked of the package manager. */
	public static boolean isLauncherInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
