/*
 * Lays out subscriptions three to a ViewPager page, showing up to nine items on three pages, each
 * slot with a cover, name, subscriber count and subscribe checkbox. instantiateItem inflates a
 * page and sizes all covers from the page's left item type through bindMagViews and resizeCover.
 * It then fills the slots from positions p*3 to p*3+2 and hides slots past the end of the list.
 * Subscribe and cover clicks go to the two static listeners, which reach the activity and
 * FragmentManager through the adapter. The listeners change the shared Subscription objects, so a
 * page rebuilt later shows the updated count.
 */
package viva.reader.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.activity.BrandActivity;
import viva.reader.app.VivaApplication;

public class DiscoverMagPagerAdapter extends PagerAdapter{
	private ArrayList<Subscription> subscriptions;
	/**
	 * Type value compared with Subscription.getType; it selects the wide cover shape and is passed
	 * to BrandActivity.invoke as a boolean.
	 */
	public static final int MEDIA = 8;
	public static final int MAG = 2;
	Activity activity;
	FragmentManager fragmentManager;
	private int screenWidth;
	public DiscoverMagPagerAdapter(Activity activity, ArrayList<Subscription> subscriptions, FragmentManager fragmentManager){
		this.activity = activity;
		this.fragmentManager = fragmentManager;
		this.subscriptions = subscriptions;
		// Screen width is read once here, so covers keep the size computed at construction time.
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
	}
	private int getPageCount(){
		int size = subscriptions.size();
		// Pages needed for groups of three, capped at 3, e.g. 4 items give 2 pages and 10 items
		// give 3. An empty list reports no pages.
		return size > 6 ? 3 : (size > 3 ? 2 : (size > 0 ? 1 : 0));
	}

	
	private View.OnClickListener createSubscribeListener(Subscription subscription, CheckBox checkBox, TextView numView, int position){
		return new SubscribeClickListener(this,subscription,checkBox,numView );
	}

	private View.OnClickListener createMagClickListener(Subscription subscription){
		return new MagClickListener(this,subscription);
	}
	
	@Override
    public int getCount() {
        return getPageCount();
    }
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the inflated page itself as the key object, so an identity
		// comparison is enough.
		return arg0 == arg1;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MagViewHolder magViewHolder = new MagViewHolder();
		
		View view = LayoutInflater.from(activity).inflate(R.layout.fragment_discover_mag_viewpager_item, null);
		// Page p starts at item p*3, so every page has at least its left item.
		Subscription leftSubscription = subscriptions.get(position * 3);
		// The left item's type decides the cover size for all three slots on the page.
		bindMagViews(view, magViewHolder, leftSubscription.getType());
		GlideUtil.loadImage(activity, leftSubscription.getLogo(), 0.1f, 0, magViewHolder.leftCover, null);
		magViewHolder.leftTitle.setText(leftSubscription.getName());
		// The count text is the raw number followed by the sub_count string.
		magViewHolder.leftDesc.setText(leftSubscription.getSubcount() + activity.getResources().getString(R.string.sub_count));
		magViewHolder.leftSubscribe.setOnClickListener(createSubscribeListener(leftSubscription, magViewHolder.leftSubscribe, magViewHolder.leftDesc, position * 3));
		magViewHolder.leftCover.setOnClickListener(createMagClickListener(leftSubscription));
		if(leftSubscription.isIssubscribed()){
			magViewHolder.leftSubscribe.setChecked(true);
		}else{
			magViewHolder.leftSubscribe.setChecked(false);
		}
		
		// The middle slot exists only when the list reaches index p*3+1, e.g. with 4 items page 1
		// shows item 3 on the left and hides the middle and right slots.
		if(position * 3 + 1 < subscriptions.size()){
			magViewHolder.middleContainer.setVisibility(View.VISIBLE);
			Subscription midSubscription = subscriptions.get(position * 3 + 1);
			GlideUtil.loadImage(activity, midSubscription.getLogo(), 0.1f, 0, magViewHolder.middleCover, null);
			magViewHolder.middleTitle.setText(midSubscription.getName());
			magViewHolder.middleDesc.setText(midSubscription.getSubcount() + activity.getResources().getString(R.string.sub_count));
			magViewHolder.middleCover.setOnClickListener(createMagClickListener(midSubscription));
			magViewHolder.middleSubscribe.setOnClickListener(createSubscribeListener(midSubscription, magViewHolder.middleSubscribe, magViewHolder.middleDesc, position * 3 + 1));
			if(midSubscription.isIssubscribed()){
				magViewHolder.middleSubscribe.setChecked(true);
			}else{
				magViewHolder.middleSubscribe.setChecked(false);
			}
		}else{
			magViewHolder.middleContainer = (RelativeLayout)view.findViewById(R.id.middle);
			// INVISIBLE rather than GONE keeps the empty slot's space, so the remaining items stay
			// in their columns.
			magViewHolder.middleContainer.setVisibility(View.INVISIBLE);
		}
		
		if(position * 3 + 2 < subscriptions.size()){
			magViewHolder.rightContainer.setVisibility(View.VISIBLE);
			Subscription rightSubscription = subscriptions.get(position * 3 + 2);
			GlideUtil.loadImage(activity, rightSubscription.getLogo(), 0.1f, 0, magViewHolder.rightCover, null);
			magViewHolder.rightTitle.setText(rightSubscription.getName());
			magViewHolder.rightDesc.setText(rightSubscription.getSubcount() + activity.getResources().getString(R.string.sub_count));
			magViewHolder.rightCover.setOnClickListener(createMagClickListener(rightSubscription));
			magViewHolder.rightSubscribe.setOnClickListener(createSubscribeListener(rightSubscription, magViewHolder.rightSubscribe, magViewHolder.rightDesc, position * 3 + 2));
			if(rightSubscription.isIssubscribed()){
				magViewHolder.rightSubscribe.setChecked(true);
			}else{
				magViewHolder.rightSubscribe.setChecked(false);
			}
		}else{
			magViewHolder.rightContainer = (RelativeLayout)view.findViewById(R.id.right);
			magViewHolder.rightContainer.setVisibility(View.INVISIBLE);
		}
		// PagerAdapter needs the page added to the container here; destroyItem removes the same
		// view.
		container.addView(view);
		
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);		
	}
	
	
	/**
	 * Created fresh for each page and never reused, so each field set by bindMagViews belongs to
	 * one page.
	 */
	class MagViewHolder{
		RelativeLayout leftContainer;
		ImageView leftCover;
		TextView leftTitle;
		TextView leftDesc;
		CheckBox leftSubscribe;
		
		RelativeLayout middleContainer;
		ImageView middleCover;
		TextView middleTitle;
		TextView middleDesc;
		CheckBox middleSubscribe;
		
		RelativeLayout rightContainer;
		ImageView rightCover;
		TextView rightTitle;
		TextView rightDesc;
		CheckBox rightSubscribe;
		
	}
	
	private void bindMagViews(View composeView, MagViewHolder vh, int type){
		vh.leftContainer = (RelativeLayout)composeView.findViewById(R.id.left);
		vh.leftCover = (ImageView)composeView.findViewById(R.id.left_mag);
		vh.leftTitle = (TextView)composeView.findViewById(R.id.left_mag_title);
		vh.leftDesc = (TextView)composeView.findViewById(R.id.left_mag_desc);
		vh.leftSubscribe = (CheckBox)composeView.findViewById(R.id.left_mag_sub);
		resizeCover(vh.leftCover, type);
		
		vh.middleContainer = (RelativeLayout)composeView.findViewById(R.id.middle);
		vh.middleCover = (ImageView)composeView.findViewById(R.id.middle_mag);
		vh.middleTitle = (TextView)composeView.findViewById(R.id.middle_mag_title);
		vh.middleDesc = (TextView)composeView.findViewById(R.id.middle_mag_desc);
		vh.middleSubscribe = (CheckBox)composeView.findViewById(R.id.middle_mag_sub);
		resizeCover(vh.middleCover, type);
		
		
		vh.rightContainer = (RelativeLayout)composeView.findViewById(R.id.right);
		vh.rightCover = (ImageView)composeView.findViewById(R.id.right_mag);
		vh.rightTitle = (TextView)composeView.findViewById(R.id.right_mag_title);
		vh.rightDesc = (TextView)composeView.findViewById(R.id.right_mag_desc);
		vh.rightSubscribe = (CheckBox)composeView.findViewById(R.id.right_mag_sub);
		resizeCover(vh.rightCover, type);
	}
	
	/**
	 * Width is 28% of the screen width for every type, and height keeps an aspect by type, e.g. on
	 * a 1080-pixel screen the width is 302, giving a height of 190 for MEDIA and 401 otherwise.
	 */
	private void resizeCover(ImageView cover, int type){
		ViewGroup.LayoutParams params = cover.getLayoutParams();
		if(type == MEDIA){
			params.width = (int)(screenWidth * 0.28);
			params.height = (int)(params.width * 0.63);
		}else{
			params.width = (int)(screenWidth * 0.28);
			params.height = (int)(params.width * 1.33);
		}
		cover.setLayoutParams(params);
	}

	/** Subscribes or unsubscribes the slot's item and updates its checkbox and count. */
	static class SubscribeClickListener implements View.OnClickListener {
		private final DiscoverMagPagerAdapter adapter;
		private final Subscription subscription;
		private final CheckBox checkBox;
		private final TextView numView;

		SubscribeClickListener(DiscoverMagPagerAdapter adapter, Subscription subscription, CheckBox checkBox, TextView numView) {
			this.adapter = adapter;
			this.subscription = subscription;
			this.checkBox = checkBox;
			this.numView = numView;
		}

		@Override
		public void onClick(View v) {
			Activity activity = adapter.activity;
			// State is read before the call, so the count change and the final checkbox state are
			// based on what the item was when clicked.
			boolean subscribed = subscription.isIssubscribed();
			int result = subscribed ? VivaApplication.getUser(activity).unSubscribe(subscription, activity)
					: VivaApplication.getUser(activity).subscribe(subscription, activity, adapter.fragmentManager);
			// Only a result of 1 changes anything; the count then moves by one and never below
			// zero, e.g. unsubscribing at 0 stays 0.
			if (result == 1) {
				subscription.setSubcount(Math.max(0, subscription.getSubcount() + (subscribed ? -1 : 1)));
				numView.setText(subscription.getSubcount() + activity.getResources().getString(R.string.sub_count));
				subscribed = !subscribed;
			}
			// A CheckBox toggles itself before onClick runs, so this sets it to the final state:
			// flipped on success, back to the old state otherwise.
			checkBox.setChecked(subscribed);
		}
	}

	/** Opens the clicked magazine or media page. */
	static class MagClickListener implements View.OnClickListener {
		private final DiscoverMagPagerAdapter adapter;
		private final Subscription subscription;

		MagClickListener(DiscoverMagPagerAdapter adapter, Subscription subscription) {
			this.adapter = adapter;
			this.subscription = subscription;
		}

		@Override
		public void onClick(View v) {
			// The boolean is true only for MEDIA items, telling BrandActivity which kind of page
			// to open.
			BrandActivity.invoke(adapter.activity, subscription, subscription.getType() == MEDIA);
		}
	}
}
