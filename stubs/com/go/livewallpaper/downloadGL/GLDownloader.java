// Stand-in for GO Launcher's download-guide library, which no registry serves: only what the
// wallpaper calls, written from its callers.
package com.go.livewallpaper.downloadGL;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands GO Launcher's download to the store. */
public class GLDownloader extends Thread {
	private final Context context;

	public GLDownloader(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + LauncherCheck.LAUNCHER_PACKAGE));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
