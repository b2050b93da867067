/*
 * Clickable text span for comment text that draws in a fixed color without underline and, when
 * built from a CommentListNewModel.ContentMeta, opens PersonalHomePageActivity for that meta's uid
 * on click. Only that constructor sets contentMeta, so spans built with the Object constructors
 * show the color but ignore clicks.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.meta.article.CommentListNewModel;
import viva.reader.mine.activity.PersonalHomePageActivity;

public class CommentClickableSpan extends ClickableSpan {

	private Context mContext;
	
	private Object obj;
	
	private CommentListNewModel.ContentMeta contentMeta;
	
	
	private int textColor;

	public CommentClickableSpan(Object obj, int textColor, Context context) {
		super();
		this.mContext = context;
		this.obj = obj;
		this.textColor = textColor;
		// A color of 0 is treated as unset and replaced with black, so fully transparent black
		// cannot be chosen.
		if (this.textColor == 0) {
			this.textColor = Color.BLACK;
		}
	}

	public CommentClickableSpan(CommentListNewModel.ContentMeta obj, int textColor, Context context) {
		super();
		this.contentMeta = obj;
		this.mContext = context;		
		this.textColor = textColor;
		if (this.textColor == 0) {
			this.textColor = Color.BLACK;
		}
	}

	public CommentClickableSpan(Object obj, Context context) {
		super();
		this.mContext = context;
		this.obj = obj;
		// This constructor always uses blue.
		this.textColor = Color.BLUE;
	}

	@Override
	public void onClick(View widget) {
		if (contentMeta != null) {

			long uid = contentMeta.getUid();
			// The long uid is narrowed to int for the activity call.
			PersonalHomePageActivity.invoke(mContext, (int)uid, 20);

		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Replaces ClickableSpan's default link styling so the text keeps textColor and has no
		// underline.
		ds.setColor(textColor);
		ds.setUnderlineText(false);
	}

}
