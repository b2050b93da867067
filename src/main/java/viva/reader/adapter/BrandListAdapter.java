/*
 * Shows magazines in an expandable list, grouped by the year of their time stamp; each year group
 * has one child row holding a horizontal RecyclerView of that year's covers. appendGroup sorts
 * incoming items into year groups and builds one MagListItemAdapter per group, stored in
 * mItemAdapters under the group index as text. getChildView then attaches that adapter to the row.
 * Each row's scroll position is saved in mPositionMaps when scrolling stops and restored when a
 * row is bound again, so a recycled row view reopens at the saved offset.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.R;
import viva.reader.meta.brand.BrandGroupItem;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.AndroidUtil;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;

public class BrandListAdapter extends BaseExpandableListAdapter {
	public static final String TAG = "MagazineListAdapter"; 
	Context context = null;

	private ArrayList<BrandGroupItem> mGroupList;
	
	private LayoutInflater layoutInflater;

	int mleftMargin;
	int mRightMargin;
	int mLayoutMargin;

	/**
	 * Cover cell size in pixels, passed to every MagListItemAdapter and used for the row height.
	 */
	private int mCloWidth;
	private int mCloHeight;
	int colNum = 3;

	/**
	 * Per-group item adapters keyed by group index as text, such as "0" and "1".
	 */
	private HashMap<String, MagListItemAdapter> mItemAdapters;
	
	/**
	 * First visible item of each row after scrolling stops, keyed by groupPosition + childPosition
	 * as text. The child position is always 0, so the key equals the group index.
	 */
	private HashMap<String, Integer> mPositionMaps;

	public BrandListAdapter(Context context) {
		this.context = context;
		mGroupList = new ArrayList<BrandGroupItem>();

		Resources res = context.getResources();
		mleftMargin = (int) res.getDimension(R.dimen.magazine_row_left_margin);
		mRightMargin = (int) res.getDimension(R.dimen.magazine_list_margin);
		mLayoutMargin = mleftMargin * 2 + mRightMargin;

		// Example: a screen 1080 px wide gives (1080 - 12) / 2.9 = 368 after truncation, and the
		// height is 368 * 4 / 3 = 490 in integer arithmetic.
		mCloWidth = (int) ((DeviceUtil.getScreenWidth(context) - 12) / 2.9);
		mCloHeight = mCloWidth * 4 / 3;

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mItemAdapters=new HashMap<String, MagListItemAdapter>();
		mPositionMaps=new HashMap<String, Integer>();
	}

	/**
	 * Null input is ignored. Groups are created in the order their years first appear, and items
	 * keep their input order inside each group. Later calls add to the groups built by earlier
	 * calls.
	 */
	public void appendGroup(List<MagazineItem> result) {
		if (result == null) {
			return;
		}
		int len = result.size();

		for (int i = 0; i < len; i++) {
			MagazineItem magItem = result.get(i);
			String year = DateUtil.parserTimeLongToYear(magItem
					.getTime());

			// Looks the year up by a linear search over the existing groups; null means no group
			// for that year yet.
			ArrayList<MagazineItem> magaList = getListInGroup(mGroupList, year);
			if (magaList == null) {
				magaList = new ArrayList<MagazineItem>();
				BrandGroupItem groupItem = new BrandGroupItem();
				groupItem.setYear(year);

				groupItem.setMagaList(magaList);
				mGroupList.add(groupItem);
			}
			magaList.add(magItem);
		}
		
		// A fresh adapter is built for every group on each call and replaces the cached one at the
		// same index, so rows bound afterwards show the merged lists.
		for (int i = 0; i < mGroupList.size(); i++) {
			mItemAdapters.put(i+"", new MagListItemAdapter(context, mGroupList.get(i).getMagaList(),mCloWidth,mCloHeight));
		}
	}

	/**
	 * Only the groups are cleared; cached adapters and scroll positions stay until an entry with
	 * the same index overwrites them.
	 */
	public void clearGroupList() {
		mGroupList.clear();
	}

	private ArrayList<MagazineItem> getListInGroup(
			ArrayList<BrandGroupItem> list, String groupTime) {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			BrandGroupItem groupItem = list.get(i);
			if (groupItem.getYear().equals(groupTime)) {
				return groupItem.getMagaList();
			}
		}
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getMagaList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each group has a single child, so the group position alone identifies it, in line with
		// hasStableIds.
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ItemHolder itemHolder = null;
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = layoutInflater.inflate(R.layout.magazine_row_item,
					null);		
			itemHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.item_recycler_listview);
			LinearLayoutManager linear = new LinearLayoutManager(context);
			linear.setOrientation(LinearLayoutManager.HORIZONTAL);
			itemHolder.recyclerView.setHasFixedSize(true);
			itemHolder.recyclerView.setLayoutManager(linear);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		// A new listener is set on every bind and replaces the one from the view's previous group,
		// so the captured groupPosition always matches the row now shown.
		itemHolder.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
					int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
					mPositionMaps.put((groupPosition + childPosition) + "", firstVisiblePosition);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		ViewGroup.LayoutParams layoutParams=itemHolder.recyclerView.getLayoutParams();
		// Row height is the cover height plus 46 dp converted to pixels.
		layoutParams.height=mCloHeight + AndroidUtil.dip2px(context, 23 * 2);
		itemHolder.recyclerView.setLayoutParams(layoutParams);
		// Reuses the adapter built in appendGroup for this group index.
		itemHolder.adapter=mItemAdapters.get(groupPosition+"");
		itemHolder.recyclerView.setAdapter(itemHolder.adapter);
		
		
		// Restores the saved first visible item. A row never scrolled starts at item 0, so a
		// recycled view does not keep another group's offset.
		if(mPositionMaps.containsKey((groupPosition + childPosition) + "")){
			itemHolder.recyclerView.getLayoutManager().scrollToPosition(mPositionMaps.get((groupPosition + childPosition) + ""));
		}else{
			itemHolder.recyclerView.getLayoutManager().scrollToPosition(0);
		}
		return convertView;
	}

	public class ItemHolder{
		public MagListItemAdapter adapter;
		public RecyclerView recyclerView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports exactly one child, the horizontal row, whenever any group exists.
		if(mGroupList.size() > 0){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.magazine_list_group_item, null);
			groupHolder = new GroupHolder();
			groupHolder.title = (TextView) convertView
					.findViewById(R.id.magazine_list_group_title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		BrandGroupItem groupItem = (BrandGroupItem) getGroup(groupPosition);
		groupHolder.title.setText(groupItem.getYear()); 
		return convertView;
	}

	class GroupHolder {
		TextView title;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
