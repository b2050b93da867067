/*
 * Clickable span that colours its text by user status and opens a personal home page when tapped.
 * The colour is gold-toned for VIP users, a separate colour when mFrom is -99, and the community
 * colour otherwise. A click opens the page for childId with the stored type.
 */
package viva.reader.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.R;
import viva.reader.mine.activity.PersonalHomePageActivity;

public class ShuoMClickableSpan extends ClickableSpan{
	String text ; //点击的内容
	Context context;
	int childId;
	/**
	 * The second constructor does not set type or isVip, so spans built with it open type 20 and
	 * never use the VIP colour.
	 */
	int type = 20;
	int groupPosition;
	int mFrom=-1;
	private boolean isVip;
	
	public ShuoMClickableSpan(Context context,int childId,int type,int mFrom,boolean isVip) {
		this.context = context;
		this.childId = childId;
		this.type = type;
		this.mFrom = mFrom;
		this.isVip = isVip;
	}
	
	public ShuoMClickableSpan(String text,Context context,int childId,int groupPosition,int mFrom){
		this.text = text;
		this.context = context;
		this.childId = childId;
		this.groupPosition=groupPosition;
		this.mFrom=mFrom;
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		// Because super is not called, the span's look comes only from this colour, with no link
		// styling from ClickableSpan.
		if(isVip) {
			ds.setColor(context.getResources().getColor(R.color.color_d0b987));
		}else if (mFrom==-99) {
			ds.setColor(context.getResources().getColor(R.color.color_568ddf));
		}else{
			ds.setColor(context.getResources().getColor(R.color.community_ta));
		}
		
	}

	@Override
	public void onClick(View view) {
		PersonalHomePageActivity.invoke(context, childId,type);
	}

}
