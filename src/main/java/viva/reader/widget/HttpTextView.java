package viva.reader.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * TextView that turns the web addresses in its text into tappable links. A tap on a link is told
 * to the url listener and, with setOpenRegionUrl(true), opens the address; a touch outside the
 * links is left to the views around it (linkHit is set by the movement method on a link hit).
 */
public class HttpTextView extends TextView {

	/**
	 * This is public so the movement method can set it on a link hit. onTouchEvent clears it at
	 * the start of each touch.
	 */
	public boolean linkHit;
	private boolean mOpenRegionUrl;
	private UrlClickListener mUrlClickListener;
	private OnUrlClickListener mOnUrlClickListener;

	public HttpTextView(Context context) {
		super(context);
	}

	public HttpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HttpTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOpenRegionUrl(boolean open) {
		mOpenRegionUrl = open;
	}

	public void setUrlClickListener(UrlClickListener listener) {
		mUrlClickListener = listener;
	}

	public void setUrlClickListener(OnUrlClickListener listener) {
		mOnUrlClickListener = listener;
	}

	public void setUrlText(String text) {
		SpannableString spannable = new SpannableString(text);
		// Each match gets its own span holding the matched text. Text with no matches is still
		// set, as a SpannableString.
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			final String url = matcher.group();
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					onUrlClicked(widget, url);
				}
			}, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
	}

	private void onUrlClicked(View widget, String url) {
		// Both listener kinds can be set at once. Both are told, in this order, before any address
		// is opened.
		if (mUrlClickListener != null) {
			mUrlClickListener.clickedUrl(url);
		}
		if (mOnUrlClickListener != null) {
			mOnUrlClickListener.OnUrlClick(widget, url);
		}
		if (mOpenRegionUrl) {
			String address = url.contains("://") ? url : "http://" + url;
			try {
				// NEW_TASK allows starting the activity from a context that is not an Activity.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException e) {
				// no browser on the device: the tap only reaches the listeners
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		boolean handled = super.onTouchEvent(event);
		// A touch counts as handled if it hit a link, or if the text has no spans. Text from
		// setUrlText is always Spanned, so touches off the links return false.
		return linkHit || (handled && !(getText() instanceof Spanned));
	}

	public interface UrlClickListener {
		void clickedUrl(String url);
	}

	public interface OnUrlClickListener {
		void OnUrlClick(View view, String url);
	}
}
