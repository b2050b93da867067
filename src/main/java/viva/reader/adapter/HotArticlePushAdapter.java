/*
 * Groups topic items into date sections and shows them in an expandable list. appendGroup rebuilds
 * the sections from a flat list, clearing some item fields along the way, and moves the unnamed
 * today section to the top. Group headers show the section name, or hide when the name is empty.
 * Child rows are drawn by GetViewTypeUtil, which is configured with the same
 * TimeLineViewController.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.bean.HotArticleGroupItem;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DateUtil;
import viva.reader.util.GetViewTypeUtil;

public class HotArticlePushAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private ArrayList<HotArticleGroupItem> mGroupList;
	private GetViewTypeUtil viewTypeUtil;
	private LayoutInflater layoutInflater;
	private int fromWhere;
	private TimeLineViewController controller;

	public HotArticlePushAdapter(Context context, int fromWhere) {
		this.mContext = context;
		mGroupList = new ArrayList<HotArticleGroupItem>();
		viewTypeUtil = new GetViewTypeUtil(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fromWhere = fromWhere;
		controller = new TimeLineViewController(fromWhere);
		viewTypeUtil.setTimeLineViewController(controller);
	}

	/**
	 * fromWhere is first set to -10087 but then replaced by the controller's value. Grouping runs
	 * last because appendGroup reads fromWhere.
	 */
	public HotArticlePushAdapter(Context context, ArrayList<TopicItem> list, TimeLineViewController controller) {
		this.mContext = context;
		mGroupList = new ArrayList<HotArticleGroupItem>();
		viewTypeUtil = new GetViewTypeUtil(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fromWhere = -10087;
		this.controller = controller;
		fromWhere = controller.getFromWhere();
		viewTypeUtil.setTimeLineViewController(controller);
		appendGroup(list);
	}

	public HotArticlePushAdapter(Context context, TimeLineViewController controller) {
		this.mContext = context;
		mGroupList = new ArrayList<HotArticleGroupItem>();
		viewTypeUtil = new GetViewTypeUtil(context);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.controller = controller;
		fromWhere = controller.getFromWhere();
		viewTypeUtil.setTimeLineViewController(controller);
	}
	


	@Override
	public int getGroupCount() {
		if(mGroupList.size() <= 0){
			return 0;
		}
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(mGroupList.size() <= 0){
			return 0;
		}
		return mGroupList.get(groupPosition).getItemList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getItemList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class GroupHandler {
		TextView title;
		ImageView locationMarker;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHandler groupHandler;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.timeline_group_item, null);
			groupHandler = new GroupHandler();
			groupHandler.title = (TextView) convertView.findViewById(R.id.timeline_list_group_title);
			groupHandler.locationMarker = (ImageView) convertView.findViewById(R.id.location_marker);
			convertView.setTag(groupHandler);
		} else {
			groupHandler = (GroupHandler) convertView.getTag();
		}
		// An empty group name, used for today's items, hides both the marker and the title, so
		// that section has no visible header.
		if (mGroupList != null && mGroupList.size() > 0
				&& mGroupList.get(groupPosition).getGroupName().equals("")) {
			groupHandler.locationMarker.setVisibility(View.GONE);
			groupHandler.title.setVisibility(View.GONE);
		} else {
			groupHandler.locationMarker.setVisibility(View.VISIBLE);
			groupHandler.title.setVisibility(View.VISIBLE);
		}
		HotArticleGroupItem groupItem = (HotArticleGroupItem) getGroup(groupPosition);
		groupHandler.title.setText(groupItem.getGroupName());
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		TopicItem item = (TopicItem) getChild(groupPosition, childPosition);
		// fromWhere -10086 selects view type 214, and every other value selects 213.
		if (fromWhere == -10086) {
			view = viewTypeUtil.getView(convertView, item, 214,
					childPosition, mContext);
		} else {
			view = viewTypeUtil.getView(convertView, item, 213,
					childPosition, mContext);
		}
		return view;
	}

	/**
	 * 按日期分组重新填充数据列表
	 * 
	 * @param list 要分组的数据
	 */
	public void appendGroup(ArrayList<TopicItem> list) {
		// A null list leaves the current groups untouched; any other list, even an empty one,
		// replaces them.
		if (list == null) {
			return;
		}
		this.mGroupList.clear();
		for (TopicItem item : list) {
			// Items with stypeid 5 or 18 lose their hot value. With fromWhere -10086, image, hot,
			// coner and status are also cleared. These changes are made on the caller's own
			// objects.
			if (item.getStypeid() == 5) {// 不显示角标
				item.setHot(0);
			}
			if (item.getStypeid() == 18) {// 不显示角标
				item.setHot(0);
			}
			if(fromWhere == -10086){// 清空图片、角标及状态
				item.setImg("");
				item.setHot(0);
				item.setConer(0);
				item.setStatus(0);
			}
			// Names are chosen in order: yesterday, then today with an empty name. Next, for
			// fromWhere -10086, items where isBeforeVersion630 is true share one section. All
			// other items get a month-day label without leading zeros, such as 3月5日.
			String groupName = "";
			if (DateUtil.isYestoday(item.getTime())) {
				groupName = "昨天";
			} else if (DateUtil.isToday(item.getTime())) {
				groupName = "";
			} else if(fromWhere == -10086 &&  DateUtil.isBeforeVersion630(item.getTime())){// 早于版本630的数据归入“之前”分组
				groupName = "之前";
		 	}else {
				groupName = DateUtil.parserMonthNoZero(item.getTime()) + "月" + DateUtil.parserDayNoZero(item.getTime()) + "日";
			}
			// Sections appear in the order their first item arrives. The returned list is the
			// section's own, so adding to it fills that section.
			ArrayList<TopicItem> listInGroup = getListInGroup(mGroupList, groupName);
			if (listInGroup == null) {
				listInGroup = new ArrayList<TopicItem>();
				HotArticleGroupItem newGroupItem = new HotArticleGroupItem();
				newGroupItem.setGroupName(groupName);
				newGroupItem.setItemList(listInGroup);
				mGroupList.add(newGroupItem);
			}
			listInGroup.add(item);
		}
		// With items dated 3 March and then today, the sections come out as 3月3日 and then the
		// empty one, which is moved to index 0. The loop breaks right after changing the list, so
		// it never keeps iterating over a modified list.
		if(mGroupList != null && mGroupList.size() > 0) {// 今天的分组（无分组名）放在首位
			for(HotArticleGroupItem item:mGroupList) {
				if(item.getGroupName().equals("") && mGroupList.indexOf(item) != 0) {
					mGroupList.remove(item);
					mGroupList.add(0, item);
					break;
				}
			}
		}
	}

	/**
	 * 获得某一组内的列表数据
	 * 
	 * @param mGroupList
	 *            整个分组list
	 * @param groupName
	 *            分组名称
	 */
	private ArrayList<TopicItem> getListInGroup(
			ArrayList<HotArticleGroupItem> mGroupList, String groupName) {
		// A linear search by name; null means no section has that name yet, and appendGroup then
		// creates one.
		for (int i = 0; i < mGroupList.size(); i++) {
			HotArticleGroupItem item = mGroupList.get(i);
			if (item.getGroupName().equals(groupName)) {
				return item.getItemList();
			}
		}
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * After this the adapter holds no list, so calls that read mGroupList, including the count
	 * methods, must not follow.
	 */
	public void recycleObject() {
		if (mGroupList != null) {
			mGroupList.clear();
			mGroupList = null;
		}
	}

	public ArrayList<HotArticleGroupItem> getmGroupList() {
		return mGroupList;
	}

}
