/*
 * Runs one magazine page template with a top and a bottom photo slot plus a title and a
 * description, in one of two modes chosen by the hosting activity: an editor inside
 * MagshowMakeActivity, or a read-only view otherwise. In edit mode the arguments Bundle maps the
 * slots to photo paths under photo_01 and photo_02. topBitmap and bottomBitmap record whether each
 * slot holds an image. Photo picks, deletions, drags between slots and rotations update these
 * together, and most of them then re-run checkTemplatePhotoState. saveData and saveCover turn the
 * edited views into a MagshowPage and image files, while check mode reads the keys written by
 * getInstance(MagshowPage) back into the views.
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The fragment is its own click listener and is passed as the callback to both TouchListener
 * instances, which call setLocalTouchListener, isOneImage and exchangeKeyValue when images move
 * between the slots.
 */
public class MagshowTemp01 extends BaseFragment implements View.OnClickListener, TouchListener.LocalTouchListener {
	
	/**
	 * These are the values kept in selectedTag, used to route returned text to the title or the
	 * description.
	 */
	private static int TAG_TITLE = 1;
	private static int TAG_DESC = 2;

	private  View rootView = null;
	private TextView titleView;
	private TextView descView;
	
	/**
	 * Each rotate click adds 90 here, rotates the slot's matrix by that amount and resets the
	 * field, so it is 0 between clicks.
	 */
	private int topRotation = 0;
	private int bottomRotation = 0;
	Bundle arguments;
	ImageView imgBottom;
	ImageView imgTop;
	MagshowMakeActivity makeActivity;
	MagshowCheckActivity checkActivity;
	private int selectedTag;	//选中的要编辑的文本view，1:标题   2：描述
	private RelativeLayout pageContentContainer;
	/**
	 * Non-null while a slot shows a user image; saveData, saveCover and isOneImage test these
	 * fields rather than the views.
	 */
	Bitmap topBitmap;
	Bitmap bottomBitmap;
	/**
	 * Created only in edit mode, so saveData does nothing in a check-mode fragment.
	 */
	private MagshowPage magPage;
	ImageView imgBottomRotate;
	ImageView imgBottomDelete;
	ImageView imgTopRotate;
	ImageView imgTopDelete;
	private MagshowPageContent firstContent;
	private MagshowPageContent secondContent;
	TouchListener topTouchListener;
	TouchListener bottomTouchListener;
	Boolean touchState = false;
	int touchCount = 0;

	/**
	 * Slot photos come from list positions 1 and 2, and position 0 is not used; with 2 photos
	 * photo_02 is null, and with 0 or 1 both are null.
	 */
	public static MagshowTemp01 getInstance(List<PhotoInfo> photoInfoList){
		int size = photoInfoList.size();
		String photo01 = size >= 2 ? photoInfoList.get(1).getPath_absolute() : null;
		String photo02 = size>= 3 ?  photoInfoList.get(2).getPath_absolute() : null;
		
		MagshowTemp01 fragment = new MagshowTemp01();
		
		Bundle data = new Bundle();
		data.putString("photo_01", photo01);
		data.putString("photo_02", photo02);
		fragment.setArguments(data);
		return fragment;
	}
	
	/**
	 * Writes imgUrlN, titleN and textN for each content index N from 0, storing null when a
	 * content has no title or text object; loadCheckContent reads only indexes 0 and 1.
	 */
	public static MagshowTemp01 getInstance(MagshowPage page){
		MagshowTemp01 fragment = new MagshowTemp01();
		
		Bundle data = new Bundle();
		List<MagshowPageContent> contents = page.getContents();
		
		for (int i = 0; i < contents.size(); i++) {
			MagshowPageContent pageContent = contents.get(i);
			String imgSrc = pageContent.getImg();
			String title = pageContent.getTitle() != null ? pageContent.getTitle().getTitle() : null;
			String desc = pageContent.getText() != null ? pageContent.getText().getMax() : null;
			data.putString("imgUrl" + i, imgSrc);
			data.putString("title" + i, title);
			data.putString("text" + i, desc);
		}
		
		fragment.setArguments(data);
		return fragment;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Edit mode is chosen by activity type; any other host is treated as MagshowCheckActivity.
		FragmentActivity activity = getActivity();
		if(activity instanceof MagshowMakeActivity){
			makeActivity = (MagshowMakeActivity)activity;
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_01, null);
			
			magPage = new MagshowPage();
			
			// initEditView must run first because the later steps use the views it looks up.
			initEditView();
			
			setupPhotoListeners();

			bindListeners();
			
			applyTemplateStyle();			
		}else{
			checkActivity = (MagshowCheckActivity) activity;
			initCheckView();
			loadCheckContent();
		}
		return rootView;
	}
	
	/**
	 * Content 0 supplies only the top image, and content 1 supplies the bottom image, the title
	 * and the description, which matches the layout saveData writes. An empty or missing URL
	 * leaves a plain #f5f5f5 background instead of loading an image.
	 */
	private void loadCheckContent() {
		Bundle arguments = getArguments();
		String title,imgUrl,desc;
		for (int i = 0; i < 2; i++) {//这个模板，只有两张图和一段文字
			title = arguments.getString("title"+i);
			imgUrl = arguments.getString("imgUrl"+i);
			desc = arguments.getString("text"+i);
			if(i == 0){
				if(!TextUtils.isEmpty(imgUrl)){
					GlideUtil.loadImage(this, imgUrl, 0.1f,0, imgTop,null);
				}else{
					imgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			}else{
				if(!TextUtils.isEmpty(imgUrl)){
					GlideUtil.loadImage(this, imgUrl, 0.1f,0, imgBottom,null);
				}else{
					imgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				titleView.setText(title);
				descView.setText(desc);
			}
		}
	}

	private void initCheckView(){
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_01_check, null);
		imgBottom = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_bottom);
		imgTop = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_top);
		titleView = (TextView) rootView.findViewById(R.id.magshow_temp_01_title);
		descView = (TextView) rootView.findViewById(R.id.magshow_temp_01_desc);
		
		titleView.setEnabled(false);
		descView.setEnabled(false);
		
		// The screen height, minus twice the outer margin and one text margin, is split evenly
		// between the two images; e.g. 1920 - 2*30 - 20 = 1840 gives 920 px each, and an odd total
		// loses 1 px to integer division.
		int topImgHeight = DeviceUtil.getScreenHeight(checkActivity) - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin) * 2 - checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft) ;
		int bottomImgHeight = topImgHeight /2;
		topImgHeight = topImgHeight /2; 
		imgTop.getLayoutParams().height = topImgHeight;
		imgBottom.getLayoutParams().height = bottomImgHeight;
		titleView.setTextSize(21);
		descView.setTextSize(14);
		rootView.setOnTouchListener(new CheckTouchListener(this));
	}

	/** 编辑页view赋值 */
	private void initEditView() {
		pageContentContainer = (RelativeLayout) rootView.findViewById(R.id.magshow_page_content_container);
		titleView = (TextView) rootView.findViewById(R.id.magshow_temp_01_title);
		descView = (TextView) rootView.findViewById(R.id.magshow_temp_01_desc);
		imgBottom = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_bottom);
		// The tags double as saved image file names: saveData writes the bottom image under "3"
		// and records "3.jpg", and the top one under "2".
		imgBottom.setTag("3");
		imgTop = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_top);
		imgBottomRotate = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_bottom_rotate);
		imgTopRotate = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_top_rotate);
		imgTopDelete = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_top_delete);
		imgBottomDelete = (ImageView) rootView.findViewById(R.id.magshow_temp_01_img_bottom_delete);
		imgTop.setTag("2");
		// The photo branch of updateViewContent routes a picked photo to the focused image, so
		// starting with focus on the top image makes it the default target.
		imgTop.requestFocus();
		
		// This is the same split as the check layout, but it also subtracts the bottom margin of
		// the editor.
		int topImgHeight = DeviceUtil.getScreenHeight(makeActivity) - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin) * 2 - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_marginbuttom) - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp2_margin_textleft) ;
		int bottomImgHeight = topImgHeight /2;
		topImgHeight = topImgHeight /2; 
		imgTop.getLayoutParams().height = topImgHeight;
		imgBottom.getLayoutParams().height = bottomImgHeight;
		titleView.setTextSize(15);
		descView.setTextSize(12);

		// A click on the page background goes to onClick, which clears the text highlight and
		// closes input.
		rootView.findViewById(R.id.mag_tmp01).setOnClickListener(this);
	}

	/** 保存页面数据 */
	public void saveData() {
		if(magPage != null){
			magPage.setIndex("1");
			magPage.setTemplate("1");
			
			String firstImgPath = "";
			// A slot with a bitmap always has its tag-based path recorded, but the image file is
			// written only when the source photo still exists on disk.
			if(topBitmap != null){
				File firstImgFile = new File(arguments.getString("photo_01"));
				if(firstImgFile != null && firstImgFile.exists()){//背景图存在时，存到本地 
					((MagImageView)imgTop).operateStroke(true);
					// The capture is taken between operateStroke(true) and operateStroke(false),
					// so the saved file reflects the view in that stroke state.
					MagshowXmlUtil.getInstance().saveMagshowImg(imgTop.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(imgTop));
					((MagImageView)imgTop).operateStroke(false);
				}
				
				firstImgPath = imgTop.getTag().toString() + ".jpg";
			}
			
			String secondImgPath = "";
			if(bottomBitmap != null){
				File secondImgFile = new File(arguments.getString("photo_02"));
				if(secondImgFile != null && secondImgFile.exists()){//背景图存在时，存到本地 
					((MagImageView)imgBottom).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(imgBottom.getTag().toString(), MagshowXmlUtil.getInstance().getImageViewBitmap(imgBottom));
					((MagImageView)imgBottom).operateStroke(false);
				}
				
				secondImgPath = imgBottom.getTag().toString() + ".jpg";
			}
			// The first content holds only the top image with empty title and text. The second
			// holds the bottom image, the title and the description under codes 6 and 64, the same
			// codes onClick passes to hideLocalImage.
			firstContent = new MagshowPageContent(new MagTitleContent() , firstImgPath,new MagTextContent());
			secondContent = new MagshowPageContent(new MagTitleContent("6", titleView.getText().toString()), secondImgPath, new MagTextContent("64", descView.getText().toString()));
			
			// Clearing before adding keeps the page at exactly two contents; the page object is
			// then appended to the page list held by VivaApplication.config.
			magPage.getContents().clear();
			magPage.getContents().add(firstContent);
			magPage.getContents().add(secondContent);
			
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(magPage);
		}
	}
	
	/** 保存封面预览时的截图 */
	public void saveCover() {
		((MagImageView)imgTop).operateStroke(true);
		((MagImageView)imgBottom).operateStroke(true);
		// For the screenshot, empty slots are set to plain #f5f5f5. The default drawable is
		// restored afterwards, so the cover does not show the placeholder artwork.
		if(topBitmap == null)
		{
			imgTop.setBackground(null);
			imgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if(bottomBitmap == null)
		{
			imgBottom.setBackground(null);
			imgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		//保存封面截图
		MagshowXmlUtil.getInstance().saveMagshowImg("logo", MagshowXmlUtil.getInstance().getImageViewBitmap(pageContentContainer));
		((MagImageView)imgTop).operateStroke(false);
		((MagImageView)imgBottom).operateStroke(false);
		if(topBitmap == null)
			imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		if(bottomBitmap == null)
			imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
	}

	/**
	 * Clicks on the text views and on the rotate and delete buttons go through onClick; focus
	 * changes on the images go to separate listener objects that are given this fragment.
	 */
	private void bindListeners() {
		titleView.setOnClickListener(this);
		descView.setOnClickListener(this);
		
		imgTop.setOnFocusChangeListener(new TopFocusListener2(this));
		imgBottom.setOnFocusChangeListener(new BottomFocusListener2(this));
		imgBottomRotate.setOnClickListener(this);
		imgTopRotate.setOnClickListener(this);
		imgTopDelete.setOnClickListener(this);
		imgBottomDelete.setOnClickListener(this);
		
	}

	private void setupPhotoListeners() {
		// The Bundle is kept as the field that the other methods read and write. Without
		// arguments, no layout listeners are registered and the stored paths are not checked.
		arguments = getArguments();
		if(arguments != null){
			imgTop.getViewTreeObserver().addOnGlobalLayoutListener(new TopLayoutListener2(this));
			imgBottom.getViewTreeObserver().addOnGlobalLayoutListener(new BottomLayoutListener2(this));
			
			checkTemplatePhotoState();
		}		
	}
	/*检测imgview背景bitmap不空时，是否有图片*/
	public void checkTemplatePhotoState(){
		// MagDoublePicChecker receives template number 1 and both paths before this method clears
		// any stale path.
		MagDoublePicChecker.getInstance().checkIsDoubleLose(1,makeActivity,arguments.getString("photo_01"),arguments.getString("photo_02"));
		String temp01 = arguments.getString("photo_01");
		String temp02 = arguments.getString("photo_02");
		// A path whose file no longer exists is handled like a deleted photo: the key is set to
		// null, the bitmap reference is dropped, and the slot shows the default background. Null
		// or empty paths are skipped.
		if(!TextUtils.isEmpty(temp01)){
			File file = new File(temp01);
			if(!file.exists() || file == null){//文件不存在时
				topBitmap = null;
				arguments.putString("photo_01",null);
				imgTop.setImageBitmap(null);
				imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
		if(!TextUtils.isEmpty(temp02)){
			File file = new File(temp02);
			if(!file.exists() || file == null){//文件不存在时
				bottomBitmap = null;
				arguments.putString("photo_02",null);
				imgBottom.setImageBitmap(null);
				imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}
	
	private void applyTemplateStyle() {
		// Styles 2 and 3 prefill a sample title and description; any other stored style keeps the
		// layout's own text.
		switch (SharedPreferencesUtil.getMagshowTempStyle(makeActivity)) {
		case 2:
			descView.setText("去重庆吃，去南京吃，去杭州吃，去香港吃，去比利时吃，去意大利吃。最后，还是苗条的我。");
			titleView.setText("旧食光");
			break;
		case 3:
			descView.setText("听妈妈的话 ，别让她受伤。想快快长大 ，才能保护她。");
			titleView.setText("听妈妈的话");
			break;
		default:
			break;
		}
	}
	/** 文字或照片选择返回 */
	public void updateViewContent(MagContentUpdateEvent event) {
		if(event != null){
			int page = event.getPageNum();
			int style = event.getStyle();
			// Only events for page 1 apply to this template.
			if(page == 1){
				
				String content = event.getContent();
				String photoPath = event.getPhotoPath();
				// Style 2 carries text for the text view last tapped; if neither has been tapped,
				// selectedTag is still 0 and the text is dropped.
				if(style == 2){//文字
					hideTvBg();
					if(selectedTag == TAG_TITLE){
						titleView.setText(content);
					}else if(selectedTag == TAG_DESC){
						descView.setText(content);
					}
				}else if(style == 1 && !TextUtils.isEmpty(photoPath)){//照片
					if(imgTop.hasFocus()){
						// Picking the photo already in the slot does nothing. Otherwise the photo
						// is decoded to the view's current size. On success the path is stored,
						// the touch listener is created on first use, and this slot's rotate and
						// delete buttons are shown while the other slot's are hidden. On failure
						// the slot is reset to empty.
						if(!photoPath.equals(arguments.getString("photo_01"))){
							topBitmap = BitmapUtil.decodeBitmap(photoPath, imgTop.getWidth(),imgTop.getHeight());
							if(topBitmap != null){
								arguments.putString("photo_01", photoPath);
								imgTop.setImageBitmap(topBitmap);
								if(topTouchListener == null){
									topTouchListener = new TouchListener(makeActivity,imgTop,imgBottom,this);
									imgTop.setOnTouchListener(topTouchListener);
								}
								topTouchListener.setImageBitmapNull(false);
								imgTopRotate.setVisibility(View.VISIBLE);
								imgTopDelete.setVisibility(View.VISIBLE);
								imgBottomRotate.setVisibility(View.GONE);
								imgBottomDelete.setVisibility(View.GONE);
							}else{
								arguments.putString("photo_01", null);
								imgTop.setImageBitmap(null);
								if(topTouchListener != null){
									topTouchListener.setImageBitmapNull(true);
								}
								imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
								imgTopRotate.setVisibility(View.GONE);
								imgTopDelete.setVisibility(View.GONE);
							}
						}
					}else if(imgBottom.hasFocus()){
						if(!photoPath.equals(arguments.getString("photo_02"))){
							bottomBitmap = BitmapUtil.decodeBitmap(photoPath, imgBottom.getWidth(),imgBottom.getHeight());
							if(bottomBitmap != null){
								arguments.putString("photo_02", photoPath);
								imgBottom.setImageBitmap(bottomBitmap);
								if(bottomTouchListener == null){
									bottomTouchListener = new TouchListener(makeActivity,imgBottom,imgTop,this);
									imgBottom.setOnTouchListener(bottomTouchListener);
								}
								bottomTouchListener.setImageBitmapNull(false);
								imgBottomRotate.setVisibility(View.VISIBLE);
								imgBottomDelete.setVisibility(View.VISIBLE);
								imgTopRotate.setVisibility(View.GONE);
								imgTopDelete.setVisibility(View.GONE);
							}else{
								arguments.putString("photo_02", null);
								imgBottom.setImageBitmap(null);
								imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
								if(bottomTouchListener != null){
									bottomTouchListener.setImageBitmapNull(true);
								}
								imgBottomRotate.setVisibility(View.GONE);
								imgBottomDelete.setVisibility(View.GONE);
							}
						}
					}
				}
				// This runs for text events too, so both stored paths are re-validated.
				checkTemplatePhotoState();
			}
		}
		
	}
	/** 删除图片时，把imgview恢复为默认背景 */
	public void deletePic(MagContentDelEvent event) {
		if(event != null){
			String picPath = event.getPicPath();
			if(arguments != null){
				// Each slot is checked on its own, so a path stored in both slots clears both.
				if(picPath.equals(arguments.get("photo_01"))){
					imgTop.setImageBitmap(null);
					imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
					topBitmap = null;
					arguments.putString("photo_01",null);
					// The touch listener exists only once a photo was placed; a slot filled only
					// through the argument keys can reach here with a null listener.
					if(topTouchListener != null){
						topTouchListener.setImageBitmapNull(true);
					}
					imgTopRotate.setVisibility(View.GONE);
					imgTopDelete.setVisibility(View.GONE);
				}
				if(picPath.equals(arguments.get("photo_02"))){
					imgBottom.setImageBitmap(null);
					imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
					arguments.putString("photo_02",null);
					bottomBitmap = null;
					if(bottomTouchListener != null){
						bottomTouchListener.setImageBitmapNull(true);
					}
					imgBottomRotate.setVisibility(View.GONE);
					imgBottomDelete.setVisibility(View.GONE);
				}
			}
			checkTemplatePhotoState();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mag_tmp01:
			hideTvBg();
			makeActivity.cancelInput();
			break;
		case R.id.magshow_temp_01_img_top_delete:
			imgTop.setImageBitmap(null);
			imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			imgTopRotate.setVisibility(View.GONE);
			imgTopDelete.setVisibility(View.GONE);
			topBitmap = null;
			topTouchListener.setImageBitmapNull(true);
			arguments.putString("photo_01",null);
			checkTemplatePhotoState();
			break;	
		case R.id.magshow_temp_01_img_top_rotate:
			Matrix m = topTouchListener.matrix;
			// The rotation is added to the matrix owned by the slot's TouchListener, so it builds
			// on what that matrix already holds; three clicks leave the image turned 270 degrees
			// from its start.
			topRotation+=90;
			m.postRotate(topRotation, imgTop.getWidth()/2, imgTop.getHeight()/2);
			imgTop.setImageMatrix(m);
			topRotation=0;
			break;
		case R.id.magshow_temp_01_title:
			// The tapped text view gets a translucent red background and the other is reset;
			// selectedTag records which one receives the text that comes back through
			// updateViewContent.
			titleView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			makeActivity.hideLocalImage(6,titleView.getText().toString());
			selectedTag = TAG_TITLE;
			break;
		case R.id.magshow_temp_01_desc:
			descView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			makeActivity.hideLocalImage(64,descView.getText().toString());
			selectedTag = TAG_DESC;
			break;
		case R.id.magshow_temp_01_img_bottom_delete:
			imgBottom.setImageBitmap(null);
			imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			imgBottomRotate.setVisibility(View.GONE);
			imgBottomDelete.setVisibility(View.GONE);
			bottomBitmap = null;
			bottomTouchListener.setImageBitmapNull(true);
			arguments.putString("photo_02",null);
			checkTemplatePhotoState();
			break;	
		case R.id.magshow_temp_01_img_bottom_rotate:
			Matrix n = bottomTouchListener.matrix;
			bottomRotation+=90;
			n.postRotate(bottomRotation, imgBottom.getWidth()/2, imgBottom.getHeight()/2);
			imgBottom.setImageMatrix(n);
			bottomRotation=0;
			break;
			
		default:
			break;
		}
	}
	
	/** 隐藏选中要变的文本框的背景框 */
	public void hideTvBg(){
		descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
	/*图片互换后，转化arguments中相应的key*/
	@Override
	public void setLocalTouchListener(View v,View topImg,Bitmap bitmap) {
		String temp01 = arguments.getString("photo_01");
		String temp02 = arguments.getString("photo_02");
		
		//确保两张图片都有触摸监听
		if(topTouchListener == null){
			// Both listeners must exist before the setImageBitmapNull calls below.
			topTouchListener = new TouchListener(makeActivity,imgTop,imgBottom,this);
			imgTop.setOnTouchListener(topTouchListener);
		}
		if(bottomTouchListener== null){
			bottomTouchListener = new TouchListener(makeActivity,imgBottom,imgTop,this);
			imgBottom.setOnTouchListener(bottomTouchListener);
		}
		
		if(imgTop == v){
			topBitmap = null;
			arguments.putString("photo_01", null);
			bottomBitmap = bitmap;
			arguments.putString("photo_02", temp01);
			bottomTouchListener.setImageBitmapNull(false);
		}
		if(imgBottom == v){
			bottomBitmap = null;
			arguments.putString("photo_02", null);
			topBitmap = bitmap;
			arguments.putString("photo_01", temp02);
			topTouchListener.setImageBitmapNull(false);
		}
	}

	@Override
	public boolean isOneImage() {
		// Returns true only when both slots hold a bitmap; with one image or none the result is
		// false.
		if (topBitmap != null && bottomBitmap != null) {
			return true;
		}else{
			return false;
		}
	}
	/*转化arguments中相应的key*/
	@Override
	public void exchangeKeyValue() {
		// Swaps the two stored paths and leaves topBitmap and bottomBitmap unchanged.
		String temp01 = arguments.getString("photo_01");
		String temp02 = arguments.getString("photo_02");
		arguments.putString("photo_02", temp01);
		arguments.putString("photo_01", temp02);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the page puts focus back on the top image, so a newly picked photo goes to
		// the top slot by default; imgTop stays null until onCreateView has run.
		if (imgTop != null) {
			imgTop.requestFocus();
		}
	}
}
