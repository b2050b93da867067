/*
 * Shows a confirmation dialog for a TopicItem passed under AD_INFO_TAG, with its title converted
 * to half-width characters. Opening reports an exposure. Confirm reports a click, opens the item
 * through TopicItemClickUtil and closes; cancel only closes. A missing item or an empty title
 * closes the screen before any view is set up.
 */
package viva.reader.ad;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.base.ADRequest;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;
import android.view.View;
import viva.reader.util.TopicItemClickUtil;

/**
 * @Fun:	魔云文章内链外加关键字外链广告弹窗
 */
public class MoyunAdGuideActivity extends BaseFragmentActivity {
	/**
	 * 广告信息
	 */
	TopicItem adInfo;
	
	private TextView titleView;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * Converts full-width characters to their ASCII forms. 12288, the ideographic space, becomes
	 * 32, and each char from 65281 to 65374 drops by 65248; for example, full-width 'Ａ' at 65313
	 * becomes 65, 'A'. Other chars are left as they are, and a null input throws.
	 */
	public static String ToDBC(String input) {
		 char[] c = input.toCharArray();
		 for (int i = 0; i < c.length; i++) {
		  if (c[i] == 12288) {
		   c[i] = (char) 32;
		   continue;
		  }if (c[i] > 65280 && c[i] < 65375)
		     c[i] = (char) (c[i] - 65248);
		  }
		 return new String(c);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.activity_animation);
		setContentView(R.layout.moyun_ad_guide);
		adInfo = (TopicItem) getIntent().getSerializableExtra(AD_INFO_TAG);
		if (adInfo == null || StringUtil.isEmpty(adInfo.getTitle())) {
			finish();
			// Returning here stops the view setup and the exposure report for an item that cannot
			// be shown.
			return;
		}
		
		titleView = (TextView) findViewById(R.id.id_moyun_ad_guide_title);
		confirmButton = (Button) findViewById(R.id.id_moyun_ad_guide_confirm); 
		cancelButton = (Button) findViewById(R.id.id_moyun_ad_guide_cancel); 
		
		titleView.setText(ToDBC(adInfo.getTitle()));
		// 确认点击
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		
		// 取消点击
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		// 曝光
		ADRequest.adExposureMonitor(this, "", adInfo);
	}
	
	/**
	 * 广告信息
	 */
	public static final String AD_INFO_TAG = "moyun_adinfo";
	

	/** Reports the click, opens the ad's target and closes the dialog. */
	static class ConfirmClickListener implements View.OnClickListener {
		private final MoyunAdGuideActivity activity;

		ConfirmClickListener(MoyunAdGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The click is reported before the target opens and the dialog finishes.
			ADRequest.adClickMonitor(activity, "", activity.adInfo);
			TopicItemClickUtil.onFocusClick(activity.adInfo, activity, 0, false, "");
			activity.finish();
		}
	}

	/** Closes the dialog without opening the ad. */
	static class CancelClickListener implements View.OnClickListener {
		private final MoyunAdGuideActivity activity;

		CancelClickListener(MoyunAdGuideActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
