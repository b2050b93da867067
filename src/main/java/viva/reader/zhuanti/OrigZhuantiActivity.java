/*
 * Starts from invoke, which puts a type, an id and a link into the intent. onCreate installs an
 * OrigZhuantiFragment for that type and id and wires the back and share buttons of its layout. The
 * getters forward to the fragment, so code inside it can read its blocks, subscription time and
 * header state through the activity; they need onCreate to have run. Sharing builds a ShareModel
 * from the fragment's share data and opens the share menu.
 */
package viva.reader.zhuanti;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.meta.ShareModel;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.util.AppUtil;
import viva.reader.zhuanti.bean.ZhuantiShareBean;
import viva.reader.zhuanti.fragment.OrigZhuantiFragment;

/**
 * One original topic (专题): its list (OrigZhuantiFragment) under a bar with back and share; the
 * list shows the share button once it has something to share.
 */
public class OrigZhuantiActivity extends BaseFragmentActivity implements View.OnClickListener {
	private int type;
	private String id;
	private String url;
	private ImageView shareView;
	private OrigZhuantiFragment fragment;

	/**
	 * @param url link of the topic page, shared when the list gives none
	 */
	public static void invoke(Context context, int type, String id, String url) {
		Intent intent = new Intent(context, OrigZhuantiActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orig_zhuanti);
		Intent intent = getIntent();
		// A missing type falls back to ORI_ZHUANTI; a missing id or url stays null.
		type = intent.getIntExtra("type", ZhuantiConfig.ORI_ZHUANTI);
		id = intent.getStringExtra("id");
		url = intent.getStringExtra("url");
		findViewById(R.id.orig_zhuanti_back).setOnClickListener(this);
		shareView = (ImageView) findViewById(R.id.orig_zhuanti_share);
		shareView.setOnClickListener(this);
		// The share action and the getters all read this field.
		fragment = OrigZhuantiFragment.invoke(type, id);
		AppUtil.replaceFrament_NoAnimation(R.id.orig_zhuanti_container, getSupportFragmentManager(), fragment, false);
	}

	public void setImageViewVisible(int visibility) {
		shareView.setVisibility(visibility);
	}

	public ArrayList<TopicBlock> getBlocks() {
		return fragment.getmBlocks();
	}

	public SubTime getmSubTime() {
		return fragment.getmSubTime();
	}

	public boolean haveHeader() {
		return fragment.haveHeader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.orig_zhuanti_back:
				finish();
				break;
			case R.id.orig_zhuanti_share:
				ZhuantiShareBean bean = fragment.getShareData();
				// Until the fragment has share data with an item, a tap on share does nothing.
				if (bean != null && bean.item != null) {
					ShareModel modelBean = new ShareModel(6);
					modelBean.setContent(bean.item.getTitle());
					modelBean.title = bean.item.getTitle();
					// The list's own link wins and the invoke url is the fallback; with neither,
					// the model gets no link.
					String link = TextUtils.isEmpty(bean.shareUrl) ? url : bean.shareUrl;
					if (!TextUtils.isEmpty(link)) {
						modelBean.link = ZhuantiConfig.getShareUrl(link, id, type, null);
					}
					// The item's picture is used when no dedicated share image is given.
					modelBean.imageUrl = TextUtils.isEmpty(bean.HotTjShareImgUrl) ? bean.item.getImg() : bean.HotTjShareImgUrl;
					ShareMenuFragment.newInstance(modelBean, "").show(getSupportFragmentManager());
				}
				break;
		}
	}
}
