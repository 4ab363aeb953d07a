package com.evrotia.livewallpaper.wave;

/**the guide that the wallpaper opens when GO Launcher is missing: the same offer as MyThemes.**/
public class GOLauncherGuider extends MyThemes {
}
