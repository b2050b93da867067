/*
 * Binds a list of Subscription objects into recycled list rows. Each row's check box is a
 * subscribe toggle: its checked state follows the model and changes only when the subscribe or
 * unsubscribe call returns 1. A click elsewhere on the row opens the account's page by its id. The
 * adapter keeps the caller's list by reference, so the caller must call notifyDataSetChanged after
 * changing that list.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.util.LoginUtil;
import viva.reader.widget.ToastUtils;

/**
 * Rows of self-media accounts: logo, name, description and a subscribe box. A row opens the
 * account's page.
 */
public class MediaDiscoverAdapter extends BaseAdapter {
	private static final int MEDIA = 8;
	private Activity activity;
	private ArrayList<Subscription> list;

	/**
	 * activity must be a FragmentActivity for subscribing to work, because the click handler casts
	 * it to get a fragment manager. list may be null, which shows no rows.
	 */
	public MediaDiscoverAdapter(Activity activity, ArrayList<Subscription> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its child views are cached in a ViewHolder tag only once. Recycled
		// rows reuse the tag, so findViewById runs only for newly inflated rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.media_discover_item, parent, false);
			holder = new ViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.media_discover_logo);
			holder.name = (TextView) convertView.findViewById(R.id.media_discover_name);
			holder.desc = (TextView) convertView.findViewById(R.id.media_discover_desc);
			holder.subscribe = (CheckBox) convertView.findViewById(R.id.media_discover_subscribe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Subscription subscription = list.get(position);
		GlideUtil.loadImage(activity, subscription.getLogo(), 1.0f, 0, holder.logo);
		holder.name.setText(subscription.getName());
		holder.desc.setText(subscription.getDesc());
		holder.subscribe.setChecked(subscription.isIssubscribed());
		final CheckBox checkBox = holder.subscribe;
		// Both listeners are set again on every bind. Otherwise a recycled row would keep handlers
		// that capture an earlier position's subscription.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean subscribed = subscription.isIssubscribed();
				// The box has already toggled itself on the click, so it is first reset to the
				// model's state. It stays there when offline, when not logged in, or when the call
				// does not return 1.
				checkBox.setChecked(subscribed);
				if (!NetworkUtil.isNetConnected(activity)) {
					ToastUtils.instance().showTextToast(R.string.network_not_available);
					return;
				}
				if (!LoginUtil.isLogin(activity)) {
					LoginUtil.loginMethod(activity);
					return;
				}
				// Example: for an unsubscribed account this calls subscribe, and a result of 1
				// leaves the box checked. Any other result leaves it unchecked.
				int result = subscribed ? VivaApplication.getUser(activity).unSubscribe(subscription, activity)
						: VivaApplication.getUser(activity).subscribe(subscription, activity,
						((FragmentActivity) activity).getSupportFragmentManager());
				if (result == 1) {
					checkBox.setChecked(!subscribed);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(activity, subscription.getId(), 2);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView logo;
		TextView name;
		TextView desc;
		CheckBox subscribe;
	}
}
