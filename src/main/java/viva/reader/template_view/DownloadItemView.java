/*
 * Renders one cell of the download list from a DownloadMagBean: a cover picture, the name, a
 * selection mark and a status strip with a progress bar. initView looks up the child views once
 * and fixes the cover size for a three-column grid, so it must run before getData. Each getData
 * call rewrites every child it handles, so a recycled view shows the new item's state. Items with
 * status 4 take their cover from a local file; all other statuses load the online URL.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.io.File;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.glideutil.GlideUtil;

public class DownloadItemView extends BaseTemplateView {

	/**
	 * Reused holder for the size hints passed to GlideUtil; it is filled just before a load and
	 * cleared right after.
	 */
	private Bundle bundle;
	/**
	 * Cover width and height in px, computed once in initView and reused for every bound item.
	 */
	private int getW, getH;

	public DownloadItemView(Context context) {
		super(context);
	}

	public DownloadItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/****************
	 * 下载专辑模板
	 ****************/
	private ImageView mIvImg; // 图片

	private LinearLayout mLayoutType; // 下载状态信息布局
	private ImageView mIvType; // 状态图标
	private TextView mTvType; // 状态文字

	private TextView mTvName; // 专辑名称

	private ProgressBar mProgressBar; // 下载进度条

	private ImageView mIvSelectImg; // 待选状态图标

	@Override
	public void initView() {
		mIvImg = (ImageView) findViewById(R.id.dli_iv_img);
		mLayoutType = (LinearLayout) findViewById(R.id.dli_layout_type);
		mIvType = (ImageView) findViewById(R.id.dli_iv_type);
		mTvType = (TextView) findViewById(R.id.dli_tv_type);
		mTvName = (TextView) findViewById(R.id.dli_tv_name);
		mProgressBar = (ProgressBar) findViewById(R.id.dli_progress);
		mIvSelectImg = (ImageView) findViewById(R.id.dli_iv_select);
		
		bundle = new Bundle();
		// Three covers share the screen width left after the margin; integer division drops any
		// remainder.
		getW = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(17f)) / 3;
		// Height keeps a 347:462 ratio, e.g. a width of 340 gives 340 * 462 / 347 = 452 px after
		// truncation.
		getH = (getW * 462) / 347;
		setWh(mIvImg,getW,getH);
	}

	@Override
	public void onDetached() {
	}

	@Override
	public void getData(Object data, int position, int whichType) {
		// Calls without a context or with another data type return at once, so the view keeps
		// whatever it showed before.
		if (mContext == null || data == null || !(data instanceof DownloadMagBean))
			return;
		DownloadMagBean mItem = (DownloadMagBean) data;
		if (mItem.status == 4) {
			// 下载完成时
			if (mItem.magId != null && mItem.file_img != null && mItem.getFiltePath() != null) {
				// No separator is inserted, so the cover path is the plain concatenation of the
				// stored path and the image file name.
				String img = mItem.getFiltePath() + mItem.file_img;
				if(img == null){
					img = "";
				}
				File f_m = new File(img);
				// When the file is missing, the default placeholder is shown instead of an empty
				// image.
				if (f_m.exists()) {
					GlideUtil.loadImage(mContext, f_m, 0.1f, 0, mIvImg);
				} else {
					mIvImg.setImageResource(R.drawable.default_loading_v);
				}
			} else {
				mIvImg.setImageResource(R.drawable.default_loading_v);
			}
		} else {
			bundle.putInt("width", getW);
			bundle.putInt("height", getH);
			// A null online URL is passed as an empty string.
			GlideUtil.loadImage(mContext, (mItem.onLineUrl == null ? "" : mItem.onLineUrl),0.1f, 0, mIvImg, bundle);
			// Clearing here keeps this load's sizes out of the next call.
			bundle.clear();
		}
		mTvName.setText(mItem.file_desc == null ? "" : mItem.file_desc);

		if (mItem.isCheck == 1) {
			mIvSelectImg.setVisibility(View.VISIBLE);
		} else {
			mIvSelectImg.setVisibility(View.GONE);
		}

		int process = 0;
		// Percent done uses integer division, e.g. 3,500 of 10,000 bytes gives 35. Both lengths
		// must be positive, which also keeps the divisor away from zero; otherwise progress is 0.
		if (mItem.download_file_length > 0 && mItem.file_length > 0) {
			process = (int) ((mItem.download_file_length * 100) / mItem.file_length);
		} else {
			process = 0;
		}
		// Statuses not listed here leave the strip and the bar as an earlier binding set them.
		switch (mItem.status) {
		case 4: // 完成状态
			mProgressBar.setVisibility(View.GONE);
			mLayoutType.setVisibility(View.GONE);
			break;
		case 6: // 失败状态
		case 7:
		case 8:
			mIvType.setImageResource(R.drawable.img_download_list_pause);
			mTvType.setText("下载失败");
			mProgressBar.setVisibility(View.GONE);
			// A failed item resets the hidden bar, so it starts from zero if it is shown again.
			mProgressBar.setProgress(0);
			mLayoutType.setVisibility(View.VISIBLE);
			break;
		case 0: // 暂停、等待状态
		case 2:
		case 3:
			mIvType.setImageResource(R.drawable.img_download_list_pause);
			mTvType.setText("暂停");
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutType.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(process);
			break;
		case 1: // 下载中
			mIvType.setImageResource(R.drawable.img_download_list_loading);
			mTvType.setText("下载中");
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(process);
			mLayoutType.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	//设置宽高
		void setWh(View v,int w,int h){
			 // The cast requires the view's parent to be a RelativeLayout.
			 RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
			 lp.width = w;
			 lp.height = h; 
			 v.setLayoutParams(lp);
		}

	@Override
	public void onCreateAd() {
	}

	@Override
	public int getTemplateType() {
		return 0;
	}

	@Override
	public AdData getAData() {
		return null;
	}
}
