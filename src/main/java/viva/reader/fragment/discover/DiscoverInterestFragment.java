/*
 * Shows a list of interest subscriptions, optionally topped by a looping image banner, and lets
 * the user open an entry or subscribe to and unsubscribe from it. The list comes from newInstance
 * or, if none was passed, from the user's second subscription set. Banners come from the first
 * block of the user's second banner set. onCreateView builds the ListView and adds the banner
 * header only when banners exist. onResume reloads both sources after a 100 ms delay and refreshes
 * the adapter, while row and banner clicks open screens, send pingback events and update
 * subscription counts and a shared focus-changed flag.
 */
package viva.reader.fragment.discover;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.discover.DiscoverViewPagerActivity;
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
import viva.reader.util.FileUtil;
import viva.reader.util.ImageDownloader;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;

public class DiscoverInterestFragment extends BaseFragment {
    /**
     * Rows shown by InterestAdapter, set by newInstance or initData; if it is still null after
     * initData, onCreateView returns no view at all.
     */
    public ArrayList<Subscription> interests;
	/**
	 * Starts empty so size checks work before initBanner runs; initBanner may replace it with the
	 * list held by the banner model itself.
	 */
	private ArrayList<TopicItem> banners = new ArrayList<TopicItem>();
	private ListView listView;
	private InterestAdapter interestAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Screen width in pixels, read in onCreateView; both the row logo size and the banner image
	 * size are derived from it.
	 */
	private int width;
    private ImageDownloader imageDownloader;
    private boolean isNight;
	private boolean hasBanner;
	/**
	 * Raw gallery position of the last clicked banner, reapplied to the gallery and indicator
	 * whenever getBannerView builds the header.
	 */
	private int bannerPosition;
	
	
	
	/**
	 * Stores the caller's list reference as is; passing null makes onCreateView fall back to the
	 * user's stored subscription data.
	 */
	public static DiscoverInterestFragment newInstance(ArrayList<Subscription> interests){
		DiscoverInterestFragment interestFragment = new DiscoverInterestFragment();
		interestFragment.interests = interests;
		return interestFragment;
	}
	public void updateUI(){
		
		if (interestAdapter != null) {
			interestAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		// Clears the shared flag that onCreateView and the delayed onResume task set to true while
		// this screen is shown.
		VivaApplication.isFromInternest = false;
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		VivaApplication.isFromInternest = true;
		isNight = VivaApplication.config.isNightMode();
		// Only loads from the user when no list was supplied through newInstance.
		if(interests == null){
			initData();
		}
		View layout = null;
		// If initData also found no matching set, the method returns null instead of a layout.
		if(interests != null){
			initBanner();
	        layoutInflater = LayoutInflater.from(getActivity());
			layout = inflater.inflate(R.layout.fragment_discover_interest, null);
			width = getActivity().getResources().getDisplayMetrics().widthPixels;
			imageDownloader = new ImageDownloader(getActivity(), FileUtil.instance().getImgDir());
			listView = (ListView) layout.findViewById(R.id.discover_list);
			// The header is added before setAdapter, which older ListView versions require; with
			// no banners no header is added at all.
			if(banners.size() > 0){
				listView.addHeaderView(getBannerView());
			}
			interestAdapter = new InterestAdapter();
			listView.setAdapter(interestAdapter);
		}
		return layout;
	}
	/**
	 * Takes the second root set, scans its children for the first one whose id is 1 and uses its
	 * children as the list. If no child matches, interests keeps its previous value.
	 */
	private void initData() {
		ArrayList<SubscriptionSet> rootData = (ArrayList<SubscriptionSet>)
		VivaApplication.getUser(getActivity()).getSubscriptionSet();
		// Guards against missing data: fewer than two root sets or a null second set leaves
		// interests untouched.
		if(rootData ==null || rootData.size() < 2 || rootData.get(1) == null){
			return;
		}
		ArrayList<SubscriptionSet> mData = (ArrayList<SubscriptionSet>) rootData.get(1).getChildren();
		for(int i = 0 ; i < mData.size() ;i++){
			int id = mData.get(i).getId();
			if(id == 1){
				interests = (ArrayList<Subscription>) mData.get(i).getChildren();
				// drop the "首选" entry from the interest list
				for (int j = 0; j < interests.size(); j++) {
					if (interests != null
							&& interests.size() > 0
							&& "首选".equals(interests.get(j)
									.getName())) {
						interests.remove(j);
					}
				}
				break;
			}
		}
	}
	/**
	 * getItem and getItemId return placeholders, so each row's clicks go through the listeners
	 * attached in getInterestView rather than a ListView item listener.
	 */
	class InterestAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return interests.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			return getInterestView(position, convertView, parent);
		}

		private View getInterestView(final int position, View convertView,
				ViewGroup parent) {
			ChildItem childItem = null;
			View view = convertView;
			// A recycled view is reused only if its id is the row layout's id; otherwise a fresh
			// row is inflated and its child views are cached in a ChildItem tag.
			if (view == null
					|| view.getId() != R.id.discover_interest_item_layout) {
				childItem = new ChildItem();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_discover_interest_child_item, null);
				childItem.logo = (ImageView) view
						.findViewById(R.id.discover_detail_detail_image);
				childItem.title = (TextView) view
						.findViewById(R.id.discover_detail_detail_title);
				childItem.desc = (TextView) view
						.findViewById(R.id.discover_detail_detail_count);
				childItem.isSub = (CheckBox) view
						.findViewById(R.id.discover_detail_detail_istrue);
				view.setTag(childItem);

			} else {
				childItem = (ChildItem) view.getTag();
			}
			// The logo is resized on every bind because the size depends on the current width
			// field.
			calImage(childItem.logo);
			final Subscription subscription = interests.get(position);
			childItem.title.setText(subscription.getName());
			// A negative subscriber count is shown as 0, the same rule the unsubscribe handler
			// applies.
			if(subscription.getSubcount() < 0){
				childItem.desc.setText("0"+getActivity().getResources().getString(R.string.sub_care_count));
			}else{
				childItem.desc.setText(subscription.getSubcount()
					+ getActivity().getResources().getString(R.string.sub_care_count));				
			}
			if(subscription.isIssubscribed()){
				childItem.isSub.setChecked(true);
			}else{
				childItem.isSub.setChecked(false);
			}
			// Passes a "transparent" option to the downloader; the day or night logo URL is chosen
			// from isNight, which is read once in onCreateView.
			Bundle imageLoaderBundle = new Bundle();
			imageLoaderBundle.putBoolean("transparent", true);
			if(isNight){
				imageDownloader.download(subscription.getLogoNight(),
						childItem.logo, imageLoaderBundle);	
			}
			else{
				imageDownloader.download(subscription.getLogoDay(),
						childItem.logo, imageLoaderBundle);	
			}
			// Listeners are reattached on every bind so a recycled row captures the subscription
			// and position it currently shows.
			view.setOnClickListener(getOnClickListener(subscription));
			childItem.isSub.setOnClickListener(getOnSubClickListener(subscription, childItem.isSub,childItem.desc,position));
			return view;
		}
	}

	/**
	 * Subscriptions of type 1 open InterestActivity with their id, type and user id; every other
	 * type opens BrandActivity with the whole subscription.
	 */
	private OnClickListener getOnClickListener(final Subscription subscription) {
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (subscription.getType() == 1) {// 栏目
					InterestActivity.invoke(getActivity(),
							subscription.getId(), subscription.getType(), subscription.getUser_id(), 1,"");
				} else {
					BrandActivity.invoke(getActivity(),
							subscription, false);
				}
				// Sends a click event with the name and an "id_type" key, so id 12 with type 1
				// gives "12_1".
				PingBackBean pbb = new PingBackBean("011490014", "", "01149", "");
				PingBackExtra pbe = new PingBackExtra();
				pbe.setMap("e44", subscription.getName());
				pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb,getActivity());
			}
		};
		return onClickListener;
	}
	/**
	 * Chooses subscribe or unsubscribe from the model's isIssubscribed, not from the CheckBox. A
	 * result of 1 counts as success and updates the count; any other result resets the box, which
	 * Android toggles by itself on click. For example, subscribing with count 5 shows 6 on
	 * success, while a failure leaves 5 and unchecks the box.
	 */
	private OnClickListener getOnSubClickListener(final Subscription subscription, final CheckBox checkBox, final TextView count, final int position){
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!subscription.isIssubscribed()){
					int type = VivaApplication.getUser(getActivity()).subscribe(subscription,getActivity(), getFragmentManager());
					if(type == 1){
						checkBox.setChecked(true);
						// Sets the application-wide flag other screens can read to learn that the
						// user's subscriptions changed.
						VivaApplication.getInstance().isFocusChanged = true;
						subscription.setSubcount(subscription.getSubcount() + 1);
						count.setText(subscription.getSubcount() + getActivity().getString(R.string.sub_care_count));
					}else{
						checkBox.setChecked(false);
					}
					PingBackBean pbb = new PingBackBean("011490012", "", "01149", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e44", subscription.getName());
					pbe.setMap("e45", position+"");
					pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,getActivity());
                    // A second event records the subscription id, name and type; e51 is "1" here
                    // for subscribe and "0" in the unsubscribe branch.
                    PingBackBean pbb2 = new PingBackBean("00021008", "", "", "");
                    PingBackExtra pbe2 = new PingBackExtra();
                    pbe2.setMap("e53",subscription.getId()+"");
                    pbe2.setMap("e44", subscription.getName());
                    pbe2.setMap("e61", "0");
                    pbe2.setMap("e66", subscription.getType() + "");
                    pbe2.setMap("e51", "1");
                    pbb2.setJsonBeanExtra(pbe2);
                    PingBackUtil.JsonToString(pbb2,getActivity());
				}else{
					int type = VivaApplication.getUser(getActivity()).unSubscribe(subscription,getActivity());
					if(type == 1){
						checkBox.setChecked(false);
						VivaApplication.getInstance().isFocusChanged = true;
						// Decrements the stored count, and the display clamps at 0, so
						// unsubscribing at count 0 stores -1 but shows "0".
						subscription.setSubcount(subscription.getSubcount() - 1);
						if(subscription.getSubcount() < 0){
							count.setText("0"+ getActivity().getString(R.string.sub_care_count));
						}else{
							count.setText(subscription.getSubcount() + getActivity().getString(R.string.sub_care_count));
						}
					}else{
						checkBox.setChecked(true);
					}
					PingBackBean pbb = new PingBackBean("011490013", "", "01149", "");
					PingBackExtra pbe = new PingBackExtra();
					pbe.setMap("e44", subscription.getName());
					pbe.setMap("e45", position+"");
					pbe.setMap("e48", subscription.getId()+"_"+subscription.getType());
					pbb.setJsonBeanExtra(pbe);
					PingBackUtil.JsonToString(pbb,getActivity());
                    PingBackBean pbb2 = new PingBackBean("00021008", "", "", "");
                    PingBackExtra pbe2 = new PingBackExtra();
                    pbe2.setMap("e53",subscription.getId()+"");
                    pbe2.setMap("e44", subscription.getName());
                    pbe2.setMap("e61", "0");
                    pbe2.setMap("e66", subscription.getType() + "");
                    pbe2.setMap("e51", "0");
                    pbb2.setJsonBeanExtra(pbe2);
                    PingBackUtil.JsonToString(pbb2,getActivity());
				}
			}
		};
		return onClickListener;
	}
	/**
	 * Runs its work 100 ms after resume. If the list is present but empty and
	 * DiscoverViewPagerActivity.discoverDataNeedClear is set, the list is collapsed to zero
	 * height. Otherwise it gets wrap_content height and the interest and banner data are reloaded
	 * before the adapter is refreshed.
	 */
	@Override
	public void onResume() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(interests != null && interests.size() == 0 && DiscoverViewPagerActivity.discoverDataNeedClear){
					if(listView != null)
					{
						LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
						listView.setLayoutParams(layout);
					}
					updateUI();
				}
				else{
					if(listView != null)
					{
						LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						listView.setLayoutParams(layout);
					}
					VivaApplication.isFromInternest = true;
					// initData replaces interests only when it finds the matching set, so a failed
					// reload keeps the rows already shown.
					initData();
					initBanner();
					updateUI();
				}
			}
		}, 100);
		super.onResume();
	}
	
	
	/**
	 * View holder stored as the row's tag so recycled rows skip findViewById.
	 */
	class ChildItem {
		ImageView logo;
		TextView title;
		TextView desc;
		CheckBox isSub;
	}

	/**
	 * Makes the logo 14% of screen width and 87% of that tall; on a 1080 px wide screen that is
	 * 151 px wide and 131 px high.
	 */
	private void calImage(ImageView imageView) {
		LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = (int) ((float) width * 0.14);
		layoutParams.height = (int) (((float) layoutParams.width) * 0.87);
		imageView.setLayoutParams(layoutParams);
	}
	/**
	 * Reads the first block of the second banner set and sets hasBanner when it has items. A null
	 * item list becomes an empty one, and missing sets or blocks leave banners as it was.
	 */
	private void initBanner() {
		ArrayList<BannerSetModel>  setModels = VivaApplication.getUser(getActivity()).getBannerSetModels();
		if(setModels !=null && setModels.size() >= 2 ){
			ArrayList<BannerBlockModel>  blockModels = setModels.get(1).getBannerBlockModels();
			if(blockModels !=null && blockModels.size() > 0 ){
				banners = blockModels.get(0).getBannerItemModels();
				if(banners!=null){
					if(banners.size() > 0){
						hasBanner = true;
					}
				}else{
					banners = new ArrayList<TopicItem>();
				}
			}
		}
	}
	/**
	 * Builds the banner header: a TipGallery over BannerAdapter plus a MagPageView indicator sized
	 * to the banner count and hidden for a single banner.
	 */
	private View getBannerView() {
		
		final Banner banner = new Banner();
		View convertView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_discover_banner, null);
		banner.gallery = (TipGallery) convertView
				.findViewById(R.id.discover_banner_gallery);
		banner.radio = (MagPageView) convertView
				.findViewById(R.id.discover_banner_count);
		convertView.setTag(banner);

		// set banner
		banner.radio.setVisibility(View.VISIBLE);
		if(banners.size() == 1){
			banner.radio.setVisibility(View.INVISIBLE);
		}
		banner.radio.setCount(banners.size());
		banner.gallery.setAdapter(new BannerAdapter());
		banner.gallery.init();
		// Restores the position of the last clicked banner so a rebuilt header opens where the
		// user left it.
		banner.gallery.setSelection(bannerPosition);
		banner.radio.setSelected(bannerPosition);
		banner.gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							final View view, int position, long id) {
						// Gallery positions run far past the list size, so they are mapped back by
						// modulo; with 3 banners, position 7 selects indicator index 1.
						int index = position;
						if (banners.size() > 1) {
							index = position % banners.size();
						}
						banner.radio.setSelected(index);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		banner.gallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent,
							final View v, int position, final long id) {
						TopicItem item = null;
						if (banners.size() > 1) {
							// Uses the same modulo mapping as the adapter, so the clicked item
							// matches the image shown.
							item = banners.get(position % banners.size());
						} else {
							item = banners.get(position);
						}
						PingBackBean pbb = new PingBackBean("011490007", "", "01149", "");
						PingBackExtra pbe = new PingBackExtra();
						pbe.setMap("e44", item.getTitle());
						pbe.setMap("e48", item.getId()+"");
						pbb.setJsonBeanExtra(pbe);
						PingBackUtil.JsonToString(pbb,getActivity());
						TopicItemClickUtil.onFocusClick(item, getActivity(), position, true,item.getBlockid());
						// Saves the raw gallery position, not the modulo index, because it is
						// later passed straight to setSelection.
						bannerPosition = position;
					}
				});

		return convertView;
	}

	class Banner {
		TipGallery gallery;
		MagPageView radio;
	}

	class BannerItem {
		ImageView imageView;
	}

	/**
	 * With more than one banner it reports Integer.MAX_VALUE items so the gallery can scroll
	 * endlessly, and every position maps back to a banner by modulo. With zero or one banner it
	 * reports the real count.
	 */
	class BannerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
		}

		@Override
		public Object getItem(int position) {
			if (banners.size() > 1) {
				return banners.get(position % banners.size());
			} else {
				return banners.get(position);
			}

		}

		@Override
		public long getItemId(int position) {
			if (banners.size() > 1) {
				return position % banners.size();
			} else {
				return position;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TopicItem topicItem = null;
			if (banners.size() > 1) {
				topicItem = banners.get(position % banners.size());
			} else {
				topicItem = banners.get(position);
			}
			BannerItem bannerItem = null;
			if (convertView == null) {
				bannerItem = new BannerItem();
				convertView = layoutInflater.inflate(
						R.layout.fragment_discover_banner_item, null);
				bannerItem.imageView = (ImageView) convertView
						.findViewById(R.id.discover_banner_image);
				// Sizes each banner to full screen width and 48% of it in height; a 1080 px screen
				// gives 1080 by 518 px.
				bannerItem.imageView.setLayoutParams(new Gallery.LayoutParams(
						width, (int) ((float) width * 0.48f)));
				convertView.setTag(bannerItem);
			} else {
				bannerItem = (BannerItem) convertView.getTag();
			}

			// Only http and https image URLs are loaded; for any other value the recycled
			// ImageView keeps whatever it showed before.
			if (URLUtil.isHttpUrl(topicItem.getImg()) || URLUtil.isHttpsUrl(topicItem.getImg())) {
				VivaGeneralUtil
						.downloadImage(getActivity(), bannerItem.imageView,
								topicItem.getImg(), 0, false);
			}
			return convertView;
		}

	}

}
