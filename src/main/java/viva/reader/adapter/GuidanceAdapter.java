/*
 * Presents recommended subscription sets as an expandable list in which each child row holds up to
 * three subscription cells. The sets come from the constructor or, after nodifyAdapter, from the
 * user's first subscription set, and each group's children are split into rows of three. Tapping a
 * cell subscribes or unsubscribes through the user object, updates the cell's check box and
 * subscriber count, then calls calSubCount. calSubCount recounts the user's subscriptions and
 * switches which of the two passed-in hint views is visible.
 */
package viva.reader.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.widget.ToastUtils;

public class GuidanceAdapter extends BaseExpandableListAdapter {
	
	private Activity context;
	
	private ArrayList<SubscriptionSet> recommends;
	
	/**
	 * Visible while fewer than four counted subscriptions exist; calSubCount hides it otherwise.
	 */
	private RelativeLayout guidance_at_least ;
	
	/**
	 * The counterpart of guidance_at_least, visible only once four or more counted subscriptions
	 * exist.
	 */
	private LinearLayout guidance_tohome ;
	
	private FragmentManager fragmentManager ;
	
	/**
	 * Screen width in pixels, read once in the constructor; imageInit scales every logo from it.
	 */
	private int width ;
	
	public GuidanceAdapter(Activity context,ArrayList<SubscriptionSet> recommends,RelativeLayout guidance_at_least,
			LinearLayout guidance_tohome , FragmentManager fragmentManager){
		this.context = context;
		this.recommends = recommends;
		this.guidance_at_least = guidance_at_least ;
		this.guidance_tohome = guidance_tohome ;
		this.fragmentManager = fragmentManager ;
		this.width = context.getResources().getDisplayMetrics().widthPixels ;
	}
	
	/**
	 * Reloads the groups from the children of the user's first subscription set, so that set list
	 * must not be empty. calSubCount runs before notifyDataSetChanged so the hint views already
	 * match the data being shown.
	 */
	public void nodifyAdapter(){
		this.recommends = (ArrayList<SubscriptionSet>) VivaApplication.getUser(context).getSubscriptionSet().get(0).getChildren();
		calSubCount();
		notifyDataSetChanged();
	}
	
	/**
	 * Rows needed when three children share each row, which is the count divided by three and
	 * rounded up. For example, 7 children give 7/3 = 2 plus 1 = 3 rows, 6 give exactly 2, and 0
	 * give 0.
	 */
	private int calChildCount(int groupPosition){
		int count = recommends.get(groupPosition).getChildCount() ;
		if(count % 3 == 0){
			return count / 3 ;
		}else{
			return (count / 3) + 1 ;
		}
	}
	
	/**
	 * Only subscriptions of type 1, 8 or 10 count toward the threshold; other types are ignored.
	 */
	public void calSubCount(){
		int subCount = 0;
		List<Subscription> mSubscriptions = VivaApplication.getUser(context).getmSubScription() ;
		for(Subscription subscription : mSubscriptions){
			if(subscription.getType() == 1 || subscription.getType() == 8 || subscription.getType() == 10){
				subCount ++ ;
			}
		}
		// INVISIBLE rather than GONE keeps both hint views' space in the layout, so swapping them
		// does not shift neighbouring views.
		if(subCount >= 4){
			guidance_at_least.setVisibility(View.INVISIBLE);
			guidance_tohome.setVisibility(View.VISIBLE);
		}else{
			guidance_at_least.setVisibility(View.VISIBLE);
			guidance_tohome.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A fresh listener is built on every bind, so it always acts on the subscription currently
	 * shown in that cell.
	 */
	private View.OnClickListener getOnClickListener(final Subscription subscription, final CheckBox checkBox,final int groupPosition,final int childPosition){
		return new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// The subscription's own flag, not the check box, decides whether this tap
				// subscribes or unsubscribes.
				if(!subscription.isIssubscribed()){//订阅
					// A result of 1 checks the box and adds one to the local count. A result of 2
					// shows a failure toast and unchecks. A result of 3 unchecks silently, and any
					// other code changes nothing.
					switch (VivaApplication.getUser(context).subscribe(subscription, context, fragmentManager)) {
					case 1:
						checkBox.setChecked(true);
						subscription.setSubcount(subscription.getSubcount()+1);
						break;
					case 2:
						ToastUtils.instance().showTextToast(R.string.sub_fail);
						checkBox.setChecked(false);
						break;
					case 3:
						checkBox.setChecked(false);
						break;
					default:
						break;
					}
				}else{//取消订阅
					// Only a result of 1 counts as success, which unchecks the box and takes one
					// from the count; any other result forces the box back to checked.
					if( VivaApplication.getUser(context).unSubscribeGuidance(subscription, context) == 1){
						checkBox.setChecked(false);
						subscription.setSubcount(subscription.getSubcount()-1);
					}else{
						checkBox.setChecked(true);
					}
				} 				
				// The recount runs after every tap, whatever the outcome, so the hint views follow
				// the user's current subscription list.
				calSubCount();
			}
		};
	}
	
	@Override
	public int getGroupCount() {
		return recommends.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return calChildCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupTitle title ;
		if(convertView == null){
			title = new GroupTitle();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_discover_official_group_title, null);
			title.title = (TextView) convertView.findViewById(R.id.discover_official_group_title);
			title.desc = (TextView) convertView.findViewById(R.id.discover_official_group_desc);
			convertView.setTag(title);
		}else{
			title = (GroupTitle) convertView.getTag();
		}
		title.title.setText(recommends.get(groupPosition).getName());
		int id = (int) recommends.get(groupPosition).getId() ;
		// Only ids 1, 8 and 2 set a description; for any other id the desc view keeps whatever
		// text the recycled view already held.
		if(id == 1){
			title.desc.setText("Hobby");
		}else if(id == 8){
			title.desc.setText("Celebrity");
		}else if(id == 2){
			title.desc.setText("Magazine");
		}
		return convertView;
	}
	
	class GroupTitle {
		TextView title ;
		TextView desc ;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reading list.get(0) needs at least one child, which holds whenever a row exists for this
		// group.
		List<Subscription> list = recommends.get(groupPosition).getChildren() ;
		//这里应该是一个工厂
		if(list.get(0).getType() == 1){
			return getTemplate02(groupPosition, childPosition, isLastChild, convertView, parent);
		}else{
			return getTemplate02(groupPosition, childPosition, isLastChild, convertView, parent);
		}
	}
	
	/**
	 * Holder for a row's three cells, cached in the row view's tag. A field whose view is absent
	 * from the inflated layout stays null.
	 */
	class Item {
		RelativeLayout left ;
		ImageView left_image ;
		TextView left_title ;
		CheckBox left_check ;
		TextView left_desc ;
		
		RelativeLayout middle ;
		ImageView middle_image ;
		TextView middle_title ;
		CheckBox middle_check ;
		TextView middle_desc ;
		
		RelativeLayout right ;
		ImageView right_image ;
		TextView right_title ;
		CheckBox right_check ;
		TextView right_desc ;
	}
	
	private View getTemplate01(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent){
		Item item ;
		List<Subscription> data = recommends.get(groupPosition).getChildren() ;
		if(convertView == null || convertView.getId() != R.id.guidance_item01){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item01,null);
			item = new Item();
			itemInit(item, convertView);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
//		左侧
		item.left_title.setText(data.get(childPosition * 3 + 0).getName());
		item.left_desc.setText(data.get(childPosition * 3 + 0).getDesc());
		item.left.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 0),item.left_check, groupPosition, childPosition * 3 + 0));
		if(data.get(childPosition * 3 + 0).isIssubscribed()){
			item.left_check.setChecked(true);
		}else{
			item.left_check.setChecked(false);
		}
//		中间
		if(childPosition * 3 + 1 < data.size()){
			item.middle.setVisibility(View.VISIBLE);
			item.middle_title.setText(data.get(childPosition * 3 + 1).getName().trim());
			item.middle_desc.setText(data.get(childPosition * 3 + 1).getDesc().trim());
			item.middle.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 1),item.middle_check, groupPosition, childPosition * 3 + 1));
			if(data.get(childPosition * 3 + 1).isIssubscribed()){
				item.middle_check.setChecked(true);
			}else{
				item.middle_check.setChecked(false);
			}
		}else{
			item.middle.setVisibility(View.INVISIBLE);
		}
//		右侧
		if(childPosition * 3 + 2 < data.size()){
			item.right.setVisibility(View.VISIBLE);
			item.right_title.setText(data.get(childPosition * 3 + 2).getName().trim());
			item.right_desc.setText(data.get(childPosition * 3 + 2).getDesc().trim());
			item.right.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 2),item.right_check, groupPosition, childPosition * 3 + 3));
			if(data.get(childPosition * 3 + 2).isIssubscribed()){
				item.right_check.setChecked(true);
			}else{
				item.right_check.setChecked(false);
			}
		}else{
			item.right.setVisibility(View.INVISIBLE);
		}
		return convertView ;
	}
	
	private View getTemplate02(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent){
		Item item ;
		List<Subscription> data = recommends.get(groupPosition).getChildren() ;
		// A recycled view is reused only if its root id marks it as this template's layout; a null
		// view or a row from another layout is inflated fresh.
		if(convertView == null || convertView.getId() != R.id.guidance_item02){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_guidance_item02,null);
			item = new Item();
			itemInit(item, convertView);
			convertView.setTag(item);
		}else{
			item = (Item) convertView.getTag();
		}
		
		// Logo shape follows the type of the group's first child and is applied to all three
		// slots.
		imageInit(data.get(0).getType(), item.left_image);
		imageInit(data.get(0).getType(), item.middle_image);
		imageInit(data.get(0).getType(), item.right_image);
//		左侧
		GlideUtil.loadImage(context, data.get(childPosition * 3 + 0).getLogo(), 0.1f, 0, item.left_image, null);
		item.left_title.setText(data.get(childPosition * 3 + 0).getName());
		item.left.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 0),item.left_check, groupPosition, childPosition * 3 + 0));
		// The check state is set both ways on every bind, so a recycled row cannot keep the
		// previous subscription's state.
		if(data.get(childPosition * 3 + 0).isIssubscribed()){
			item.left_check.setChecked(true);
		}else{
			item.left_check.setChecked(false);
		}
//		中间
		if(childPosition * 3 + 1 < data.size()){
			item.middle.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(context, data.get(childPosition * 3 + 1).getLogo(), 0.1f, 0, item.middle_image, null);
			item.middle_title.setText(data.get(childPosition * 3 + 1).getName());
			item.middle.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 1),item.middle_check, groupPosition, childPosition * 3 + 1));
			if(data.get(childPosition * 3 + 1).isIssubscribed()){
				item.middle_check.setChecked(true);
			}else{
				item.middle_check.setChecked(false);
			}
		}else{
			item.middle.setVisibility(View.INVISIBLE);
		}
//		右侧
		if(childPosition * 3 + 2 < data.size()){
			item.right.setVisibility(View.VISIBLE);
			GlideUtil.loadImage(context, data.get(childPosition * 3 + 2).getLogo(), 0.1f, 0, item.right_image, null);
			item.right_title.setText(data.get(childPosition * 3 + 2).getName());
			item.right.setOnClickListener(getOnClickListener(data.get(childPosition * 3 + 2),item.right_check, groupPosition, childPosition * 3 + 2));
			if(data.get(childPosition * 3 + 2).isIssubscribed()){
				item.right_check.setChecked(true);
			}else{
				item.right_check.setChecked(false);
			}
		}else{
			item.right.setVisibility(View.INVISIBLE);
		}
		return convertView ;
	}
	
	/**
	 * Logos are 14% of the screen width. Type 2 gets a box 1.33 times as tall as it is wide, and
	 * every other type gets a square. On a 1080-pixel screen the width is 151 (151.2 truncated);
	 * type 2 is 200 tall (200.83 truncated), and others are 151 by 151.
	 */
	private void imageInit(int type,ImageView image){
		if(type == 2){
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = ( int ) (width * 0.14) ;
			params.height = ( int ) (params.width * 1.33) ;
			image.setLayoutParams(params);
		}else{
			ViewGroup.LayoutParams params = image.getLayoutParams();
			params.width = ( int ) (width * 0.14) ;
			params.height = params.width ;
			image.setLayoutParams(params);
		}
	}
	
	private void itemInit(Item item,View convertView){
		item.left = (RelativeLayout) convertView.findViewById(R.id.guidance_left);
		item.left_image = (ImageView) convertView.findViewById(R.id.guidance_left_image);
		item.left_title = (TextView) convertView.findViewById(R.id.guidance_left_title);
		item.left_check = (CheckBox) convertView.findViewById(R.id.guidance_left_check);
		item.left_desc = (TextView) convertView.findViewById(R.id.guidance_left_desc);
		
		item.middle = (RelativeLayout) convertView.findViewById(R.id.guidance_middle);
		item.middle_image = (ImageView) convertView.findViewById(R.id.guidance_middle_image);
		item.middle_title = (TextView) convertView.findViewById(R.id.guidance_middle_title);
		item.middle_check = (CheckBox) convertView.findViewById(R.id.guidance_middle_check);
		item.middle_desc = (TextView) convertView.findViewById(R.id.guidance_middle_desc);
		
		item.right = (RelativeLayout) convertView.findViewById(R.id.guidance_right);
		item.right_image = (ImageView) convertView.findViewById(R.id.guidance_right_image);
		item.right_title = (TextView) convertView.findViewById(R.id.guidance_right_title);
		item.right_check = (CheckBox) convertView.findViewById(R.id.guidance_right_check);
		item.right_desc = (TextView) convertView.findViewById(R.id.guidance_right_desc);
	}

	/**
	 * Rows are not selectable as list items; taps are handled only by the per-cell listeners set
	 * while binding.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
