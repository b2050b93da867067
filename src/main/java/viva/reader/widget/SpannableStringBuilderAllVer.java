package viva.reader.widget;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;

public class SpannableStringBuilderAllVer extends SpannableStringBuilder {

	public SpannableStringBuilderAllVer() {
		super("");
	}

	public SpannableStringBuilderAllVer(CharSequence text) {
		// A null text throws here on length(), unlike the append methods, which ignore null.
		super(text, 0, text.length());
	}

	public SpannableStringBuilderAllVer(CharSequence text, int start, int end) {
		super(text, start, end);
	}

	/**
	 * Appends through replace() so the same behaviour applies on every
	 * platform version; a null text is ignored.
	 */
	@Override
	public SpannableStringBuilderAllVer append(CharSequence text) {
		if(text == null){
			return this;
		}
		int start = length();
		return (SpannableStringBuilderAllVer) replace(start, start, text, 0, text.length());
	}

	/**
	 * Appends the text and marks it with the given span; a null text is ignored.
	 */
	@Override
	@SuppressLint("Override")
	public SpannableStringBuilderAllVer append(CharSequence text, Object what,
			int flags) {
		if(text == null){
			return this;
		}
		int start = length();
		append(text);
		// The span covers only the newly appended range, from the old length to the new end.
		setSpan(what, start, length(), flags);
		return this;
	}
}
