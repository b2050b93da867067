/*
 * Shows a calendar sign card. onCreate takes the sign from the intent extra "bean" and shows it at
 * once; otherwise it fetches today's sign in the background and shows it on the UI thread, closing
 * the screen when none arrives. The share button turns the card as displayed into a picture for
 * the share sheet, so the card must already be filled in when it is pressed.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import viva.reader.R;
import viva.reader.app.AppConfig;
import viva.reader.bean.CalendarBean;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.CreateCalenderSignActivity;
import viva.reader.home.util.DaySignCreateBitmapUtil;
import viva.reader.meta.ShareModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;

/**
 * Shows one calendar sign (日签): the one handed over, else today's, loaded from the server.
 * It can be shared as a picture, and leads to writing one's own.
 */
public class DayLabelActivity extends BaseFragmentActivity implements View.OnClickListener {
	public static final String TAG = "DayLabelActivity";

	private CalendarBean bean;
	private RelativeLayout card;
	private ImageView cover;
	private TextView date, lunar, content, author;

	public static void invoke(Context context, CalendarBean bean) {
		Intent intent = new Intent(context, DayLabelActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_label);
		card = (RelativeLayout) findViewById(R.id.day_label_card);
		cover = (ImageView) findViewById(R.id.day_label_cover);
		date = (TextView) findViewById(R.id.day_label_date);
		lunar = (TextView) findViewById(R.id.day_label_lunar);
		content = (TextView) findViewById(R.id.day_label_content);
		author = (TextView) findViewById(R.id.day_label_author);
		findViewById(R.id.day_label_close).setOnClickListener(this);
		findViewById(R.id.day_label_share).setOnClickListener(this);
		findViewById(R.id.day_label_create).setOnClickListener(this);

		// invoke passes the sign as a Serializable under the key "bean".
		bean = (CalendarBean) getIntent().getSerializableExtra("bean");
		if (bean != null) {
			showBean();
		} else {
			loadToday();
		}
	}

	private void loadToday() {
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				final Result<CalendarBean> result = new HttpHelper().getDailySignature();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The user may have closed the screen while the request was running; in
						// that case the views are not touched.
						if (isFinishing()) return;
						if (result != null && result.getCode() == 0 && result.getData() != null) {
							bean = result.getData();
							showBean();
						} else {
							// Nothing to show without today's sign.
							finish();
						}
					}
				});
			}
		});
	}

	private void showBean() {
		GlideUtil.loadImage(this, bean.coverUrl, 1.0f, 0, cover);
		date.setText(bean.date);
		// Shows the text after the first '#': "abc#def" shows "def". With no '#', indexOf gives
		// -1, so the whole string is shown.
		lunar.setText(bean.lunar.substring(bean.lunar.indexOf('#') + 1));
		content.setText(bean.content);
		// An empty author leaves the line blank instead of showing a lone dash.
		author.setText(TextUtils.isEmpty(bean.autor) ? "" : "—— " + bean.autor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.day_label_close:
				finish();
				break;
			case R.id.day_label_share:
				// Until today's sign has loaded, there is nothing to share.
				if (bean == null) return;
				// The shared picture is the sign card as shown, written to the share image path.
				new File(AppConfig.SHARE_IMG_PATH).delete();
				DaySignCreateBitmapUtil.setOptions(card, this, false);
				ShareModel shareModel = new ShareModel(3);
				shareModel.setDayLabelUrl(bean.coverUrl);
				shareModel.picPath = AppConfig.SHARE_IMG_PATH;
				shareModel.setId("" + bean.id);
				ShareMenuFragment.newInstance(shareModel, TAG).show(getSupportFragmentManager());
				break;
			case R.id.day_label_create:
				CreateCalenderSignActivity.invoke(this, false);
				break;
		}
	}
}
