/*
 * A clickable text span that draws in a set color without underline and, on click, opens the
 * personal home page for a user id.
 */
package viva.reader.comment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.reader.mine.activity.PersonalHomePageActivity;

public class CustomerClickableSpan extends ClickableSpan {
	private Context context;
	private long uid;
	private int color;
	private int userType;

	public CustomerClickableSpan(Context context, long uid, int color, int userType) {
		this.context = context;
		this.uid = uid;
		// Zero means no color was given, so a fixed default color is used.
		if (color == 0) {
			this.color = Color.parseColor("#568ddf");
		} else {
			this.color = color;
		}
		if (userType == 0) {
			this.userType = 20;
		} else {
			this.userType = userType;
		}
	}

	@Override
	public void onClick(View widget) {
		// An id of -1 makes the span inert.
		if (uid != -1) {
			PersonalHomePageActivity.invoke(context, (int) uid, userType);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);

	}
}
