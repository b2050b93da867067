/*
 * Hosts the magazine VIP pages as fragments inside one content frame. On create it shows a loading
 * view and asks MagVipActivityPresenter for user data. setData then opens the member page or the
 * purchase page, or, once fragments have registered as NotyfiHeaderViewDataInterface listeners,
 * only forwards fresh data to them. titleList is a stack of page titles: each to*Fragment method
 * pushes one and isBack pops one, so the header follows back navigation. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, and a LOADED event triggers a reload.
 */
package viva.reader.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.network.NetworkUtil;
import viva.reader.pay.bean.PayInfo;
import viva.reader.pay.fragment.MagVipFragment;
import viva.reader.pay.fragment.MagVipMemberBenefits;
import viva.reader.pay.fragment.MagVipPayFragment;
import viva.reader.pay.fragment.MagVipPayResultFragment;
import viva.reader.pay.fragment.MagVipReNewFragment;
import viva.reader.pay.presenter.MagVipActivityPresenter;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

public class MagVipActivity extends NewBaseFragmentActivity<MagVipActivityPresenter>
				implements View.OnClickListener{

	private TextView title;
	private ArrayList<String> titleList;
	/**
	 * These listeners are added by getHeaderViewData. While the list is non-empty, setData
	 * notifies them and opens no page.
	 */
	private ArrayList<NotyfiHeaderViewDataInterface> list;
	private FrameLayout content;
	private View loadingView,netErrorView;
	private MeUserInfo meUserInfo;

	@Override
	protected MagVipActivityPresenter getPresenter() {
		return new MagVipActivityPresenter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magvip);
		initView();
		initData();
		EventBus.getDefault().register(this);
	}

	private void initView(){
		ImageView topLeft = (ImageView) findViewById(R.id.me_title);
		title = (TextView) findViewById(R.id.me_center_title);
		loadingView = findViewById(R.id.activity_magvip_loading);
		netErrorView = findViewById(R.id.activity_magvip_net_failed);
		content = (FrameLayout) findViewById(R.id.activity_magvip_content);
		TextView discoverNetErrorTry = (TextView) findViewById(R.id.discover_net_error_flush_text);
		discoverNetErrorTry.setClickable(false);
		discoverNetErrorTry.setFocusable(false);
		// The text is set directly because setTitle ignores empty strings.
		title.setText("");
		topLeft.setOnClickListener(this);
		netErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netErrorView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
				// Retries a failed load: it hides the error view, shows loading and reloads with
				// true, the same flag as the first load.
				mPresenter.getData(true);
			}
		});
	}

	private void initData(){
		loadingView.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
		titleList = new ArrayList<String>();
		mPresenter.getData(true);
		setTitle("");
	}

	private void setTitle(String title){
		if (this.title != null && !StringUtil.isEmpty(title))this.title.setText(title);
	}

	public void toVipFragment(){
		AppUtil.addFrament(R.id.activity_magvip_content,getSupportFragmentManager(),MagVipFragment.invoke(),false);
		titleList.add("尊享会员");
		setTitle("尊享会员");
	}

	public void toVipPayFragment(){
		AppUtil.addFrament(R.id.activity_magvip_content,getSupportFragmentManager(),MagVipPayFragment.invoke(),true);
		titleList.add("杂志尊享会员");
		setTitle("杂志尊享会员");
	}

	public void toVipReNewFragment(){
		AppUtil.isFastClick(300);
		AppUtil.addFrament(R.id.activity_magvip_content,getSupportFragmentManager(),MagVipReNewFragment.invoke(),true);
		titleList.add("续费管理");
		setTitle("续费管理");
	}

	public void toVipPayResultFragment(boolean isSuccess, PayInfo info,String msg){
		// On success the back step runs first. When AppUtil.back returns false, the current title
		// is popped before the result title is pushed.
		if (isSuccess) isBack();
		AppUtil.addFrament(R.id.activity_magvip_content,getSupportFragmentManager(),MagVipPayResultFragment.invoke(isSuccess,info,msg),true);
		titleList.add("会员订购");
		setTitle("会员订购");
	}

	public void toMagVipMemberBenefits(int type){
		AppUtil.addFrament(R.id.activity_magvip_content,
				getSupportFragmentManager(),
				MagVipMemberBenefits.invoke(type),true);
		titleList.add("会员权益");
		setTitle("会员权益");
	}


	public void getHeaderViewData(NotyfiHeaderViewDataInterface headerViewDataInterface){
		// Passes true only when no listener is given. A listener added twice is notified twice,
		// and removeListData removes one copy.
		mPresenter.getData(headerViewDataInterface == null);
		if (list==null) list=new ArrayList<NotyfiHeaderViewDataInterface>();
		if (headerViewDataInterface!=null) list.add(headerViewDataInterface);

	}

	public void getHeaderViewData(){
		mPresenter.getData(false);
	}

	public void removeListData(NotyfiHeaderViewDataInterface headerViewDataInterface){
		if (list!=null)list.remove(headerViewDataInterface);
	}

	public void onError(){
		loadingView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.VISIBLE);
		content.setVisibility(View.GONE);
	}

	@Override
	protected void setStatusbarPaddingTop() {

	}

	public void setData(MeUserInfo userInfo){
		this.meUserInfo=userInfo;
		if (list!=null && !list.isEmpty()){
			for (NotyfiHeaderViewDataInterface li:list
					) {
				if (li!=null) li.notifyData(userInfo);
			}
		}else {
			if (userInfo!=null){
				// isVip picks the member page; otherwise the purchase page opens.
				if (userInfo.isVip()){
					toVipFragment();
				}else{
					toVipPayFragment();
				}
				loadingView.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
			}else{
				//网络异常
				netErrorView.setVisibility(View.VISIBLE);
			}
		}
	}

	public MeUserInfo getMeUserInfo(){
		return meUserInfo;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.me_title:
				if (isBack()) finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (titleList!=null) titleList.clear();
		if (list!=null) list.clear();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		if (isBack()) super.onBackPressed();
	}

	private boolean isBack(){
		if (!AppUtil.back(getSupportFragmentManager())){
			// This runs only when AppUtil.back returns false. With titles [尊享会员, 续费管理], the last
			// is removed, 尊享会员 is shown and false keeps the activity open. With a single title it
			// is removed and true lets the caller close.
			int size = titleList.size();
			if (size >0){
				size --;
				titleList.remove(size);
				size --;
				if (size >=0){
					String title = titleList.get(size);
					setTitle(title);
					return false;
				}
			}
		}
		return true;
	}

	public interface NotyfiHeaderViewDataInterface{
		void notifyData(MeUserInfo userInfo);
	}

	public static void invoke(Context context){
		// Without a network a toast is shown and the activity is not started.
		if (!NetworkUtil.isNetConnected(context)){
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return;
		}
		context.startActivity(new Intent(context,MagVipActivity.class));
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		if (event == null) return;
		// The reload passes false, like getHeaderViewData() called without a listener.
		if (event.getEventId()== VivaEventID.LOADED && mPresenter!=null){
			mPresenter.getData(false);
		}
	}

}
