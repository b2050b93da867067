/*
 * Shows one community message or answer, loaded by id, with its comments, and lets the user like
 * it, comment on it, or reply to a listed commenter with @-mentions. onCreate starts
 * AllCommentsObjectTask. Its result fills allModel, builds a header view with init or initAnswer
 * (which also wires the comment bar through setCommentBar) and fills the list adapter. Typing
 * state is shared through commentID (1 for a top-level comment, 2 for a reply to a listed user),
 * the clickTwo/clickThree toggles, mIsKeyboardShown and mHideInput. Drafts go to SharedPreferences
 * files keyed by message id or replied user id, and mentions go to atContactsListMap. CommitTask
 * posts the text and HotTask posts a like; both update the visible list and header in place.
 */
package viva.reader.fragment.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.activity.PageantListActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentObjectModel;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.bean.CommentBean;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.recordset.bean.RecordInovkeBean;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Despite the class name this is an activity. It is its own click listener for the back, comment,
 * commit and retry views, and its own touch listener for the list, where any touch hides the
 * input.
 */
public class CommunityCommentFragement extends BaseFragmentActivity implements OnClickListener, OnTouchListener{
	/**
	 * Users who liked the message. The header shows at most three of them, and HotTask puts the
	 * current user at the front after a successful like.
	 */
	List<LikeUser> all_Huos;
	CommunityCommentAdapter commentAdapter;
	private ListView commentListView;
	ImageView community_comment_back;
	ImageView hotButton;
	ImageView like_one;
	ImageView like_two;
	ImageView like_three;
	TextView likesize;
	/**
	 * Logged-in user's record. It is read from the DAO only after the detail request succeeds, so
	 * copyUserComment and HotTask depend on that load having finished.
	 */
	UserInfoModel userInfo;
	/**
	 * Replaced by the server model on success. The header listeners read it when they are clicked,
	 * not when they are created.
	 */
	CommunitySquareAllModel allModel = new CommunitySquareAllModel();
	/**
	 * Rows behind commentAdapter. It can become null when the server sends no list, in which case
	 * CommitTask builds both the list and the adapter.
	 */
	List<CommentList> commentLists = new ArrayList<CommentList>();
	private LinearLayout mDefaultView;
	CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
	CommentReplyCommentVo commentReplyCommentVo = new CommentReplyCommentVo();
	/**
	 * Current user's avatar URL. HotTask uses it for the avatar it adds locally after a like.
	 */
	String img = "";
	private View mProgressView;
	private RelativeLayout failed_layout;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	String content = "";
	/**
	 * Kept in step with the keyboard by the listener in setCommentBar. Most tap handlers treat a
	 * shown keyboard as a request to close the input.
	 */
	private boolean mIsKeyboardShown = false;
	/**
	 * Message id. It is the draft key for top-level comments in the non-_TWO preference files.
	 */
	String communityID = "";
	/**
	 * Replied-to user id as text. It is the draft key in the _TWO preference files for level-2
	 * replies.
	 */
	String tagid = "";
	/**
	 * Tag id from the comment object, sent with top-level comments by CommitTask.
	 */
	String tagID = "";
	/**
	 * Holds communityID while the top-level input is open, so a second tap on the comment icon
	 * closes it instead of reopening it.
	 */
	String clickTwo = "";
	/**
	 * Holds tagid while a level-2 reply is open. A second tap on the same user's row closes the
	 * input.
	 */
	String clickThree = "";
	/**
	 * Comment level. 1 means a top-level comment on the message and 2 means a reply to a listed
	 * user. It chooses the draft file, the mention list and the grade sent by CommitTask, and
	 * HideInputManager and focus loss reset it to 1.
	 */
	int commentID = 1;
	String userNAME = "";
	int userID = 0;
	private Boolean isFromAnswer = false;
	private String mCommentId = "";
	/**
	 * Set once the header is built. onResume only hides the input after that point, because before
	 * it the comment bar views are not looked up.
	 */
	private Boolean isFinish =false;
	/**
	 * While true, afterTextChanged neither saves a draft nor looks for '@'. Keyboard-show sets it
	 * false. Programmatic setText calls run while it is true so they don't overwrite stored
	 * drafts.
	 */
	private Boolean mHideInput = true;
	/**
	 * Cached in SharedPreferences and measured at most once, the first time the keyboard shows
	 * while it is still zero or less.
	 */
	int keyboardHeight = 0;
	/**
	 * List position of the last level-2 target. When the same user is tapped again, this tells a
	 * second row by that user apart from a repeat tap on the same row.
	 */
	int pooos = -1;
	String mCommunityCommentID = "";
	/**
	 * Row position of the current level-2 target. It lets setCommentText reopen the same reply
	 * after the contact picker returns.
	 */
	private int mTempPos = -1;
	int mPos;
	private Dialog mPromptDialog;
	String copyContent = "";
	/**
	 * Chooses the preference-file family for drafts (SQUARE, FRIENDS, HOME, MAG). messageAlComment
	 * sets it to 1 before loading.
	 */
	int sourceType;
	/**
	 * Set in onCreate when the application was not running. Together with isFromPush, it makes
	 * finish open the home screen first.
	 */
	private String fromAction;
	private boolean isFromPush;
	private TextView mComment_Comment;
	KeyboardListenRelativeLayout comment_menu;
	private RelativeLayout mComment_Count_l;
	private EditText mComment_Edit;

	//@用户时的前缀
	private final String character = "@";

	//===============上下文相关代码 begin===================
	/**
	 * 保存 每个输入框@的用户
	 */
	private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap(3);
	/**
	 * Caret position where '@' was typed. setContent and addAtNickName shift it as mention text is
	 * removed or inserted.
	 */
	private int cursorIndex;
	/**
	 * Contacts returned by the picker. They wait here until showInput passes them to
	 * addAtNickName, which sets the field back to null.
	 */
	private List<ContactsInfo> tempList;
	/**
	 * When true, the next atAction call returns at once. It is set on delete key-down and around
	 * programmatic text updates so the picker doesn't reopen.
	 */
	private boolean isDeleteChar = false;
	private List<ContactsInfo> tempContactsList;
	/**
	 * Level that was active when the picker opened. setCommentText uses it to reopen the matching
	 * input.
	 */
	private int tempCommentID = -1;
	//=============== 上下文相关代码 end==================

	View mHeaderView;
	/**
	 * Taken from the intent, -1 when absent. It is copied into the CommentBean that CommitTask
	 * posts on the event bus.
	 */
	private int groupPosition; 
	/**
	 * Loads the message detail for the given id off the main thread. On the main thread it either
	 * builds the whole screen or shows the retry layout.
	 */
	private class AllCommentsObjectTask extends AsyncTask<Void, Void, Result<CommunitySquareAllModel>>{
		String id;
		public AllCommentsObjectTask(String id) {
			this.id = id;
		}

		@Override
		protected Result<CommunitySquareAllModel> doInBackground(Void... params) {	
			HttpHelper httpHelper = new HttpHelper();
			// The id is the COMMENTID extra, which can be null when the activity was started
			// without it.
			Result<CommunitySquareAllModel> allResult = httpHelper.getCommentDetail(id);
			return allResult;
		}


		@Override
		protected void onPostExecute(Result<CommunitySquareAllModel> result) {
			mProgressView.setVisibility(View.GONE);
			// The screen is built only when the result is non-null, its code is 0 and its data is
			// present. Both failure branches hide the list and the input bar and show the retry
			// layout; only the branch with missing data also shows a toast.
			if(result!=null&&result.getCode()==0){
				if(result.getData()!=null){
					commentListView.setVisibility(View.VISIBLE);
					findViewById(R.id.community_square_comment_input).setVisibility(View.VISIBLE);
					allModel = result.getData();
					// The fresh CommunityCommentInfo is replaced on the next line by the server's
					// object.
					communityCommentInfo = new CommunityCommentInfo();
					communityCommentInfo = allModel.getCommunityCommentInfo();
					commentLists = communityCommentInfo.getCommentList();
					// communityID and tagID must be set before init or initAnswer runs, because
					// setCommentBar reads communityID as the draft key when it restores the saved
					// text.
					communityID = allModel.getCommentObject().getCommunityMessageId();
					tagID = allModel.getCommentObject().getTagId();
					commentReplyCommentVo = allModel.getCommentReplyCommentVo();
					commentListView.setBackgroundColor(Color.parseColor("#ededed"));
					// The intent's ISFROMANSWER flag decides which header layout and fill routine
					// is used.
					if(isFromAnswer){
						initAnswer();
					}else{
						init();
					}
					// The header is added before setAdapter. On older Android versions ListView
					// rejects a header added after an adapter is set.
					commentListView.addHeaderView(mHeaderView);
					commentListView.setOnTouchListener(CommunityCommentFragement.this);
					// With a null server list no adapter is set. The first successful commit
					// creates one.
					if(commentLists!=null){
						commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this, commentLists, 6);
						commentListView.setAdapter(commentAdapter);
					}
					// userInfo and img come from the local user DAO for the logged-in id. The
					// stored keyboard height lets getCommentListOffset work before the keyboard is
					// measured again.
					userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(CommunityCommentFragement.this));
					img = userInfo.getUser_image();
					keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(CommunityCommentFragement.this);
				}else{		
					mProgressView.setVisibility(View.GONE);
					commentListView.setVisibility(View.GONE);
					failed_layout.setVisibility(View.VISIBLE);
					findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
					ToastUtils.instance().showTextToast(R.string.not_net);
				}
			}else{
				mProgressView.setVisibility(View.GONE);
				commentListView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				findViewById(R.id.community_square_comment_input).setVisibility(View.GONE);
			}	
		}
	}
	/**
	 * An app that was not running is detected before super.onCreate, so fromAction records it.
	 * finish later uses it for push launches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);

		Intent intent = getIntent();
		// Extras read here: the answer flag, the comment id passed to the request, the push flag
		// and the group position echoed back on commit.
		isFromAnswer = intent.getBooleanExtra("ISFROMANSWER", false);
		mCommentId = intent.getStringExtra("COMMENTID");
		isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		groupPosition = intent.getIntExtra("groupPosition", -1);
		mDefaultView  = (LinearLayout) findViewById(R.id.activity_magshowcheck_default_view);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		community_comment_back = (ImageView) findViewById(R.id.community_comment_back);
		community_comment_back.setOnClickListener(this);
		mProgressView = findViewById(R.id.sign_progressbar);
		failed_layout = (RelativeLayout) findViewById(R.id.community_comment_failed);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);	
		netReflushText.setOnClickListener(this);	
		// The detail load starts right away. The retry views re-run the same task through onClick.
		messageAlComment();

	}
	/**
	 * Sets sourceType to 1, which selects the SQUARE draft files, then shows the spinner and
	 * starts the detail task.
	 */
	private void messageAlComment(){
		sourceType = 1;
		mProgressView.setVisibility(View.VISIBLE);
		AppUtil.startTask(new AllCommentsObjectTask(mCommentId), new Void[0]);	
	}

	/**
	 * Builds the answer header: the original comment's author, time and text on the first layer,
	 * the reply on the second, then the like avatars, like count and like button. It also wires
	 * the comment bar.
	 */
	public void initAnswer(){
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		mComment_Edit.setBackgroundResource(R.drawable.channel_default);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		setCommentBar();
		// Inflated without a parent so the view can be handed to ListView.addHeaderView.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_ans_header, null, false);
		((RelativeLayout) mHeaderView.findViewById(R.id.community_comment_like_lay)).setBackgroundColor(getResources().getColor(R.color.day_eded2626));
		//第一层 Start
		ImageView community_square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView community_square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView community_square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView community_square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView community_square_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar experienceBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar circleBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView upper_miter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView middle_milter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);
		//第一层 End
		//第二层 Start
		ImageView community_square_icon_ans =  (ImageView) mHeaderView.findViewById(R.id.community_square_icon_ans);
		TextView community_square_name_ans =  (TextView) mHeaderView.findViewById(R.id.community_square_name_ans);
		TextView community_square_time_ans =  (TextView) mHeaderView.findViewById(R.id.community_square_time_ans);
		TextView community_square_content_ans =  (TextView) mHeaderView.findViewById(R.id.community_square_content_ans);
		//第二层 End
		// message 级别 start
		
		//评论
		ImageView community_comment = (ImageView) mHeaderView.findViewById(R.id.community_comment);
		//点赞
		hotButton = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		//点赞数
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		//头像瀑布
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);
		
		//第一层
		GlideUtil.loadUserImg(CommunityCommentFragement.this, allModel.getCommunityUser().getHeadIcon(), 1.0f, community_square_icon,allModel.getCommunityUser().getStatus());
		// Tapping the author avatar opens that user's home page, with 20 as the source argument.
		community_square_icon.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(CommunityCommentFragement.this, allModel.getCommunityUser().getUid(),20);
			}
		});		
		circleBar.setSignleColor(true,3355443);//黑圈
		GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), upper_miter, middle_milter);
		// Maps the author's level to a fixed progress value shared by the ring and the title view.
		// Levels of 1 or less all use the first value, and levels of 7 or more use the last. For
		// example, level 0 is drawn like level 1 and level 9 like level 7.
		if(allModel.getCommunityUser().getLvl() <=1){
			experienceBar.setSignleColor(114,false);//经验
			community_square_icon_name.setProgressNotUi(114);
		}else if (allModel.getCommunityUser().getLvl() ==2) {
			experienceBar.setSignleColor(399,false);//经验
			community_square_icon_name.setProgressNotUi(399);
		}else if (allModel.getCommunityUser().getLvl() ==3) {
			experienceBar.setSignleColor(855,false);//经验
			community_square_icon_name.setProgressNotUi(855);
		}else if (allModel.getCommunityUser().getLvl() ==4) {
			experienceBar.setSignleColor(1710,false);//经验
			community_square_icon_name.setProgressNotUi(1710);
		}else if (allModel.getCommunityUser().getLvl() ==5) {
			experienceBar.setSignleColor(3420,false);//经验
			community_square_icon_name.setProgressNotUi(3420);
		}else if (allModel.getCommunityUser().getLvl() ==6) {
			experienceBar.setSignleColor(5130,false);//经验
			community_square_icon_name.setProgressNotUi(5130);
		}else if (allModel.getCommunityUser().getLvl() >=7) {
			experienceBar.setSignleColor(10374,false);//经验
			community_square_icon_name.setProgressNotUi(10374);
		}
		community_square_name.setTextColor(getResources().getColor(R.color.community_ta));
		userNAME = allModel.getCommunityUser().getNickName();
		community_square_name.setText(allModel.getCommunityUser().getNickName());
		community_square_time.setText(" "+DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
		community_square_content.setText(allModel.getCommentObject().getContent());
		// Tapping the first-layer text opens the copy/reply/report dialog for the original comment
		// (argument false).
		community_square_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyUserComment(false);
			}
		});
		// The title badge appears only for a non-empty title. A null or empty title hides it.
		if(allModel.getCommunityUser().getTitle()!=null&&!allModel.getCommunityUser().getTitle().isEmpty()){
			community_square_icon_name.setVisibility(View.VISIBLE);
			community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
		}else{
			community_square_icon_name.setVisibility(View.GONE);
		}
		//第二层
		GlideUtil.loadUserImg(this, allModel.getCommentReplyCommentVo().getHeadIcon(), 1.0f,community_square_icon_ans,2);//头像
		community_square_name_ans.setText(allModel.getCommentReplyCommentVo().getNickName());//名字
		community_square_time_ans.setText(" "+ DateUtil.getDistanceTime(allModel.getCommentReplyCommentVo().getCreatedAt()));//时间
		community_square_content_ans.setText(allModel.getCommentReplyCommentVo().getCommentContent());//内容
		// Tapping the reply text opens the same dialog, but copying takes the reply's content
		// (argument true).
		community_square_content_ans.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyUserComment(true);
			}
		});
		
		//message 级别
		all_Huos = allModel.getLikeInfo().getLikeUser();
		// Each avatar slot starts hidden and is shown only if the list has an entry for it. With
		// an empty or null list the like count is hidden too.
		if(all_Huos!=null&&all_Huos.size()>0){
			int size = all_Huos.size();
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			// Only indices 0 to 2 have a view. For example, five likers show three avatars and the
			// rest are skipped.
			for (int i = 0; i < size; i++) {
				if(i<1){
					like_one.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
				}else if(i>=1&&i<2){
					like_two.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
				}else if(i==2){
					like_three.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
				}
			}
		}else {
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
		}	
		//查看点赞列表片
		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three avatars and the count label open the same like list, keyed by the
				// message id.
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		like_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		like_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		//查看赞总数列表
		likesize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		// Counts of 10000 or more are shown in units of 万 with one digit after the point, rounded
		// up and capped at .9. For example, 12345 gives 2345/1000+1 = 3, so "1.3万"; 19500 gives
		// "1.9万"; exactly 10000 gives "1.1万". Smaller counts are shown as they are.
		int hot_num = allModel.getLikeInfo().getLikeCount();
		String hot_number = "";
		if(hot_num>=10000){
			int hhh = hot_num%10000;
			if(hhh>=9000)
				hot_number = hot_num/10000+".9万";
			else
				hot_number = hot_num/10000+"."+(hhh/1000+1)+"万";
		}else if (hot_num<10000) {
			hot_number = hot_num+"";
		}
		likesize.setText(hot_number+" 人赞过");
		// The like button gets a click handler only when the user has not liked yet. Otherwise it
		// stays disabled and shows the liked drawable.
		if(!allModel.getLikeInfo().getLiked()){
			hotButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any open input is closed first so its state is reset before the like request
					// runs.
					HideInputManager();
					if(NetworkUtil.isNetConnected(CommunityCommentFragement.this)){
						// Disabled before the request so repeated taps can't send more likes.
						// HotTask enables it again only when the request fails.
						hotButton.setEnabled(false);
						hotButton.setBackgroundResource(R.drawable.comment_zan_button);	
						Animation animation = AnimationUtils.loadAnimation(CommunityCommentFragement.this,R.anim.comment_zan_button);
						animation.setFillBefore(true);
						hotButton.setAnimation(animation);
						animation.start();	
						AppUtil.startTask(new HotTask(), new Void[0]);
					}else{
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				}
			});
		}else{
			hotButton.setEnabled(false);
			hotButton.setBackgroundResource(R.drawable.comment_zan_button);
		}
		// The comment icon routes to onClick, which opens the top-level input.
		community_comment.setOnClickListener(this);
		isFinish = true;

	}


	/**
	 * Builds the header for a plain message: author row, stamp, text, a preview of the linked
	 * object with its click routing, like avatars, count and like button. It also wires the
	 * comment bar.
	 */
	public void init(){
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		mComment_Edit.setBackgroundResource(R.drawable.channel_default);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		setCommentBar();
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.community_comment_header, null, false);	
		// The divider line is hidden in this header.
		View community_square_line = mHeaderView.findViewById(R.id.community_square_line);
		community_square_line.setVisibility(View.GONE);
		//第一层 Start
		ImageView community_square_icon = (ImageView) mHeaderView.findViewById(R.id.community_square_icon);
		TextView community_square_name = (TextView) mHeaderView.findViewById(R.id.community_square_name);
		TextView community_square_time = (TextView) mHeaderView.findViewById(R.id.community_square_time);
		TextView community_square_content = (TextView) mHeaderView.findViewById(R.id.community_square_content);
		MasterTextView community_square_icon_name = (MasterTextView) mHeaderView.findViewById(R.id.community_square_icon_name);
		CircleProgressBar experienceBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar circleBar = (CircleProgressBar) mHeaderView.findViewById(R.id.me_layout_black_circle);
		ImageView upper_miter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView middle_milter = (ImageView) mHeaderView.findViewById(R.id.me_layout_new_header_middle_milter);
		RelativeLayout contact_item = (RelativeLayout) mHeaderView.findViewById(R.id.community_content_lay);//内容
		TextView contact_contact = (TextView) mHeaderView.findViewById(R.id.contact_contact);//文字内容
		ImageView contact_icon = (ImageView) mHeaderView.findViewById(R.id.contact_icon);//icon
		RelativeLayout contact_item_video =(RelativeLayout) mHeaderView.findViewById(R.id.contact_video_lay);
		TextView contact_video_duration = (TextView) mHeaderView.findViewById(R.id.contact_video_duration);
		ImageView contact_video_icon = (ImageView) mHeaderView.findViewById(R.id.contact_video_icon);
		ImageView community_comment = (ImageView) mHeaderView.findViewById(R.id.community_comment);//评论
		ImageView community_comment_stamp = (ImageView) mHeaderView.findViewById(R.id.community_comment_stamp);//标签
		hotButton = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);
		//第一层
		GlideUtil.loadUserImg(CommunityCommentFragement.this, allModel.getCommunityUser().getHeadIcon(), 1.0f, community_square_icon,allModel.getCommunityUser().getStatus());
		community_square_icon.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.invoke(CommunityCommentFragement.this, allModel.getCommunityUser().getUid(),20);
			}
		});		
		circleBar.setSignleColor(true,3355443);//黑圈
		GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), upper_miter, middle_milter);
		if(allModel.getCommunityUser().getLvl() <=1){
			experienceBar.setSignleColor(114,false);//经验
			community_square_icon_name.setProgressNotUi(114);
		}else if (allModel.getCommunityUser().getLvl() ==2) {
			experienceBar.setSignleColor(399,false);//经验
			community_square_icon_name.setProgressNotUi(399);
		}else if (allModel.getCommunityUser().getLvl() ==3) {
			experienceBar.setSignleColor(855,false);//经验
			community_square_icon_name.setProgressNotUi(855);
		}else if (allModel.getCommunityUser().getLvl() ==4) {
			experienceBar.setSignleColor(1710,false);//经验
			community_square_icon_name.setProgressNotUi(1710);
		}else if (allModel.getCommunityUser().getLvl() ==5) {
			experienceBar.setSignleColor(3420,false);//经验
			community_square_icon_name.setProgressNotUi(3420);
		}else if (allModel.getCommunityUser().getLvl() ==6) {
			experienceBar.setSignleColor(5130,false);//经验
			community_square_icon_name.setProgressNotUi(5130);
		}else if (allModel.getCommunityUser().getLvl() >=7) {
			experienceBar.setSignleColor(10374,false);//经验
			community_square_icon_name.setProgressNotUi(10374);
		}		
		community_square_name.setTextColor(getResources().getColor(R.color.community_ta));
		userNAME = allModel.getCommunityUser().getNickName();
		community_square_name.setText(allModel.getCommunityUser().getNickName());
		community_square_time.setText(" "+DateUtil.getDistanceTime(allModel.getCommentObject().getCreateTime()));
		// The stamp drawable comes from CommonUtils for the object's stamp value.
		community_comment_stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getCommentObject().getStamp()));
		community_square_content.setText(allModel.getCommentObject().getContent());
		community_square_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				copyUserComment(false);
			}
		});
		if(allModel.getCommunityUser().getTitle()!=null&&!allModel.getCommunityUser().getTitle().isEmpty()){
			community_square_icon_name.setVisibility(View.VISIBLE);
			community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
		}else{
			community_square_icon_name.setVisibility(View.GONE);
		}
		//第一层 End


		if(allModel.getCommentObject().getTemplate()!=141){
			// For template 141 this block is skipped: the linked-object area keeps its layout
			// defaults and gets no click handler.
			contact_item.setVisibility(View.VISIBLE);
			contact_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HideInputManager();
					// Chooses the screen by object type: 1, 10 and 35 open an article, 2 a record
					// set, 3 a picture set, 6 a pageant list, 15 a comic page, 16 a topic and 4 a
					// video article. Any other type shows a toast.
					if(allModel.getCommentObject().getObjectType() == 1 || allModel.getCommentObject().getObjectType() == 10 || allModel.getCommentObject().getObjectType() == 35){//文章
						ArticleModel articleModel = ArticleModel.normalArticle(allModel.getCommentObject().getObjectId(), allModel.getCommentObject().getObjectType(), "", allModel.getCommentObject().getTagId(), "","");
						ArticleActivity.invoke(CommunityCommentFragement.this, articleModel,null);
					}else if(allModel.getCommentObject().getObjectType() ==2){
						// The record set id is built as magId + ":" + pageNum; for example, magId
						// 12 and page 3 give "12:3".
						RecordSetActivity.invoke(CommunityCommentFragement.this,new RecordInovkeBean(allModel.getCommentObject().getMagId()+":"+allModel.getCommentObject().getPageNum(), 2, false));
					}else if(allModel.getCommentObject().getObjectType() ==3){
						PictureActivity.invoke(CommunityCommentFragement.this,allModel.getCommentObject().getObjectId(),allModel.getCommentObject().getObjectType()+"",true, allModel.getCommentObject().getTagId());
					}else if(allModel.getCommentObject().getObjectType() ==6){
						PageantListActivity.invoke(CommunityCommentFragement.this,allModel.getCommentObject().getObjectId()+"",allModel.getCommentObject().getObjectTitle());
					}else if(allModel.getCommentObject().getObjectType() ==15){
						Intent intent = new Intent(CommunityCommentFragement.this, ComicPageActivity.class);
						intent.putExtra("comicId",allModel.getCommentObject().getLinkId());
						intent.putExtra("tagId", allModel.getCommentObject().getTagId());
						startActivity(intent);
					}else if(allModel.getCommentObject().getObjectType() == 16){
						CommentObjectModel model = allModel.getCommentObject();
						int mTopicId = 0;
						// The topic id stays 0 when the object id is empty.
						if(!StringUtil.isEmpty(model.getObjectId())){
							mTopicId = Integer.parseInt(model.getObjectId());
						}
						String jsonUrl = model.getLinkId();
						// The topic screen opens only when a link id is present. Otherwise the tap
						// does nothing after the input is hidden.
						if(!StringUtil.isEmpty(jsonUrl)){
							TopicDetailActivity.invoke(CommunityCommentFragement.this, mTopicId,jsonUrl, model.getContent(), model.getObjectType()+"", model.getTagId());
						} 
					}else if(allModel.getCommentObject().getObjectType() ==4){
						VivaVideo mVivaVideo = new VivaVideo();
						mVivaVideo.videoTitle = allModel.getCommentObject().getObjectTitle();
						mVivaVideo.videoSource = allModel.getCommentObject().getVideoId();
						mVivaVideo.videoCoverUrl = allModel.getCommentObject().getObjectImg();
						mVivaVideo.videoDuration = allModel.getCommentObject().getVideoDuration();
						ArticleModel articleModel = ArticleModel.videoArticle(
								allModel.getCommentObject().getObjectId(), 
								allModel.getCommentObject().getObjectType(), 
								"", 
								allModel.getCommentObject().getTagId(), 
								"", 
								mVivaVideo, 
								false,
								false);
						ArticleActivity.invoke(CommunityCommentFragement.this, articleModel,null);
					}else{
						ToastUtils.instance().showTextToast(R.string.click_type_not_find);
					}
				}
			});
			// Template 139 shows the object's image. Every other template hides it, and both cases
			// hide the video overlay.
			if(allModel.getCommentObject().getTemplate()==139){
				contact_icon.setVisibility(View.VISIBLE);
				GlideUtil.loadImage(this, allModel.getCommentObject().getObjectImg(), 0.1f, 0, contact_icon, null);
				contact_item_video.setVisibility(View.GONE);
			}else{
				mHeaderView.findViewById(R.id.contact_icon).setVisibility(View.GONE);
				contact_item_video.setVisibility(View.GONE);
			}
			// Checked after the template so a video always shows its cover and the duration
			// overlay, whatever the template.
			if(allModel.getCommentObject().getObjectType() ==4){
				contact_icon.setVisibility(View.VISIBLE);
				GlideUtil.loadImage(this, allModel.getCommentObject().getObjectImg(), 0.1f, 0, contact_icon, null);
				contact_item_video.setVisibility(View.VISIBLE);
				contact_video_duration.setText(String.valueOf(AndroidUtil.parserTimeLongToHMS(allModel.getCommentObject().getVideoDuration())));
			}
			contact_contact.setText(allModel.getCommentObject().getObjectTitle());
		}
		all_Huos = allModel.getLikeInfo().getLikeUser();
		if(all_Huos!=null&&all_Huos.size()>0){
			int size = all_Huos.size();
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			for (int i = 0; i < size; i++) {
				if(i<1){
					like_one.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one, all_Huos.get(i).getStatus());
				}else if(i>=1&&i<2){
					like_two.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
				}else if(i==2){
					like_three.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
				}
			}
		}else {
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
		}
		// 查看点赞列表
		like_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		like_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		like_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		//查看赞总数列表
		likesize.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UserListActivity.invoke(CommunityCommentFragement.this, UserListActivity.TYPE_LIKE, allModel.getCommentObject().getCommunityMessageId());
			}
		});
		int hot_num = allModel.getLikeInfo().getLikeCount();
		String hot_number = "";
		if(hot_num>=10000){
			int hhh = hot_num%10000;
			if(hhh>=9000)
				hot_number = hot_num/10000+".9万";
			else
				hot_number = hot_num/10000+"."+(hhh/1000+1)+"万";
		}else if (hot_num<10000) {
			hot_number = hot_num+"";
		}
		likesize.setText(hot_number+" 人赞过");
		if(!allModel.getLikeInfo().getLiked()){
			hotButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HideInputManager();
					if(NetworkUtil.isNetConnected(CommunityCommentFragement.this)){
						hotButton.setEnabled(false);
						hotButton.setBackgroundResource(R.drawable.comment_zan_button);	
						Animation animation = AnimationUtils.loadAnimation(CommunityCommentFragement.this,R.anim.comment_zan_button);
						animation.setFillBefore(true);
						hotButton.setAnimation(animation);
						animation.start();	
						AppUtil.startTask(new HotTask(), new Void[0]);
					}else{
						ToastUtils.instance().showTextToast(R.string.network_not_available);
					}
				}
			});
		}else{
			hotButton.setEnabled(false);
			hotButton.setBackgroundResource(R.drawable.comment_zan_button);
		}
		community_comment.setOnClickListener(this);
		isFinish = true;
	}

	/**
	 * Configures the input bar: restores the top-level draft, blocks the text-selection menu, and
	 * installs the focus, keyboard-state, text and delete-key listeners. Because it reads
	 * sourceType and communityID, it must run after both are set.
	 */
	private void setCommentBar() {
		mComment_Comment.setBackgroundResource(R.drawable.channel_default);
		mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		SharedPreferences preferences;
		String content = "";
		// The draft file is chosen by sourceType and read with the message id as key. For an
		// unknown sourceType content stays "", so the default hint is shown.
		switch (sourceType) {
		case 1:
			preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
			content = preferences.getString(communityID,
					null);
			break;
		case 2:
			preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
			content = preferences.getString(communityID,
					null);
			break;
		case 3:
			preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
			content = preferences.getString(communityID,
					null);
			break;
		case 4:
			preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
			content = preferences.getString(communityID,
					null);
			break;
        default:
            break;
        }
		if (!TextUtils.isEmpty(content)) {
			mComment_Edit.setText(content);
			mComment_Edit.setSelection(content.length());
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		//是否可以在编辑框中长按文字
		mComment_Edit.setLongClickable(false);
		// Returning false from onCreateActionMode cancels the selection action mode, so no
		// copy/paste bar appears while the keyboard is down.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}
			});
		}

		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus at level 1 reloads the top-level draft and marks the top-level
				// input as open. Level-2 callers load their own draft before requesting focus.
				if (hasFocus) {
					VivaLog.d("OnFocusChange-commentID", commentID);
					if(commentID == 1){
						clickTwo = communityID;
						SharedPreferences preferences;
						String content = "";
						VivaLog.d("OnFocusChange-fr", sourceType);
						switch (sourceType) {
						case 1:
							preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
							content = preferences.getString(communityID,
									null);
							break;
						case 2:
							preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
							content = preferences.getString(communityID,
									null);
							break;
						case 3:
							preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
							content = preferences.getString(communityID,
									null);
							break;
						case 4:
							preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
							content = preferences.getString(communityID,
									null);
							break;
				        default:
				            break;
						}
						if (!TextUtils.isEmpty(content)) {
							mComment_Edit.setText(content);
							mComment_Edit.setSelection(content.length());
						} else {
							mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						mComment_Edit.requestFocus();
					} 
				} else {
					// Losing focus returns to level 1. The next submit is a top-level comment
					// unless a reply row is tapped again.
					commentID = 1;
				}
			}
		});

		// The keyboard listener drives mIsKeyboardShown and mHideInput. Other methods read both
		// flags to decide between opening and closing the input.
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {

				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW://键盘弹出
					mComment_Edit.setLongClickable(true);
					// Measures and stores the keyboard height the first time it shows, if none is
					// stored yet.
					getKeyboardHeight();
					mIsKeyboardShown = true;
					// From here on, typing saves drafts and checks for '@'.
					mHideInput = false;
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE://键盘收起
					mComment_Edit.setLongClickable(false);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// The blocking selection callback is installed again each time the
						// keyboard hides.
						mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
							@Override
							public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
								return false;
							}

							@Override
							public void onDestroyActionMode(ActionMode mode) {
							}

							@Override
							public boolean onCreateActionMode(ActionMode mode, Menu menu) {
								return false;
							}

							@Override
							public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
								return false;
							}
						});
					}
					// mHideInput is set before the text is cleared, so the watcher doesn't save
					// the empty text and wipe the stored draft.
					mHideInput = true;
					mIsKeyboardShown = false;
					mComment_Edit.setText("");
					mComment_Edit.setHint(R.string.i_say_words);
					mComment_Edit.clearFocus();
					// Clearing both toggles means the next tap on the comment icon or a reply row
					// opens the input instead of closing it.
					clickTwo = "";
					clickThree = "";
					break;

				}

			}

		});

		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only user edits while the input is active are saved and checked for '@'.
				// Programmatic changes made with mHideInput true skip both steps.
				if (!mHideInput) {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
					String cx = mComment_Edit.getText().toString();
					VivaLog.d("afterTextChanged-commentID", commentID);
					// Every change rewrites the draft store for the current level. See
					// reSaveCommentText.
					reSaveCommentText(cx);
					atAction(mComment_Edit.getText());
				}
				// Blank or whitespace-only text greys the send button. The hint names the message
				// author at level 1 or the replied user at level 2.
				if (s.toString().trim().isEmpty()) {
					mComment_Comment.setBackgroundResource(R.drawable.channel_default);
					mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					if(commentID == 1){
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
					}else{
						mComment_Edit.setHint("回复"+userNAME+":");
					}
				} else {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
				}

			}
		});

		mComment_Edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				//onKey被回调两次，第一次事件为KeyEvent.ACTION_DOWN, 第二次事件为KeyEvent.ACTION_UP
				//因此需要过滤一个事件
				if (KeyEvent.KEYCODE_DEL == keyCode) {
					// Key events arrive twice, and only key-down does the work. isDeleteChar set
					// here makes the resulting text change skip atAction.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						isDeleteChar = true;
						int index = mComment_Edit.getSelectionStart();
						String text = mComment_Edit.getText().toString();
						if (index > 0 && "\u2005".equals(text.substring(index - 1, index))) {
							List<ContactsInfo> contactsInfos = getContactList(commentID);
							if (contactsInfos == null)
								return false;
							for (ContactsInfo info : contactsInfos) {
								// indexOf takes the first occurrence of the nickname. If the same
								// word appears earlier in the text, end won't equal the caret and
								// nothing is removed.
								int start = text.indexOf(info.getNickName());
								int end = info.getNickName().length() + start + 1;
								if (end == index) {
									// The loop stops right after removing from the list it is
									// iterating, so the for-each iterator is not advanced after
									// the change.
									contactsInfos.remove(info);
									mComment_Edit.getText().delete(start, end);
									break;
								}
							}

						}
						VivaLog.d("onKey", mComment_Edit.getText());
					} else {
						isDeleteChar = false;
					}
				}
				return false;
			}
		});
 
	}

	/**
	 * Saves the current text as the draft for the active level. Level 1 writes to the sourceType
	 * file under the message id; level 2 writes to the matching _TWO file under the replied user
	 * id.
	 */
	private void reSaveCommentText(String cx) {
		SharedPreferences.Editor editor = null;

		if (commentID == 1) {
			//存入每个MESSAGE的commentID第一级的评论内容
			VivaLog.d("afterTextChanged-fr", sourceType);
			switch (sourceType) {
			case 1:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0).edit();
				break;
			case 2:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0).edit();
				break;
			case 3:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0).edit();
				break;
			case 4:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0).edit();
				break;
		        default:
		            break;
			}
			// The file is cleared before writing, so each file holds at most one draft. Empty text
			// leaves the file empty.
			editor.clear();
			if(!TextUtils.isEmpty(cx)){
				editor.putString(communityID, cx);
			}
		}else{
			switch (sourceType) {
			case 1:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0).edit();
				break;
			case 2:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0).edit();
				break;
			case 3:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0).edit();
				break;
			case 4:
				editor = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0).edit();
				break;
		        default:
		            break;
			}
			editor.clear();
			if(!TextUtils.isEmpty(cx)){
				editor.putString(tagid, cx);
			}
		}
		// commit writes synchronously, so the draft is on disk before the next keystroke's
		// rewrite.
		editor.commit();
	};

	/**
	 * Starts the screen for a comment id. Type 9 opens answer mode and any other value opens the
	 * plain message header. No push or group-position extras are set, so those take their
	 * defaults.
	 */
	public static void invoke(Context context,String id,int type){
		Intent intent = new Intent(context, CommunityCommentFragement.class);
		if(type == 9){//answer
			intent.putExtra("ISFROMANSWER", true);
		}else{
			intent.putExtra("ISFROMANSWER", false);
		}
		intent.putExtra("COMMENTID", id);
		context.startActivity(intent);
	}

	/**
	 * Opens or closes the top-level input. A shown keyboard only closes it. A second tap while it
	 * is open (clickTwo equals communityID) also closes it. Otherwise it restores the draft,
	 * merges any picked mentions, focuses the field and raises the keyboard.
	 */
	private void showInput() {
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}
		// Switches to level 1 and drops any level-2 marker before the draft lookup.
		commentID = 1;
		clickThree = "";
		userNAME = allModel.getCommunityUser().getNickName();
		if(clickTwo.equals(communityID)){
			clickTwo = "";
			HideInputManager();
		}else{
			// Never true here, because the method returned earlier when mIsKeyboardShown was set.
			if (mIsKeyboardShown && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())) {
				replyUserComment(0, 1);
			} else {
				clickTwo = communityID;
				SharedPreferences preferences;
				String content = "";
				switch (sourceType) {
				case 1:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
					content = preferences.getString(communityID,
							null);
					break;
				case 2:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
					content = preferences.getString(communityID,
							null);
					break;
				case 3:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
					content = preferences.getString(communityID,
							null);
					break;
				case 4:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
					content = preferences.getString(communityID,
							null);
					break;
			        default:
			            break;
				}
				/**
				 * 如果存在@的用户就合并显示
				 */
				if (tempList != null) {
					// A non-null tempList means the contact picker has just returned, so its names
					// are merged into the draft at the saved caret.
					addAtNickName(content);
				} else {
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
				}
				mComment_Edit.requestFocus();
				if(!mIsKeyboardShown){
					// toggleSoftInput is used only when the keyboard is down, since toggling while
					// it is up would hide it.
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}	
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_comment_back:
			HideInputManager();
			finish();
			break;
		case R.id.community_comment:
			showInput();
			break;
		case R.id.comment_menu_commit:
			content = mComment_Edit.getText().toString();
			String s = String.valueOf(content);
			// Blank or whitespace-only text is rejected with a toast. Anything else is sent.
			if (TextUtils.isEmpty(content.trim()) || s == null) {
				ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			} else {
				// The task receives the current level as its own field, so later level changes in
				// the UI don't affect the request in flight.
				AppUtil.startTask(new CommitTask(content, commentID), new Void[0]);
			}
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry reruns the detail task only when a network is available. A successful load
			// then builds the header and adapter again.
			if (NetworkUtil.isNetConnected(this)) {
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new AllCommentsObjectTask(mCommentId), new Void[0]);	
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;

		}
	}

	private void getKeyboardHeight(){
		// Stores the height of the visible window frame measured while the keyboard is up. It runs
		// only when no value is cached yet.
		if(keyboardHeight <= 0){
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			keyboardHeight = frame.height();
			SharedPreferencesUtil.setKeyboardHeight(CommunityCommentFragement.this, keyboardHeight);
		}
	}

	/**
	 * Top of the visible frame, which getCommentListOffset adds back.
	 */
	private int getTopHeight(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}


	/**
	 * Y offset for setSelectionFromTop: screen height minus stored keyboard height minus bar
	 * height plus frame top. For example, 1920 - 1000 - 120 + 60 = 860 pixels from the top of the
	 * list.
	 */
	public int getCommentListOffset(){
		return VivaApplication.config.getHeight()-keyboardHeight - comment_menu.getMeasuredHeight()+ getTopHeight();
	}

	/**
	 * 
	 * @param pPostion
	 *            用户组（一级评论）所在列表中的位置。
	 * @param pNickname
	 *            当前评论用户的昵称。
	 */
	public void showInput(int pPostion, String pNickname, int useId,String CommunityCommentID) {
		// Switches to level 2 for the tapped user. It stores everything CommitTask and
		// setCommentText need later: reply comment id, user id as tagid, name, row position and
		// message id.
		mCommunityCommentID = CommunityCommentID;
		commentID = 2;
		tagid = useId + "";
		clickTwo = "";
		userNAME = pNickname;
		userID = useId;
		mTempPos = pPostion;
		communityID = allModel.getCommentObject().getCommunityMessageId();
		// The same user tapped again: a different row by that user reopens the input, while the
		// same row closes it.
		if (clickThree.equals(tagid)) {
			if(pPostion != pooos){
				this.pooos = pPostion;
				clickThree = tagid;
				SharedPreferences preferences;
				String content = "";
				// The row is scrolled to list index pPostion + 2 at the computed offset; for
				// example, row 3 scrolls to index 5.
				int scrollIndexPos = pPostion+2;
				this.commentListView.setSelectionFromTop(scrollIndexPos, getCommentListOffset());	
				switch (sourceType) {
				case 1:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 2:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 3:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 4:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				default:
					break;
				}
				/**
				 * 如果存在@的用户就合并显示
				 */
				if (tempList != null) {
					addAtNickName(content);
				} else {
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"+pNickname+":");
						// Kept true while the text is cleared so the watcher doesn't store an
						// empty draft. The keyboard-show listener sets it false.
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
				}
				mComment_Edit.requestFocus();
				if(!mIsKeyboardShown){
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}else{
				clickThree = "";
				HideInputManager();

			}
		}

		else{
			this.pooos = pPostion;
			// A different user tapped while non-empty text is being typed opens a dialog instead
			// of replacing the text right away.
			if(mIsKeyboardShown && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				replyUserComment(pPostion, 2);
			}else{
				clickThree = tagid;
				SharedPreferences preferences;
				String content = "";
				int scrollIndexPos = pPostion+2;
				commentListView.setSelectionFromTop(scrollIndexPos, getCommentListOffset());
				switch (sourceType) {
				case 1:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 2:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 3:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				case 4:
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
					content = preferences.getString(tagid,
							null);
					break;
				default:
					break;
				}
				/**
				 * 如果存在@的用户就合并显示
				 */
				if (tempList != null) {
					addAtNickName(content);
				} else {
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"+pNickname+":");
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
				}
				mComment_Edit.requestFocus();
				if(!mIsKeyboardShown){
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
	
		}
	}

	/**
	 * Shows a one-row dialog offering to switch the reply target. The dialog's copy row shows
	 * "回复<name>:". Tapping it loads the level-1 draft for the message (iid 1) or the level-2 draft
	 * for tagid (otherwise), then focuses the field and raises the keyboard.
	 */
	private void replyUserComment(final int pos, final int iid) {

		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		// The dialog is the screen width minus 10 pixels wide.
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		replyTextView.setText("回复"+userNAME+":");
		TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		copyTextView.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi") @SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if(iid == 1){
					commentID = 1;
					clickTwo = communityID;
					SharedPreferences preferences;
					String content = "";
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
						content = preferences.getString(communityID,
								null);
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
						content = preferences.getString(communityID,
								null);
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
						content = preferences.getString(communityID,
								null);
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
						content = preferences.getString(communityID,
								null);
						break;
					default:
						break;
					}
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"+allModel.getCommunityUser().getNickName()+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					if(!mIsKeyboardShown){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}else {
					// Level 2 uses the tagid and userNAME already set by the showInput call that
					// led here.
					commentID = 2;
					clickThree = tagid;
					int scrollIndexPos = pos+2;
					commentListView.setSelectionFromTop(scrollIndexPos, getCommentListOffset());
					SharedPreferences preferences;
					String content = "";
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
						content = preferences.getString(tagid,
								null);
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
						content = preferences.getString(tagid,
								null);
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
						content = preferences.getString(tagid,
								null);
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
						content = preferences.getString(tagid,
								null);
						break;
					default:
						break;
					}
					if (!TextUtils.isEmpty(content)) {
						mComment_Edit.setText(content);
						mComment_Edit.setSelection(content.length());
					} else {
						mComment_Edit.setHint("回复"+userNAME+":");
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
					mComment_Edit.requestFocus();
					if(!mIsKeyboardShown){
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		});
		mPromptDialog.show();
		// The keyboard is toggled up behind the dialog only when it is currently down.
		if(!mIsKeyboardShown){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Copy/reply/report dialog for the header comment. When the keyboard is up, the tap only
	 * closes the input. When the logged-in user wrote the message, reply and report are hidden.
	 * replyCommentId selects the reply's text instead of the message's text for copying.
	 */
	public void copyUserComment(Boolean replyCommentId){
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}else{
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			LayoutParams lp = mPromptDialog.getWindow().getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(lp);
			TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
			TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
			TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
			// Compares the message author's uid with userInfo. This needs the detail load to have
			// filled userInfo, which is true once the header is shown.
			if(allModel.getCommunityUser().getUid()==userInfo.getId()){
				replyTextView.setVisibility(View.GONE);
				reportTextView.setVisibility(View.GONE);
			}
			if(replyCommentId){
				copyContent = allModel.getCommentReplyCommentVo().getCommentContent();
			}else{
				copyContent = allModel.getCommentObject().getContent();
			}
			copyTextView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi") @SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}			
					// API 11 and later use ClipData on the content clipboard. Older versions use
					// the text-only clipboard service.
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText("simple text", copyContent); 
						cm.setPrimaryClip(clip);
						
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(copyContent);
					}
					ToastUtils.instance().showTextToast(CommunityCommentFragement.this,R.string.copy_line);
				}
			});
			replyTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}	
					//评论2级
					showInput();
				}
			});
			// Reports the whole message: its id, an empty second-level id, and the object id.
			reportTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}	
					Bundle bundle = new Bundle();
					bundle.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
					bundle.putString("report_second_comment_id", "");
					ReportActivity.invoke(CommunityCommentFragement.this, bundle, allModel.getCommentObject().getObjectId());
				}
			});
			mPromptDialog.show();
		}
	}

	/**
	 * The same dialog for a reply row. The reply action reopens level-2 input for that user. The
	 * report action uses the entry at pos of the shown comment list.
	 */
	public void copyUserComment(int pPostion, String pNickname, int useId,String CommunityCommentID,final String concents, Boolean hideReplyAndReport) {
		// The parameters are copied into finals so the anonymous listeners below can capture them.
		final int pos = pPostion;
		final String userName = pNickname;
		final int userId = useId;
		final String communityCommentId = CommunityCommentID;
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}else{
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			LayoutParams lp = mPromptDialog.getWindow().getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mPromptDialog.getWindow().setAttributes(lp);
			TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
			TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
			TextView reportTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
			// The adapter decides whether reply and report are offered for this row.
			if(hideReplyAndReport){
				replyTextView.setVisibility(View.GONE);
				reportTextView.setVisibility(View.GONE);
			}
			copyTextView.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi") @SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}			
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText("simple text", concents); 
						cm.setPrimaryClip(clip);
						
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(concents);
					}
					ToastUtils.instance().showTextToast(CommunityCommentFragement.this,R.string.copy_line);
				}
			});
			replyTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}	
					//评论2级
					showInput(pos,userName,userId,communityCommentId);
				}
			});
			reportTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}	
					Bundle bundle = new Bundle();
					bundle.putString("report_comment_id", allModel.getCommentObject().getCommunityMessageId());
					// pos indexes commentLists directly, not the ListView, so the header row
					// doesn't shift it.
					bundle.putString("report_second_comment_id", commentLists.get(pos).getCommunityCommentId());
					ReportActivity.invoke(CommunityCommentFragement.this, bundle, allModel.getCommentObject().getObjectId());
				}
			});
			mPromptDialog.show();
		}
	}

	@Override
	protected void onResume() {
		// After the header exists, returning to this screen always starts with the input closed
		// and reset.
		if(isFinish){
			HideInputManager();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still scrolls and handles clicks after the input is closed.
		HideInputManager();
		return false;
	}


	/**
	 * Resets all input state to the closed top-level form: level 1, toggles cleared, mHideInput
	 * set before the text is cleared so no empty draft is saved. The keyboard is asked to hide
	 * only when it is known to be up.
	 */
	public void HideInputManager(){
		commentID = 1;
		mHideInput = true;
		clickTwo = "";
		clickThree = "";	
		// The null check covers calls made before init or initAnswer has looked up the field, such
		// as from onTouch or onResume.
		if(mComment_Edit != null){
			mComment_Edit.setText("");
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.clearFocus();
		}
		if(mComment_Edit != null && mIsKeyboardShown){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * Sends a like for the message. On success it adds the current user as the first liker, raises
	 * the count by one and redraws the avatars and label. On failure it enables the button again
	 * and shows a toast.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>>{


		@Override
		protected Result<Boolean> doInBackground(Void... params) {	
			HttpHelper hp = new HttpHelper();
			return hp.subLike(allModel.getCommentObject().getCommunityMessageId());
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			// Success needs the code to be 0 and the data to be Boolean TRUE. Null data or FALSE
			// counts as failure.
			if(result!=null&&Boolean.TRUE.equals(result.getData())&&result.getCode()==0){
				LikeUser user = new LikeUser();
				user.setStatus(userInfo.getUser_type());
				user.setHeadIcon(img);
				user.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				if(all_Huos==null){
					all_Huos = new ArrayList<LikeUser>();
				}
				// Inserted at index 0 so the current user fills the first avatar slot and the
				// others shift right.
				all_Huos.add(0,user);
				allModel.getLikeInfo().setLikeCount(allModel.getLikeInfo().getLikeCount()+1);
				if(all_Huos!=null&&all_Huos.size()>0){
					int size = all_Huos.size();
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					for (int i = 0; i < size; i++) {
						if(i<1){
							like_one.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_one,all_Huos.get(i).getStatus());
						}else if(i>=1&&i<2){
							like_two.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_two, all_Huos.get(i).getStatus());
						}else if(i==2){
							like_three.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(CommunityCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1.0f, like_three, all_Huos.get(i).getStatus());
						}
					}
				}else {
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					likesize.setVisibility(View.GONE);
				}	
				int hot_num = allModel.getLikeInfo().getLikeCount();
				String hot_number = "";
				if(hot_num>=10000){
					int hhh = hot_num%10000;
					if(hhh>=9000)
						hot_number = hot_num/10000+".9万";
					else
						hot_number = hot_num/10000+"."+(hhh/1000+1)+"万";
				}else if (hot_num<10000) {
					hot_number = hot_num+"";
				}
				// After a like the label uses the suffix " V星人留爪" instead of the " 人赞过" used when
				// the header was built.
				likesize.setText(hot_number+" V星人留爪");
			}else{
				hotButton.setEnabled(true);
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}

	/**
	 * Submits a comment. Its commentID and communityID fields hide the activity fields of the same
	 * names, so the level is fixed when the task is created. On success it clears drafts, posts an
	 * event and puts a local row at the top of the list.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>>{		 	
		private int commentID;
		String commentContent;
		long commitTime;
		DialogFragment dialog;
		String communityID;
		String nikeName;
		String commentMeta;
		public CommitTask(String commentcontent, int commcommentID) {
			commentContent = commentcontent;
			commentID = commcommentID;
		}

		@Override
		protected void onPreExecute() {
			commitTime = System.currentTimeMillis();
			// Loading dialog from AppUtil on the support fragment manager, dismissed in
			// onPostExecute.
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			// The message id is read again from allModel on the background thread, into the task's
			// own field.
			communityID = allModel.getCommentObject().getCommunityMessageId();
			Cursor cursor = null;
			try {
				String userId = ""+Login.getLoginId(VivaApplication.getAppContext());
				// The sender's nickname is read from the local user provider row for the logged-in
				// id. It stays null if no row is found.
				cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?",	new String[] {userId}, null);
				if (cursor != null && cursor.moveToFirst()) {
					nikeName = cursor.getString(cursor.getColumnIndex("nickname"));
				}
				// Mention metadata is built only when the level's contact list is non-empty.
				// Otherwise commentMeta stays null.
				List<ContactsInfo> contactsInfos = getContactList(commentID);
				if(contactsInfos!=null&&contactsInfos.size() >0){
					commentMeta = DataTools.getContentMeta(contactsInfos,commentContent);
				}

			} catch (Exception e) {
				// Any failure in the lookup is only printed. The request is still sent with
				// whatever nickname and metadata were gathered.
				e.printStackTrace();
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
			// Level 1 is sent as grade 2 with tagID. Level 2 is sent as grade 3 with the target
			// user id, name and reply comment id, read from the activity fields when the request
			// runs.
			if(commentID == 1){
				return new HttpHelper().commitComment(communityID, allModel.getCommentObject().getObjectType()+"", nikeName, commentContent, "","","", "", 2, tagID,0,"","",commentMeta);
			}else{
				return new HttpHelper().commitComment(communityID, allModel.getCommentObject().getObjectType()+"", nikeName, commentContent, "","", "", "", 3, communityID,userID,userNAME,mCommunityCommentID,commentMeta);
			}				
		}

		@Override
		protected void onPostExecute(Result<String> result) {	
			// dismissAllowingStateLoss avoids an exception when the result arrives after the
			// activity has saved its state.
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			if(result!=null&&result.getCode()==0){
				// On success the comment-level files and the sourceType draft file for this level
				// are cleared, so the sent text is not restored later.
				if(commentID == 1){
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				}else{
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					preferences.edit().clear().commit();
				}
				if(commentID == 1){
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
						preferences.edit().clear().commit();
						break;
			        default:
			            break;
					}
				}else{
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
						preferences.edit().clear().commit();
						break;
				        default:
				            break;
					}
				}
				// commentMeta is parsed as comma-separated "uid:start:length" triples. For
				// example, "12:3:5,40:10:4" gives two entries. Entries without exactly three parts
				// are skipped. A non-number ends parsing at that entry, so later entries are lost.
				List<CommentListNewModel.ContentMeta> streamLine =new ArrayList<CommentListNewModel.ContentMeta>(3);
				if(!TextUtils.isEmpty(commentMeta)) {
					try{
						String[] split = commentMeta.split(",");
						for (String st : split) {
							String[] splits = st.split(":");
							if(splits.length ==3 ){
								int userId = Integer.parseInt(splits[0]);
								int start = Integer.parseInt(splits[1]);
								long duration = Long.parseLong(splits[2]);
								CommentListNewModel.ContentMeta streamLinesPosition = new CommentListNewModel.ContentMeta(userId, start, duration);
								streamLine.add(streamLinesPosition);
							}
						}

					}catch(NumberFormatException e){
						e.printStackTrace();
					}
				}
				// Mentions for this level are dropped once the comment is posted.
				removeContactList(commentID);
				CommentBean bean = new CommentBean();	
				// The event bean uses the profile's nickname and avatar when a user object is
				// loaded, and empty strings otherwise.
				if(VivaApplication.getUser(CommunityCommentFragement.this)!=null&&VivaApplication.getUser(CommunityCommentFragement.this).getmUserInfo()!=null){
					UserInfoModel userInfoModel = VivaApplication.getUser(CommunityCommentFragement.this).getmUserInfo();
					bean.setNickName(userInfoModel.getNickName());
					bean.setHeadicon(userInfoModel.getUser_image());
				}else{
					bean.setNickName("");
					bean.setHeadicon("");
				}
				bean.setCommunityCommentId(communityID);
				bean.setCommentContent(commentContent);
				bean.setContentMeta(commentMeta);
				bean.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				bean.setReplyName(userNAME);
				bean.setReplyUid(userID);
				if(commentID == 1){
					bean.setGrade(2);
				}else{
					bean.setGrade(3);
				}
				bean.setGroupPosition(groupPosition);
				// Other screens receive the new comment through the DYNAMIC_REFRESH_COMMENT event,
				// together with the group position taken from the intent.
				EventBus.getDefault().post(new VivaApplicationEvent<Object>(VivaEventID.DYNAMIC_REFRESH_COMMENT, bean));
				CommentList list = new CommentList();
				list.setNickName(nikeName);
				list.setCommunityCommentId(communityID);
				list.setCommentContent(commentContent);
				list.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				list.setReplyName(userNAME);
				list.setReplyUid(userID);
				if(commentID == 1){
					list.setGrade(2);
				}else{
					list.setGrade(3);
				}
				list.setContentMeta(streamLine);
				// The new comment goes first in the list. If the first load sent no list, the
				// list and adapter are created here.
				if(commentLists==null){
					commentLists = new ArrayList<CommentList>();
					commentAdapter = new CommunityCommentAdapter(CommunityCommentFragement.this, CommunityCommentFragement.this, commentLists, 6);
					commentListView.setAdapter(commentAdapter);
				}
				commentLists.add(0, list);
				// The adapter is notified after the row is prepended, then the input is cleared
				// and closed.
				commentAdapter.notifyDataSetChanged();
				mComment_Edit.setText("");
				HideInputManager();
			}else if(result!=null&&result.getCode()==-1605){
				//发言被禁止
				if(commentID == 1){
					// Code -1605 clears the same draft files as a success but adds no row, then
					// closes the input and shows the banned message.
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				}else{
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					preferences.edit().clear().commit();
				}
				if(commentID == 1){
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
						preferences.edit().clear().commit();
						break;
			        default:
			            break;
					}
				}else{
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
						preferences.edit().clear().commit();
						break;
			        default:
			            break;
					}
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			}else if(result!=null&&result.getCode()==-1611){
				//不能回复当前评论
				if(commentID == 1){
					// Code -1611 also clears the drafts and closes the input, but shows a
					// different message.
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				}else{
					SharedPreferences preferences;
					preferences = getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					preferences.edit().clear().commit();
				}
				if(commentID == 1){
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0);
						preferences.edit().clear().commit();
						break;
			        default:
			            break;
					}
				}else{
					SharedPreferences preferences;
					switch (sourceType) {
					case 1:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_SQUARE_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 2:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_FRIENDS_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 3:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_HOME_TWO", 0);
						preferences.edit().clear().commit();
						break;
					case 4:
						preferences = getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0);
						preferences.edit().clear().commit();
						break;
			        default:
			            break;
					}
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			}else{
				// Any other failure keeps the typed text and the drafts so the user can send
				// again.
				ToastUtils.instance().showTextToast(R.string.commentfail);		
			}

		}
	}
	@Override
	public void finish() {
		// A screen opened from a push while the app was not running opens the home screen before
		// closing. Both flags are cleared so this happens only once.
		if (isFromPush && !TextUtils.isEmpty(fromAction)) {
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(this);
		}
		super.finish();
		// Called after super.finish to turn off the exit animation.
		overridePendingTransition(0, 0);
	}

	//============= 上下文相关代码 begin========================

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x64 is the same value atAction passes as request code. The picker's result is matched
		// by result code.
		if (resultCode == 0x64) {
			Serializable serializableExtra = null;
			if (data != null)
				serializableExtra = data.getSerializableExtra("selected_contacts");
			List<ContactsInfo> contactsInfos;
			if (serializableExtra == null) {
				// A missing extra becomes an empty list, so setContent removes every existing
				// mention for this level.
				contactsInfos = new ArrayList<ContactsInfo>(0);
			} else {
				contactsInfos = (List<ContactsInfo>) serializableExtra;
			}
			// The contacts are not applied right away. setCommentText reopens the input, and the
			// merge happens there.
			setCommentText(contactsInfos);
		}
	}

	/**
	 * 如果用户输入了@ 说明是要@用户，
	 *
	 * @param text
	 */
	private void atAction(Editable text) {
		// The picker can only be triggered by typing while the keyboard is up. A delete or
		// programmatic change uses up the isDeleteChar flag here and returns.
		if (!mIsKeyboardShown || isDeleteChar) {
			isDeleteChar = false;
			return;
		}
		int cursorIndex = mComment_Edit.getSelectionStart();
		int length = text.length();
		// The character just before the caret is checked, or the first character when the caret is
		// at 0. For example, "hi @" with the caret at 4 gives '@' and opens the picker.
		if (length > 0 && length >= cursorIndex) {
			char c = ' ';
			if (cursorIndex > 0) {
				c = text.charAt(cursorIndex - 1);
			} else {
				c = text.charAt(0);
			}
			if (c == character.charAt(0)) {
				// Caret and level are saved so addAtNickName and setCommentText can put the names
				// back in the right input.
				this.cursorIndex = mComment_Edit.getSelectionStart();
				this.tempCommentID = commentID;
				VivaLog.d("ArticleCommentBar——afterTextChanged", "commentID:" + commentID);
				Intent intent = new Intent(CommunityCommentFragement.this, ContactListActivity.class);
				List<ContactsInfo> contactList = getContactList(commentID);
				if (contactList == null) {
					contactList = new ArrayList<ContactsInfo>(0);
				} else if (contactList.size() > 0) {
					String txt = mComment_Edit.getText().toString();
					for (int i = 0; i < contactList.size(); i++) {
						ContactsInfo contactsInfo = contactList.get(i);
						if (!txt.contains("@" + contactsInfo.getNickName() + "\u2005")) {
							contactList.remove(contactsInfo);
							i--;
						}
					}
				}
				intent.putExtra("selected_contacts", (Serializable) contactList);
				// The current selection is passed in so the picker can show it. The result comes
				// back in onActivityResult.
				startActivityForResult(intent, 0x64);
			}
		}
		isDeleteChar = false;
	}

	/**
	 * 当@联系人返回
	 *
	 * @param list 返回联系人
	 */
	public void setCommentText(List<ContactsInfo> list) {
		// Stores the picked list and reopens the input at the level saved by atAction, after 100
		// ms, on a Handler for the calling thread.
		tempList = list;
		VivaLog.d("setCommentText", tempList != null ? tempList.size() : "null");
		// Stays true until the delayed reopen has finished, so the text change it makes doesn't
		// open the picker again.
		isDeleteChar = true;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				VivaLog.d("tempCommentID", tempCommentID);
				// Level 1 reopens the top-level input. Level 2 reopens the reply with the saved
				// row, name, user id and reply comment id. Any other value does nothing.
				switch (tempCommentID) {
				case 1:
					showInput();
					break;
				case 2:
					showInput(mTempPos,userNAME,userID,mCommunityCommentID);
					break;
				default:
					break;
				}
				isDeleteChar = false;
			}
		}, 100);
	}

	/**
	 * 将@的用户名添加到评论
	 *
	 * @param text
	 */
	private void addAtNickName(String text) {
		StringBuilder sb;
		if (!TextUtils.isEmpty(text)) {
			sb = new StringBuilder(text);
		} else {
			sb = new StringBuilder("");
		}
		sb = setContent(tempList, sb);
		StringBuilder atNames = null;
		// The pending pick is consumed here, so later showInput calls restore the draft as it is.
		tempList = null;
		if (tempContactsList != null && tempContactsList.size() > 0) {
			atNames = new StringBuilder();
			for (ContactsInfo contactsInfo : tempContactsList) {
				atNames.append("@" + contactsInfo.getNickName() + "\u2005");
			}
			// A caret outside the text appends the names at the end.
			if (cursorIndex > 0 && cursorIndex <= sb.length()) {
				sb.insert(cursorIndex, atNames.toString());
			} else {
				sb.append(atNames.toString());
			}
			tempContactsList = null;
			mComment_Edit.setText(sb);
			mComment_Edit.setSelection(cursorIndex + atNames.length());
			// The merged text is saved at once, because it was set while mHideInput was true and
			// the watcher didn't save it.
			reSaveCommentText(sb.toString());
		} else if (!TextUtils.isEmpty(sb.toString())) {
			// Without new names the cleaned text is kept, with the caret at the adjusted position.
			mComment_Edit.setText(sb.toString());
			mComment_Edit.setSelection(cursorIndex);
			reSaveCommentText(sb.toString());
		} else {
			// Nothing left: the hint always names the message author here, whatever the level.
			mComment_Edit.setHint("回复" + allModel.getCommunityUser().getNickName() + ":");
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
	}

	/**
	 * Works out which picked contacts need new text and removes the text of contacts that were
	 * deselected or renamed, shifting cursorIndex to match. It then replaces the stored list for
	 * the level with the picked one. With nothing picked, every stored mention is removed from the
	 * text and the list is dropped.
	 */
	private StringBuilder setContent(final List<ContactsInfo> selected, StringBuilder sb) {
		VivaLog.d("setContent", cursorIndex + ":" + sb);
		List<ContactsInfo> contactsLists = getContactList(commentID);
		if (selected != null && selected.size() > 0) {
			if (contactsLists == null) {
				contactsLists = new ArrayList(0);
			}
			tempContactsList = new ArrayList<ContactsInfo>(3);
			//解决别人改昵称问题
			List<ContactsInfo> updateInfos = null;
			for (ContactsInfo newContactsInfo : selected) {
				// Membership uses ContactsInfo.equals. A contact equal to a stored one but with a
				// different nickname is treated as renamed, so the new name is added and the old
				// text removed.
				if (!contactsLists.contains(newContactsInfo)) {
					tempContactsList.add(newContactsInfo);
				} else {
					for (ContactsInfo contactsInfo : contactsLists) {
						if (contactsInfo.equals(newContactsInfo) && !contactsInfo.getNickName().equals(newContactsInfo.getNickName())) {
							tempContactsList.add(newContactsInfo);
							if (updateInfos == null) {
								updateInfos = new ArrayList<ContactsInfo>(3);
							}
							updateInfos.add(contactsInfo);
							VivaLog.d("update_nickname-1", newContactsInfo.getNickName());
							break;
						}
					}
				}
			}
			// The '@' the user typed is removed only when new names will be inserted. The three
			// branches cover a caret inside the text, a caret at 0, and a caret at the end.
			if (tempContactsList.size() > 0) {
				// For example, "a@bcd" with caret 2 removes index 1 and leaves "abcd" with caret
				// 1. With the caret at 0 the first character is removed. With the caret at the end
				// the last character is removed.
				if (cursorIndex == 0 || cursorIndex < sb.length()) {
					if (cursorIndex > 0) {
						sb.delete(cursorIndex - 1, cursorIndex);
						cursorIndex -= 1;
					} else {
						sb.delete(cursorIndex, 1);
						cursorIndex = 0;
					}
				} else {
					sb.delete(sb.length() - 1, sb.length());
					cursorIndex = sb.length();
				}
			}
			for (ContactsInfo contactsInfo : contactsLists) {
				if (!selected.contains(contactsInfo)) {
					String str = "@" + contactsInfo.getNickName() + "\u2005";
					int index = sb.indexOf(str);
					sb.delete(index, str.length() + index);
					if (index < cursorIndex) {
						cursorIndex -= str.length();
					}
				}
			}
			if (updateInfos != null) {
				for (ContactsInfo c : updateInfos) {
					String str = "@" + c.getNickName() + "\u2005";
					int index = sb.indexOf(str);
					if (index != -1) {
						sb.delete(index, str.length() + index);
						if (index < cursorIndex) {
							cursorIndex -= str.length();
						}
					}
					VivaLog.d("update_nickname-2", sb);
				}
			}
			// The stored list is replaced by the picked list object itself, and atAction later
			// prunes that same object.
			removeContactList(commentID);
			saveContactList(selected, commentID);
		} else if (contactsLists != null && contactsLists.size() > 0) {
			// An empty pick clears every stored mention's text. Names not found in the text are
			// skipped.
			for (ContactsInfo contactsInfo : contactsLists) {
				String str = "@" + contactsInfo.getNickName() + "\u2005";
				int index = sb.indexOf(str);
				if (index != -1) {
					sb.delete(index, str.length() + index);
					if (index < cursorIndex) {
						cursorIndex -= str.length();
					}
				}
			}
			removeContactList(commentID);
		}
		return sb;
	}

	/**
	 * Only levels 1 and 2 have mention lists. Any other id returns null, as does a level with
	 * nothing stored.
	 */
	private List<ContactsInfo> getContactList(int id) {
		List<ContactsInfo> infos = null;
		switch (id) {
		case 1:
			infos = atContactsListMap.get(1);
			break;
		case 2:
			infos = atContactsListMap.get(2);
			break;
        default:
            break;
		}
		return infos;
	}

	/**
	 * Removes the mention list for level 1 or 2. Other ids are ignored.
	 */
	private void removeContactList(int id) {
		switch (id) {
		case 1:
			atContactsListMap.remove(1);
			break;
		case 2:
			atContactsListMap.remove(2);
			break;
	        default:
	            break;
		}
	}

	private void saveContactList(List<ContactsInfo> list, int id) {
		// A null list or a level above 2 is ignored, so the map keeps at most the two level keys.
		if (list == null || id > 2) {
			return;
		}
		switch (id) {
		case 1:
			atContactsListMap.put(1, list);
			break;
		case 2:
			atContactsListMap.put(2, list);
			break;
	        default:
	            break;
		}

	}
	//============= 上下文相关代码 end ========================
}
