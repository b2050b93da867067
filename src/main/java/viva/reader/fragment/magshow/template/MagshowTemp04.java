/*
 * Builds and edits one magazine page for page template 4: a square top photo, a title, a
 * description and a lower photo. Under the make activity it inflates an editable layout and sizes
 * the views from the screen width. It keeps the chosen photo paths in the argument bundle under
 * "photo_01" and "photo_02" and the decoded images in topBitmap and bottomBitmap. Events from the
 * activity change the text or photos, and checkTemplatePhotoState runs after each photo change to
 * clear paths whose files are gone. saveData turns that state into a MagshowPage; under any other
 * host the fragment shows a read-only copy filled from the keys written by
 * getInstance(MagshowPage).
 */
package viva.reader.fragment.magshow.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

public class MagshowTemp04 extends BaseFragment implements View.OnClickListener,TouchListener.LocalTouchListener{

	private View rootView = null;
	private RelativeLayout container;
	private TextView title,desc;
	private RelativeLayout  positionMaker;

	ImageView imgTop;
	ImageView imgBottom;
	ImageView imgTopRotate;
	ImageView imgBottomRotate;
	ImageView imgTopDelete;
	ImageView imgBottomDelete;
	/**
	 * Created lazily, when a photo is first decoded into a slot or in setLocalTouchListener. Each
	 * is built with its own image view first and the other image view second, and the rotate
	 * buttons reuse its matrix.
	 */
	TouchListener topTouchListener;
	TouchListener bottomTouchListener;
	
	/**
	 * Decoded images for the two slots; null means the slot is empty, and saveData, saveCover and
	 * isOneImage test these rather than the bundle paths.
	 */
	Bitmap topBitmap;
	Bitmap bottomBitmap;
	MagshowMakeActivity makeActivity;
	MagshowCheckActivity checkActivity;
	Bundle args;
	/**
	 * Set only by clicking the title or description; stays 0 until the first click, so text events
	 * arriving before that change neither field.
	 */
	int selectedField;//1-标题，2-内容
	private static int TYPE_TITLE = 1;
	private static int TYPE_DESC = 2;
	/**
	 * Holds 90 only while a rotate click is handled and is reset to 0 right after, so each click
	 * adds exactly one quarter turn.
	 */
	private int topRotation;
	private int bottomRotation;
	Boolean enabled = false;
	int counter = 0;
	private MagshowPage page;
	private MagshowPageContent firstContent,secondContent;
	
	/**
	 * Uses the fifth and sixth entries (indices 4 and 5) as the top and bottom photos. With five
	 * photos, photo_01 gets infos.get(4)'s path and photo_02 stays null; with fewer than five,
	 * both stay null.
	 */
	public static MagshowTemp04 getInstance(List<PhotoInfo> infos){
		int size = infos.size();
		String topPath = null;
		String bottomPath = null;
		if(size >= 5){
			topPath = infos.get(4).getPath_absolute();
		}
		if(size >=6){
			bottomPath = infos.get(5).getPath_absolute();
		}
		MagshowTemp04 magshowTemp04 = new MagshowTemp04();
		Bundle bundle = new Bundle();
		bundle.putString("photo_01", topPath);
		bundle.putString("photo_02", bottomPath);
		magshowTemp04.setArguments(bundle);
		return magshowTemp04;
	}
	
	/**
	 * Stores each content under indexed keys, e.g. content 1 becomes "imgUrl1", "title1" and
	 * "text1". Title and text are null when the content lacks those parts. bindCheckContent reads
	 * only indices 0 and 1.
	 */
	public static MagshowTemp04 getInstance(MagshowPage page) {
		MagshowTemp04 magshowTemp04 = new MagshowTemp04();
		Bundle bundle = new Bundle();
		List<MagshowPageContent> contents = page.getContents();
		for (int i = 0; i < contents.size(); i++) {
			MagshowPageContent pageContent = contents.get(i);
			String imgUrl = pageContent.getImg();
			String title = pageContent.getTitle() != null ? pageContent
					.getTitle().getTitle() : null;
			String text = pageContent.getText() != null ? pageContent
					.getText().getMax() : null;
			bundle.putString("imgUrl" + i, imgUrl);
			bundle.putString("title" + i, title);
			bundle.putString("text" + i, text);
		}
		magshowTemp04.setArguments(bundle);
		return magshowTemp04;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any host that is not the make activity is cast to MagshowCheckActivity, so the fragment
		// must be hosted by one of the two.
		FragmentActivity activity = getActivity();
		if(activity instanceof MagshowMakeActivity){
			makeActivity = (MagshowMakeActivity)activity;
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_04, null);
			// initMakeView must run first because the later calls use the views it finds, and
			// setupLayoutListeners captures args, which the photo methods read.
			page = new MagshowPage();
			initMakeView();
			setupLayoutListeners();
			bindListeners();
			applyTempStyle();
		}else{//checkActivity			
			checkActivity = (MagshowCheckActivity)activity;
			initCheckView();
			bindCheckContent();
		}
		return rootView;
	}


	private void bindCheckContent() {
		
		Bundle arguments = getArguments();
		// Index 0 supplies the top image, title and description; index 1 supplies only the bottom
		// image. A slot without an image URL gets a flat light grey background instead.
		for (int i = 0; i < 2; i++) {
			String title = arguments.getString("title" + i);
			String imgUrl = arguments.getString("imgUrl" + i);
			String text = arguments.getString("text" + i);
			if (i == 0) {
				if (!TextUtils.isEmpty(imgUrl)) {
					GlideUtil.loadImage(this, imgUrl, 0.1f,
							0, imgTop,null);
				}else{
					imgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				this.title.setText(title);
				desc.setText(text);
			} else {
				if (!TextUtils.isEmpty(imgUrl)) {
					GlideUtil.loadImage(this, imgUrl, 0.1f,
							0, imgBottom,null);
				}else{
					imgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
			}
		}
	}

	private void initCheckView() {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_04_check, null);
		title = (TextView) rootView.findViewById(R.id.magshow_temp_04_title);
		desc = (TextView) rootView.findViewById(R.id.magshow_temp_04_desc);
		imgTop = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_top);
		imgBottom = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_bottom);
		// Both text views are disabled so the page cannot be edited here, and they use larger text
		// (21 and 16) than the editing layout (15 and 12).
		desc.setEnabled(false);
		title.setEnabled(false);
		title.setTextSize(21);
		desc.setTextSize(16);
		
		rootView.setOnTouchListener(new CheckTouchListener3(this));
	}

	/**
	 * 定位
	 */
	private void initMakeView(){
		container = (RelativeLayout)rootView.findViewById(R.id.magshow_page_content_container);
		title = (TextView) rootView.findViewById(R.id.magshow_temp_04_title);
		desc = (TextView) rootView.findViewById(R.id.magshow_temp_04_desc);
		imgTop = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_top);
		imgBottom = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_bottom);
		imgBottomRotate = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_bottom_rotate);
		imgTopRotate = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_top_rotate);
		imgTopDelete = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_top_delete);
		imgBottomDelete = (ImageView)rootView.findViewById(R.id.magshow_temp_04_img_bottom_delete);
		positionMaker = (RelativeLayout)rootView.findViewById(R.id.position_maker);
		imgTop.setTag("5");
		imgBottom.setTag("6");
		imgTop.requestFocus();
		rootView.findViewById(R.id.mag_tmp04).setOnClickListener(this);
		title.setTextSize(15);
		desc.setTextSize(12);
		
		// Example with a 1080 px screen and a page margin of 30: parentContainerWidth = 1080 - 60
		// = 1020. With a text margin of 300 and a left margin of 20, topWidthHeight = 1020 - 300 -
		// 60 = 660.
		int parentContainerWidth = DeviceUtil.getScreenWidth(makeActivity) - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2;//内容区域宽度
		int topWidthHeight = parentContainerWidth 
								- makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_text)
								- makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft)*3;
		// Continuing the example: (1020 - 20) * 172 / 244 = 172000 / 244, which truncates to 704,
		// giving a 244:172 bottom image box.
		int topHeight = (parentContainerWidth - makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft))*172/244;
		
		// The square top image plus one left margin above and one below, e.g. 660 + 40 = 700.
		int positionHeight = topWidthHeight+(makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp4_margin_textleft)*2);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int numDPI = (int) dm.xdpi;
		// On screens whose horizontal density is above 170 dpi, the bottom height shrinks by a
		// fifth, e.g. 704 becomes 563.
		if (numDPI > 170) {
			topHeight = (int)(topHeight*0.8);
		}
		
		
		
		// The top image is made square; the bottom image keeps its layout width and only gets the
		// computed height.
		imgTop.getLayoutParams().width = topWidthHeight;
		imgTop.getLayoutParams().height = topWidthHeight;
		((RelativeLayout)positionMaker).getLayoutParams().height = positionHeight;
		imgBottom.getLayoutParams().height = topHeight;
	}
	/**
	 * Runs only in make mode, where page exists. For a filled slot whose file still exists, the
	 * stroke is turned on, the view's rendered bitmap is saved under its tag ("5" or "6"), and the
	 * stroke is turned off. The URL "5.jpg" or "6.jpg" is recorded whenever the bitmap is set,
	 * even when the file is gone. The second content carries only the bottom image.
	 */
	public void saveData(){
		if(page != null){
			page.setIndex("3");
			page.setTemplate("4");
			String url1 = "";
			if(topBitmap != null){
				File file = new File(args.getString("photo_01"));
				if(file != null && file.exists()){
					((MagImageView)imgTop).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(imgTop.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(imgTop));
					((MagImageView)imgTop).operateStroke(false);
				}

				url1 = imgTop.getTag().toString()+".jpg";
			}
			String url2 = "";
			if(bottomBitmap != null){
				File file = new File(args.getString("photo_02"));
				if(file != null && file.exists()){
					((MagImageView)imgBottom).operateStroke(true);
					MagshowXmlUtil.getInstance().saveMagshowImg(imgBottom.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(imgBottom));
					((MagImageView)imgBottom).operateStroke(false);
				}
				
				url2 = imgBottom.getTag().toString()+".jpg";
			}
			
			firstContent = new MagshowPageContent(new MagTitleContent("14",title.getText().toString()),
					url1,
					new MagTextContent("36",desc.getText().toString()));
			secondContent = new MagshowPageContent(new MagTitleContent(),url2,new MagTextContent());
			// Clearing first means repeated calls leave exactly two contents in this page, but
			// each call adds this page object to the global page list again.
			page.getContents().clear();
			page.getContents().add(firstContent);
			page.getContents().add(secondContent);
			VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		}
	}

	
	/**
	 * Renders the whole container as the "logo" image. During the capture, empty slots show flat
	 * grey instead of the placeholder drawable, and the stroke is on. Both are put back
	 * afterwards.
	 */
	public void saveCover(){
		((MagImageView)imgTop).operateStroke(true);
		((MagImageView)imgBottom).operateStroke(true);
		if(topBitmap == null){
			imgTop.setBackground(null);
			imgTop.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		if(bottomBitmap == null){
			imgBottom.setBackground(null);
			imgBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		MagshowXmlUtil.getInstance().saveMagshowImg("logo",MagshowXmlUtil.getInstance().getImageViewBitmap(container));
		((MagImageView)imgTop).operateStroke(false);
		((MagImageView)imgBottom).operateStroke(false);
		
		if(topBitmap == null){
			imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
		}
		if(bottomBitmap == null){
			imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
		}
	}
	
	private void bindListeners(){
		title.setOnClickListener(this);
		desc.setOnClickListener(this);
		
		imgTop.setOnFocusChangeListener(new TopFocusListener3(this));
		imgBottom.setOnFocusChangeListener(new BottomFocusListener3(this));
		
		imgBottomRotate.setOnClickListener(this);
		imgTopRotate.setOnClickListener(this);
		imgTopDelete.setOnClickListener(this);
		imgBottomDelete.setOnClickListener(this);
	}
	/**
	 * When there are no arguments, neither the layout listeners nor the initial file check are set
	 * up.
	 */
	private void setupLayoutListeners() {
		args = getArguments();
		if(args != null){
			imgTop.getViewTreeObserver().addOnGlobalLayoutListener(new TopLayoutListener3(this));
			imgBottom.getViewTreeObserver().addOnGlobalLayoutListener(new BottomLayoutListener3(this));
			checkTemplatePhotoState();
		}
	}

	/**
	 * Styles 2 and 4 preload a sample title and description; any other stored style keeps the
	 * layout's own text.
	 */
	private void applyTempStyle(){
		
		int tempStyle = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		switch (tempStyle){
			case 2:
				title.setText("我要一栋小房子");
				desc.setText("屋顶是杏仁糖片，烟囱是烤猪肉卷。床是蜜糖红枣糕，枕头是水晶虾饺。");
				break;
			case 4:
				title.setText("这次我离开你");
				desc.setText("是风，是雨，是夜晚。你笑了笑，我摆一摆手 ,一条寂寞的路便展向两头。");
				break;
			default :break;
		}
	}
	
	/**
	 * Acts only on events for page 3. Style 2 writes the text into the field picked by the last
	 * click. Style 1 puts the photo into whichever image view has focus; onResume gives the top
	 * view focus by default. The file check runs after any page-3 event.
	 */
	public void updateViewContent(MagContentUpdateEvent event){
		if(event != null){
			int currentPage = event.getPageNum();
			int viewType = event.getStyle();
			if(currentPage == 3){
				String content = event.getContent();
				String picPath = event.getPhotoPath();
				if(viewType == 2){
					hideTvBg();
					if(selectedField == TYPE_TITLE){
						this.title.setText(content);
					}else if(selectedField == TYPE_DESC){
						desc.setText(content);
					}
				}else if(viewType == 1){
					if(!TextUtils.isEmpty(picPath)){
						if(imgTop.hasFocus()){

							// A path equal to the stored one is ignored, so the same photo is not
							// decoded twice. When the slot is empty the stored value is null,
							// equals returns false, and the photo is loaded.
							if(!picPath.equals(args.getString("photo_01"))){
								// Decoding is scaled to the view's current size, so the view must
								// already have been laid out.
								topBitmap = BitmapUtil.decodeBitmap(picPath,imgTop.getWidth(),imgTop.getHeight());								
								if(topBitmap != null){
									args.putString("photo_01", picPath);
									imgTop.setImageBitmap(topBitmap);
									if(topTouchListener == null){
										topTouchListener = new TouchListener(makeActivity,imgTop,imgBottom,this);
										imgTop.setOnTouchListener(topTouchListener);
									}
									topTouchListener.setImageBitmapNull(false);									
									// Only the slot just filled shows its rotate and delete
									// buttons; the other slot's buttons are hidden.
									imgTopRotate.setVisibility(View.VISIBLE);
									imgTopDelete.setVisibility(View.VISIBLE);
									imgBottomRotate.setVisibility(View.GONE);
									imgBottomDelete.setVisibility(View.GONE);
								}else{
									// Decoding failed, so topBitmap is already null; the slot is
									// reset to the placeholder and its stored path is dropped.
									args.putString("photo_01",null);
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
							if(!picPath.equals(args.getString("photo_02") )){
								bottomBitmap = BitmapUtil.decodeBitmap(picPath,imgBottom.getWidth(),imgBottom.getHeight());
								if(bottomBitmap != null){
									args.putString("photo_02", picPath);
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
									args.putString("photo_02", null);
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
				}
				checkTemplatePhotoState();
			}
		}
	}
		
	/**
	 * The deleted path is compared with both slots, so a path stored in both clears both. It
	 * relies on a slot's touch listener existing whenever its path is set, as updateViewContent
	 * and setLocalTouchListener ensure.
	 */
	public void deletePic(MagContentDelEvent event){
		if(event != null){
			String picPath = event.getPicPath();
			if(args != null){
				if(picPath.equals(args.get("photo_01"))){
					imgTop.setImageBitmap(null);
					imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
					this.topBitmap = null;
					args.putString("photo_01",null);
					topTouchListener.setImageBitmapNull(true);

					imgTopRotate.setVisibility(View.GONE);
					imgTopDelete.setVisibility(View.GONE);
				}
				if(picPath.equals(args.get("photo_02"))){
					imgBottom.setImageBitmap(null);
					imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
					args.putString("photo_02",null);
					bottomBitmap = null;
					bottomTouchListener.setImageBitmapNull(true);
					imgBottomRotate.setVisibility(View.GONE);
					imgBottomDelete.setVisibility(View.GONE);
				}
			}
			checkTemplatePhotoState();
		}
	}
	/**
	 * MagDoublePicChecker gets both paths before any are cleared here. Then any slot whose stored
	 * path points to a missing file is emptied and shows the placeholder.
	 */
	public void checkTemplatePhotoState(){
		MagDoublePicChecker.getInstance().checkIsDoubleLose(4, makeActivity, args.getString("photo_01"), args.getString("photo_02"));
		String photo01 = args.getString("photo_01");
		String photo02 = args.getString("photo_02");
		if(!TextUtils.isEmpty(photo01)){
			File photo = new File(photo01);
			if(!photo.exists() || photo == null){
				this.topBitmap = null;
				args.putString("photo_01", null);
				imgTop.setImageBitmap(null);
				imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
		if(!TextUtils.isEmpty(photo02)){
			File photo = new File(photo02);
			if(!photo.exists() || photo == null){
				this.bottomBitmap = null;
				args.putString("photo_02", null);
				imgBottom.setImageBitmap(null);
				imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// A tap on the page background drops the text highlight and tells the activity to
			// cancel input.
			case R.id.mag_tmp04:
				hideTvBg();
				makeActivity.cancelInput();
				break;
			case R.id.magshow_temp_04_title:
				// Marks the title as selected with a translucent red background and clears the
				// description's background. The activity is told 14 plus the current text; the
				// description case passes 36, the same values saveData stores with them.
				title.setBackgroundColor(Color.parseColor("#66ff6c6c"));
				desc.setBackground(null);
				makeActivity.hideLocalImage(14, title.getText().toString());
				selectedField = TYPE_TITLE;
				break;
			case R.id.magshow_temp_04_desc:
				desc.setBackgroundColor(Color.parseColor("#66ff6c6c"));
				title.setBackgroundColor(Color.parseColor("#f5f5f5"));
				makeActivity.hideLocalImage(36,desc.getText().toString());
				selectedField = TYPE_DESC;
				break;
			case R.id.magshow_temp_04_img_top_delete:
				imgTop.setImageBitmap(null);
				imgTop.setBackgroundResource(R.drawable.magshow_default_bg);
				imgTopRotate.setVisibility(View.GONE);
				imgTopDelete.setVisibility(View.GONE);
				topBitmap = null;
				topTouchListener.setImageBitmapNull(true);
				args.putString("photo_01", null);
				
				checkTemplatePhotoState();
				break;
			case R.id.magshow_temp_04_img_top_rotate:			
				// The rotation is added to the touch listener's own matrix object, so later drags
				// continue from the rotated image. It is applied around the view's center.
				Matrix matrix = topTouchListener.matrix;
				topRotation+=90;
				matrix.postRotate(topRotation, imgTop.getWidth()/2, imgTop.getHeight()/2);
				imgTop.setImageMatrix(matrix);
				topRotation = 0;
				break;
			case R.id.magshow_temp_04_img_bottom_rotate:			
				Matrix matrix2 = bottomTouchListener.matrix;
				bottomRotation+=90;
				matrix2.postRotate(bottomRotation, imgBottom.getWidth()/2, imgBottom.getHeight()/2);
				imgBottom.setImageMatrix(matrix2);
				bottomRotation=0;
				break;
			case R.id.magshow_temp_04_img_bottom_delete:
				imgBottom.setImageBitmap(null);
				imgBottom.setBackgroundResource(R.drawable.magshow_default_bg);
				imgBottomRotate.setVisibility(View.GONE);
				imgBottomDelete.setVisibility(View.GONE);
				bottomBitmap = null;
				bottomTouchListener.setImageBitmapNull(true);
				args.putString("photo_02", null);
				
				checkTemplatePhotoState();
				break;

			default:
				break;
		}
	}
	

	/**
	 * The title goes back to its grey background, while the description gets no background at all.
	 */
	public void hideTvBg(){
		desc.setBackground(null);
		this.title.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}


	/**
	 * Called from TouchListener when a photo moves from one view to the other: loseImg gives up
	 * its image, and the other slot takes loseBitmap and the path loseImg held. Example: photo_01
	 * "/a.jpg" and an empty photo_02, with the top losing, leave photo_01 null and photo_02
	 * "/a.jpg". Both listeners are created first because the receiving slot's listener is updated.
	 */
	@Override
	public void setLocalTouchListener(View loseImg, View getImg,
			Bitmap loseBitmap) {

		String topPath = args.getString("photo_01");
		String bottomPath = args.getString("photo_02");
		if(topTouchListener == null){
			topTouchListener = new TouchListener(makeActivity,imgTop,imgBottom,this);
			imgTop.setOnTouchListener(topTouchListener);
		}
		if(bottomTouchListener == null){
			bottomTouchListener = new TouchListener(makeActivity,imgBottom,imgTop,this);
			imgBottom.setOnTouchListener(bottomTouchListener);
		}
		
		if(imgTop == loseImg){
			topBitmap = null;
			args.putString("photo_01", null);
			bottomBitmap = loseBitmap;
			args.putString("photo_02", topPath);
			bottomTouchListener.setImageBitmapNull(false);
		}
		if(imgBottom == loseImg){
			bottomBitmap = null;
			args.putString("photo_02", null);
			topBitmap = loseBitmap;
			args.putString("photo_01", bottomPath);
			topTouchListener.setImageBitmapNull(false);
		}
		
	}

	/**
	 * Returns true only when both slots hold a bitmap.
	 */
	@Override
	public boolean isOneImage() {
		if(topBitmap != null && bottomBitmap !=null){
			return true;
		}
		return false;
	}

	/**
	 * Swaps the two stored paths; the bitmaps and views are left as they are.
	 */
	@Override
	public void exchangeKeyValue() {
		String topPath = args.getString("photo_01");
		String bottomPath = args.getString("photo_02");
		args.putString("photo_02", topPath);
		args.putString("photo_01", bottomPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(imgTop!=null){
			// Gives the top image focus again, so photo events fill the top slot unless the bottom
			// one is focused.
			imgTop.requestFocus();
		}
	}
}
