/*
 * Reads the system screen-brightness setting through the context's content resolver, returning 255
 * when the setting cannot be found.
 */
package com.solnorix.player.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class VivaBrightnessHelper {

    private ContentResolver resolver;

    public VivaBrightnessHelper(Context context) {
        resolver = context.getContentResolver();
    }

    public int getBrightness() {
        return Settings.System.getInt(resolver,
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
