/*
 * Runs the comment input bar under an article or other content: it picks one of two layouts,
 * tracks the soft keyboard, stores drafts and inserts @-mentions. On focus it loads a draft from
 * one of three preference files chosen by mArticleGrade, and it saves the draft again when focus
 * leaves. A global layout listener compares the window's visible frame with the configured height
 * to find the keyboard height, then scrolls root_view so the bar stays above the keyboard. Typing
 * "@" saves the draft and opens ContactListActivity for a result. The host then calls
 * setCommentText, which merges the chosen contacts into the draft text and into a per-grade list
 * of mentions. The send button passes the text to whichever host type the context turns out to be.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.activity.CommentActivity;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.home.activity.DiscoverActivity;
import viva.reader.home.activity.TopicDetailActivity;
import viva.reader.interface_viva.InterfaceComment;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.NetworkUtil;
import viva.reader.recordset.activity.RecordSetActivity;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

/**
 * 文章详情页底部评论栏
 *
 */
public class ArticleCommentBarNew extends RelativeLayout {
	RelativeLayout  comment_layout;
	
	boolean mIsKeyboardShown = false;//false键盘未弹起;true键盘弹起
	CommentEditTextView editText;
	TextView input_button;
	String mArticleId;
	/**
	 * Set after the first focus so the stored draft is loaded into the box only once, and so a
	 * draft is saved on blur only after one has been read.
	 */
	boolean isGetMsg = false;
	/**
	 * True from the moment the contact picker is launched until the layout listener sees the
	 * keyboard come back. While it is true, @ detection and the keyboard-hidden reset are both
	 * skipped.
	 */
	boolean from = false;
	/**
	 * Last keyboard height seen by the layout listener, as the configured height minus the visible
	 * frame's bottom. 0 means no keyboard has been recorded yet.
	 */
	private int oldHeight;
	/**
	 * Resting height difference when it equals the navigation bar height, otherwise 0; it is
	 * subtracted from the scroll offset.
	 */
	private int movingHeight;
	RelativeLayout root_view;
	boolean isHide = false;
	/**
	 * Selects the draft store and the mention list: 1, 2 and 3 each have their own preference
	 * file, and any other value (such as the default -1) disables draft saving and loading.
	 */
	int mArticleGrade=-1;//文章等级
	Context context;
	 
	private LinearLayout comment_editext_check_layout;
	private ImageView comment_editext_check_img,comment_editext_check_hint_img;
	
	public ArticleCommentBarNew(Context context)
	{
		super(context);
		this.context=context;
	}
	
	public ArticleCommentBarNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}
	
	public ArticleCommentBarNew(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context=context;
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	/**获取评论编辑框 隐藏栏*/
	public void initView(int from)
	{
		// Must be called after inflation and before any other method that touches editText. Only 1
		// (top layout) and 2 (bottom layout, no padding) are handled; any other value leaves
		// input_button null, and the next line then throws NullPointerException.
		root_view = (RelativeLayout)findViewById(R.id.root_view);
		root_view.getViewTreeObserver().addOnGlobalLayoutListener(getListener());
		if(from==1){
			editText = (CommentEditTextView)findViewById(R.id.comment_editext);
			input_button = (TextView)findViewById(R.id.comment_input);
			comment_layout = (RelativeLayout)findViewById(R.id.comment_layout);
			findViewById(R.id.comment_bottom_relayout).setVisibility(View.GONE);
		}else if(from==2){
			comment_layout = (RelativeLayout)findViewById(R.id.comment_bottom_relayout);
			input_button = (TextView)findViewById(R.id.comment_bottom_input);
			editText = (CommentEditTextView)findViewById(R.id.comment_bottom_text);
			findViewById(R.id.comment_layout).setVisibility(View.GONE);
			comment_layout.setVisibility(View.VISIBLE);
			root_view.setPadding(0, 0, 0, 0);
		}
		// Sending stays disabled until the text watcher sees non-blank content.
		input_button.setEnabled(false);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only when the trimmed text is non-empty, so input
				// made only of whitespace cannot be sent.
				isHaveTextChangeBg(s.toString().trim().isEmpty());
				// Here `from` is the field, not initView's parameter: while returning from the
				// picker, @ detection is suppressed so that the re-inserted text does not reopen
				// it.
				if(context != null && !(context instanceof LiveDetailActivity) 
						&& !(context instanceof CommunityCommentFragement) 
						&& !(context instanceof VideoListActivity)
						&& !ArticleCommentBarNew.this.from){
					atAction(s);
				}
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A stale delete flag is cleared on every focus change, so it cannot suppress the
				// next @ check.
				isDeleteChar = false;
				if(context==null) {
					return;	
				}
				if(hasFocus){
					if(!isGetMsg){
						getCommentMsg(context);
						isGetMsg = true;
					}
					if(!mIsKeyboardShown){
						showSoftInput();
					}
				}else{
					// Losing focus writes the current text as the draft, but only after a draft
					// has been read for this bar.
					if(isGetMsg){
						saveArticleCommentMsg(context);
					}
				}
			}
		});
		editText.setSoftKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				//删除按键
				if(keyCode == KeyEvent.KEYCODE_DEL){
					//按下
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						isDeleteChar = true;
						int cursorIndex = editText.getSelectionStart();
						String text = editText.getText().toString();
						if(cursorIndex > 0){
							String deleteChar_s = text.substring(cursorIndex-1,cursorIndex);
							if("\u2005".equals(deleteChar_s)){
								List<ContactsInfo> atList = getContactList(mArticleGrade);
								if(atList != null){
									for(ContactsInfo contactsInfo : atList){
										int index = text.indexOf(contactsInfo.getNickName());
										int index2 = index + contactsInfo.getNickName().length()+1;
										if(index2 == cursorIndex){
											// The contact is removed from the stored list while it
											// is being iterated; the break right after this is
											// what avoids a ConcurrentModificationException from
											// the for-each loop.
											atList.remove(contactsInfo);
											editText.getText().delete(index,index2);
											break;
										}
									}
								}
							}
						}
					//抬起
					}else if(event.getAction() == KeyEvent.ACTION_UP){
						isDeleteChar = false;
					}
				}
				// The key is never consumed here, so the edit text still receives the delete
				// event.
				return false;
			}
		});
		
		input_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context != null){
					// Without a network connection, only a toast is shown and the text stays in
					// the box.
					if (!NetworkUtil.isNetConnected(context)) {
						ToastUtils.instance().showTextToast(
								R.string.me_no_network);
						return;
					}
					// The first matching host type wins. ArticleActivity takes the text only once
					// its content counts as loaded. ArticleActivity and RecordSetActivity also get
					// 1 or -1 for the sync-to-feed choice. After sending, focus goes back to the
					// box.
					if (context instanceof ArticleActivity&&ArticleActivity.isContentLoaded(context, ((ArticleActivity)context).getmContetnState())){
						((ArticleActivity) context).clickCommit(getContent(),isSyncDymic?1:-1);
						editText.setEnabled(true);
						editText.requestFocus();
					}
					else if (context instanceof RecordSetActivity) {
						((RecordSetActivity) context).clickCommit(getContent(),isSyncDymic?1:-1);
						editText.setEnabled(true);
						editText.requestFocus();
					}else if (context instanceof PersonalHomePageActivity) {
						((PersonalHomePageActivity) context).clickCommit(getContent());
						editText.setEnabled(true);
						editText.requestFocus();
					}
					else if (context instanceof TopicDetailActivity) {
						((TopicDetailActivity) context).clickCommit(getContent());
						editText.setEnabled(true);
						editText.requestFocus();
					}
					else if (context instanceof DiscoverActivity) {
						((DiscoverActivity) context).clickCommit(getContent());
						editText.setEnabled(true);
						editText.requestFocus();
					}
					else if (context instanceof CommentActivity) {
						((CommentActivity) context).commitComment(getContent());
						editText.setEnabled(true);
						editText.requestFocus();
					}else if(context instanceof InterfaceComment){
						((InterfaceComment) context).commitComment(getContent());
						editText.setEnabled(true);
						editText.requestFocus();
					}
				}
			}
		});
		// Tapping anywhere on the bar re-enables the edit text and focuses it, which triggers the
		// focus listener's draft load and keyboard display.
		comment_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setEnabled(true);
				editText.requestFocus();
			}
		});
		// Blocks the copy/paste action mode from the start; no selection menu appears.
		versionSDKINT();
	}
	private ViewTreeObserver.OnGlobalLayoutListener listener;
	/**
	 * Created once and cached, so that onDetachedFromWindow can unregister the same instance that
	 * initView registered.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getListener(){
		if (listener == null) {
			listener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					//获取当前界面可视部分
	                Rect r = new Rect();
	                // The context must be an Activity; the visible display frame of its decor view
	                // shrinks by the keyboard height when the keyboard is up.
	                Window window = ((Activity) ArticleCommentBarNew.this.context).getWindow();
	                View rootView = window.getDecorView();
                    rootView.getWindowVisibleDisplayFrame(r);
	                //获取屏幕的高度
	                int screenHeight = rootView.getHeight();
	                //屏幕高度与可见区域底部之间的差值
	                int heightDifference = VivaApplication.config.getHeight() - r.bottom;
	                // Keyboard changes are handled only while the comment box has focus; otherwise
	                // only movingHeight is refreshed.
	                if(editText.hasFocus()){ // 判断评论框是否获取焦点 以进行下一步操作 如虚拟键盘隐藏和显示
	                	if(oldHeight != heightDifference) {
	                		// A drop larger than the navigation bar height (100 if it reports 0 or
	                		// less) means the keyboard closed. Example: oldHeight 900, new
	                		// difference 120, bar 120 gives a drop of 780 > 120, so the bar
	                		// scrolls back and loses focus.
	                		int navigationBarHeight = AppUtil.getNavigationBarHeight(context);
			                if (navigationBarHeight <= 0) {
			                	navigationBarHeight = 100;
			                }
			                if(!from && oldHeight != 0 && oldHeight - heightDifference > navigationBarHeight){
			                	root_view.scrollTo(0,
			        							0);
			                	editText.clearFocus();
			        			editText.setLongClickable(false);
			        			versionSDKINT();
			        			mIsKeyboardShown = false;
			        			isHide = false;
			        			oldHeight = 0;
			        			return;
			                }
	                		// A difference above 100 is taken to mean the keyboard is open;
	                		// smaller differences are treated as system bars only.
	                		if ( heightDifference > 100 ) {
	                          // When returning from the contact picker, the bar was hidden in
	                          // atAction; it is shown again 120 ms after the keyboard is detected.
	                          if ( from ) {
	                              Handler mHandler = getHandler();
	                              if ( mHandler!=null ) {
	                                  mHandler.postDelayed(new Runnable() {
	                                       @Override
	                                       public void run() {
	                                           comment_layout.setVisibility(View.VISIBLE);
	                                       }
	                                  }, 120L);//从选择@联系人页面返回后延时显示评论栏
	                            }
	                        }

		                		// As the keyboard grows, the content is scrolled up by its height
		                		// minus the resting navigation-bar offset. Example: movingHeight
		                		// 120 and a difference of 900 scroll by 780.
		                		if ( oldHeight < heightDifference ) {
		                			root_view.scrollTo(0,
		        							heightDifference - movingHeight);
		        				}else { 
		        					root_view.scrollTo(0,
		        							oldHeight - heightDifference + heightDifference);
								}
		        				// Recording the new height is what lets the next pass detect a
		        				// shrink and the close case above.
		        				oldHeight = heightDifference;
		        				editText.setLongClickable(true);

	                            mIsKeyboardShown = true;
	                            isHide = true;
		        				from = false;
	                		}
	                	}
	        			// Runs after the scroll, so that the next pass uses the offset measured in
	        			// this one.
	        			setMovingHeight(heightDifference);
		        	}else{ 
		        		setMovingHeight(heightDifference);
		        	}
				}
			};
		}
		return listener;
	}
	/**
	 * Only a difference that equals the navigation bar height, ignoring sign, counts as the
	 * resting offset. Any other value, including a keyboard-sized one, resets it to 0.
	 */
	private void setMovingHeight(int height){
		int navigationBarHeight = AppUtil.getNavigationBarHeight(context);
		if(Math.abs(height) == navigationBarHeight){
			movingHeight = height;
		}else{
			movingHeight = 0;
		}
	}

	public void commentSyncLayout(){
		comment_editext_check_hint_img = (ImageView)findViewById(R.id.comment_editext_check_hint);
		comment_editext_check_img = (ImageView)findViewById(R.id.comment_editext_check);
		// A true stored flag means syncing is off: the unchecked image is shown and isSyncDymic
		// becomes false. The click handler below flips both the image and the stored value
		// together.
		if(SharedPreferencesUtil.getCommentSynchorData(getContext())){
			comment_editext_check_img.setBackgroundResource(R.drawable.comment_editext_uncheck_img);
			isSyncDymic = false;
		}else{
			comment_editext_check_img.setBackgroundResource(R.drawable.comment_editext_check_img);
			isSyncDymic = true;
		}
		comment_editext_check_layout = (LinearLayout)findViewById(R.id.comment_editext_check_layout);
		comment_editext_check_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SharedPreferencesUtil.getCommentSynchorData(getContext())){
					comment_editext_check_img.setBackgroundResource(R.drawable.comment_editext_check_img);
					SharedPreferencesUtil.setCommentSynchorData(getContext(), 1);
					isSyncDymic = true;
				}else{
					comment_editext_check_img.setBackgroundResource(R.drawable.comment_editext_uncheck_img);
					SharedPreferencesUtil.setCommentSynchorData(getContext(), 0);
					isSyncDymic = false;
				}
			}
		});
		comment_editext_check_layout.setVisibility(View.VISIBLE);
	}
	@Override 
    public boolean performClick() {
		// Any click on the bar dismisses the sync hint image if it is still showing.
		if(comment_editext_check_hint_img != null && comment_editext_check_hint_img.getVisibility() != View.GONE)
			comment_editext_check_hint_img.setVisibility(View.GONE);
		return super.performClick();
	}
	private boolean isSHowKeyboard(Context context,View view) { 
		 InputMethodManager inputMethodManager = (InputMethodManager) context .getSystemService(Context.INPUT_METHOD_SERVICE);
		 if (inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
			 inputMethodManager.showSoftInput(view, 0);
			 return true;
		 }else {
			return false;
		}
	}
	
	/**
	 * Pass true when the text is blank: it shows the inactive background and disables sending.
	 */
	private void isHaveTextChangeBg(boolean is){
		if(is){
			input_button.setBackgroundResource(R.drawable.article_comment_input);
			input_button.setEnabled(false);
		}else{
			input_button.setBackgroundResource(R.drawable.article_comment_change_input);
			input_button.setEnabled(true);
		}
	}
	/**
	 * One preference file per grade; each maps an article id to its draft text.
	 */
	private static final String PREF_EDIT = "article_pref_edit";
	private static final String PREF_TWO_EDIT = "article_two_pref_edit";
	private static final String PREF_THREE_EDIT = "article_three_pref_edit";
	private void saveArticleCommentMsg( Context context) {
		SharedPreferences.Editor mEditor = null;
		// Grades other than 1 to 3 leave mEditor null, so nothing is written.
		if(mArticleGrade == 1){
			mEditor = context.getSharedPreferences(PREF_EDIT, Activity.MODE_PRIVATE).edit();
		}else if(mArticleGrade == 2){
			mEditor = context.getSharedPreferences(PREF_TWO_EDIT, Activity.MODE_PRIVATE).edit();
		}else if(mArticleGrade == 3){
			mEditor = context.getSharedPreferences(PREF_THREE_EDIT, Activity.MODE_PRIVATE).edit();
		}		
		
		if (mEditor != null && editText != null) {
			String s = editText.getText().toString();
			// Drafts are keyed by mArticleId, so setData should run before the box gets focus. An
			// empty box stores "" rather than removing the key.
			mEditor.putString(mArticleId, TextUtils.isEmpty(s) ? "" : s);
			mEditor.apply();
		}
	}

	private void getCommentMsg(Context context) {
		
		SharedPreferences shared = null;
		if(mArticleGrade == 1){
			shared = context.getSharedPreferences(PREF_EDIT, Activity.MODE_PRIVATE);
		}else if(mArticleGrade == 2){
			shared = context.getSharedPreferences(PREF_TWO_EDIT, Activity.MODE_PRIVATE);
		}else if(mArticleGrade == 3){
			shared = context.getSharedPreferences(PREF_THREE_EDIT, Activity.MODE_PRIVATE);
		}
		// s stays null when the grade has no store or the article has no draft; setContentText
		// then works from an empty builder.
		String s = null;
		if (shared != null) {
			s = shared.getString(mArticleId, null);
		}
		setContentText(s);
	}
	/**
	 * Builds the text to show from a draft. If a picker result is pending in tempList, it merges
	 * the mentions first, places them at cursorIndex, saves the result, and clears the pending
	 * lists so the merge runs once.
	 */
	private void setContentText(String s){
		StringBuilder builder = null;
		if (!TextUtils.isEmpty(s)) {
			builder = new StringBuilder(s);
		} else {
			builder = new StringBuilder("");
		}
		StringBuilder buildReturn = builder;
		if (tempList != null) {
			// setContent may delete the typed "@" and stale mentions, and it adjusts cursorIndex
			// to match.
			buildReturn = setContent(tempList, builder);
			tempList = null;
			if (tempContactsList != null && tempContactsList.size() > 0) {
				StringBuilder buf = new StringBuilder();
				for (ContactsInfo contactsInfo : tempContactsList) {
					buf.append("@" + contactsInfo.getNickName() + "\u2005");
				}
				
				if (cursorIndex > 0 && cursorIndex <= buildReturn.length()) {
					buildReturn.insert(cursorIndex, buf.toString());
				} else {
					buildReturn.append(buf.toString());
				}
				tempContactsList = null;
				if (!TextUtils.isEmpty(buildReturn)) {
					editText.setText(buildReturn);
					editText.setSelection(cursorIndex + buf.length());
					saveArticleCommentMsg(context);
				}
			} else {
				if (!TextUtils.isEmpty(buildReturn)) {
					editText.setText(buildReturn);
					// No new mentions to add: the edited text is shown with the cursor at the
					// adjusted index.
					editText.setSelection(cursorIndex);
					saveArticleCommentMsg(context);
				}
			}
		} else {
			// Plain draft restore with no picker result: the cursor goes to the end of the draft.
			if (!TextUtils.isEmpty(buildReturn)) {
				editText.setText(buildReturn);
				editText.setSelection(builder.length());
			}
		}
	}
	/**
	 * The callback returns false from onCreateActionMode, which stops the selection action mode on
	 * API 11 and later.
	 */
	private void versionSDKINT(){
		if(Build.VERSION.SDK_INT >= 11){
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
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

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});
		}
	}
	/**
	 * Needs initView first, since it styles editText. Picture hosts get dark-theme colours, and
	 * the live room gets its own hint text.
	 */
	public void setData(String articleId){
		mArticleId = articleId;
		if(context instanceof PictureActivity||context instanceof ComicPictureActivity){
			findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
			editText.setTextColor(context.getResources().getColor(R.color.night_005));
			editText.setHintTextColor(context.getResources().getColor(R.color.color_555555));
		}
		if(context instanceof LiveDetailActivity){
			editText.setHint(getResources().getString(R.string.live_say_words));
		}
	}
	/**
	 * Whether the comment should also be synced to the feed; it is read when sending from
	 * ArticleActivity or RecordSetActivity.
	 */
	private boolean isSyncDymic;
	/**
	 * 设置评论类型
	 * @param articleGrade
	 * 1、2、3 分别使用不同的评论草稿存储
	 * 仅类型 1 显示同步动态选项
	 */
	public void setmArticleGrade(int articleGrade){
		mArticleGrade = articleGrade;
		// The sync option is hidden for any grade other than 1. When commentSyncLayout has not
		// run, the layout is null and the else branch runs instead.
		if(comment_editext_check_layout != null && mArticleGrade != 1){
			comment_editext_check_layout.setVisibility(View.GONE);
		}else{
			if(comment_editext_check_hint_img != null){
				if(SharedPreferencesUtil.getCommentSynchorHintData(getContext())){
					// When the stored flag allows it, the hint is shown, the current time is
					// stored, and the hint is hidden again after 5 seconds.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							comment_editext_check_hint_img.setVisibility(View.GONE);
						}
					}, 5000) ;
					comment_editext_check_hint_img.setVisibility(View.VISIBLE);
					SharedPreferencesUtil.setCommentSynchorHintData(getContext(), System.currentTimeMillis());
				}else{
					comment_editext_check_hint_img.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Set by showInput so that HideInputManagerTwo toggles the keyboard even when the edit text is
	 * not the active input target.
	 */
	boolean isShowInput = false;
	public void HideInputManager (){
		if(editText != null){
			AndroidUtil.hideSoftInput(context, editText);
		}
	}
	public void HideInputManagerTwo (){
		if(editText != null){
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // toggleSoftInput flips the keyboard's state, so it is used here only when the
	        // keyboard is believed to be showing for this bar.
	        if (inputManager.isActive(editText)||isShowInput) {
	        	isShowInput = false;
	            //切换软键盘
	        	inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	        }     
		}
	}
	
	/**
	 * Casts the context to BaseFragmentActivity, so it only works in hosts of that type.
	 */
	public void showSoftInput(){
		if(editText != null){
            editText.requestFocus();
			AndroidUtil.showSoftInput((BaseFragmentActivity)context, editText);
		}
	}
	public void setCmEdInterface(CommentEditTextView.CmEdTextViewInterface cemt) {
		editText.setCmEdTextViewInterface(cemt);
	}
	public void showInput(){
		isShowInput = true;
		editText.requestFocus();
		AndroidUtil.showSoftInput(context);
	}
	
	public void setmIsKeyboardShown(boolean mIsKeyboardShown) {
		this.mIsKeyboardShown = mIsKeyboardShown;
	}

	/**
	 * Returns null until initView has assigned the edit text.
	 */
	public EditText getEditText() {
		if(editText!=null){
			return editText;
		}
		return null;
	}

	public String getContent() {
		if(editText!=null){
			return editText.getText().toString();
		}
		return null;
	}
	/**
	 * Empties all three draft stores for every article at once; it needs no bar instance.
	 */
	public static void clearText(Context context ) {
		if (context != null) {
			SharedPreferences shared = null;
			shared = context.getSharedPreferences(PREF_EDIT, Activity.MODE_PRIVATE);
			if(null!=shared) {
				shared.edit().clear().apply();
			}
			shared = context.getSharedPreferences(PREF_TWO_EDIT, Activity.MODE_PRIVATE);
			if(null!=shared) {
				shared.edit().clear().apply();
			}
			shared = context.getSharedPreferences(PREF_THREE_EDIT, Activity.MODE_PRIVATE);
			if(null!=shared) {
				shared.edit().clear().apply();
			}
		}
	}
	/**
	 * Unregisters the cached layout listener with the API that exists on the running version, then
	 * drops the child views before the superclass detaches.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(editText != null){
			editText.setBackgroundResource(0);
			editText.clearFocus();
		}
		// 清除监听器
		if (listener != null) {
			if (AppUtil.hasJellyBean()) {
				root_view.getViewTreeObserver()
						.removeOnGlobalLayoutListener(listener);
			} else {
				root_view.getViewTreeObserver()
						.removeGlobalOnLayoutListener(listener);
			}
		}
		removeAllViews();
		super.onDetachedFromWindow();
		if(comment_editext_check_layout != null)
			comment_editext_check_layout.setOnClickListener(null);
	}
	//-----------------------------评论@逻辑
	private boolean isDeleteChar = false;
	/**
	 * Grade saved when the picker opens; setCommentText restores it, so the merge uses the same
	 * store and mention list the picker was opened for.
	 */
	private int mTempGrade = -1;
	private void atAction(Editable s) {
		// Runs only while the keyboard is up and the change did not come from a delete key, so
		// removing text never opens the picker.
		if(mIsKeyboardShown && !isDeleteChar){
			int cursorIndex = editText.getSelectionStart();//编辑框当前光标（输入的光标）
			VivaLog.d("ArticleCommentBar——afterTextChanged", s+";"+cursorIndex);
			// The character just before the cursor must be "@"; with the cursor at 0, the first
			// character is checked instead.
			if(s.length() > 0 && s.length()>=cursorIndex && (cursorIndex > 0 ? s.charAt(cursorIndex-1) : s.charAt(0)) == "@".charAt(0)){
				// The class field, not the local above, keeps the cursor position so setContent
				// can remove the "@" and insert mentions there later.
				ArticleCommentBarNew.this.cursorIndex = editText.getSelectionStart();
				HideInputManagerTwo();
				mTempGrade = mArticleGrade;
				Intent intent = new Intent(getContext(), ContactListActivity.class);
				List<ContactsInfo> atList = getContactList(mArticleGrade);
				if(atList == null){
					atList = new ArrayList<ContactsInfo>(0);
				}else if(atList.size() > 0){
					String contentString = editText.getText().toString();
					for(int i = 0;i < atList.size();i++){
						ContactsInfo contactsInfo = atList.get(i);
						if(!contentString.contains("@"+contactsInfo.getNickName()+"\u2005")){
							atList.remove(contactsInfo);
							i--;
						}
					}
				}
				VivaLog.e("SELECTED_CONTACTS-1", atList.size()+"");
				intent.putExtra("selected_contacts", (Serializable)atList);
				// Under DiscoverActivity the request is started from the parent activity; the
				// request code is 100 in both cases.
				if(getContext() instanceof DiscoverActivity){
					((Activity)getContext()).getParent().startActivityForResult(intent, 100);
				}else{
					((Activity)getContext()).startActivityForResult(intent, 100);
				}
				// Setting from and clearing oldHeight makes the layout listener treat the
				// keyboard's return as a fresh show and redisplay the bar.
				from = true;
				oldHeight = 0;
				// The bar is hidden 50 ms later and the draft is saved; both are skipped when the
				// view has no handler.
				Handler mHandler = getHandler();
				if ( mHandler!=null ) {
					//跳转选择联系人时隐藏评论栏
					mHandler.postDelayed(new Runnable() {
	                     @Override
	                     public void run() {
	                    	 comment_layout.setVisibility(View.GONE);
	                    	 
	                     }
                    }, 50L);
					saveArticleCommentMsg(context);
				}
			}
		}
		// The delete flag is cleared after every text change, whatever the branch.
		isDeleteChar = false;
	}

	/**
	 * tempList holds the pending picker result until getCommentMsg consumes it; tempContactsList
	 * holds the contacts whose mention text still has to be inserted.
	 */
	private List<ContactsInfo> tempList;
	private List<ContactsInfo> tempContactsList;
	/**
	 * A null list means the picker returned nothing, so the previous selection for the saved grade
	 * is reused. The merge runs 50 ms later with the delete flag set, so the "@" check ignores the
	 * re-inserted text.
	 */
	public void setCommentText(List<ContactsInfo> list) {
		if(list == null){//未@任何人
			tempList = getContactList(mTempGrade);
		}else{
			tempList = list;
			VivaLog.e("SELECTED_CONTACTS-2", list.size()+"");
		}
		isDeleteChar = true;
		Handler mHandler = getHandler();
		if(mHandler != null){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The grade from when the picker opened is restored before the draft is
					// reloaded and merged.
					mArticleGrade = mTempGrade;
					showSoftInput();
					getCommentMsg(context);
					isDeleteChar = false;
				}
			}, 50);
		}
	}
	/**
	 * Cursor position captured in atAction; setContent and setContentText shift it as text is
	 * removed and inserted.
	 */
	int cursorIndex;
	private StringBuilder setContent(List<ContactsInfo> selectedContacts,StringBuilder builder){
		// Mentions already saved for the current grade; the result replaces them with
		// selectedContacts, or clears them when nothing was selected.
		List<ContactsInfo> contactsInfos = getContactList(mArticleGrade);
		if(selectedContacts != null && selectedContacts.size() > 0){
			if(contactsInfos == null){
				contactsInfos = new ArrayList<ContactsInfo>(0);
			}
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> updateContactsList = null;
			for(ContactsInfo info : selectedContacts){
				// A contact is new when no saved contact equals it. It is also re-inserted when an
				// equal saved contact has a different nickname, and in that case the old nickname
				// text is queued for removal.
				if(!contactsInfos.contains(info)){
					tempContactsList.add(info);
				}else{
					for(ContactsInfo info2 : contactsInfos){
						if(info2.equals(info)&&!info2.getNickName().equals(info.getNickName())){//判断昵称是否匹配
							tempContactsList.add(info);
							if(updateContactsList == null){
								updateContactsList = new ArrayList<ContactsInfo>(3);
							}
							updateContactsList.add(info2);
							VivaLog.d("update_nickname-1", info.getNickName());
							break;
						}
					}
				}
			}
			// When anything will be inserted, the typed "@" is removed first. Example: "hi @" with
			// cursorIndex 4 ≥ length 4 deletes the last character, leaving "hi " and cursorIndex
			// 3.
			if(tempContactsList.size() > 0){
				if (cursorIndex != 0 && cursorIndex >= builder.length()) {//在编辑框的最后添加@
					builder.delete(builder.length()-1, builder.length());
					//减去输入的@char
					cursorIndex = builder.length();
				}else if (cursorIndex > 0) {//不在编辑框最后创建@
					builder.delete(cursorIndex-1, cursorIndex);
					cursorIndex = cursorIndex - 1;
				}else{
					// With the cursor at 0, the "@" is taken to be the first character, since
					// atAction checks charAt(0) in that case.
					builder.delete(cursorIndex, 1);
					cursorIndex = 0;
				}
			}
			for(ContactsInfo info : contactsInfos){//已保存的
				if(!selectedContacts.contains(info)){//选择的人员中不包含已保存的人员（取消了选择@）
					String rlpaceString = "@"+info.getNickName() + "\u2005";
					int start = builder.indexOf(rlpaceString);
					if(start == -1){
						continue;
					}
					int end = start + rlpaceString.length();
					builder.delete(start, end);
					if(start < cursorIndex){
						cursorIndex -= rlpaceString.length();
					}
				}
			}
			//修改昵称@
			if(updateContactsList != null){
				// Old-nickname mentions are removed in the same way. Text that was already removed
				// is skipped when indexOf returns -1.
				for(ContactsInfo info2 : updateContactsList){
					String rlpaceString = "@"+info2.getNickName() + "\u2005";
					final int start = builder.indexOf(rlpaceString);
					if(start == -1){//避免重复删除
						continue;
					}
					int end = start + rlpaceString.length();
					builder.delete(start, end);
					if(start < cursorIndex){
						cursorIndex -= rlpaceString.length();
					}
					VivaLog.d("update_nickname-2", builder);
				}
			}
			removeContactList(mArticleGrade);
			saveContactList(selectedContacts,mArticleGrade);
		}else{
			// No selection: every saved mention still found in the text is removed, and the
			// grade's list is cleared.
			if(contactsInfos != null && contactsInfos.size() > 0){//手动将所有@名称删除的情况
				for(ContactsInfo info : contactsInfos){
					String rlpaceString = "@"+info.getNickName() + "\u2005";
					int start = builder.indexOf(rlpaceString);
					if(start == -1){
						continue;
					}
					int end = start + rlpaceString.length();
					builder.delete(start, end);
					if(start < cursorIndex){
						cursorIndex -= rlpaceString.length();
					}
				}
			}
			removeContactList(mArticleGrade);
		}
		return builder;
	}
	/**
	 * Mentioned contacts per grade, kept only in memory, unlike the text drafts.
	 */
	private Map<Integer,List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
	/**
	 * Never returns null; an empty list stands for a grade with no mentions.
	 */
	public List<ContactsInfo> getAtContactsList(){
		List<ContactsInfo> list = getContactList(mArticleGrade);
		if(list == null){
			list = new ArrayList<ContactsInfo>(0);
		}
		return list;
	}
	public List<ContactsInfo> getContactList(int mArticleGrade) {
		return atContactsListMap.get(mArticleGrade);
	}
	public void removeContactList(int mArticleGrade) {
		atContactsListMap.remove(mArticleGrade);
	}
	/**
	 * A null list is ignored, so it cannot clear an existing entry; use removeContactList for
	 * that.
	 */
	public void saveContactList(List<ContactsInfo> contactList, int mArticleGrade) {
		if(contactList == null){
			return;
		}
		VivaLog.e("SELECTED_CONTACTS-3", contactList.size()+"");
		atContactsListMap.put(mArticleGrade, contactList);
	}
}
