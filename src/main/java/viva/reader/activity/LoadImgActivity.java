/*
 * Hosts a PhotoFolderFragment for picking photos, limited by the "max_pick_num" extra (default 9)
 * and seeded with the "photo_list" extra. It relays a child result with code 12306 to its own
 * caller and then closes.
 */
package viva.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import viva.reader.R;
import viva.reader.fragment.PhotoFolderFragment;
import viva.reader.util.AppUtil;

public class LoadImgActivity extends BaseFragmentActivity {
	public static final int ONE=1;
	public static final int THREE=3;
	public static final int NINE=9;
	Bundle bundle;

	private PhotoFolderFragment fragment;

	private FragmentManager fm = getSupportFragmentManager();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the screen opens without a transition animation.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magshow_create);
		initView();
	}

	private void initView() {
		fragment = PhotoFolderFragment.getInstance(getIntent().getIntExtra(
				"max_pick_num", 9), getIntent().getStringArrayListExtra(
				"photo_list"));
		AppUtil.addFrament(R.id.fragment_container, fm, fragment, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 12306 with data is passed on; any other result leaves this screen open.
		if (resultCode == 12306 && data != null) {
			setResult(12306, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the fragment class's static handler first and then always to the default
		// handling; the static call's answer is not used.
		if (fragment instanceof PhotoFolderFragment) {
			PhotoFolderFragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
