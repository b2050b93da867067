/*
 * Lists media subscriptions with subscribe checkboxes, optionally headed by a scrolling banner of
 * topics. The list comes either from newInstance or, when none is given, from the user's
 * subscription set through loadSubscriptions; in that case onResume repeats the load before
 * refreshing the adapter. SubscriptionAdapter builds two kinds of rows: a banner row backed by
 * BannerAdapter and the topics list, and subscription rows. Each subscription row wires one
 * listener that opens the media's home page and another that toggles the subscription. The banner
 * keeps its scroll position in bannerIndex, so a rebuilt banner row resumes where it was.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicItem;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.util.TopicItemClickUtil;

public class DiscoverMediaFragment extends BaseFragment {
	
	/**
	 * When true, getView treats row 0 as the banner and shifts the subscription rows down by one.
	 */
	private boolean hasBanner;//是否有banner图
	
	ArrayList<TopicItem> topics = new ArrayList<TopicItem>();//有banner图时设置
	private ArrayList<Subscription> subscriptions;
	/**
	 * Records whether a list was passed in; when false, onResume reloads the list from the user
	 * data.
	 */
	private boolean givenSubscriptions;//newInstance传入的列表
	
	private LayoutInflater inflater;
	private ListView listView;

	private int screenWidth;

	
	private SubscriptionAdapter adapter;
	
	/**
	 * Raw Gallery position of the selected banner, not reduced modulo the topic count, so
	 * restoring it keeps the same place in the long virtual strip.
	 */
	int bannerIndex;
	
	/**
	 * A null list is allowed; onCreateView then loads the list from the user's subscription set.
	 */
	public static DiscoverMediaFragment newInstance(ArrayList<Subscription> subscriptions){
		DiscoverMediaFragment fragment= new DiscoverMediaFragment();
		fragment.subscriptions= subscriptions;
		fragment.givenSubscriptions = subscriptions != null;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover_media, null);
		initLocalValues();
		listView = (ListView)view.findViewById(R.id.discover_media_list);
		// Asks ancestor views not to intercept touch events, so gestures inside the list reach it
		// directly.
		listView.requestDisallowInterceptTouchEvent(true);
		screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		if(subscriptions==null)
			loadSubscriptions();
		
		adapter = new SubscriptionAdapter();
		listView.setAdapter(adapter);
		return view;
	}
	
	private void loadSubscriptions(){
		
		ArrayList<?> setList = VivaApplication.getUser(getActivity())
				.getSubscriptionSet();
		// Takes the second entry of the user's subscription set and searches its children for the
		// set with id 10, whose children become the list. If no child has that id, the list stays
		// empty rather than null.
		SubscriptionSet subSet = (SubscriptionSet) setList.get(1);
		ArrayList<?> setList2 = subSet.getChildren();
		subscriptions = new ArrayList<Subscription>();
		for(int i=0;i<setList2.size();i++){
			SubscriptionSet mediaSet = (SubscriptionSet) setList2.get(i);
			if(mediaSet.getId() == 10){
				subscriptions = (ArrayList<Subscription>) mediaSet.getChildren();
				break;
			}
		}
	}
	
	private void initLocalValues() {
		inflater = LayoutInflater.from(getActivity());
	}
	
	@Override
	public void onResume() {
		// Without a list passed to newInstance, the list is taken again from the user data on
		// every resume.
		if(!givenSubscriptions)
			loadSubscriptions();
		
		updateUI();
		super.onResume();
	}
	
	public void updateUI() {	
		
		if(adapter != null){
		adapter.notifyDataSetChanged();
		}

	}
	
	class SubscriptionHolder{
		TextView titleView;
		TextView countView;
		ImageView logoView;
		CheckBox checkBox;
	}
	
	class BannerHolder{
		TipGallery gallery;
		MagPageView pageView;
	}
	
	class SubscriptionAdapter extends BaseAdapter{

		private SubscriptionAdapter() {
		}

		@Override
		public int getCount() {
			// With any topics present, one extra row is counted for the banner; for example, 4
			// subscriptions and 2 topics give 5 rows.
			if(topics.size()==0)
				return subscriptions.size();
			else
				return subscriptions.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
				return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (hasBanner){
				if(position == 0)
					return getBannerView(position, convertView, parent);
				else
					return getSubscriptionView(position, convertView, parent);
			}else{
				return getSubscriptionView(position,convertView,parent);
			}
		}

		
		private View getBannerView(int position, View convertView, ViewGroup parent) {
			BannerHolder holder;
			View view ;
			// The list mixes two row layouts, so a recycled view is reused only when its root id
			// matches this row type; otherwise a new one is inflated.
			if(convertView!=null && convertView.getId() == R.id.discover_banner_layout){
				view = convertView;
				holder = (BannerHolder) view.getTag();
			}else{
				holder = new BannerHolder();
				view = inflater.inflate(R.layout.fragment_discover_banner, null);
				holder.gallery = (TipGallery) view.findViewById(R.id.discover_banner_gallery);
				holder.pageView = (MagPageView) view.findViewById(R.id.discover_banner_count);
				view.setTag(holder);
			}
			holder.pageView.setCount(topics.size());
			holder.pageView.setVisibility(View.VISIBLE);//防止pageView没加载出来

			// A single topic hides the page dots; INVISIBLE still reserves their space in the
			// layout.
			if(topics.size()==1){
				holder.pageView.setVisibility(View.INVISIBLE);
			}
			
			holder.gallery.setAdapter(new BannerAdapter());
			
			// Restoring the saved index keeps the gallery and the dots in step after the row is
			// rebuilt.
			holder.gallery.setSelection(bannerIndex);
			holder.pageView.setSelected(bannerIndex);

			holder.gallery.setOnItemSelectedListener(new BannerItemSelectedListener(this, holder));
			holder.gallery.setOnItemClickListener(new BannerItemClickListener(this));
			return view;
		}
		
		private View getSubscriptionView(int position,
				View convertView, ViewGroup parent) {
			SubscriptionHolder holder;
			View v;
			if (convertView != null && convertView.getId() == R.id.discover_media_list_item_layout) {
				v = convertView;
				holder = (SubscriptionHolder) v.getTag();
			} else {
				holder = new SubscriptionHolder();
				v = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_discover_media_list_item, null);
				holder.titleView = (TextView)v.findViewById(R.id.discover_media_title);
				holder.logoView = (ImageView)v.findViewById(R.id.discover_media_image);
				holder.countView = (TextView) v.findViewById(R.id.discover_media_count);
				holder.checkBox = (CheckBox) v.findViewById(R.id.discover_media_istrue);
				v.setTag(holder);
			}
			adjustImageHeight(holder.logoView);
			Subscription subscription ;
			if(hasBanner)
				subscription = subscriptions.get(position-1);
			else
				subscription = subscriptions.get(position);
			
			
			holder.titleView.setText(subscription.getName());			
			
			// A negative subscriber count is displayed as 0.
			if(subscription.getSubcount()<0)
				holder.countView.setText("0"+getActivity().getResources().getString(R.string.sub_care_count));
			else
				holder.countView.setText(subscription.getSubcount()+getActivity().getResources().getString(R.string.sub_care_count));
			if(subscription.isIssubscribed())
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
			GlideUtil.loadImage(DiscoverMediaFragment.this,subscription.getLogo(),0.1f,0,holder.logoView,null);
			// Listeners are replaced on every bind, so a recycled row always acts on the
			// subscription it currently shows.
			holder.checkBox.setOnClickListener(createSubscribeListener(subscription, holder.checkBox, holder.countView, position));
			v.setOnClickListener(createItemClickListener(subscription));
			return v;
		}

		/** Keeps the page dots and the remembered index on the selected banner. */
		class BannerItemSelectedListener implements AdapterView.OnItemSelectedListener {
			private final BannerHolder holder;

			BannerItemSelectedListener(SubscriptionAdapter adapter, BannerHolder holder) {
				this.holder = holder;
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				bannerIndex = position;
				// The dots use the position modulo the topic count; with 3 topics, gallery
				// position 7 lights dot 1.
				holder.pageView.setSelected(position % topics.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		}

		/** Opens the clicked banner topic. */
		class BannerItemClickListener implements AdapterView.OnItemClickListener {
			BannerItemClickListener(SubscriptionAdapter adapter) {
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The raw position is reduced modulo the topic count, both to pick the topic and
				// as the index passed along, so any padded position maps back to a real topic.
				TopicItemClickUtil.onFocusClick(topics.get(position % topics.size()), getActivity(), position % topics.size(), false, "");
			}
		}
	}
	
	class BannerAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			int imgSize = topics.size();
			if(imgSize>1){
				// With more than one topic, the count is padded by 500 so the gallery can scroll
				// far past the real items, and every position maps back by modulo. For example, 3
				// topics give 503 positions, and position 7 shows topic 1. With zero or one topic
				// no padding is added.
				return imgSize + 500;
			}else{
				return imgSize;
			}
		}

		@Override
		public Object getItem(int position) {
			if(topics.size()>1){
				return topics.get(position%topics.size());
			}else{
				return topics.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			if(topics.size()>1){
				return position%topics.size();
			}else{
				return position;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem item;
			if(topics.size()>1)
				item = topics.get(position%topics.size());
			else
				item = topics.get(position);
			BannerItemHolder holder;
			if(convertView==null){
				holder = new BannerItemHolder();
				convertView = inflater.inflate(R.layout.fragment_discover_banner_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.discover_banner_image);
				// The banner image height is 48% of the screen width; a 1080-pixel-wide screen
				// gives 518 (518.4 truncated).
				holder.imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth, (int) (screenWidth * 0.48f)));
				convertView.setTag(holder);
			}else{
				holder = (BannerItemHolder) convertView.getTag();
			}
			// Only http or https image URLs are loaded; other values skip the load.
			if(URLUtil.isNetworkUrl(item.getImg()))
				GlideUtil.loadImage(DiscoverMediaFragment.this,item.getImg(),0.1f,0,holder.imageView,null);
			return convertView;
		}
	}
	
	class BannerItemHolder{
		ImageView imageView;
	}
	
	private View.OnClickListener createItemClickListener(
			final Subscription subInfo) {
		return new SubscriptionItemClickListener(this, subInfo);
	}
	
	private View.OnClickListener createSubscribeListener(final Subscription subInfo, final CheckBox checkBox, final TextView countView, final int position) {
		return new SubscribeClickListener(this, subInfo, checkBox, countView);
	}
	

	
	/**
	 * Makes the logo a square 20% of the screen width, for example 216 by 216 on a 1080-pixel-wide
	 * screen.
	 */
	private void adjustImageHeight(ImageView iv) {
		ViewGroup.LayoutParams params = iv.getLayoutParams();
		params.width = (int) (screenWidth * 0.2);
		params.height = (int) (params.width * 1f);
		iv.setLayoutParams(params);
	}

	/** Opens the clicked media's home page. */
	static class SubscriptionItemClickListener implements View.OnClickListener {
		private final DiscoverMediaFragment fragment;
		private final Subscription subscription;

		SubscriptionItemClickListener(DiscoverMediaFragment fragment, Subscription subscription) {
			this.fragment = fragment;
			this.subscription = subscription;
		}

		@Override
		public void onClick(View v) {
			PersonalHomePageActivity.invoke(fragment.getActivity(), subscription.getId(), 2);
		}
	}

	/** Subscribes or unsubscribes the row's media and updates its checkbox and count. */
	static class SubscribeClickListener implements View.OnClickListener {
		private final DiscoverMediaFragment fragment;
		private final Subscription subscription;
		private final CheckBox checkBox;
		private final TextView countView;

		SubscribeClickListener(DiscoverMediaFragment fragment, Subscription subscription, CheckBox checkBox, TextView countView) {
			this.fragment = fragment;
			this.subscription = subscription;
			this.checkBox = checkBox;
			this.countView = countView;
		}

		@Override
		public void onClick(View v) {
			FragmentActivity activity = fragment.getActivity();
			// The state is read from the subscription, not the checkbox, because a CheckBox has
			// already toggled itself by the time its onClick runs.
			boolean subscribed = subscription.isIssubscribed();
			int result = subscribed ? VivaApplication.getUser(activity).unSubscribe(subscription, activity)
					: VivaApplication.getUser(activity).subscribe(subscription, activity, fragment.getFragmentManager());
			// Only a result of 1 changes the count and flips the state; any other result leaves
			// subscribed as it was. For example, an unsubscribed row with count 5 whose subscribe
			// call returns 1 shows count 6 and a checked box, while any other result unchecks the
			// box again.
			if (result == 1) {
				subscription.setSubcount(subscription.getSubcount() + (subscribed ? -1 : 1));
				// The displayed count is clamped at 0 even if the stored count goes negative.
				countView.setText(Math.max(0, subscription.getSubcount()) + activity.getResources().getString(R.string.sub_care_count));
				subscribed = !subscribed;
			}
			checkBox.setChecked(subscribed);
		}
	}
}
