/*
 * Shows one brand's page: a header with logo, name, subscriber count and description above a
 * pull-to-refresh list of its newest topic blocks, plus a subscribe toggle, a share button and a
 * retry view for failed loads. Loading goes through loadData, which throttles requests and starts
 * a BrandLoadTask. The task fetches the brand by brandId off the main thread, and deliverResult
 * sends the outcome to showBrand, showLoadError or a toast. The flags refreshing and headerAdded
 * are shared between the click and refresh handlers and the task, and decide whether the list's
 * own loading indicator or a new header is used. Subscription state lives in orderState and
 * subscription: it is read from the arguments when the views are built and rebuilt for the current
 * login in onResume.
 */
package viva.reader.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.WebActivity;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Handles its own buttons and the list's pull-to-refresh; the load-more and scroll callbacks are
 * empty.
 */
public class ResultBrandFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener,
		XListView.OnXScrollListener {

	public static final String TAG = "ResultBrandFragment";

	private RelativeLayout topBar;

	/**
	 * Starts false and is set true by the first loadData call, whose 15 s check passes against a
	 * lastLoadTime of 0, and again by deliverResult; nothing in this class sets it back to false.
	 */
	private boolean dataLoaded = false;

	/**
	 * Start time of the last request in epoch milliseconds; 0 means no request yet, so the first
	 * call passes both time checks in loadData.
	 */
	private long lastLoadTime = 0;

	/**
	 * Optional observer of fetch start and end; may stay null, and every use checks for that.
	 */
	private LoadListener loadListener;

	public void setLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Argument key for a boolean; false makes initViews skip the automatic first load, and an
	 * absent key counts as true.
	 */
	public static final String KEY_ISLOADDATA = "isLoadData";

	/**
	 * Argument key for a serialized Subscription that gives this page its id, type and user.
	 */
	public static final String KEY_SUBSCRIBTION = "subscription_key";

	/**
	 * Fetches one brand by its id string off the main thread, then updates the fragment's fields
	 * and views on the main thread.
	 */
	class BrandLoadTask extends AsyncTask<String, Void, Result<Brand>> {
		protected Result<Brand> doInBackground(String... arg0) {
			return fetchBrand(arg0);
		}

		/**
		 * params[0] is the brand id as text, built by loadData; the HttpHelper result, which may
		 * be null, is returned unchanged.
		 */
		protected Result<Brand> fetchBrand(String... params) {
			HttpHelper helper = new HttpHelper();
			Result<Brand> result = helper.getBrandById(params[0]);
			return result;
		}

		protected void onPostExecute(Result<Brand> result) {
			deliverResult(result);
		}

		/**
		 * Clears every loading state first, whatever the outcome, so the pull header and the
		 * refreshing flag are reset. Then a result with null data gives a toast, a result with
		 * data goes to showBrand and a null result goes to showLoadError. The view work runs only
		 * while the fragment is attached to an activity.
		 */
		protected void deliverResult(Result<Brand> result) {
			if (loadListener != null)
				loadListener.onLoadEnd();
			dataLoaded = true;
			listView.stopRefresh();
			listView.stopLoadMore();
			refreshing = false;
			if (result != null && result.getData() == null
					&& getActivity() != null) {
				ToastUtils.instance().showTextToast(getActivity(),
						R.string.magnotexsit);
			} else if (getActivity() != null) {
				if (result != null && result.getData() != null
						&& getActivity() != null) {
					showBrand(result);
				} else {
					showLoadError(result);
				}

				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {
			if (loadListener != null)
				loadListener.onLoadStart();
			if (!refreshing) {
				if (adapter == null) {
					// The header goes in before setAdapter because list views before Android 4.4
					// reject addHeaderView once an adapter is set.
					if (!headerAdded) {
						addListHeader(subscription != null ? subscription
								.getType() : 2);
					}
					adapter = new TopicInfoListAdapter(getActivity(),
							new ArrayList(), "", true);
					listView.setAdapter(adapter);
				}
				listView.startLoading();
			}
			super.onPreExecute();
		}
	}

	/**
	 * Lets a host follow load progress: onLoadStart is called from onPreExecute and onLoadEnd from
	 * deliverResult, both on the main thread.
	 */
	public interface LoadListener {

		void onLoadStart();

		void onLoadEnd();

	}

	/**
	 * Latest fetch; kept so onDetach can cancel it.
	 */
	private BrandLoadTask loadTask;

	private TextView captionView;

	private TextView backView;
	private TextView orderView;

	/**
	 * Null until onPreExecute or showBrand creates one; isHasData treats null as no data.
	 */
	private TopicInfoListAdapter adapter;

	private ImageView logoView;
	private TextView orderCountView;
	private TextView descView;
	private Button recommendButton;

	/**
	 * Id sent to the server: the "brandid" argument, unless the subscription argument carries a
	 * nonzero id and a nonzero user id.
	 */
	private int brandId;

	private XListView listView;

	/**
	 * True while a pull-to-refresh or retry load is pending. It stops onPreExecute from starting
	 * the list's own indicator, and it makes a refused loadData undo the refresh UI.
	 */
	private boolean refreshing;

	/**
	 * Ensures the header is added once, by whichever of onPreExecute or showBrand runs first.
	 */
	private boolean headerAdded;

	/**
	 * 1 when subscribed, with the button reading cancel; 0 otherwise. It picks which branch an
	 * order button click takes.
	 */
	private int orderState;

	/**
	 * May stay null when no subscription argument was given; otherwise it is rebuilt in initViews
	 * and in each onResume.
	 */
	private Subscription subscription;
	/**
	 * Last brand loaded with data; null until showBrand runs.
	 */
	private Brand brand;

	private View headerView;

	/************************ Failed View **********************/
	private TextView retryText;

	/**
	 * Spinner and text on the failure screen, shown while a retry load runs.
	 */
	private CircularProgress progressView;
	private TextView loadInfoView;
	private View failedView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		if (loadTask != null)
			loadTask.cancel(true);
		super.onDetach();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout parameters are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.result_fragment_brand, null);
		// The arguments, not a saved state, are passed on; initViews reads its load flag from
		// them.
		initViews(view, getArguments());
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		ArticleActivity.PUSH_SOURCE = "-1";
		VPlayerActivity.PUSH_SOURCE = "-1";
	}

	public Brand getBrand() {
		return brand;
	}

	/**
	 * Reads the arguments, wires the top bar, failure view, order button and list, and starts the
	 * first load unless the arguments say not to. Its savedInstanceState parameter is the
	 * arguments bundle passed by onCreateView.
	 */
	private void initViews(View view, Bundle savedInstanceState) {

		boolean startLoad = true;

		Bundle bundle = getArguments();
		boolean isShowTop = false;
		if (bundle != null) {
			Subscription saved = (Subscription) bundle
					.getSerializable(KEY_SUBSCRIBTION);
			if (saved != null) {
				// The stored subscription is rebuilt through the current user object from its id,
				// type and user id, and isIssubscribed below is read from this rebuilt copy.
				subscription = VivaApplication.getUser(getActivity())
						.newSubscription(saved.getId(),
								saved.getType(),
								saved.getUser_id());
			}
			brandId = bundle.getInt("brandid");
			// Example: brandid 5 with a subscription of id 12 and user 3 loads brand 12; with user
			// 0 it loads brand 5.
			if (subscription != null && subscription.getId() != 0
					&& subscription.getUser_id() != 0) {
				brandId = subscription.getId();
			}
			isShowTop = bundle.getBoolean("showtop");
		}

		topBar = (RelativeLayout) view
				.findViewById(R.id.result_fragment_brand_top);

		if (isShowTop) {
			topBar.setVisibility(View.VISIBLE);
		}

		failedView = view.findViewById(R.id.view_connection_failed);
		retryText = (TextView) view
				.findViewById(R.id.discover_net_error_flush_text);
		progressView = (CircularProgress) view
				.findViewById(R.id.channel_page_progressbar);
		loadInfoView = (TextView) view
				.findViewById(R.id.channel_page_loadinfo);
		failedView.setOnClickListener(this);
		retryText.setOnClickListener(this);
		failedView.setVisibility(View.GONE);

		backView = (TextView) view
				.findViewById(R.id.result_fragment_brand_back_textView);
		orderView = (TextView) view
				.findViewById(R.id.result_fragment_brand_order_textView);
		// Selected is the not-subscribed "order" look; it is cleared below and in onResume when
		// the user is subscribed.
		orderView.setSelected(true);

		backView.setOnClickListener(this);
		orderView.setOnClickListener(this);

		listView = (XListView) view
				.findViewById(R.id.result_fragment_brand_listview);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is enabled, which is why onLoadMore can stay empty.
		listView.setPullLoadEnable(false);
		if (subscription != null && subscription.isIssubscribed()) {
			orderState = 1;
			orderView.setText(R.string.cancel_order);
			orderView.setSelected(false);
		}
		// A false isLoadData argument leaves the first load to the host, which can call the public
		// loadData later.
		if (savedInstanceState != null) {
			startLoad = savedInstanceState.getBoolean(KEY_ISLOADDATA, true);
		}
		if (startLoad)
			loadData();
	}

	/**
	 * Builds the header views and attaches them to the list. The big image spans the screen width
	 * at a 9:4 ratio, so a 1080 px wide screen gives 1080 x 480.
	 */
	private void addListHeader(int type) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int logoWidth = dm.widthPixels;
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.template_zhuanti_header, null);

		logoView = (ImageView) headerView
				.findViewById(R.id.template_zhuanti_header_bigimage);
		logoView.setOnClickListener(this);
		logoView
				.setLayoutParams(new RelativeLayout.LayoutParams(logoWidth,
						logoWidth * 4 / 9));

		RelativeLayout.LayoutParams lp;
		if (type == 8) {
			// Sizes are dp times screen density: at density 3, 75 x 70 dp becomes 225 x 210 px and
			// the -28 dp margin becomes -84 px.
			lp = new RelativeLayout.LayoutParams(
					(int) (75 * getResources().getDisplayMetrics().density),
					(int) (70 * getResources().getDisplayMetrics().density));
			lp.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.template_zhuanti_header_bigimage);
			lp.bottomMargin = -((int) (28 * getResources()
					.getDisplayMetrics().density));
			lp.leftMargin = (int) (17 * getResources().getDisplayMetrics().density);
		} else {
			lp = new RelativeLayout.LayoutParams(
					(int) (110 * getResources().getDisplayMetrics().density),
					(int) (70 * getResources().getDisplayMetrics().density));
			lp.addRule(RelativeLayout.ALIGN_BOTTOM,
					R.id.template_zhuanti_header_bigimage);
			lp.leftMargin = (int) (17 * getResources().getDisplayMetrics().density);
			lp.bottomMargin = -((int) (28 * getResources()
					.getDisplayMetrics().density));
		}
		captionView = (TextView) headerView
				.findViewById(R.id.template_zhuanti_header_caption);
		orderCountView = (TextView) headerView
				.findViewById(R.id.template_zhuanti_header_ordercount);
		recommendButton = (Button) headerView
				.findViewById(R.id.template_zhuanti_header_recommendbutton);
		recommendButton.setOnClickListener(this);
		descView = (TextView) headerView
				.findViewById(R.id.template_zhuanti_header_desc);

		// Setting headerAdded here stops onPreExecute and showBrand from adding a second header.
		listView.addHeaderView(headerView);
		headerAdded = true;

	}

	@Override
	public void onResume() {
		if (subscription != null) {
			subscription = VivaApplication.getUser(getActivity())
					.newSubscription(subscription.getId(),
							subscription.getType(),
							Login.getLoginId(getActivity()));
			if (subscription.isIssubscribed()) {
				orderState = 1;
				orderView.setText(R.string.cancel_order);
				orderView.setSelected(false);
			} else {
				orderView.setText(R.string.order);
				orderView.setSelected(true);
				orderState = 0;
			}
		}
		super.onResume();
	}

	/**
	 * The count label takes a different prefix for type 2, and the number goes through
	 * formatCount.
	 */
	private void bindBrand(Brand brand) {
		GlideUtil.loadImage(this, brand.getLogo(), 0.1f, 0, logoView, null);
		if (brand.getType() == 2) {
			orderCountView.setText(getResources().getString(R.string.care_mag)
					+ " " + formatCount(brand.getSubcount()));
		} else {
			orderCountView.setText(getResources().getString(
					R.string.orderwithpix)
					+ " " + formatCount(brand.getSubcount()));
		}
		descView.setText(brand.getDesc());
	}

	/**
	 * True only when an adapter exists and the loaded brand has a non-empty newest topic block
	 * list. A brand with no newest info counts as empty even when its header is shown.
	 */
	public boolean isHasData() {
		if (adapter == null) {
			return false;
		} else {
			if (brand == null) {
				return false;
			} else if (brand.getNewestInfo() == null) {
				return false;
			} else if (brand.getNewestInfo().getTopicBlockList() == null) {
				return false;
			} else if (brand.getNewestInfo().getTopicBlockList().size() == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Refuses any call within 5 s of the last start with a toast. Example: a load starts at time
	 * T; a pull at T+3 s only shows the toast, while a pull at T+6 s starts a new task.
	 */
	public void loadData() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastLoadTime > 15000) {
			if (!dataLoaded)
				dataLoaded = true;
		}

		if (currentTime - lastLoadTime < 5000 || !dataLoaded) {
			ToastUtils.instance().showTextToast(R.string.refresh_overflow, 5000);
			// A refused refresh must undo what its caller set up: stop the pull header and, for a
			// retry that showed the spinner, bring the failure view back.
			if (refreshing) {
				refreshing = false;
				listView.stopRefresh();
				if (progressView.getVisibility() == View.VISIBLE) {
					progressView.stopSpinning();
					progressView.setVisibility(View.GONE);
					loadInfoView.setVisibility(View.GONE);
					failedView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// The start time is recorded when the task is launched, so the 5 s window counts from
			// the request, not from its result.
			lastLoadTime = currentTime;
			loadTask = new BrandLoadTask();
			AppUtil.startTask(loadTask, new String[] { String.valueOf(brandId) });
		}

	}

	/**
	 * Runs only for a result with data. Stores the brand, adds the header with the brand's own
	 * type if it is still missing, fills the header and swaps in an adapter over the newest topic
	 * blocks. Without newest info the previous adapter stays. Finally hides the failure view and
	 * spinner and shows the list.
	 */
	private void showBrand(Result<Brand> res) {
		brand = res.getData();
		if (!headerAdded) {
			addListHeader(brand.getType());
		}
		captionView.setText(brand.getName());
		bindBrand(brand);
		if (brand.getNewestInfo() != null) {
			adapter = new TopicInfoListAdapter(getActivity(), brand
					.getNewestInfo().getTopicBlockList(), String.valueOf(brand
					.getId()), brand.getType(), true);
			listView.setAdapter(adapter);
		}
		failedView.setVisibility(View.GONE);
		progressView.stopSpinning();
		progressView.setVisibility(View.GONE);
		loadInfoView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a connection the failure is only a toast and the current content stays; without one,
	 * the list is replaced by the failure view and its retry control.
	 */
	private void showLoadError(Result<Brand> res) {
		if (NetworkUtil.isNetConnected(getActivity())) {
			ToastUtils.instance().showTextToast(getActivity(),
					R.string.guidance_network_error);
		} else {
			failedView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			progressView.stopSpinning();
			progressView.setVisibility(View.GONE);
			loadInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		PingBackExtra pingBackExtra;
		PingBackBean pingBackBean = null;
		switch (v.getId()) {
		// Retry works only with a network connection. It shows the failure view's spinner and sets
		// refreshing, so onPreExecute leaves the list's own indicator alone.
		case R.id.view_connection_failed:
		case R.id.discover_net_error_flush_text:
			if (NetworkUtil.isNetConnected(getActivity())) {
				progressView.setVisibility(View.VISIBLE);
				progressView.startSpinning();
				loadInfoView.setVisibility(View.VISIBLE);
				loadInfoView.setText(R.string.homepage_loading);
				failedView.setVisibility(View.GONE);
				refreshing = true;
				loadData();
			} else {
				ToastUtils.instance().showTextToast(getActivity(),
						R.string.guidance_network_error);
			}
			break;
		case R.id.result_fragment_brand_back_textView:
			// finish only schedules the teardown, so getActivity is still usable for the back
			// event sent next.
			getActivity().finish();
			pingBackBean = new PingBackBean("011380001", "", "01137", "");
			PingBackUtil.JsonToString(pingBackBean, getActivity());
			break;
		case R.id.result_fragment_brand_order_textView:
			// Unsubscribe path. With a loaded brand, its count drops by one but not below 0 (7
			// becomes 6, 0 stays 0) and is copied to the subscription, which is created from the
			// brand if it is missing.
			if (orderState == 1) {
				if (brand != null) {
					if (subscription == null) {
						subscription = new Subscription();
						subscription.setId(brand.getId());
						subscription.setName(brand.getName());
						subscription.setType(brand.getType());
					}
					int subcount = brand.getSubcount();
					if (subcount > 0) {
						subcount -= 1;
						brand.setSubcount(subcount);
					}
					subscription.setSubcount(subcount);
					// The button, state and event change only when unSubscribe returns 1.
					if (VivaApplication.getUser(getActivity()).unSubscribe(
							subscription, getActivity()) == 1) {
						orderView.setText(R.string.order);
						orderView.setSelected(true);
						orderState = 0;
						pingBackExtra = new PingBackExtra();

						// Event fields depend on the type: 1 and 10 share one set, 2 uses another.
						// In this branch only type 2 creates an event bean, so only type 2 reaches
						// the block below that sends it and refreshes the count label and the
						// list.
						if (subscription.getType() == 1
								|| subscription.getType() == 10) {
							pingBackExtra.setMap("e53", String
									.valueOf(subscription.getId()));
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e61", "3");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
							pingBackExtra.setMap("e51", "0");
						} else if (subscription.getType() == 2) {
							pingBackBean = new PingBackBean("00021003", "", "",
									"");
							pingBackExtra.setMap("e48", ""
									+ subscription.getId());
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e56", "1");
							pingBackExtra.setMap("e51", "0");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
						}

						if (pingBackBean != null) {
							pingBackBean.setJsonBeanExtra(pingBackExtra);
							PingBackUtil.JsonToString(pingBackBean,
									getActivity());
							if (subscription.getType() == 2) {
								orderCountView
										.setText(getResources().getString(
												R.string.care_mag)
												+ " "
												+ String.valueOf(brand
														.getSubcount()));
							} else {
								orderCountView.setText(getResources()
										.getString(R.string.orderwithpix)
										+ " "
										+ String.valueOf(brand.getSubcount()));
							}
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// No brand loaded: the count comes from the subscription, and the count label
					// is left as it is.
					int subcount = subscription.getSubcount();
					if (subcount > 0) {
						subcount -= 1;
					}
					subscription.setSubcount(subcount);
					if (VivaApplication.getUser(getActivity()).unSubscribe(
							subscription, getActivity()) == 1) {
						orderView.setText(R.string.order);
						orderView.setSelected(true);
						orderState = 0;
						pingBackExtra = new PingBackExtra();
						if (subscription.getType() == 1
								|| subscription.getType() == 10) {
							pingBackBean = new PingBackBean("00021008", "", "",
									"");
							pingBackExtra.setMap("e53", String
									.valueOf(subscription.getId()));
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e61", "3");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
							pingBackExtra.setMap("e51", "0");
						} else if (subscription.getType() == 2) {
							pingBackBean = new PingBackBean("00021003", "", "",
									"");
							pingBackExtra.setMap("e42", ""
									+ subscription.getId());
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e56", "1");
							pingBackExtra.setMap("e51", "0");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
						}

						if (pingBackBean != null) {
							pingBackBean.setJsonBeanExtra(pingBackExtra);
							PingBackUtil.JsonToString(pingBackBean,
									getActivity());
						}
					}
				}
			} else {
				// Subscribe path. The new count is the brand's count plus one, and it is stored on
				// the brand only after subscribe returns 1: with 41, the brand shows 42 on success
				// and keeps 41 otherwise.
				if (brand != null) {
					if (subscription == null) {
						subscription = new Subscription();
						subscription.setId(brand.getId());
						subscription.setName(brand.getName());
						subscription.setType(brand.getType());
					}
					int subcount = brand.getSubcount();
					subcount += 1;
					subscription.setSubcount(subcount);
					if (VivaApplication.getUser(getActivity()).subscribe(
							subscription, getActivity(), getFragmentManager()) == 1) {
						orderView.setText(R.string.cancel_order);
						orderView.setSelected(false);
						orderState = 1;
						brand.setSubcount(subcount);

						if (subscription.getType() == 2) {
							orderCountView.setText(getResources().getString(
									R.string.care_mag)
									+ " "
									+ String.valueOf(brand.getSubcount()));
						} else {
							orderCountView.setText(getResources().getString(
									R.string.orderwithpix)
									+ " "
									+ String.valueOf(brand.getSubcount()));
						}
						pingBackExtra = new PingBackExtra();
						if (subscription.getType() == 1
								|| subscription.getType() == 10) {
							new PingBackBean("00021008", "", "", "");
							pingBackExtra.setMap("e53", String
									.valueOf(subscription.getId()));
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e61", "3");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
							pingBackExtra.setMap("e51", "1");
						} else if (subscription.getType() == 2) {
							pingBackBean = new PingBackBean("00021003", "", "",
									"");
							pingBackExtra.setMap("e48", ""
									+ subscription.getId());
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e56", "1");
							pingBackExtra.setMap("e51", "1");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
						}
						// Leaving the switch here skips the adapter refresh below, which therefore
						// runs after an event is sent or when subscribe did not return 1.
						if (pingBackBean == null) {
							break;
						}
						pingBackBean.setJsonBeanExtra(pingBackExtra);
						PingBackUtil.JsonToString(pingBackBean,
								getActivity());
					}
					adapter.notifyDataSetChanged();
				} else if (subscription != null) {
					int subcount = subscription.getSubcount();
					subcount += 1;
					subscription.setSubcount(subcount);
					if (VivaApplication.getUser(getActivity()).subscribe(
							subscription, getActivity(), getFragmentManager()) == 1) {
						orderView.setText(R.string.cancel_order);
						orderView.setSelected(false);
						orderState = 1;
						pingBackExtra = new PingBackExtra();
						pingBackBean = null;
						if (subscription.getType() == 1
								|| subscription.getType() == 10) {
							pingBackBean = new PingBackBean("00021008", "", "",
									"");
							pingBackExtra.setMap("e53", String
									.valueOf(subscription.getId()));
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e61", "3");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
							pingBackExtra.setMap("e51", "1");
						} else if (subscription.getType() == 2) {
							pingBackBean = new PingBackBean("00021003", "", "",
									"");
							pingBackExtra.setMap("e48", ""
									+ subscription.getId());
							pingBackExtra.setMap("e44", subscription.getName());
							pingBackExtra.setMap("e56", "1");
							pingBackExtra.setMap("e51", "1");
							pingBackExtra.setMap("e66", ""
									+ subscription.getType());
						}
						if (pingBackBean != null) {
							pingBackBean.setJsonBeanExtra(pingBackExtra);
							PingBackUtil.JsonToString(pingBackBean,
									getActivity());
						}
					}
				}
			}
			break;
		case R.id.template_zhuanti_header_bigimage:
			// Opens the logo's link in a web page only when it is an http or https URL and the
			// brand is not type 8.
			if (brand != null && brand.getLogoUrl() != null
					&& URLUtil.isNetworkUrl(brand.getLogoUrl())
					&& brand.getType() != 8) {
				WebActivity.invoke(ResultBrandFragment.this.getActivity(),
						brand.getLogoUrl(), brand.getName());
			}
			break;
		case R.id.template_zhuanti_header_recommendbutton:
			// The button exists only after the header is inflated, which can happen before any
			// brand has loaded, so nothing is shared until then.
			if (brand == null) {
				break;
			}
			ShareModel shareModel = new ShareModel(1);
			shareModel.title = brand.getName();
			shareModel.content = VivaApplication.config.adShareDefaultContent;
			// The shared picture is the logo's file from GlideUtil's image cache; the remote logo
			// URL is passed as well.
			shareModel.picPath = GlideUtil.getImageCacheFile(brand.getLogo())
					.getAbsolutePath();
			shareModel.imageUrl = brand.getLogo();
			ShareMenuFragment shareMenuFragment = ShareMenuFragment
					.newInstance(shareModel, TAG);
			shareMenuFragment.show(getActivity().getSupportFragmentManager());
			break;
		}
	}

	/**
	 * Formats with the default locale's digit grouping: 12345 becomes "12,345" in an English
	 * locale.
	 */
	private String formatCount(int count) {
		return NumberFormat.getNumberInstance().format(count);
	}

	/**
	 * The scroll callbacks are required by the listener interfaces and do nothing here.
	 */
	public void onXScrolling(View view) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Sets refreshing before loadData, so a refused pull still stops the header and onPreExecute
	 * skips the list's loading state.
	 */
	@Override
	public void onRefresh(XListView xListView) {
		refreshing = true;
		loadData();
	}

	/**
	 * Empty because loading more is turned off in initViews.
	 */
	@Override
	public void onLoadMore(XListView xListView) {
	}

}
