/*
 * Shows one community comment with its full reply thread and lets the user like it, reply to it or
 * to a single reply, copy or report it, and tag users with @ mentions. onCreate reads the comment
 * from the launching intent and starts AllCommentsTask; only after the replies arrive does init()
 * bind the header and the input bar, so view fields such as mComment_Edit stay null until then.
 * The bar runs in two modes held in commentID (1 for the header comment, 2 for a reply), and the
 * mode chooses which preferences file holds the draft, which mention list in atContactsListMap
 * applies and which request CommitTask sends. Mentions round-trip through ContactListActivity:
 * atAction opens it on '@', onActivityResult passes the picks to setCommentText, and a delayed
 * showInput call merges them into the draft through addAtNickName and setContent. When opened
 * through invoke, successful posts and likes are also written back into the list of the static
 * CommentActivity at position mPos.
 */
package viva.reader.article;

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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.ReportActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

/**
 * Listens for clicks on the back button, the retry views, the send button and the header's comment
 * icon, and for touches on the list, where any touch closes the input bar.
 */
public class AllCommentFragement extends BaseFragmentActivity implements
		View.OnClickListener, View.OnTouchListener {
	ImageView community_comment_back;
	CommunityCommentAdapter commentAdapter;
	ImageView huo;
	TextView likesize;
	ImageView like_one;
	ImageView like_two;
	ImageView like_three;
	private Dialog mPromptDialog;
	KeyboardListenRelativeLayout comment_menu;
	View mHeaderView; // 自定义的HeaderView
	private ListView commentListView;
	/**
	 * Replaced in onCreate by the serialized item from the intent; header data, like info and
	 * every id sent to the server come from it.
	 */
	CommentListNewModel.CommentListNewModelItem allModel = new CommentListNewModel.CommentListNewModelItem();
	/**
	 * Likers of the header comment; HotTask puts the current user at index 0, and only entries 0
	 * to 2 get an avatar view.
	 */
	List<LikeUser> all_Huos;
	/**
	 * Replies shown in the list; AllCommentsTask swaps in the server list, or an empty one, and
	 * CommitTask inserts each new post at index 0.
	 */
	List<CommentList> commentLists =  new ArrayList<CommentList>();
	/**
	 * Avatar of the logged-in user, set in onCreate and used as the head icon of the LikeUser that
	 * HotTask adds.
	 */
	String img = "";
	String content = "";
	private boolean mIsKeyboardShown = false; // 键盘是否弹起
	// 社区id
	String communityID = "";
	// 被回复用户id
	String tagiid = "";
	// 社区id
	String tagID = "";
	// 判断点击谁，第一个是发表的评论，第二个是回复别人的
	String clickTwo = "";
	/**
	 * clickTwo holds the header id while its input is open, and clickThree holds the user id of
	 * the reply target that is open; a second tap on the same target compares against them and
	 * closes the input instead.
	 */
	String clickThree = "";
	UserInfoModel userInfo;
	private EditText mComment_Edit;
	private TextView mComment_Comment;
	private RelativeLayout mComment_Count_l;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private RelativeLayout failed_layout;

	private View mProgressView;
	/**
	 * Zero until known; getKeyboardHeight measures it once, AllCommentsTask reloads the stored
	 * value, and getCommentScrollOffset subtracts it.
	 */
	int keyboardHeight = 0;
	// pooos是判断点击谁
	int pooos = -1;
	// commentID判断是回复别人还是评论
	int commentID = 1;
	/**
	 * Name of the current reply target, used in hints, the confirm dialog, the request and the
	 * local reply item; showInput() resets it to the header author.
	 */
	String userNAME = "";
	/**
	 * User id of the reply target, sent as the reply uid in mode 2 and stored on the local reply
	 * item.
	 */
	int userID = 0;
	/**
	 * Static, set only by invoke; CommitTask and HotTask index its commentListNewModelItems with
	 * mPos when isFromComment is true.
	 */
	static CommentActivity commentActivity;
	/**
	 * Comes from the ISFROMMECOMMENT extra, which invoke always sets to true; it turns on the
	 * write-back into commentActivity.
	 */
	Boolean isFromComment = false;
	/**
	 * Position of this comment in the caller's list, from the "pos" extra with 0 as default.
	 */
	int mPos;
	/**
	 * Set after the first successful load so that onResume resets the bar only once the bar's
	 * views exist.
	 */
	Boolean isFinish = false;
	private String mObjectType;
	/**
	 * Defaults to -1 when the extra is missing and is forced to 5 for self-media opens; the
	 * adapter receives mFromId + 6, so -1 becomes 5 and 5 becomes 11.
	 */
	private int mFromId;
	/**
	 * While true, afterTextChanged neither saves a draft nor looks for '@'. It is set before each
	 * clearing setText so that emptying the box does not wipe the stored draft.
	 */
	private Boolean mHideInput = true;
	private static Boolean isFromSelfMedia;
	/**
	 * Id of the reply being answered, passed as the last id of a mode 2 request.
	 */
	String mCommunityCommentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.communitycomment);
		mProgressView = findViewById(R.id.sign_progressbar);
		failed_layout=(RelativeLayout)findViewById(R.id.community_comment_failed);
		netConnectionFailedImg=(ImageView)findViewById(R.id.discover_net_error_image);
		netReflushText=(TextView)findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		Intent intent = getIntent();
		// The allModel extra is required: its getId() is called a few lines below with no null
		// check.
		allModel = (CommentListNewModel.CommentListNewModelItem) intent
				.getSerializableExtra("allModel");
		mObjectType = intent.getStringExtra("ObjectType");
		mPos = intent.getIntExtra("pos", 0);
		mFromId = intent.getIntExtra("mFromId", -1);
		// isFromSelfMedia is static and set only by invoke. Opening this screen any other way
		// leaves it null, which is treated as false.
		if (Boolean.TRUE.equals(isFromSelfMedia)) {
			mFromId = 5;
		}
		// communityID keys the mode 1 draft and tagID is the parent id sent in mode 1 requests;
		// both start as the header comment id.
		communityID = allModel.getId();
		tagID = allModel.getId();
		isFromComment = intent.getBooleanExtra("ISFROMMECOMMENT", false);
		// header
		community_comment_back = (ImageView) findViewById(R.id.community_comment_back);
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.community_comment_header, null, false);
		community_comment_back.setOnClickListener(this);
		commentListView = (ListView) findViewById(R.id.community_comment_listView);
		commentListView.setBackgroundColor(Color.parseColor("#ededed"));
		// The header is part of the ListView, so it scrolls with the replies and takes a list
		// position ahead of them.
		commentListView.addHeaderView(mHeaderView);
		commentListView.setOnTouchListener(this);
		// The logged-in user's record supplies the avatar, the user type for HotTask and the id
		// compared in copyUserComment.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(this));
		img = userInfo.getUser_image();
		// Everything that needs the loaded data, including the input bar, is bound later in
		// init(), which AllCommentsTask runs after a successful load.
		AppUtil.startTask(new AllCommentsTask());

	}

	/**
	 * Binds the header comment and the input bar. It runs after every successful load, so a retry
	 * binds the views and listeners again; setCommentBar must come first because later steps and
	 * listeners rely on mComment_Edit and comment_menu.
	 */
	public void init() {
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		setCommentBar();
		mHeaderView.findViewById(R.id.community_square_line).setVisibility(
				View.GONE);
		ImageView community_square_icon = (ImageView) mHeaderView
				.findViewById(R.id.community_square_icon);
		TextView community_square_name = (TextView) mHeaderView
				.findViewById(R.id.community_square_name);
		TextView community_square_time = (TextView) mHeaderView
				.findViewById(R.id.community_square_time);
		TextView community_square_content = (TextView) mHeaderView
				.findViewById(R.id.community_square_content);
		MasterTextView community_square_icon_name = (MasterTextView) mHeaderView
				.findViewById(R.id.community_square_icon_name);
		CircleProgressBar me_layout_new_header_experience = (CircleProgressBar) mHeaderView
				.findViewById(R.id.me_layout_new_header_experience);
		CircleProgressBar me_layout_black_circle = (CircleProgressBar) mHeaderView
				.findViewById(R.id.me_layout_black_circle);
		ImageView me_layout_new_header_upper_miter = (ImageView) mHeaderView
				.findViewById(R.id.me_layout_new_header_upper_miter);
		ImageView me_layout_new_header_middle_milter = (ImageView) mHeaderView
				.findViewById(R.id.me_layout_new_header_middle_milter);
		RelativeLayout community_content_lay = (RelativeLayout) mHeaderView
				.findViewById(R.id.community_content_lay);
		TextView contact_contact = (TextView) mHeaderView
				.findViewById(R.id.contact_contact);
		ImageView contact_icon = (ImageView) mHeaderView
				.findViewById(R.id.contact_icon);
		ImageView community_comment = (ImageView) mHeaderView
				.findViewById(R.id.community_comment);
		ImageView community_square_stamp = (ImageView) mHeaderView
				.findViewById(R.id.community_comment_stamp);
		huo = (ImageView) mHeaderView.findViewById(R.id.community_hot);
		likesize = (TextView) mHeaderView.findViewById(R.id.community_hot_size);
		like_one = (ImageView) mHeaderView.findViewById(R.id.like_one);
		like_two = (ImageView) mHeaderView.findViewById(R.id.like_two);
		like_three = (ImageView) mHeaderView.findViewById(R.id.like_three);
		/***头像***/
		GlideUtil.loadUserImg(this, allModel.getCommunityUser().getHeadIcon(), 0.1f, community_square_icon,
				allModel.getCommunityUser().getStatus());
		community_square_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PersonalHomePageActivity.invoke(AllCommentFragement.this,
						allModel.getCommunityUser().getUid(),
						20);
			}
		});
		community_content_lay.setVisibility(View.GONE);
		/***稀有勋章***/
		me_layout_black_circle.setSignleColor(true, 0x333333);
		GlideUtil.loadUserGoods(this, allModel.getCommunityUser().getGoods(), me_layout_new_header_upper_miter,me_layout_new_header_middle_milter);
		/***经验值数据***/
		if (allModel.getCommunityUser().getLvl() <=1) {
			// The author's level picks one fixed value that goes both to the ring and to the title
			// view: level 1 or lower gives 114, 2 gives 399, and so on up to 10374 for level 7 and
			// higher.
			me_layout_new_header_experience.setSignleColor(114, false);
			community_square_icon_name.setProgressNotUi(114);
		} else if (allModel.getCommunityUser().getLvl() == 2) {
			me_layout_new_header_experience.setSignleColor(399, false);
			community_square_icon_name.setProgressNotUi(399);
		} else if (allModel.getCommunityUser().getLvl() == 3) {
			me_layout_new_header_experience.setSignleColor(855, false);
			community_square_icon_name.setProgressNotUi(855);
		} else if (allModel.getCommunityUser().getLvl() == 4) {
			me_layout_new_header_experience.setSignleColor(1710, false);
			community_square_icon_name.setProgressNotUi(1710);
		} else if (allModel.getCommunityUser().getLvl() == 5) {
			me_layout_new_header_experience.setSignleColor(3420, false);
			community_square_icon_name.setProgressNotUi(3420);
		} else if (allModel.getCommunityUser().getLvl() == 6) {
			me_layout_new_header_experience.setSignleColor(5130, false);
			community_square_icon_name.setProgressNotUi(5130);
		} else if (allModel.getCommunityUser().getLvl() >= 7) {
			me_layout_new_header_experience.setSignleColor(10374, false);
			community_square_icon_name.setProgressNotUi(10374);
		}
		community_square_name.setTextColor(getResources().getColor(
				R.color.community_ta));
		/***名称等相关***/
		userNAME = allModel.getCommunityUser().getNickName();
		community_square_name.setText(allModel.getCommunityUser().getNickName());
		community_square_time.setText(" "
				+ DateUtil.getDistanceTime(allModel.getCreatedAt()));
		community_square_stamp.setImageResource(CommonUtils.setCommentStamp(allModel.getStamp()));
		/***内容***/
		List<CommentListNewModel.ContentMeta> contentMetas = allModel.getContentMeta();
		// With mention metadata, each mention range in the content becomes a clickable span that
		// opens that user's page; without it, the content is plain text.
		if (contentMetas != null && contentMetas.size() > 0) {
			SpannableString spans = new SpannableString(allModel.getContent());
			for (CommentListNewModel.ContentMeta contentMeta : contentMetas) {
				CommentClickableSpan spanObj = new CommentClickableSpan(contentMeta, Color.parseColor("#2C7CC6"));
				// getEndIndex is treated as inclusive, so one is added to form the exclusive span
				// end: start 3 and end 6 colour characters 3 to 6.
				spans.setSpan(spanObj, contentMeta.getStartIndex(), contentMeta.getEndIndex()+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			//修复ClickSpan选中背景色
			community_square_content.setHighlightColor(Color.TRANSPARENT);
			// The TextView needs a link movement method to pass taps on to the ClickableSpans.
			community_square_content.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
			community_square_content.setText(spans);
		}else{
			community_square_content.setText(allModel.getContent());
		}
		// Tapping the content opens the copy, reply and report dialog rather than the keyboard.
		community_square_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				copyUserComment();
			}
		});
		/***编辑记者相关***/
		if (allModel.getCommunityUser().getTitle() != null && !allModel.getCommunityUser().getTitle().isEmpty()) {
			community_square_icon_name.setVisibility(View.VISIBLE);
			community_square_icon_name.setText(allModel.getCommunityUser().getTitle());
		} else {
			community_square_icon_name.setVisibility(View.GONE);
		}
		/*** 点赞拿到点赞数量截取最大的三个 ***/
		all_Huos = allModel.getLikeInfo().getLikeUser();
		// All three avatar slots are hidden first, then one slot per liker is shown for indices 0
		// to 2; further likers only count toward the number in likesize.
		if (all_Huos != null && all_Huos.size() > 0) {
			final int count = all_Huos.size();
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					like_one.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(),1, like_one, all_Huos.get(i).getStatus());
				} else if (i == 1) {
					like_two.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1,like_two, all_Huos.get(i).getStatus());
				} else if (i == 2) {
					like_three.setVisibility(View.VISIBLE);
					GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1, like_three, all_Huos.get(i).getStatus());
				}

			}
		} else {
			like_one.setVisibility(View.GONE);
			like_two.setVisibility(View.GONE);
			like_three.setVisibility(View.GONE);
			likesize.setVisibility(View.GONE);
		}
		// All three avatars and the count label open the same liker list for this comment.
		like_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE,
						allModel.getId());
			}
		});
		like_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE,
						allModel.getId());
			}
		});
		like_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE,
						allModel.getId());
			}
		});
		likesize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserListActivity.invoke(AllCommentFragement.this, UserListActivity.TYPE_LIKE,
						allModel.getId());
			}
		});

		/*** 评论点赞 ***/
		int likeCount = allModel.getLikeInfo().getLikeCount();
		String likeCountStr = "";
		// Counts from ten thousand up are shown in units of 万 with one decimal that is always
		// raised by one step, capped at .9: 12345 gives 1.3万, 10000 gives 1.1万 and 19500 gives
		// 1.9万. Smaller counts are shown as they are.
		if (likeCount >= 10000) {
			int lastFourNum = likeCount % 10000;
			if(lastFourNum >= 9000){
				likeCountStr = likeCount / 10000 +".9万";
			}else{
				likeCountStr = likeCount / 10000 + "." + ((lastFourNum / 1000)+1) + "万";
			}
		} else if (likeCount < 10000) {
			likeCountStr = likeCount + "";
		}
		likesize.setText(likeCountStr  + " 人赞过");
		// A comment not yet liked gets a handler that sends HotTask; an already liked one is shown
		// disabled with no handler.
		if (allModel.getLikeInfo().getLiked() == false) {
			huo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HideInputManager();
					if (NetworkUtil.isNetConnected(AllCommentFragement.this)) {
						// Disabling the button first blocks repeat taps while the request runs;
						// HotTask enables it again only when the like fails.
						huo.setEnabled(false);
						huo.setBackgroundResource(R.drawable.comment_zan_button);
						Animation animation=AnimationUtils.loadAnimation(AllCommentFragement.this, R.anim.comment_zan_button);
				        animation.setFillBefore ( true );
				        huo.setAnimation( animation);
				        animation.start();
						AppUtil.startTask(new HotTask());
					} else {
						ToastUtils.instance().showTextToast(
								R.string.network_not_available);
					}
				}
			});
		} else {
			huo.setEnabled(false);
			huo.setBackgroundResource(R.drawable.comment_zan_button);
		}
		community_comment.setOnClickListener(this);// 点击评论弹出评论框

	}

	/**
	 * Puts the send button in its idle grey look, restores the mode 1 draft, and installs the
	 * focus, keyboard, text and key listeners that drive the bar.
	 */
	private void setCommentBar() {
		mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
		mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		// Mode 1 drafts live in this file under the header comment id; reSaveCommentText never
		// stores empty text, so an empty result means no draft.
		SharedPreferences preferences = getSharedPreferences(
				"COMMUNITY_COMMENTS_COMMENT", 0);
		String nickName = preferences.getString(communityID, null);
		if (!TextUtils.isEmpty(nickName)) {
			mComment_Edit.setText(nickName);
			mComment_Edit.setSelection(nickName.length());
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		mComment_Comment.setOnClickListener(this);
		// Long press is off while the keyboard is hidden, and the selection callback returns false
		// from onCreateActionMode, so no selection menu starts.
		mComment_Edit.setLongClickable(false);
		if (Build.VERSION.SDK_INT >= 11) {
			mComment_Edit
					.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {
							return false;
						}
					});
		}
		mComment_Edit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Focus in mode 1 restores the stored draft, or, when a picker result
						// waits in tempList, merges it with the chosen mentions; mode 2 focus is
						// handled by the caller that set it.
						if (hasFocus) {
							if(commentID == 1){
								clickTwo = communityID;
								SharedPreferences preferences = getSharedPreferences(
										"COMMUNITY_COMMENTS_COMMENT", 0);
								String nickName = preferences.getString(
										communityID, null);
								if(tempList != null){
									addAtNickName(nickName);
								}else{
									if (!TextUtils.isEmpty(nickName)) {
										mComment_Edit.setText(nickName);
										Editable editable = mComment_Edit.getText();
										int len = editable.length();
										mComment_Edit.setSelection(len);
									} else {
										mComment_Edit.setHint("回复"
												+ allModel.getCommunityUser().getNickName() + ":");
										mComment_Edit.setText("");
										mComment_Edit.setSelection(0);
									}
								}
								mComment_Edit.requestFocus();
							}
						} else {
							// Losing focus always drops the bar back to mode 1.
							commentID = 1;
						}
						isDeleteChar = false;
					}
				});

		comment_menu
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						// Keyboard closed: the bar returns to idle with no target. mHideInput is
						// set before the text is cleared so that afterTextChanged does not
						// overwrite the stored draft with empty text.
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
							mComment_Edit.setLongClickable(false);
							if (Build.VERSION.SDK_INT >= 11) {
								mComment_Edit
										.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
											@Override
											public boolean onPrepareActionMode(
													ActionMode mode, Menu menu) {
												return false;
											}

											@Override
											public void onDestroyActionMode(
													ActionMode mode) {
											}

											@Override
											public boolean onCreateActionMode(
													ActionMode mode, Menu menu) {
												return false;
											}

											@Override
											public boolean onActionItemClicked(
													ActionMode mode,
													MenuItem item) {
												return false;
											}
										});
							}
							mHideInput = true;
							mIsKeyboardShown = false;
							mComment_Edit.setText("");
							mComment_Edit.setHint(R.string.i_say_words);
							mComment_Edit.clearFocus();
							clickTwo = "";
							clickThree = "";
							break;
						// Keyboard open: long press returns, edits count as user typing so drafts
						// are saved and '@' is watched, and the keyboard height is measured if not
						// yet known.
						case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
							mComment_Edit.setLongClickable(true);
							mHideInput = false;
							// 输入框赋值处理
							getKeyboardHeight();
							mIsKeyboardShown = true;
							break;
						}
					}
				});

		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only user typing (mHideInput false) saves the draft and may open the mention
				// picker; the button styling below runs on every change.
				if (mHideInput == false) {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment
							.setBackgroundResource(R.drawable.commit_comment_day);
					// 处理输入框赋值
					String comment = mComment_Edit.getText().toString();
					reSaveCommentText(comment);
					atAction(mComment_Edit.getText());
				}
				// Blank text greys the send button and sets a hint naming the header author in
				// mode 1 or userNAME in mode 2.
				if (s.toString().trim().isEmpty()) {
					mComment_Comment
							.setBackgroundResource(R.drawable.comment_send_day_one);
					mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
					if (commentID == 1) {
						mComment_Edit.setHint("回复"
								+ allModel.getCommunityUser().getNickName() + ":");
					} else {
						mComment_Edit.setHint("回复" + userNAME + ":");
					}
				} else {
					mComment_Comment.setTextColor(Color.WHITE);
					mComment_Comment
							.setBackgroundResource(R.drawable.commit_comment_day);
				}
			}

		});

		mComment_Edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete on a mention: when the character before the cursor is U+2005, which ends
				// every mention addAtNickName inserts, the mention whose name and separator end at
				// the cursor is removed. Example: in "hi @Tom" plus U+2005 with the cursor at 8,
				// "Tom" is found at 4 and end is 4 + 3 + 1 = 8, so characters 4 to 8 go and "hi @"
				// is left.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						// With isDeleteChar set, the next afterTextChanged skips atAction, so
						// deleting back to an '@' does not reopen the picker; key up clears the
						// flag.
						isDeleteChar = true;
						int selectionStart = mComment_Edit.getSelectionStart();
						Editable text = mComment_Edit.getText();
						String lastText = "";
						if(selectionStart > 0){
							lastText = text.toString().substring(selectionStart-1, selectionStart);
						}
						if(selectionStart>0 && "\u2005".equals(lastText)){
							List<ContactsInfo> contactsInfos = getContactList(commentID);
							if(contactsInfos == null){
								return false;
							}
							for(ContactsInfo info : contactsInfos){
								// Only the first occurrence of each name is compared with the
								// cursor.
								int start = text.toString().indexOf(info.getNickName());
								int end = start+info.getNickName().length() + 1;
								if(end == selectionStart){
									// The contact also leaves the stored mention list for this
									// mode, so the post will not tag that user; break stops the
									// loop right after the removal.
									contactsInfos.remove(info);
									mComment_Edit.getText().delete(start, end);
									break;
								}
							}
						}
						VivaLog.d("ArticleCommentBar——onKey",mComment_Edit.getText());
					}else{
						isDeleteChar = false;
					}
				}
				// Returning false lets the EditText run its own delete too, which removes the
				// character before the new cursor: the leftover '@' in the example above.
				return false;
			}
		});

	}

	/**
	 * Stores the box text as the draft of the current mode. clear() runs first, so each file keeps
	 * at most one draft: under the header comment id in mode 1, or under the target user id tagiid
	 * in mode 2; empty text leaves the file empty. commit() writes before returning.
	 */
	private void reSaveCommentText(String comment) {
		SharedPreferences.Editor editor;
		if (commentID == 1) {
			SharedPreferences preferences = getSharedPreferences(
					"COMMUNITY_COMMENTS_COMMENT", 0);
			editor = preferences.edit();
			editor.clear();
			if (!TextUtils.isEmpty(comment)) {
				editor.putString(communityID, comment);
			}
		} else {
			SharedPreferences defaultPreferences = getSharedPreferences(
					"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
			editor = defaultPreferences.edit();
			editor.clear();
			if (!TextUtils.isEmpty(comment)) {
				editor.putString(tagiid, comment);
			}
		}
		editor.commit();
	}

	/**
	 * Keeps activity and IsFrom in static fields rather than in the intent, so every instance
	 * shares them until the next invoke; the ISFROMMECOMMENT extra is always true here, which
	 * turns on the write-back into activity's list.
	 */
	public static void invoke(CommentActivity activity, Context context,
			int pos, CommentListNewModel.CommentListNewModelItem item2, int FromID,Boolean IsFrom,
			String type) {
		commentActivity = activity;
		Intent intent = new Intent(context, AllCommentFragement.class);
		intent.putExtra("ISFROMMECOMMENT", true);
		intent.putExtra("ObjectType", type);
		intent.putExtra("pos", pos);
		intent.putExtra("allModel", item2);
		intent.putExtra("mFromId", FromID);
		isFromSelfMedia = IsFrom;
		context.startActivity(intent);
	}

	/**
	 * Opens or closes the input for replying to the header comment. With the keyboard up, or with
	 * clickTwo already at this comment id, it closes the bar; otherwise it sets mode 1, restores
	 * the draft or merges pending mentions, focuses the box and toggles the keyboard open.
	 */
	private void showInput() {
		if (mIsKeyboardShown == true) {
			HideInputManager();
		} else {
			commentID = 1;
			clickThree = "";
			userNAME = allModel.getCommunityUser().getNickName();
			if (clickTwo.equals(communityID)) {
				clickTwo = "";
				HideInputManager();
			} else {
				if(mIsKeyboardShown == true && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
					replyUserComment(0,1);
				}else{
					clickTwo = communityID;
					SharedPreferences preferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT", 0);
					String nickName = preferences.getString(communityID, null);
					// tempList is non-null only between a picker result and this call;
					// addAtNickName consumes it and sets it back to null.
					if(tempList != null){
						addAtNickName(nickName);
					}else{
						if (!TextUtils.isEmpty(nickName)) {
							mComment_Edit.setText(nickName);
							Editable editable = mComment_Edit.getText();
							int len = editable.length();
							mComment_Edit.setSelection(len);
						} else {
							mComment_Edit.setHint("回复"
									+ allModel.getCommunityUser().getNickName() + ":");
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
					}
					mComment_Edit.requestFocus();
					// toggleSoftInput flips the keyboard state, so it is called only while the
					// keyboard is known to be hidden.
					if (mIsKeyboardShown == false) {
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0, 2);
					}
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.community_comment_back:
			finish();
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry hides the failure layout, shows the progress view and reloads the whole
			// thread; without a connection only a toast appears.
			if(NetworkUtil.isNetConnected(AllCommentFragement.this)){
				//处理网络不好
				failed_layout.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				AppUtil.startTask(new AllCommentsTask());
			}else{	
				ToastUtils.instance().showTextToast(
						R.string.network_not_available);
			}
			break;
		case R.id.comment_menu_commit:
			content = mComment_Edit.getText().toString();
			String checkContent = String.valueOf(content);
			// Blank or whitespace-only text is refused with a toast before any request is made.
			if (TextUtils.isEmpty(content.trim()) || checkContent == null) {
				ToastUtils.instance().showTextToast(
						R.string.input_comment_articlecotent);
			} else {
				// 点击了发布按钮
				AppUtil.startTask(new CommitTask(content,commentID));
			}
			break;
		case R.id.community_comment: // 点击评论弹出评论框
			showInput();
			break;
		default:
			break;

		}
	}

	/**
	 * Posts a reply to the header comment (mode 1, grade 2) or to one reply (mode 2, grade 3),
	 * then shows a local copy at the top of the list without reloading. Text and mode are fixed
	 * when the task is created, so later mode changes do not affect this post.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {
		DialogFragment dialog;
		String nikeName;
		String commentContent;
		/**
		 * Shadows the activity's communityID; doInBackground sets it to the header comment id.
		 */
		String communityID;
		int commentID;
		/**
		 * Mention metadata from DataTools.getContentMeta, parsed back in onPostExecute as
		 * comma-separated uid:start:length entries; it stays null when no mentions are stored.
		 */
		String commentMeta;
		long commitTime;

		public CommitTask(String content, int commentID){
			this.commentContent = content;
			this.commentID = commentID;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is created here and dismissed in onPostExecute.
			commitTime = System.currentTimeMillis();
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			communityID = allModel.getId();
			Cursor cursor1 = null;
			try {
				// The poster's nickname is read from the local user table for the logged-in id.
				String Id = "" + Login.getLoginId(VivaApplication.getAppContext());
				cursor1 = AllCommentFragement.this.getContentResolver().query(VivaDBContract.USER_URI, null,
						"user_id =?", new String[]{Id}, null);
				if (cursor1 != null && cursor1.moveToFirst()) {
					nikeName = cursor1.getString(cursor1
							.getColumnIndex("nickname"));
				}

				// Metadata is built only when the mode has at least one stored mention.
				List<ContactsInfo> list = getContactList(commentID);
				if(list != null && list.size() >0){
					commentMeta = DataTools.getContentMeta(list,commentContent);
				}

			} catch (Exception e) {
				// A failure here leaves nikeName or commentMeta null, but the post is still sent,
				// and finally closes the cursor in every case.
				e.printStackTrace();
			} finally {
				if (cursor1 != null) {
					cursor1.close();
					cursor1 = null;
				}
			}
			HttpHelper helper = new HttpHelper();
			// Mode 1 sends the header id as tagID with no reply user; mode 2 adds userID, userNAME
			// and mCommunityCommentId, read from the activity at the time this runs.
			if (commentID == 1) {
				return helper.commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "",
						"", 2, tagID, 0, "", "", commentMeta);
			} else {
				return helper.commitComment(communityID, mObjectType, nikeName, commentContent, "", "", "", "", 3,
						communityID, userID, userNAME, mCommunityCommentId ,commentMeta);
			}

		}

		@Override
		protected void onPostExecute(Result<String> result) {
			// dismissAllowingStateLoss avoids an exception if the activity state was already saved
			// while the request was in flight.
			if (dialog != null)
				dialog.dismissAllowingStateLoss();
			if (result != null && result.getCode() == 0) {
				// 正常
				if (commentID == 1) {
					// On success the draft file of this mode is emptied, since the text has been
					// sent.
					SharedPreferences preferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				} else {
					SharedPreferences secondPreferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					secondPreferences.edit().clear().commit();
				}
				// The local item mirrors what was sent, so the new reply shows without a reload;
				// grade 2 or 3 follows the mode.
				CommentList item = new CommentList();
				item.setNickName(nikeName);
				item.setCommunityCommentId(communityID);
				item.setCommentContent(commentContent);
				item.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				item.setReplyName(userNAME);
				item.setReplyUid(userID);
				if (commentID == 1) {
					item.setGrade(2);
				} else {
					item.setGrade(3);
				}
				// Parses entries such as "12:3:4,15:10:5" into ContentMeta(12, 3, 4) and
				// ContentMeta(15, 10, 5); entries without exactly three parts are skipped, and a
				// non-number aborts the parse, leaving the item without metadata.
				if(!TextUtils.isEmpty(commentMeta)){
					try {
					List<CommentListNewModel.ContentMeta> contentMetas =  new ArrayList<CommentListNewModel.ContentMeta>(3);
					String[] metas = commentMeta.split(",");
					for(String str:metas){
						String[] meta = str.split(":");
						if(meta.length == 3){
							int uid = Integer.parseInt(meta[0]);
							int startIndex = Integer.parseInt(meta[1]);
							long length = Long.parseLong(meta[2]);
							contentMetas.add(new CommentListNewModel.ContentMeta(uid, startIndex, length));
						}
					}
					item.setContentMeta(contentMetas);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				}
				// The mode's mention list has been used by this post, so it is dropped for the
				// next one.
				removeContactList(commentID);
				commentLists.add(0, item);
				// The caller's item at mPos is rebuilt with the new reply first in its preview
				// list and its reply count raised by one; other fields are copied from the old
				// item.
				if (isFromComment) {
					CommentListNewModel.CommentListNewModelItem item2 = new CommentListNewModel.CommentListNewModelItem();
					CommunityCommentInfo commenttoComment = new CommunityCommentInfo();
					List<CommentList> commentList = new ArrayList<CommentList>();
					commentList = commentActivity.commentListNewModelItems
							.get(mPos).getCommunityCommentInfo().getCommentList();
					// The preview keeps at most three replies: [a, b, c] loses c and becomes [new,
					// a, b]. The old list object is changed in place.
					if (commentList.size() > 2) {
						commentList.remove(2);
					}
					commentList.add(0, item);
					commenttoComment.setCommentList(commentList);
					commenttoComment.setCommentCount(commentActivity.commentListNewModelItems
							.get(mPos).getCommunityCommentInfo().getCommentCount()+1);
					item2.setCommunityUser(commentActivity.commentListNewModelItems
							.get(mPos).getCommunityUser());
					item2.setLikeInfo(commentActivity.commentListNewModelItems
							.get(mPos).getLikeInfo());
					item2.setContent(commentActivity.commentListNewModelItems
							.get(mPos).getContent());
					item2.setCreatedAt(commentActivity.commentListNewModelItems
							.get(mPos).getCreatedAt());
					item2.setId(commentActivity.commentListNewModelItems
							.get(mPos).getId());
					item2.setCommunityCommentInfo(commenttoComment);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems.add(mPos, item2);
					commentActivity.mAdapter.notifyDataSetChanged();
				}
				// The adapter is refreshed to show the reply inserted into commentLists at index
				// 0.
				commentAdapter.notifyDataSetChanged();
				// 恢复输入框默认，关闭键盘
				mComment_Edit.setText("");
				// After a post the bar returns to mode 1 and the keyboard closes.
				commentID = 1;
				HideInputManager();
			} else if (result != null && result.getCode() == -1605) {
				// Codes -1605 and -1611 drop the draft of this mode and close the input, each with
				// its own toast; any other failure keeps the draft and the open input so the user
				// can send again.
				if (commentID == 1) {
					SharedPreferences preferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				} else {
					SharedPreferences secondPreferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					secondPreferences.edit().clear().commit();
				}
				// 被禁言
				HideInputManager();
				ToastUtils.instance().showTextToast(
						R.string.commentbanned);
			} else if (result != null && result.getCode() == -1611) {
				if (commentID == 1) {
					SharedPreferences preferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT", 0);
					preferences.edit().clear().commit();
				} else {
					SharedPreferences secondPreferences = getSharedPreferences(
							"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
					secondPreferences.edit().clear().commit();
				}
				HideInputManager();
				ToastUtils.instance().showTextToast(
						R.string.commentcannot);
			} else {

				ToastUtils.instance().showTextToast(
						R.string.commentfail);
			}
		}
	}

	/**
	 * Measures only while keyboardHeight is zero or less: it stores the height of the visible
	 * window frame taken when the keyboard shows and persists it, and AllCommentsTask reloads that
	 * stored value, so later opens skip the measurement.
	 */
	private void getKeyboardHeight() {
		if (keyboardHeight <= 0) {
			Rect r = new Rect();
			this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			keyboardHeight = r.height();
			SharedPreferencesUtil.setKeyboardHeight(AllCommentFragement.this,keyboardHeight);
		}
	}

	/**
	 * Top edge of the visible window frame, added back in getCommentScrollOffset.
	 */
	private int getTopHeight() {
		Rect r = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	/**
	 * Top offset for setSelectionFromTop so a tapped reply sits just above the input bar: screen
	 * height minus keyboardHeight minus the bar's measured height plus the frame top, for example
	 * 1920 - 800 - 120 + 60 = 1060.
	 */
	public int getCommentScrollOffset() {
		// 列表滚动到输入框上方时的顶部偏移
		int bottom = VivaApplication.config.getHeight() - keyboardHeight
				- comment_menu.getMeasuredHeight() + getTopHeight();
		return bottom;

	}

	/**
	 * Opens the input for replying to the reply at pos, written by userID. The target fields and
	 * mode 2 are set before any branch, so they are already current if the confirm dialog appears.
	 * The same user at the same pos closes the input, the same user at another pos switches to it,
	 * and a different user while unsent text is open goes through replyUserComment.
	 */
	public void showInput(int pos, String userName, int userID,
			String communityCommentId) {
		mTempPos = pos;
		mCommunityCommentId = communityCommentId;
		commentID = 2;
		tagiid = userID + "";
		clickTwo = "";
		userNAME = userName;
		this.userID = userID;
		communityID = allModel.getId();

		if (clickThree.equals(tagiid)) {
			if (pos == pooos) {
				clickThree = "";
				HideInputManager();
			} else {
				pooos = pos;
				clickThree = tagiid;
				// Scrolls list position pos + 2 to the offset from getCommentScrollOffset so that
				// the target row ends up above the bar.
				commentListView.setSelectionFromTop(pos + 2,
						getCommentScrollOffset());
				SharedPreferences preferences = getSharedPreferences(
						"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
				String nickName = preferences.getString(tagiid, null);

				if(tempList != null){
					addAtNickName(nickName);
				}else{
					if (!TextUtils.isEmpty(nickName)) {
						mComment_Edit.setText(nickName);
						Editable editable = mComment_Edit.getText();
						int len = editable.length();
						mComment_Edit.setSelection(len);
					} else {
						mComment_Edit.setHint("回复" + userName + ":");
						// mHideInput is set before clearing so the empty text does not erase the
						// stored draft of this target.
						mHideInput = true;
						mComment_Edit.setText("");
						mComment_Edit.setSelection(0);
					}
				}
				mComment_Edit.requestFocus();
				if (mIsKeyboardShown == false) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, 2);
				}
			}
		} else {
			pooos = pos;
			// Unsent text for the previous target is not replaced silently; the dialog asks before
			// switching.
			if(mIsKeyboardShown == true && !TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				replyUserComment(pos,2);
			}else{
				clickThree = tagiid;
				commentListView.setSelectionFromTop(pos + 2,
						getCommentScrollOffset());
				SharedPreferences preferences = getSharedPreferences(
						"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
				String nickName = preferences.getString(tagiid, null);
				if(tempList != null){
					addAtNickName(nickName);
				}else{
				if (!TextUtils.isEmpty(nickName)) {
					mComment_Edit.setText(nickName);
					Editable editable = mComment_Edit.getText();
					int len = editable.length();
					mComment_Edit.setSelection(len);
				} else {
					mComment_Edit.setHint("回复" + userName + ":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
				}
				mComment_Edit.requestFocus();
				if (mIsKeyboardShown == false) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, 2);
				}
			}
		}
	}

	/**
	 * Shows a dialog with one action labelled "回复" plus the target name; confirming loads that
	 * target's draft and opens the input in mode iid, 1 for the header and 2 for the reply at pos.
	 * It reuses the communitycommentselect layout but wires only the copy TextView, and unlike
	 * showInput it does not merge pending mentions.
	 */
	private void replyUserComment(final int pos,final int iid) {
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		Window mWindow = mPromptDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		// The dialog spans the configured screen width less 10 pixels.
		lp.width = VivaApplication.config.getWidth() - 10;
		mWindow.setAttributes(lp);
		TextView communitycommentcopyTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentcopyTextView);
		communitycommentcopyTextView.setText("回复" + userNAME + ":");
		mPromptDialog.findViewById(R.id.communitycommentcopyTextView)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (mPromptDialog != null) {
							mPromptDialog.dismiss();
							mPromptDialog = null;
						}
						// iid 1 restores the header comment's draft and mode; otherwise the reply
						// target set earlier in showInput is reopened and scrolled into view.
						if(iid == 1){
							commentID = 1;
							clickTwo = communityID;
							SharedPreferences preferences = getSharedPreferences(
									"COMMUNITY_COMMENTS_COMMENT", 0);
							String nickName = preferences.getString(
									communityID, null);
							if (!TextUtils.isEmpty(nickName)) {
								mComment_Edit.setText(nickName);
								Editable editable = mComment_Edit.getText();
								int len = editable.length();
								mComment_Edit.setSelection(len);
							} else {
								mComment_Edit.setHint("回复"
										+ allModel.getCommunityUser().getNickName() + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();
							if (mIsKeyboardShown == false) {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0, 2);
							}
						}else{
							commentID = 2;
							clickThree = tagiid;
							commentListView.setSelectionFromTop(pos+ 2,
									getCommentScrollOffset());
							SharedPreferences preferences = getSharedPreferences(
									"COMMUNITY_COMMENTS_COMMENT_TWO", 0);
							String nickName = preferences.getString(
									tagiid, null);
							if (!TextUtils.isEmpty(nickName)) {
								mComment_Edit.setText(nickName);
								Editable editable = mComment_Edit.getText();
								int len = editable.length();
								mComment_Edit.setSelection(len);
							} else {
								mComment_Edit.setHint("回复"
										+ userNAME + ":");
								mComment_Edit.setText("");
								mComment_Edit.setSelection(0);
							}
							mComment_Edit.requestFocus();
							if (mIsKeyboardShown == false) {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.toggleSoftInput(0, 2);
							}
						}

					}
				});
		mPromptDialog.show();
		if (mIsKeyboardShown == false) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.toggleSoftInput(0, 2);
		}
	}

	/**
	 * With the keyboard open, a tap only closes it. Otherwise it opens the copy, reply and report
	 * dialog for the header comment; reply opens mode 1 through showInput().
	 */
	public void copyUserComment() {
		if (mIsKeyboardShown == true) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			Window mWindow = mPromptDialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mWindow.setAttributes(lp);
			TextView communitycommentreply = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreplyTextView);

			TextView communitycommentcopy = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentcopyTextView);

			TextView communitycommentreport = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreportTextView);
			// Reply and report are hidden when the header comment's author is the logged-in user.
			boolean isHide = allModel.getCommunityUser().getUid() == userInfo.getId();
			if(isHide){
				communitycommentreply.setVisibility(View.GONE);
				communitycommentreport.setVisibility(View.GONE);
			}

			communitycommentcopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					// From API level 11 the content goes into a ClipData plain-text clip; older
					// devices use the text ClipboardManager.
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager cmb = (ClipboardManager) AllCommentFragement.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text",
								allModel.getContent());
						cmb.setPrimaryClip(clip);// 将ClipData内容放到系统剪贴板里。
					} else {
						android.text.ClipboardManager c = (android.text.ClipboardManager) AllCommentFragement.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(allModel.getContent());
					}
					ToastUtils.instance().showTextToast(
							AllCommentFragement.this,
							R.string.copy_line);
				}
			});
			communitycommentreply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					showInput();

				}
			});
			communitycommentreport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					// 跳转举报
					Bundle bundle = new Bundle();
					// An empty second id reports the header comment itself.
					bundle.putString("report_comment_id", allModel.getId());
					bundle.putString("report_second_comment_id","");
					ReportActivity.invoke(AllCommentFragement.this, bundle, "");
				}
			});
			mPromptDialog.show();
		}
	}

	/**
	 * Same dialog for one reply: copy takes mContent, reply opens mode 2 for that reply, and
	 * isMyComment hides reply and report.
	 */
	public void copyUserComment(final int pos, final String nikenameTxt,
			final int uid, final String mCommunityCommentId, final String mContent,
			Boolean isMyComment) {
		if (mIsKeyboardShown == true) {
			HideInputManager();
		} else {
			mPromptDialog = new Dialog(this, R.style.person_info_dialog);
			mPromptDialog.setContentView(R.layout.communitycommentselect);
			Window mWindow = mPromptDialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.width = VivaApplication.config.getWidth() - 10;
			mWindow.setAttributes(lp);
			TextView communitycommentreply = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreplyTextView);

			TextView communitycommentcopy = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentcopyTextView);

			TextView communitycommentreport = (TextView) mPromptDialog
					.findViewById(R.id.communitycommentreportTextView);
			if (isMyComment) {
				communitycommentreply.setVisibility(View.GONE);
				communitycommentreport.setVisibility(View.GONE);
			}

			communitycommentcopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager cmb = (ClipboardManager) AllCommentFragement.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text",
								mContent);
						cmb.setPrimaryClip(clip);// 将ClipData内容放到系统剪贴板里。
					} else {
						android.text.ClipboardManager c = (android.text.ClipboardManager) AllCommentFragement.this
								.getSystemService(Context.CLIPBOARD_SERVICE);
						c.setText(mContent);
					}
					ToastUtils.instance().showTextToast(
							AllCommentFragement.this,
							R.string.copy_line);
				}
			});
			communitycommentreply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					showInput(pos, nikenameTxt, uid, mCommunityCommentId);

				}
			});
			communitycommentreport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (mPromptDialog != null) {
						mPromptDialog.dismiss();
						mPromptDialog = null;
					}
					// 跳转举报
					Bundle bundle = new Bundle();
					bundle.putString("report_comment_id", allModel.getId());
					// The second id is read from commentLists at pos when the report is tapped.
					bundle.putString("report_second_comment_id",
							commentLists.get(pos).getCommunityCommentId());
					ReportActivity.invoke(AllCommentFragement.this, bundle, "");
				}
			});
			mPromptDialog.show();
		}
	}

	/**
	 * Loads the replies of the header comment. On success it builds a new adapter and then runs
	 * init(), so each retry binds everything again; a null result or null data shows the retry
	 * layout instead.
	 */
	private class AllCommentsTask extends
			AsyncTask<Void, Void, Result<CommunityCommentInfo>> {
		public AllCommentsTask() {

		}

		@Override
		protected Result<CommunityCommentInfo> doInBackground(Void... params) {
			final HttpHelper helper = new HttpHelper();
			return helper.getComments(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<CommunityCommentInfo> result) {
			if (result != null && result.getData() != null) {
				mProgressView.setVisibility(View.GONE);
				CommunityCommentInfo communtiycommentinfo = new CommunityCommentInfo();
				communtiycommentinfo = result.getData();
				// A thread with no replies gets an empty list so the adapter and CommitTask can
				// add to it.
				commentLists = communtiycommentinfo.getCommentList();
				if(commentLists == null){
					commentLists = new ArrayList<CommentList>();
				}
					// The adapter receives this activity twice, once as context and once for its
					// callbacks, plus mFromId + 6.
					commentAdapter = new CommunityCommentAdapter(
							AllCommentFragement.this,
							AllCommentFragement.this,commentLists,mFromId+6);
					commentListView.setAdapter(commentAdapter);
				init();
				// Reloads the stored keyboard height, so getKeyboardHeight skips the measurement
				// once a value is known.
				keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(AllCommentFragement.this);
				isFinish = true;
			} else {
				mProgressView.setVisibility(View.GONE);
				failed_layout.setVisibility(View.VISIBLE);
				ToastUtils.instance().showTextToast(R.string.not_net);
			}
		}
	}

	/**
	 * Sends the like. On success the current user goes in front of the liker list, the count rises
	 * by one and the avatars and label are redrawn; on failure the button is enabled again.
	 */
	private class HotTask extends AsyncTask<Void, Void, Result<Boolean>> {
		public HotTask() {

		}

		@Override
		protected Result<Boolean> doInBackground(Void... params) {
			final HttpHelper helper = new HttpHelper();
			return helper.subLike(allModel.getId());
		}

		@Override
		protected void onPostExecute(Result<Boolean> result) {
			if (result != null && result.getData() != null) {
				LikeUser mLikeUser = new LikeUser();
				mLikeUser.setStatus(userInfo.getUser_type());
				mLikeUser.setHeadIcon(img);
				mLikeUser.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				if (all_Huos == null) {
					all_Huos = new ArrayList<LikeUser>();
				}
				// all_Huos was filled in init from allModel's like info, so the new liker fills
				// the first avatar slot.
				all_Huos.add(0, mLikeUser);
				allModel.getLikeInfo().setLikeCount(
						allModel.getLikeInfo().getLikeCount() + 1);
				if (all_Huos != null && all_Huos.size() > 0) {
					int count = all_Huos.size();
					// likesize is made visible again because init hides it when there were no
					// likers.
					likesize.setVisibility(View.VISIBLE);
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					for (int i = 0; i < count; i++) {
						if (i == 0) {
							like_one.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1,
									like_one, all_Huos.get(i).getStatus());
						} else if (i == 1) {
							like_two.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1,
									like_two, all_Huos.get(i).getStatus());
						} else if (i == 2) {
							like_three.setVisibility(View.VISIBLE);
							GlideUtil.loadUserImg(AllCommentFragement.this, all_Huos.get(i).getHeadIcon(), 1,
									like_three, all_Huos.get(i).getStatus());
						}

					}
				} else {
					like_one.setVisibility(View.GONE);
					like_two.setVisibility(View.GONE);
					like_three.setVisibility(View.GONE);
					likesize.setVisibility(View.GONE);
				}
				int likeCount = allModel.getLikeInfo().getLikeCount();
				String likeCountStr = "";
				if (likeCount >= 10000) {
					int lastFourNum = likeCount % 10000;
					if(lastFourNum >= 9000){
						likeCountStr = likeCount / 10000 +".9万";
					}else{
						likeCountStr = likeCount / 10000 + "." + ((lastFourNum / 1000)+1) + "万";
					}
				} else if (likeCount < 10000) {
					likeCountStr = likeCount + "";
				}
				likesize.setText(likeCountStr + " V星人留爪");
				// The caller's item at mPos gets a new LikeInfo: the user appended to its liker
				// list, liked set to true and the count raised by one, with the other fields
				// copied.
				if (isFromComment) {
					CommentListNewModel.CommentListNewModelItem item2 = new CommentListNewModel.CommentListNewModelItem();
					List<LikeUser> likeUsers = new ArrayList<LikeUser>();
					LikeInfo likeInfo = new LikeInfo();
					likeUsers = commentActivity.commentListNewModelItems
							.get(mPos).getLikeInfo().getLikeUser();
					likeUsers.add(mLikeUser);
					likeInfo.setLikeUser(likeUsers);
					likeInfo.setLiked(true);
					likeInfo.setLikeCount(commentActivity.commentListNewModelItems
							.get(mPos).getLikeInfo().getLikeCount()+1);
					item2.setContent(commentActivity.commentListNewModelItems
							.get(mPos).getContent());
					item2.setCreatedAt(commentActivity.commentListNewModelItems
							.get(mPos).getCreatedAt());
					item2.setId(commentActivity.commentListNewModelItems
							.get(mPos).getId());
					item2.setCommunityUser(commentActivity.commentListNewModelItems
							.get(mPos).getCommunityUser());
					item2.setCommunityCommentInfo(commentActivity.commentListNewModelItems
							.get(mPos).getCommunityCommentInfo());
					item2.setLikeInfo(likeInfo);
					commentActivity.commentListNewModelItems.remove(mPos);
					commentActivity.commentListNewModelItems
							.add(mPos, item2);
					commentActivity.mAdapter.notifyDataSetChanged();
				}
			} else {
				// Enabling the button lets the user try the like again.
				huo.setEnabled(true);
				ToastUtils.instance().showTextToast(
						R.string.commentfail);
			}

		}
	}

	/**
	 * Once data has loaded, every return to this screen resets the input bar through
	 * HideInputManager.
	 */
	@Override
	protected void onResume() {
		if (isFinish) {
			HideInputManager();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning false leaves the touch to the list, so it still scrolls while the keyboard closes.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		return false;
	}

	/**
	 * Resets the bar to mode 1 with no remembered target. The state fields are reset even before
	 * init() has run; mHideInput is set first so the clearing setText does not rewrite the draft.
	 */
	public void HideInputManager() {
		mHideInput = true;
		commentID = 1;
		clickTwo = "";
		clickThree = "";
		if (mComment_Edit == null) {
			return;
		}
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();
		// mComment_Edit is null until init() runs; the guard above returns before it is used.
		if (mComment_Edit != null && mIsKeyboardShown == true) {
			// The keyboard is asked to hide only when it is known to be open.
			boolean isClose = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), 2);
		}
	}

	/**
	 * Span for one mention in the header content: drawn in the given colour with no underline, and
	 * a tap opens the mentioned user's page.
	 */
	class CommentClickableSpan extends ClickableSpan {

		private int textColor;
		private CommentListNewModel.ContentMeta contentMeta;
		private Object obj;

		public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color) {
			this.contentMeta = contentMeta;
			textColor = color;
			// A colour of 0 falls back to black.
			if(textColor == 0){
				textColor = Color.BLACK;
			}
		}

		@Override
		public void onClick(View widget) {
		    // The uid from the metadata is cast to int for the page call.
		    int uid = (int) contentMeta.getUid();
			PersonalHomePageActivity.invoke(AllCommentFragement.this, uid,
					20);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(textColor);
			ds.setUnderlineText(false);
		}

	}

	/**
	 * True while a delete key or a mention restore is in progress; atAction returns early and
	 * clears it.
	 */
	private boolean isDeleteChar = false;
	/**
	 * Cursor position just after the typed '@', set by atAction, moved left by setContent as text
	 * before it is removed, and used by addAtNickName as the insert point.
	 */
	private int cursorIndex;
	/**
	 * Picker result waiting to be merged; null at every other time.
	 */
	private List<ContactsInfo> tempList;
	/**
	 * Contacts that setContent found new or renamed, inserted as text by addAtNickName and then
	 * set back to null.
	 */
	private List<ContactsInfo> tempContactsList;
	/**
	 * Mode that was active when '@' was typed, so setCommentText reopens the same mode; -1 until
	 * the first '@'.
	 */
	private int tempCommentID = -1;
	/**
	 * Position of the last reply target from showInput, used to reopen mode 2 after the picker.
	 */
	private int mTempPos;
	/**
	 * Mention lists keyed by mode 1 or 2, so each mode's draft keeps its own tags.
	 */
	private Map<Integer,List<ContactsInfo>> atContactsListMap = new HashMap<Integer,List<ContactsInfo>>(3);

	/**
	 * Only resultCode 100 is handled, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 100){
			List<ContactsInfo> selectedList = null;
			if(data != null){
				selectedList = (List<ContactsInfo>) data.getSerializableExtra("selected_contacts");
			}
			// A missing list becomes empty, which setContent treats as removing every stored
			// mention.
			if (selectedList == null) {
				selectedList = new ArrayList<ContactsInfo>(0);
			}
			setCommentText(selectedList);
		}
	}

	/**
	 * Opens the contact picker when the character just before the cursor is '@'. It records
	 * cursorIndex and the mode, drops stored mentions whose text is gone, and sends the rest as
	 * preselected. Typing "hi @" with the cursor at 4 gives cursorIndex 4.
	 */
	private void atAction(Editable s) {
		// Nothing happens while the keyboard is hidden or during a delete or restore; the flag is
		// cleared either way.
		if(!mIsKeyboardShown || isDeleteChar){
			isDeleteChar = false;
			return;
		}
		int selectionStart = mComment_Edit.getSelectionStart();
		if(s.length() <=0 ||s.length() < selectionStart ){
			isDeleteChar = false;
			return;
		}
		char lastChar;
		if(selectionStart > 0){
			lastChar = s.charAt(selectionStart-1);
		}else {
			// At cursor 0 the first character is tested instead.
			lastChar = s.charAt(0);
		}
		if(lastChar == "@".charAt(0)){
			cursorIndex = mComment_Edit.getSelectionStart();
			tempCommentID = commentID;
			VivaLog.d("ArticleCommentBar——afterTextChanged","commentID:"+commentID);
			Intent intent = new Intent(AllCommentFragement.this, ContactListActivity.class);
			List<ContactsInfo> list = getContactList(commentID);
			if(list == null){
				list = new ArrayList<ContactsInfo>(0);
			}else if(list.size() >0){
				// A mention counts as present only if "@", the name and U+2005 appear together;
				// missing ones are removed from the stored list itself, and i-- keeps the index on
				// the element that moved into the freed slot.
				String comment = mComment_Edit.getText().toString();
				for(int i=0; i<list.size(); i++){
					ContactsInfo info = list.get(i);
					String nickName = "@"+info.getNickName()+"\u2005";
					if(!comment.contains(nickName)){
						list.remove(info);
						i--;
					}
				}
			}
			// startActivityForResult uses 100, and onActivityResult checks for resultCode 100.
			intent.putExtra("selected_contacts",(Serializable)list);
			AllCommentFragement.this.startActivityForResult(intent, 100);
		}
		isDeleteChar = false;
	}

	/**
	 * Stores the picked list and, after 100 ms, reopens the input in the mode saved by atAction,
	 * where showInput sees tempList and merges it. The delay lets the reopen come after onResume,
	 * which follows onActivityResult and resets the bar once data has loaded.
	 */
	public void setCommentText(List<ContactsInfo> list) {
		tempList = list;
		VivaLog.d("setCommentText",tempList != null ? tempList.size() : "null");
		// The flag keeps atAction from reopening the picker while the restored text, which may
		// hold an '@' before the cursor, is written back; the runnable clears it.
		isDeleteChar = true;
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				VivaLog.d("tempCommentID",tempCommentID);
				switch (tempCommentID) {
					case 1:
						showInput();
						break;
					case 2:
						showInput(mTempPos, userNAME, userID, mCommunityCommentId);
						break;
					default:
						break;
				}
				isDeleteChar = false;
			}
		},100);

	}

	private void addAtNickName(String nickName) {
		StringBuilder oldComment;
		if (!TextUtils.isEmpty(nickName)) {
			oldComment = new StringBuilder(nickName);
		} else {
			oldComment = new StringBuilder("");
		}
		// tempList is consumed here so the next focus or tap does not merge it again.
		oldComment = setContent(tempList,oldComment);
		tempList = null;
		if (tempContactsList != null && tempContactsList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (ContactsInfo info : tempContactsList) {
				builder.append("@" + info.getNickName() + "\u2005");
			}
			// A cursorIndex of 0 or one past the text end means the mentions are appended instead.
			if(cursorIndex > 0 && cursorIndex <= oldComment.length()){
				oldComment.insert(cursorIndex, builder.toString());
			}else{
				oldComment.append(builder.toString());
			}
			tempContactsList = null;
			mComment_Edit.setText(oldComment);
			mComment_Edit.setSelection(cursorIndex + builder.length());
			reSaveCommentText(oldComment.toString());
		} else if (!TextUtils.isEmpty(oldComment.toString())) {
			mComment_Edit.setText(oldComment.toString());
			mComment_Edit.setSelection(cursorIndex);
			reSaveCommentText(oldComment.toString());
		} else {
			mComment_Edit.setHint("回复"
					+ allModel.getCommunityUser().getNickName() + ":");
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
	}

	/**
	 * Reconciles the draft text with the picked list and returns the same builder. Picked contacts
	 * that are new, or stored under another nickname, go to tempContactsList; the typed '@' is
	 * deleted when something will be inserted; text of contacts no longer picked and of old
	 * nicknames is removed; then the picked list replaces the stored one. An empty pick removes
	 * every stored mention and its text.
	 */
	private  StringBuilder setContent(List<ContactsInfo> newContactsList,StringBuilder comment){
		VivaLog.d("setContent",cursorIndex+":"+comment);
		List<ContactsInfo> lS = getContactList(commentID);
		if(newContactsList != null && newContactsList.size() > 0){
			if(lS == null){
				lS = new ArrayList<ContactsInfo>(0);
			}
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> removeContactsList = null;
			// Membership uses ContactsInfo.equals, and a stored contact whose nickname changed is
			// swapped for the new one, with the old text queued for removal.
			for(ContactsInfo info : newContactsList){
				if(!lS.contains(info)){
					tempContactsList.add(info);
				}else{
					for(ContactsInfo info1:lS){
						if(info1.equals(info)){
							if(!info1.getNickName().equals(info.getNickName())){
								tempContactsList.add(info);
								if(removeContactsList == null){
									removeContactsList = new ArrayList<ContactsInfo>(3);
								}
								removeContactsList.add(info1);
								VivaLog.d("update_nickname-1", info.getNickName());
								break;
							}
						}
					}
				}
			}
			// The typed '@' is removed so the inserted "@name" does not double it: at or past the
			// end the last character goes, inside the text the character before cursorIndex goes,
			// and at 0 the first character goes. For "hi @" with cursorIndex 4 the last character
			// goes and cursorIndex becomes 3.
			if(tempContactsList.size() > 0){
				// 删除输入的@字符
				if(cursorIndex != 0 && cursorIndex >= comment.length()){
					comment.delete(comment.length()-1, comment.length());
					cursorIndex = comment.length();
				} else if(cursorIndex > 0){
					comment.delete(cursorIndex-1, cursorIndex);
					cursorIndex = cursorIndex-1;
				} else{
					comment.delete(cursorIndex, 1);
					cursorIndex = 0;
				}
			}
			// Each removal before the cursor moves cursorIndex left by the removed length:
			// dropping "@Al" plus U+2005 (4 characters) at index 0 moves a cursor at 10 to 6.
			for(ContactsInfo info:lS){
				if(!newContactsList.contains(info)){
					String nickName = "@"+info.getNickName()+"\u2005";
					int index = comment.indexOf(nickName);
					comment.delete(index, index+nickName.length());
					if(index < cursorIndex){
						cursorIndex = cursorIndex -  nickName.length();
					}
				}
			}

			// Text under an old nickname is removed only when it is still found, with the same
			// cursor shift.
			if(removeContactsList != null){
				for(ContactsInfo info : removeContactsList){
					String nickName = "@"+info.getNickName()+"\u2005";
					int index = comment.indexOf(nickName);
					if(index != -1){
						comment.delete(index, index+nickName.length());
						if(index < cursorIndex){
							cursorIndex = cursorIndex - nickName.length();
						}
					}
					VivaLog.d("update_nickname-2",comment);
				}
			}
			// The picked list replaces the stored one, so it becomes the preselection next time
			// and the source of the post's metadata.
			removeContactList(commentID);
			saveContactList(newContactsList,commentID);
		}else if(lS != null && lS.size()>0){
			for(ContactsInfo info:lS){
				String nickName = "@"+info.getNickName()+"\u2005";
				int index = comment.indexOf(nickName);
				if(index != -1){
					comment.delete(index, index+nickName.length());
					if(index < cursorIndex){
						cursorIndex = cursorIndex - nickName.length();
						}
				}
			}
			removeContactList(commentID);
		}
		return comment;
	}

	/**
	 * Returns the list stored for mode index, or null if none; callers change the returned list
	 * directly.
	 */
	private List<ContactsInfo> getContactList(int index) {
		return atContactsListMap.get(index);
	}

	private void removeContactList(int index) {
		atContactsListMap.remove(index);
	}

	/**
	 * A null list is ignored, leaving any stored list in place.
	 */
	private void saveContactList(List<ContactsInfo> list, int index) {
		if (list == null) {
			return;
		}
		atContactsListMap.put(index, list);
	}
}
