package viva.reader.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 把多段不同字号、颜色、字形（Typeface 样式）的文字拼成一段显示
 */
public class TextParser {

	private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();

	/**
	 * @param textSize 字号（像素）
	 * @param style    Typeface.NORMAL / BOLD / ITALIC / BOLD_ITALIC
	 */
	public TextParser append(String text, int textSize, int color, int style) {
		if (text == null || text.length() == 0) {
			return this;
		}
		int start = mBuilder.length();
		mBuilder.append(text);
		int end = mBuilder.length();
		mBuilder.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBuilder.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	public void parse(TextView textView) {
		textView.setText(mBuilder);
	}
}
