/*
 * Shows the discover screen's magazine sections as a list, each row holding a horizontal pager of
 * subscriptions, with an optional auto-rotating banner gallery as the list header. Section data
 * comes from the caller through newInstance or is rebuilt from the user's subscription tree in
 * initData/getSortDiscoverData, and banner items come from the user's banner sets in initBanner.
 * onCreateView builds the list, MagAdapter and the banner header from that state. onResume reloads
 * both lists after a short delay and refreshes the adapter. The list's scroll state drives
 * mIsFling and the banner timer, and the banner adapter reads mIsFling to skip image downloads
 * while the list is moving.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.discover.DiscoverDetailActivity;
import viva.reader.activity.discover.DiscoverViewPagerActivity;
import viva.reader.adapter.discover.DiscoverMagPagerAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.discover.BannerBlockModel;
import viva.reader.meta.discover.BannerSetModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicItem;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.ReSortMath;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;

public class DiscoverMagFragment extends BaseFragment
{
	
	private ListView magListView;
	View layout;
	/**
	 * Sections shown as list rows; the adapter reads it directly, so replacing it needs updateUI
	 * to take effect.
	 */
	public ArrayList<SubscriptionSet> mData;
	private LayoutInflater mLayoutInflater;
	private int width;
	private boolean hasBanner;
	/**
	 * Banner items for the header gallery; starts empty so the size checks in onCreateView and
	 * BannerAdapter never see null.
	 */
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();
	private MagAdapter magAdapter;
	/**
	 * Raw gallery position of the last clicked banner, restored when the banner header is rebuilt.
	 */
	private int bannerPosition;
	/**
	 * Maps each list row to the pager page it last showed, so a recycled row view reopens on the
	 * same page.
	 */
	private SparseIntArray positionMap;
	private TipGallery mTipGallery = null;
	/**
	 * True while the list is touch-scrolled or flinging; banner images are not downloaded while it
	 * is set.
	 */
	private boolean mIsFling;

	/**
	 * The given list is kept as is; when it is null, onCreateView loads the data itself.
	 */
	public static DiscoverMagFragment newInstance(ArrayList<SubscriptionSet> mData)
	{
		DiscoverMagFragment magFragment = new DiscoverMagFragment();
		magFragment.mData = mData;
		return magFragment;
	}

	public void updateUI(){
		if(magAdapter!=null){
			magAdapter.notifyDataSetChanged();
		}
	}

	Handler handler = new Handler();
	/**
	 * Loads default discover data first, then rebuilds mData only when the subscription tree has a
	 * non-null second entry, since getSortDiscoverData reads entries 0 and 1.
	 */
	private void initData(boolean isReload ){
		VivaApplication.getDiscoverDefalutData(VivaApplication.getAppContext());
		ArrayList<SubscriptionSet> rootData = VivaApplication.getUser(getActivity()).getSubscriptionSet();
		if (rootData != null && rootData.size()>=2 && rootData.get(1) != null ){
			getSortDiscoverData(rootData, isReload);
		}
	}
	
	/**
	 * Takes the children of entry 1 as mData, replaces them with the children of the child whose
	 * id is 2 when one exists, then puts the id-2 child of entry 0 at the front under the hotMedia
	 * name unless the first section already has that name. Returns early without sorting when
	 * entry 0 has no children list.
	 */
	private void getSortDiscoverData(ArrayList<SubscriptionSet> rootData, boolean isReload)
	{
		mData= (ArrayList<SubscriptionSet>) rootData.get(1).getChildren();
		ArrayList<SubscriptionSet> more =  (ArrayList<SubscriptionSet>) rootData.get(1).getChildren();
		SubscriptionSet mHot = null;
		if (rootData.get(0) != null) {
			ArrayList<SubscriptionSet> mHotData = (ArrayList<SubscriptionSet>) rootData.get(0).getChildren();
			if (mHotData == null){
				return;
			}
			// Every match is re-sorted and the last one with id 2 wins.
			for(int i =0;i<mHotData.size();i++){
				int id = mHotData.get(i).getId();
				if(id==2){
					mHot = mHotData.get(i);
					ReSortMath.reSortHotMag(mHot);
				}
			}
		}
		for(int j=0;j<more.size();j++){
			int id = more.get(j).getId();
			if(id==2){
				mData = (ArrayList<SubscriptionSet>) more.get(j).getChildren();
			}
		}
		String hotMedia="热门媒体";
		// Empty branch: when the first section already carries the hotMedia name, nothing is
		// inserted, which keeps repeated reloads from adding it twice.
		if (mData!=null&&!mData.isEmpty()&&mData.get(0) != null && hotMedia.equals(mData.get(0).getName())){
		}else{
			if (mHot!=null&&mHot.getChildren()!=null&&mHot.getChildren().size()>0){
				mHot.setName(hotMedia);
				mData.add(0, mHot);
			}
		}
		// Final ordering is delegated to ReSortMath, after the hotMedia section has been placed.
		ReSortMath.reSortMag(mData, getActivity());
		
	}
	/**
	 * Reads only the first banner set and its first block; hasBanner is set only when that block
	 * has items, and a null item list is replaced by an empty one.
	 */
	private void initBanner(){
		ArrayList<BannerSetModel> setModels = VivaApplication.getUser(getActivity()).getBannerSetModels();
		if(setModels!=null&&setModels.size()>=1){
			ArrayList<BannerBlockModel> blockModels = setModels.get(0).getBannerBlockModels();
			if(blockModels!=null&&blockModels.size()>0){
				banners=blockModels.get(0).getBannerItemModels();
				if(banners!=null){
					if (banners.size()>0){
						hasBanner = true;
					}
				}else{
					banners = new ArrayList<TopicItem>();
				}
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		positionMap = new SparseIntArray();
		mLayoutInflater = LayoutInflater.from(getActivity());
		// A fragment made without data loads it here; if mData is still null afterwards, no view
		// is returned.
		if(mData==null){
			initData(true);
		}
		if(mData!=null){
			// Every row starts on pager page 0.
			for(int i=0;i<mData.size();i++){
				positionMap.put(i, 0);
			}
			if(layout==null)
			{
				layout = inflater.inflate(R.layout.fragment_discover_mag, null);
			}
			initBanner();
			width = getActivity().getResources().getDisplayMetrics().widthPixels;
			magListView = (ListView) layout.findViewById(R.id.discover_mag_list);
			// The banner header is added before setAdapter so the list accounts for it in its
			// positions.
			if (banners.size()>0){
				magListView.addHeaderView(getBannerView());
			}
			magListView.getHeaderViewsCount();
			magAdapter = new MagAdapter();
			magListView.setAdapter(magAdapter);
			mIsFling = false;
			magListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// pause the banner rotation while the list is moving
					switch (scrollState) {
					case SCROLL_STATE_FLING:
						if (mTipGallery != null) {
							mIsFling = true;
							mTipGallery.stopTimer();
						}
						break;
					case SCROLL_STATE_IDLE:
						if (mTipGallery != null) {
							mIsFling = false;
							mTipGallery.startTimer();
						}
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						if (mTipGallery != null) {
							mIsFling = true;
							mTipGallery.stopTimer();
						}
						break;
					// Any other state restarts the timer; returns early when there is no banner
					// gallery.
					default:
						if (mTipGallery == null) {
							return;
						}
						mTipGallery.startTimer();
						mIsFling = false;
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			return layout;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Drops the cached layout so a later onCreateView inflates a fresh one instead of reusing a
	 * view still attached to the old hierarchy.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		layout = null;
	}
	
	/**
	 * The refresh runs 100 ms after resume on the main-thread handler, so it sees whatever data
	 * changed while the fragment was away.
	 */
	@Override
	public void onResume() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // An emptied section list with the clear flag set collapses the list to zero
                // height; otherwise the list is restored to wrap its content and both data sources
                // are reloaded.
                if(mData!=null&&mData.size()==0&&DiscoverViewPagerActivity.discoverDataNeedClear) {
					if(magListView!=null)
						magListView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, 0));
					updateUI();
				}else {
					if(magListView!=null)
						magListView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
					initData(false);
					initBanner();
	                updateUI();
				}
            }
        }, 100);
		super.onResume();
	}
	
	class MagAdapter extends BaseAdapter{
		
		@Override
		public int getCount()
		{
			return mData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than a section; callers needing the section read
			// mData.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup)
		{
			return getMagView(position, view, viewGroup);
		}
		
		/**
		 * Splits subscriptions into at most three pages of three: 0 to 3 items give 1 page, 4 to 6
		 * give 2, more give 3; for example 5 items give 2 pages.
		 */
		private int calPageCount(ArrayList<Subscription> list)
		{
			int total = list.size();
			return total <= 6 ? (total > 3 ? 2 : 1) : 3;
		}
		
		MagItem magItem;
		/**
		 * The holder is kept in the adapter field magItem and copied to the final local item,
		 * because the listeners created below must capture one fixed holder.
		 */
		private View getMagView(final int position, View view, ViewGroup viewGroup)
		{
			// A recycled view is reused only when its id matches the row layout; any other view
			// gets a fresh row inflated.
			if(view==null||view.getId()!=R.id.discover_mag_item_layout){
				magItem = new MagItem();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_mag_item, null);
				magItem.title = (TextView) view.findViewById(R.id.title);
				magItem.viewPager = (ViewPager) view.findViewById(R.id.mag_viewpager);
				magItem.page = (MagPageView) view.findViewById(R.id.page);
				magItem.more = (TextView) view.findViewById(R.id.more);
				view.setTag(magItem);
			}else{
				magItem = (MagItem) view.getTag();
			}
			final SubscriptionSet set = mData.get(position);
			magItem.title.setText(set.getName());
			magItem.page.setCount( calPageCount((ArrayList<Subscription>) set.getChildren()));
			// Pager height depends on the type of the first subscription: 0.46 of screen width for
			// type 8, 0.66 otherwise; an empty section gets a zero-height pager and no page
			// indicator.
			if (set.getChildCount()>0&& set.getChildren().size()>0){
			Subscription subscription = (Subscription) set.getChildren().get(0);
			ViewGroup.LayoutParams params=magItem.viewPager.getLayoutParams();
			if (subscription.getType()==8)
			{
				params.width=width;
				params.height=(int)((float)width*0.46);
				magItem.viewPager.setLayoutParams(params);
				
			} else
			{
				
				params.width=width;
				params.height=(int)((float)width*0.66);
			}
			magItem.viewPager.setAdapter(new DiscoverMagPagerAdapter(getActivity(), (ArrayList<Subscription>) set.getChildren(),getFragmentManager()));
			// The indicator is hidden when everything fits on one page.
			if(calPageCount((ArrayList<Subscription>) set.getChildren()) == 1){
				magItem.page.setVisibility(View.GONE);
			}else{
				magItem.page.setVisibility(View.VISIBLE);
			}
				
			}else{
				ViewGroup.LayoutParams params=magItem.viewPager.getLayoutParams();
				params.width=width;
				params.height=0;
				magItem.viewPager.setLayoutParams(params);
				magItem.page.setVisibility(View.GONE);
				
			}
			
			final MagItem item = magItem;
			magItem.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				
				@Override
				public void onPageSelected(int page)
				{

					item.page.setSelected(page);
					// The page is stored under the row's position, not the pager's, so a recycled
					// view shown at this position restores it in the lines below.
					positionMap.put(position, page);
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}
				
				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
			});
			item.viewPager.setCurrentItem(positionMap.get(position));
			item.page.setSelected(positionMap.get(position));
			// The more link is invisible for type-8 sections and empty ones, and removed from
			// layout for the section named by the discover_hot_media string.
			if(set.getChildren().size()!=0){
				Subscription s = (Subscription) set.getChildren().get(0);
				if(s.getType()==8){
					magItem.more.setVisibility(View.INVISIBLE);
				}else if(!TextUtils.isEmpty(set.getName()) && set.getName().equals(getResources().getString(R.string.discover_hot_media))){
					magItem.more.setVisibility(View.GONE);
				}
				else{
					magItem.more.setVisibility(View.VISIBLE);
				}
			}else{
				magItem.more.setVisibility(View.INVISIBLE);
				
			}
			
			// Sends a pingback, then opens the detail screen with the section id as a string.
			magItem.more.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PingBackBean pbb = new PingBackBean("011490011", "", "01149", "");
					PingBackUtil.JsonToString(pbb, getActivity());
					DiscoverDetailActivity.invoke(getActivity(), String.valueOf(set.getId()));
				}
			});
			return view;
		}
		
	}
	
	class MagItem
	{
		TextView title;
		ViewPager viewPager;
		MagPageView page;
		TextView more;
	}
	/**
	 * Builds the banner header; the gallery is stored in mTipGallery so the list's scroll listener
	 * can stop and start its timer.
	 */
	private View getBannerView(){
		final Banner banner = new Banner();
		View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_discover_banner, null);
		banner.gallery = (TipGallery) convertView.findViewById(R.id.discover_banner_gallery);
		banner.radio = (MagPageView) convertView.findViewById(R.id.discover_banner_count);
		banner.radio.setVisibility(View.VISIBLE);
		// A single banner needs no page indicator, so it is hidden but still takes its space.
		if(banners.size()==1){
			banner.radio.setVisibility(View.INVISIBLE);
		}
		banner.radio.setCount(banners.size());
		banner.gallery.setAdapter(new BannerAdapter());
		banner.gallery.init();
		banner.gallery.setSelection(bannerPosition);
		banner.radio.setSelected(bannerPosition);
		banner.gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				int i;
				// Gallery positions run past the item count when there are several banners, so
				// they are folded back with modulo; with 3 banners, position 7 selects indicator
				// 1.
				if (banners.size()>1){
				i = position%banners.size();}else{
				i = position;}
				banner.radio.setSelected(i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		banner.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicItem item;
				if(banners.size()>1){
				 item = banners.get(position%banners.size());}
				else{
					item = banners.get(position);
				}
				PingBackBean pbb = new PingBackBean("011490007", "", "01149", "");
				
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e44", item.getTitle());
				pbe.setMap("e48", item.getId() + "");
				PingBackUtil.JsonToString(pbb, getActivity());
				TopicItemClickUtil.onFocusClick(item, getActivity(), position,true,item.getBlockid());
				// The raw, unfolded position is kept so the rebuilt gallery reopens at the same
				// place in its long run.
				bannerPosition = position;
			}
		});
		mTipGallery = banner.gallery;
		return convertView;
	}
	
	/**banner item
	 *
	 */
	class BannerItem
	{
		ImageView imageView;
	}
	
	class Banner{
		TipGallery gallery;
		MagPageView radio;
	}
	
	class BannerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// With more than one banner the count is Integer.MAX_VALUE so the gallery can scroll
			// on endlessly, and each position maps to banner position % size; with one or none the
			// real count is used.
			return banners.size()>1?Integer.MAX_VALUE:banners.size();
		}

		@Override
		public Object getItem(int position) {
			TopicItem topicItem ;
			if(banners.size()>1){
				topicItem = banners.get(position%banners.size());}
			else{
				topicItem = banners.get(position);
			}
			return topicItem;
		}

		@Override
		public long getItemId(int position) {
			return banners.size()>1?position%banners.size():position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TopicItem topicItem ;
			if(banners.size()>1){
				topicItem = banners.get(position%banners.size());}
			else{
				topicItem = banners.get(position);
			}
			BannerItem bannerItem;
			if(convertView==null){
				bannerItem = new BannerItem();
				convertView = mLayoutInflater.inflate(R.layout.fragment_discover_banner_item, null);
				bannerItem.imageView = (ImageView) convertView.findViewById(R.id.discover_banner_image);
				// Each banner image is sized to the screen width with a height of 0.48 of it.
				bannerItem.imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(width,(int)(width*0.48f)));
				convertView.setTag(bannerItem);
			}else{
				bannerItem = (BannerItem) convertView.getTag();
			}
			
			if(URLUtil.isHttpUrl(topicItem.getImg()) || URLUtil.isHttpsUrl(topicItem.getImg())){
				
					VivaLog.d("DiscoverMagFragment", "mIsFling is: "+ mIsFling);
					// While the list moves the image is not loaded, so a recycled view can show
					// the previous banner's image until it is bound again.
					if (!mIsFling) {
						VivaGeneralUtil.downloadImage(getActivity(), bannerItem.imageView, topicItem.getImg(), 0, false);
					}
			}
			
			return convertView;
		}
		
	}
	
	
	
}
