/*
 * Renders community users either as ranked rows (viewType 0, community_master_item) or as plain
 * rows (viewType 1, community_master_item_undaren). Each row shows an avatar, ornament images,
 * nickname, title, level ring and follow button. Holders keep each row's views on the recycled
 * View's tag, so every bind has to set each view that varies. A follow tap reconciles the row's
 * friends flag with VivaApplication.curAccountAllFollow and updates that shared list. A worker
 * thread then posts the outcome to handler, which shows a toast and refreshes, and sends a local
 * broadcast of the changed user. setRank and setHight supply the header rank text and the height
 * of the hidden row.
 */
package viva.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.CommunityFansFragment;
import viva.reader.fragment.community.CommunityGgBoyFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.util.LoginUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;

public class CommunityMasterAdapter extends BaseAdapter {

	/**
	 * Progress values per level, passed unchanged to CircleProgressBar.setSignleColor and
	 * MasterTextView.setProgressNotUi by updateProgress; levels 0 and 1 share defaultProgress.
	 */
	private final int defaultProgress = 114;
	private final int level2Progress = 399;
	private final int level3Progress = 855;
	private final int level4Progress = 1710;
	private final int level5Progress = 3420;
	private final int level6Progress = 5130;
	private final int level7Progress = 10374;

	/**
	 * Highest rank that the first row's header shows as a number.
	 */
	private final int rankLimit = 5000;
	
	private LayoutInflater inflater;
	List<Community_friendsList> friendsList;
	Context context;
	/**
	 * Fixed in the constructor; getView handles only 0 and 1 and returns null for any other value.
	 */
	private int viewType = -1;
	/**
	 * Rank of the logged-in user; it stays -1 until setRank, and the header text treats -1 as an
	 * error rank.
	 */
	private int rank = -1;
	Fragment fragment;
	private Boolean fansFlag;
	/**
	 * Set through setHight and used to size the hidden row in the plain layout.
	 */
	private int itemHeight;
	/**
	 * Action of the local broadcast sent after each follow or unfollow tap.
	 */
	private final String followChangeAction = "change.follow.data";
	public CommunityMasterAdapter(List<Community_friendsList> friendsList,
			Context context, int viewType,float dentity,Fragment fm,Boolean fansFlag) {
		super();
		this.friendsList = friendsList;
		this.context = context;
		this.viewType = viewType;
		fragment = fm;
		this.fansFlag = fansFlag;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// friendsList must be non-null, because size is called on it directly.
		return friendsList.size();
	}

	@Override
	public Object getItem(int position) {
		return friendsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = null;
		switch (viewType) {
		case 0:
			v = getMasterView(view, position, friendsList.get(position));
			break;
		case 1:
			v = getUnDarenView(view, position, friendsList.get(position));
			break;
		}
		return v;
	}

	private View getMasterView(View convertView, final int position,Community_friendsList friends) {
		// A new row caches its views in a MasterHolder through setTag; a recycled row reads them
		// back from getTag.
		MasterHolder headHolder = null;
		View v = convertView;
		if (v == null) {
			headHolder = new MasterHolder();
			v = inflater.inflate(R.layout.community_master_item, null, false);
			headHolder.h = (TextView) v.findViewById(R.id.master_id);
			headHolder.b = (ImageView) v.findViewById(R.id.master_icon);
			headHolder.e = (TextView) v.findViewById(R.id.master_name);
			headHolder.j = (MasterTextView) v.findViewById(R.id.master_daren);
			headHolder.a = (ImageView) v.findViewById(R.id.master_guanzhu);
			headHolder.k = (CircleProgressBar) v.findViewById(R.id.me_layout_new_header_experience);
			headHolder.f = (TextView) v.findViewById(R.id.text_top);
			headHolder.g = (TextView) v.findViewById(R.id.top_num);
			headHolder.l = v.findViewById(R.id.view_line);
			headHolder.m = (LinearLayout) v.findViewById(R.id.top_list_num_l);
			headHolder.c = (ImageView) v.findViewById(R.id.me_layout_new_header_upper_miter);
			headHolder.d = (ImageView) v.findViewById(R.id.me_layout_new_header_middle_milter);
			headHolder.i = (TextView) v.findViewById(R.id.master_num);
			v.setTag(headHolder);
		} else {
			headHolder = (MasterHolder) v.getTag();
		}
		// Position 0 also acts as the header: it carries the rank line and the red top styling,
		// and only it keeps top_list_num_l visible.
		if(position == 0){
			if(LoginUtil.isLogin(context)){
				// With rank 42 the text is v_mynum followed by 42; a negative rank such as the
				// default -1 gives v_mynum_error; 0 or anything above 5000 gives v_mynum_default,
				// as does being logged out.
				if(rank > 0 && rank <= rankLimit){
					headHolder.i.setText(R.string.v_mynum);
					headHolder.i.setText(headHolder.i.getText() + ""+rank);
				}else if(rank <= rankLimit && rank != 0){
					headHolder.i.setText(R.string.v_mynum_error);
				}else{
					headHolder.i.setText(R.string.v_mynum_default);
				}
			}
			else{
				headHolder.i.setText(R.string.v_mynum_default);
			}
			headHolder.h.setBackgroundResource(R.drawable.heat_press_day);
			headHolder.f.setTextColor(Color.parseColor("#F03737"));
			headHolder.g.setTextColor(Color.parseColor("#F03737"));
			headHolder.l.setVisibility(View.VISIBLE);
			headHolder.m.setVisibility(View.VISIBLE);
		}else if (position == friendsList.size() -1){
			headHolder.h.setBackgroundResource(R.drawable.heat_day);
			headHolder.f.setTextColor(Color.parseColor("#666666"));
			headHolder.g.setTextColor(Color.parseColor("#666666"));
			headHolder.l.setVisibility(View.VISIBLE);
			headHolder.m.setVisibility(View.GONE);
		}else{
			headHolder.h.setBackgroundResource(R.drawable.heat_day);
			headHolder.f.setTextColor(Color.parseColor("#666666"));
			headHolder.g.setTextColor(Color.parseColor("#666666"));
			headHolder.l.setVisibility(View.VISIBLE);
			headHolder.m.setVisibility(View.GONE);
		}
			
		// The rank number shown is one-based.
		headHolder.g.setText(""+(position + 1));
		
		// The follow button is hidden on the logged-in user's own row.
		if(Login.getLoginId(VivaApplication.getAppContext()) == (friendsList.get(position).getUid())){
			headHolder.a.setVisibility(View.GONE);
		}
		else{
			headHolder.a.setVisibility(View.VISIBLE);
		}
		// Only friends 0 and 1 change the background; any other value keeps whatever the recycled
		// view already had.
		if (friendsList.get(position).getFriends() == 0) {
			headHolder.a.setBackgroundResource(R.drawable.v_list_unfollowing);
		} else if (friendsList.get(position).getFriends() == 1){
			headHolder.a.setBackgroundResource(R.drawable.v_list_following);
		}

		headHolder.a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while logged out.
				if(!LoginUtil.isLogin(context)){
					return;
				}
				
				// When the shared follow list is non-empty it overrides the row's friends flag, so
				// the tap toggles according to the shared state; a null or empty list leaves the
				// flag as loaded.
				if(VivaApplication.curAccountAllFollow != null && VivaApplication.curAccountAllFollow.size()>0){
					List<Integer> allLists = VivaApplication.curAccountAllFollow;
					if(allLists.contains(friendsList.get(position).getUid())){
						friendsList.get(position).setFriends(1);
					}else{
						friendsList.get(position).setFriends(0);
					}
				}
				
				
				// On follow, the uid is added to the shared list and saved with
				// setCurAccountFollowList only when that list already has entries and lacks the
				// uid.
				if (friendsList.get(position).getFriends() == 0) {
					followInBackground(1, position,friendsList.get(position));
					 if(VivaApplication.curAccountAllFollow!=null&&VivaApplication.curAccountAllFollow.size()>0){
							List<Integer> list=VivaApplication.curAccountAllFollow;
							if(!list.contains(friendsList.get(position).getUid())){
								list.add(friendsList.get(position).getUid());
								VivaApplication.getInstance().setCurAccountFollowList(list);
							}
						}
				} else {
					followInBackground(0, position,friendsList.get(position));
					if(VivaApplication.curAccountAllFollow!=null){
						List<Integer> list=VivaApplication.curAccountAllFollow;
						// Integer.valueOf makes this call List.remove(Object), which removes the
						// uid value; a plain int would select remove(int) and delete by index
						// instead.
						if(list.remove(Integer.valueOf(friendsList.get(position).getUid()))){
							VivaApplication.getInstance().setCurAccountFollowList(list);
						}
					}
				}

			}
		});

		GlideUtil.loadUserImg(context, friendsList.get(position).getHeadIcon(), 0.1F, headHolder.b, friendsList.get(position).getStatus());
		GlideUtil.loadUserFGoods(context, friendsList.get(position).getGoods(), headHolder.c, headHolder.d);
		headHolder.e.setText(friendsList.get(position).getNickName());
		headHolder.j.setText(friendsList.get(position).getTitle());
		// Sets the title view's progress and the level ring from the user's lvl and status.
		updateProgress(headHolder.j,headHolder.k,position);
		headHolder.b.setOnClickListener(createItemClickListener(position));
		// The avatar and the whole row each get a listener from createItemClickListener for this
		// position.
		v.setOnClickListener(createItemClickListener(position));
		return v;
	}

	private View getUnDarenView(View convertView, final int position,
			Community_friendsList friends) {
		// Same holder caching as the ranked layout, using UnDarenHolder.
		UnDarenHolder unDarenHolder = null;
		View v = convertView;
		if (v == null) {
			unDarenHolder = new UnDarenHolder();
			v = inflater.inflate(R.layout.community_master_item_undaren,
					null, false);
			unDarenHolder.b = (ImageView) v.findViewById(R.id.master_icon_un);
			unDarenHolder.e = (TextView) v.findViewById(R.id.master_name_un);
			unDarenHolder.f = (MasterTextView) v.findViewById(R.id.master_daren_un);
			unDarenHolder.a = (ImageView) v.findViewById(R.id.master_guanzhu_un);
			unDarenHolder.g = (CircleProgressBar) v.findViewById(R.id.me_layout_new_header_experience_un);
			unDarenHolder.c = (ImageView) v.findViewById(R.id.me_layout_new_header_upper_miter_un);
			unDarenHolder.d = (ImageView) v.findViewById(R.id.me_layout_new_header_middle_milter_un);
			v.setTag(unDarenHolder);
		} else {
			unDarenHolder = (UnDarenHolder) v.getTag();
		}

		// A row whose uid is -12138 is given a height of itemHeight minus 1.5 density units and
		// made invisible. Every other row is reset to wrap-content height and made visible, which
		// undoes that state on a recycled view.
		if(friends.getUid() == -12138){
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(itemHeight - 1.5*VivaApplication.config.getDensity())));
			v.setVisibility(View.INVISIBLE);
		}
		else{
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			v.setVisibility(View.VISIBLE);
		// The follow button is hidden on the user's own row; for other rows only friends 0 or 1
		// set its background.
		if(Login.getLoginId(VivaApplication.getAppContext()) == (friendsList.get(position).getUid())){
			unDarenHolder.a.setVisibility(View.GONE);
		}
		else{
			unDarenHolder.a.setVisibility(View.VISIBLE);
		if (friendsList.get(position).getFriends() == 0) {
			unDarenHolder.a.setBackgroundResource(R.drawable.v_list_unfollowing);
		} else if (friendsList.get(position).getFriends() == 1){
			unDarenHolder.a.setBackgroundResource(R.drawable.v_list_following);
		}
			
		}

		// Same follow and unfollow handling as in getMasterView.
		unDarenHolder.a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!LoginUtil.isLogin(context)){
					return;
				}
				
				if(VivaApplication.curAccountAllFollow != null && VivaApplication.curAccountAllFollow.size()>0){
					List<Integer> allLists = VivaApplication.curAccountAllFollow;
					if(allLists.contains(friendsList.get(position).getUid())){
						friendsList.get(position).setFriends(1);
					}else{
						friendsList.get(position).setFriends(0);
					}
				}
				
				if (friendsList.get(position).getFriends() == 0) {
					followInBackground(1, position,friendsList.get(position));
					 if(VivaApplication.curAccountAllFollow!=null&&VivaApplication.curAccountAllFollow.size()>0){
							List<Integer> list=VivaApplication.curAccountAllFollow;
							if(!list.contains(friendsList.get(position).getUid())){
								list.add(friendsList.get(position).getUid());
								VivaApplication.getInstance().setCurAccountFollowList(list);
							}
						}
				} else {
					followInBackground(0, position,friendsList.get(position));
					if(VivaApplication.curAccountAllFollow!=null){
						List<Integer> list=VivaApplication.curAccountAllFollow;
						if(list.remove(Integer.valueOf(friendsList.get(position).getUid()))){
							VivaApplication.getInstance().setCurAccountFollowList(list);
						}
					}
				}
			}
		});
		// This layout passes 1F to loadUserImg where the ranked layout passes 0.1F.
		GlideUtil.loadUserImg(context, friendsList.get(position).getHeadIcon(), 1F, unDarenHolder.b, friendsList.get(position).getStatus());
		GlideUtil.loadUserFGoods(context, friendsList.get(position).getGoods(), unDarenHolder.c, unDarenHolder.d);
		unDarenHolder.e.setText(friendsList.get(position).getNickName());
		unDarenHolder.f.setText(friendsList.get(position).getTitle());
		updateProgress(unDarenHolder.f,unDarenHolder.g,position);
		v.setOnClickListener(createItemClickListener(position));
		unDarenHolder.b.setOnClickListener(createItemClickListener(position));
		}
		return v;
	}

	class MasterHolder {
		ImageView a;
		ImageView b;
		ImageView c;
		ImageView d;
		TextView e;
		TextView f;
		TextView g;
		TextView h;
		TextView i;
		MasterTextView j;
		CircleProgressBar k;
		View l;
		LinearLayout m;

		private MasterHolder() {}
	}

	class UnDarenHolder {
		ImageView a;
		ImageView b;
		ImageView c;
		ImageView d;
		TextView e;
		MasterTextView f;
		CircleProgressBar g;

		private UnDarenHolder() {}
	}

	/**
	 * The new thread only posts the message and sends the broadcast. handler was built with the
	 * no-arg constructor on the thread that created the adapter, so its handleMessage (toast and
	 * refresh) runs on that thread's looper.
	 */
	private void followInBackground(final int type, final int position, final Community_friendsList friendsList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				/*
				 * type:关注和取消关注的方式区分(1-->关注, 0-->取消关注)
				 */
				handler.sendEmptyMessage(type);
				broadcastFollowChange(friendsList);
			}
		}).start();
	}

	private View.OnClickListener createItemClickListener(final int postion) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}

	/**
	 * Read by the header row on its next bind; setRank does not call notifyDataSetChanged itself.
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}
	
	public void setHight(int hight){
		itemHeight = hight;
	}

	/**
	 * Description:关注广播刷新
	 */
	private void broadcastFollowChange(Community_friendsList friends) {
		// Carries the changed user under the friends extra. isFans is true when the host is
		// CommunityGgBoyFragment and false for CommunityFansFragment; any other host fragment
		// sends nothing.
		Intent intent = new Intent(followChangeAction);
		intent.putExtra("friends", friends);
		if (fragment instanceof CommunityGgBoyFragment) {
			intent.putExtra("isFans", true);
			LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
		} else if (fragment instanceof CommunityFansFragment) {
			intent.putExtra("isFans", false);
			LocalBroadcastManager.getInstance(VivaApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
		}
	}
	
		/**
		 * Maps lvl to a progress constant: 0 and 1 use defaultProgress, and 2 to 7 use
		 * level2Progress to level7Progress. A status of 1 or lower overrides this with
		 * setCircleProgress(50, true) and text progress -1. Example: lvl 4 with status 2 sends
		 * 1710 to both views. A lvl outside 0 to 7 leaves both views unchanged, including values
		 * left on a recycled row.
		 */
		private void updateProgress(MasterTextView mastertextview ,CircleProgressBar circleProgressBar , int pos) {
		if(friendsList.get(pos).getLvl() == 1||friendsList.get(pos).getLvl() == 0){
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(defaultProgress, false);
				mastertextview.setProgressNotUi(defaultProgress);
			}
			return;
		}else if (friendsList.get(pos).getLvl() == 2) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level2Progress, false);
				mastertextview.setProgressNotUi(level2Progress);
			}
			return;
		} else if (friendsList.get(pos).getLvl() == 3) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level3Progress, false);
				mastertextview.setProgressNotUi(level3Progress);
			}
			return;
		} else if (friendsList.get(pos).getLvl() == 4) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level4Progress, false);
				mastertextview.setProgressNotUi(level4Progress);
			}
			return;
		} else if (friendsList.get(pos).getLvl() == 5) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level5Progress, false);
				mastertextview.setProgressNotUi(level5Progress);
			}
			return;
		} else if (friendsList.get(pos).getLvl() == 6) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level6Progress, false);
				mastertextview.setProgressNotUi(level6Progress);
			}
			return;
		} else if (friendsList.get(pos).getLvl() == 7) {
			
			if(friendsList.get(pos).getStatus() <= 1){
				circleProgressBar.setCircleProgress(50, true);
				mastertextview.setProgressNotUi(-1);
			}else{
				circleProgressBar.setSignleColor(level7Progress, false);
				mastertextview.setProgressNotUi(level7Progress);
			}
			return;
		}
	}
	
	/**
	 * what 1 (follow) refreshes the list and shows v_follow_success; what 0 (unfollow) only shows
	 * a toast; any other value is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				Toast.makeText(context, R.string.v_follow_success , Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(context, "取关成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
