/*
 * Hosts the template list used to create a MagShow, exposes itself through a static instance and
 * ends the whole process when destroyed unless it was started with FORMCKECK set to true.
 */
package viva.reader.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import viva.reader.R;
import viva.reader.fragment.magshow.MagShowTemplateListFragment;
import viva.reader.util.AppUtil;

public class MagShowCreateActivity extends BaseFragmentActivity {

	public static MagShowCreateActivity instance = null;
	private MagShowTemplateListFragment templateListFragment;
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private Boolean formCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		setContentView(R.layout.activity_magshow_create);
		// A missing extra counts as false, which makes onDestroy kill the process.
		formCheck = getIntent().getBooleanExtra("FORMCKECK",false);

		instance = this;
		addTemplateListFragment();
		AppUtil.showBlackBackground(this);


	}

	/**
	 * 添加模板列表
	 */
	private void addTemplateListFragment(){
		// The fragment is added to fragment_container through AppUtil.addFrament with false as the
		// last argument.
		templateListFragment = new MagShowTemplateListFragment();
		AppUtil.addFrament(R.id.fragment_container, fragmentManager, templateListFragment, false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onDestroy() {
		if(!formCheck){//未带FORMCKECK标记时结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		super.onDestroy();
	}
}
