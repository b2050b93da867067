/*
 * Shows a paged list of community posts, with every group expanded, fetched from the server and
 * filtered by the userType and uid arguments, and lets the user comment on a post or reply to a
 * comment through an input bar shown over the list. MagShowLoadTask fetches the first page at
 * creation, on a TACOMMUNITY_NOTIFY broadcast and on the retry footer, then either installs a new
 * adapter or shows an empty or network-error footer. Scrolling to the bottom runs
 * MyLoadMoreHttpTask, which pages backwards with oldTimeStamp and appends to allsa. The public
 * showInput and copyUserComment methods fill shared reply fields (inputMode, commentId, replyKey,
 * groupPosition and others) that CommentSubmitTask later reads to post the text and patch the
 * affected group in place. Unsent text is kept as drafts in two SharedPreferences files, keyed by
 * commentId in mode 1 and by replyKey in mode 2.
 */
package viva.reader.fragment.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.MagShowCreateActivity;
import viva.reader.activity.UserReportActivity;
import viva.reader.adapter.CommunitySquareAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.KeyboardListenRelativeLayout;
import viva.reader.widget.KeyboardListenRelativeLayout.OnKeyboardStateChangedListener;
import viva.reader.widget.ScrollTabHolder;
import viva.reader.widget.ToastUtils;

/**
 * Acts as its own Handler callback, click, touch and scroll listener, and as a ScrollTabHolder so
 * scroll events can be forwarded to a holder registered through setListener.
 */
public class CommunityMagShowFragement extends BaseFragment implements
		Callback, OnClickListener, OnTouchListener , OnScrollListener, ScrollTabHolder{
	private long lastClickTime = 0;
	/**
	 * Paging cursor from the server: set by each first-page load and advanced by load-more only
	 * when that page held posts; 0 is what the first-page request sends.
	 */
	private long oldTimeStamp = 0;
	private long newTimeStamp = 0;
	/**
	 * Both values are refreshed by onScroll; when they are equal, the last row, footers included,
	 * is on screen, and onScrollStateChanged then tries to load more.
	 */
	private int lastVisibleItem, totalItemCount;
	/**
	 * Set when the first page held fewer than 8 posts; while it is true, reaching the bottom never
	 * starts a load-more request.
	 */
	private boolean listShort = false;
	/**
	 * Guard against overlapping load-more requests: cleared before one starts and set again when
	 * it finishes, whatever its result; a first-page network failure also clears it so that the
	 * error footer is added only once.
	 */
	private boolean canLoadMore = true;
	private View rootView;
	public ExpandableListView listView;
	private CommunitySquareAdapter adapter;
	Context context;
	private Handler uiHandler;
	int replyIndex;
	RestoreBroadCast restoreReceiver;
	String nickName;
	Dialog dialog;
	private View progressBar;
	RelativeLayout inputLayout;
	KeyboardListenRelativeLayout keyboardLayout;
	EditText commentEdit;
	TextView commitButton;
	String commentText = "";
    private RelativeLayout commitNumLayout;
	View loadingFooter;
	View nullFooter;
	View emptyFooter;
	TextView loadingText;
	CircularProgress loadingProgress;
	String commentId;
	private View netErrorFooter;
	private ImageView netErrorImage;
    private TextView netErrorText;
	/**
	 * Draft store for post-level comments (inputMode 1), keyed by commentId.
	 */
	String magShowPrefsName = "COMMUNITYMAGSHOW";
	/**
	 * Draft store for replies to a comment (inputMode 2), keyed by replyKey.
	 */
	String magShowTwoPrefsName = "COMMUNITYMAGSHOWTWO";
	/**
	 * Shared with the adapter; a successful first-page load swaps in a new list object and a new
	 * adapter, so other code must always read this field rather than keep its own reference.
	 */
	public List<CommunitySquareAllModel> allsa = new ArrayList<CommunitySquareAllModel>();
	private ScrollTabHolder scrollListener;
	private int tabPosition;
	private int userType = 0;
	private int userId = -1;
	String replyKey;
	Boolean inputShowing = false;
	TaCommunityActivity activity = null;
	UserInfoModel userInfo;
	String quotedText = "";
	/**
	 * Identify the target of the input that is open now; a second tap on the same target closes
	 * the input instead of reopening it, and HideInputManager resets both keys to "".
	 */
	String lastReplyKey = "";
	String lastCommentKey = "";
	int groupPosition;
	/**
	 * 1 means a comment on a post (first showInput), 2 means a reply to a comment (second
	 * showInput); it decides which draft file is used and which request CommentSubmitTask sends.
	 */
	int inputMode = 0;
	int commentLevel = 0;
	String replyName = "";
	int replyUid = 0;
	String replyTarget = "";
	/**
	 * Mirrors whether commentEdit has focus; while it is true, a tap on a comment closes the input
	 * rather than opening a new one.
	 */
	boolean inputActive = false;
	String replyExtra = "";
	/**
	 * While true, the next KEYBOARD_STATE_SHOW event runs the setup that shows the bar; focus
	 * loss, keyboard hide and HideInputManager all set it back to true.
	 */
	Boolean needHint = true;
	/**
	 * Cached screen measurements read in onAttach; a value of 0 or less means saveLayoutHeights
	 * has not yet measured it.
	 */
	int keyboardHeight = 0;
	int topHeight = 0;
	/**
	 * Group and child positions joined as text, e.g. group 1 and child 12 give "112"; it lets a
	 * second tap on the same reply key but another row reopen the input.
	 */
	String lastPositionKey="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		rootView = inflater.inflate(R.layout.community_homepage, container,
				false);
		// The host must be a TaCommunityActivity; any other host throws ClassCastException here.
		activity = (TaCommunityActivity)getActivity();
		uiHandler = new Handler(this);
		// Registered here and unregistered in onDestroyView; the two calls must stay paired on the
		// same activity.
		IntentFilter intentFilter = new IntentFilter(TaCommunityActivity.TACOMMUNITY_NOTIFY);
		restoreReceiver = new RestoreBroadCast();
		getActivity().registerReceiver(restoreReceiver, intentFilter);
		listView = (ExpandableListView) rootView.findViewById(R.id.community_homepage_ListView);
		
		// Without arguments, userType stays 0 and userId stays -1, and every request sends those
		// values.
		Bundle bundle = getArguments();
		if(bundle != null){
			userType = bundle.getInt("userType");
			userId = bundle.getInt("uid");
		}
		// The request starts before the adapter exists, but onPostExecute runs on the main thread
		// only after this method has returned, so the list and its views are ready by then.
		AppUtil.startTask(new MagShowLoadTask(),new String[] {});
		// The header is added before setAdapter, because older Android releases reject
		// addHeaderView after an adapter has been set.
		listView.addHeaderView(createHeaderView(0));
		// Inflated now but attached only by MagShowLoadTask, and only when the first page holds at
		// least 8 posts.
		loadingFooter = LayoutInflater.from(context).inflate(
				R.layout.comment_loading, null, false);
		loadingText = (TextView)loadingFooter.findViewById(R.id.comment_footer_text);
		loadingProgress = (CircularProgress)loadingFooter.findViewById(R.id.comment_footer_progress);
		listView.setGroupIndicator(null);
		adapter = new CommunitySquareAdapter(context, this, allsa);
		listView.setAdapter(adapter);
		// Consuming every group click stops groups from collapsing; the code expands them itself
		// after each data change.
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		progressBar = rootView.findViewById(R.id.sign_progressbar);
		inputLayout = (RelativeLayout) rootView.findViewById(R.id.vcomm_content_input);
		commitNumLayout = (RelativeLayout) rootView.findViewById(R.id.comment_menu_commit_num_l);
		commitNumLayout.setVisibility(View.GONE);//hide Numbers Of Comment 
		commitButton = (TextView) rootView.findViewById(R.id.comment_menu_commit);
		commitButton.setVisibility(View.VISIBLE);	
		commentEdit = (EditText) rootView.findViewById(R.id.comment_menu_edit);
		keyboardLayout = (KeyboardListenRelativeLayout) rootView.findViewById(R.id.comment_menu_layout);

		commentEdit.setLongClickable(true);
		// Requires commitButton, commentEdit and keyboardLayout to be bound first, because it
		// attaches listeners to all three.
		initCommentInput();
		// The input bar stays hidden until a showInput call or a keyboard-show event makes it
		// visible.
		inputLayout.setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context is set here, before onCreateView runs, and the inflation and system-service
		// calls there depend on it.
		context = activity;
		keyboardHeight = SharedPreferencesUtil.getKeyboardHeight(context);
		topHeight = SharedPreferencesUtil.getTopHeight(context);
	}
	
	@Override
	public void onResume() {
		// Reloaded on every resume so that isCertifiedUser reflects a login made in another
		// screen.
		userInfo = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
		// Closes any input bar or keyboard left open when the fragment comes back.
		HideInputManager();
		super.onResume();
	}
	/**
	 * Wires the comment bar: loads any saved draft, tracks focus, reacts to the keyboard being
	 * shown or hidden, and switches the send button style with the text.
	 */
	private void initCommentInput() {
		commitButton.setOnClickListener(this);
        // Grey text on the "_one" background is the idle style; the orange style is applied only
        // while the text is not blank.
        commitButton.setBackgroundResource(R.drawable.comment_send_day_one);
        commitButton.setTextColor(Color.parseColor("#C8C8C8"));
        String contentText; 
        // The draft file and key follow inputMode, the same choice made when drafts are saved on
        // keyboard hide.
        if(inputMode ==2){
        	 contentText = getActivity().getSharedPreferences(magShowTwoPrefsName, 0).getString(replyKey, null);
        }else{
        	contentText = getActivity().getSharedPreferences(magShowPrefsName, 0).getString(commentId, null);
        }
        if (!TextUtils.isEmpty(contentText)) {
			commentEdit.setText(contentText);
			commentEdit.setSelection(contentText.length());
		}else{
			commentEdit.setSelection(0);
		}
        commitButton.setOnClickListener(this);
        commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// inputActive follows focus, and losing focus also re-arms the setup that runs
					// on the next keyboard show.
					inputActive = true;
				}else{
					inputActive = false;
					needHint = true;
				}
			}
		});
        
        keyboardLayout.setOnKeyboardStateChangedListener(new OnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state, int height) {
				switch (state) {
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE:
					// Keyboard hidden with blank text: every target key is cleared so that the
					// next tap on any comment opens the input fresh, and the bar is hidden.
					if(commentEdit.getText()== null || commentEdit.getText().toString().trim().length() == 0){
						inputShowing = false;
						inputActive = false;
						needHint = true;
						lastCommentKey = "";
						lastReplyKey = "";
						lastPositionKey = "";
						inputLayout.setVisibility(View.GONE);
					}else{
						// Keyboard hidden with text: the bar stays up and the text is written as a
						// draft under the current target key, so reopening the same target
						// restores it.
						if(!TextUtils.isEmpty(commentEdit.getText()!= null ? commentEdit.getText().toString(): "")){
							inputShowing = true;
							if(inputMode == 2){
								// commit() writes synchronously, so the draft is on disk before
								// the handler returns.
								getActivity().getSharedPreferences(magShowTwoPrefsName,0).edit().putString(replyKey,commentEdit.getText().toString()).commit();
							}else{
								getActivity().getSharedPreferences(magShowPrefsName,0).edit().putString(commentId,commentEdit.getText().toString()).commit();
							}
						}else{
							if(inputMode == 2){
								getActivity().getSharedPreferences(magShowTwoPrefsName, 0).edit().clear().commit();
							}else{
								getActivity().getSharedPreferences(magShowPrefsName, 0).edit().clear().commit();	
							}
						}
						// If the field still had focus, HideInputManager resets focus, the
						// keyboard and all target keys.
						if(inputActive){
							HideInputManager();
						}
					}
					break;
				case KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW:
					// Sets the send button style to match text that is already present when the
					// keyboard appears.
					if(commentEdit.getText()!= null && commentEdit.getText().toString().trim().length() > 0){
						commitButton.setTextColor(Color.parseColor("#F35D28"));
					    commitButton.setBackgroundResource(R.drawable.comment_send_day);
					}
					// Runs only once per opening: needHint is cleared first so that repeated show
					// events skip this block.
					if(needHint){
						needHint = false;
						// HideInputManager resets the target keys and sets needHint back to true
						// before the bar is made visible and focused again below.
						HideInputManager();
						inputLayout.setVisibility(View.VISIBLE);
						commentEdit.requestFocus();
						if(commentEdit.getText()!= null && !commentEdit.getText().equals("")){
							if(inputMode ==2){
								commentEdit.setSelection(commentEdit.getText().length());
							}else{
								if(lastReplyKey.equals("")){
									commentEdit.setSelection(commentEdit.getText().length());
								}else{
									commentEdit.setText("");
									commentEdit.setSelection(0);
									// With no usable text, the hint names the reply target and the
									// field is left empty.
									commentEdit.setHint("回复"+replyTarget+":");
									needHint = true;
								}
							}
						}else{
							commentEdit.setText("");
							commentEdit.setSelection(0);
							commentEdit.setHint("回复"+replyTarget+":");
							needHint = true;
						}
						inputShowing = true;
						commitButton.setTextColor(Color.parseColor("#C8C8C8"));
					    commitButton.setBackgroundResource(R.drawable.comment_send_day_one);
						// The keyboard is visible at this point, so the visible window frame now
						// reflects the space left above it.
						saveLayoutHeights();
					}
					break;
				}
			}
		});

        // Keeps the send button orange only while the trimmed text is non-blank, e.g. "  " leaves
        // it grey.
        commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s!= null && s.toString().trim().length() > 0){
					commitButton.setTextColor(Color.parseColor("#F35D28"));
				    commitButton.setBackgroundResource(R.drawable.comment_send_day);
				}else{
					commitButton.setTextColor(Color.parseColor("#C8C8C8"));
				    commitButton.setBackgroundResource(R.drawable.comment_send_day_one);
				}
			}
		});
	}
	
	/**
	 * Reads the window's visible frame while the keyboard is up and stores each value only the
	 * first time (stored value 0 or less); e.g. a frame with top 50 and bottom 1100 stores
	 * topHeight 50 and keyboardHeight 1050, the visible height above the keyboard.
	 */
	final void saveLayoutHeights() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		if(topHeight <= 0){
			topHeight = r.top;
			SharedPreferencesUtil.setTopHeight(context, topHeight);
		}
		if(keyboardHeight <= 0){
			keyboardHeight = r.height();
			SharedPreferencesUtil.setKeyboardHeight(context, keyboardHeight);
		}else{
			int keyborad = keyboardHeight;
		}
	}
	/**
	 * Opens the input for a comment on a post (inputMode 1). A tap while the input has focus only
	 * closes it; a repeat tap on the commentId already open also closes it.
	 */
	public void showInput(final int level,final int groupPos,final String commentId,final String nickName,final String quotedText,final String replyName,final int replyIndex){
		if(inputActive){
			HideInputManager();
		}else{
			// All arguments are copied into fields because CommentSubmitTask and showReplyDialog
			// read them later rather than receiving them.
			commentLevel = level;
			replyTarget = replyName;
			this.replyName = replyName;
			lastReplyKey = "";
			this.commentId = commentId;
			this.replyIndex = replyIndex;
			this.quotedText = quotedText;
			groupPosition = groupPos;
			this.nickName =nickName;
			inputMode = 1;
			// A new commentId opens the input; the same commentId as the open input falls to the
			// else branch and closes it.
			if (!lastCommentKey.equals(this.commentId)) {
				if(inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())){
					showReplyDialog(groupPos,-1);
				}else{
					activity.setCanBack(false);
					// A level of 0 or less opens the bar in place; a higher level, such as the 2
					// passed from copyUserComment, also resets the list and scrolls to the post.
					if(level <= 0){
						inputLayout.setVisibility(View.VISIBLE);
						commentEdit.requestFocus();
						// Restores a saved draft for this commentId with the cursor at its end;
						// with no draft, the field is emptied and the hint names the reply target.
						String DraftContent = getActivity().getSharedPreferences(magShowPrefsName, 0).getString(this.commentId, null);
						if(!TextUtils.isEmpty(DraftContent)){
							commentEdit.setText(DraftContent);
							commentEdit.setSelection(DraftContent.length());
						}else{
							commentEdit.setHint("回复"+replyTarget+":");
							needHint = true;
							commentEdit.setText("");
							commentEdit.setSelection(0);
						}
						// toggleSoftInput brings the keyboard up because the field did not have
						// focus when this branch began.
						if(!inputActive){
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						inputShowing = true;
						// Remembered so that a second tap on the same post closes the input.
						lastCommentKey = this.commentId;
					}else{
						// Setting the adapter again and expanding every group rebuilds the list
						// before a child row is selected.
						listView.setAdapter(adapter);
						int size = adapter.getGroupCount();
						for (int i = 0; i < size; i++) {
							listView.expandGroup(i);
						}
						listView.setSelectedChild(groupPos, 0, true);
						// The selection is repeated after the current layout pass, since a
						// selection made before the rebuilt list is laid out may not take effect.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								listView.setSelectedChild(groupPos, 0, true);
							}
						});
						inputLayout.setVisibility(View.VISIBLE);
						commentEdit.requestFocus();
						String DraftContent = getActivity().getSharedPreferences(magShowPrefsName, 0).getString(this.commentId, null);
						if(!TextUtils.isEmpty(DraftContent)){
							commentEdit.setText(DraftContent);
							commentEdit.setSelection(DraftContent.length());
						}else{
							commentEdit.setHint("回复"+replyTarget+":");
							needHint = true;
							commentEdit.setText("");
							commentEdit.setSelection(0);
						}
						if(!inputActive){
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						inputShowing = true;
						lastCommentKey = this.commentId;
					}
				}
			}else{
				HideInputManager();
			}
		}
	}
	
	/**
	 * Opens the input for a reply to one comment (inputMode 2), with drafts keyed by replyKey;
	 * lastCommentKey is cleared so that a later post-level tap is not taken for a repeat.
	 */
	public void showInput(final int childPos,final int groupPos,final String nickName, final String replyName, final int replyUid, final String replyKey, final String commentId, final String replyExtra, final int replyId) {
		commentLevel = listView.getCount();
		inputMode = 2;
		lastCommentKey = "";
		groupPosition = groupPos;
		this.nickName = nickName;
		this.replyName = replyName;
		replyIndex = replyId;
		this.replyUid = replyUid;
		this.replyKey = replyKey;
		this.commentId = commentId;
		this.replyExtra = replyExtra;
		// A new replyKey opens the input; the same key opens it again only if the row position
		// differs (lastPositionKey), and otherwise closes it.
		if (!lastReplyKey.equals(this.replyKey)) {
			lastPositionKey = ""+groupPos+childPos;
			if(inputActive && !TextUtils.isEmpty(commentEdit.getText().toString().trim())){
				// With text already typed, the user is first asked through showReplyDialog, which
				// gets childPos + 1 and subtracts the 1 again before calling back here.
				showReplyDialog(groupPos,childPos+1);
			}else{
				activity.setCanBack(false);
				listView.setAdapter(adapter);
				int size = adapter.getGroupCount();
				for (int i = 0; i < size; i++) {
					listView.expandGroup(i);
				}
				// The row selected is child childPos + 1 of the group, one past the position
				// passed in.
				listView.setSelectedChild(groupPos, childPos+1, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listView.setSelectedChild(groupPos, childPos+1, true);
					}
				});
				inputLayout.setVisibility(View.VISIBLE);
				commentEdit.requestFocus();
				// The draft for this replyKey is restored if one exists; otherwise the field is
				// emptied and the hint names replyName.
				String DraftContent = getActivity().getSharedPreferences(magShowTwoPrefsName, 0).getString(this.replyKey, null);
				if(!TextUtils.isEmpty(DraftContent)){
					commentEdit.setText(DraftContent);
					commentEdit.setSelection(DraftContent.length());
				}else{
					commentEdit.setHint("回复"+replyName+":");
					needHint = true;
					commentEdit.setText("");
					commentEdit.setSelection(0);
				}
				if(!inputActive){
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				inputShowing = true;
				lastReplyKey = this.replyKey;
			}
		}else{
			// Same reply key tapped from another row, e.g. group 0 child 2 ("02") after group 0
			// child 1 ("01"): the input is reopened at the new row.
			if(!lastPositionKey.equals(""+groupPos+childPos)){
				lastPositionKey = ""+groupPos+childPos;
				activity.setCanBack(false);
				listView.setAdapter(adapter);
				int size = adapter.getGroupCount();
				for (int i = 0; i < size; i++) {
					listView.expandGroup(i);
				}
				listView.setSelectedChild(groupPos, childPos+1, true);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listView.setSelectedChild(groupPos, childPos+1, true);
					}
				});
				inputLayout.setVisibility(View.VISIBLE);
				commentEdit.requestFocus();
				String DraftContent = getActivity().getSharedPreferences(magShowTwoPrefsName, 0).getString(this.replyKey, null);
				if(!TextUtils.isEmpty(DraftContent)){
					commentEdit.setText(DraftContent);
					commentEdit.setSelection(DraftContent.length());
				}else{
					commentEdit.setHint("回复"+replyName+":");
					needHint = true;
					commentEdit.setText("");
					commentEdit.setSelection(0);
				}
				if(!inputActive){
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				inputShowing = true;
				lastReplyKey = this.replyKey;
			}else{
				HideInputManager();
			}
		}
	}
	
	
	/**
	 * Only user types 2 to 5 count; a missing userInfo (no stored user for the login id) gives
	 * false.
	 */
	private boolean isCertifiedUser(){
		if(userInfo != null){
			int userType = userInfo.getUser_type();
			if(userType == 2 ||
					userType == 3 ||
					userType == 4 ||
					userType == 5 ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For users who do not qualify, opens the login screen when online and shows a toast when
	 * offline.
	 */
	private void requireLogin(){
		if(!isCertifiedUser()){
			if(NetworkUtil.isNetConnected(context)){
				UserLoginActivityNew.invoke(getActivity());
			}else{
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		}
	}
	
	public void toUp() {
		listView.setSelection(0);
	}

	/**
	 * The header height comes from the app config, and touching the header also closes the input.
	 */
	private View createHeaderView(int position) {
		View headerView = LayoutInflater.from(context).inflate(R.layout.vcomm_list_header, listView, false);
		VivaApplication.config.setNullLayoutHeight(headerView);
		headerView.setOnTouchListener(this);
		return headerView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still handles the touch and scrolls normally after the input
		// is closed.
		HideInputManager();
		return false;
	}
	/**
	 * Resets all input state: the keyboard, bar visibility, focus flags and both target keys; the
	 * text and lastPositionKey are left unchanged.
	 */
	public void HideInputManager(){
		commentEdit.clearFocus();
		if(commentEdit != null){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		inputLayout.setVisibility(View.GONE);
		inputShowing = false;
		inputActive = false;
		needHint = true;
		lastCommentKey = "";
		lastReplyKey = "";
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row on screen, e.g. first visible 12
		// plus 8 visible equals a total of 20.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem == totalItemCount) {
			if(!listShort && canLoadMore){// 判断是否滚动到底部
				if(NetworkUtil.isNetConnected(context)){
				    loadingText.setText(R.string.dataloading);
				    loadingProgress.setVisibility(View.VISIBLE);
				    loadingProgress.startSpinning();
				    loadMore();
				}else{
					uiHandler.postDelayed(new Runnable() {			
						@Override
						public void run() {
						}
					}, 100);
				}
			}
		}
	}

	private void loadMore(){
		// Cleared before the task starts so that further idle events at the bottom cannot start a
		// second request before this one returns.
		canLoadMore = false;
		AppUtil.startTask(new MyLoadMoreHttpTask());
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
	
	public class MyLoadMoreHttpTask extends
			AsyncTask<Object, Void, Result<CommunityMessageList>>{

		@Override
		protected Result<CommunityMessageList> doInBackground(Object... params) {
			// Requests the page older than oldTimeStamp, using the same userType and userId
			// filters as the first load.
			return new HttpHelper().getCommunityMagShow(oldTimeStamp,0,userType,userId);
        }

		@Override
		protected void onPostExecute(Result<CommunityMessageList> result) {
			// A successful page with a non-zero oldTimeStamp is the only case that can add rows;
			// the other branches just reset the footer.
			if(result != null && result.getData()!= null && result.getCode()==0 && result.getData().getOldTimeStamp() != 0){
				if(result.getData().getCommunitySquareAllModels()!= null && result.getData().getCommunitySquareAllModels().size() > 0){
					// The cursor advances only when the page holds posts, so an empty page leaves
					// it unchanged for the next attempt.
					oldTimeStamp = result.getData().getOldTimeStamp();
					allsa.addAll(result.getData().getCommunitySquareAllModels());
					adapter.notifyDataSetChanged();
					// Groups that were just appended must be expanded too, because group clicks
					// are consumed and cannot expand them.
					int size = adapter.getGroupCount();
					for (int i = 0; i < size; i++) {
						listView.expandGroup(i);
					}
					loadingProgress.stopSpinning();
				    loadingProgress.setVisibility(View.GONE);
				    loadingText.setText(R.string.loadmoretext_comment);
				}else if(result.getData().getCommunitySquareAllModels()!= null && result.getData().getCommunitySquareAllModels().size() <= 0){
					loadingProgress.stopSpinning();
				    loadingProgress.setVisibility(View.GONE);
				    loadingText.setText(R.string.loadmoretext_comment);
				}
			}else if(result != null && result.getCode() == 0){
				loadingProgress.stopSpinning();
			    loadingProgress.setVisibility(View.GONE);
			    loadingText.setText(R.string.loadmoretext_comment);
			}else{
				loadingProgress.stopSpinning();
			    loadingProgress.setVisibility(View.GONE);
			    loadingText.setText(R.string.loadmoretext_comment);
				ToastUtils.instance().showTextToast(R.string.network_disable);
			}
			// Set again in every branch, so a failed request still allows the next scroll to
			// retry.
			canLoadMore =true;
		}
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Forwards each scroll, with this tab's position, to the holder registered through
		// setListener.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, tabPosition);
       }
		this.totalItemCount = totalItemCount;
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount exactly
		// when the final row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
   }

	public void setPosition(int position) {
		tabPosition = position;
	}
	

	public void setListener(ScrollTabHolder listener) {
		scrollListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagerPosition) {
	}
	
	/**
	 * Positions the header row (list position 1) at offset scrollHeight; with isChange set and the
	 * list past row 1, it then returns to the previous first row and offset, e.g. row 5 at top
	 * -30.
	 */
	@Override
	public void adjustScroll(int scrollHeight,boolean isChange) {
		// A request for offset 0 is ignored once the list has scrolled past its first row, so that
		// position is kept.
		if(scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1){
			return;
		}
			int position = listView.getFirstVisiblePosition();
			View firstVisibleItemView = listView.getChildAt(0);
			int detailPosition = firstVisibleItemView == null ? 0 : firstVisibleItemView.getTop();
			listView.setSelectionFromTop(1, scrollHeight);
			if (isChange && position > 1) {
				listView.setSelectionFromTop(position, detailPosition);
			}
	}
	
	@Override
	public void onDestroyView() {
		// All four draft files are cleared, so drafts last only as long as this view.
		commentEdit.setText("");
		getActivity().getSharedPreferences(magShowTwoPrefsName, 0).edit().clear().commit();
		getActivity().getSharedPreferences(magShowPrefsName, 0).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_MAG", 0).edit().clear().commit();
        getActivity().getSharedPreferences("COMMUNITY_COMMENTS_MAG_TWO", 0).edit().clear().commit();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(restoreReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_menu_commit:// 点击评论发表按钮时
			PingBackUtil.JsonToString(new PingBackBean("011670002", "", "01167", ""), context);		
			// Blank or whitespace-only text is refused with a toast; otherwise the text is posted
			// by CommentSubmitTask.
			commentText = commentEdit.getText().toString();
			String varCommentInfort = String.valueOf(commentText);// 获取输入评论内容
			if(!TextUtils.isEmpty(commentText.trim()) && varCommentInfort != null){
				AppUtil.startTask(new CommentSubmitTask(commentText), new Void[] {});
			}else{
			    ToastUtils.instance().showTextToast(R.string.input_comment_articlecotent);
			}
			break;
		case R.id.community_friends_to_botton:
			if(NetworkUtil.isNetConnected(context)){
				// Only users who pass isCertifiedUser may open the create screen; the others go
				// through requireLogin.
				if(true == isCertifiedUser()){
					PingBackUtil.JsonToString(new PingBackBean("011750001", "", "01167","01186"), context);		
					startActivity(new Intent(context, MagShowCreateActivity.class));
				}else{
					requireLogin();
				}
			}else{
			    ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.discover_net_error_image:
        // Retry from the network-error footer: hides it, shows the spinner, reloads the first page
        // and asks the activity to reload user info.
        case R.id.discover_net_error_flush_text:
            if(NetworkUtil.isNetConnected(getActivity())){
                netErrorFooter.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
				AppUtil.startTask(new MagShowLoadTask(),new String[] {});
				activity.reloadUserInfo();
            }else{
                ToastUtils.instance().showTextToast(R.string.network_not_available);
            }
            break;
		default:
			break;
		}
	}

	/*提交评论*/
	private class CommentSubmitTask extends AsyncTask<Void, Void, Result<String>>{
		/**
		 * Captured when send is clicked, so text typed while the request runs is not the text
		 * posted.
		 */
		String submittedText;
		long startTime;
		DialogFragment loadingDialog;

		public CommentSubmitTask(String submittedText){
			this.submittedText = submittedText;
			
		}
		
		@Override
		protected void onPreExecute() {
			startTime = System.currentTimeMillis();
	        // The loading dialog is shown before doInBackground starts and is dismissed in
	        // onPostExecute.
	        loadingDialog = AppUtil.showLoadingDialog(getFragmentManager());
		}
		@Override
		protected Result<String> doInBackground(Void... params) {
			// Mode 2 sends 3 together with the reply target's uid, name and extra; mode 1 sends 2
			// with empty reply fields. Both read the shared fields at the time the request runs.
			if(inputMode == 2){
				return new HttpHelper().commitComment(commentId, ""+replyIndex, nickName,  submittedText, "","", "", "", 3, commentId, replyUid, replyName, replyExtra, "");
			}else{
				return new HttpHelper().commitComment(commentId, ""+replyIndex, nickName,  submittedText, "","", "", "", 2, commentId, 0, "", "", "");
			}
		}
		
		@Override
		protected void onPostExecute(Result<String> result) {
			if(loadingDialog != null){
				// dismissAllowingStateLoss avoids an exception when the request ends after the
				// activity has saved its state.
				loadingDialog.dismissAllowingStateLoss();
			}
			
			// On success the new comment is inserted locally at the top of its group instead of
			// reloading the list.
			if(result != null && result.getCode() == 0){
				HideInputManager();
				if(inputMode ==2){
					getActivity().getSharedPreferences(magShowTwoPrefsName,0).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(magShowPrefsName,0).edit().clear().commit();
				}
				CommunitySquareAllModel csam = new CommunitySquareAllModel();
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				new ArrayList<CommentList>();
				CommentList comment = new CommentList();
				comment.setNickName(nickName);
				comment.setCommunityCommentId(commentId);
				// The text is read from commentEdit, which still holds it because HideInputManager
				// leaves the text and it is cleared only at the end of this branch.
				comment.setCommentContent(commentEdit.getText().toString());
				comment.setUid(Login.getLoginId(VivaApplication.getAppContext()));
				comment.setReplyName(replyName);
				comment.setReplyUid(replyUid);
				// Grade is inputMode + 1: 2 for a post comment and 3 for a reply, the same values
				// sent to the server.
				comment.setGrade(inputMode+1);
				List<CommentList> myComments = allsa.get(groupPosition).getCommunityCommentInfo().getCommentList();
				// At most one entry is dropped before inserting, e.g. 10 entries lose index 9 and
				// return to 10 after the add.
				if (myComments.size()>9) {
					myComments.remove(9);
				}
				myComments.add(0, comment);
				// A new model is built from the old group's objects with the updated comment info
				// and replaces it at the same index, so the group keeps its position.
				communityCommentInfo.setCommentList(myComments);
  				communityCommentInfo.setCommentCount(allsa.get(groupPosition).getCommunityCommentInfo().getCommentCount()+1);
  				csam.setCommentObject(allsa.get(groupPosition).getCommentObject());
  				csam.setCommunityUser(allsa.get(groupPosition).getCommunityUser());
  				csam.setLikeInfo(allsa.get(groupPosition).getLikeInfo());
  				csam.setCommunityCommentInfo(communityCommentInfo);
  				allsa.remove(groupPosition);
  				allsa.add(groupPosition, csam);
  				adapter.notifyDataSetChanged();
  				commentEdit.setText("");
			}else if(result != null && result.getCode()== -1605){
				HideInputManager();
				if(inputMode ==2){
					getActivity().getSharedPreferences(magShowTwoPrefsName,0).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(magShowPrefsName,0).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			}else if(result != null && result.getCode()== -1611){
				HideInputManager();
				if(inputMode ==2){
					getActivity().getSharedPreferences(magShowTwoPrefsName,0).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(magShowPrefsName,0).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			}else if(result != null && result.getCode()== -1609){
				HideInputManager();
				if(inputMode ==2){
					getActivity().getSharedPreferences(magShowTwoPrefsName,0).edit().clear().commit();
				}else{
					getActivity().getSharedPreferences(magShowPrefsName,0).edit().clear().commit();
				}
				ToastUtils.instance().showTextToast(R.string.magshow_cannot_fire);
			}else{
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}
	}
	
	
	
	/**
	 * Shows the copy, reply and report menu for a comment read from adapter.commentList at
	 * listPos; while the input has focus, the tap only closes it.
	 */
	public void copyUserComment(final int groupPos,final int listPos,final String commentId,Boolean isMyself){
		if(inputActive){
			HideInputManager();
		}else{
            dialog = new Dialog(context, R.style.person_info_dialog);
            dialog.setContentView(R.layout.communitycommentselect);
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int width = VivaApplication.config.getWidth();
            // The dialog is the screen width minus 10 pixels wide.
            lp.width = width -10;
            dialog.getWindow().setAttributes(lp);
            
            TextView reply = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
            TextView reply_copy = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
            // For the user's own comment only copy stays visible, since reply and report are
            // hidden.
            if(isMyself){
            	reply.setVisibility(View.GONE);
            	report.setVisibility(View.GONE);
            }
            reply_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ClipboardManager scm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					scm.setText(adapter.commentList.get(listPos).getCommentContent());
					ToastUtils.instance().showTextToast(R.string.copysuccess);
					HideInputManager();
					dialog.dismiss();
				}
			});
            
            reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
                     // Level 2 makes showInput rebuild the list and scroll to the group before
                     // opening; replyIndex is passed as 0.
                     showInput(2, groupPos, commentId, nickName, adapter.commentList.get(listPos).getCommentContent(), adapter.commentList.get(listPos).getNickName(),0);
				     dialog.dismiss();
				}
			});
            
            report.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,UserReportActivity.class);
					intent.putExtra(UserReportActivity.INTENT_KEY_UID, Login.getLoginId(context));
					intent.putExtra(UserReportActivity.INTENT_KEY_NICK_NAME, adapter.commentList.get(listPos).getNickName());
					intent.putExtra(UserReportActivity.INTENT_KEY_REPLY_UID, adapter.commentList.get(listPos).getUid());
					intent.putExtra(UserReportActivity.INTENT_KEY_COMMENT_ID, adapter.commentList.get(listPos).getCommunityCommentId());
					intent.putExtra(UserReportActivity.INTENT_KEY_COMMENT_TEXT, adapter.commentList.get(listPos).getCommentContent());
					// The report takes its community id from the adapter's commentId and always
					// sends "0" as the syndication id.
					intent.putExtra(UserReportActivity.INTENT_KEY_COMMUNITY_ID, adapter.commentId);
					intent.putExtra(UserReportActivity.INTENT_KEY_SYNDICATION_ID, "0");
					context.startActivity(intent);
					HideInputManager();
					dialog.dismiss();
				}
			});
            
            dialog.show();
		}
	}
	
	/**
	 * Same menu as the overload above, but the text to copy and reply with comes in as an
	 * argument, and the report reads the comment from adapter.cList by group and child.
	 */
	public void copyUserComment(final int groupPos,final int listPos,final String commentId,final String nickName,final int commentLevel,final String replyName,final String replyKey,final String commentText,Boolean isMyself){
		if(inputActive){
			HideInputManager();
		}else{
            dialog = new Dialog(context, R.style.person_info_dialog);
            dialog.setContentView(R.layout.communitycommentselect);
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int width = VivaApplication.config.getWidth();
            lp.width = width -10;
            dialog.getWindow().setAttributes(lp);
            TextView reply = (TextView) dialog.findViewById(R.id.communitycommentreplyTextView);
            TextView reply_copy = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
            TextView report = (TextView) dialog.findViewById(R.id.communitycommentreportTextView);
            if(isMyself){
            	reply.setVisibility(View.GONE);
            	report.setVisibility(View.GONE);
            }
            reply_copy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ClipboardManager scm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					scm.setText(commentText);
					ToastUtils.instance().showTextToast(R.string.copysuccess);
					HideInputManager();
					dialog.dismiss();
				}
			});
            
            reply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
                     showInput(2, groupPos, commentId, nickName, commentText, replyName,0);
				     dialog.dismiss();
				}
			});
            
            report.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,UserReportActivity.class);
					intent.putExtra(UserReportActivity.INTENT_KEY_UID, Login.getLoginId(context));
					intent.putExtra(UserReportActivity.INTENT_KEY_NICK_NAME, adapter.cList.get(groupPos).getCommentList().get(listPos).getNickName());
					intent.putExtra(UserReportActivity.INTENT_KEY_REPLY_UID, adapter.cList.get(groupPos).getCommentList().get(listPos).getUid());
					intent.putExtra(UserReportActivity.INTENT_KEY_COMMENT_ID, adapter.cList.get(groupPos).getCommentList().get(listPos).getCommunityCommentId());
					intent.putExtra(UserReportActivity.INTENT_KEY_COMMENT_TEXT, adapter.cList.get(groupPos).getCommentList().get(listPos).getCommentContent());
					intent.putExtra(UserReportActivity.INTENT_KEY_ARTICLE_ID, adapter.cList.get(groupPos).getCommentList().get(listPos).getReplyTID());
					// Unlike the other overload, this report also carries the comment's article id
					// and its own syndication id.
					intent.putExtra(UserReportActivity.INTENT_KEY_SYNDICATION_ID, adapter.cList.get(groupPos).getCommentList().get(listPos).getSyndicationId());
					context.startActivity(intent);
					HideInputManager();
					dialog.dismiss();
				}
			});
            
            dialog.show();
		}
	}
	
    /**
     * Asks before switching targets while text is typed; childPos receives the group position and
     * listPos the child position plus one (or -1 from the post-level path).
     */
    private void showReplyDialog(final int childPos,final int listPos){
        dialog = new Dialog(activity, R.style.person_info_dialog);
        dialog.setContentView(R.layout.communitycommentselect);
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int width = VivaApplication.config.getWidth();
        lp.width = width -10;
        dialog.getWindow().setAttributes(lp);
        TextView reply_copy = (TextView) dialog.findViewById(R.id.communitycommentcopyTextView);
        // Only the copy row is reused, relabelled as a reply prompt to replyName; confirming
        // reopens the input with the stored fields for the current mode.
        reply_copy.setText("回复"+replyName+":");    
        reply_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(inputMode ==2){
					showInput(listPos - 1, childPos, nickName, replyName, replyUid, replyKey, commentId, replyExtra, replyIndex);
				}else{
					showInput(1, childPos, commentId,nickName, quotedText,replyName,replyIndex);
				}
				dialog.dismiss();
			}
		});
        dialog.show();
    }
    
    /**
     * Scrolls the list by calling trackMotionScroll through reflection, passing -vertical for both
     * of its int arguments.
     */
    public void scrollVertical(ListView listView,Activity activity,int vertical) {
		if(listView != null){
			Method method = getDeclaredMethod(listView,"trackMotionScroll",int.class,int.class);
			method.setAccessible(true); 
			try {
				method.invoke(listView,-vertical,-vertical);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
  	}
    
    
    /**
     * Walks from the runtime class up to, but not including, Object and returns the first method
     * declared with that name and parameter types; lookup errors at each level are ignored, and
     * null is returned when nothing matches.
     */
    public static Method getDeclaredMethod(Object object, String methodName,Class<?>... parameterTypes) { 
    	Method method = null ; 
    	for(Class<?> clazz = object.getClass() ; clazz != Object. class ; clazz = clazz.getSuperclass()) { 
    		try { 
    			method = clazz.getDeclaredMethod(methodName, parameterTypes); 
    			return method ; 
    			} 
    			catch (Exception e) { 
    		} 
    	} 
    	return null; 
    }

	

	@Override
	public void hideHeader() {
	}
	
	/**
	 * Padding needed for the list content to fill the screen: every group and child view is
	 * measured unconstrained and subtracted from the screen height with the minimum header height
	 * (0 when detached) and 20 dp; e.g. 1920 - 900 - 400 - 3×20 = 560. The result is negative when
	 * the content is taller.
	 */
	private int calculateFooterHeight() {
		int groupCount = adapter.getGroupCount();
		int contentHeight = 0;
		for (int i = 0; i < groupCount; i++) {
			int childCount = adapter.getChildrenCount(i);
			int childHeight = 0;
			for (int j = 0; j < childCount; j++) {
				View child = adapter.getChildView(i, j, true, null, listView);
				child.measure(0, 0);
				childHeight += child.getMeasuredHeight();
			}
			View groupView = adapter.getGroupView(i, true, null, listView);
			groupView.measure(0, 0);
			contentHeight += groupView.getMeasuredHeight() + childHeight;
		}
		float minHeight=isAdded()?getResources().getDimension(R.dimen.min_header_height):0f;
		int footerHeight = (int) (VivaApplication.config.getHeight()
				- contentHeight - minHeight - VivaApplication.config.getDensity()*20);

		return footerHeight;
	}
	
	/**
	 * On the activity's notify broadcast, reloads the first page, removing the loading footer
	 * first so the reload can decide again whether to add it.
	 */
	public class RestoreBroadCast extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(loadingFooter != null){
			    listView.removeFooterView(loadingFooter);
			}
			AppUtil.startTask(new MagShowLoadTask(),new String[] {});
		}
	}
	
	class MagShowLoadTask extends
			AsyncTask<String, Void, Result<CommunityMessageList>> {

		@Override
		protected Result<CommunityMessageList> doInBackground(
				String... params) {
			// Always requests the newest page (timestamp 0), with the same filters as load-more.
			return new HttpHelper().getCommunityMagShow(0,0,userType,userId);
		}
		@Override
		protected void onPostExecute(Result<CommunityMessageList> result) {
			// Skips all view work when there is no context.
			if (context != null) {
				if(result!= null && result.getData() != null && result.getCode()==0){
					// Both cursors are reset from this page, so a later load-more continues from
					// the reloaded data.
					oldTimeStamp = result.getData().getOldTimeStamp();
					newTimeStamp = result.getData().getNewTimeStamp();
					progressBar.setVisibility(View.GONE);
					canLoadMore = true;
					// Old empty, short-list and error footers are removed first so that repeated
					// loads do not stack them.
					if(netErrorFooter != null){
						listView.removeFooterView(netErrorFooter);
					}
					if(nullFooter != null){
						listView.removeFooterView(nullFooter);
					}
					if(emptyFooter != null){
						listView.removeFooterView(emptyFooter);
					}
					CommunityMessageList cml = new CommunityMessageList();
					cml = result.getData();
					// No posts: the list is cleared and a full-screen empty footer is shown
					// instead.
					if(cml.getCommunitySquareAllModels().size() <= 0){
						allsa.clear();
						adapter.notifyDataSetChanged();
					    emptyFooter = LayoutInflater.from(context).inflate(R.layout.community_magshow_null_layout, null, false);
					    ImageView iev = (ImageView) emptyFooter.findViewById(R.id.image_empty);
					    ImageView tiev = (ImageView) emptyFooter.findViewById(R.id.ta_image_empty);
					    TextView tev = (TextView) emptyFooter.findViewById(R.id.text_empty);
					    Button bv = (Button) emptyFooter.findViewById(R.id.community_friends_to_botton);
						// userType 1 shows the alternate image and text without a create button;
						// any other value shows the create button, handled in onClick.
						if(userType == 1){
							iev.setVisibility(View.GONE);
							tiev.setVisibility(View.VISIBLE);
							tev.setText(R.string.community_tamagshow_null_values);
							bv.setVisibility(View.GONE);
						}else{
							iev.setVisibility(View.VISIBLE);
							tiev.setVisibility(View.GONE);
							tev.setText(R.string.community_magshow_null_values);
							bv.setVisibility(View.VISIBLE);
							bv.setText("立即创建");
							bv.setOnClickListener(CommunityMagShowFragement.this);
						}
					    // Bottom padding stretches the empty footer to about screen height; it is
					    // computed only while the fragment is attached, because getResources needs
					    // that.
					    if(isAdded()){
					    	emptyFooter.measure(0,0);
					    	int Lotheight = (int) (VivaApplication.config.getHeight()
									- emptyFooter.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - VivaApplication.config.getDensity()*20);
						    emptyFooter.setPadding(0, 0, 0, Lotheight);
					    }
					    listView.addFooterView(emptyFooter);
					}else{
						listShort = false;
						// Both the list and the adapter are replaced, so later code must use the
						// fields rather than older references.
						allsa = cml.getCommunitySquareAllModels();
						adapter = new CommunitySquareAdapter(context, CommunityMagShowFragement.this,allsa);
						listView.setAdapter(adapter);
						int size = adapter.getGroupCount();
						for (int i = 0; i < size; i++) {
							listView.expandGroup(i);
						}
						// Fewer than 8 posts: no loading footer, load-more stays off through
						// listShort, and an invisible spacer footer padded by
						// calculateFooterHeight is added only when that height is positive.
						if (allsa.size() > 0&& allsa.size() < 8) {
							listView.removeFooterView(loadingFooter);
							adapter.notifyDataSetChanged();
							int nullHeight = calculateFooterHeight();
							if (nullHeight > 0) {
								nullFooter = LayoutInflater.from(context).inflate(R.layout.community_tahomepage_null_layout, null, false);
								nullFooter.findViewById(R.id.community_homepage_null).setVisibility(View.GONE);
								nullFooter.measure(0,0);
								nullFooter.setVisibility(View.INVISIBLE);
								nullFooter.setPadding(0,0,0,nullHeight);
								listView.addFooterView(nullFooter);
							}
							listShort = true;
						} else {
							// 8 or more posts: the loading footer is attached so that reaching the
							// bottom can show load-more progress.
							listView.addFooterView(loadingFooter);
						}
						
					}
				}else{
					progressBar.setVisibility(View.GONE);
					// A failed load shows an error footer left from an earlier failure again.
					if (netErrorFooter != null) {
						netErrorFooter.setVisibility(View.VISIBLE);
					}
					// A new error footer is built only while canLoadMore is true, and it is
					// cleared at once, so repeated failures add no second footer and bottom
					// loading stays off until a successful load sets it back.
					if(canLoadMore) {
					    canLoadMore = false;
				    	netErrorFooter = LayoutInflater.from(context).inflate(
							R.layout.net_connection_failed, null, false);
				    	if(isAdded()){
				    		netErrorFooter.measure(0,0);
				    		int Lotheight = (int) (VivaApplication.config.getHeight()
								     - netErrorFooter.getMeasuredHeight() - getResources().getDimension(R.dimen.min_header_height) - VivaApplication.config.getDensity()*20);
				    		netErrorFooter.setPadding(0, 0, 0, Lotheight);
				    	}
					    netErrorImage = (ImageView) netErrorFooter.findViewById(R.id.discover_net_error_image);
					    netErrorText = (TextView) netErrorFooter.findViewById(R.id.discover_net_error_flush_text);
					    // Both the image and the text call onClick, which retries the first-page
					    // load.
					    netErrorImage.setOnClickListener(CommunityMagShowFragement.this);
					    netErrorText.setOnClickListener(CommunityMagShowFragement.this);
					    listView.addFooterView(netErrorFooter);
					}
				}
			}
		}
	}
}
