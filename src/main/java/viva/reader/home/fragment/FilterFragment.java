/*
 * Builds a media category filter screen with three parts: a search box that opens
 * MediaSearchActivity, a RecyclerView of entries that uses a FilterDecoration for its headers, and
 * a narrow index ListView of categories on the right. initData asks the presenter for data, and
 * the presenter delivers the categories to getData. getData then requests the flat entry list,
 * builds the decoration callback, and creates the index adapter after the first layout. The
 * entries arrive in putCategoryEntryItems, which fills the recycler and the decoration. Dragging
 * on the index turns the touch height into a category and scrolls the recycler to that category's
 * first entry, while the decoration callback does the reverse, highlighting a category by name.
 * categoryItem and index are shared by the touch listener, that callback and CategoryAdapter.
 * EventBus events for subscription changes update the entries' subscription flag and reader count.
 */
package viva.reader.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.activity.MediaSearchActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.home.ChangeCategoryItemInterface;
import viva.reader.home.adapter.FilterFragmentAdapter;
import viva.reader.home.bean.MediaCategoryEntry;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.home.persenter.FilterFragmentPersenter;
import viva.reader.home.widget.FilterDecoration;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.Loading_circle;
import viva.reader.widget.ToastUtils;

public class FilterFragment extends NewBaseFragment<FilterFragmentPersenter> implements View.OnClickListener {

	private EditText inputkeyword;
	private TextView search;
	private ImageView delete;

	private Context context;

	private RecyclerView recyclerView;
	private FilterDecoration decoration;
	private LinearLayoutManager manager;
	/**
	 * Categories delivered to getData; these are the rows of the right index, and the same
	 * instance is cleared in onDestroyView.
	 */
	private ArrayList<MediaCategoryEntry> list;
	private ListView right_listview;
	/**
	 * Row that CategoryAdapter paints as selected.
	 */
	private int categoryItem = 0;

	/**
	 * Last row applied by the touch listener or the decoration callback, so the touch handler does
	 * work only when the chosen row changes.
	 */
	private int index = 0;
	private TextView textView;

	private FilterFragmentAdapter fragmentAdapter;
	private LinearLayout activity_filter_network_fail_layout;//无网时显示
	private CategoryAdapter adapter;
	private ChangeCategoryItemInterface itemInerface;

	private LinearLayout sign_progressbar;
	private TextView sign_progressbar_text;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private Loading_circle fragment_filter_loading;
	private RelativeLayout activity_filter_content_layout;
	private TextView net_error_network_text;
	/**
	 * Flat list of entries filled through the presenter; getPosition searches it by parentName,
	 * and subscription events change its items in place.
	 */
	private ArrayList<MediaCategoryEntyItem> entyItems = new ArrayList<>();

	@Override
	protected FilterFragmentPersenter getmFragmentPresenter() {
		return new FilterFragmentPersenter(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_filter_layout, null, false);
		initView(view);
		initData();
		return view;

	}

	private void initView(View view) {
		inputkeyword = (EditText) view.findViewById(R.id.activity_filter_inputkeyword);
		search = (TextView) view.findViewById(R.id.activity_filter_search);
		delete = (ImageView) view.findViewById(R.id.activity_filter_delete);
		activity_filter_network_fail_layout = (LinearLayout) view.findViewById(R.id.activity_filter_network_fail_layout);
		activity_filter_content_layout = (RelativeLayout) view.findViewById(R.id.activity_filter_content_layout);
		sign_progressbar = (LinearLayout) view.findViewById(R.id.sign_progressbar);
		sign_progressbar_text = (TextView) view.findViewById(R.id.sign_progressbar_text);
		netConnectionFailedImg = (ImageView) view.findViewById(R.id.discover_net_error_image);
		net_error_network_text = (TextView) view.findViewById(R.id.discover_net_error_network_text);
		netReflushText = (TextView) view.findViewById(R.id.discover_net_error_flush_text);
		fragment_filter_loading = (Loading_circle) view.findViewById(R.id.fragment_filter_loading);
		textView = (TextView) view.findViewById(R.id.fragment_filter_text);
		textView.setVisibility(View.GONE);
		search.setOnClickListener(this);
		delete.setOnClickListener(this);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		recyclerView = (RecyclerView) view.findViewById(R.id.fragment_filter_recycleview);
		right_listview = (ListView) view.findViewById(R.id.fragment_filter_right);
		// The recycler gets the full width from the app config, and the index list gets a fixed
		// width of getTempMargin(60).
		int width = VivaApplication.config.getWidth();
		int tempMargin = TemplateUtils.getTempMargin(60);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) right_listview.getLayoutParams();
		params.width = tempMargin;
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		right_listview.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
		params1.width = width;
		params1.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		recyclerView.setLayoutParams(params1);

		recyclerView.setLayoutManager(manager = new LinearLayoutManager(context));

		right_listview.setOnTouchListener(new View.OnTouchListener() {
			// Row height is taken once from the first visible child; the mapping below assumes
			// every row has this same height, which CategoryAdapter enforces with itemHeight.
			private int height = 0;
			private View firstChild = null;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (fragmentAdapter == null || textView == null) return false;
				float y;
				switch (motionEvent.getAction()) {

					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						if (firstChild == null) {
							firstChild = right_listview.getChildAt(0);
						}
						if (firstChild != null && height == 0) {
							height = firstChild.getHeight();
						}
						// Example: top padding 10, row height 50, touch at y 135 gives (135 - 10)
						// / 50 = 2.5, so row 2. Values above the top clamp to row 0, and values
						// past the end clamp to the last row.
						y = (motionEvent.getY() - view.getPaddingTop()) / height;
						if (y < 0) {
							y = 0;
						} else if (y >= list.size()) {
							y = list.size() - 1;
						}
						categoryItem = (int) y;
						if (index != categoryItem) {
							index = categoryItem;
							adapter.notifyDataSetChanged();
							// While dragging, the decoration's callback is detached so the scroll
							// below does not feed a category back into categoryItem; ACTION_UP or
							// ACTION_CANCEL reattaches it.
							decoration.setItemInterFace(null);
							String name = list.get(categoryItem).getName();
							// getPosition returns -1 when no entry has this parent name, and that
							// value is passed on unchanged.
							manager.scrollToPositionWithOffset(getPosition(name), 0);//滑动recycleview---右边到左边
							textView.setText(name);//显示左边频道名称
							textView.setVisibility(View.VISIBLE);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						textView.setVisibility(View.GONE);
						decoration.setItemInterFace(itemInerface);
						break;

				}
				// Returning false leaves the touch to the ListView's own handling as well.
				return false;
			}
		});
		initInputkeyWord();
	}

	private void initInputkeyWord() {
		inputkeyword.addTextChangedListener(new TextWatcher() { //监听文本内容
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				// The search button looks selected only while the box holds text.
				if (!inputkeyword.getText().toString().equals("")) {
					search.setSelected(true);

				} else {
					search.setSelected(false);

				}

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		inputkeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() { //监听回车键

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// The keyboard search action with an empty box shows a toast and consumes the
				// action; otherwise it runs the same search as the button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (inputkeyword.getText().length() == 0) {
						Toast.makeText(getContext(), R.string.media_search_void, Toast.LENGTH_SHORT).show();
						return true;
					}
					searchContent();//搜索content

					return true;

				}
				return false;

			}
		});
	}

	//获取parentname的位置

	private int getPosition(String parentName) {
		// Returns the index of the first entry whose parentName equals the name, or -1 for an
		// empty name or when no entry matches.
		if (entyItems == null || StringUtil.isEmpty(parentName)) {
			return -1;
		}
		int index = 0;
		for (MediaCategoryEntyItem entyItem : entyItems) {
			if (parentName.equals(entyItem.parentName)) {
				return index;
			}
			index++;

		}
		return -1;
	}

	private void searchContent() {
		String content = inputkeyword.getText().toString();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Bundle bundle = new Bundle();
		// The trimmed text is passed under "media_search_content" to MediaSearchActivity.
		bundle.putString("media_search_content", content.trim());
		MediaSearchActivity.invoke(getContext(), bundle);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_filter_delete:
				inputkeyword.setText("");
				break;
			case R.id.activity_filter_search:
				searchContent();
				break;
			case R.id.discover_net_error_image:
			case R.id.discover_net_error_flush_text:
				//判断网络
				if (!NetworkUtil.isNetConnected(getContext())) {
					// Retrying without a connection shows the error layout again along with a
					// toast.
					onError();
					ToastUtils.instance().showTextToast(R.string.network_not_available);
				} else {
					initData();
					sign_progressbar.setVisibility(View.VISIBLE);
					sign_progressbar_text.setVisibility(View.VISIBLE);
					netConnectionFailedImg.setVisibility(View.GONE);
					netReflushText.setVisibility(View.GONE);
					net_error_network_text.setVisibility(View.GONE);
					sign_progressbar_text.setText(R.string.homepage_loading);
				}
				break;
		}
	}

	private void initData() {
		mFragmentPresenter.initData();
		showOrHideLoading(true);
	}

	public void getData(ArrayList<MediaCategoryEntry> list) {
		this.list = list;
		// For a null or empty category list, nothing else is built.
		if (this.list == null || this.list.size() <= 0) return;
		getCategoryEntryItems(this.list, entyItems);//获取数据
		// Called by the decoration with a category name; it finds that category's row, makes it
		// the selected row and repaints the index.
		itemInerface = new ChangeCategoryItemInterface() {
			@Override
			public void getCategoryItem(String item) {
				if (FilterFragment.this.list == null || entyItems == null || StringUtil.isEmpty(item))
					return;
				int size = FilterFragment.this.list.size();
				for (int i = 0; i < size; i++) {
					MediaCategoryEntry entry = FilterFragment.this.list.get(i);
					if (entry != null && item.equals(entry.getName())) {
						categoryItem = i;
						index = i;
						adapter.notifyDataSetChanged();
						break;
					}

				}
			}

		};
		recyclerView.addItemDecoration(decoration = new FilterDecoration(null, context, itemInerface));//设置头部

		// Row height depends on the recycler's measured height, so the index adapter is built on
		// the first global layout. Example: height 1000, with getTempMargin(20) returning 40 and
		// 12 categories, gives 960 / 12 = 80 per row. The listener then removes itself so this
		// runs only once.
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int size = FilterFragment.this.list.size();
				if (size > 0) {
					int itemHeight = (recyclerView.getHeight() - TemplateUtils.getTempMargin(20)) / size;//计算出高度
					recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					adapter = new CategoryAdapter(itemHeight);
					right_listview.setAdapter(adapter);
				}
			}
		});

	}

	//获取频道（entryitem）
	private void getCategoryEntryItems(ArrayList<MediaCategoryEntry> list, ArrayList<MediaCategoryEntyItem> datas) {
		mFragmentPresenter.getCategoryEntryItems(list, datas);
		showOrHideLoading(true);

	}

	public void putCategoryEntryItems(ArrayList<MediaCategoryEntyItem> data) {
		// The first delivery creates the adapter; later deliveries reuse it and attach it again if
		// the recycler holds a different adapter.
		if (fragmentAdapter == null) {
			fragmentAdapter = new FilterFragmentAdapter(data, LayoutInflater.from(context));
			recyclerView.setAdapter(fragmentAdapter);
		} else {
			fragmentAdapter.notifyData(data);
			if (recyclerView.getAdapter() != fragmentAdapter) {
				recyclerView.setAdapter(fragmentAdapter);
			}
		}
		//数据
		decoration.setmDatas(data);
		// A successful delivery hides the failure layout, shows the content and stops the loading
		// circle.
		activity_filter_network_fail_layout.setVisibility(View.GONE);
		activity_filter_content_layout.setVisibility(View.VISIBLE);
		showOrHideLoading(false);
	}

	private class CategoryAdapter extends BaseAdapter {

		private int itemHeight;

		public CategoryAdapter(int itemHeight) {
			this.itemHeight = itemHeight;
		}

		@Override
		public int getCount() {
			// The adapter reads the outer list directly, so clearing that list in onDestroyView
			// empties the index.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list == null ? null : list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return list == null ? 0 : list.get(i).getId();
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.filter_radiobutton, null, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.filter_radio_button);
				// Each row is forced to itemHeight so the rows divide the recycler's height
				// evenly, which the touch mapping relies on.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
				convertView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The selected row is drawn as white text on red; every other row is grey text on the
			// transparent colour.
			if (categoryItem == i) {
				//选中文字颜色片段
				holder.text.setTextColor(getResources().getColor(R.color.color_white));
				holder.text.setBackgroundColor(getResources().getColor(R.color.color_cb1b1b));
			} else {
				holder.text.setTextColor(getResources().getColor(R.color.color_666666));
				holder.text.setBackgroundColor(getResources().getColor(R.color.transparent1));
			}
			holder.text.setText(list.get(i).getName());
			return convertView;

		}

		private class ViewHolder {
			TextView text;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the shared data and refreshes both adapters when the view is destroyed.
		if (entyItems != null) {
			entyItems.clear();
		}
		if (fragmentAdapter != null) {
			fragmentAdapter.notifyData(null);
		}
		if (list != null) {
			list.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}


	}

	@Override
	public void onDetach() {
		// Drops the callback and the decoration's references, then unregisters from the bus that
		// onCreate registered with.
		itemInerface = null;
		if (decoration != null) {
			decoration.setItemInterFace(null);
			decoration.setmDatas(null);
		}
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent event) {

		if (event == null) return;
		int id = event.getEventId();
		// For a subscription change, every entry whose uid matches gets its subscribed flag set to
		// 1 or 0 and its reader count raised or lowered by one (5 becomes 6 on subscribe). The
		// scan is run through AppUtil.startUnImportTask, and each matching entry posts an adapter
		// refresh on the UI thread.
		if (id == VivaEventID.PERSONAL_OREDER_ACTION) {
			Object object = event.getData();
			if (object == null || !(object instanceof EventData)) {
				return;
			}
			final EventData eventData = (EventData) object;
			if (eventData == null) return;
			final long uid = eventData.getUid();
			if (adapter == null || entyItems == null ||
					entyItems.size() <= 0) {
				return;
			}
			AppUtil.startUnImportTask(new Runnable() {
				@Override
				public void run() {
					for (MediaCategoryEntyItem entryItem : entyItems) {
						if (entryItem.getUid() == uid) {
							//设置ture false
							boolean isSub = eventData.getIsSubscribed();
							int count = entryItem.getReaderCount();
							if (isSub) {
								entryItem.setSubscribed(1);
								count++;
								entryItem.setReaderCount(count);
							} else {
								entryItem.setSubscribed(0);
								count--;
								entryItem.setReaderCount(count);
							}
							//说明当前数据已经获取到
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fragmentAdapter.notifyData(entyItems);
								}
							});
						}
					}
				}
			});
		}
	}

	public void onError() {
		activity_filter_network_fail_layout.setVisibility(View.VISIBLE);
		activity_filter_content_layout.setVisibility(View.GONE);
		netConnectionFailedImg.setVisibility(View.VISIBLE);
		netReflushText.setVisibility(View.VISIBLE);
		net_error_network_text.setVisibility(View.VISIBLE);
		sign_progressbar.setVisibility(View.GONE);
		sign_progressbar_text.setVisibility(View.GONE);
		showOrHideLoading(false);
	}

	/**
	 * Changes the loading circle's visibility only when it differs from the requested state.
	 */
	public void showOrHideLoading(boolean isShow) {
		if (fragment_filter_loading != null) {
			if (isShow) {
				if (!fragment_filter_loading.isShown()) {
					fragment_filter_loading.setVisibility(View.VISIBLE);
				}
			} else {
				if (fragment_filter_loading.isShown()) {
					fragment_filter_loading.setVisibility(View.GONE);
				}
			}
		}
	}

	public static FilterFragment invoke() {
		return new FilterFragment();
	}
}
