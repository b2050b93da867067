/*
 * Shows one interstitial ad, carried in the start intent as a serialized AdData. forward starts it
 * and onCreate builds the screen in code: a dimmed frame, the ad picture centered with margins,
 * and a close text in the top corner. Tapping the picture hands the ad to
 * AdManager.forwardAdDetail and closes the interstitial. Tapping close only finishes.
 */
package com.solnorix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * Interstitial ad: the ad's picture over a dimmed screen with a close button; a tap on the picture
 * opens the ad as its action says (with the share listener given to showInterView).
 */
public class AdInterActivity extends FragmentActivity {

	private static final String EXTRA_AD_DATA = "ad_data";

	public static void forward(Context context, AdData adData) {
		Intent intent = new Intent(context, AdInterActivity.class);
		intent.putExtra(EXTRA_AD_DATA, adData);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, needs a new task.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra ends the screen at once, before any view is built.
		final AdData adData = (AdData) getIntent().getSerializableExtra(EXTRA_AD_DATA);
		if (adData == null) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		// Black with alpha 0x99 (153 of 255, about 60 percent), so the app stays faintly visible
		// behind the ad.
		root.setBackgroundColor(Color.parseColor("#99000000"));
		// The margin is 32dp in pixels, for example 96 at density 3. The close button uses half of
		// it, 48, as padding.
		int margin = (int) (32 * getResources().getDisplayMetrics().density);
		ImageView image = new ImageView(this);
		image.setAdjustViewBounds(true);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		imageParams.setMargins(margin, margin, margin, margin);
		root.addView(image, imageParams);
		Utils.setImageUrl(this, AdApi.getInstance(this).getImageUrl(adData), image, adData.type, false);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdManager manager = AdManager.getInstance(AdInterActivity.this);
				// The interstitial's own share listener goes along to the detail page. Calling
				// finish right after removes the interstitial, so back from the detail page does
				// not return to it.
				manager.forwardAdDetail(AdInterActivity.this, adData, manager.getInterShareListener(), false);
				finish();
			}
		});
		TextView close = new TextView(this);
		close.setText("关闭");
		close.setTextColor(Color.WHITE);
		close.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// TOP with END puts the button in the top-right corner in left-to-right layouts and
		// top-left in right-to-left ones.
		root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
	}
}
