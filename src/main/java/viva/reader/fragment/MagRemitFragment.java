/*
 * Shows a scrolling list of magazine subscription groups in which each row shows up to three
 * subscriptions with covers, subscriber counts and subscribe checkboxes, optionally topped by a
 * looping banner gallery of topic items. Rows come from the logged-in user's subscription sets, a
 * static cache on VivaApplication, or a network request. requestMagList posts its parsed result to
 * the UI thread, which stores it in mData and the cache before refreshViews loads banners,
 * attaches the header and adapter, and notifies. Subscribe toggles update the Subscription object
 * and the matching entry in the user's cached tree, while runOnMainThread switches progress and
 * error views by STATE_ code.
 */
package viva.reader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.SubSetActivity;
import viva.reader.activity.SubsActivity;
import viva.reader.home.TopicActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.MagazineActivity;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpRequest.OnHttpResponse;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.Log;
import viva.reader.util.LoggerUtil;
import viva.reader.util.TagUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.MagPageView;
import viva.reader.widget.TipGallery;
import viva.reader.widget.ToastUtils;

/**
 * The lint check is suppressed because the fragment also has a constructor that takes data; a
 * fragment the framework recreates goes through the no-argument constructor, so mData starts null
 * and is filled by loadSubscriptions or the request.
 */
@SuppressLint("ValidFragment")
public class MagRemitFragment extends BaseFragment implements
		OnClickListener{
	/**
	 * Inflated only once and kept across onCreateView calls, so a recreated view reuses the same
	 * hierarchy, including headers already added to the list.
	 */
	View mRootView;
	ListView mListView;

	/**
	 * Backs MagAdapter, one SubscriptionSet per row; getCount calls size() on it, so it must be
	 * non-null once the adapter is set, which loadSubscriptions guarantees.
	 */
	public ArrayList<SubscriptionSet> mData;
	/**
	 * Type code compared with Subscription.getType(); a first child of this type gives its row a
	 * shorter page layout and hides the "more" label.
	 */
	public static final int MEDIA = 8;
	public static final int MAG = 2;

	private TextView mNetErrorText;
	private ImageView mNetErrorImage;
	private LinearLayout mNetErrorLayout;
	private MagAdapter mMagAdapter;

	private LinearLayout mProgressBar;
	ImageView mToTopImage;
	/**
	 * Banner items read by BannerAdapter through modulo indexing; loadBanners replaces the list
	 * but never leaves it null.
	 */
	ArrayList<TopicItem> mTopicItems = new ArrayList<TopicItem>();
	TipGallery mBannerGallery = null;
	/**
	 * Set true by loadBanners once items exist and never reset here; onScroll only tracks
	 * positions while it is true.
	 */
	private boolean mHasBanner;

	Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Screen width from the app config; every row height, cover size, banner size and page index
	 * here is derived from it.
	 */
	private int mScreenWidth;

	/**
	 * Last banner index selected in the gallery, already reduced modulo the item count; used for
	 * the pingback position of subscription clicks.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Written in two ways: onScroll stores a pixel offset in it, while onItemSelected stores the
	 * raw gallery position; createBannerHeader restores the gallery selection from it.
	 */
	int mBannerPosition;
	/**
	 * Page number sent in the banner-click pingback, derived from mBannerPosition divided by
	 * screen width.
	 */
	int mPageIndex = 0;

	boolean mNeedScroll = false;
	/**
	 * True only while the list flings; BannerAdapter skips image loads during that time.
	 */
	boolean mIsFling;

	/**
	 * Codes passed to runOnMainThread, each mapping to one view state in its switch;
	 * requestMagList passes the literal 1, which equals STATE_LOADING.
	 */
	private final int STATE_LOADING = 1;
	private final int STATE_SUCCESS = 2;
	private final int STATE_EMPTY = 3;
	private final int STATE_FAILED = 4;
	private final int STATE_NET_ERROR = 5;

	/**
	 * Used when the framework recreates the fragment; mData then stays null until loaded.
	 */
	public MagRemitFragment() {
	}
	public MagRemitFragment(ArrayList<SubscriptionSet> mData) {
		this.mData = mData;
	}


	/**
	 * No-op until setupList has created the adapter, so calling it before the list is set up is
	 * harmless.
	 */
	public void updateUI() {
		if (mMagAdapter != null) {
			mMagAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Prefers the user's own sets; when those are null or empty it falls back to the
	 * application-wide cache, then to a new empty list, so mData is never null afterwards.
	 * Non-empty user data is written into the cache, so a later empty user list still shows the
	 * last non-empty sets.
	 */
	private void loadSubscriptions() {
		mData = VivaApplication.getUser(getActivity()).getSubscriptionSet();
		if (mData == null || mData.size() == 0) {
			// 读缓存
			if(VivaApplication.mData != null){
				mData = VivaApplication.mData;
			}else {
				mData = new ArrayList<SubscriptionSet>();
			}
		} else {
			// 写缓存
			VivaApplication.mData = mData;
		}

	}

	/**
	 * When the user has no banner block, mTopicItems keeps its previous value; a null item list
	 * becomes empty, and only a non-empty one turns mHasBanner on.
	 */
	private void loadBanners() {
		TopicBlock topicBlock = VivaApplication.getUser(getActivity())
				.getMagBannerList();
		if (topicBlock != null) {
			mTopicItems = topicBlock.getTopicItems();
			if (mTopicItems == null) {
				mTopicItems = new ArrayList<TopicItem>();
			} else {
				if (mTopicItems.size() > 0) {
					mHasBanner = true;
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Cached because click listeners and adapters use mActivity to start activities and read
		// resources.
		mActivity = getActivity();
		mInflater = LayoutInflater.from(mActivity);
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_discover_mag, null);
		}

		mScreenWidth = VivaApplication.config.getWidth();
		initViews();
		return mRootView;
	}

	private void initViews() {
		mListView = (ListView) mRootView.findViewById(R.id.discover_mag_list);
		// The spacer header is added only inside MagazineActivity, and only once because the view
		// may be reused; setupList also checks the header count before adding its banner header.
		if (mActivity instanceof MagazineActivity && mListView.getHeaderViewsCount() == 0) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View view = inflater.inflate(R.layout.stance_view, null);
			mListView.addHeaderView(view);
		}
		mNetErrorLayout = (LinearLayout) mRootView
				.findViewById(R.id.discover_net_error_layout);

		// Hidden at start; initCreate shows it when offline without subscriptions, and the error
		// views below retry the request through onClick.
		mNetErrorLayout.setVisibility(View.GONE);
		mNetErrorImage = (ImageView) mRootView
				.findViewById(R.id.discover_net_error_image);
		mNetErrorText = (TextView) mRootView
				.findViewById(R.id.discover_net_error_flush_text);
		mNetErrorImage.setOnClickListener(this);
		mNetErrorText.setOnClickListener(this);

		mProgressBar = (LinearLayout) mRootView.findViewById(R.id.progressbar);
		mToTopImage = (ImageView) mRootView.findViewById(R.id.channel_toTop_img);
		// Hidden until onScroll sees the first visible item beyond index 2.
		mToTopImage.setVisibility(View.GONE);
		mToTopImage.setOnClickListener(this);

		// On first show, or when the login did not change, loading starts from scratch; after a
		// login change the new user's data is reloaded and the change flag cleared.
		if (MagazineActivity.isFirst) {
			initCreate();
		} else {
			// loadSubscriptions must run before initCreate so mData holds the new user's sets when
			// refreshViews checks it.
			if (MagazineActivity.isChangeLogin) {
				loadSubscriptions();
				initCreate();
				MagazineActivity.isChangeLogin = false;
			} else {
				initCreate();
			}
		}
	}

	/**
	 * Four cases: online without user subscriptions requests them, online with them refreshes,
	 * offline with them refreshes from local data, offline without them shows the error layout.
	 * hasSubscriptions checks the user's list only, so cached data alone still triggers a request
	 * when online.
	 */
	public void initCreate() {
		if(NetworkUtil.isNetConnected(getActivity())){
			if (!hasSubscriptions()) {
				requestMagList();
			} else {
				refreshViews();
			}
		}else{
			if(hasSubscriptions()){
				refreshViews();
			}else{
				hideProgress();
				mNetErrorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the list from current data. Visibility is decided from mData as it stands before
	 * the reload below. loadBanners must run before setupList because the banner header is only
	 * added, and sized, from mTopicItems.
	 */
	final void refreshViews() {
		if (mData != null && mData.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
		}
		if (mData == null || mData.size() == 0) {
			loadSubscriptions();
		}
		loadBanners();
		setupList();
		updateUI();
	}

	/**
	 * The banner header is added only when items exist and the list has no header yet; the adapter
	 * is created once and reused, while the scroll listener is replaced on every call.
	 */
	private void setupList() {
		if (mTopicItems.size() > 0 && mListView.getHeaderViewsCount() == 0) {
			mListView.addHeaderView(createBannerHeader());
		}
		if (mMagAdapter == null) {
			mMagAdapter = new MagAdapter();
			mListView.setAdapter(mMagAdapter);
		}

		// Reset because the new listener starts without having seen a fling.
		mIsFling = false;
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mIsFling = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					mIsFling = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only tracks positions when a banner exists and the first visible item is past
				// the header. Example: child height 300, firstVisibleItem 3 and top -120 give 300
				// * 2 + 120 = 720; with a 720 screen width the remainder is 0, so mPageIndex
				// becomes 720 / 720 + 1 = 2.
				if (mHasBanner && firstVisibleItem > 0) {
					View view = mListView.getChildAt(0);
					mBannerPosition = view.getHeight() * (firstVisibleItem - 1)
							+ Math.abs(view.getTop());
					// Shown after more than two items have scrolled off; onClick and
					// setListViewPos hide it again.
					if (firstVisibleItem > 2) {
						mToTopImage.setVisibility(View.VISIBLE);
					}
					if (mBannerPosition % mScreenWidth == 0) {
						mPageIndex = mBannerPosition / mScreenWidth + 1;
					}
				}
			}
		});
	}

	/**
	 * Runs on every resume and reloads user or cached data and banners. The error layout is shown
	 * only after the first resume, and isFirst is cleared after being checked, so the next
	 * initViews takes the non-first branch.
	 */
	@Override
	public void onResume() {
		loadSubscriptions();
		if (!MagazineActivity.isFirst
				&& (mData == null || mData.size() == 0)) {
			showLoadError();
		}
		loadBanners();
		updateUI();
		MagazineActivity.isFirst = false;
		super.onResume();
	}

	// --------- Banner ---------
	private View createBannerHeader() {
		// Builds the banner header and wires its gallery listeners; the gallery is kept in
		// mBannerGallery.
		final BannerHolder holder = new BannerHolder();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.fragment_discover_banner, null);

		holder.gallery = (TipGallery) view
				.findViewById(R.id.discover_banner_gallery);

		holder.pageIndicator = (MagPageView) view
				.findViewById(R.id.discover_banner_count);
		holder.pageIndicator.setVisibility(View.VISIBLE);
		// A single banner hides the indicator but keeps its space, since INVISIBLE still takes
		// part in layout.
		if (mTopicItems.size() == 1) {
			holder.pageIndicator.setVisibility(View.INVISIBLE);
		}
		holder.pageIndicator.setCount(mTopicItems.size());
		holder.gallery.setAdapter(new BannerAdapter());
		holder.gallery.init();
		// Selection and indicator are restored from the same raw mBannerPosition value.
		holder.gallery.setSelection(mBannerPosition);
		holder.pageIndicator.setSelected(mBannerPosition);
		holder.gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// mPageIndex is computed from the previous mBannerPosition before it is
				// overwritten with the raw position. Example: with 3 items, position 7 becomes
				// index 7 % 3 = 1 for the indicator and mCurrentIndex.
				mPageIndex = mBannerPosition / mScreenWidth + 1;
				mBannerPosition = position;
				position = position % mTopicItems.size();
				mCurrentIndex = position;
				holder.pageIndicator.setSelected(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		holder.gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Literal button code sent with the banner-click pingback.
				String pingbackButton = "01153";

				Intent i = new Intent();

				// Looping gallery positions exceed the item count, so they are mapped back; with 3
				// items, position 502 gives 502 % 3 = 1, the second item.
				position = position % mTopicItems.size();

				TopicItem item = mTopicItems.get(position);

				// Changes the TopicItem held in mTopicItems itself, so later reads of that item
				// also see -1.
				item.setChannel(-1);
				item.setSubChannel(-1);
				Bundle b = new Bundle();
				b.putSerializable(TagUtil.TAG_INTENT_TOPICITEM, item);
				i.setClass(mActivity, ArticleActivity.class);
				i.putExtras(b);

				PingBackBean bean = new PingBackBean(
						PingBackBean.CLICK_EVENT_POSITION_EFFECT,
						String.valueOf(mPageIndex),
						PingBackBean.MAGAZINE_PAGE_NUMBER,
						pingbackButton);
				// The pingback is sent before the article activity starts, reporting the current
				// mPageIndex.
				PingBackUtil.JsonToString(bean, mActivity);
				mActivity.startActivity(i);
			}
		});

		mBannerGallery = holder.gallery;
		return view;
	}

	// ---------- Mag ---------
	class MagAdapter extends BaseAdapter {
		/**
		 * Shared by all getView calls and reassigned on each bind, so it only refers to the row
		 * being bound; the listeners capture set rather than this field.
		 */
		MagItemHolder viewHolder;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			return bindView(position, view, parent);
		}

		/**
		 * A convert view is reused only when its id matches the row layout root; otherwise a fresh
		 * row and holder are made. bindMagViews gets 2 here, not MEDIA, so covers take the taller
		 * ratio: a 720 width gives 201 x 267.
		 */
		private View bindView(final int position, View view, ViewGroup parent) {
			if (view != null
					&& view.getId() == R.id.discover_mag_item_layout) {
				viewHolder = (MagItemHolder) view.getTag();
			} else {
				viewHolder = new MagItemHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_discover_mag_item, null);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.pageLayout = (LinearLayout) view
						.findViewById(R.id.mag_page_layout);
				viewHolder.holder = new MagViewHolder();
				bindMagViews(viewHolder.pageLayout, viewHolder.holder, 2);
				viewHolder.more = (TextView) view.findViewById(R.id.more);
				view.setTag(viewHolder);
			}

			final SubscriptionSet set = mData.get(position);
			viewHolder.title.setText(set.getName());

			// The first child's type decides the page height; with a 720 width, MEDIA gives 331
			// (720 * 0.46) and other types 475 (720 * 0.66).
			if (set.getChildCount() > 0 && set.getChildren().size() > 0) {
				viewHolder.pageLayout.setVisibility(View.VISIBLE);
				// The first child is cast to Subscription, so this row expects leaf subscriptions
				// as children; a nested SubscriptionSet here would throw ClassCastException.
				Subscription v = (Subscription) set.getChildren().get(0);
				ViewGroup.LayoutParams layoutParams = viewHolder.pageLayout
						.getLayoutParams();
				if (v.getType() == MEDIA) {
					layoutParams.width = mScreenWidth;
					layoutParams.height = (int) (mScreenWidth * 0.46);
					viewHolder.pageLayout.setLayoutParams(layoutParams);
				} else {
					layoutParams.width = mScreenWidth;
					layoutParams.height = (int) (mScreenWidth * 0.66);
				}
				initMagLayout(viewHolder.pageLayout,
						(ArrayList) set.getChildren(),
						viewHolder.holder);
			} else {
				viewHolder.pageLayout.setVisibility(View.GONE);
			}

			// The "more" label keeps its space but is hidden when there are no children or the
			// first child is MEDIA, is removed for a named first row, and shows otherwise.
			if (set.getChildCount() == 0 || set.getChildren() == null
					|| set.getChildren().size() <= 0) {
				viewHolder.more.setVisibility(View.INVISIBLE);
			} else {
				if (((Subscription) set.getChildren().get(0)).getType() == MEDIA) {
					viewHolder.more.setVisibility(View.INVISIBLE);
				} else {
					if (!TextUtils.isEmpty(set.getName()) && position == 0) {
						viewHolder.more.setVisibility(View.GONE);
					} else {
						viewHolder.more.setVisibility(View.VISIBLE);
					}
				}
			}

			// Replaced on every bind so a recycled row opens the set it currently shows.
			viewHolder.more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (set == null)
						return;
					Intent intent = new Intent();
					intent.setClass(mActivity, SubSetActivity.class);
					intent.putExtra(TagUtil.TAG_INTENT_SUBSCRIPTIONSET, set);
					startActivity(intent);
				}
			});
			
			return view;

		}

	}

	/**
	 * Fills up to three slots from the first three entries; extra entries are ignored and missing
	 * slots turn invisible. The list must be non-empty, since get(0) throws otherwise; bindView
	 * only calls this with children. A null first entry rebinds nothing, so a recycled row keeps
	 * its old content.
	 */
	public void initMagLayout(LinearLayout linear,
			ArrayList<Subscription> list, MagViewHolder holder) {
		Subscription left = list.get(0);
		if (left != null) {
			GlideUtil.loadImage(this,left.getLogo(), 0.1f, 0,holder.leftCover, null);
			holder.leftTitle.setText(left.getName());
			// Subscriber count followed by a resource suffix.
			holder.leftDesc.setText(left.getSubcount()
					+ getActivity().getResources().getString(
							R.string.sub_count));
			holder.leftCheck.setOnClickListener(createSubscribeListener(left,
					holder.leftCheck, holder.leftDesc, 0));
			holder.leftCover.setOnClickListener(createItemClickListener(left));
			// The checked state is set from the model on each bind because rows are recycled and
			// may show a previous subscription's state.
			if (left.isIssubscribed()) {
				holder.leftCheck.setChecked(true);
			} else {
				holder.leftCheck.setChecked(false);
			}
			if (1 < list.size()) {
				holder.middleLayout.setVisibility(View.VISIBLE);
				Subscription middle = list.get(1);
				GlideUtil.loadImage(this,middle.getLogo(), 0.1f, 0,
						holder.middleCover, null);
				holder.middleTitle.setText(middle.getName());
				holder.middleDesc.setText(middle.getSubcount()
						+ mActivity.getResources().getString(
								R.string.sub_count));
				holder.middleCover.setOnClickListener(createItemClickListener(middle));
				holder.middleCheck.setOnClickListener(createSubscribeListener(
						middle, holder.middleCheck, holder.middleDesc, 1));
				if (middle.isIssubscribed()) {
					holder.middleCheck.setChecked(true);
				} else {
					holder.middleCheck.setChecked(false);
				}
			} else {
				// Hides the slot, which the branch above makes visible again, so a recycled row
				// with fewer entries does not keep stale slots showing.
				holder.middleLayout = (RelativeLayout) linear
						.findViewById(R.id.middle);
				holder.middleLayout.setVisibility(View.INVISIBLE);
			}
			if (2 < list.size()) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				Subscription right = list.get(2);
				GlideUtil.loadImage(this,right.getLogo(), 0.1f, 0,
						holder.rightCover, null);
				holder.rightTitle.setText(right.getName());
				holder.rightDesc.setText(right.getSubcount()
						+ mActivity.getResources().getString(
								R.string.sub_count));
				holder.rightCover.setOnClickListener(createItemClickListener(right));
				holder.rightCheck.setOnClickListener(createSubscribeListener(
						right, holder.rightCheck, holder.rightDesc, 2));
				if (right.isIssubscribed()) {
					holder.rightCheck.setChecked(true);
				} else {
					holder.rightCheck.setChecked(false);
				}
			} else {
				holder.rightLayout = (RelativeLayout) linear
						.findViewById(R.id.right);
				holder.rightLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Views of the three slots in one row, looked up once per inflated row by bindMagViews.
	 */
	class MagViewHolder {
		RelativeLayout leftLayout;
		ImageView leftCover;
		TextView leftTitle;
		TextView leftDesc;
		CheckBox leftCheck;

		RelativeLayout middleLayout;
		ImageView middleCover;
		TextView middleTitle;
		TextView middleDesc;
		CheckBox middleCheck;

		RelativeLayout rightLayout;
		ImageView rightCover;
		TextView rightTitle;
		TextView rightDesc;
		CheckBox rightCheck;

	}

	/**
	 * pagerWidth is only compared with MEDIA in resizeCover; it is not a width.
	 */
	private void bindMagViews(View view, MagViewHolder holder, int pagerWidth) {

		holder.leftLayout = (RelativeLayout) view.findViewById(R.id.left);

		holder.leftCover = (ImageView) view.findViewById(R.id.left_mag);
		holder.leftTitle = (TextView) view.findViewById(R.id.left_mag_title);
		holder.leftDesc = (TextView) view.findViewById(R.id.left_mag_desc);
		holder.leftCheck = (CheckBox) view.findViewById(R.id.left_mag_sub);
		resizeCover(holder.leftCover, pagerWidth);

		holder.middleLayout = (RelativeLayout) view.findViewById(R.id.middle);

		holder.middleCover = (ImageView) view.findViewById(R.id.middle_mag);
		holder.middleTitle = (TextView) view
				.findViewById(R.id.middle_mag_title);
		holder.middleDesc = (TextView) view.findViewById(R.id.middle_mag_desc);
		holder.middleCheck = (CheckBox) view.findViewById(R.id.middle_mag_sub);
		resizeCover(holder.middleCover, pagerWidth);

		holder.rightLayout = (RelativeLayout) view.findViewById(R.id.right);

		holder.rightCover = (ImageView) view.findViewById(R.id.right_mag);
		holder.rightTitle = (TextView) view.findViewById(R.id.right_mag_title);
		holder.rightDesc = (TextView) view.findViewById(R.id.right_mag_desc);
		holder.rightCheck = (CheckBox) view.findViewById(R.id.right_mag_sub);
		resizeCover(holder.rightCover, pagerWidth);

	}

	/**
	 * Cover width is 28% of the screen; MEDIA uses a 0.63 height ratio and any other value 1.33.
	 * Example: width 720 gives 201, then 126 or 267 high.
	 */
	private void resizeCover(ImageView cover, final int pagerWidth) {
		ViewGroup.LayoutParams lp = cover.getLayoutParams();
		if (pagerWidth == MEDIA) {
			lp.width = (int) (mScreenWidth * 0.28);
			lp.height = (int) (lp.width * 0.63);
		} else {
			lp.width = (int) (mScreenWidth * 0.28);
			lp.height = (int) (lp.width * 1.33);
		}
		cover.setLayoutParams(lp);
	}
	

	/**
	 * CompoundButton toggles itself before this listener runs, so when offline the toggle is
	 * undone and a toast shown. When online, the new state comes from the model flag, not the
	 * checkbox, and is pushed into the user's cached tree and logged; leftOrRight is not read.
	 */
	private OnClickListener createSubscribeListener(final Subscription item,
			final CheckBox subBtn, final TextView subCount, int leftOrRight) {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!NetworkUtil.isNetConnected(getActivity())) {
					subBtn.setChecked(!subBtn.isChecked());
					ToastUtils.instance().showTextToast(
							R.string.network_not_available);
					return;

				} 

				if (item.isIssubscribed()) {
					item.setIssubscribed(false);
					subBtn.setChecked(false);
				} else {
					item.setIssubscribed(true);
					subBtn.setChecked(true);
				}

				// 在用户本地缓存中更新数据
				updateSubscription(item, item.isIssubscribed());
				
				if (item.isIssubscribed()) {
					LoggerUtil.addAfSubsEvents(mActivity, item.getId() + "",
							item.getName());
				} else {
					LoggerUtil.addUnSubsEvents(item.getId() + "");
				}
			}

		};
	}

	/**
	 * Walks every top-level set of the user's data; an exception from getUser is printed and
	 * leaves data null, which returns early. The loop goes on after a match, so each top-level set
	 * can update one matching entry.
	 */
	private void updateSubscription(Subscription subItem, boolean issubscribed) {
		ArrayList<SubscriptionSet> data = null;
		try {
			data = VivaApplication.getUser(getActivity())
					.getSubscriptionSet();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		if (data == null || data.size() == 0) {
			return;
		}
		for (SubscriptionSet subSet : data) {
			// 在当前一级组中找到对应的二级
			if (subSet == null) {
				continue;
			}
			// 不断往下循环，直到找到对应的频道
			updateChildSubscription(subSet, subItem, issubscribed);
		}
	}

	/**
	 * Whether children are nested sets or leaves is decided by the type of the first child only.
	 * Nested sets are searched depth-first, stopping at the first true; leaves are matched by id.
	 * Returns false for an empty set or when nothing matches.
	 */
	private boolean updateChildSubscription(SubscriptionSet subSet,
											Subscription subscription, boolean issubscribed) {
		boolean result = false;
		if (subSet.getChildren() == null || subSet.getChildren().size() <= 0) {
			return false;
		}

		if (subSet.getChildren().get(0) instanceof SubscriptionSet) {
			for (int i = 0; i < subSet.getChildren().size(); i++) {
				result = updateChildSubscription(
						(SubscriptionSet) subSet.getChildren().get(i),
						subscription, issubscribed);
				if (result) {
					return true;
				}
			}
		} else {
			for (int i = 0; i < subSet.getChildren().size(); i++) {
				if (((Subscription) subSet.getChildren().get(i)).getId() == subscription
						.getId()) {
					((Subscription) subSet.getChildren().get(i))
							.setIssubscribed(issubscribed);
					return true;
				}
			}
		}

		return result;
	}
	


	/**
	 * Topic subscriptions open TopicActivity with a from-code of 8 and send a pingback whose
	 * position is mCurrentIndex * 3 + mCurrentIndex, e.g. index 2 gives "8"; any other type opens
	 * SubsActivity.
	 */
	private View.OnClickListener createItemClickListener(
			final Subscription mSubscription) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSubscription == null)
					return;

				if (mSubscription.getType() == Subscription.TOPIC_TYPE) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putSerializable(TagUtil.TAG_INTENT_SUBSCRIPTION,
							mSubscription);
					b.putInt(TagUtil.TAG_INTENT_FROM, 8);
					i.putExtras(b);
					i.setClass(mActivity, TopicActivity.class);
					startActivity(i);
					PingBackBean bean = new PingBackBean(PingBackBean.CLICK_EVENT_POSITION_EFFECT,
							String.valueOf(mCurrentIndex * 3 + mCurrentIndex),PingBackBean.MAGAZINE_PAGE_NUMBER,PingBackBean.CHANNEL_CLICK_PINGBACK_02);
					PingBackUtil.JsonToString(bean, mActivity);
					return;
				}

				else {

					Intent magIntent = new Intent(mActivity,
							SubsActivity.class);
					magIntent.putExtra(TagUtil.TAG_INTENT_SUBSCRIPTION,
							mSubscription);
					mActivity.startActivity(magIntent);
				}
			}
		};
	}

	// --------- Banner Holder ----------
	class BannerHolder {

		TipGallery gallery;

		MagPageView pageIndicator;

	}

	/**
	 * Kept in a tag keyed by the banner item layout id, which bindView's plain tag does not use.
	 */
	class BannerItemHolder {
		ImageView cover;
	}

	class MagItemHolder {
		TextView title;
		LinearLayout pageLayout;
		MagViewHolder holder;
		TextView more;
	}

	class BannerAdapter extends BaseAdapter {

		// With more than one banner, extra items let the gallery keep looping
		@Override
		public int getCount() {
			// Example: 3 items give 503 positions for looping; one item gives 1 and no looping;
			// none gives 0.
			return mTopicItems.size() > 1 ? mTopicItems.size() + 500
					: mTopicItems.size();
		}

		@Override
		public Object getItem(int position) {
			// With 3 items, position 500 returns item 500 % 3 = 2.
			return mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids repeat every item-count positions, so several positions share one id.
			return mTopicItems.size() > 1 ? position % mTopicItems.size()
					: position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			TopicItem item;

			if (mTopicItems.size() > 1) {
				item = mTopicItems.get(position % mTopicItems.size());
			} else {
				item = mTopicItems.get(position);
			}

			BannerItemHolder holder;

			// New banner views are sized to full width and 48% of it in height; a 720 width gives
			// 345.
			if (view == null) {
				holder = new BannerItemHolder();
				view = mInflater.inflate(R.layout.fragment_discover_banner_item,
						null);

				holder.cover = (ImageView) view
						.findViewById(R.id.discover_banner_image);
				holder.cover
						.setLayoutParams(new Gallery.LayoutParams(mScreenWidth,
								(int) (mScreenWidth * 0.48f)));

				view.setTag(R.layout.fragment_discover_banner_item, holder);
			} else {
				holder = (BannerItemHolder) view
						.getTag(R.layout.fragment_discover_banner_item);
			}

			// Only http or https URLs are loaded. While the list flings the load is skipped, so a
			// recycled view keeps its previous image until bound again.
			if (URLUtil.isNetworkUrl(item.getImg())) {
				VivaLog.d("DiscoverMagFragment",
						"mIsFling is: " + mIsFling);
				if (!mIsFling) {
					GlideUtil.loadImage(MagRemitFragment.this,
							item.getImg(), 0.1f, 0, holder.cover, null);
				}
			}
			return view;
		}
	}

	/**
	 * The error layout is hidden first so it never shows together with the progress view.
	 */
	public void showProgress() {
		mNetErrorLayout.setVisibility(View.GONE);

		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() != View.VISIBLE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideProgress() {
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same as showLoadError but also shows a toast.
	 */
	public void showNetError() {
		hideProgress();
		mNetErrorLayout.setVisibility(View.VISIBLE);
		ToastUtils.instance().showTextToast(R.string.network_not_available);
	}

	public void showLoadError() {
		hideProgress();
		mNetErrorLayout.setVisibility(View.VISIBLE);
	}

	public void hideNetError() {
		mNetErrorLayout.setVisibility(View.GONE);
		hideProgress();
	}

	/**
	 * Both error views retry the request. The to-top button sends a pingback and lets
	 * MagazineActivity scroll when hosted there, otherwise selects list position 0; it is hidden
	 * either way.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			requestMagList();
			break;
		case R.id.channel_toTop_img:
			if (getActivity() instanceof MagazineActivity) {
				PingBackBean bean = new PingBackBean(
						"011550010", "",
						"01153",
						"01153");
				PingBackUtil.JsonToString(bean, mActivity);
				((MagazineActivity) getActivity()).scrollTop();
			} else {
				setListViewPos(0);
			}
			mToTopImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks only at the logged-in user's sets, not at mData or the cache; a null user gives false.
	 */
	private boolean hasSubscriptions() {
		boolean result = false;
		Login user = VivaApplication.getUser(getActivity());
		if (user == null) {
			Log.d("info", "user==null \t ");
		} else {
			Log.d("info", "user=id \t " + user.getUid());
			ArrayList<SubscriptionSet> setList = user.getSubscriptionSet();
			if (setList != null && setList.size() > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True once mData is assigned, even to an empty list.
	 */
	public boolean isHasData() {
		return mData != null;
	}

	@Override
	public void setListViewPos(int pos) {
		// Jumps without animation and hides the to-top button.
		mListView.setSelection(pos);
		mToTopImage.setVisibility(View.GONE);
	}

	public boolean isNeedScroll() {
		return mNeedScroll;
	}

	// 获取杂志列表
	private void requestMagList() {
		// When the "firststartdiscover" preference is true, it returns before any request or view
		// change; it defaults to false. Otherwise loading is shown and a GET is sent. A null,
		// failed or empty-body response posts STATE_FAILED, an empty parse posts STATE_EMPTY, and
		// parsed data goes straight to the UI thread rather than through STATE_SUCCESS.
		boolean requestFlag = getActivity().getSharedPreferences(
				"viva_setting.xml", 0).getBoolean(
				"firststartdiscover", false);
		if (requestFlag) {
			return;
		}

		runOnMainThread(1);

		String url = HttpHelper.URL_HEAD_MAG;
		String params = HttpReq.addTaskParams(getActivity(), -1, -1);
		VivaHttpRequest request = new VivaHttpRequest(url + params,
				VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpResponse() {
			@Override
			public void onResponse(VivaHttpResponse response) {
				if (response != null
						&& response.getHttpCode() == VivaHttpResponse.RESPONSE_CODE_SUCCESS
						&& !TextUtils.isEmpty(response.getContent())) {

					final ArrayList<SubscriptionSet> set = HttpReq
							.parseSubscriptionSets(response);

					if (set == null || set.size() == 0) {
						runOnMainThread(STATE_EMPTY); // 网络空数据回调
						return;
					}
					// mData is replaced on the UI thread, where refreshViews notifies the adapter
					// that reads the same field; it is also cached, so onResume reads it back.
					Activity activity = getActivity();
					// A detached fragment drops the result, so neither mData nor the cache is
					// updated.
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mData = set;
							VivaApplication.mData = set;
							hideNetError();
							refreshViews(); // 网络正确返回数据
						}
					});
				} else {
					runOnMainThread(STATE_FAILED);
				}
			}
		});
		// Sent with the application context rather than the fragment's activity.
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}

	// Moves the given loading state of the magazine list onto the UI thread
	public void runOnMainThread(final int stateFlag) {
		// Each call starts its own thread only to post to the UI thread, so states posted in quick
		// succession are not guaranteed to run in call order. If the fragment is detached when the
		// thread runs, nothing is shown.
		new Thread() {
			public void run() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (stateFlag) {
						case STATE_LOADING:
							showProgress();
							break;
						case STATE_SUCCESS:
							hideNetError();
							refreshViews();
							break;
						case STATE_EMPTY:
						case STATE_FAILED:
							showLoadError();
							break;
						case STATE_NET_ERROR:
							showNetError();
							break;
						default:
							break;
						}
					}
				});
			}
		}.start();
	}

}
