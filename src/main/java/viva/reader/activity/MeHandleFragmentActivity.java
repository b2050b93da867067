/*
 * Opens one screen of the personal section, chosen by the "toIndexView" extra that invoke writes,
 * by placing the matching fragment in a single container. The title bar and the back key finish
 * the activity only when AppUtil.back returns true. While the property shop fragment is present,
 * back shows that fragment's dialog instead. Tip messages go through a Handler so they show as
 * toasts, and a theme change restarts the activity.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.FeedBackFragment;
import viva.reader.fragment.me.MyCollectionFragment;
import viva.reader.fragment.me.PropertyShopFragment;
import viva.reader.fragment.me.SigneCalendarFragment;
import viva.reader.mine.fragment.SettingFragment;
import viva.reader.util.AppUtil;
import viva.reader.widget.ToastUtils;

public class MeHandleFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,ArticleSettingFragment.OnThemeChangedListener {

	private int toIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_me_setting);
		// Sets the shared config counter to 1 each time this screen is created.
		VivaApplication.config.count = 1;
		toIndex = getIntent().getIntExtra("toIndexView", 0);
		this.findViewById(R.id.me_title).setOnClickListener(this);
		toView(toIndex);
	}

	/**
	 * The index comes from the "toIndexView" extra. Unknown indexes, including the default 0, show
	 * no fragment.
	 */
	private void toView(int index) {
		switch (index) {
		case 1:
			MyCollectionFragment myCollection = new MyCollectionFragment();
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), myCollection,false);
			break;
		case 2:
			SigneCalendarFragment sining = SigneCalendarFragment.instance();
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), sining, false);
			break;
		case 3:
			// The only case that adds rather than replaces, and the only one with a tag;
			// onBackPressed looks the fragment up by "property_shop".
			AppUtil.addFramentWithTag(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), PropertyShopFragment.newInstance(),false,"property_shop");
			break;
		case 4:
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), HelpCenterFragment.newInstance(), false);
			break;
		case 5:
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), new SettingFragment(), false);
			break;
		case 6:
			AppUtil.replaceFrament_NoAnimation(R.id.activity_me_setting_framelayout, getSupportFragmentManager(), FeedBackFragment.newInstance(false), false);
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the closing transition is also suppressed, matching the
		// zero transition in onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_title:
			if (AppUtil.back(getSupportFragmentManager())) {
				// The soft keyboard is hidden from the focused view before finishing; with no
				// focused view this step is skipped.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    if (getCurrentFocus() != null)
			    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				this.finish();
			}
			break;

		default:
			break;
		}
	}

	public static void invoke(Context context, int toIndexView) {
		Intent intent = new Intent(context, MeHandleFragmentActivity.class);
		intent.putExtra("toIndexView", toIndexView);
		context.startActivity(intent);
	}

	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity; each message's
	 * obj must be a String.
	 */
	private Handler tipHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String tip=(String) msg.obj;
            ToastUtils.instance().showTextToast(tip);
        }
    };
    
    /**
     * The resource string is resolved at once, but the toast appears only when the handler
     * processes the message.
     */
    public void showTipMessage(int messageId){
        String messageTip=this.getResources().getString(messageId);
        Message msg=Message.obtain();
        msg.obj=messageTip;
        tipHandler.sendMessage(msg);
    }
    
    @Override
	public void onBackPressed() {
		if(getSupportFragmentManager().findFragmentByTag("property_shop") != null) {
			((PropertyShopFragment) getSupportFragmentManager()
					.findFragmentByTag("property_shop")).showBackDialog();
		} else {
			if (AppUtil.back(getSupportFragmentManager())) {
				finish();
			}
		}
	}

	@Override
	public void onThemeChanged(boolean isDarkTheme) {
		// Any theme change restarts the activity the same way, whichever theme was picked.
		restartSelf(4);
	}
}
