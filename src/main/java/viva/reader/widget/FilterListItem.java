/*
 * Binds a media account or a subscription to a list row showing logo, name, reader count, type
 * badge and a follow button. getData turns a Subscription into a MediaCategoryEntyItem so that
 * both go through one path. Tapping the row opens the account's home page. The follow button
 * toggles following through HttpHelper on a background task. The result reaches the UI thread
 * through setFollowData, which updates the item, the subscription and the row and posts an
 * EventBus event; error codes go to toast. initView must run before getData, which uses the views
 * it looks up.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.FilterActivity;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.mine.bean.EventData;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.LoginUtil;

/**
 * @ClassName: FilterListItem
 * @Description: 分类
 * 
 */
public class FilterListItem extends BaseTemplateView {

	private ImageView filter_listitem_book;// 关注
	private ImageView filter_listitem_icon;// icon
	private TextView filter_listitem_name;// 名字
	private TextView filter_listitem_desc;
	private ImageView filter_listitem_bottom_line;// 分割线
	private ImageView filter_listitem_type;//类型，原创，杂志

	public FilterListItem(Context context) {
		super(context);
	}

	public FilterListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FilterListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initView() {
		filter_listitem_icon = (ImageView) findViewById(R.id.filter_listitem_icon);
		filter_listitem_book = (ImageView) findViewById(R.id.filter_listitem_book);
		filter_listitem_name = (TextView) findViewById(R.id.filter_listitem_name);
		filter_listitem_desc = (TextView) findViewById(R.id.filter_listitem_desc);
		filter_listitem_bottom_line = (ImageView) findViewById(R.id.filter_listitem_bottom_line);
		filter_listitem_type = (ImageView) findViewById(R.id.filter_listitem_type);
	}

	@Override
	public void onDetached() {
		// Clears the follow listener set in getData.
		filter_listitem_book.setOnClickListener(null);
	}

	@Override
	public void getData(Object o, int pos, int viewType) {
		// Returns without touching any view, so a row given unusable data keeps whatever it showed
		// before.
		if (o == null || mContext == null
				|| !(o instanceof MediaCategoryEntyItem || o instanceof Subscription)) {
			return;
		}
		final MediaCategoryEntyItem item;
		final Subscription mSub;
		if (o instanceof Subscription) {
			mSub = (Subscription) o;
			// A fresh item is built on every bind, so changes to it do not reach the Subscription;
			// setFollowData updates the subscription separately for that reason.
			item = new MediaCategoryEntyItem();
			item.setReaderCount(mSub.getSubcount());
			item.setLogo(mSub.getLogo());
			item.setName(mSub.getName());
			item.setUserType(mSub.getType());
			item.setSubscribed(mSub.isIssubscribed() ? 1 : 0);
			item.setUid(mSub.getId());
			item.setOriginal(mSub.getIconType());
		} else {
			item = (MediaCategoryEntyItem) o;
			mSub = null;
		}
		// INVISIBLE keeps the divider's space, so row height does not change.
		if (item.showDivierLine) {
			filter_listitem_bottom_line.setVisibility(View.VISIBLE);
		} else {
			filter_listitem_bottom_line.setVisibility(View.INVISIBLE);
		}
		// The badge is hidden first so a reused row drops an old badge; a magazine (userType 2)
		// shows its badge even when original is also 1.
		filter_listitem_type.setVisibility(View.GONE);
		if (item.getUserType() == 2){//杂志
			filter_listitem_type.setVisibility(View.VISIBLE);
			filter_listitem_type.setImageResource(R.drawable.img_filter_zazhi);
		}
		else if (item.getOriginal() == 1){//原创
			filter_listitem_type.setVisibility(View.VISIBLE);
			filter_listitem_type.setImageResource(R.drawable.img_filter_yuanchuang);
		}
		if (mContext instanceof MediaSearchActivity) {
			// In the search screen the caller converts left and top itself, while setMargin
			// converts only the right value.
			setMargin(filter_listitem_book, 0, 0, 30);
			setMargin(filter_listitem_bottom_line, TemplateUtils.getTempMargin(7), TemplateUtils.getTempMargin(17), 15);
		}
		
		filter_listitem_name.setText(item.getName());
		filter_listitem_desc.setText("读者" + item.getReaderCount());
		GlideUtil.loadCircleTransformationImage(getContext(), item.getLogo(),
				R.color.color_04000000, 600, 600, filter_listitem_icon);
		if (item.getSubscribed() == 0) {// false 未关注
			filter_listitem_book
					.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
		} else {// 已关注
			filter_listitem_book
					.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
		}

		setOnClickListener(getOnClickListener(item));

		filter_listitem_book.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses to follow one's own account before login is even checked.
				if (item.getUid() == Login.getLoginId(mContext)) {
					ToastUtils.instance().showTextToast("不能关注自己哦");
					return;
				}
				if (LoginUtil.isLogin(mContext)) {
					AppUtil.startUnImportTask(new Runnable() {

						@Override
						public void run() {
							// Sends the opposite of the current state: subscribed 0 asks for
							// follow (1), and success calls setFollowData(true).
							int isfollow = 0;
							if (item.getSubscribed() == 0) {
								isfollow = 1;
							}
							HttpHelper hh = new HttpHelper();
							Result<Boolean> result = hh.follow(isfollow,
									(int) item.getUid());
							// A null result changes nothing, so the button keeps its old state.
							if (result != null) {
								if (result.getCode() == 0) {
									setFollowData(isfollow != 0, item, mSub);
								} else {
									toast(result.getCode());
								}
							}

						}
					});
				} else {
					UserLoginActivityNew.invoke((Activity) mContext);
				}
			}
		});

	}

	private OnClickListener getOnClickListener(final MediaCategoryEntyItem item) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// userType 20 is passed through as 20; every other type opens the page with 2.
				if (item.getUserType()==20) {
					PersonalHomePageActivity.invoke(getContext(),
							(int) item.getUid(), 20);
				} else {
					PersonalHomePageActivity.invoke(getContext(),
							(int) item.getUid(), 2);
				}
			}
		};
	}
	
	/**
	 * Runs on the UI thread because it is called from the background follow task; codes other than
	 * -9205 and -9206 show nothing.
	 */
	private void toast(final int code) {
		final Context context = mContext;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (code == -9205) {
					ToastUtils.instance().showTextToast(
							R.string.vcomm_follow_ok);
				} else if (code == -9206) {
					ToastUtils.instance().showTextToast(
							R.string.vcomm_follow_cancel);
				}
			}
		});

	}

	private void setFollowData(final boolean isFollow,
			final MediaCategoryEntyItem item, final Subscription sub) {
		final Context context = mContext;
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFollow) {
					if (sub != null) {
						sub.setIssubscribed(true);
					}
					item.setSubscribed(1);
					filter_listitem_book
							.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
					// The local reader count moves with the follow state except inside
					// FilterActivity; e.g. following an account with 10 readers shows 11.
					if (mContext != null
							&& !(mContext instanceof FilterActivity)) {
						item.setReaderCount(item.getReaderCount() + 1);
					}
					filter_listitem_desc.setText("读者" + item.getReaderCount());
				} else {
					if (sub != null) {
						sub.setIssubscribed(false);
					}
					item.setSubscribed(0);
					filter_listitem_book
							.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
					if (mContext != null
							&& !(mContext instanceof FilterActivity)) {
						item.setReaderCount(item.getReaderCount() - 1);
					}
					filter_listitem_desc.setText("读者" + item.getReaderCount());
				}
				// The event carries the account id and its new follow state, taken from the item
				// after the update.
				EventData data = new EventData((int) item.getUid(),
						item.getSubscribed() == 1 ? true
								: false);
				VivaApplicationEvent<EventData> vaEvent = new VivaApplicationEvent<EventData>(
						VivaEventID.PERSONAL_OREDER_ACTION, data);
				EventBus.getDefault().post(vaEvent);

			}
		});
	}

	/**
	 * These template-view overrides do nothing here; the row's content comes from the
	 * three-argument getData.
	 */
	@Override
	public void getData(Object o, ArticleCommentBar articleCommentBar,
			XListView listView, int position, int type, boolean isOpen,
			int networkResId, int listItemResId) {

	}

	@Override
	public void getData(Object o, Bundle argument, LayoutInflater inflater,
			String option) {

	}

	@Override
	public int getTemplateType() {
		return 0;
	}

	@Override
	public void onCreateAd() {

	}

	@Override
	public AdData getAData() {
		return null;
	}

	/**
	 * Expects RelativeLayout parameters; left and top are used as given, right goes through
	 * TemplateUtils.getTempMargin, and the bottom margin is set to 0.
	 */
	void setMargin(View view, int left, int top, int right) {
		// 设置View的margin
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		lp.setMargins(left, top, TemplateUtils.getTempMargin(right), 0);
		view.setLayoutParams(lp);
	}
}
