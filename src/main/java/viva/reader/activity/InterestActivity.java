/*
 * Shows one subscription's channel page. onCreate reads the launch extras written by the getIntent
 * overloads and builds a Subscription for them through the current user. It then hosts a
 * ChannelFragment that gets those same extras plus the subscription. The order button toggles
 * between subscribe and cancel, tracked both in mOrderType and in the button's selected state, and
 * onResume rebuilds the subscription so both match the user's current state. setShareData fills
 * the title and the values the share menu uses, while play, forwardDetail and the position methods
 * forward to the hosted fragment. The full-screen flag in VideoHelper and the orientation decide
 * whether the top bar shows and what back does.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.home.ChannelFragment;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionType;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;

public class InterestActivity extends BaseFragmentActivity implements
		OnClickListener {
	public static final String TAG = "InterestActivity";
	String name;
	private Button mBack;
	private TextView mShare;
	private TextView mOrder;
	private TextView mSubNameTitle;
	/**
	 * 1 while the subscription is followed and the button offers cancel, 0 while it offers to
	 * subscribe; onClick branches on this value, so it must change together with the button text
	 * and selected state.
	 */
	private int mOrderType;
	private Subscription sub;
	private static SubscriptionType mediaItem;
	/**
	 * Together with the next two fields, filled only by setShareData and read by intentToShare;
	 * until setShareData runs they are null, so a share sends no description, image or link.
	 */
	private String mShareSubDesc;
	private String mShareSubLogo;
	private String mShareUrl;
	/**
	 * Read from the "isFromChannelBtn" extra; when true, both action buttons stay hidden and the
	 * title keeps the passed name instead of the stored one.
	 */
	private boolean isFromChannel;
	/**
	 * Created in onCreate whether or not extras arrived, so it is non-null after onCreate; the
	 * forwarding methods still check for null.
	 */
	private ChannelFragment cf;
	/**
	 * Kept so onBackPressed can close the share menu while it is showing; null until the share
	 * button is first used.
	 */
	private ShareMenuFragment shareMenuFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		mBack = (Button) findViewById(R.id.activity_interest_back_textView);
		mShare = (TextView) findViewById(R.id.activity_interest_share_textView);
		mOrder = (TextView) findViewById(R.id.activity_interest_order_textView);
		mSubNameTitle = (TextView) findViewById(R.id.activity_interest_name_textView);
		// Selected goes with the "order" text here; it is cleared below if the user already
		// follows this subscription.
		mOrder.setSelected(true);
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		FragmentManager fm;
		fm = getSupportFragmentManager();
		FragmentTransaction ft;
		ft = fm.beginTransaction();
		cf = new ChannelFragment();

		Intent intent = null;
		Bundle b = null;
		long subid = 0;
		int subType = 0;
		int userid = 0;
		int action = 0;
		String url = null;

		intent = getIntent();
		b = intent.getExtras();
		// With no extras, the fragment is still added without arguments and sub stays null, so
		// onResume skips its refresh.
		if (b != null) {
			subid = b.getLong("subid");
			subType = b.getInt("subtype");
			userid = b.getInt("userid");
			action = b.getInt("action");
			url = b.getString("url");
			name = b.getString("name");
			isFromChannel = b.getBoolean("isFromChannelBtn");
			sub = VivaApplication.getUser(this).newSubscription(subid, subType,
					userid);
			ArrayList<Subscription> subs = VivaApplication.getUser(this)
					.getmSubScription();
			// for these actions the url extra carries the subscription id
			if (action == 107 || action == 108) {
				if (!TextUtils.isEmpty(url)) {
					try {
						sub.setId(Integer.parseInt(url));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// A launch from the channel button hides both actions. Otherwise actions 10 and 107
			// show share only, and any other action shows order only. For example, action 107 with
			// url "42" sets the id to 42 and shows only share.
			if (isFromChannel) {
				mOrder.setVisibility(View.GONE);
				mShare.setVisibility(View.GONE);
			} else {
				if (action == 10 || action == 107) {
					mOrder.setVisibility(View.GONE);
					mShare.setVisibility(View.VISIBLE);
				} else {
					mShare.setVisibility(View.GONE);
					mOrder.setVisibility(View.VISIBLE);
				}
			}
			if (sub.getId() == 143) {
				mOrder.setVisibility(View.GONE);
			}
			// Outside the channel-button case, an empty stored name is filled from the extra.
			// Otherwise the extra is replaced by the stored name, so the title shows the stored
			// name whenever one exists.
			if (sub != null) {
				if (!isFromChannel) {
					if (StringUtil.isEmpty(sub.getName()) && !StringUtil.isEmpty(name)) {
						sub.setName(name);
					} else {
						name = sub.getName();
					}
				}
				mSubNameTitle.setText(name);

				if (action == 10) {
					mBack.setText("");
				} 
				// A match needs both id and type to equal; a match puts the button into its cancel
				// state with mOrderType 1.
				for (Subscription s : subs) {
					 if (s.getId() == sub.getId()
							 && s.getType() == sub.getType()) {
						 mOrderType = 1;
						 onUnSub();
						 mOrder.setSelected(false);
					 }
				 }

			}
			// The launch bundle itself, now also holding the subscription and initLoadStatus 1,
			// becomes the fragment's arguments, so the fragment also sees subid, url and the other
			// extras.
			b.putSerializable("subscription", sub);
			b.putInt("action", action);
			b.putInt("initLoadStatus", 1);
			cf.setArguments(b);
		}
		ft.replace(R.id.activity_interest_container, cf, ChannelFragment.TAG);
		ft.commit();
	}

	@Override
	protected void onResume() {

		// Rebuilds sub from its id and type, but for the logged-in user rather than the extra's
		// user id, so a change made on another screen shows on return. The name is re-applied when
		// the new object has none.
		if (sub != null) {
			sub = VivaApplication.getUser(this).newSubscription(sub.getId(),
					sub.getType(), Login.getLoginId(this));
			if (StringUtil.isEmpty(sub.getName()) && !StringUtil.isEmpty(name)) {
				sub.setName(name);
			} 
			if (sub.isIssubscribed()) {
				mOrderType = 1;
				onUnSub();
				mOrder.setSelected(false);
			} else {
				onSub();
				mOrder.setSelected(true);
				mOrderType = 0;
			}

		}
		VivaPlayerInstance.onViewResume();
		super.onResume();
	}
	
	
	
	public static void invoke(Context context, long subid, int subtype,
			int userid, int action, String url) {
		Intent intent = getIntent(context, subid, subtype, userid, action, url);
		// Each invoke overload clears the shared mediaDiscoverItem before launching; onClick only
		// touches that item when it is non-null.
		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
	public static void invoke(Context context, long subid, int subtype,
			int userid, int action, String url,String name) {
		Intent intent = null;
			intent = getIntent(context, subid, subtype, userid,
					action, url, name);

		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}
	public static void invoke(Context context, long subid, int subtype,
			int userid, int action, String url, String name,
			boolean isFromChannelBtn) {
		Intent intent = null;
			intent = getIntent(context, subid, subtype, userid,
					action, url, name, isFromChannelBtn);

		CommonUtils.getCommonInstance().mediaDiscoverItem = null;
		context.startActivity(intent);
	}

	/**
	 * Writes the keys onCreate reads. This overload omits name and isFromChannelBtn, so onCreate
	 * reads them as null and false.
	 */
	protected static Intent getIntent(Context context, long subid, int subtype,
			int userid, int action, String url) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle b = new Bundle();
		b.putLong("subid", subid);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		b.putInt("action", action);
		b.putString("url", url);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * The only overload that writes isFromChannelBtn, which hides both action buttons on the
	 * opened screen.
	 */
	protected static Intent getIntent(Context context, long subid, int subtype,
			int userid, int action, String url, String name,
			boolean isFromChannel) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle b = new Bundle();
		b.putLong("subid", subid);
		b.putString("name", name);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		b.putInt("action", action);
		b.putString("url", url);
		b.putBoolean("isFromChannelBtn", isFromChannel);
		intent.putExtras(b);
		return intent;
	}

	protected static Intent getIntent(Context context, long subid, int subtype,
			int userid, int action, String url, String name) {
		Intent intent = new Intent();
		intent.setClass(context, InterestActivity.class);
		Bundle b = new Bundle();
		b.putLong("subid", subid);
		b.putString("name", name);
		b.putInt("subtype", subtype);
		b.putInt("userid", userid);
		b.putInt("action", action);
		b.putString("url", url);
		intent.putExtras(b);
		return intent;
	}

	@Override
	public void finish() {
		super.finish();

	}
	@Override
	public void onBackPressed() {
		// Checks run in order. First, a full-screen feed video is shrunk by the fragment and
		// nothing else happens. Next, AppUtil.back's answer decides whether a back stack is
		// popped. Then an open share menu is closed. Only after all that does the activity finish
		// and fall through to the default handling.
		if(VideoHelper.isFeedFullScreen && cf != null){
			cf.zoomIn();
			return;
		}else if (!AppUtil.back(getSupportFragmentManager())) {
			getFragmentManager().popBackStack();
			return;
		} else {
			if(shareMenuFragment != null && shareMenuFragment.isShow){
				shareMenuFragment.getFragmentManager().popBackStack();
				return;
			}else{
				this.finish();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_interest_order_textView:
			// Read before either branch, but only the subscribe branch uses it.
			int type = sub.getType();
			// Cancel path: the discovery item's flag is cleared first. Only when unSubscribe
			// returns 1 is the button flipped, the count lowered by one and the follow request
			// queued.
			if (mOrderType == 1) {
				if(CommonUtils.getCommonInstance().mediaDiscoverItem!=null){
					CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(false);
				}
				if (VivaApplication.getUser(this).unSubscribe(sub, this) == 1) {
					onSub();
					mOrderType = 0;
					mOrder.setSelected(true);
					AppUtil.startUnImportTask(new Runnable() {
						@Override
						public void run() {
							// The first argument is computed when the runnable runs, from sub's
							// subscribed flag at that moment, not when the click happened.
							new HttpHelper().follow(!sub.isIssubscribed() ? 1 : 0, sub.getId());
						}
					});
					sub.setSubcount(sub.getSubcount() - 1);
				}

			} else {
				// Subscribe path: this mirrors the cancel path. Only a result of 1 raises the
				// count, switches the button to cancel and queues the follow request.
				if(CommonUtils.getCommonInstance().mediaDiscoverItem!=null){
					CommonUtils.getCommonInstance().mediaDiscoverItem.setIssubscribed(true);
				}
				if (VivaApplication.getUser(this).subscribe(sub, this, getSupportFragmentManager()) == 1) {
					sub.setSubcount(sub.getSubcount() + 1);
					 if ( isMedia(type)) {
						 mOrder.setText(R.string.cancel_order);
					 } else {
						 mOrder.setText(R.string.cancel_order);
					 }
					 mOrderType = 1;
					 mOrder.setSelected(false);
					 AppUtil.startUnImportTask(new Runnable() {
							@Override
							public void run() {
								new HttpHelper().follow(!sub.isIssubscribed() ? 1 : 0, sub.getId());
							}
						});
					 // The follow task is counted only for type-1 subscriptions.
					 if (sub.getType() == 1) {
						 CommonUtils.getCommonInstance().countTask(this, CommonUtils.TaskType.task_follow);
					 }
				} 


			}
			break;
		case R.id.activity_interest_back_textView:
			this.finish();
			break;
		case R.id.activity_interest_share_textView:
				intentToShare();
			break;
		default:
			break;
		}
	}
	
	 private void onUnSub() {
		 if (isMedia(sub.getType())) {
			 mOrder.setText(R.string.cancel_order);
		 } else {
			 mOrder.setText(R.string.cancel_order);
		 }
	 }

	 private void onSub() {
		 if (isMedia(sub.getType())) {
			 mOrder.setText(R.string.order);
		 } else {
			 mOrder.setText(R.string.order);
		 }
	 }
	
	/**
	 * The id and type go in as strings. The content is set only when setShareData found a
	 * non-empty description.
	 */
	private void intentToShare() {
		ShareModel shareModel = new ShareModel(1);
		shareModel.setId(sub.getId()+"");
		shareModel.setType(sub.getType()+"");
		shareModel.title = sub.getName();
		if(!TextUtils.isEmpty(mShareSubDesc)){
			shareModel.setContent(mShareSubDesc);
		}
		shareModel.imageUrl = mShareSubLogo;
		shareModel.link =  mShareUrl;
		shareMenuFragment = ShareMenuFragment.newInstance(shareModel,
				TAG, false, "", "");
		shareMenuFragment.show(getSupportFragmentManager());
	}
	 
	/**
	 * The share URL is always taken. Description, logo and name come only from the first item of
	 * the first header block, and the size checks leave earlier values untouched when there is
	 * none. The name field takes the item's value even when empty, which changes what onResume
	 * falls back to. The title and subscription are updated only for a non-empty name.
	 */
	public void setShareData(TopicInfo topicInfo,Subscription subscription){
		mShareUrl = topicInfo.getShareUrl();
		if(topicInfo.getHeaderList() != null && topicInfo.getHeaderList().size() > 0
				&& ((TopicBlock) topicInfo.getHeaderList().get(0)).getTopicItems() != null
				&& ((TopicBlock) topicInfo.getHeaderList().get(0)).getTopicItems().size() > 0){
			TopicItem topicItem = (TopicItem) ((TopicBlock) topicInfo.getHeaderList().get(0)).getTopicItems().get(0);
			mShareSubDesc = topicItem.getDesc();
			mShareSubLogo = topicItem.getImg();
			name = topicItem.getStypename();
			if(!StringUtil.isEmpty(name)){
				subscription.setName(name);
				mSubNameTitle.setText(name);
			}
		}
	}
	
	public void play(VivaPlayerFeedView view, final int position, final int zoom, int width, int height,
			 int extra, VivaVideo vivaVideo){
		if(cf != null){
			cf.play(view, position, zoom, width, height, extra, vivaVideo);
		}
	}
	
	public void forwardDetail(final int index,TopicItem item){
		if(cf != null){
			cf.forwardDetail(index, item);
		}
	}
	
	/**
	 * One more than the fragment's position, for example 0 gives 1; without a fragment it returns
	 * -2.
	 */
	public int getmCurrentPosition(){
		if(cf != null){
			return cf.getmCurrentPosition() + 1;
		}
		return -2;
	}
	
	public void setmCurrentPosition(int currentPosition){
		if(cf != null){
			cf.setmCurrentPosition(currentPosition);
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides the system UI and the top bar. Portrait clears the full-screen flag that
		// onBackPressed checks and shows the bar again. hideView and showView do the same steps on
		// demand.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			VideoHelper.hideSystemUi(this, null);
			findViewById(R.id.fragment_brand_top).setVisibility(View.GONE);
		} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			VideoHelper.isFeedFullScreen = false;
			findViewById(R.id.fragment_brand_top).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideView(){
		VideoHelper.hideSystemUi(this, null);
		findViewById(R.id.fragment_brand_top).setVisibility(View.GONE);
	}
	
	public void showView(){
		VideoHelper.isFeedFullScreen = false;
		findViewById(R.id.fragment_brand_top).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		// The shared player is paused and the fragment's video stopped before the framework pause.
		VivaPlayerInstance.onViewPause();
		if(cf != null){
			cf.stopVideo();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		VivaPlayerInstance.onViewDestroy();
		super.onDestroy();
	}
	
	
	/**
	 * True only for type 10.
	 */
	private boolean isMedia(int type) {

		if (type == 10) {

			return true;
		} else {
			return false;
		}
	}
}
