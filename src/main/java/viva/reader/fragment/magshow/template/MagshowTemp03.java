/*
 * Provides the third magazine-page template as a fragment that runs in one of two modes, chosen by
 * the host activity. Under MagshowMakeActivity it lets the user fill one photo and one caption.
 * Under MagshowCheckActivity it only displays a saved image URL and title. In edit mode the
 * argument bundle's "photo" entry and the bitmap field hold the current picture, and the layout
 * listener, focus listener, update and delete events and click handler all read and reset them.
 * Each of those paths also writes the per-template "lose pic" preference for template 3. saveData
 * turns the views into a MagshowPageContent and appends the page to the global magazine page list.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagshowCheckActivity;
import viva.reader.activity.MagshowMakeActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.bean.magshow.MagTextContent;
import viva.reader.bean.magshow.MagTitleContent;
import viva.reader.bean.magshow.MagshowPage;
import viva.reader.bean.magshow.MagshowPageContent;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MagImageView;

public class MagshowTemp03 extends BaseFragment implements View.OnClickListener {

	/**
	 * Only one of these two activity fields is set, depending on which mode onCreateView chose.
	 */
	MagshowMakeActivity makeActivity;
	MagshowCheckActivity checkActivity;
	MagshowPage page;
	MagshowPageContent pageContent;
	Bundle arguments;

	/**
	 * Decoded photo. When it is null, saveData stores an empty image URL.
	 */
	Bitmap bitmap;

	private RelativeLayout contentContainer;
	private TextView titleView;
	ImageView imageView;
	ImageView deleteButton,rotateButton;

	/**
	 * Created lazily the first time a photo decodes, then reused; its matrix is what the rotate
	 * button turns.
	 */
	TouchListener touchListener;
	Boolean isLoaded = false;
	int styleIndex = 0;
	private View rootView = null;
	/**
	 * Degrees added on one rotate tap; it is reset to 0 right after use.
	 */
	private int rotation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Any host that is not MagshowMakeActivity is cast to MagshowCheckActivity, so a third
		// activity type would fail here.
		if (activity instanceof MagshowMakeActivity) {
			makeActivity = (MagshowMakeActivity) activity;
			rootView = LayoutInflater.from(makeActivity).inflate(
					R.layout.fragment_magshow_temp_03, null);
			page = new MagshowPage();
			// Order matters: views must exist before initArguments and bindListeners attach
			// listeners to them, and initArguments sets the arguments field the focus listener
			// reads.
			initMakeViews();
			initArguments();
			bindListeners();
			applyTitleStyle();// 加载此页默认模板文字
		} else {
			checkActivity = (MagshowCheckActivity) activity;
			initCheckView();
			bindCheckArguments();
		}
		return rootView;

	}

	private void initCheckView() {
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_magshow_temp_03_check, null);
		// 查看页面
		titleView = (TextView) rootView
				.findViewById(R.id.magshow_temp_03_title);
		titleView.setEnabled(false);
		imageView = (ImageView) rootView
				.findViewById(R.id.magshow_temp_03_img);

		titleView.setTextSize(16);

		// Returning true consumes every touch on the page; only the finger-up event toggles the
		// viewer's title and option bars.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					((MagshowCheckActivity) getActivity())
							.changeTitleAndOptionBarVisibility();
				}

				return true;
			}
		});
	}

	private void bindCheckArguments() {
		Bundle arguments = getArguments();
		String title = arguments.getString("title");
		String imgUrl = arguments.getString("imgUrl");
		// With an empty URL nothing is loaded and the image view keeps whatever the check layout
		// provides.
		if (!TextUtils.isEmpty(imgUrl)) {
			GlideUtil.loadImage(MagshowTemp03.this, imgUrl, 0.1f, 0, imageView, null);
		}

		titleView.setText(title);
	}

	/**
	 * 根据照片列表创建，使用第四张照片
	 * 
	 * @param photolist
	 */
	public static MagshowTemp03 getInstance(List<PhotoInfo> photolist) {
		String photoPath = null;
		// The fourth photo (index 3) fills this page; with fewer than four photos "photo" is
		// stored as null, which the layout listener treats as no picture and hides rotate and
		// delete.
		if (photolist.size() >= 4) {
			PhotoInfo photoInfo = photolist.get(3);
			photoPath = photoInfo.getPath_absolute();
		}
		MagshowTemp03 fragment = new MagshowTemp03();

		Bundle args = new Bundle();
		args.putString("photo", photoPath);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * 根据已有的杂志页内容创建
	 * 
	 * @param page
	 */
	public static MagshowTemp03 getInstance(MagshowPage page) {
		MagshowTemp03 fragment = new MagshowTemp03();
		Bundle args = new Bundle();

		// Only the first content entry is read, so a page with no contents throws here. The title
		// comes from the text's max value and is set only when a title object exists; otherwise it
		// stays null.
		MagshowPageContent pageContent = page.getContents().get(0);
		String imgUrl = pageContent.getImg();
		String title = null;
		if (pageContent.getTitle() != null) {
			MagTextContent text = pageContent.getText();
			title = text.getMax();
		}
		args.putString("imgUrl", imgUrl);
		args.putString("title", title);

		fragment.setArguments(args);
		return fragment;
	}

	private void initMakeViews() {

		contentContainer = (RelativeLayout) rootView
				.findViewById(R.id.magshow_page_content_container);
		titleView = (TextView) rootView
				.findViewById(R.id.magshow_temp_03_title);
		imageView = (ImageView) rootView.findViewById(R.id.magshow_temp_03_img);

		rotateButton = (ImageView) rootView.findViewById(R.id.magshow_temp_03_img_rotate);
		deleteButton = (ImageView) rootView.findViewById(R.id.magshow_temp_03_img_delete);
		
		// The tag "4" is the key the photo is saved under, and saveData derives the image URL from
		// it, giving "4.jpg".
		imageView.setTag("4");
		// Giving the image focus matters because the layout listener and the photo-update path act
		// only while the image view has focus.
		imageView.requestFocus();

		rootView.findViewById(R.id.mag_tmp03).setOnClickListener(this);

		// Width of the image area: screen width minus two template margins and the right margin.
		int width = DeviceUtil.getScreenWidth(makeActivity)
				- makeActivity.getResources().getDimensionPixelSize(
						R.dimen.magshow_temp_margin) * 2
				- makeActivity.getResources().getDimensionPixelSize(
						R.dimen.magshow_temp3_check_margin_right);
		int factor = (int) getResources().getDisplayMetrics().xdpi;

		// Height keeps a 324:217 ratio, trimmed by 10% on screens above 170 dpi. For example,
		// width 651 gives 651*324/217 = 972, or (int)(972*0.9) = 874 on a denser screen.
		int size = factor > 170 ? (int) (width * 324 / 217 * 0.9) : width * 324 / 217;

		imageView.getLayoutParams().height = size;

		titleView.setTextSize(12);
	}

	/**
	 * 保存该页内容并加入杂志页列表
	 */
	public void saveData() {
		if (page != null) {
			// Index "2" matches the page number that updateViewContent accepts.
			page.setIndex("2");
			page.setTemplate("3");

			if (bitmap != null) {
				File file = new File(arguments.getString("photo"));
				if (file != null && file.exists()) {
					((MagImageView) imageView).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(imageView.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(imageView));
					((MagImageView) imageView).operateStroke(false);
				}
			}
			String imgUrl = (bitmap != null) ? (imageView.getTag().toString() + ".jpg")
					: "";
			pageContent = new MagshowPageContent(new MagTitleContent(), imgUrl,
					new MagTextContent("38", titleView.getText().toString()));

			// Clearing first keeps exactly one content entry on the page. The page itself is
			// appended on every call, so calling twice adds it twice.
			page.getContents().clear();
			page.getContents().add(pageContent);

			VivaApplication.config.getMagzineContent().getPagelist().getPage()
					.add(page);
		}
	}

	/**
	 * Resets the picture to the default background when the stored path is empty or the file is
	 * gone, and sets the flag to true. An existing file sets it to false. Unlike the other reset
	 * paths, the rotate and delete buttons are left as they are.
	 */
	public void checkPicPathIsNull() {
		String photoPath = arguments.getString("photo");
		if(TextUtils.isEmpty(photoPath)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 3,
					true);
			bitmap = null;
			arguments.putString("photo", null);
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.magshow_default_bg);
		}else {
			File file = new File(photoPath);
			if (file != null && file.exists()) {
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity,3, false);
			}else if(file == null || !file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity,
						3, true);
				bitmap = null;
				arguments.putString("photo", null);
				imageView.setImageBitmap(null);
				imageView
						.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}

	public void saveCover() {
		((MagImageView) imageView).operateStroke(true);
		// Captures the whole content container, title included, under the name "logo" to use as
		// the cover.
		MagshowXmlUtil.getInstance().saveMagshowImg("logo",MagshowXmlUtil.getInstance().getImageViewBitmap(contentContainer));
		((MagImageView) imageView).operateStroke(false);
	}

	private void initArguments() {
		arguments = getArguments();
		if (arguments != null) {
			// Runs on every layout pass. The decode waits for it because the image view's width
			// and height are only known after layout, and the bitmap == null check stops the photo
			// from being decoded again on later passes.
			imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (imageView.hasFocus()) {
						String photoPath = arguments.getString("photo");

						if (photoPath != null) {
							File file = new File(photoPath);
							if (file != null && file.exists()) {
								if (bitmap == null) {
									bitmap = BitmapUtil.decodeBitmap(photoPath,
											imageView.getWidth(), imageView.getHeight());
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
										if (touchListener == null) {
											touchListener = new TouchListener(makeActivity, imageView, imageView, null);
											imageView.setOnTouchListener(touchListener);
										}
										touchListener.setImageBitmapNull(false);
									}
								}
								SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 3,
										false);
								rotateButton.setVisibility(View.VISIBLE);
								deleteButton.setVisibility(View.VISIBLE);
							} else {
								bitmap = null;
								arguments.putString("photo", null);
								imageView.setImageBitmap(null);
								imageView.setBackgroundResource(R.drawable.magshow_default_bg);
								SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 3,
										true);
								rotateButton.setVisibility(View.GONE);
								deleteButton.setVisibility(View.GONE);
							}
						} else {
							rotateButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	/**
	 * 刷新该页内容
	 * 
	 * @param event
	 *            ： 编辑该页时发布的事件体
	 */
	public void updateViewContent(MagContentUpdateEvent event) {
		// Only events for page number 2 apply. Style 2 replaces the caption and clears its
		// highlight; style 1 replaces the photo, but only while the image view has focus.
		if (event != null) {
			int index = event.getPageNum();
			int contentType = event.getStyle();
			if (index == 2) {
				String content = event.getContent();
				String photoPath = event.getPhotoPath();
				if (contentType == 2) {
					hideTvBg();
					titleView.setText(content);
				} else if (contentType == 1) {
					if (!TextUtils.isEmpty(photoPath) && imageView.hasFocus()) {
						String imagePath = arguments.getString("photo");
						// Picking the same photo again is ignored, which avoids decoding it twice.
						if (photoPath.equals(imagePath)) {
							return;
						} else {
							bitmap = BitmapUtil.decodeBitmap(photoPath,
									imageView.getWidth(), imageView.getHeight());
							if (bitmap != null) {
								arguments.putString("photo", photoPath);
								imageView.setImageBitmap(bitmap);
								if(touchListener == null){
									touchListener = new TouchListener(makeActivity, imageView, imageView, null);
									imageView.setOnTouchListener(touchListener);
								}
								touchListener.setImageBitmapNull(false);
								SharedPreferencesUtil
										.setMagTempIsDoubleLosePic(makeActivity,
												3, false);
								rotateButton.setVisibility(View.VISIBLE);
								deleteButton.setVisibility(View.VISIBLE);
							} else {
								arguments.putString("photo", null);
								imageView.setImageBitmap(null);
								if(touchListener != null){
									touchListener.setImageBitmapNull(true);
								}
								imageView
										.setBackgroundResource(R.drawable.magshow_default_bg);
								rotateButton.setVisibility(View.GONE);
								deleteButton.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 删除图片后刷新该页
	 * @param event：删除图片的事件体
	 */
	public void deletePic(MagContentDelEvent event) {
		if (event != null) {
			String picPath = event.getPicPath();
			// Acts only when the deleted photo is the one this page shows, so deleting another
			// page's photo leaves this page untouched.
			if (arguments != null && picPath.equals(arguments.get("photo"))) {
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.magshow_default_bg);
				bitmap = null;
				arguments.putString("photo", null);
				if (touchListener != null) {
					touchListener.setImageBitmapNull(true);
				}
				rotateButton.setVisibility(View.GONE);
				SharedPreferencesUtil
						.setMagTempIsDoubleLosePic(makeActivity, 3, true);
				deleteButton.setVisibility(View.GONE);
			}
		}
	}

	private void bindListeners() {
		titleView.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each time the image regains focus, the stored path is checked again in case the
				// file was removed meanwhile.
				if (hasFocus) {
					String photoPath = arguments.getString("photo");
					if (photoPath != null) {
						File file = new File(photoPath);
						if (file != null && file.exists()) {
							SharedPreferencesUtil
									.setMagTempIsDoubleLosePic(makeActivity, 3,
											false);
							rotateButton.setVisibility(View.VISIBLE);
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							bitmap = null;
							arguments.putString("photo", null);
							imageView.setImageBitmap(null);
							imageView
									.setBackgroundResource(R.drawable.magshow_default_bg);
							SharedPreferencesUtil
									.setMagTempIsDoubleLosePic(makeActivity, 3,
											true);
							rotateButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
					} else {
						rotateButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void applyTitleStyle() {
		// Styles 1 to 4 pick a sample caption; any other value keeps the layout's text.
		switch (SharedPreferencesUtil.getMagshowTempStyle(makeActivity)) {
		case 1:
			titleView.setText("久违的赶车，这样累死人不偿命的奔波，其实也蛮刺激。");
			break;
		case 2:
			titleView.setText("吃甜点时，总希望时间静止。因为，也许，下一秒，就 胖了。");
			break;
		case 3:
			titleView.setText("月儿弯弯，像只小船，摇呀摇呀，越摇越圆。");
			break;
		case 4:
			titleView.setText("行走在冬夜的冷风中， 飘散的 ，踩碎的， 都是梦。");
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magshow_temp_03_title:
			// 38 is the same text code that saveData writes into MagTextContent. The
			// semi-transparent red background marks the caption as being edited until hideTvBg
			// restores the plain grey.
			makeActivity.hideLocalImage(38, titleView.getText().toString());
			titleView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			break;
		case R.id.mag_tmp03:
			hideTvBg();
			makeActivity.cancelInput();
			break;
			// 旋转图片
		case R.id.magshow_temp_03_img_rotate:
			// touchListener is created only once a photo has been decoded, so the rotate and
			// delete taps do nothing to it before that has happened.
			if (touchListener == null) {
				break;
			}
			// The rotation is posted onto the listener's existing matrix around the view centre.
			// Because rotation goes back to 0 right after, each tap adds exactly 90 degrees to
			// whatever turn the image already has.
			Matrix matrix = touchListener.matrix;
			rotation += 90;

			matrix.postRotate((float) (rotation), imageView.getWidth() / 2,
					imageView.getHeight() / 2);

			imageView.setImageMatrix(matrix);
			rotation = 0;
			break;
			// 删除图片
		case R.id.magshow_temp_03_img_delete:
			// Same empty-state reset as deletePic. Clearing "photo" makes later saves and focus
			// checks treat the page as having no picture.
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.magshow_default_bg);
			deleteButton.setVisibility(View.GONE);
			rotateButton.setVisibility(View.GONE);
			bitmap = null;
			if (touchListener != null) {
				touchListener.setImageBitmapNull(true);
			}
			arguments.putString("photo", null);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 3,
					true);
			break;
		}
	}

	public void hideTvBg() {
		titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
}
