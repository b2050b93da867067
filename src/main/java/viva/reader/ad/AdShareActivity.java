package viva.reader.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.solnorix.model.AdData;

import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;

/**
 * A screen of its own for the share sheet, for callers that cannot show it themselves (ad pages,
 * the ad SDK). It lives only while the sheet is up: the sheet finishes it through {@link #instance}.
 */
public class AdShareActivity extends FragmentActivity {
	public static final String TAG = "AdShareActivity";

	/** The screen now showing, null when none. */
	public static AdShareActivity instance;

	public static void instance(Context context, AdData data) {
		// If the conversion gives null, the overload below ignores it.
		instance(context, GetAd.instance().adDataToShareModel(data));
	}

	public static void instance(Context context, ShareModel shareModel) {
		if (shareModel == null) {
			return;
		}
		Intent intent = new Intent(context, AdShareActivity.class);
		intent.putExtra("share", shareModel);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the null check, so instance points here even when finishing at once;
		// onDestroy clears it.
		instance = this;
		ShareModel shareModel = (ShareModel) getIntent().getSerializableExtra("share");
		if (shareModel == null) {
			finish();
			return;
		}
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Closing the sheet by back leaves nothing to show.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Once the back stack is empty the sheet is gone, so the screen finishes.
				if (fragmentManager.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// A global flag set before the sheet shows; nothing here resets it.
		VivaApplication.config.isAdShare = true;
		ShareMenuFragment.newInstance(shareModel, TAG).show(fragmentManager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it is still this screen, so a newer screen created before this one is
		// destroyed keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}
}
