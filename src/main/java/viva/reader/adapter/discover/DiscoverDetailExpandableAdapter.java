/*
 * Backs a two-level expandable list where each group is a SubscriptionSet and each child is one of
 * its Subscription entries. Each child row shows the entry's name, a formatted subscriber count, a
 * logo sized from the screen width and a checkbox for subscribed state. Tapping the checkbox calls
 * the application user's subscribe or unSubscribe and updates that row in place from the returned
 * code. Tapping the rest of the row opens a detail screen chosen by the entry's type. syncData
 * swaps the list, re-reads mySub and redraws, while setData only swaps the list; rows are reused
 * through holder objects kept as view tags.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.InterestActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.mine.activity.PersonalHomePageActivity;

public class DiscoverDetailExpandableAdapter extends BaseExpandableListAdapter
{

	/**
	 * Groups indexed directly by getGroup, getChild and getChildrenCount, so the list, each set
	 * and each set's children must be non-null.
	 */
	ArrayList<SubscriptionSet> mData;
	Activity mContext;
	private int width;
	ArrayList<Subscription> mySub;

	private FragmentManager fragmentManager;

	public DiscoverDetailExpandableAdapter(Activity context,ArrayList<SubscriptionSet> mdata,FragmentManager fragmentManager)
	{
		super();
		mData = mdata;
		mContext = context;
		mySub = VivaApplication.getUser(mContext).getmSubScription();
		this.fragmentManager=fragmentManager;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Screen width in pixels, read once here and used by calImage for every logo.
		width = metrics.widthPixels;

	}

    public void syncData(ArrayList<SubscriptionSet> mdata){
        mySub = VivaApplication.getUser(mContext).getmSubScription();
        mData=mdata;
        this.notifyDataSetChanged();
    }

	/**
	 * Groups digits by three using the default locale's separator, e.g. 1234567 becomes
	 * "1,234,567" in an English locale.
	 */
	private String initCount(int count){
		DecimalFormat format = new DecimalFormat("##,###,###");
		return format.format(count);

	}

	/**
	 * Type 1 opens InterestActivity with the id, type and user id; any other type opens
	 * PersonalHomePageActivity with the id and mode 2.
	 */
	private View.OnClickListener getOnClickListener(final Subscription sub)
	{
		return new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (sub.getType() == 1)
				{
					InterestActivity.invoke(mContext, sub.getId(), sub.getType(),sub.getUser_id(),1,"");
				} else
				{
					PersonalHomePageActivity.invoke(mContext, sub.getId(), 2);
				}
			}
		};
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the list after this.
	 */
	public void setData(ArrayList<SubscriptionSet> sets){
		mData = sets;
	}

	@Override
	public Object getChild(int arg0, int arg1)
	{
		return mData.get(arg0).getChildren().get(arg1);
	}

	@Override
	public long getChildId(int arg0, int arg1)
	{
		// The id is only the position inside its group, so ids repeat across groups; hasStableIds
		// returns false to match.
		return arg1;
	}

	@Override
	public View getChildView(int arg0, int arg1, boolean arg2, View arg3,
			ViewGroup arg4)
	{
		final Subscription sub = (Subscription) getChild(arg0, arg1);
		final DetailItem item;
		if (arg3 == null)
		{
			item = new DetailItem();
			arg3 = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_expand_detail_item, null);
			item.title = (TextView) arg3
					.findViewById(R.id.discover_detail_detail_title);
			item.count = (TextView) arg3
					.findViewById(R.id.discover_detail_detail_count);
			item.isSub = (CheckBox) arg3
					.findViewById(R.id.discover_detail_detail_istrue);
			item.mag = (ImageView) arg3
					.findViewById(R.id.discover_detail_detail_mag);
			arg3.setTag(item);
		} else
		{
			item = (DetailItem) arg3.getTag();
		}
		// Runs on every bind, not just on inflation, so reused views also get the width-based
		// size.
		calImage(item.mag);
		GlideUtil.loadImage(mContext,sub.getLogo(),0.1f,1,item.mag,null);
		item.title.setText(sub.getName());
		// A negative count is shown as "0" instead of a minus sign.
		if(sub.getSubcount()<0){
			item.count.setText("0"+mContext.getResources().getString(R.string.sub_count));
		}else{
			item.count.setText(initCount(sub.getSubcount())+mContext.getResources().getString(R.string.sub_count));
		}
		if (sub.isIssubscribed())
		{
			item.title.setSelected(true);
			item.isSub.setChecked(true);
		} else
		{
			item.title.setSelected(false);
			item.isSub.setChecked(false);
		}
		// A new listener is attached on each bind and replaces the one from the entry this reused
		// view showed before, so a click always acts on the current sub.
		item.isSub.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The CheckBox toggles itself before onClick runs, so each branch forces it back
				// to the outcome: a return of 1 marks it subscribed and raises the local count by
				// one, any other value restores it to unchecked.
				if (!sub.isIssubscribed())
				{
					int ret = VivaApplication.getUser(mContext).subscribe(sub,
							mContext,fragmentManager);
					if (ret == 1)
					{
						item.isSub.setChecked(true);
						item.title.setSelected(true);
						sub.setSubcount(sub.getSubcount()+1);
						item.count.setText(initCount(sub.getSubcount())+mContext.getString(R.string.sub_count));
					} else
					{
						item.isSub.setChecked(false);
						item.title.setSelected(false);
					}
				} else
				{
					// On success the count drops by one locally; a count that falls below zero,
					// e.g. 0 to -1, is stored as -1 but shown as "0".
					int ret = VivaApplication.getUser(mContext).unSubscribe(sub,
							mContext);
					if (ret == 1)
					{
						item.isSub.setChecked(false);
						item.title.setSelected(false);
						sub.setSubcount(sub.getSubcount()-1);
						if(sub.getSubcount()<0){
							item.count.setText("0"+mContext.getString(R.string.sub_count));
						}else{
							item.count.setText(initCount(sub.getSubcount())+mContext.getString(R.string.sub_count));
						}
					} else
					{
						item.isSub.setChecked(true);
						item.title.setSelected(true);
					}
				}
			}
		});
		// The row click opens the detail screen, separate from the checkbox click above.
		arg3.setOnClickListener(getOnClickListener(sub));
		return arg3;
	}

	@Override
	public int getChildrenCount(int arg0)
	{

		return mData.get(arg0).getChildren().size();
	}

	@Override
	public Object getGroup(int arg0)
	{

		return mData.get(arg0);
	}

	@Override
	public long getGroupId(int arg0)
	{

		return arg0;
	}

	@Override
	public View getGroupView(int arg0, boolean arg1, View arg2, ViewGroup arg3)
	{
		TitleItem titleItem;
		if (arg2 == null)
		{
			titleItem = new TitleItem();
			arg2 = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_discover_detail_title_item, null);
			titleItem.title = (TextView) arg2
					.findViewById(R.id.discover_detail_title);
			titleItem.imageView = (ImageView) arg2
					.findViewById(R.id.discover_expand);
			arg2.setTag(titleItem);
		} else
		{
			titleItem = (TitleItem) arg2.getTag();
		}
		SubscriptionSet child = (SubscriptionSet) getGroup(arg0);
		titleItem.title.setText(child.getName());
		if (arg1)
		{
			titleItem.imageView
					.setImageResource(R.drawable.discover_expand_yes);
			titleItem.title.setSelected(true);
		} else
		{
			titleItem.imageView.setImageResource(R.drawable.discover_expand_no);
			titleItem.title.setSelected(false);
		}
		return arg2;
	}

	@Override
	public boolean hasStableIds()
	{

		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1)
	{

		return false;
	}

	// Sizes the cover image relative to the screen width
	private void calImage(ImageView view)
	{
		ViewGroup.LayoutParams lParams = view.getLayoutParams();
		// The logo is 13% of the screen width with a 1.33 height ratio, e.g. a 1080 px screen
		// gives 140 px wide and 186 px tall after int truncation.
		lParams.width = (int) ((float)width * 0.13);
		lParams.height = (int) ((float)lParams.width * 1.33);
		view.setLayoutParams(lParams);
	}
	/**
	 * Holder cached as the group view's tag so reused group views skip findViewById.
	 */
	class TitleItem
	{
		TextView title;
		ImageView imageView;
	}

	/**
	 * Holder cached as the child view's tag; the click listener reads these fields to update the
	 * row after a subscribe call.
	 */
	class DetailItem
	{
		TextView title;
		TextView count;
		CheckBox isSub;
		ImageView mag;
	}
}
