/*
 * Starts a new downloader for the MyThemes activity on each click, then tells the activity the
 * download began.
 */
package com.evrotia.livewallpaper.wave;

import android.view.View;

import com.go.livewallpaper.downloadGL.GLDownloader;

class DownloadClickListener implements android.view.View.OnClickListener {

   DownloadClickListener(MyThemes themes)
   {
       super();
       this.themes = themes;
   }

   @Override
   public void onClick(View v)
   {
       // Overwrites any earlier downloader reference held by themes.
       themes.downloader = new GLDownloader(themes);
       themes.downloader.start();
       themes.onDownloadStarted();
   }

   final MyThemes themes;
}
