/*
 * A page-template fragment with two modes, chosen by the host activity: an editable page when
 * hosted by MagshowMakeActivity, and a read-only preview otherwise. In edit mode the photo path
 * stored in the arguments is decoded once the image view has a size. A TouchListener is then
 * attached for dragging and zooming. Clicks on the title or description set focusedTarget, so
 * later text events from the activity land in the right TextView. The arguments Bundle also serves
 * as live state: its "photo" key is cleared whenever the picture is removed or fails to decode,
 * and saveData and checkPicPathIsNull read it later.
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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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

public class MagshowTemp06 extends BaseFragment implements View.OnClickListener {

	private View       rootView = null;
	MagshowCheckActivity checkActivity;
	MagshowMakeActivity makeActivity;
	private TextView   titleView;
	private TextView   descView;
   
	/**
	 * Values for focusedTarget, which starts at 0 and so points at neither text view until one of
	 * them is clicked.
	 */
	private static int STATE_TITLE = 1;
	private static int STATE_DESC = 2;
	private int focusedTarget;
	/**双条分栏页面*/
    private MagshowPage page;
	/**双条分栏*/
	private MagshowPageContent pageContent;

	ImageView imageView;
	ImageView deleteView;
	ImageView rotateView;
	Bitmap picBitmap;
	
	Bundle arguments;
	TouchListener touchListener;
	Boolean hasChanged = false;
	int currentIndex = 0;
	private int rotation;
	private RelativeLayout container;

	/**
	 * Edit-mode factory that uses only the seventh photo (index 6), and only when the list holds
	 * exactly 7 entries; for any other size "photo" is stored as null and the image stays empty.
	 */
	public static MagshowTemp06 getInstance(List<PhotoInfo> photoList){
		String photoPath = null;
	       if(photoList.size()==7){
	    	   photoPath = photoList.get(6).getPath_absolute();
	       }
	       MagshowTemp06 temp = new MagshowTemp06();
	       Bundle bundle = new Bundle();
	       bundle.putString("photo", photoPath);
	       temp.setArguments(bundle);
		return temp;
	}
	
	/**
	 * Preview factory that reads only the first content of the page; the "text" key is left unset
	 * when the content has no text, so bindCheckData then gets null for it.
	 */
	public static MagshowTemp06 getInstance(MagshowPage page) {
	       MagshowTemp06 temp = new MagshowTemp06();
	       Bundle bundle = new Bundle();
	       MagshowPageContent content = page.getContents().get(0);
	       String imageUrl = content.getImg();
	       String title = content.getTitle() == null ? null : content.getTitle().getTitle();
	       bundle.putString("imgUrl", imageUrl);
	       bundle.putString("title", title);
	       if(content.getText() != null){
	    	   bundle.putString("text", content.getText().getMax());
	       }
	       
	       temp.setArguments(bundle);
	       return temp;
	}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		    FragmentActivity activity = getActivity();
		    
			// Any host that is not the make activity goes down the preview branch, whose cast
			// expects a MagshowCheckActivity.
			if(activity instanceof MagshowMakeActivity){
			    makeActivity = (MagshowMakeActivity) activity;
			    rootView = LayoutInflater.from(makeActivity).inflate(R.layout.fragment_magshow_temp_06, null);
			    
			    // An empty page, which saveData fills and publishes later.
			    page = new MagshowPage();
			    initMakeViews();
			    // bindArguments must follow initMakeViews because it registers on imageView;
			    // applyTemplateText runs last so the preset texts replace whatever the layout
			    // shows.
			    bindArguments();
			    bindListeners();
			    applyTemplateText();
			}else{
				checkActivity = (MagshowCheckActivity) activity;
				initCheckView();
				bindCheckData();
			}
		    
			return rootView;
		}

	private void initCheckView() {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_magshow_temp_06_check, null);
	    titleView = (TextView) rootView.findViewById(R.id.magshow_temp_06_title);
	    descView = (TextView) rootView.findViewById(R.id.magshow_temp_06_desc);
	    titleView.setEnabled(false);
	    descView.setEnabled(false);
	    imageView = (ImageView) rootView.findViewById(R.id.magshow_temp_06_img);
	    // Width is the screen width less two side margins and one right margin. Height keeps a
	    // 290:430 ratio, computed as width*430 before /290 in integer math; for example, width 580
	    // gives 860, or (int)(860*0.8)=688 when xdpi is above 170.
	    int width=DeviceUtil.getScreenWidth(checkActivity)-checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*2-checkActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp3_check_margin_right);
	    int height;
	    if((int) (getResources().getDisplayMetrics().xdpi)>170) {
	        height=(int) ((width*430/290)*0.8);
	    }else{
	        height= width*430/290;
	    }
	    imageView.getLayoutParams().height=height;
		titleView.setTextSize(21);
		descView.setTextSize(16);
		rootView.setOnTouchListener(new CheckTouchListener2(this));
	}

	private void bindCheckData() {
		Bundle arguments=getArguments();
		 String title=arguments.getString("title");
		String imageUrl=arguments.getString("imgUrl");
		String text=arguments.getString("text");
		if(!TextUtils.isEmpty(imageUrl)){
			GlideUtil.loadImage(this, imageUrl, 0.1f, 0, imageView, null);
		}
		titleView.setText(title);
		descView.setText(text);
	}

	private void initMakeViews() {
    	container=(RelativeLayout)rootView.findViewById(R.id.magshow_page_content_container);
		titleView = (TextView) rootView.findViewById(R.id.magshow_temp_06_title);
	    descView = (TextView) rootView.findViewById(R.id.magshow_temp_06_desc);
	    imageView = (ImageView) rootView.findViewById(R.id.magshow_temp_06_img);
	    rotateView=(ImageView)rootView.findViewById(R.id.magshow_temp_06_img_rotate);
	    deleteView=(ImageView)rootView.findViewById(R.id.magshow_temp_06_img_delete);
	    // The tag becomes the saved image's file name in saveData ("7" gives "7.jpg").
	    imageView.setTag("7");
		// Focus matters: updateViewContent only accepts a new photo while imageView has focus.
		imageView.requestFocus();
		
		rootView.findViewById(R.id.mag_tmp06).setOnClickListener(this);
	    
	    // Same sizing scheme as the preview with a 200:300 ratio; for example, width 600 gives
	    // 900, or 810 on screens whose xdpi is above 170.
	    int width=DeviceUtil.getScreenWidth(makeActivity)-makeActivity.getResources().getDimensionPixelSize(R.dimen.magshow_temp_margin)*3;
	    int height;
		if((int) (getResources().getDisplayMetrics().xdpi)>170) {
			height=(int) ((width*300/200)*0.9);
		}else{
			height= width*300/200;
		}
	    imageView.getLayoutParams().height=height;
		
		titleView.setTextSize(15);
		descView.setTextSize(12);
	}


	/**
	 * Builds this page's content as index "4", template "6" and appends the page to the global
	 * magazine page list on every call. The title and text type codes "12" and "28" match those
	 * passed to hideLocalImage in onClick.
	 */
	public void saveData(){
		if(page != null){
			page.setIndex("4");
			page.setTemplate("6");
		String imageName = "";
		// The image file is written only if the source photo still exists, yet imageName is set
		// whenever a bitmap is loaded.
		if(picBitmap != null){
			File file = new File(arguments.getString("photo"));
			if(null != file && file.exists()) {
				((MagImageView)imageView).operateStroke(true);
				MagshowXmlUtil.getInstance().saveMagshowImg(imageView.getTag().toString(),MagshowXmlUtil.getInstance().getImageViewBitmap(imageView));
				((MagImageView)imageView).operateStroke(false);
			}
			imageName = imageView.getTag().toString() + ".jpg";
		}
		
		pageContent = new MagshowPageContent(new MagTitleContent("12", titleView.getText().toString()), imageName, new MagTextContent("28", descView.getText().toString()));
 		
	    page.getContents().clear();
	    page.getContents().add(pageContent);
	    VivaApplication.config.getMagzineContent().getPagelist().getPage().add(page);
		}
	}
	
	/**
	 * Records in preferences whether template 6 lacks its picture, and resets the image to the
	 * default background when the path is empty or the file is gone.
	 */
	public void checkPicPathIsNull(){
		String photoPath = arguments.getString("photo");
		if(TextUtils.isEmpty(photoPath)){
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, true);
			picBitmap = null;
			arguments.putString("photo", null);
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.magshow_default_bg);
		}else{
			File file = new File(photoPath);
			if(null != file && file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, false);
			}else if(null == file || !file.exists()){
				SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, true);
				picBitmap = null;
				arguments.putString("photo", null);
				imageView.setImageBitmap(null);
				imageView.setBackgroundResource(R.drawable.magshow_default_bg);
			}
		}
	}
	
	public void saveCover(){
		((MagImageView)imageView).operateStroke(true);
		// Captures the whole content container, not just the photo, under the name "logo".
		MagshowXmlUtil.getInstance().saveMagshowImg("logo",MagshowXmlUtil.getInstance().getImageViewBitmap(container));
		((MagImageView)imageView).operateStroke(false);
	}
	
	private void bindArguments(){
       arguments = getArguments();
       if(arguments != null){
    	   // Runs on layout because imageView has no width before it is laid out. The listener
    	   // stays registered, so picBitmap == null guards the decode and the bitmap is simply set
    	   // again on later layouts. A failed decode clears "photo" so it is not retried on every
    	   // pass.
    	   imageView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					String photoPath = arguments.getString("photo");
					if(picBitmap == null && !TextUtils.isEmpty(photoPath) && imageView.getWidth() > 0){
						picBitmap = BitmapUtil.decodeBitmap(photoPath, imageView.getWidth(), imageView.getHeight());
						if(picBitmap == null){
							arguments.putString("photo", null);
						}else{
							if(touchListener == null){
								touchListener = new TouchListener(makeActivity,imageView,imageView,null);
								imageView.setOnTouchListener(touchListener);
							}
							touchListener.setImageBitmapNull(false);
							rotateView.setVisibility(View.VISIBLE);
							deleteView.setVisibility(View.VISIBLE);
						}
					}
					if(picBitmap != null){
						imageView.setImageBitmap(picBitmap);
					}
				}
			});
       }
	}
	
	/**
	 * Handles only events for page 4. Style 2 carries text for the field last clicked; style 1
	 * carries a photo path, applied only when it differs from the current one.
	 */
	public void updateViewContent(MagContentUpdateEvent event){
		if(event == null) return;
		int pageNum = event.getPageNum();
		int style = event.getStyle();
		if(pageNum==4) {
		String content = event.getContent();
		String photoPath = event.getPhotoPath();
			if(style==2) {
			hideTvBg();
			if(focusedTarget == STATE_TITLE) {
			titleView.setText(content);
			} else if(focusedTarget == STATE_DESC) {
			descView.setText(content);
			}
			} else if(style==1) {
			if(!TextUtils.isEmpty(photoPath)&&imageView.hasFocus()) {
					if(!photoPath.equals(arguments.getString("photo"))){
				picBitmap = BitmapUtil.decodeBitmap(photoPath, imageView.getWidth(), imageView.getHeight());
						if(picBitmap != null){
				arguments.putString("photo", photoPath);
				imageView.setImageBitmap(picBitmap);
						if(touchListener == null){
				touchListener = new TouchListener(makeActivity,imageView,imageView,null);
				imageView.setOnTouchListener(touchListener);
				}
				touchListener.setImageBitmapNull(false);
						SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, false);
				rotateView.setVisibility(View.VISIBLE);
				deleteView.setVisibility(View.VISIBLE);
					}else{
						arguments.putString("photo", null);
						imageView.setImageBitmap(null);
						if(touchListener != null){
							touchListener.setImageBitmapNull(true);
						}
						imageView.setBackgroundResource(R.drawable.magshow_default_bg);
						rotateView.setVisibility(View.GONE);
						deleteView.setVisibility(View.GONE);
					}
			}
	    }
		}
		}
	}
	
	/**
	 * Acts only when the deleted path matches this page's current photo.
	 */
	public void deletePic(MagContentDelEvent event){
		if(event == null) return;
		String picPath = event.getPicPath();
		if(arguments != null){
				if(picPath.equals(arguments.get("photo"))){
					imageView.setImageBitmap(null);
					imageView.setBackgroundResource(R.drawable.magshow_default_bg);
					picBitmap = null;
					arguments.putString("photo", null);
					touchListener.setImageBitmapNull(true);
					rotateView.setVisibility(View.GONE);
					SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, true);
					deleteView.setVisibility(View.GONE);
				}
			 }
	}
	
	private void bindListeners(){
		titleView.setOnClickListener(this);
		descView.setOnClickListener(this);
		rotateView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		imageView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideTvBg();
				}
			}
		});
		
	}
	
	/**
	 * Fills preset title and description for stored styles 1 to 4; any other value keeps the
	 * layout's own text.
	 */
	private void applyTemplateText() {
		int mType = SharedPreferencesUtil.getMagshowTempStyle(getActivity());
		 switch(mType){
		 	case 1:
		 	    titleView.setText("若相惜");
		 	    descView.setText("正是江南好风景，落花时节又逢君。");
		 		break;
		 	case 2:
		 		titleView.setText("吃到天荒地老");
		 	    descView.setText("从你的世界路过，但，你所有的好吃的，我都要打包带走。");
		 		break;
		 	case 3:
		 		titleView.setText("小二郎");
		 	    descView.setText("背着书包上学堂 ，不怕太阳晒也不怕风雨狂。");
		 		break;
		 	case 4:
		 		titleView.setText("遇见");
		 	    descView.setText(" 听见冬天的离开，我在某年某月醒过来。");
		 		break;
		 }
	}
	
    @Override
  	public void onDestroy() {
    	super.onDestroy();
  	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A click on the page background clears both highlights and asks the activity to cancel
		// input.
		case R.id.mag_tmp06:
			hideTvBg();
			makeActivity.cancelInput();
			break;
		case R.id.magshow_temp_06_title:
			titleView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			// Highlights the title and tells the activity which field (12) is being edited and its
			// current text; focusedTarget then routes the reply.
			makeActivity.hideLocalImage(12,titleView.getText().toString());
			focusedTarget = STATE_TITLE;
			break;
		case R.id.magshow_temp_06_desc:
			descView.setBackgroundColor(Color.parseColor("#66ff6c6c"));
			titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			makeActivity.hideLocalImage(28,descView.getText().toString());
			focusedTarget = STATE_DESC;
			break;
		case R.id.magshow_temp_06_img_rotate:
			// Uses the listener's matrix, so the rotation builds on the current pan and zoom.
			// Because rotation is reset to 0 after use, each click turns the image by exactly 90
			// degrees around the view centre.
			Matrix matrix=touchListener.matrix;
			rotation += 90;
            matrix.postRotate(rotation,imageView.getWidth()/2,imageView.getHeight()/2);
            imageView.setImageMatrix(matrix);
            rotation = 0;
			break;
		case R.id.magshow_temp_06_img_delete:
			// Puts the page into the same empty state as deletePic, including the preference flag.
			imageView.setImageBitmap(null);
			imageView.setBackgroundResource(R.drawable.magshow_default_bg);
			deleteView.setVisibility(View.GONE);
			rotateView.setVisibility(View.GONE);
			picBitmap = null;
			touchListener.setImageBitmapNull(true);
			arguments.putString("photo", null);
			SharedPreferencesUtil.setMagTempIsDoubleLosePic(makeActivity, 6, true);
			break;
		}

	}

	/**
	 * Restores both text views to the neutral background colour.
	 */
	public void hideTvBg(){
		descView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		titleView.setBackgroundColor(Color.parseColor("#f5f5f5"));
	}
}
