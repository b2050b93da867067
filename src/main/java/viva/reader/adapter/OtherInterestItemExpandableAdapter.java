/*
 * Drives an expandable list in which each group is an OtherTagModel header with exactly one child
 * row. That row is a FlowLayout showing the group's subscriptions through its own
 * HotInterestAdapter. How a header looks depends on whether it is group 0, whether it is expanded,
 * and whether its subscription list is empty. Tag taps are not handled here: each becomes a
 * Message with what 15, arg1 the group position and arg2 the tag position, sent to the Handler
 * passed to the constructor. setData fills the list and sets the group count.
 */
package viva.reader.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.InterestConfig;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.OtherTagModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.util.AndroidUtil;
import viva.reader.widget.flowlayout.FlowLayout;
import viva.reader.widget.flowlayout.HotInterestAdapter;

public class OtherInterestItemExpandableAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	private final Bundle bundle;
	/**
	 * Starts empty, so the getters return null or 0 until setData runs.
	 */
	private List<OtherTagModel> interestTagListData = new ArrayList<OtherTagModel>(2);
	/**
	 * Kept apart from the list size because setGroupCount can change it without touching the list;
	 * for that reason the getters check positions against the list size and return null or 0 past
	 * its end.
	 */
	private int groupCount = 0;
	private Handler mHandler;
	
	public OtherInterestItemExpandableAdapter(Context context,Handler mHandler) {
		mContext = context;
		bundle = new Bundle();
		this.mHandler = mHandler;
	}

	/**
	 * A null list is replaced by an empty one, so the rest of the adapter never sees null here;
	 * the group count follows the new size and every view is redrawn.
	 */
	public void setData(List<OtherTagModel> list){
		if(list != null){
			interestTagListData = list;
		} else {
			interestTagListData = new ArrayList<OtherTagModel>(2);
		}
		groupCount = interestTagListData.size();
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return groupCount;
	}
	
	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child row per group, because all of a group's subscriptions are laid out
		// together in a single FlowLayout.
		return 1;
	}

	@Override
	public OtherTagModel getGroup(int groupPosition) {
		if(interestTagListData.size() > groupPosition){
			return interestTagListData.get(groupPosition);
		}else{
			return null;
		}
		
	}

	@Override
	public Subscription getChild(int groupPosition, int childPosition) {
		if(interestTagListData.size() > groupPosition){
				List<Subscription>child_list = interestTagListData.get(groupPosition).getSubscriptionList();
				if(child_list.size() > childPosition){
					return child_list.get(childPosition);
				}else{
					return null;
				}
		    
		}else{
			return null;
		}	
	}

	@Override
	public long getGroupId(int groupPosition) {
		if(interestTagListData.size() > groupPosition){
			return interestTagListData.get(groupPosition).getId();
		}else{
			return 0;
		}
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if(interestTagListData.size() > groupPosition){
			List<Subscription> subscriptionList = interestTagListData.get(groupPosition).getSubscriptionList();
			if(subscriptionList.size() > childPosition){
				return subscriptionList.get(childPosition).getId();
			}else{
				return 0;
			}
		   
		}else{
			return 0;
		}
		
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_other_interest_item, parent,false);
			holder = new ViewHolder();
			holder.ivInterestIcon = (ImageView) convertView.findViewById(R.id.iv_interest_icon);
			holder.ivStatusIcon = (ImageView) convertView.findViewById(R.id.iv_status_icon);
			holder.viewLine =  convertView.findViewById(R.id.view_line);
			holder.tvInterestName = (TextView) convertView.findViewById(R.id.tv_interest_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// With an empty list nothing is bound, and a recycled header keeps whatever it showed
		// before.
		if(interestTagListData.size() > 0){
			OtherTagModel groupModel = interestTagListData.get(groupPosition);
			holder.tvInterestName.setText(groupModel.getName());
				//最热干货
				if(groupPosition == 0){
					// The first group always uses this fixed drawable and the gold line and text
					// colour; only its line margin and status icon change.
					holder.ivInterestIcon.setImageResource(R.drawable.icon_hot_interest);
					holder.viewLine.setBackgroundResource(R.color.color_cbab5f);
					holder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_cbab5f));
					
				    // The line's bottom margin is 0 when expanded, so the child row sits right
				    // under it, and 22dp when collapsed to space out the headers; the other groups
				    // follow the same rule.
				    if(isExpanded){
				    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
					    params.bottomMargin = 0;
					    holder.viewLine.setLayoutParams(params);
				    }else{
				    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
					    params.bottomMargin = (int)AndroidUtil.dip2px(mContext, 22.0f);
					    holder.viewLine.setLayoutParams(params);
				    }	
				    // The all-subscribed icon appears only when the first group has no
				    // subscriptions and InterestConfig.isNetWorkData is set; otherwise the status
				    // icon is hidden.
				    if(groupModel.getSubscriptionList().size() == 0 && InterestConfig.isNetWorkData){
				    	holder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
				    	holder.ivStatusIcon.setVisibility(View.VISIBLE);
				    }else{
				    	holder.ivStatusIcon.setVisibility(View.GONE);
				    }
				}else{					 					
					// Size hints for the GlideUtil icon loads below; the bundle is cleared at the
					// end of this branch so the shared instance starts empty for the next header.
					bundle.putInt("width", 38);
			        bundle.putInt("height", 38);
			        holder.ivStatusIcon.setVisibility(View.VISIBLE);
			        //当选项展开时        		          		
					if(isExpanded){
						// Expanded with subscriptions: selected icon, gold line and text, and
						// icon2. Expanded with none: all-subscribed icon, grey line and text, and
						// icon1.
						List<Subscription> list = groupModel.getSubscriptionList();		
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
						params.bottomMargin = 0;
						holder.viewLine.setLayoutParams(params);
						if(list != null && list.size() != 0){						
							holder.ivStatusIcon.setImageResource(R.drawable.icon_interest_selected);
							holder.viewLine.setBackgroundResource(R.color.color_cbab5f);
							holder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_cbab5f));					
							GlideUtil.loadImage(mContext, groupModel.getIcon2(), 1f, R.drawable.icon_tag_default, holder.ivInterestIcon, bundle);
						}else{
							holder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
							holder.viewLine.setBackgroundResource(R.color.color_dddddd);
							holder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_8a8a8a));
							GlideUtil.loadImage(mContext, groupModel.getIcon1(), 1f, R.drawable.icon_tag_default, holder.ivInterestIcon, bundle);
						}
					//当选项关闭时		
					}else{
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
					    params.bottomMargin = (int)AndroidUtil.dip2px(mContext, 22.0f);
					    holder.viewLine.setLayoutParams(params);
					    // Collapsed headers always use icon1 and grey styling; only the status
					    // icon shows whether any subscriptions remain.
					    if(groupModel.getSubscriptionList() != null && groupModel.getSubscriptionList().size() != 0){
					    	holder.ivStatusIcon.setImageResource(R.drawable.icon_interest_unselecte);
					    }else{
					    	holder.ivStatusIcon.setImageResource(R.drawable.icon_all_subscribed);
					    }								
					    GlideUtil.loadImage(mContext, groupModel.getIcon1(), 1f, R.drawable.icon_tag_default, holder.ivInterestIcon, bundle);
					    holder.viewLine.setBackgroundResource(R.color.color_dddddd);
					    holder.tvInterestName.setTextColor(mContext.getResources().getColor(R.color.color_8a8a8a));		        
					}
					bundle.clear();
				}	  
			}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if(convertView == null) {
			childViewHolder = new ChildViewHolder();
			// Inflated without a parent, so the root's XML layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_other_interest_child_item, null,false);
			childViewHolder.flowLayout = (FlowLayout) convertView.findViewById(R.id.fl_interest_child_list);
			// flowLayout must be assigned before setAdapter, because setAdapter only wires the
			// adapter and click listener when flowLayout is set. Each child view keeps its own
			// HotInterestAdapter for as long as it lives.
			childViewHolder.setAdapter(new HotInterestAdapter(mContext));
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		if(interestTagListData.size() > groupPosition){			
			// Rebinding a recycled child swaps the tag list and updates the stored group position,
			// so later clicks report the group now shown.
			childViewHolder.setData(interestTagListData.get(groupPosition).getSubscriptionList(),groupPosition);
		}
		return convertView;
	}
	
	//订阅标签组件
	private class ChildViewHolder implements FlowLayout.OnItemClickListener {
		public FlowLayout flowLayout;
		private HotInterestAdapter mAdapter;
		/**
		 * Stays -1 until setData first runs.
		 */
		private int groupPosition = -1;

		public void setAdapter(HotInterestAdapter adapter) {
			mAdapter = adapter;
			if(flowLayout != null){
				flowLayout.setAdapter(mAdapter);
				flowLayout.setOnItemClickListener(this);//点击事件
			}
		}

		public void setData(List<Subscription> list,int groupPosition) {
			if(mAdapter != null){
				System.out.println("===child view setData:"+this.groupPosition+","+groupPosition);
				mAdapter.setData(list);
				this.groupPosition = groupPosition;
			}
		}

		@Override
		public boolean onTagClick(View v, int position, FlowLayout parent) {
			// obtainMessage ties the message to mHandler; what 15 marks a tag click, arg1 is the
			// bound group and arg2 is the tag's index in the flow layout.
			Message msg = mHandler.obtainMessage();
			msg.what = 15;
			msg.arg1 = groupPosition;
			msg.arg2 = position;
			mHandler.sendMessage(msg);
			return false;
		}
	}
	
	private class ViewHolder{
	    public ImageView ivInterestIcon;//标签图标
	    public ImageView ivStatusIcon;//标签状态
	    public View viewLine;//底部线控件
	    public TextView tvInterestName;	   
	}
}
