package com.ixnoria.reader;

import android.os.Build;

/**
 * Facts of the menu drawer shared by its layouts.
 */
public class MenuDrawer {

	/** Hardware layers (View.setLayerType) exist from Android 3.0 (API 11). */
	public static final boolean HARDWARE_LAYERS_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
}
