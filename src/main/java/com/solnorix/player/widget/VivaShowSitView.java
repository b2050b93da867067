/*
 * A hidden overlay that shows either an icon or a time text above a progress bar, plus helpers
 * that convert between clock strings and seconds. init inflates the layout and starts the view
 * GONE, and show and hiddenShow toggle it. setImageResource and setProgressShow each swap which of
 * the icon and text is visible and reset the bar's maximum. setProgress only moves the bar.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.R;

public class VivaShowSitView extends RelativeLayout {
	private ProgressBar progressBar;
	private TextView progress_text;
	private ImageView iv_center;

	public VivaShowSitView(Context context) {
		super(context);
		init(context);
	}

	public VivaShowSitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.player_set_view, this);
		iv_center = (ImageView) this.findViewById(R.id.iv_center);
		progress_text = (TextView) this.findViewById(R.id.progress_text);
		progressBar = (ProgressBar) this.findViewById(R.id.pb);
		setVisibility(View.GONE);
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	public void hiddenShow() {
		this.setVisibility(View.GONE);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Puts the bar on a 0 to 100 scale and swaps in the icon; the text becomes INVISIBLE rather
	 * than GONE, so it keeps its layout space.
	 */
	public void setImageResource(int resid) {
		try {
			if (progressBar.getMax() != 100) {
				progressBar.setMax(100);
			}
			if (iv_center.getVisibility() != View.VISIBLE) {
				iv_center.setVisibility(View.VISIBLE);
				progress_text.setVisibility(View.INVISIBLE);
			}
			iv_center.setImageResource(resid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The bar's maximum becomes total, so later setProgress calls must use the same unit as
	 * current; the text shows current in clock form, e.g. 75 gives "01:15".
	 */
	public void setProgressShow(int current, int total) {
		try {
			if (progressBar.getMax() != total) {
				progressBar.setMax(total);
			}
			if (progress_text.getVisibility() != View.VISIBLE) {
				iv_center.setVisibility(View.INVISIBLE);
				progress_text.setVisibility(View.VISIBLE);
			}
			progress_text.setText(getTime(current));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses "h:m:s", "m:s" or "s" into seconds, e.g. "1:02:03" gives 3600 + 120 + 3 = 3723. Parts
	 * past the third are ignored, and a non-numeric part makes it return 0.
	 */
	public long formatTurnSecond(String clockStart) {
		long result = 0l;
		try {
			String temp[] = clockStart.split(":");
			int hour = 0;
			int minute = 0;
			int second = 0;
			if (temp.length > 2) {
				hour = Integer.parseInt(temp[0]);
				minute = Integer.parseInt(temp[1]);
				second = Integer.parseInt(temp[2]);
			} else if (temp.length > 1) {
				minute = Integer.parseInt(temp[0]);
				second = Integer.parseInt(temp[1]);
			} else if (temp.length > 0) {
				second = Integer.parseInt(temp[0]);
			}
			result = hour * 60 * 60 + minute * 60 + second;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Pads each unit to two digits and adds an hour field only from 3600 seconds up. For example,
	 * 9 gives "00:09", and 3725 gives h = 1, m = 2, s = 5, so "01:02:05". Hours of 100 or more
	 * print all their digits.
	 */
	public static String getTime(int _time) {
		try {
			if (_time < 10)
				return "00:0" + _time;
			if (_time < 60) {
				return "00:" + _time;
			}

			if (_time < 60 * 60) {
				int m = _time / 60;
				int s = _time - m * 60;
				if (m < 10) {
					if (s < 10)
						return "0" + m + ":0" + s;
					else
						return "0" + m + ":" + s;
				} else {
					if (s < 10)
						return m + ":0" + s;
					else
						return m + ":" + s;
				}
			}

			int h = _time / (60 * 60);
			int m = (_time - h * 60 * 60) / 60;
			int s = (_time - h * 60 * 60) - m * 60;

			if (h < 10) {
				if (m < 10) {
					if (s < 10)
						return "0" + h + ":0" + m + ":0" + s;
					else
						return "0" + h + ":0" + m + ":" + s;
				} else {
					if (s < 10)
						return "0" + h + ":" + m + ":0" + s;
					else
						return "0" + h + ":" + m + ":" + s;
				}
			} else {
				if (m < 10) {
					if (s < 10)
						return h + ":0" + m + ":0" + s;
					else
						return h + ":0" + m + ":" + s;
				} else {
					if (s < 10)
						return h + ":" + m + ":0" + s;
					else
						return h + ":" + m + ":" + s;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "00:00";
	}
}
