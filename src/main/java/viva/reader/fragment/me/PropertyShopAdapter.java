/*
 * Shows two expandable groups of property items, the first filled from the "has" list and the
 * second from the "buy" list, packing each list into rows of up to three cards. setData stores
 * both lists, addItems rebuilds the row lists, and notifyDataSetChanged makes the list ask again
 * for group and child views. getChildView reuses a view holder and hands it to showItem, which
 * fills the three card slots of one row. Tapping a card marks that item selected and passes it to
 * the owning PropertyShopFragment through setMiter.
 */
package viva.reader.fragment.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.fragment.me.data.PropertyLineItems;
import viva.reader.glideutil.GlideUtil;

public class PropertyShopAdapter extends BaseExpandableListAdapter
{ 
	private final String TAG = PropertyShopAdapter.class.getSimpleName();
    /**
     * Holds the two group titles, and the order matters: index 0 is paired with the bought rows
     * and every other index with the buy rows.
     */
    private List<String> mGroupArray; // 组列表 
	private Context mContext;

	/**
	 * Raw list handed to setData as "has"; null until then, and addItems treats null as empty.
	 */
	private List<PropertyItemBean> mBoughtItems;

	/**
	 * Raw list handed to setData as "buy"; a null value leaves the second group with no rows.
	 */
	private List<PropertyItemBean> mBuyItems ;
	
	/**
	 * Row lists built by addItems, each entry holding up to three items; these, not the raw lists,
	 * back the child counts and views.
	 */
	private List<PropertyLineItems>mLineBoughtItems;
	private List<PropertyLineItems>mLineBuyItems;

	private final static String nightGroupTextColor = "#f7f7f7";   // 夜间组的文字颜色
	private final static String nightItemTextColor = "#777777";   // 夜间文件列表中文字颜色
	private final static String nightItemBackgroundColor = "#383838";   // 夜间文件列表中背景颜色
	/**
	 * Receives every tapped item through setMiter in PropertyOnClickListener.
	 */
	private PropertyShopFragment mFragment;
	
	/**
	 * Starts with empty row lists, so both groups report zero children until setData is called.
	 */
	public PropertyShopAdapter(Context context,final PropertyShopFragment fragment)
	{	
		mContext = context;
		mFragment = fragment;
		mBoughtItems = null;
		mBuyItems = null;
		mLineBoughtItems = new ArrayList<PropertyLineItems>();
		mLineBuyItems = new ArrayList<PropertyLineItems>();

		mGroupArray = new ArrayList<String>();
		
		mGroupArray.add(mContext.getResources().getString(R.string.me_property_has_buy));
		mGroupArray.add(mContext.getResources().getString(R.string.me_property_no_buy));
	}
	
	@Override
	public Object getGroup(int groupPosition) 
	{
		return mGroupArray.get(groupPosition);  // 返回组对象  
	}

	@Override
	public int getGroupCount() 
	{ 
		return mGroupArray.size(); 
	}
  
	/**
	 * Ids are plain positions, which is why hasStableIds reports false.
	 */
	@Override  
	public long getGroupId(int groupPosition) 
	{  
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() 
	{ 
		return false;
	}
	
	/**
	 * 功能：获得父列表中的view  
	    * 参数  
	    * groupPosition 组在列表中的位置(即第几个组)  
	    * isExpanded: 该页是否已经打开  
	    * convertView：重用已有的视图对象  
	    * viewGroup:返回作为组件最终要被包含上去的父控件  
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup)
	{
		// View-holder pattern: the child views are looked up once on inflation and reused through
		// the tag on later calls.
		PropertyGroupHolder holder = null;
		if(convertView == null)
		{
			holder = new PropertyGroupHolder();
			
			// 获得view
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_property,null);
			holder.mGroupName = (TextView)convertView.findViewById(R.id.me_property_group_name);
			holder.mArrow = (ImageView)convertView.findViewById(R.id.me_property_shop_arraw);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (PropertyGroupHolder)convertView.getTag();
		}

		// The arrow image is set the same way whether the group is expanded or collapsed.
		holder.mArrow.setImageResource(R.drawable.miter_list_expend);

		holder.mGroupName.setText(mGroupArray.get(groupPosition));
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		 // Group 0 counts bought rows; any other position counts buy rows, so only two groups are
		 // expected.
		 int size = 0;
		if(groupPosition == 0)
		{
			size = mLineBoughtItems.size();
		}
		else
		{
			size = mLineBuyItems.size();
		}
		return size;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Uses the same group-0 split as getChildrenCount, so the position must be below that
		// group's row count.
		if(groupPosition == 0)
		{
			return mLineBoughtItems.get(childPosition);
		}
		else
		{
			return mLineBuyItems.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition; 
	}
	
	/**  
	    * 功能：修改子列表视图  
	    * 参数：  
	    * groupPosition:父列表ID  
	    * childPosition:子列表ID  
	    * isLastChild:是否是列表最后一个？  
	    * convertView:试图缓存，类似于holder  
	    * viewGroup:子列表所包含的视图组  
	    */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) 
	{
		PropertyChildHolder holder = null;
		if(convertView == null)
		{
			holder = new PropertyChildHolder();
			// 获得view
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_property,null);
			holder.mItem = (LinearLayout)convertView.findViewById(R.id.me_property_item);
			holder.mPropertyOne = (RelativeLayout)convertView.findViewById(R.id.me_property_one);
			holder.mDefaultImageOne = (ImageView)convertView.findViewById(R.id.me_property_one_default_image);
			holder.mPropertyOneImage = (ImageView)convertView.findViewById(R.id.me_property_one_upper_miter);
			holder.mProperyOneAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_one_gold);
			holder.mPropertyOneName = (TextView)convertView.findViewById(R.id.me_property_one_item_name);
			holder.mPropertyOneGoldNum = (TextView)convertView.findViewById(R.id.me_property_one_total_gold);
			holder.mPropertyOneSelection = (ImageView)convertView.findViewById(R.id.me_property_one_selection);
			holder.mPropertyTwo = (RelativeLayout)convertView.findViewById(R.id.me_property_two);
			holder.mDefaultImageTwo = (ImageView)convertView.findViewById(R.id.me_property_two_default_image);
			holder.mPropertyTwoImage = (ImageView)convertView.findViewById(R.id.me_property_two_upper_miter);
			holder.mProperyTwoAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_two_gold);
			holder.mPropertyTwoName = (TextView)convertView.findViewById(R.id.me_property_two_item_name);
			holder.mPropertyTwoGoldNum = (TextView)convertView.findViewById(R.id.me_property_two_total_gold);
			holder.mPropertyTwoSelection = (ImageView)convertView.findViewById(R.id.me_property_two_selection);
			holder.mPropertyThree = (RelativeLayout)convertView.findViewById(R.id.me_property_three);
			holder.mDefaultImageThree = (ImageView)convertView.findViewById(R.id.me_property_three_default_image);
			holder.mPropertyThreeImage = (ImageView)convertView.findViewById(R.id.me_property_three_upper_miter);
			holder.mProperyThreeAllGold = (RelativeLayout)convertView.findViewById(R.id.me_rel_property_three_gold);
			holder.mPropertyThreeName = (TextView)convertView.findViewById(R.id.me_property_three_item_name);
			holder.mPropertyThreeGoldNum = (TextView)convertView.findViewById(R.id.me_property_three_total_gold);
			holder.mPropertyThreeSelection = (ImageView)convertView.findViewById(R.id.me_property_three_selection);
			convertView.setTag(holder);
			
		}
		else
		{
			holder = (PropertyChildHolder)convertView.getTag();
		}
		
		// The group position picks the row list and also tells showItem whether to hide the gold
		// panels.
		if(groupPosition == 0)
		{
			showItem(mLineBoughtItems,childPosition,holder,groupPosition);
		}
		else
		{
			showItem(mLineBuyItems,childPosition,holder,groupPosition);
		}
		
		return convertView;
	}
	
	/**
	 * Fills the three slots of one row. Because holders are recycled, every visibility that might
	 * differ between rows is set on each call rather than left from an earlier bind.
	 */
	private void showItem(final List<PropertyLineItems>items,final int position,final PropertyChildHolder holder,final int groupPosition)
	{
		PropertyLineItems item = items.get(position);
		
		PropertyItemBean propertyOne = item.getmPropertyOne();
		if(propertyOne != null)
		{				
			holder.mPropertyOneName.setText(propertyOne.mName);
			holder.mPropertyOneGoldNum.setText(propertyOne.mValue);
			holder.mPropertyOne.setTag(propertyOne);
			// Reset to INVISIBLE first so that a reused view does not keep the check mark of a
			// previously shown selected item.
			holder.mPropertyOneSelection.setVisibility(View.INVISIBLE);
			if(propertyOne.isSelected == true)
			{
				holder.mPropertyOneSelection.setVisibility(View.VISIBLE);
			}
			
			GlideUtil.loadImage(mContext,
					propertyOne.mImageUrl,
					1.0f,
					holder.mPropertyOneImage,null);
			
			// A new listener is bound on every call, so a recycled slot always acts on the item
			// now displayed.
			holder.mPropertyOne.setOnClickListener(new PropertyOnClickListener(propertyOne));
			// Forced visible, then hidden for group 0, so recycled views moving between groups
			// show the right state; the gold panel appears only in the buy group.
			holder.mProperyOneAllGold.setVisibility(View.VISIBLE);
			if(groupPosition == 0)
			{
				holder.mProperyOneAllGold.setVisibility(View.GONE);
			}
		}
		
		PropertyItemBean propertyTwo = item.getmPropertyTwo();
		if(propertyTwo != null)
		{
			holder.mPropertyTwo.setVisibility(View.VISIBLE);			
			holder.mPropertyTwoName.setText(propertyTwo.mName);
			holder.mPropertyTwoGoldNum.setText(propertyTwo.mValue);
			holder.mPropertyTwoSelection.setVisibility(View.INVISIBLE);
			if(propertyTwo.isSelected == true)
			{
				holder.mPropertyTwoSelection.setVisibility(View.VISIBLE);
			}
			
			GlideUtil.loadImage(mContext,
					propertyTwo.mImageUrl,
					1.0f,
					holder.mPropertyTwoImage,null);
			
			holder.mPropertyTwo.setOnClickListener(new PropertyOnClickListener(propertyTwo));
			holder.mProperyTwoAllGold.setVisibility(View.VISIBLE);
			if(groupPosition == 0)
			{
				holder.mProperyTwoAllGold.setVisibility(View.GONE);
			}
		}
		else
		{
			// INVISIBLE rather than GONE keeps the empty slot's space, so a short last row keeps
			// the same card widths.
			holder.mPropertyTwo.setVisibility(View.INVISIBLE);			
		}
		
		PropertyItemBean propertyThree = item.getmPropertyThree();
		if(propertyThree != null)
		{
			holder.mPropertyThree.setVisibility(View.VISIBLE);			
			holder.mPropertyThreeName.setText(propertyThree.mName);
			holder.mPropertyThreeGoldNum.setText(propertyThree.mValue);
			holder.mPropertyThreeSelection.setVisibility(View.INVISIBLE);
			if(propertyThree.isSelected == true)
			{
				holder.mPropertyThreeSelection.setVisibility(View.VISIBLE);
			}
			
			GlideUtil.loadImage(mContext,
					propertyThree.mImageUrl,
					1.0f,
					holder.mPropertyThreeImage,null);
			
			holder.mPropertyThree.setOnClickListener(new PropertyOnClickListener(propertyThree));
			holder.mProperyThreeAllGold.setVisibility(View.VISIBLE);
			if(groupPosition == 0)
			{
				holder.mProperyThreeAllGold.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.mPropertyThree.setVisibility(View.INVISIBLE);			
		}
	}

	/**
	 * Rows are not selectable as a whole; taps go to the per-card listeners set in showItem.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{ 
		return false;  
	}
	/**
	 * Caches the group title and arrow views of one inflated group row.
	 */
	public class PropertyGroupHolder
	{
		public TextView mGroupName;
		public ImageView mArrow;

	}
	/**
	 * Caches the views of all three card slots of one inflated child row.
	 */
	public class PropertyChildHolder
	{
        public LinearLayout mItem;
        public RelativeLayout mPropertyOne;
        public ImageView mDefaultImageOne;
        public ImageView mPropertyOneImage;
        public TextView mPropertyOneName;
        public TextView mPropertyOneGoldNum;
        public RelativeLayout mProperyOneAllGold;
        public ImageView mPropertyOneSelection;
        public RelativeLayout mPropertyTwo;
        public ImageView mDefaultImageTwo;
        public ImageView mPropertyTwoImage;
        public TextView mPropertyTwoName;
        public TextView mPropertyTwoGoldNum;
        public RelativeLayout mProperyTwoAllGold;
        public ImageView mPropertyTwoSelection;
        public RelativeLayout mPropertyThree;
        public ImageView mDefaultImageThree;
        public ImageView mPropertyThreeImage;
        public TextView mPropertyThreeName;
        public TextView mPropertyThreeGoldNum;
        public RelativeLayout mProperyThreeAllGold;
        public ImageView mPropertyThreeSelection;
	}
	
	/**
	 * Rebuilds both row lists from the raw lists, three items per row. For example, 7 items give
	 * rows [0,1,2], [3,4,5] and [6], and the last row leaves slots two and three null. Both row
	 * lists are cleared first, so calling it again never duplicates rows.
	 */
	private void addItems()
	{
		mLineBoughtItems.clear();
		mLineBuyItems.clear();

		if(mBoughtItems != null)
		{
			int size = mBoughtItems.size();
			int i = 0;
			while(i < size)
			{
				PropertyLineItems item = new PropertyLineItems();
				item.setmPropertyOne(mBoughtItems.get(i));
				i++;
				// Each later slot is filled only while items remain, which is what leaves the last
				// row short.
				if(i < size)
				{
					item.setmPropertyTwo(mBoughtItems.get(i));
				}

				i++;
				if(i < size)
				{
					item.setmPropertyThree(mBoughtItems.get(i));
				}
				// The index moves forward by three on each pass even past the end, and the loop
				// test then stops it.
				i++;
				item.mBuyFlag = 1;
				item.mTitle = "a";
				mLineBoughtItems.add(item);
			}

		}

		// Returning here leaves the buy rows empty, since they were cleared above.
		if(mBuyItems == null)
		{
			return ;
		}

		int size = mBuyItems.size();
		int i = 0;
		while(i < size)
		{
			PropertyLineItems item = new PropertyLineItems();
			item.setmPropertyOne(mBuyItems.get(i));
			i++;
			if(i < size)
			{
				item.setmPropertyTwo(mBuyItems.get(i));
			}
			i++;
			if(i < size)
			{
				item.setmPropertyThree(mBuyItems.get(i));
			}
			i++;
			item.mBuyFlag = 0;
			item.mTitle = "b";
			mLineBuyItems.add(item);
		}
	}

	/**
	 * The lists are stored before addItems reads them, and notifyDataSetChanged runs last so the
	 * list redraws from the new rows.
	 */
	public void setData(final List<PropertyItemBean>has,final List<PropertyItemBean>buy)
	{
		mBoughtItems = has;
		mBuyItems = buy;
		addItems();
		notifyDataSetChanged();
	}

	/**
	 * Binds one item to a card's click; the item is captured when showItem runs.
	 */
	public class PropertyOnClickListener implements View.OnClickListener
	{
		private PropertyItemBean mItem;
		
		public PropertyOnClickListener(final PropertyItemBean item)
		{
			mItem = item;
		}
		
		@Override
		public void onClick(View v)
		{
			// Only sets the flag to true; it never clears it on other items, and the card's check
			// mark changes only when the view is bound again.
			mItem.isSelected = true;
			mFragment.setMiter(mItem);
		}
		
	}
}
