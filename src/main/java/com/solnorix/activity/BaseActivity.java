package com.solnorix.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Base of the SDK's live-push and media screens: asks for the permissions a task needs, then runs
 * it. The camera-and-microphone task ends in doRecord (overridden by the screen that records); the
 * storage task opens the picture gallery, whose pick comes back to onActivityResult with the given
 * request code.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Both codes must differ from each other and from any code a subclass passes to storageTask.
	 */
	private static final int REQUEST_CAMERA_MIC = 0x5101;
	private static final int REQUEST_STORAGE = 0x5102;
	private static final String[] CAMERA_MIC = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

	private int mPickRequestCode;

	/** type is the caller's own tag of the task. */
	public void cameraAndMicrophoneTask(int type) {
		if (hasAll(CAMERA_MIC)) {
			doRecord();
		} else {
			ActivityCompat.requestPermissions(this, CAMERA_MIC, REQUEST_CAMERA_MIC);
		}
	}

	/** Opens the gallery for a picture once the storage may be read; type is the caller's tag. */
	public void storageTask(int requestCode, int type) {
		// Kept so the pick can be started with it once the permission result arrives.
		mPickRequestCode = requestCode;
		if (hasAll(STORAGE)) {
			pickPicture();
		} else {
			ActivityCompat.requestPermissions(this, STORAGE, REQUEST_STORAGE);
		}
	}

	/** What to do once the camera and microphone may be used. */
	public void doRecord() {
	}

	private void pickPicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, mPickRequestCode);
	}

	/**
	 * All must be granted; one missing permission is enough to ask again.
	 */
	private boolean hasAll(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CAMERA_MIC && requestCode != REQUEST_STORAGE) {
			return;
		}
		// One denied permission cancels the task; the user sees a short toast.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "未获得所需权限", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// An interrupted request brings no results: no toast and no task.
		if (grantResults.length == 0) {
			return;
		}
		if (requestCode == REQUEST_CAMERA_MIC) {
			doRecord();
		} else {
			pickPicture();
		}
	}
}
