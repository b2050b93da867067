/*
 * Shows the summary screen after a magazine show is finished: its cover image, title, issue date
 * and public or private setting, plus a row of share targets. onCreate reads the cover details
 * from the launching Intent into fields and into one ShareModel, which the share helpers and the
 * email intent then read. Each share button passes a network check before handing the ShareModel
 * to a share class or activity, and then records a pingback whose e23 value names the button. The
 * finish button and the back key both delete the directory at MagshowXmlUtil.path, call
 * MagzineShowActivity.invoke and post a runnable that runs 300 ms later.
 */
package viva.reader.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.ShareModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.share.QqFriendShare;
import viva.reader.share.QqZoneShare;
import viva.reader.share.TencentShare;
import viva.reader.share.WxShare;
import viva.reader.util.AppUtil;
import viva.reader.util.BitmapUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.MagshowXmlUtil;
import viva.reader.widget.ToastUtils;
import viva.reader.wxapi.WXUtil;

public class MagShowFinishActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView finishButton;
	private ImageView iconView;
	private TextView titleText;
	private TextView timeText;
	private TextView permissionText;
	/**
	 * Read from the PERMISSION extra. initView shows the public texts only for 2; any other value,
	 * including the default 1, shows the private ones.
	 */
	private int permissionType = 1;
	// 分享
	private String shareUrl = "";

    /**
     * One share payload, filled once in onCreate. The share helpers and the email intent read it,
     * while the copy-link case uses shareUrl directly.
     */
    ShareModel shareModel = new ShareModel(1);
	/**
	 * onClick sets this just before shareWx: true for the wx button and false for wx_friend.
	 * shareToWX passes its negation to WxShare.
	 */
	private boolean wxSession = false;
	private String coverTitle = "";
	private String logoPath = "";
	/**
	 * Comes from MagshowCoverTime and is 0 when that extra is absent. initView formats it through
	 * DateUtil and appends 刊.
	 */
	private long coverTime = 0;
	private String coverImgUrl = "";
	private String coverId = "";
	private String coverType = "";
	private TextView valuesText;
	private ImageView logoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magshow_finish);
		//权限方式
		permissionType = getIntent().getIntExtra("PERMISSION", 1);
		//分享路径
		shareUrl = getIntent().getStringExtra("SHAREURL");
		coverTitle = getIntent().getStringExtra("MagshowCoverTitle");
		coverImgUrl = getIntent().getStringExtra("MagshowCoverImgUrl");
		coverId = getIntent().getStringExtra("MagshowCoverId");
		coverType = getIntent().getStringExtra("MagshowCoverType");

		// The logo sits inside the directory that both exit paths delete. initView decodes it
		// during onCreate, before either deletion can happen.
		logoPath = MagshowXmlUtil.path + "/logo.jpg";
		
		coverTime = getIntent().getLongExtra("MagshowCoverTime", 0);
		shareModel.setId(coverId);
		shareModel.setType(coverType);
		// The text comes from the app-wide config rather than the Intent, so every finished show
		// shares the same default content.
		shareModel.content = VivaApplication.config.adShareDefaultContent;
		shareModel.imageUrl = coverImgUrl;
		shareModel.picPath = logoPath;
		shareModel.title = coverTitle;
		shareModel.link = shareUrl;
		initView();
		AppUtil.showBlackBackground(this);
	}

	public void initView() {
		finishButton = (TextView) findViewById(R.id.activity_magshow_finish_finish);
		iconView = (ImageView) findViewById(R.id.activity_magshow_finish_icon);
		titleText = (TextView) findViewById(R.id.activity_magshow_finish_title);
		timeText = (TextView) findViewById(R.id.activity_magshow_finish_time);
		permissionText = (TextView) findViewById(R.id.activity_magshow_finish_permmision);
		valuesText = (TextView) findViewById(R.id.magshow_finish_values);
		logoView = (ImageView) findViewById(R.id.magshow_finish_logo);

		findViewById(R.id.wx).setOnClickListener(this);
		findViewById(R.id.qq_zone).setOnClickListener(this);
		findViewById(R.id.wx_friend).setOnClickListener(this);
		findViewById(R.id.sina_weibo).setOnClickListener(this);
		findViewById(R.id.tencent_weibo).setOnClickListener(this);
		findViewById(R.id.email).setOnClickListener(this);
		findViewById(R.id.copy_line).setOnClickListener(this);
		findViewById(R.id.qq_friend).setOnClickListener(this);

		finishButton.setOnClickListener(this);
		// Decodes the saved logo file, passing the bounds 200 and 260 to BitmapUtil.
		Bitmap sourecBitmap = BitmapUtil.decodeBitmap(logoPath, 200, 260);
		iconView.setImageBitmap(sourecBitmap);
		titleText.setText(coverTitle);
		timeText.setText(DateUtil
				.parserFeedBackTimeLongToMD(coverTime)
				+ "刊");
		// The comments below mark 2 as public and every other value as private. Both the
		// permission label and the explanation text switch together.
		if (permissionType == 2) {
			// 公开
			permissionText
					.setText(R.string.magshow_permission_setting_open_values);
			valuesText.setText(R.string.magshow_finish_open_values);
		} else {
			// 私密
			permissionText
					.setText(R.string.magshow_permission_setting_open_no_values);
			valuesText.setText(R.string.magshow_finish_values);
		}
		logoView.setImageResource(R.drawable.viva_mobile_media_day);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the back key runs the cleanup. It deletes the working directory, calls
		// MagzineShowActivity.invoke, then schedules DelayedBackRunnable.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		
			File file = new File(MagshowXmlUtil.path);
			MagshowXmlUtil.getInstance().deleteFile(file);
			MagzineShowActivity.invoke(this);

			Handler handler = new Handler(Looper.getMainLooper());
			Runnable r = new DelayedBackRunnable(this);
			// The runnable runs on the main looper 300 ms after invoke was called.
			handler.postDelayed(r, 300);

		}

		// Returns true for every key code and never calls super.onKeyDown. The platform's default
		// key handling, including the default back behaviour, therefore never runs on this screen.
		return true;
	}

	/**
	 * Builds one event from fixed codes and puts the channel number under e23. onClick maps sina
	 * weibo 0, qq zone 1, tencent weibo 2, wx_friend 3, wx 4, qq friend 5, copy link 6 and email
	 * 7.
	 */
	private void sendPingBack(int backType) {
		PingBackBean bean = new PingBackBean("011750003", "", "01188", "");
		PingBackExtra extra = new PingBackExtra();
		extra.setMap("e23", backType + "");
		bean.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(bean, this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Records a pingback of its own, then runs the same cleanup as the back key, but with
		// DelayedExitRunnable.
		case R.id.activity_magshow_finish_finish:
			PingBackBean pingbackBean = new PingBackBean("011750005", "",
					"01188",
					"01185");
			PingBackUtil.JsonToString(pingbackBean, MagShowFinishActivity.this);		
			
			File file = new File(MagshowXmlUtil.path);
			MagshowXmlUtil.getInstance().deleteFile(file);
			MagzineShowActivity.invoke(this);

			Handler handler = new Handler(Looper.getMainLooper());
			Runnable r = new DelayedExitRunnable(this);
			handler.postDelayed(r, 300);

			break;
		case R.id.wx_friend:
			wxSession = false;
			shareWx();
			// The pingback is sent even when shareWx skipped sharing because the network gate
			// returned false. The same holds for every share case below.
			sendPingBack(3);
			break;
		case R.id.wx:
			wxSession = true;
			shareWx();
			sendPingBack(4);
			break;
		case R.id.qq_friend:
			shareQqFriend();
			sendPingBack(5);
			break;
		case R.id.qq_zone:
			shareQqZone();
			sendPingBack(1);
			break;
		case R.id.sina_weibo:
			shareSinaWeibo();
			sendPingBack(0);
			break;
		case R.id.email:
			sendEmail();
			sendPingBack(7);
			break;
		case R.id.copy_line:
			// android.content.ClipboardManager exists from API 11. Older devices use the text
			// clipboard instead; both branches copy only shareUrl.
			if (Build.VERSION.SDK_INT >= 11) {
	            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            c.setPrimaryClip(ClipData.newPlainText("simple text", shareUrl));
	        } else {
	            android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	            c.setText(shareUrl);
	        }
			ToastUtils.instance().showTextToast(MagShowFinishActivity.this, R.string.copy_line);
			sendPingBack(6);
			break;
		case R.id.tencent_weibo:
			shareTencentWeibo();
			sendPingBack(2);
			break;

		}
	}

	private void shareQqZone() {
		// The share runs only when showToastIfNetDisable returns true. All five share helpers and
		// sendEmail use this same gate.
		if (NetworkUtil.showToastIfNetDisable(this)) {
			startQqZoneShare(this);
		}
	}

	private void shareQqFriend() {
		if (NetworkUtil.showToastIfNetDisable(this)) {
			startQqFriendShare(this);
		}
	}

	private void shareWx() {
		if (NetworkUtil.showToastIfNetDisable(this)) {
			shareWxOrInstall(this, shareModel);
		}
	}

	private void shareSinaWeibo() {
		if (NetworkUtil.showToastIfNetDisable(this)) {
			startWeiboShare();
		}
	}

	private void shareTencentWeibo() {
		if (NetworkUtil.showToastIfNetDisable(this)) {
			startTencentShare(this);
		}
	}

	private void sendEmail() {
		if (NetworkUtil.showToastIfNetDisable(this)) {
			// ACTION_SENDTO with a mailto: URI targets mail apps. The subject is the cover title,
			// and the body is the default content, then a newline, then the link.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
			//设置邮件类型
			emailIntent.setType("text/plain");
			//设置mailto协议
			emailIntent.setData(Uri.parse("mailto:"));
			//设置邮件标题
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareModel.title);
			//设置邮件内容
			emailIntent.putExtra(Intent.EXTRA_TEXT, shareModel.content + "\n" + shareModel.link);
			try {
				startActivity(emailIntent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
				String result = this.getResources().getString(
						R.string.fail_no_email_client);
				ToastUtils.instance().showTextToast(result, 1);
			}
		}
	}

	private void startTencentShare(Context context) {
		new TencentShare(shareModel, this).share();
	}

	/**
	 * 分享至微信或打开微信
	 *
	 * @param context
	 * @param shareModel
	 */
	private void shareWxOrInstall(Context context, ShareModel shareModel) {
		IWXAPI wxapi = WXUtil.getWechatAPI(VivaApplication.getInstance().getApplicationContext());
		// Shares when WeChat reports either that it is installed or that its API is supported.
		// Otherwise it opens the WeChat mobile web page.
		if (wxapi.isWXAppInstalled() || wxapi.isWXAppSupportAPI()) {
			shareToWX(VivaApplication.getAppContext(), shareModel);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the intent is started from the application context, not
			// from this Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri = Uri.parse("http://weixin.qq.com/m");
			intent.setData(uri);
			VivaApplication.getAppContext().startActivity(intent);
		}
	}

	public void openWxWindow(){

	}

	/**
	 * 分享至微信
	 *
	 * @param context
	 * @param shareModel
	 */
	public void shareToWX(Context context, ShareModel shareModel) {
		// The wx button reaches here with wxSession true, so WxShare gets false; wx_friend gives
		// it true. From shareWxOrInstall, context is the application context.
		new WxShare(context, !wxSession, shareModel, false).share();
	}

	/**
	 * 分享至QQ空间
	 * @param context
	 */
	private void startQqZoneShare(Context context) {
		new QqZoneShare(context, shareModel).share();
	}

	/**
	 * 分享至QQ好友
	 *
	 * @param context
	 */
	private void startQqFriendShare(Context context) {
		new QqFriendShare(context, shareModel).share();
	}

	private void startWeiboShare() {
		// Sina Weibo sharing goes through WBShareActivity, which receives the same ShareModel.
		WBShareActivity.invoke(this, shareModel);
	}
}
