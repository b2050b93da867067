/*
 * Shows one purchased class as a list row: a rounded cover image, the class name, the teacher and
 * lesson progress. The child views are looked up in onFinishInflate, so the row has to be inflated
 * from a layout that holds those ids. Only the (Object, int, int) getData overload binds data. It
 * also sets a click handler that opens the class web page, and that handler is removed again when
 * the view is detached.
 */
package viva.reader.mine.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.WebActivity;
import viva.reader.classlive.bean.ClassBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 *  已购班级的ItemView
 */

public class ClassPurchaseItemView extends LinearLayout implements TopicFragmentData{
	
	private ImageView imageView;
	
	private TextView title;
	
	private TextView teacherName;
	
	private TextView className;
	
	public ClassPurchaseItemView(Context context) {
		super(context);
	}

	public ClassPurchaseItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ClassPurchaseItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor renders without real resources and data, so the lookups are skipped
		// there.
		if (isInEditMode()) {
			return;
		}
		initView();
	}
	
	private void initView(){
		imageView = (ImageView)findViewById(R.id.template_100014_img);
		
		title = (TextView)findViewById(R.id.template_100014_title);
		
		teacherName = (TextView)findViewById(R.id.template_100014_teacher_name);
		
		className = (TextView)findViewById(R.id.template_100014_name);
		
	}
	
	
	/**
	 * Binds only ClassBean data. For any other object the row keeps whatever it showed before.
	 */
	@Override
	public void getData(Object data, int position, int subPosition) {
		if(data instanceof ClassBean){
			final ClassBean classBean = (ClassBean)data;
			
			GlideUtil.loadRoundImage(getContext(), classBean.feedlistImg, imageView, null);
			
			title.setText(classBean.getName());
			
			
			// With no teacher, teacherName keeps its earlier text instead of being cleared.
			if(classBean.Teacher != null){
				teacherName.setText(classBean.Teacher.getNickName());
			}
			
			// The string resource is filled with finished and total lesson counts as strings. For
			// example, 3 finished of 10 passes "3" and "10".
			className.setText(String.format(getResources().getString(R.string.class_pursh_liveclass),String.valueOf(classBean.finishedLessonNum),String.valueOf(classBean.lessonNum)));
			
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the class page by its h5Url, with an empty string as the second
					// argument.
					WebActivity.invoke(getContext(), classBean.h5Url,"");
				}
			});
		}
	}


	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater inflate, String outFlag) {
		
	}

	@Override
	public void getData(Object data, ArticleCommentBar mBar, XListView mList, int subPosition, int styleType, boolean isUseArtColonnf, int colTag, int screenWidth) {
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the listener releases the captured ClassBean. getData installs a new one the
		// next time the row is bound.
		setOnClickListener(null);
	}


	

}
