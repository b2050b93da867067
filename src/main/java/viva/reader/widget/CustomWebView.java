package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the magazine pages; the page's scroll view (CustomScrollView) keeps a reference to it.
 */
public class CustomWebView extends WebView {

	/**
	 * Every constructor only passes through, so inflating from XML with a style works as it does
	 * for WebView.
	 */
	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
