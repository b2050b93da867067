// Working replacement for RxPermissions (com.tbruyelle.rxpermissions2.RxPermissions), which no registry serves:
// asks for runtime permissions and emits true once all of them are granted, false otherwise. The answer comes
// back through a headless support fragment added to the activity.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private static final int REQUEST_CODE = 42;

	private final FragmentActivity activity;

	public RxPermissions(FragmentActivity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) {
				boolean granted = true;
				// An empty permission list emits true here; RxPermissions throws
				// IllegalArgumentException instead.
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						granted = false;
					}
				}
				if (granted) {
					emitter.onNext(true);
					emitter.onComplete();
					return;
				}
				FragmentManager manager = activity.getSupportFragmentManager();
				PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
				if (fragment == null) {
					fragment = new PermissionsFragment();
					manager.beginTransaction().add(fragment, TAG).commitNow();
				}
				// Only one pending emitter is kept, so a request made before the previous answer
				// replaces it and that earlier subscriber never hears back; RxPermissions tracks
				// each permission separately.
				fragment.emitter = emitter;
				fragment.requestPermissions(permissions, REQUEST_CODE);
			}
		});
	}

	/** Headless fragment that receives the permission answer. */
	public static class PermissionsFragment extends Fragment {
		ObservableEmitter<Boolean> emitter;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || emitter == null) {
				return;
			}
			boolean granted = grantResults.length == permissions.length;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
				}
			}
			ObservableEmitter<Boolean> pending = emitter;
			emitter = null;
			pending.onNext(granted);
			pending.onComplete();
		}
	}
}
