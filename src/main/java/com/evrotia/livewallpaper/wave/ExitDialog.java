/*
 * An alert dialog bound to the MyThemes activity that finishes that activity on a key press and
 * still returns the default key-handling result.
 */
package com.evrotia.livewallpaper.wave;

import android.app.AlertDialog;
import android.view.KeyEvent;

class ExitDialog extends AlertDialog {

    protected ExitDialog(MyThemes themes)
    {
        super(themes);
        this.themes = themes;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bool = super.onKeyDown(keyCode, event);
        // Any key finishes themes after the default handling.
        themes.finish();
        return bool;
    }

    MyThemes themes;
}
