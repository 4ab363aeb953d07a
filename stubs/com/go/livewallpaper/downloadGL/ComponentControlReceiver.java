// Stand-in for GO Launcher's download-guide library, which no registry serves: only what the
// wallpaper calls, written from its callers.
package com.go.livewallpaper.downloadGL;

public class ComponentControlReceiver {
	/** The action that each installed GO wallpaper answers with an activity. */
	public static final String QUERY_ACTION = "com.go.livewallpaper.action.QUERY";
}
