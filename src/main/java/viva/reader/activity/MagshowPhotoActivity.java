/*
 * Lets the user pick up to 7 photos from the shared gallery list for a magazine-show template,
 * then passes them to MagshowMakeActivity. Picks are stored in the static selectedBundle under
 * keys "selected_photo0" to "selected_photo6", and each pick also adds a thumbnail to the
 * horizontal strip. onCreate first finds the views, then sets up the bundle. The bundle is cleared
 * when the stored template style differs from the last one seen. A bundle passed in the intent
 * replaces it. The strip is rebuilt from the bundle before the grid adapter is set up.
 * selectedCount drives the counter text and whether the next button is enabled.
 */
package viva.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.adapter.PhotoAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.PhotoInfo;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ToastUtils;

/**
 * 杂志秀图片选择页
 */
public class MagshowPhotoActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Gallery shown in the grid, taken from VivaApplication.config.photoList; grid positions index
	 * straight into it.
	 */
	private List<PhotoInfo> photoList;

	private GridView gridView;
	private TextView selectNumView;
	private TextView totalNumView;
	private TextView nextButton;
	private Button backButton;
	private TextView titleView;
	private PhotoAdapter photoAdapter;
	LinearLayout photosContainer;
	HorizontalScrollView photosScroller;
	/**
	 * Set in onCreate and reset to null in finish, so it is non-null only while an instance is
	 * open.
	 */
	public static MagshowPhotoActivity instance = null;
	/**
	 * Static, so selections outlive a single activity object until finish() nulls it; onCreate
	 * recreates it when null.
	 */
	static Bundle selectedBundle = null;
	/**
	 * Starts at -1, so on the first open any stored style other than -1 counts as a change and
	 * clears the bundle.
	 */
	private static int lastTempStyle = -1;
	
	//已选择数
	int selectedCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magshow_photo_select);
		instance = this;
		initViews();
		
		//初始化已选择照片
		if(selectedBundle == null){
			selectedBundle = new Bundle();
		}
		
		//判断模板是否更改
		int curTempStyle = SharedPreferencesUtil.getMagshowTempStyle(this);
		if(curTempStyle != lastTempStyle){
			//如果改变了模板,则重置照片
			selectedBundle.clear();
			lastTempStyle = curTempStyle;
		}
		// Must follow initViews, because it fills photosContainer, and precede setupViews, which
		// reads photoList and selectedCount.
		loadSelectedPhotos();
		
		setupViews();
		bindListeners();
		AppUtil.showBlackBackground(this);
	}

	private void initViews() {
		photosContainer = (LinearLayout) findViewById(R.id.photos_container);
		gridView = (GridView) findViewById(R.id.gridview);		
		selectNumView = (TextView) findViewById(R.id.select_num);
		totalNumView = (TextView) findViewById(R.id.total_num);
		nextButton = (TextView) findViewById(R.id.magshow_btn_next);
		backButton = (Button) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.tv_title);
		photosScroller = (HorizontalScrollView) findViewById(R.id.photos_scoller);
	}

	private void setupViews() {
		titleView.setText("选择图片");
		totalNumView.setText("/7");

		backButton.setOnClickListener(this);

		photoAdapter = new PhotoAdapter(this, photoList);
		gridView.setAdapter(photoAdapter);		
		if(selectedCount == 0){
			nextButton.setEnabled(false);
			nextButton.setTextColor(Color.parseColor("#ffffff"));
			nextButton.setBackgroundResource(R.drawable.magshow_btn_next_grey);
		}
	}

	private void loadSelectedPhotos() {
		photoList = VivaApplication.config.photoList;
		// A bundle handed in by the caller replaces the shared one, even if the template check
		// just cleared it.
		if(getIntent().getBundleExtra("photo_list") != null){
			selectedBundle = getIntent().getBundleExtra("photo_list");
		}
		if(selectedBundle != null){ 
			// Scans all 7 slots and skips empty keys, so selectedCount ends up equal to the number
			// of photos present, not the highest slot.
			for(int i = 0 ; i < 7 ;i++){
				PhotoInfo pi = (PhotoInfo) selectedBundle.getSerializable("selected_photo" + i);
				if(pi != null){
					RelativeLayout selectedView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magshow_selected_image, null);
					ImageView selectedImageIcon = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_icon);
					ImageView delImageIconBac = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_icon_bac);
					ImageView selectedImageDelIcon = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_dele);
					// This delete listener gets the slot index i directly, while thumbnails added
					// later use SelectedDeleteClickListener2 and an index tag.
					selectedImageDelIcon.setOnClickListener(new SelectedDeleteClickListener(this,selectedView,i));
					selectedImageDelIcon.setOnTouchListener(new SelectedDeleteTouchListener(this,delImageIconBac));
					GlideUtil.loadImage ( MagshowPhotoActivity.this, pi.getPath_absolute(), 1.0f, 0, selectedImageIcon, 200, 200 ,null);
					photosContainer.addView(selectedView);
					selectedCount ++;
				}
			}
			
			refreshState();
		}
	}

	private void bindListeners() {
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Enforces the 7-photo cap that setupViews shows as "/7"; the counter only rises when a
		// photo was actually added.
		if(selectedCount < 7){
			addSelectedPhoto(position);
			selectedCount++;
		}else{
			ToastUtils.instance().showTextToast("最多选择7张图片！");
		}
		refreshState();		
	}
	
	/**
	 * 添加选中照片
	 * @param index
	 */
	private void addSelectedPhoto(int index){
		PhotoInfo pi = photoList.get(index);
		
		//存入bundle
		selectedBundle.putSerializable("selected_photo" + selectedCount, pi);
		
		RelativeLayout selectedView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.magshow_selected_image, null);
		ImageView selectedImageIcon = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_icon);
		ImageView delImageIconBac = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_icon_bac);
		ImageView selectedImageDelIcon = (ImageView) selectedView.findViewById(R.id.magshow_selected_image_dele);
		// Tags the icon with its slot index so the delete listener can find the matching bundle
		// key.
		selectedImageIcon.setTag(R.id.magshow_selected_image_icon,selectedCount);
		selectedImageDelIcon.setOnClickListener(new SelectedDeleteClickListener2(this,selectedView, selectedImageIcon));
		selectedImageDelIcon.setOnTouchListener(new SelectedDeleteTouchListener2(this,delImageIconBac));
		GlideUtil.loadImage ( MagshowPhotoActivity.this, pi.getPath_absolute(), 1.0f, 0, selectedImageIcon, 200, 200 ,null);
		// Appends the thumbnail after the existing ones; the scroll-to-end runnable is then posted
		// 50 ms later on a new Handler.
		photosContainer.addView(selectedView,photosContainer.getChildCount());
		//滚动到最后
		new Handler().postDelayed(new ScrollToEndRunnable(this), 50);
	}
	
	/**
	 * 刷新状态 
	 */
	final void refreshState(){
		if(selectedCount == 0){
			// With nothing selected the thumbnail strip is emptied and the next button is greyed
			// out and disabled.
			photosContainer.removeAllViews();
			nextButton.setEnabled(false);
			nextButton.setTextColor(Color.parseColor("#ffffff"));
			nextButton.setBackgroundResource(R.drawable.magshow_btn_next_grey);
		}else{
			nextButton.setEnabled(true);
			nextButton.setTextColor(Color.parseColor("#ffffff"));
			nextButton.setBackgroundResource(R.drawable.magshow_btn_next);
		}		
		selectNumView.setText(""+ selectedCount);
	}

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.magshow_btn_next:
			// Blocks a second tap from starting the editor twice; onResume makes the button
			// clickable again.
			nextButton.setClickable(false);
			Intent intentToEditActivity = new Intent(MagshowPhotoActivity.this,MagshowMakeActivity.class);
			intentToEditActivity.putExtra("photos", selectedBundle);
			intentToEditActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentToEditActivity);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		nextButton.setClickable(true);
		super.onResume();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Dropping the static bundle means the next open starts with no picks, while lastTempStyle
		// is kept for the template comparison.
		instance = null;
		selectedBundle = null;
	}
}
