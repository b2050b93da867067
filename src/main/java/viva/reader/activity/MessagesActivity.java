package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.message.MessageSystemFragment;
import viva.reader.fragment.message.MessageTopicsFragment;
import viva.reader.home.TabHome;
import viva.reader.network.HttpHelper;

public class MessagesActivity extends BaseFragmentActivity implements View.OnClickListener , ViewPager.OnPageChangeListener{
	/**
	 * Declared for log tagging; no log call in this class reads it.
	 */
	private static final String TAG = "MessagesActivity";
	/**
	 * Number of pages: topics at index 0 and system messages at index 1.
	 */
	private static final int TOTAL = 2;
	private String fromAction;
	private boolean isFromPush;
	private int mFrom;

	private ImageView btnBack;
	private TextView tvCleanAll;
	private ViewPager messageViewPager;
	private RadioButton rbTopic;
	private RadioButton rbSystem;

    private TextView tvTopicNum;
    private TextView tvSystemNum;
    private LinearLayout topBar;
	private MessageAdapter messageAdapter;

	private MessageTopicsFragment topicFragment;
	private MessageSystemFragment systemFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate. A non-empty fromAction together with the push flag makes
		// finish() return to the home tab.
		if(VivaApplication.isRunning == false){
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_messages);

    // 初始化View
    Intent intent = getIntent();
    isFromPush = intent.getBooleanExtra("content_open_from_push", false);
    mFrom = intent.getIntExtra("FROM", 0);

    btnBack = (ImageView) findViewById(R.id.message_back);

    tvCleanAll = (TextView) findViewById(R.id.message_clean_all);
    tvCleanAll.setOnClickListener(this);
    // Starts disabled; setMsgNum enables it only when either count is positive.
    tvCleanAll.setClickable(false);

    messageViewPager = (ViewPager) findViewById(R.id.message_vp);
    rbTopic = (RadioButton) findViewById(R.id.message_topic_rb);
    rbSystem = (RadioButton) findViewById(R.id.message_system_rb);

    tvTopicNum = (TextView) findViewById(R.id.message_topic_num);
    tvSystemNum = (TextView) findViewById(R.id.message_sys_num);

    topBar = (LinearLayout) findViewById(R.id.message_tag_bar_ll);

    // 绑定事件
    btnBack.setOnClickListener(this);
    rbTopic.setOnClickListener(this);
    rbSystem.setOnClickListener(this);

    messageViewPager.setOnPageChangeListener(this);

    messageAdapter = new MessageAdapter(getSupportFragmentManager(), TOTAL);
    messageViewPager.setAdapter(messageAdapter);
    // An offscreen limit of TOTAL keeps both pages alive, so the fragments' adapters stay valid
    // for cleanAllStates.
    messageViewPager.setOffscreenPageLimit(TOTAL);

    // FROM 0, or a missing FROM extra, opens the topics page; 1 opens the system page. Any other
    // value leaves the pager on its default first page with no radio checked.
    if (mFrom == 0) {
      rbTopic.setChecked(true);
      messageViewPager.setCurrentItem(0);
    }

    if (mFrom == 1) {
      rbSystem.setChecked(true);
      messageViewPager.setCurrentItem(1);
    }

	}
	
	public static void invoke(Context context, Bundle bundle){
        Intent intent = new Intent();
        intent.setClass(context, MessagesActivity.class);
        if(null != bundle)
        intent.putExtras(bundle);
        context.startActivity(intent);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.message_back:
			finish();
			break;
		case R.id.message_clean_all:
			cleanAllStates();
			break;
		case R.id.message_topic_rb:
			rbSystem.setChecked(false);
			messageViewPager.setCurrentItem(0);
			break;



		case R.id.message_system_rb:
			rbTopic.setChecked(false);
			// Index 2 is past the last page (TOTAL is 2); ViewPager clamps it to 1, the system
			// page.
			messageViewPager.setCurrentItem(2);
			break;
		}
		
	}

	@Override
	protected void onDestroy() {

    super.onDestroy();
  }

	
	public class MessageAdapter extends FragmentStatePagerAdapter {

		private int mTotal;

		/**
		 * The adapter builds both fragments itself and stores them in the activity fields, so
		 * those fields are only set once the adapter exists.
		 */
		public MessageAdapter(FragmentManager fm , int total) {
			super(fm);
			mTotal = total;
			topicFragment = new MessageTopicsFragment();

      systemFragment = new MessageSystemFragment();

		}

		@Override
		public Fragment getItem(int position) {
      BaseFragment fragment = null;
      switch (position){
        case 0:
          fragment = topicFragment;
          break;
        case 1:
          fragment = systemFragment;
          break;
      }
			return fragment;
		}

		@Override
		public int getCount() {
			
			return mTotal;
		}
		
	}
	
	@Override
  public void onPageScrolled(int i, float v, int i1) {

  }

  @Override
  public void onPageSelected(int position) {

    rbTopic.setChecked(false);
    rbSystem.setChecked(false);

    switch (position) {
      case 0:
        rbTopic.setChecked(true);
        break;
      case 1:
        rbSystem.setChecked(true);
        break;
      default:
        break;
    }
  }

  @Override
  public void onPageScrollStateChanged(int i) {

  }

	//清除所有状态
	public void cleanAllStates(){
    // The network mark-read call runs on a plain background thread and its result is never
    // checked; the local state is cleared right away regardless.
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpHelper helper = new HttpHelper();
        helper.markRead(2, 0, "");
      }
    }).start();
		
		if (topicFragment.adapter != null) {
			topicFragment.adapter.isReadAll = true;
			topicFragment.adapter.notifyDataSetChanged();

		}
		
		if (systemFragment.adapter != null) {
			systemFragment.adapter.isReadAll = true;
			systemFragment.adapter.notifyDataSetChanged();
    }




		// Both counters are zeroed before setMsgNum so the badges hide and "clean all" is
		// disabled.
		VivaApplication.config.setSysMsgCount(0);
		VivaApplication.config.setDynamicMessageCount(0);

		setMsgNum();

		VivaApplication.config.saveTabState(4, false);
	}
	
	public void setMsgNum(){
		int topicsCount = VivaApplication.config.getDynamicMessageCount();
    int sysCount  = VivaApplication.config.getSysMsgCount();


		// Badges cap at "99+": 100 shows "99+", while 99 shows "99". Zero or negative hides the
		// badge.
		if(topicsCount>0){
			tvTopicNum.setVisibility(View.VISIBLE);
			if(topicsCount > 99){
				tvTopicNum.setText("99+");
			}else{
				tvTopicNum.setText(topicsCount+"");
			}
		}else{
			tvTopicNum.setVisibility(View.GONE);
		}

		if(sysCount>0){
			tvSystemNum.setVisibility(View.VISIBLE);
			if(sysCount > 99){
				tvSystemNum.setText("99+");
			}else{
				tvSystemNum.setText(sysCount+"");
			}
		}else{
			tvSystemNum.setVisibility(View.GONE);
		}

    if(topicsCount>0 || sysCount>0){
      tvCleanAll.setClickable(true);
      tvCleanAll.setTextColor(getResources().getColor(R.color.message_item_temple5_name_selector));
    }else{
      tvCleanAll.setClickable(false);
      tvCleanAll.setTextColor(Color.parseColor("#c8c8c8"));
    }
	}


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // After request 88, a user type above 1 closes the page.
    if (requestCode == 88) {
      if (VivaApplication.config.getUserType() > 1) {
        this.finish();
      }
    }
  }

	/** 从推送打开时返回主页，并关闭退出动画 */
	@Override
	public void finish() {
		// Returns to the home tab only once, because both flags are cleared before super.finish.
		if(isFromPush && !TextUtils.isEmpty(fromAction)){
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(MessagesActivity.this);
		}
		super.finish();
		overridePendingTransition(0, 0);
	}

}
