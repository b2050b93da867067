/*
 * Shows a grid of background images to choose from and marks the one matching the "bg_url"
 * argument as selected. onCreateView wires the back button, the grid and the retry text, then
 * calls loadImages. loadImages shows the progress bar, hides the error layout and sends a GET
 * request whose response goes to a BackgroundResponseHandler bound to this fragment. The adapter
 * reads the shared images list on every getView call. Each tile's click goes to a
 * BackgroundClickListener, which can read the tile's position from the image view's tag.
 */
package viva.reader.fragment.community;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;

public class RecommendThemeFragement extends BaseFragment implements View.OnClickListener{
	private GridView gridView;
	ImageGridAdapter adapter;
	/**
	 * Backing list for the adapter; it is created empty in onCreateView, so the grid starts with
	 * zero tiles until entries are added.
	 */
	ArrayList<ImageInfo> images;
	
	private Button backButton;
	
	LinearLayout loadProgressBar;
	LinearLayout netErrorLayout;
	private TextView netErrorFlushText;
	/**
	 * Background URL passed in the arguments; getView compares it to each tile's mImageUrl to
	 * decide which tile is drawn as selected.
	 */
	private String bgUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommendtheme_layout, container, false);
		
		images = new ArrayList<RecommendThemeFragement.ImageInfo>();
		// The fragment must be created with an arguments Bundle, because getArguments() is
		// dereferenced here without a null check.
		bgUrl = getArguments().getString("bg_url");
		backButton = (Button) v.findViewById(R.id.community_back);
		backButton.setOnClickListener(this);
		gridView = (GridView) v.findViewById(R.id.community_gridView);
		adapter = new ImageGridAdapter(getActivity());
		gridView.setAdapter(adapter);
		loadProgressBar = (LinearLayout) v.findViewById(R.id.load_progressbar);
		netErrorLayout = (LinearLayout) v.findViewById(R.id.discover_net_error_layout);
		netErrorFlushText = (TextView) v.findViewById(R.id.discover_net_error_flush_text);
		netErrorFlushText.setOnClickListener(this);
		loadImages();
		return v;
	}
	
	@Override
	public void onResume() {
		// The bottom tab bar is hidden while this screen is shown, and onDestroyView shows it
		// again.
		TabHome.hide();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_back:
			AppUtil.back(getFragmentManager());
			break;
		
		case R.id.discover_net_error_flush_text:
			// The retry text on the error layout reruns the same request.
			loadImages();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		TabHome.show();
		super.onDestroyView();
	}
	
	private void loadImages() {
		{
			// Showing progress and hiding the error layout before every request means a retry
			// starts again from the loading state.
			loadProgressBar.setVisibility(View.VISIBLE);
			netErrorLayout.setVisibility(View.GONE);
			String url = HttpHelper.URL_RECOMMEND_BG + HttpReq.buildPublicParams(
					getActivity(), null, false);
			Log.d("info", "请求个人信息getUserInfo---url" + url);
			VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
			request.setOnHttpResponse(new BackgroundResponseHandler(this));
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),request);
		}

	}
	
	public class ImageInfo{
		public String mImageUrl;//图片链接
		int position;//图片位置
	}
	
	public class ImageGridAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ImageGridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = inflater.inflate(R.layout.vcomm_bg_image, null);

			ImageView ivBgImage = (ImageView) v
					.findViewById(R.id.vcomm_bg_image_iv);
			ImageInfo item = images.get(position);
			// Tile 0 always shows the bundled default background drawable instead of a downloaded
			// image.
			if (position == 0) {
				GlideUtil.loadBGImage(RecommendThemeFragement.this,"",R.drawable.vcomm_default_bg,ivBgImage,null);
			} else {
				GlideUtil.loadImage(RecommendThemeFragement.this,item.mImageUrl,1.0f,0,ivBgImage,null);
			}
			// An empty, "0" or one-character bgUrl counts as no custom background, so tile 0 gets
			// the check mark and filter. Otherwise only a tile whose URL equals bgUrl exactly gets
			// them.
			if (TextUtils.isEmpty(bgUrl) || "0".equals(bgUrl) || bgUrl.length() < 2) {
				if (position == 0) {
					v.findViewById(R.id.vcomm_bg_selected).setVisibility(
							View.VISIBLE);
					v.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(
							View.VISIBLE);
				}
			} else {
				if (item.mImageUrl != null) {
					if (item.mImageUrl.equals(bgUrl)) { // 选中地址和用户上传地址一致显示用户选择的地址
						// 将图片设置为选中状态
						v.findViewById(R.id.vcomm_bg_selected).setVisibility(
								View.VISIBLE);
						v.findViewById(R.id.vcomm_bg_filter_iv).setVisibility(
								View.VISIBLE);
					}
				}
			}
			
			// The position tag tells the click listener shared by all tiles which tile was tapped.
			ivBgImage.setTag(position);
			ivBgImage.setOnClickListener(new BackgroundClickListener(this));
			return v;
		}

		
	
	}

}
