/*
 * Lists the users who gave a reward, one reward_item row per RewardUserBean, reusing rows through
 * a ViewHolder stored as the view's tag. Each row shows the user's icon, a shortened name, the
 * formatted reward time and a text chosen by the type given at construction. Tapping the icon or
 * the name opens that user's personal home page.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.recordset.bean.RewardUserBean;
import viva.reader.util.DateUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.CircularImage;

public class RewardListAdapter extends BaseAdapter {

	private Context context;
	private List<RewardUserBean> rewardBeanList;
	private int type;

	public RewardListAdapter(Context context,List<RewardUserBean> rewardBeanList,int type){
		this.context=context;
		this.rewardBeanList=rewardBeanList;
		this.type=type;
	}
	@Override
	public int getCount() {
		return rewardBeanList==null?0:rewardBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return rewardBeanList==null?null:rewardBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A new row is inflated and its four views are looked up once; a recycled row takes its
		// holder back from the tag instead.
		if( convertView == null )
		{
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.reward_item, parent,false);
			holder.userIcon=(CircularImage)convertView.findViewById(R.id.user_head_icon);
			holder.userName= (TextView)convertView.findViewById(R.id.user_name);
			holder.rewardTime= (TextView) convertView.findViewById(R.id.reward_time);
			holder.rewardContent=(TextView)convertView.findViewById(R.id.reward_content);

			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder) convertView.getTag();

		RewardUserBean rewardUser=rewardBeanList.get(position);
		// A null entry leaves a recycled row showing the previous user's data and click targets.
		if(rewardUser!=null){
			if (!TextUtils.isEmpty(rewardUser.getUserIcon())) {
				GlideUtil.loadImage(context, rewardUser.getUserIcon(), 1.0f, R.drawable.me_default_img_login, holder.userIcon, null);
			} else {
				GlideUtil.loadImage(context, "", 1.0f, R.drawable.me_default_img_login, holder.userIcon, null);
			}
			String user_name = rewardUser.getUserName();
			if(!StringUtil.isEmpty(user_name)) {
				// Names longer than 8 characters are cut to the first 7 plus two dots, so the
				// 10-character name "abcdefghij" becomes "abcdefg..", which is 9 characters.
				if(user_name.length() > 8) {
					String substring = user_name.substring(0, 7) + "..";
					holder.userName.setText(substring);
				}else{
					holder.userName.setText(user_name);
				}
			}else{
				holder.userName.setText("");
			}
			String rewardTime=DateUtil.parserRewardTimeLongToString(rewardUser.getRewardTime());
			holder.rewardTime.setText(rewardTime);

			// Both listeners are rebuilt on each bind, so a recycled row opens the profile of the
			// user it now shows.
			holder.userIcon.setOnClickListener(getOnClickListener(rewardUser.getUid()));
			holder.userName.setOnClickListener(getOnClickListener(rewardUser.getUid()));

			// Types 1, 2 and 20 select the article, magazine and record-set text; any other value
			// falls back to the article text.
			switch(this.type){
				case 1:
					holder.rewardContent.setText(context.getResources().getString(R.string.reward_article_str));
					break;
				case 2:
					holder.rewardContent.setText(context.getResources().getString(R.string.reward_magazine_str));
					break;
				case 20:
					holder.rewardContent.setText(context.getResources().getString(R.string.reward_record_set_str));
					break;
				default :
					holder.rewardContent.setText(context.getResources().getString(R.string.reward_article_str));
					break;
			}

		}


		return convertView;

	}

	public class ViewHolder {
		public CircularImage userIcon;
		public TextView userName;
		public TextView rewardTime;
		public TextView rewardContent;

	}
	
	/**
	 * Captures uid in the listener and opens the profile with it, passing a fixed 20 as the second
	 * argument.
	 */
	public View.OnClickListener getOnClickListener(final int uid){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PersonalHomePageActivity.invoke(context, uid,20);
			}
		};
	}


}
