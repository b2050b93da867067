/*
 * Shows a list of coupons passed in by the caller on a translucent screen that slides in from the
 * bottom and slides out when closed. invoke puts the list into the intent under "couponsBeans",
 * onCreate reads it back, and initView hands it to a CouponsListAdapter.
 */
package viva.reader.pay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.pay.PayConfig;
import viva.reader.pay.adapter.CouponsListAdapter;
import viva.reader.pay.bean.CouponsBean;

public class FreeCouponsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private CouponsListAdapter chooseCouponsListAdapter;// 优惠券适配器
	private ListView freeCouponsListView;// 优惠券列表
	private List<CouponsBean>  freeCouponsBeanList; //可用优惠券列表
	private ImageView closeBtn;//返回按钮
	
	public static void invoke(Context context,
							  ArrayList<CouponsBean> freeCouponsBeanlist) {
		Intent intent  = new Intent(context, FreeCouponsActivity.class);
		// NEW_TASK lets invoke start the screen from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("couponsBeans", freeCouponsBeanlist);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.bottom_in, 0);
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.dialog_free_coupons);
		Intent intent =  getIntent();
		if(intent!=null){
		   // The cast is unchecked, so the extra must be the list written by invoke.
		   freeCouponsBeanList = (List<CouponsBean>) intent.getSerializableExtra("couponsBeans");
 		}
		// A missing extra leaves the field null, so an empty list is used to give the adapter a
		// non-null list.
		if(freeCouponsBeanList==null){
			freeCouponsBeanList  = new ArrayList<CouponsBean>();
		}
		initView();
	}

	
	private void initView(){
		closeBtn = (ImageView) findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		freeCouponsListView = (ListView) findViewById(R.id.free_coupons_list_view);
		chooseCouponsListAdapter = new CouponsListAdapter(this,freeCouponsBeanList,PayConfig.PAGE_TYPE_CRASH,true,false);
		freeCouponsListView.setAdapter(chooseCouponsListAdapter);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		}
	}
	
	/**
	 * 关闭时播放底部滑出动画
	 * */
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the bottom_out animation replaces the default exit, matching
		// bottom_in from onCreate.
		overridePendingTransition(0, R.anim.bottom_out);
	}

}
