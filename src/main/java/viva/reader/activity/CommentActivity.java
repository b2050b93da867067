/*
 * Shows the comment thread for one article and lets the user post to it. onCreate reads the intent
 * extras, HttpTask fetches the first page, and onSucceed builds a CommentAdapter over
 * commentListNewModelItems, with hot comments first. Scrolling to the end calls load on a worker
 * thread, which reports back through handler. One edit box serves three reply levels chosen by
 * commentID: 0 for the article, 1 for a reply to a top comment, 2 for a reply inside a thread.
 * showInput and replyUserComment set the target, and drafts for each level persist in PREF_EDIT,
 * COMMUNTTWO and COMMUNTTHREE. Typing "@" opens ContactListActivity; the picked contacts return
 * through onActivityResult, setCommentText and addAtNickName and are kept per level in
 * atContactsListMap. CommitTask posts the text, then patches the local list so the new comment
 * appears without a reload.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DeviceUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.TouchObserver;
import viva.reader.util.TouchObserver.TouchMoveEvent;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener;
import viva.reader.widget.ToastUtils;

/**
 * The activity is its own click, scroll, text-change, swipe (TouchMoveEvent) and list-touch
 * listener, so each of those callbacks below is reached through registrations made in onCreate and
 * setCommentBar.
 */
public class CommentActivity extends BaseFragmentActivity implements OnClickListener,OnScrollListener, TextWatcher, TouchMoveEvent, OnTouchListener{

	/**评论*/
	public static final String KEY_ARTICLE_ID = "article_id";
	/**
	 * onCreate reads back exactly these keys, and the literal "ISSHOW", "ACTIVITYTAG" and
	 * "ISFROMSELFMEDIA" names, so a key renamed here must change on both sides.
	 */
	public static final String KEY_ARTICLE_TYPE = "article_type";
	public static final String KEY_FROM_ACTIVITY = "from_activity";
	public static final String KEY_MAG_ID = "mag_id";
	public static final String KEY_HOT_COMMENTS = "hot_comments";
	public static final String LEY_MAG_PAGE = "mag_page";
	public static final String KEY_ARTICLE_SOURCE = "source";
	/**杂志ID*/
	public static final String KEY__MAG_TAGID = "tagId";
	public static final String KEY_ARTICLE_TITLE = "artilce_title";
	/**
	 * Preference file for the article-level draft, keyed by mArticleId. saveCommentText clears it
	 * before each write, so it holds at most one draft at a time.
	 */
	private static final String PREF_EDIT = "pref_edit";
	private ExpandableListView mListView;
	private TextView mComment_Comment;
	private EditText mComment_Edit;
	private View mView;
	private String mArticleId;
	public String mArticleType;
	public String fromActivity;
	private String mNickName;
	private RelativeLayout mComment_Count_l;
	private String title;
	/**
	 * Preference files for level 1 drafts (keyed by communityID) and level 2 drafts (keyed by
	 * twoID); like PREF_EDIT, each is cleared on every save, so only the current target's draft
	 * survives.
	 */
	static String COMMUNTTWO = "COMMUNTTWO";
	static String COMMUNTTHREE = "COMMUNTTHREE";
	/**
	 * Group list shown by the adapter: the first hot_comments_size entries are the hot comments
	 * from the intent, followed by paged entries. It is handed to CommentAdapter in onSucceed, and
	 * later changes from handler and CommitTask are followed only by notifyDataSetChanged.
	 */
	public List<CommentListNewModel.CommentListNewModelItem> commentListNewModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	KeyboardListenRelativeLayout comment_menu;
	LinearLayout mAniGold;
	LinearLayout mAniExp;
	private CommentListNewModel listNewModel;
	public CommentAdapter mAdapter;
	private TextView mCommentLoad;
	private CircularProgress mProgressBar;
	private RelativeLayout failed_layout;
	private ScrollView null_layout;
	private String magId = "";
	private String pageNo = "";
	/**
	 * Page size sent as the count parameter. onSucceed adds the loading footer only when the first
	 * page returns at least this many items.
	 */
	private int endCount = 20;
	private String sName = "";
	/**
	 * Offset sent to the server: 0 for the first request, then recomputed in onScrollStateChanged
	 * from the list size minus the hot comments.
	 */
	private int startCount = 0;
	private boolean canLoadMore = true;
	/**
	 * One-shot flag so the footer is removed and paging is turned off only on the first empty
	 * page.
	 */
	private boolean mIsFinish = true;
	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	/**
	 * Guards against overlapping page loads; set in onScrollStateChanged and cleared by handler
	 * messages 0 and 2 or by the offline runnable.
	 */
	private boolean isLoading;
	private Boolean isShow=false;
	/**
	 * Set by invoke to the launching context; onCreate casts it to PictureActivity or
	 * ComicPictureActivity for activityTag 2 or 4, and onDestroy drops the reference.
	 */
	private static Context mContext;
	private TouchObserver touchObserver;
	private Dialog mPromptDialog;
	/**
	 * Contacts returned by the picker, waiting to be merged into the text by addAtNickName on the
	 * next focus or showInput; addAtNickName sets it back to null once used.
	 */
	private List<ContactsInfo> tempList;
	private boolean mIsKeyboardShown = false;
	/**
	 * Cursor position saved when "@" was typed, before the picker opened; setContent and
	 * addAtNickName use it to place the mentions.
	 */
	private int cursorIndex;
	Boolean mInputShow = false;
	String content = "";
	String nikename = "";
	int useriid;
	/**
	 * Number of hot comments at the head of commentListNewModelItems; it fixes the paging offset
	 * and where a new top-level comment is inserted.
	 */
	int hot_comments_size = 0;
	/**
	 * From the intent extra: 2 and 4 make onCreate cast mContext, and CommitTask uses 2 to patch
	 * the picture screen's copy of hot comments.
	 */
	int activityTag = 0;
	/**
	 * While true, a keyboard-hide event leaves the text and reply targets alone. onActivityResult
	 * sets it for a picker result, and it is cleared when the keyboard next shows.
	 */
	boolean isonActivityResult;
	public Boolean isFromSelfMedia = false;

	/**
	 * Receives results from load's worker thread. The Handler is created during field setup, so it
	 * runs on the thread building the activity. what 0 appends a page, 1 means an empty page, 2
	 * means failure, 3 disables send and closes the input.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Bundle data = msg.getData();
				CommentListNewModel serializable = (CommentListNewModel) data
						.getSerializable("CommentListNewModel");
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				// New items go after everything already listed, so hot comments and earlier pages
				// keep their positions.
				commentListNewModelItems.addAll(serializable.getListNewModelItems());
				mAdapter.notifyDataSetChanged();
				// Returning true from the group click consumes the tap, so groups cannot be
				// collapsed. The loop below expands every group, including the ones just added,
				// which start collapsed.
				mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return  true;
					}
				});
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}

				isLoading = false;
			} else if (msg.what == 1) {
				// After the first empty page the footer is removed and canLoadMore blocks further
				// scroll loads; later what-1 messages do nothing.
				if (mIsFinish) {
					mIsFinish = false;
					mListView.removeFooterView(mView);
					canLoadMore = false;
				}
			} else if (msg.what == 2) {
				mProgressBar.stopSpinning();
				mProgressBar.setVisibility(View.GONE);
				mCommentLoad.setText(R.string.loadmoretext_comment);
				isLoading = false;
			} else if(msg.what == 3){
				if(mComment_Comment.isEnabled()){
					mComment_Comment.setEnabled(false);
				}
				HideInputManager();
			}
		};
	};

	public PictureActivity pictureActivity = null;
	public ComicPictureActivity comicpictureActivity = null;
	/**
	 * Full launcher with magazine page data and the self-media flag. The caller's class name goes
	 * in as KEY_FROM_ACTIVITY, and the context is kept in static mContext so onCreate can reach
	 * the caller for activityTag 2 or 4.
	 */
	public static void invoke(Context context, String actilce_id,
			String article_type, String artilce_title, String mag_id, String mag_page, String source,Boolean ISSHOW,String tagId,CommentListNewModel hot_comments,int activityTag,Boolean ISFROMSELFMEDIA) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, actilce_id);
		intent.putExtra(KEY_ARTICLE_TYPE, article_type);
		intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
		intent.putExtra(KEY_ARTICLE_TITLE, artilce_title);
		intent.putExtra(KEY_MAG_ID, mag_id);
		intent.putExtra(LEY_MAG_PAGE, mag_page);
		intent.putExtra(KEY_ARTICLE_SOURCE, source);
		intent.putExtra(KEY__MAG_TAGID, tagId);
		intent.putExtra(KEY_HOT_COMMENTS, hot_comments);
		intent.putExtra("ISSHOW", ISSHOW);
		intent.putExtra("ACTIVITYTAG",activityTag);
		intent.putExtra("ISFROMSELFMEDIA",ISFROMSELFMEDIA);
		mContext=context;
		context.startActivity(intent);
	}

	/**
	 * Shorter launcher: magazine id, page and source are not put in the intent, so onCreate reads
	 * them as null, and CommitTask turns them into empty strings before posting. The self-media
	 * flag is always false here.
	 */
	public static void invoke(Context context, String actilce_id,
							  String article_type, String artilce_title,String tagId,CommentListNewModel hot_comments,int activityTag,Boolean ISSHOW) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, actilce_id);
		intent.putExtra(KEY_ARTICLE_TYPE, article_type);
		intent.putExtra(KEY_FROM_ACTIVITY, context.getClass().getSimpleName());
		intent.putExtra(KEY_ARTICLE_TITLE, artilce_title);
		intent.putExtra(KEY__MAG_TAGID, tagId);
		intent.putExtra(KEY_HOT_COMMENTS, hot_comments);
		intent.putExtra("ACTIVITYTAG",activityTag);
		intent.putExtra("ISSHOW",ISSHOW);
		intent.putExtra("ISFROMSELFMEDIA",false);
		mContext=context;
		context.startActivity(intent);
	}


	/**
	 * Reads the extras, looks up the login nickname, wires all views and listeners, then starts
	 * HttpTask for the first page. Keyboard metrics come from preferences, and for activityTag 2
	 * or 4 the launching context is kept for later patching.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_main);
		touchObserver = new TouchObserver(DeviceUtil.getScreenWidth(this),DeviceUtil.getScreenHeight(this));
		
		Intent intent = getIntent();
		mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
		mArticleType = intent.getStringExtra(KEY_ARTICLE_TYPE);
		fromActivity = intent.getStringExtra(KEY_FROM_ACTIVITY);
		title = intent.getStringExtra(KEY_ARTICLE_TITLE);
		
		magId = intent.getStringExtra(KEY_MAG_ID);
		pageNo = intent.getStringExtra(LEY_MAG_PAGE);
		sName = intent.getStringExtra(KEY_ARTICLE_SOURCE);
		tagId = intent.getStringExtra(KEY__MAG_TAGID);
		isShow = intent.getBooleanExtra("ISSHOW",false);
		activityTag =intent.getIntExtra("ACTIVITYTAG",0);
		isFromSelfMedia = intent.getBooleanExtra("ISFROMSELFMEDIA",false);
		listNewModel = (CommentListNewModel) intent.getSerializableExtra("hot_comments");

		// Nickname of the logged-in user from the local user table. It stays null when no row
		// matches or the query throws, and is then sent as null with every commit and shown on
		// local items.
		Cursor cursor = null;
		String nickname = null;

		try {
			String loginId = "" + Login.getLoginId(VivaApplication.getAppContext());
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { loginId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("nickname"));
				nickname = name;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		mNickName = nickname;

		mAniGold = (LinearLayout)findViewById(R.id.me_bottom_animation_gold);
		mAniExp = (LinearLayout)findViewById(R.id.me_bottom_animation_experence);
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ExpandableListView) findViewById(R.id.comment_list);
		// The footer is inflated once but added to the list only by onSucceed when the first page
		// is full; handler later removes it when paging ends.
		mView = LayoutInflater.from(this).inflate(R.layout.comment_loading,null, false);
		mCommentLoad = (TextView) mView.findViewById(R.id.comment_footer_text);
		mProgressBar = (CircularProgress) mView.findViewById(R.id.comment_footer_progress);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(this);

		null_layout = (ScrollView) findViewById(R.id.comment_main_null);
		null_layout.setOnClickListener(this);
		failed_layout = (RelativeLayout) findViewById(R.id.comment_main_failed);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Comment.setOnClickListener(this);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		// Focus, delete-key, keyboard-state and text-change listeners are attached before the
		// first page loads, so draft restore and the "@" picker work from the start.
		setCommentBar();
		mComment_Edit.setBackgroundResource(R.drawable.comment_send_day_one);
		mComment_Comment.setBackgroundResource(R.drawable.comment_send_day_one);
		mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
		comment_menu.setBackgroundColor(Color.parseColor("#F0F0F0"));
		// First page request with startCount 0 and endCount 20; the result arrives in
		// HttpTask.onPostExecute.
		AppUtil.startTask(new HttpTask());
    	
		if(isShow){
			CommonUtils.getCommonInstance().aniCommonAction(CommentActivity.this,CommonUtils.CommonAction.common_comment,mAniGold,mAniExp);
        }
		// Cached keyboard metrics; getKeyboardHeight replaces each one only while it is still 0 or
		// less, so the first measurement is kept across launches.
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(this);
		mTop = SharedPreferencesUtil.getTopHeight(this);

		// For tag 2 or 4 the caller must be that activity, otherwise the cast throws
		// ClassCastException; any other tag leaves both references null.
		switch (activityTag){
			case 2:
				pictureActivity=(PictureActivity)mContext;
				break;
			case 4:
				comicpictureActivity=(ComicPictureActivity)mContext;
				break;
			default:
				break;
		}

	}


	public void setCommentBar(){
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				VivaLog.d("onFocusChange", hasFocus + "," + ((tempList == null ? 0 : tempList.size())));
				if (hasFocus) {
					// Only the article level restores from PREF_EDIT here; levels 1 and 2 load
					// their drafts inside showInput and replyUserComment.
					if (commentID == 0) {
						SharedPreferences preferences = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
						String tempCommentText = preferences.getString(mArticleId, null);
						
						// A non-null tempList means the picker has just returned, so the draft is
						// rebuilt with mentions rather than restored as saved.
						if (tempList != null) {
							addAtNickName(tempCommentText);
						} else if(!TextUtils.isEmpty(tempCommentText)){
								mComment_Edit.setText(tempCommentText);
								mComment_Edit.setSelection(tempCommentText.length());
								
						} else {
							mComment_Edit.setHint(R.string.i_say_words);
							mComment_Edit.setText("");
							mComment_Edit.setSelection(0);
						}
						
						mComment_Edit.requestFocus();
						
						// The keyboard is toggled only when mIsKeyboardShown is false, so a second
						// toggle does not close it again.
						if (!mIsKeyboardShown) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}

					}
				} else {
					// Losing focus resets the target to the article level, so the next plain focus
					// treats the box as a new article comment.
					commentID = 0;
				}
				isDeleteChar = false;
			}
		});
		mComment_Edit.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						isDeleteChar = true;
						
						int curIndex = mComment_Edit.getSelectionStart();
						String content = mComment_Edit.getText().toString();
						
						// 光标前是@昵称的结束符时，整体删除该@昵称
						if (curIndex > 0 && "\u2005".equals(content.substring(curIndex - 1, curIndex))) {
							// Finds the contact whose mention ends at the cursor: endIndex is the
							// nickname position plus its length plus one for the terminator.
							// Example: "hi @Ann" plus terminator with cursor 8: "Ann" is at 4 and
							// 4 + 3 + 1 = 8, so 4..8 is deleted, leaving "hi @". The key is not
							// consumed, so the edit box's own delete handling still runs.
							List<ContactsInfo> contactList = getContactList(commentID);
							// With no contacts stored for this level there is nothing to match,
							// and the key is handled normally.
							if(contactList == null){
								return false;
							}
							
							for(ContactsInfo contact : contactList ){
								int startIndex = content.indexOf(contact.getNickName());
								int endIndex = startIndex + (contact.getNickName().length() + 1);
								
								// The loop stops right after removing, so the for-each never
								// continues over the list it just changed.
								if (endIndex == curIndex) {
									contactList.remove(contact);
									mComment_Edit.getText().delete(startIndex, endIndex);
									break;
								}
							}
						}
						VivaLog.d("ArticleCommentBar——onKey", mComment_Edit.getText());
					} else {
						isDeleteChar = false;
					}
				}
				
				return false;
			}
		});
		// Long-press stays off until the keyboard shows. Returning false from onCreateActionMode
		// stops the text-selection menu from being created at all.
		mComment_Edit.setLongClickable(false);
		if (Build.VERSION.SDK_INT >= 11) {
		mComment_Edit.setCustomSelectionActionModeCallback(new Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode arg0) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
				return false;
			}
		});
		}
		comment_menu.setOnKeyboardStateChangedListener(new IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// After -3, mIsKeyboardShown is true and long-press is allowed. After -2,
				// long-press and the selection menu are turned off again. Unless returning from
				// the contact picker, the text and reply targets are also reset.
				switch (state) {
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
						mHideInput = false;
						if (!mInputShow) {
							mInputShow = true;
						}
						mComment_Edit.setLongClickable(true);
						// Measured here because the visible frame is only meaningful while the
						// keyboard is up; the values feed the scroll distances in showInput.
						getKeyboardHeight();
						mIsKeyboardShown = true;
						isonActivityResult = false;
						break;
					case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
						mComment_Edit.setLongClickable(false);
						if (Build.VERSION.SDK_INT >= 11) {
							mComment_Edit.setCustomSelectionActionModeCallback(
									new Callback() {

										@Override
										public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
											return false;
										}

										@Override
										public void onDestroyActionMode(ActionMode arg0) {

										}

										@Override
										public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
											return false;
										}

										@Override
										public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
											return false;
										}

									});
						}
						if (mInputShow && !isonActivityResult) {
							mInputShow = false;
							mHideInput = true;
							mComment_Edit.setText("");
							mComment_Edit.setHint(R.string.i_say_words);
							mComment_Edit.clearFocus();
							clickTwo = "";
							clickThree = "";
						}
						mIsKeyboardShown = false;
						break;
				}
			}
		});
		mComment_Edit.addTextChangedListener(this);
	}

	private void addAtNickName(String tempCommentText){
		StringBuilder sb;
		if (!TextUtils.isEmpty(tempCommentText)) {
			sb = new StringBuilder(tempCommentText);
		} else {
			sb = new StringBuilder("");
		}
		VivaLog.d("AtContactList","1===="+(tempList!=null?tempList.size():0));
		if(tempList != null){
			sb = setContent(tempList, sb);
			// tempList is used once and cleared, so a later focus does not merge the same
			// selection again.
			tempList = null;
		}
		
		VivaLog.d("AtContactList","4===="+sb+";"+(tempContactsList!=null?tempContactsList.size():0));
		if (tempContactsList != null && tempContactsList.size() > 0) {
			StringBuilder sbStr = new StringBuilder();
			for (ContactsInfo contactsInfo : tempContactsList) {
	            sbStr.append("@"+contactsInfo.getNickName() + "\u2005");
			}
			// A cursorIndex of 0 or beyond the text appends the mentions at the end instead of
			// inserting them.
			if (cursorIndex > 0 && cursorIndex <= sb.length()) {
				sb.insert(cursorIndex, sbStr.toString());
			} else {
				sb.append(sbStr.toString());
			}
			
			// Cleared once used; setContent fills it again only when the picker returns new or
			// renamed contacts.
			tempContactsList = null;
			tempCommentText = sb.toString();

			if (!TextUtils.isEmpty(tempCommentText)) {
				mComment_Edit.setText(tempCommentText);
				mComment_Edit.setSelection(cursorIndex + sbStr.length());
				VivaLog.d("mComment_Edit",mComment_Edit.getText().toString());
				saveCommentText();
			}
			sbStr.setLength(0);
		} else if(!TextUtils.isEmpty(tempCommentText)){
			mComment_Edit.setText(sb.toString());
			mComment_Edit.setSelection(cursorIndex);
			saveCommentText();
		} else {
			mComment_Edit.setHint(R.string.i_say_words);
			mComment_Edit.setText("");
			mComment_Edit.setSelection(0);
		}
		sb.setLength(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Feeds every activity touch to touchObserver, which calls leftToRight on a left-to-right
		// swipe to close the screen.
		touchObserver.ontouchEvent(event, this);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the reward animation views so they are not left half-played when the screen comes
		// back.
		mAniGold.clearAnimation();
		mAniGold.setVisibility(View.INVISIBLE);
		mAniExp.clearAnimation();
		mAniExp.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference to the launching activity so it is not kept after this screen
		// ends.
		if(mContext!=null){
			mContext=null;
		}
		super.onDestroy();
	}

	/**
	 * Wipes drafts for all three reply levels plus two more named preference files. commit writes
	 * each one synchronously before the next clear.
	 */
	public static void clearUserInput(Context context){
		context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("COMMUNITY_COMMENTS_COMMENT_TWO", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Handles the first page. It looks up the login nickname and user id for the adapter, puts the
	 * hot comments ahead of the page, picks empty, paged or single-page display, and builds the
	 * adapter with every group expanded.
	 */
	private void onSucceed(Result<CommentListNewModel> result) {
		Cursor cursor = null;
		String nickname = null;
		try {
			String loginId = "" + Login.getLoginId(VivaApplication.getAppContext());
			cursor = getContentResolver().query(VivaDBContract.USER_URI, null, "user_id =?", new String[] { loginId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndex("nickname"));
				nickname = name;
				// nikename and useriid are set only when the user row exists; otherwise the
				// adapter gets an empty name and 0.
				nikename = nickname;
				useriid = cursor.getInt(cursor.getColumnIndex("user_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Hot comments from the intent are prepended once, here, and hot_comments_size records how
		// many there are so paging offsets skip them.
		if (null != listNewModel && null != listNewModel.getListNewModelItems()) {
			hot_comments_size = listNewModel.getListNewModelItems().size();
			commentListNewModelItems.addAll(listNewModel.getListNewModelItems());
		}

		CommentListNewModel model = result.getData();

		if (!mListView.isShown()) {
			mListView.setVisibility(View.VISIBLE);
			null_layout.setVisibility(View.GONE);
		}

		// An empty page shows the empty view. A full page of 20 or more adds the footer for
		// paging. Anything in between turns paging off: with 12 items there is no footer and
		// scrolling never loads more.
		if (model.getListNewModelItems().size() <= 0) {
			null_layout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mListView.removeFooterView(mView);
		} else if (model.getListNewModelItems().size() >= 20) {
			mListView.addFooterView(mView);
		} else {
			canLoadMore = false;
		}

		commentListNewModelItems.addAll(model.getListNewModelItems());
		// Local tag passed to the adapter, separate from the activityTag field: 1 for
		// ArticleActivity, 3 for PictureActivity, 4 for ComicPictureActivity, -1 for any other
		// caller.
		int activityTag = -1;
		if (fromActivity != null) {
			if (fromActivity.equals(ArticleActivity.class.getSimpleName())) {
				activityTag = 1;
			} else if (fromActivity.equals(PictureActivity.class.getSimpleName())) {
				activityTag = 3;
			} else if (fromActivity.equals(ComicPictureActivity.class.getSimpleName())) {
				activityTag = 4;
			}
		}
		mAdapter = new CommentAdapter(this, this, commentListNewModelItems, nikename,useriid,hot_comments_size,activityTag,isFromSelfMedia,mArticleType);
		mListView.setAdapter(mAdapter);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}


	/**
	 * Shows the retry layout; tapping its image or text starts HttpTask again from onClick.
	 */
	private void onError() {
		failed_layout.setVisibility(View.VISIBLE);
		ToastUtils.instance().showTextToast(R.string.error_phone_signal);
	}

	int keyboardHeight = 0;
	int mTop=0;
	/**
	 * Reads the window's visible frame while the keyboard is up. mTop keeps the frame's top offset
	 * and keyboardHeight keeps the visible height, as the inline note says; each is measured and
	 * stored in preferences only the first time.
	 */
	private void getKeyboardHeight(){
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		if (mTop<=0){
			mTop = rect.top;
			SharedPreferencesUtil.setTopHeight(this,mTop);
		}
		if(keyboardHeight<=0){
			keyboardHeight = rect.height();//可见区域的高度
			SharedPreferencesUtil.setKeyboardHeight(this, keyboardHeight);
		}else{
			keyboardHeight = keyboardHeight;
		}
	}

	//点击列表中的评论列表显示输入法
	String tagId = "";

	String clickTwo = "";
	String clickThree = "";
	String twoID = "";

	/**
	 * Targets a reply to top comment pos (level 1). If the keyboard is already up the tap only
	 * closes it. Tapping the same comment again, tracked by clickTwo, also closes it. Otherwise
	 * the list scrolls to the row, the draft for that comment is restored, the keyboard opens and
	 * clickTwo records the target.
	 */
	public void showInput(int pos,String communityID,String tagId,String nikename){
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}
		userNAME = nikename;
		clickThree = "";
		this.communityID = communityID;
		this.tagID = tagId;
		this.mPos = pos;
		// The level is set before any text is restored, so afterTextChanged and saveCommentText
		// file edits under COMMUNTTWO for this communityID.
		commentID = 1;
		if (!clickTwo.equals(this.communityID)) {
			// When mIsKeyboardShown is true and the box holds text, a confirmation dialog is shown
			// before switching targets, so the draft is not replaced silently.
			if(!mIsKeyboardShown||TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				mAdapter.notifyDataSetChanged();
				for(int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				// The list is scrolled only for a row past the first and when there are more than
				// 3 groups.
				if(pos>=1 && mAdapter.getGroupCount()>3){
					mListView.setSelectedChild(pos, 0, true);
					// Posted so the scroll runs after setSelectedChild has laid out. With
					// keyboardHeight 1000, menu height 120 and mTop 60, the keyboard-closed
					// distance is -1000 + 120 + 60 + 60 = -820, which scrollVertical passes to the
					// list as 820.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (!mIsKeyboardShown) {
								scrollVertical(mListView, CommentActivity.this, -keyboardHeight + comment_menu.getMeasuredHeight() + mTop + mTop);
							} else {
								scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
							}
						}
					});
				}
				SharedPreferences preferences = getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE);
				String tempCommentText = preferences.getString(this.communityID, null);
				
				if (tempList != null) {
					addAtNickName(tempCommentText);
				} else if(!TextUtils.isEmpty(tempCommentText)){
						mComment_Edit.setText(tempCommentText);
						mComment_Edit.setSelection(tempCommentText.length());
						
				} else {
					mComment_Edit.setHint("回复"+userNAME+":");
					// mHideInput stays true while the box is cleared, so afterTextChanged does not
					// store the empty text as this target's draft.
					mHideInput = true;
					mComment_Edit.setText("");
				    mComment_Edit.setSelection(0);
				}
				
				// The keyboard toggle is posted, and it toggles only if the keyboard is still
				// closed when it runs, so it opens rather than closes it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!mIsKeyboardShown) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				});
				mComment_Edit.requestFocus();
				mInputShow = true;
				clickTwo = this.communityID;
			} else {
				// Taken only when the keyboard is up and the box has text; a confirm dialog then
				// decides whether to switch targets.
				replyUserComment(pos,0,1);
			}
		} else {
			HideInputManager();
		}
	}

	/**
	 * Current reply level: 0 for the article, 1 for a top comment, 2 for a reply inside a thread.
	 * It picks the draft file, the contact list and the commit call.
	 */
	int commentID = 0;
	/**
	 * The level 1 target comment id; for level 2, showInput puts its articleId argument here, and
	 * CommitTask sends it as the id.
	 */
	String communityID = "";
	String communityCommentId = "";
	/**
	 * Group index of the comment being replied to; CommitTask patches that group after a
	 * successful reply.
	 */
	int mPos = 0;
	String userNAME = "";
	String tagID = "";
	int userID = 0;
	/**
	 * Group and child indexes joined as text, such as group 3 and child 12 giving "312". It
	 * detects a second tap on the same row and is split again in setCommentText.
	 */
	String pooos = "";
	/**
	 * Targets a reply inside a thread (level 2). A new thread id (twoID versus clickThree) does a
	 * full setup. The same thread but another row only moves the target. The same row again closes
	 * the input. The list child selected is postion + 1.
	 */
	public void showInput(int postion,int pos,String commentid,String name,int uid,String communityid,String articleId,String communityCommentId){
		commentID = 2;
		clickTwo = "";
		this.mPos = pos;
		userNAME = name;
		userID = uid;
		twoID = communityid;
		this.communityID=articleId;
		this.communityCommentId=communityCommentId;
		if(!clickThree.equals(twoID)){
			pooos = ""+pos+postion;
			if(!mIsKeyboardShown||TextUtils.isEmpty(mComment_Edit.getText().toString().trim())){
				mAdapter.notifyDataSetChanged();
				for(int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				// The selected child is postion + 1, so reply postion maps to the list row just
				// after it.
				mListView.setSelectedChild(pos, postion+1, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						if (!mIsKeyboardShown) {
							scrollVertical(mListView, CommentActivity.this, -keyboardHeight+ comment_menu.getMeasuredHeight()+mTop+mTop);
						} else {
							scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
						}
					}
				});
				SharedPreferences preferences = getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE);
				String tempCommentText = preferences.getString(twoID, null);
				
				if (tempList != null) {
					addAtNickName(tempCommentText);
				} else if(!TextUtils.isEmpty(tempCommentText)){
						mComment_Edit.setText(tempCommentText);
						mComment_Edit.setSelection(tempCommentText.length());
						
				} else {
					mComment_Edit.setHint("回复"+userNAME+":");
					mHideInput = true;
					mComment_Edit.setText("");
				    mComment_Edit.setSelection(0);
				}
				
				mComment_Edit.requestFocus();
				// Delayed by 200 ms, unlike the level 1 path, and it toggles only if the keyboard
				// is still closed at that moment.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mIsKeyboardShown) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				},200);
				mInputShow = true;
				clickThree=twoID;
			} else {
				replyUserComment(pos,postion+1,2);
			}
		}else if(!pooos.equals(""+pos+postion)){
			pooos = ""+pos+postion;
			mAdapter.notifyDataSetChanged();
			for(int i = 0; i < mAdapter.getGroupCount(); i++) {
				mListView.expandGroup(i);
			}

			mListView.setSelectedChild(pos, postion+1, true);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					if (!mIsKeyboardShown) {
						scrollVertical(mListView, CommentActivity.this, -keyboardHeight+ comment_menu.getMeasuredHeight()+mTop+mTop);
					} else {
						scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
					}
				}
			});
			SharedPreferences preferences = getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE);
			String tempCommentText = preferences.getString(twoID, null);

			if(!TextUtils.isEmpty(tempCommentText)){
				mComment_Edit.setText(tempCommentText);
				mComment_Edit.setSelection(tempCommentText.length());

			} else {
				mComment_Edit.setHint("回复"+userNAME+":");
				mHideInput = true;
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			}

			mComment_Edit.requestFocus();
			if (!mIsKeyboardShown) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}

			mInputShow = true;
			clickThree=twoID;
		} else {
			HideInputManager();
		}

	}
	/**
	 * Confirm dialog shown when switching reply targets while the box has text. Its copy text view
	 * is relabelled as "reply to name". On tap it repeats the showInput setup for level commentiid
	 * (1 or 2) and sets clickTwo or clickThree and commentID only then.
	 */
	private void replyUserComment(final int gorup,final int child,final int commentiid){

		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		// The dialog is as wide as the configured screen width minus 10 pixels.
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		reply.setText("回复"+userNAME+":");
		mPromptDialog.findViewById(R.id.communitycommentcopyTextView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog=null;
				}

				mAdapter.notifyDataSetChanged();
				for(int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}
				mListView.setSelectedChild(gorup, child, true);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						if (!mIsKeyboardShown) {
							scrollVertical(mListView, CommentActivity.this, -keyboardHeight+ comment_menu.getMeasuredHeight()+mTop+mTop);
						} else {
							scrollVertical(mListView, CommentActivity.this, -keyboardHeight);
						}
					}
				});

				SharedPreferences preferences = null;
				String tempCommentText = "";
				// Level 1 reads COMMUNTTWO by communityID and level 2 reads COMMUNTTHREE by twoID;
				// any other value leaves the text empty, so the hint is shown.
				switch (commentiid){
					case 1:
						preferences = getSharedPreferences(COMMUNTTWO, Context.MODE_PRIVATE);
						tempCommentText = preferences.getString(communityID, null);
						break;
					case 2:
						preferences = getSharedPreferences(COMMUNTTHREE, Context.MODE_PRIVATE);
						tempCommentText = preferences.getString(twoID, null);
						break;
				}

				if(!TextUtils.isEmpty(tempCommentText)){
					mComment_Edit.setText(tempCommentText);
					mComment_Edit.setSelection(tempCommentText.length());

				} else {
					mComment_Edit.setHint("回复"+userNAME+":");
					mHideInput = true;
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}

				mComment_Edit.requestFocus();

				switch (commentiid){
					case 1:
						clickTwo = communityID;
						break;
					case 2:
						clickThree = twoID;
						break;
				}
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mIsKeyboardShown) {
							InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				},200);

				commentID = commentiid;
				mInputShow = true;
			}
		});
		mPromptDialog.show();
	}


    /**
     * 评论操作弹窗：复制、回复、举报
     * @param pos
     */
	public void copyUserComment(final int pos, Boolean isSelf){
		// Action dialog for top comment pos: copy, reply and report. With the keyboard up, the tap
		// only closes the keyboard. For the user's own comment (isSelf), reply and report are
		// hidden and only copy remains.
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if (isSelf) {
			replyTextView.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		 copyTextView.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if(mPromptDialog!=null){
						mPromptDialog.dismiss();
						mPromptDialog=null;
					}
					// From API 11 the content goes to the clipboard as ClipData; older systems use
					// the text-only clipboard service.
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager clip = (ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
						ClipData clipData=  ClipData.newPlainText("simple text",commentListNewModelItems.get(pos).getContent());
						clip.setPrimaryClip(clipData);
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
						clip.setText(commentListNewModelItems.get(pos).getContent());
					}
					ToastUtils.instance().showTextToast(CommentActivity.this,R.string.copy_line);
				}
		 });
		replyTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog=null;
				}
				// Reply starts a level 1 reply, passing the author's uid as the tag id and the
				// nickname for the hint.
				showInput(pos,commentListNewModelItems.get(pos).getId(),""+commentListNewModelItems.get(pos).getCommunityUser().getUid(),commentListNewModelItems.get(pos).getCommunityUser().getNickName());
			}
		});
		report.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog=null;
                }
                // A top comment is reported with an empty second id; the thread variant below
                // fills it with the reply's id.
                Bundle bundle=new Bundle();
                bundle.putString("report_comment_id",commentListNewModelItems.get(pos).getId());
                bundle.putString("report_second_comment_id", "");
                ReportActivity.invoke(CommentActivity.this, bundle,mArticleId);
            }
        });
		mPromptDialog.show();
    }
	
	/**
	 * Same dialog for a reply inside a thread. Reply calls the level 2 showInput with
	 * childPosition as postion and groupPosition as pos; the twoID argument becomes the thread id
	 * and communityid becomes communityID.
	 */
	public void copyUserComment(final int childPosition,final int groupPosition,final String nikename,final String userName,final int userId,final String twoID,final String communityid,final String communityCommentId,final String concents,Boolean isSelf){
		if(mIsKeyboardShown){
			HideInputManager();
			return;
		}
		mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView replyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView copyTextView = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if (isSelf) {
			replyTextView.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		 copyTextView.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if(mPromptDialog!=null){
						mPromptDialog.dismiss();
						mPromptDialog=null;
					}
					if (Build.VERSION.SDK_INT >= 11) {
						ClipboardManager clip = (ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
						ClipData clipData=  ClipData.newPlainText("simple text",concents);
						clip.setPrimaryClip(clipData);
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) CommentActivity.this.getSystemService(CommentActivity.this.CLIPBOARD_SERVICE);
						clip.setText(concents);
					}
					ToastUtils.instance().showTextToast(CommentActivity.this,R.string.copy_line);
				}
		 });
		replyTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog=null;
				}
				showInput(childPosition,groupPosition,nikename,userName,userId,twoID,communityid,communityCommentId);
			}
		});
		report.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPromptDialog!=null){
					mPromptDialog.dismiss();
					mPromptDialog=null;
				}
                Bundle bundle=new Bundle();
                bundle.putString("report_comment_id",commentListNewModelItems.get(groupPosition).getId());
                // The reported reply is looked up at childPosition itself in the group's comment
                // list, without the + 1 used for selecting the list row.
                bundle.putString("report_second_comment_id", commentListNewModelItems.get(groupPosition).getCommunityCommentInfo().getCommentList().get(childPosition).getCommunityCommentId());
                ReportActivity.invoke(CommentActivity.this, bundle,mArticleId);
            }
        });
		mPromptDialog.show();
    }

    
    /**
	 * 
	 * @param listview
	 * @param activity
	 * @param distanceY为正表示向上滑，为负表示向下滑
	 */
	public void scrollVertical(ListView listview,Activity activity,int distanceY){
		if(listview == null){
			return;
		}
		// trackMotionScroll is declared on a superclass of the list, so the lookup walks up the
		// class chain; both of its delta arguments get -distanceY.
		Method m = CommentActivity.getDeclaredMethod(listview,
				"trackMotionScroll", int.class, int.class);
		// The method is not public, so access checks must be turned off before invoke.
		m.setAccessible(true);
		try {
			m.invoke(listview, -distanceY,-distanceY);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the object's runtime class, then each superclass up to but not including Object,
	 * for a declared method with this exact signature. The first match wins, lookup failures are
	 * swallowed, and null is returned when nothing matches.
	 */
	public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
		Method method = null ;
		for(Class<?> clazz = object.getClass() ; clazz != Object.class ; clazz = clazz.getSuperclass()) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes) ;
				return method ;
			} catch (Exception e) {
		    }
		}
		return null;
	}
	
	/**
	 * Returns the box to the article level: reply targets and toggle ids are cleared, the text is
	 * emptied and the keyboard hidden. mHideInput is set first, so clearing the text does not
	 * overwrite the saved draft.
	 */
	public void HideInputManager(){
		mHideInput = true;
		clickTwo = "";
		clickThree = "";
		commentID = 0;
		mInputShow = false;
		mComment_Edit.setText("");
		mComment_Edit.setHint(R.string.i_say_words);
		mComment_Edit.clearFocus();
		if (mComment_Edit!=null){
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(mComment_Edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	private Boolean mHideInput = true;
	long lastClickTime = 0;
	private boolean isDeleteChar = false;
    /**
     * Rejects a click less than 500 ms after the last accepted one; lastClickTime moves only on
     * accepted clicks. Clicks at 1000 and 1300 ms: the second is rejected. A click at 1600 ms is
     * 600 ms after 1000 and is accepted.
     */
    private boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();    
        long timeD = time - lastClickTime;  
        if ( 0 < timeD && timeD < 500 ) {     
            return true;     
        }     
        lastClickTime = time;     
        return false;   
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// While mIsKeyboardShown is true, back only closes the input and does not finish the
			// activity.
			if (mIsKeyboardShown) {
				HideInputManager();
				mIsKeyboardShown = false;
				return;
			}
			finish();
			break;
		// The send button in the bottom bar commits without the double-click check; only the
		// commit id goes through isFastDoubleClick.
		case R.id.comment_menu_commit:
			clickCommit();
			break;
		case R.id.commit:
			if (!isFastDoubleClick()) {
				clickCommit();
			}
			break;
		case R.id.comment_main_null:
			HideInputManager();
			break;
		case R.id.comment_empty_view:
			HideInputManager();
			break;
		// Retry hides the failed layout and runs HttpTask again with the current startCount and
		// endCount.
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			failed_layout.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			AppUtil.startTask(new HttpTask());
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		// The box is reset before every resume, including the return from the picker; the delayed
		// runnable in setCommentText rebuilds the text 100 ms later.
		HideInputManager();
		super.onResume();
	}

	/**
	 * Sends the box text as a CommitTask for the current level, unless it is empty or only
	 * whitespace. Article-level comments play the reward animation at once, before the server
	 * answers.
	 */
	private void clickCommit() {
		Editable text = mComment_Edit.getText();
		String temp = String.valueOf(text);
		if (TextUtils.isEmpty(text.toString().trim())||temp==null) {
			ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			return;
		}
		// The task gets the level as it is now, so its request parameters follow this level even
		// if the target changes before the reply arrives.
		AppUtil.startTask(new CommitTask(text.toString(),commentID));
		if(commentID==0){
			CommonUtils.getCommonInstance().aniCommonAction(CommentActivity.this,CommonUtils.CommonAction.common_comment,mAniGold,mAniExp);
		}

	}
	
	/**
	 * Called after a commit, or a rejection with code -1605 or -1611. It clears the draft file of
	 * that level and resets the input through HideInputManager.
	 */
	private void onCommitFinish(int type) {
		Editor edit = null;
		switch (type) {
		case 0:
			SharedPreferences preferences = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
			edit = preferences.edit();
			break;
		case 1:
			SharedPreferences preferences1 = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE);
			edit = preferences1.edit();
			break;
		case 2:
			SharedPreferences preferences2 = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE);
			edit = preferences2.edit();
			break;
		}
		edit.clear();
		edit.commit();
		HideInputManager();
	}

	private int totcl;
	private int lastVisibleIndex;
	/**
	 * Loads the next page when scrolling stops with the last visible row at the end of the list,
	 * paging is still allowed and no load is running. Offline, the spinner shows for 100 ms, then
	 * a toast appears and isLoading is released.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == totcl && canLoadMore && !isLoading) {
			isLoading = true;
			if (!NetworkUtil.isNetConnected(this)) {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mCommentLoad.setText(R.string.dataloading);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mProgressBar.stopSpinning();
						mProgressBar.setVisibility(View.GONE);
						mCommentLoad.setText(R.string.loadmoretext_comment);
						ToastUtils.instance().showTextToast(R.string.network_disable);
						isLoading = false;
					}
				}, 100);
				return;
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.startSpinning();
				mCommentLoad.setText(R.string.dataloading);
				
				// The offset skips the hot comments: 3 hot plus 20 paged items give startCount 20.
				// An offset of exactly 1 is sent as 2.
				startCount = commentListNewModelItems.size() - hot_comments_size;
				if (startCount == 1) {
					startCount = 2;
				}
				
				load(startCount, endCount);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onScrollStateChanged: the total includes the footer, and lastVisibleIndex is
		// one past the last visible row.
		totcl = totalItemCount;
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Fetches one page on a new thread and hands the outcome to handler, because the list and
	 * footer must be changed on the handler's thread.
	 */
	private void load(final int start, final int endCount2) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Result<CommentListNewModel> httpComment = new HttpHelper().getCommentList(mArticleId,
						mArticleType, "" + start, "" + endCount2,4);
				// A missing result sends what 2, which resets the footer. An empty page sends
				// what 1, which removes the footer.
				if (null == httpComment || null == httpComment.getData()) {
					handler.sendEmptyMessage(2);
					return;
				}
				CommentListNewModel newModel = httpComment.getData();
				Message msg = new Message();
				
				if (null != newModel.getListNewModelItems()) {
					if (newModel.getListNewModelItems().size() > 0) {
						msg.what = 0;
						Bundle data = new Bundle();
						data.putSerializable("CommentListNewModel", newModel);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * The send button is disabled and greyed while the text is empty or only whitespace, and
	 * enabled with white text otherwise.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String temp = String.valueOf(s).trim();
		if (temp == null || TextUtils.isEmpty(temp)) {
			mComment_Comment.setEnabled(false);
			mComment_Comment.setText(R.string.menu_send);
			mComment_Comment.setBackgroundResource(R.drawable.input_editext_bg);
			mComment_Comment.setTextColor(Color.parseColor("#c8c8c8"));
		} else {
			mComment_Comment.setEnabled(true);
			mComment_Comment.setTextColor(Color.WHITE);
			mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
			
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!mHideInput) {
			saveCommentText();
			atAction(s);
		}
		
		if(s.toString().trim().isEmpty()){
			switch (commentID) {
			case 0:
				mComment_Edit.setHint(R.string.i_say_words);
				break;
			case 1:
				mComment_Edit.setHint("回复"+userNAME+":");
				break;
			case 2:
				mComment_Edit.setHint("回复"+userNAME+":");
				break;
			}
		}
	}
	
	/**
	 * Writes the box text as the draft for the current level, clearing that file first. The
	 * article level removes the entry when the text is empty; levels 1 and 2 store even empty text
	 * under their target id.
	 */
	private void saveCommentText() {
		Editor edit = null;
		switch (commentID) {
		case 0:
			edit = getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE).edit();
			edit.clear();
			content = mComment_Edit.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				edit.putString(mArticleId, content);
			}
			edit.commit();
			VivaLog.d("saveCommentText", commentID+mArticleId+":"+content);
			break;
		case 1:
			edit = getSharedPreferences(COMMUNTTWO, MODE_PRIVATE).edit();
			edit.clear();
            content=mComment_Edit.getText().toString();
			edit.putString(communityID,content);
			edit.commit();
			VivaLog.d("saveCommentText", commentID+communityID+":"+content);
			break;
		case 2:
			edit = getSharedPreferences(COMMUNTTHREE, MODE_PRIVATE).edit();
			edit.clear();
			content=mComment_Edit.getText().toString();
			edit.putString(twoID, content);
			edit.commit();
			VivaLog.d("saveCommentText", commentID+twoID+":"+content);
			break;
		}
	}
	
	/**
	 * Loads the first page behind a loading dialog; only result code 0 with data goes to
	 * onSucceed, and everything else shows the retry layout.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>>{
        LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();

        @Override
        protected void onPreExecute() {
            dia.show(getSupportFragmentManager(), "loading");
            super.onPreExecute();
        }

        @Override
		protected Result<CommentListNewModel> doInBackground(Void... params) {
			return new HttpHelper().getCommentList(mArticleId, mArticleType, "" + startCount, "" + endCount,4);
		}
		
		protected void onPostExecute(Result<CommentListNewModel> result) {
            if(dia!=null){
                dia.dismissAllowingStateLoss1();
            }
			if (null != result && 0 == (result.getCode()) && null != result.getData()) {
				onSucceed(result);
			} else {
				onError();
			}
		};
		
	}
	
	/**
	 * Posts one comment and patches the local list on success. commentID is captured at creation,
	 * but communityID, userID, userNAME and communityCommentId are read from the activity when
	 * doInBackground runs.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>>{
		private String commentContent;
		private int commentID;

        String commentMeta;
        long commitTime;
        DialogFragment dialog;
		public CommitTask(String commentContent, int commentID) {
			this.commentContent = commentContent;
			this.commentID = commentID;
		}

        @Override
        protected void onPreExecute() {
            commitTime = System.currentTimeMillis();
            dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
        }

        @Override
        protected Result<String> doInBackground(Void... arg0) {
            if (android.text.TextUtils.isEmpty(pageNo)) {
                pageNo = "";
            }
            if (android.text.TextUtils.isEmpty(magId)) {
                magId = "";
            }
            if (android.text.TextUtils.isEmpty(sName)) {
                sName = "";
            }
            // Mentions are encoded by DataTools.getContentMeta only when the level has picked
            // contacts; otherwise commentMeta stays null.
            List<ContactsInfo> contactList = getContactList(commentID);
            if (contactList != null && contactList.size() > 0) {
                commentMeta = DataTools.getContentMeta(contactList, commentContent);
            }
            // The three calls differ in the id sent (article id or communityID), the level number
            // 1, 2 or 3, and, for level 3 only, the reply target's uid, name and comment id.
            if (commentID == 0) {
                return new HttpHelper().commitComment(mArticleId, mArticleType, mNickName, commentContent, title, magId, pageNo, sName,
                        1, tagId, 0, "", "", commentMeta);
            } else if (commentID == 1) {
                return new HttpHelper().commitComment(communityID, mArticleType, mNickName, commentContent, title, magId, pageNo, sName,
                        2, communityID, 0, "", "", commentMeta);
            } else {
                return new HttpHelper().commitComment(communityID, mArticleType, mNickName, commentContent, title, magId, pageNo, sName,
                        3, communityID, userID, userNAME, communityCommentId, commentMeta);
            }
        }

		@Override
		protected void onPostExecute(Result<String> result) {
            if(dialog!=null){
                dialog.dismissAllowingStateLoss();
            }
			// commentMeta is read back as comma-separated "location:length:userId" entries.
			// "4:4:1001" becomes a ContentMeta at 4 with length 4 for user 1001, and entries
			// without three parts are skipped. A number that fails to parse stops the loop but
			// keeps the entries already added.
			if (null != result && 0 == (result.getCode())) {
                List<CommentListNewModel.ContentMeta> hasAtContacts = new ArrayList<>(3);
                if(!TextUtils.isEmpty(commentMeta)) {
                    try {
                        String[] split = commentMeta.split(",");
                        for (String s : split) {
                            String[] metaString = s.split(":");
                            if (metaString.length == 3) {
                                int ATMetaLocation = Integer.parseInt(metaString[0]);
                                int ATMetaLEngth = Integer.parseInt(metaString[1]);
                                long userId = Long.parseLong(metaString[2]);
                                hasAtContacts.add(new CommentListNewModel.ContentMeta(ATMetaLocation, ATMetaLEngth, userId));
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
				// The picked contacts for this level are dropped after a successful post, so the
				// next comment starts without mentions.
				removeContactList(commentID);
				if(!mListView.isShown()){
					mListView.setVisibility(View.VISIBLE);
					null_layout.setVisibility(View.GONE);
				}
				CommentListNewModel.CommentListNewModelItem item = new CommentListNewModel.CommentListNewModelItem();
				// An article comment is built locally from the stored user profile with uid 0 and
				// the id the server returned. It is inserted at hot_comments_size, the first place
				// after the hot comments.
				if (commentID == 0){
					MeUserInfo user = new MeUserInfo();
					DAOFactory.getUserDAO().getDbUserInfo(user);
					item.setId(result.getData());
					item.setContent(commentContent);
					item.setCreatedAt(commitTime);
                    item.setContentMeta(hasAtContacts);
					CommunityUserModel user1 = new CommunityUserModel();
					user1.setUid(0);
					user1.setNickName(mNickName);
					user1.setLvl(user.mLevel);
					user1.setHeadIcon(user.mImgUrl);
					List<Goods> goodlist = new ArrayList<>();
					Goods good =null;
					if (user.mMiddle != null){
						 good = new Goods();
						good.setImg(user.mMiddle.mImageUrl);
						good.setId(0);
						// A decoration with type 0 is given type 2 for the middle slot and type 1
						// for the upper slot; other types are kept.
						if (user.mMiddle.mType == 0){
							good.setType(2);
						}else{
							good.setType(user.mMiddle.mType);
						}
						good.setStatus(0);
						goodlist.add(good);
					}
					if (user.mUpper != null){
						 good = new Goods();
						good.setImg(user.mUpper.mImageUrl);
						good.setId(0);
						if (user.mUpper.mType == 0){
							good.setType(1);
						}else{
							good.setType(user.mUpper.mType);
						}
						good.setStatus(0);
						goodlist.add(good);
					}
					user1.setGoods(goodlist);
					user1.setTitle(user.mTitle);
					user1.setStatus(user.mType);
					item.setCommunityUser(user1);
					LikeInfo likeInfo = new LikeInfo();
					likeInfo.setLikeCount(0);
					likeInfo.setLiked(false);
					likeInfo.setLikeUser(new ArrayList<>());
					item.setLikeInfo(likeInfo);
					CommunityCommentInfo communityCommentInfo =new CommunityCommentInfo();
					communityCommentInfo.setCommentCount(0);
					communityCommentInfo.setCommentList(new ArrayList<CommentList>());
					item.setCommunityCommentInfo(communityCommentInfo);
					commentListNewModelItems.add(hot_comments_size,item);
				}else{
					String s = commentListNewModelItems.get(mPos).getId();
					CommunityCommentInfo info = new CommunityCommentInfo();
					List<Object> objects = new ArrayList<>();
					CommentList commentList = new CommentList();
					commentList.setNickName(mNickName);
					commentList.setUid(DAOFactory.getUserDAO().getUser(Login.getLoginId(CommentActivity.this)).getId());
					commentList.setCommentContent(commentContent);
					commentList.setReplyName(userNAME);
					commentList.setReplyUid(userID);
					commentList.setCommunityCommentId(communityID);
                    commentList.setContentMeta(hasAtContacts);
					if (commentID == 1){
						commentList.setGrade(2);
					}else {
						commentList.setGrade(3);
					}

					List<CommentList> commentLists = commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentList();
					// The group's reply list is capped: above 9 items, index 9 is dropped before
					// the new reply goes in at index 0. With 10 replies, one is removed, leaving
					// 9, and the add brings it back to 10.
					if (commentLists.size()>9){
						commentLists.remove(9);
					}
					commentLists.add(0,commentList);
					info.setCommentList(commentLists);
					info.setCommentCount(commentListNewModelItems.get(mPos).getCommunityCommentInfo().getCommentCount() + 1);
					item.setCommunityCommentInfo(info);
					item.setCommunityUser(commentListNewModelItems.get(mPos).getCommunityUser());
					item.setLikeInfo(commentListNewModelItems.get(mPos).getLikeInfo());
					item.setContent(commentListNewModelItems.get(mPos).getContent());
					item.setContentMeta(commentListNewModelItems.get(mPos).getContentMeta());
					item.setCreatedAt(commentListNewModelItems.get(mPos).getCreatedAt());
					item.setId(commentListNewModelItems.get(mPos).getId());
					item.setStamp(commentListNewModelItems.get(mPos).getStamp());
					commentListNewModelItems.remove(mPos);
					commentListNewModelItems.add(mPos,item);
					// The same comment can be listed twice, once as a hot comment and once in the
					// pages, so every other group with the same id gets the rebuilt item too.
					for (int i=0;i<commentListNewModelItems.size();i++){
						if (s.equals(commentListNewModelItems.get(i).getId())) {
							if (mPos!=i){
								commentListNewModelItems.remove(i);
								commentListNewModelItems.add(i,item);
							}
						}
					}
					// When opened from the picture screen with hot comments, that screen's model
					// gets the same replacement so both lists show the reply.
					if (hot_comments_size>0){
						switch (activityTag){
							case 2:
								if(pictureActivity!=null) {
									for (int j = 0; j < pictureActivity.newModel.getListNewModelItems().size(); j++) {
										if (s.equals(((CommentListNewModel.CommentListNewModelItem) pictureActivity.newModel.getListNewModelItems().get(j)).getId())) {
											pictureActivity.newModel.getListNewModelItems().remove(j);
											pictureActivity.newModel.getListNewModelItems().add(j,item);
										}
									}
								}
								break;
							default:
								break;
						}
					}
				}

				onCommitFinish(commentID);
				if(mAdapter==null){
                    return;
                }
                mAdapter.notifyDataSetChanged();
				mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						return  true;
					}
				});
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					mListView.expandGroup(i);
				}

			} else if (null != result && -1605 == (result.getCode())) {
				onCommitFinish(commentID);
				if(getApplicationContext()!=null) {
					ToastUtils.instance().showTextToast(R.string.commentbanned);
				}
			} else if (null != result && -1611 == (result.getCode())) {
				onCommitFinish(commentID);
				if(getApplicationContext()!=null) {
					ToastUtils.instance().showTextToast(R.string.commentcannot);
				}
			} else {
				if(getApplicationContext()!=null) {
					ToastUtils.instance().showTextToast(R.string.commentfail);
				}
			}
		}
	}

	@Override
	public void leftToRight() {
		this.finish();
		this.overridePendingTransition(R.anim.page_left_in,
				R.anim.page_right_out);
	}

	@Override
	public void rightToLeft() {

	}

	@Override
	public void bottomToTop() {

	}

	@Override
	public void topToBottom() {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		HideInputManager();
		if(touchObserver!=null){
			 return touchObserver.ontouchEvent(event, this);
		}
		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Picker results are matched on resultCode 100, not requestCode. A missing list becomes an
		// empty one, meaning every mention is removed. mIsKeyboardShown is set false so the
		// delayed restore in setCommentText runs.
		switch (resultCode) {
		case 100:
			// @动作
			List<ContactsInfo> serializable = null;
			if (data != null) {
				serializable = (List<ContactsInfo>) data.getSerializableExtra("selected_contacts");
			}
			
			if (serializable == null) {
				serializable = new ArrayList<ContactsInfo>(0);
			}
			mIsKeyboardShown = false;
			isonActivityResult = true;
			setCommentText(serializable);
			break;
		}
	}
	
	private void atAction(Editable s) {
		// @某人
		VivaLog.d("atAction", isDeleteChar+","+s.length()+","+mComment_Edit.getSelectionStart());
		// The picker opens only while mIsKeyboardShown is true and the change was not a deletion.
		// It triggers when the character just before the cursor is "@". With the cursor at 0, the
		// first character is checked instead.
		if (mIsKeyboardShown && !isDeleteChar) {
			int selectionStart = mComment_Edit.getSelectionStart();
			if (s.length() > 0 && s.length() >= selectionStart) {
				char charAt;
				if (selectionStart > 0) {
					charAt  = s.charAt(selectionStart - 1);
				} else {
					charAt  = s.charAt(0);
				}

				if(charAt == "@".charAt(0)) {
					// The cursor position and level are remembered, because the text is cleared on
					// resume and rebuilt around this point after the picker returns.
					cursorIndex = mComment_Edit.getSelectionStart();
					tempCommentID = commentID;
					
					Intent intent = new Intent(this, ContactListActivity.class);
					List<ContactsInfo> contactList = getContactList(commentID);
					
					if (contactList == null) {
						contactList = new ArrayList<ContactsInfo>(0);
					} else if (contactList.size() > 0) {
						// Contacts whose "@name" plus terminator no longer appears in the text are
						// pruned before being sent as the picker's preselection; i-- keeps the
						// index on the item that moved into the removed slot.
						String etContent = mComment_Edit.getText().toString();
						
						for (int i = 0; i < contactList.size(); i++) {
							ContactsInfo contactsInfo = contactList.get(i);
							
							if (!etContent.contains("@"+contactsInfo.getNickName() + "\u2005")) {
								contactList.remove(contactsInfo);
								i--;
							}
						}
					}
					
					intent.putExtra("selected_contacts", (Serializable) contactList);
					startActivityForResult(intent, 100);
				}
			}
		}
		isDeleteChar = false;
	}

	private int tempCommentID = -1;
	private List<ContactsInfo> tempContactsList;
	/**
	 * Stores the picker result and, 100 ms later and only while the keyboard is down, re-runs the
	 * setup for the level saved in tempCommentID. That path reaches addAtNickName through the
	 * focus listener or showInput. isDeleteChar keeps atAction from reacting while the text is
	 * rebuilt.
	 */
	public void setCommentText(List<ContactsInfo> serializable) {
		tempList = serializable;
		isDeleteChar = true;
		
		// The restore is delayed by 100 ms. It runs only when mIsKeyboardShown is false at that
		// moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mIsKeyboardShown) {
					switch (tempCommentID) {
					default:
						commentID = 0;
						// Requesting focus fires the focus listener, which sees tempList and calls
						// addAtNickName for the article draft.
						mComment_Edit.requestFocus();
						AndroidUtil.showSoftInput(CommentActivity.this, mComment_Edit);
						break;
					case 1:
						showInput(mPos, communityID, tagID, userNAME);
						break;
					case 2:
						int position = 0;
						if (!TextUtils.isEmpty(pooos)) {
							// pooos 由 mPos 与子项位置拼接而成，取 mPos 之后的部分
							int start = ("" + mPos).length();
							// With mPos 3 and pooos "312", start is 1 and pStr is "12", so the
							// level 2 setup is repeated for child 12.
							String pStr = start < pooos.length() ? pooos.substring(start) : "";
							if (!TextUtils.isEmpty(pStr)) {
								try {
									position = Integer.parseInt(pStr);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
						}
						showInput(position,mPos,"",userNAME,userID,twoID,communityID,communityCommentId);
						break;
					}
					tempCommentID = -1;
					isDeleteChar = false;
				}
			}
		}, 100);
	}
	
	/**
	 * Reconciles the mentions already in sb with the new picker selection for the current level.
	 * New contacts, and contacts that are equal but carry a changed nickname, go to
	 * tempContactsList for insertion. The "@" that opened the picker is removed, mentions of
	 * deselected or renamed contacts are deleted, and cursorIndex is shifted for each deletion
	 * before it. The new selection then replaces the stored list.
	 */
	private StringBuilder setContent(List<ContactsInfo> serializable, StringBuilder sb) {
		List<ContactsInfo> contactList = getContactList(commentID);
		if (serializable != null && serializable.size() > 0) {
			if (contactList == null) {
				contactList = new ArrayList<ContactsInfo>(0);
			}
			
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> tempContactList = null;
			
			for (ContactsInfo i : serializable) {
				if (!contactList.contains(i)) {
					tempContactsList.add(i);
				} else {
					 for(ContactsInfo contact : contactList ){
						 if (contact.equals(i) && !contact.getNickName().equals(i.getNickName())) {
							 tempContactsList.add(i);
							 if (tempContactList == null) {
								 tempContactList = new ArrayList<ContactsInfo>(3);
							 }
							 
						     tempContactList.add(contact);
						     VivaLog.d("update_nickname-1", i.getNickName());
							 break;
						 }
					 }
				}
			}
			
			if (tempContactsList.size() > 0) {
				// cursorIndex is the cursor remembered when "@" was typed, so the character just
				// before it is the "@" that opened the picker and is removed. At or past the end,
				// the last character is dropped and the cursor is put at the new end.
				cursorIndex = Math.min(cursorIndex, sb.length());
				VivaLog.d("setContent", cursorIndex+":"+sb);
				
				if (cursorIndex != 0 && cursorIndex >= sb.length()) {
					sb.delete(sb.length() - 1 >=0 ? sb.length() - 1 : 0, sb.length());
					cursorIndex = sb.length();
				} else if(cursorIndex > 0){
					sb.delete(cursorIndex - 1, cursorIndex);
					cursorIndex -= 1;
				} else {
					// With the cursor at 0 the first character is removed instead, which is the
					// "@" when it was typed at the very start.
					sb.delete(cursorIndex, 1);
					cursorIndex = 0;
				}
			}
			
			for(ContactsInfo contact : contactList ){
				if (!serializable.contains(contact)) {
					String atNickName = "@" + contact.getNickName() + "\u2005";
					int i = sb.indexOf(atNickName);
					
					if (i != -1) {
						sb.delete(i, i + atNickName.length());
						
						if (i < cursorIndex) {
							cursorIndex -= atNickName.length();
						}
					}
				}
			}
			
			if (tempContactList != null) {
				for (ContactsInfo contact : tempContactList) {
					String atNickName = "@" + contact.getNickName() + "\u2005";
					int i = sb.indexOf(atNickName);

					if (i != -1) {
						sb.delete(i, i + atNickName.length());

						if (i < cursorIndex) {
							cursorIndex -= atNickName.length();
						}
					}

					VivaLog.d("update_nickname-2", sb);
				}
			}
			
			removeContactList(commentID);
			saveContactList(serializable, commentID);
		} else if(contactList != null && contactList.size() > 0){
			VivaLog.d("AtContactList","2===="+contactList.size());
			for(ContactsInfo contact : contactList ){
				String atNickName = "@" + contact.getNickName() + "\u2005";
				VivaLog.d("AtContactList","3===="+sb+";"+atNickName);
				int i = sb.indexOf(atNickName);
				
				if (i != -1) {
					sb.delete(i, i + atNickName.length());
					
					if (i < cursorIndex) {
						cursorIndex -= atNickName.length();
					}
				}
			}
			
			removeContactList(commentID);
		}
		
		return sb;
	}
	
	/**
	 * Picked contacts per reply level, keyed by commentID. getContactList returns null for a level
	 * with none, and saveContactList stores the given list object itself while ignoring null.
	 */
	private Map<Integer,List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
	
	private List<ContactsInfo> getContactList(int commentId) {
		return atContactsListMap.get(commentId);
	}
	
	private void removeContactList(int commentId) {
		atContactsListMap.remove(commentId);
	}
	
	private void saveContactList(List<ContactsInfo> serializable, int commentId) {
		if (serializable == null) {
			return;
		}
		
		atContactsListMap.put(commentId, serializable);
	}
}
