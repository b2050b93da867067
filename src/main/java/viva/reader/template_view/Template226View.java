/*
 * Shows one followable author row: a round head image, a name, an optional subtitle and a follow
 * icon that toggles the follow state. getData binds a TopicItem and wires the follow icon, and
 * onDetached removes that listener, so a view reused after detach needs getData again before taps
 * work. A tap on the follow icon runs subscribeOther. subscribeOther checks the network and login,
 * sends the follow or unfollow request on an io thread, and updates the item and icon on the main
 * thread.
 */
package viva.reader.template_view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.LoginUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.ToastUtils;

public class Template226View extends BaseTemplateView {
	private ImageView mIvHead;
	private TextView mTvName;
	private ImageView mIvFollow;
	private TextView mTvSubtitle;
	private View mView30;

	/**
	 * Item bound by the last getData. The follow request reads its uid and writes the new state
	 * back to it.
	 */
	private TopicItem mItem;

	/**
	 * Screen density, read once when the view is created and used to turn dp sizes into pixels.
	 */
	float density = VivaApplication.config.getDensity();
	public Template226View(Context context) {
		super(context);
	}

	public Template226View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template226View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initView() {
		mView30 = findViewById(R.id.view_226_30);

		mIvHead = (ImageView) findViewById(R.id.temp_iv_cdh_one_head_img);
		mTvName = (TextView) findViewById(R.id.temp_tv_cdh_one_user_name);
		mIvFollow = (ImageView) findViewById(R.id.temp_iv_cdh_one_follow);
		mTvSubtitle = (TextView) findViewById(R.id.temp_tv_cdh_one_subtitle);
	}

	@Override
	public void onDetached() {
		if(mIvFollow != null)
			mIvFollow.setOnClickListener(null);
	}

	@Override
    public void getData(final Object mData, Bundle bundle, LayoutInflater mInflater, String tagId){
        if(mContext == null || mData == null || !(mData instanceof TopicItem)) return;

		if(mIvFollow != null)
			mIvFollow.setOnClickListener(this);

		mItem = (TopicItem) mData;

		// The cast applies to the product, so the fraction of density is kept. Example:
		// density 2.75 gives 2.75*38 = 104 px.
		int pxWidth = (int) (density * 38);
		int pxHeight = (int) (density * 38);
		// The size rides in the caller's bundle to GlideUtil and is cleared right after, so the
		// same bundle does not carry it into the next bind.
		bundle.putInt("width", pxWidth);
		bundle.putInt("height", pxHeight);
		GlideUtil.loadCircleImage(mContext, mItem.getImg(), mIvHead, bundle);
		bundle.clear();
		mTvName.setText(mItem.getTitle());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView30.getLayoutParams();
		// A blank description hides the subtitle and sets the spacer to 19 dp, otherwise to 30 dp.
		// For example, density 2 gives 38 or 60 px.
		if(mItem.getDesc().trim().isEmpty()) {
			mTvSubtitle.setVisibility(View.GONE);
			params.height = (int) (density * 19);
		} else {
			mTvSubtitle.setVisibility(View.VISIBLE);
			mTvSubtitle.setText(mItem.getDesc());
			params.height = (int) (density * 30);
		}

		mView30.setLayoutParams(params);

		// A state of 0 shows the not-followed icon, and any other value, including -1, shows the
		// followed icon.
		if(mItem.getSubscribed() == 0)
			mIvFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
		else
			mIvFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
    }

    @Override
    public void onClick(View v) {
        if(mContext == null || mItem == null) return;

		// The follow state at tap time is passed on, and the server result is later applied
		// against that captured value.
		if(v.getId() == R.id.temp_iv_cdh_one_follow)
			subscribeOther(mItem.getSubscribed());
    }

	private void subscribeOther(final int subscribed) {
		// A state of -1 or a uid of 0 ends the tap without sending a request.
		if(subscribed == -1 || mItem.getUid() == 0) return;

		if(!NetworkUtil.isNetConnected(mContext)) {
			ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
			return;
		}

		// Without a login, the login screen opens only when the context is a FragmentActivity, and
		// no request is sent either way.
		if(!LoginUtil.isLogin(mContext)) {
			if(mContext instanceof FragmentActivity) UserLoginActivityNew.invoke((Activity)mContext);
			return;
		}

        // The request runs inside map on an io thread, so the network call stays off the main
        // thread. The result is delivered on the main thread, where the icon can be updated.
        Observable.just("").map(new Function<String, Result<Boolean>>() {
            @Override
            public Result<Boolean> apply(@NonNull String s) throws Exception {
				// The request type is 0 when the item is currently followed and 1 otherwise, so
				// each tap asks for the opposite state.
				final int type = subscribed == 1 ? 0 : 1;
				return new HttpHelper().follow(type, mItem.getUid());
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Observer<Result<Boolean>>() {
			  @Override
			  public void onNext(@NonNull Result<Boolean> booleanResult) {
				  int result = booleanResult.getCode();
				  switch (result) {
					  case 0:
						  // Code 0 flips the captured state: 0 becomes 1 with the followed icon,
						  // and any other value becomes 0 with the not-followed icon.
						  if(subscribed == 0) {
							  mItem.setSubscribed(1);
							  mIvFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_true);
						  } else {
							  mItem.setSubscribed(0);
							  mIvFollow.setImageResource(R.drawable.temp_changduhao_guanzhu_false);
						  }

						  break;

					  // The listed negative codes either log a message or show a specific toast
					  // and leave the state alone. Unknown codes show a failure toast chosen by
					  // whether the tap was a follow or an unfollow.
					  case -9201:
						  VivaLog.e("TAG", "错误信息：" + getResources().getString(R.string.vcomm_follow_id_null));
						  break;
					  case -9202:
						  VivaLog.e("TAG", "错误信息：" + getResources().getString(R.string.vcomm_follow_type_null));
						  break;
					  case -9203:
						  ToastUtils.instance().showTextToast(R.string.v_maxnum);
						  break;
					  case -9204:
						  ToastUtils.instance().showTextToast(R.string.vcomm_follow_no_self);
						  break;
					  case -9205:
						  ToastUtils.instance().showTextToast(R.string.vcomm_follow_ok);
						  break;
					  case -9206:
						  ToastUtils.instance().showTextToast(R.string.vcomm_follow_cancel);
						  break;
					  default:
						  if(subscribed == 0) ToastUtils.instance().showTextToast(R.string.sub_fail);
						  else ToastUtils.instance().showTextToast(R.string.cancel_sub_fail);
						  break;
				  }
			  }

			  @Override
			  public void onSubscribe(@NonNull Disposable disposable) {

			  }

			  @Override
			  public void onError(@NonNull Throwable e) {
				  // A failure only shows a toast when the network is down. Other errors are
				  // dropped and the icon stays unchanged.
				  if(!NetworkUtil.isNetConnected(mContext))
					  ToastUtils.instance().showTextToast(mContext, R.string.network_not_available);
			  }

			  @Override
			  public void onComplete() {

			  }
		  });
	}

	@Override
	public int getTemplateType() {
		// Returns the fixed template id 226. This template has no ad, so getAData returns null and
		// onCreateAd does nothing.
		return 226;
	}

	@Override
	public AdData getAData() {
		return null;
	}

    @Override
    public void onCreateAd() {

    }
}
