/*
 * A comment input bar that shows either a comment count or a send button, switching between them
 * as the edit field gains and loses focus. Unsent text is kept as a draft in SharedPreferences:
 * the focus listener saves it on blur and restores it on focus, picking the file and key from the
 * host activity type, the topic grade, whether a fragment is set, and the uid fields. Typing "@"
 * opens a contact picker. The picks come back through setCommentText, are merged into the text on
 * the next focus by setContentText and setContent, and are tracked per grade in atContactsListMap.
 * Live-room mode, set up by setLiveData, adds an emoji pager and one image attachment fed by the
 * host's onActivityResult. The host must call setData, setTopicData or setLiveData after inflation
 * to set context and location.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.ContactListActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.bean.ContactsInfo;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.emjio.Emjio;
import viva.reader.widget.emjio.EmjioAdapter;
import viva.reader.widget.emjio.EmjioBean;

/**
 * The host activity, stored in context, decides most behaviour through instanceof checks, so the
 * same bar acts differently in article, picture, topic and live screens.
 */
public class ArticleCommentBar extends RelativeLayout implements View.OnClickListener{
	private ArticleCommentBar bar;
	private RelativeLayout mComment_Count_l;
	private TextView mComment_Count;
	private TextView mComment_Comment;
	private EditText mComment_Edit;
	private KeyboardListenRelativeLayout comment_menu;
	private boolean mIsKeyboardShown = false;
	private static final String PREF_EDIT = "article_pref_edit";
	private static final String PREF_TOPIC_TWO_EDIT = "topic_article_two_pref_edit";
	private static final String PREF_TOPIC_THREE_EDIT = "topic_article_three_pref_edit";
	private static final String PREF_TOPIC_FRAGMENT_TWO_EDIT = "topic_article_fragment_two_pref_edit";
	private static final String PREF_TOPIC_FRAGMENT_THREE_EDIT = "topic_article_fragment_three_pref_edit";
	private HideInputManagerListener onListener;
	private CommentOnClickListener onclickListener;
	private ImageView openCamera;
	private ImageView openPhoto;
	private LinearLayout operationMenu;
	private int location=0;
	/**
	 * Day-theme backgrounds, indexed by location; location must be 0 to 4 for this table and the
	 * two below.
	 */
	private static final int[] white_layout = {
		R.drawable.comment_send_day_one,
		R.drawable.comment_send_day_two,
		R.drawable.comment_send_day_three,
		R.drawable.comment_send_day_four,
		R.drawable.comment_send_day_five
	};
	/**
	 * Night-theme backgrounds used when the host is PictureActivity or ComicPictureActivity.
	 */
	private static final int[] black_layout = {
		R.drawable.comment_send_night_one,
		R.drawable.comment_send_night_two,
		R.drawable.comment_send_night_three,
		R.drawable.comment_send_night_four,
		R.drawable.comment_send_night_five
	};
	/**
	 * Same as white_layout except index 0, used when context is a CommunityCommentFragement.
	 */
	private static final int[] white_layout_for_community_comment_fragment = {
		R.drawable.channel_default,
		R.drawable.comment_send_day_two,
		R.drawable.comment_send_day_three,
		R.drawable.comment_send_day_four,
		R.drawable.comment_send_day_five
	};

	/**
	 * Comment count, shown again by the focus listener when the field loses focus.
	 */
	private int count;
	private String mArticleId;
	private boolean isAddImage = false;
	private boolean isReply = false;
	/**
	 * Image file currently attached, either created by takePhoto or pointing at a picked photo.
	 */
	private File cameraTempFile = null;
	/**
	 * True when cameraTempFile refers to a picked photo, so deletePreviewFile leaves that file on
	 * disk.
	 */
	private boolean isPickedFile = false;
	private Context context;
	private Random random = new Random();
	private ImageView mComment_Add_Image; // 添加图片或移除图片按钮
	private ImageView mComment_Image;  //预览图片
	private ImageView mComment_Clear_Image; //移除图片按钮
	private ImageView emjio_img;
	/**
	 * Created fresh by pickPhoto and filled with the returned paths in onActivityResult.
	 */
	private ArrayList<String> list;
	private EditInputFocusListener editInputFocusListener; // 获取焦点监听
	/**
	 * Callback fired when the live-room field gains focus or the emoji button is clicked; it must
	 * be set in live mode, since both calls skip a null check.
	 */
	public interface EditInputFocusListener{
		public void changeTab();
	}
	
	public void setEditInputFocusListener(EditInputFocusListener editInputFocusListener) {
		this.editInputFocusListener = editInputFocusListener;
	}

	public ArticleCommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ArticleCommentBar(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Looks up the child views and registers all listeners; setData, setTopicData or setLiveData
	 * must still be called afterwards to apply styling and context.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout preview in the editor stops here, so none of the lookups or listeners below
		// run there.
		if (isInEditMode())
			return;
		bar = (ArticleCommentBar) findViewById(R.id.article_comment_bar);
		mComment_Count = (TextView) findViewById(R.id.comment_menu_commit_num);
		mComment_Count_l = (RelativeLayout) findViewById(R.id.comment_menu_commit_num_l);
        mComment_Comment = (TextView) findViewById(R.id.comment_menu_commit);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu=(KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		// Forces full width and wrap-content height on the bar view found inside this layout.
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		operationMenu = (LinearLayout)findViewById(R.id.ll_operation_menu);
		openPhoto = (ImageView)findViewById(R.id.open_photo_button);
		openCamera = (ImageView)findViewById(R.id.open_camera_button);
		openPhoto.setOnClickListener(this);
		openCamera.setOnClickListener(this);
		comment_menu.setOnClickListener(this);
		mComment_Edit.setLongClickable(false);//edittext不能复制粘贴的核心参数
		// Blocks the text-selection action mode on top of disabling long click.
		versionSDKINT();
		setOnKeyboardStateChangedListener();
		mComment_Count_l.setOnClickListener(this);
		mComment_Comment.setOnClickListener(this);

		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Blank-only text counts as empty, so spaces alone keep the send button in its
				// idle look.
				boolean isEmpty = s.toString().trim().isEmpty();
				isHaveTextChangeBg(location,isEmpty);
				if(context!=null){
					// Live and community hosts never open the contact picker from "@".
					if(!(context instanceof LiveDetailActivity) && !(context instanceof CommunityCommentFragement))
						atAction(s);
				}
				// commit is only set by setLiveData, so this recolouring happens only in live
				// mode.
				if(commit!=null){
					if(isEmpty){
						commit.setTextColor(getResources().getColor(R.color.color_bababa));
					}else
						commit.setTextColor(getResources().getColor(R.color.color_333333));

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		// Focus is the switch between the collapsed count view and the editing view, and it drives
		// saving and restoring the draft.
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A fresh focus change always clears any delete-in-progress flag left by the key
				// listener.
				isDeleteChar = false;
				if(context==null)
					return;
				if(hasFocus){
					mComment_Count_l.setVisibility(View.GONE);
					mComment_Comment.setVisibility(View.VISIBLE);
					// Restores the saved draft, and any contacts returned from the picker, into
					// the field.
					getCommentMessage(context);
					// In live mode the keyboard is forced up and the host is told to change tab.
					if(context instanceof LiveDetailActivity){
						if(!mIsKeyboardShown)
							showSoftInput();
						editInputFocusListener.changeTab();
						isHaveTextChangeBg(location,mComment_Edit.getText().toString().trim().isEmpty());
					}else{
						isHaveTextChangeBg(location,mComment_Edit.getText().toString().trim().isEmpty());
					}

				}else{
					// Saves the text before the count view comes back; the keyboard-hide handler
					// relies on this running before it wipes the text.
					saveCommentMessage(context);
					setCommentCount(count);
					// Live mode keeps the send button visible even without focus.
					if(context instanceof LiveDetailActivity){
						mComment_Count_l.setVisibility(View.GONE);
						mComment_Comment.setVisibility(View.VISIBLE);
					}else{
						mComment_Count_l.setVisibility(View.VISIBLE);
						mComment_Comment.setVisibility(View.GONE);
					}

				}


			}
		});
		// Touching the live field closes the emoji pager before the keyboard takes over; returning
		// false keeps normal touch handling.
		mComment_Edit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(context instanceof LiveDetailActivity){
					setPageHide();
					mComment_Edit.requestFocus();
				}
				return false;
			}
		});
		// Makes backspace remove a whole "@name" token when the caret sits right after its
		// separator character.
		mComment_Edit.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// isDeleteChar stays true between key down and key up so the text watcher does not
				// open the picker for an "@" exposed by deleting.
				if(keyCode==KeyEvent.KEYCODE_DEL){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						isDeleteChar = true;
						int selectIndex = mComment_Edit.getSelectionStart();
						String text = mComment_Edit.getText().toString();
						// Only acts when the character just before the caret is SELECTED_CHAR.
						if(selectIndex > 0 && SELECTED_CHAR.equals(text.substring(selectIndex-1, selectIndex))){
							List<ContactsInfo> contactsList = getContactList(mGrade);
							if(contactsList==null)
								return false;
							for (ContactsInfo contactsInfo : contactsList) {
								int name_index = text.indexOf(contactsInfo.getNickName());
								// index is the position just after this contact's name and
								// separator. Example: "hi @Ann" plus separator has name_index 4,
								// length 3, so index 8; it matches a caret at 8.
								int index = contactsInfo.getNickName().length()+name_index+1;
								if(index == selectIndex){
									contactsList.remove(contactsInfo);
									// Deletes the name and separator but not the "@"; the EditText
									// still gets the key because the listener returns false.
									mComment_Edit.getText().delete(name_index,index);
									break;
									}
							}
						}
						VivaLog.d("ArticleCommentBar——onKey",mComment_Edit.getText());

					}else if(event.getAction()==KeyEvent.ACTION_UP){
						isDeleteChar = false;
					}
					VivaLog.d("KEYCODE_DEL",event.getAction()+","+isDeleteChar);
				}
				return false;
			}
		});

	}

	/**
	 * Each branch clears its whole preference file before writing, so each file holds at most one
	 * draft.
	 */
	private void saveCommentMessage(Context context) {
		if(!(context instanceof TopicContentActivity)){
		// Non-topic hosts key the draft by article id. Leaving article A with "hello" stores {A:
		// "hello"}; focusing in article B then reads B and finds nothing.
		SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		String commentMsg = mComment_Edit.getText().toString();
		if(!TextUtils.isEmpty(commentMsg)){
			editor.putString(mArticleId, commentMsg);
		}
		editor.apply();
		}else if(context instanceof TopicContentActivity && mGrade == 2 && fragment !=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			String commentMsg = mComment_Edit.getText().toString();
			if(!TextUtils.isEmpty(commentMsg)){
				editor.putString(""+mGrade, commentMsg);
			}
			editor.apply();
		}else if(context instanceof TopicContentActivity && mGrade == 3 && fragment !=null && !TextUtils.isEmpty(fragmentUid)){
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			String commentMsg = mComment_Edit.getText().toString();
			if(!TextUtils.isEmpty(commentMsg)){
				editor.putString(uid, commentMsg);
				editor.apply();
			
			}
		}else if(context instanceof TopicContentActivity && mGrade == 1 && fragment ==null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			String commentMsg = mComment_Edit.getText().toString();
			if(!TextUtils.isEmpty(commentMsg)){
				editor.putString(""+mGrade, commentMsg);
			}
			editor.apply();
		}else if(context instanceof TopicContentActivity && mGrade == 2 && fragment ==null){
			
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			// oneUid records which uid the saved grade 2 draft belongs to. A different uid only
			// replaces the draft and takes over oneUid when there is text; the same uid always
			// overwrites, even with empty text.
			if(!oneUid.equals(uid)){
				String commentMsg = mComment_Edit.getText().toString();
				if(!TextUtils.isEmpty(commentMsg)){
					editor.clear();
					editor.putString(""+mGrade, commentMsg);
					editor.apply();
					oneUid = uid;
				}
			}else{
				String commentMsg = mComment_Edit.getText().toString();
				editor.clear();
				editor.putString(""+mGrade, commentMsg);
				editor.apply();
			}
			
		}else if(context instanceof TopicContentActivity && mGrade == 3 && fragment ==null){
			// Grade 3 drafts are tied to the pair of oneCommentUid matched against uid and
			// twoCommentUid matched against threeUid.
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			// A new uid replaces the draft only when there is text, and then records both uid and
			// threeUid as owners.
			if(!oneCommentUid.equals(uid)){
				String commentMsg = mComment_Edit.getText().toString();
				if(!TextUtils.isEmpty(commentMsg)){
					editor.clear();
					editor.putString(""+mGrade, commentMsg);
					editor.apply();
					oneCommentUid = uid;
					twoCommentUid = threeUid;
				}
			}else{
				// Same pair as before: overwrite even when empty. Only threeUid changed: replace
				// only with text and take over threeUid.
				if(twoCommentUid.equals(threeUid)){
					String commentMsg = mComment_Edit.getText().toString();
					editor.clear();
					editor.putString(""+mGrade, commentMsg);
					editor.apply();
					
				}else{
					String commentMsg = mComment_Edit.getText().toString();
					if(!TextUtils.isEmpty(commentMsg)){
						editor.clear();
						editor.putString(""+mGrade, commentMsg);
						editor.apply();
						twoCommentUid = threeUid;
					}
				}
			}
			
		}
	}

	/**
	 * Mirrors saveCommentMessage: the same conditions pick the same preference file and key, so a
	 * draft is read back from where it was saved.
	 */
	private void getCommentMessage(Context context) {
		VivaLog.d("getCommentMessage",mGrade);
		// Non-topic hosts read the draft keyed by the current article id.
		if(!(context instanceof TopicContentActivity)){
			SharedPreferences preEdit = context.getSharedPreferences(PREF_EDIT,0);
			String msg = preEdit.getString(mArticleId, null);
			setContentText(msg);
		}else if(context instanceof TopicContentActivity && mGrade == 1 && fragment == null){
			SharedPreferences preEdit = context.getSharedPreferences(PREF_EDIT,0);
			String msg = preEdit.getString(""+mGrade, null);
			setContentText(msg);
		}else if(context instanceof TopicContentActivity && mGrade == 2 && fragment == null){
			// A grade 2 draft saved for another uid is not shown; the field is emptied instead.
			if(!oneUid.equals(uid)){
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0); 
			}else{
				SharedPreferences preEdit = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT,0);
				String msg = preEdit.getString(""+mGrade, null);
				setContentText(msg);
			}
		}else if(context instanceof TopicContentActivity && mGrade == 3 && fragment == null){
			// A grade 3 draft is shown only if both uid and threeUid match the stored owners;
			// otherwise the field is emptied.
			if(!oneCommentUid.equals(uid)){
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0); 
			}else{
				if(twoCommentUid.equals(threeUid)){
				SharedPreferences preEdit = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT,0);
				String msg = preEdit.getString(""+mGrade, null);
				setContentText(msg);
				}else{
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
			}
		}else if(context instanceof TopicContentActivity && mGrade == 2 && fragment != null){
			SharedPreferences preEdit = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT,0);
			String msg = preEdit.getString(""+mGrade, null);
			setContentText(msg);
		}else if(context instanceof TopicContentActivity && mGrade == 3 && fragment != null && !TextUtils.isEmpty(fragmentUid)){
			SharedPreferences preEdit = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT,0);
			String msg = preEdit.getString(uid, null);
			setContentText(msg);
		}
	}
	/**
	 * Puts the restored draft into the field and, when picker results are pending in tempList,
	 * merges the chosen contacts into it first.
	 */
	private void setContentText(String msg) {
		StringBuilder sb = null;
		StringBuilder builder = null;
		// A null or empty draft becomes an empty builder, so the merge below still has a buffer.
		if(!TextUtils.isEmpty(msg))
			builder = sb = new StringBuilder(msg);
		else
			builder = sb = new StringBuilder("");
		
		// tempList is set only by setCommentText and consumed here once, then nulled.
		if(tempList!=null){
			builder = setContent(tempList,sb);
			tempList = null;
			// New contacts go in as "@name" plus SELECTED_CHAR at cursorIndex. With "hi " and
			// cursorIndex 3, adding Ann gives "hi @Ann" plus separator, and the caret goes to 3 +
			// 5 = 8.
			if(tempContactsList!=null && tempContactsList.size()>0){
				StringBuilder builder1 = new StringBuilder();
				for (ContactsInfo contact : tempContactsList) {
					builder1.append("@"+contact.getNickName()+SELECTED_CHAR);
				}
				// cursorIndex 0 or past the end falls back to appending.
				if(cursorIndex>0 && cursorIndex<=builder.length()){
					builder.insert(cursorIndex,builder1.toString());
				}else
					builder.append(builder1.toString());
				tempContactsList = null;
				// The merged text is saved at once, so it survives the next restore even if focus
				// is lost right away.
				if(!TextUtils.isEmpty(builder)){
					mComment_Edit.setText(builder);
					mComment_Edit.setSelection(cursorIndex+builder1.length());
					saveCommentMessage(context);
				}
			}else if(!TextUtils.isEmpty(builder)){
				mComment_Edit.setText(builder);
				mComment_Edit.setSelection(cursorIndex);
				saveCommentMessage(context);
			}
		}else if(!TextUtils.isEmpty(sb)){
			// Without picker results the field changes only when the draft is non-empty, with the
			// caret at its end.
			mComment_Edit.setText(sb);
			mComment_Edit.setSelection(sb.length());
		}
		
	}
	
	
	/**
	 * Hint captured by setReply and shown again when the keyboard reappears in live mode; the
	 * keyboard-hide handler clears it 700 ms later unless the keyboard is back.
	 */
	String hint;
	/**
	 * Gives the send button its idle look only when the text is blank and no image is attached;
	 * otherwise it uses the active commit_comment_day background.
	 */
	private void isHaveTextChangeBg(int location,boolean isEmpty){
		if(isEmpty && !isAddImage){
			if(context instanceof PictureActivity || context instanceof ComicPictureActivity){
				mComment_Comment.setBackgroundResource(black_layout[location]);
				mComment_Comment.setTextColor(Color.parseColor("#555555"));
			}
			else if(context instanceof CommunityCommentFragement)
			{
				mComment_Comment.setBackgroundResource(white_layout_for_community_comment_fragment[location]);
				mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
			}
			else{
				mComment_Comment.setBackgroundResource(white_layout[location]);
				mComment_Comment.setTextColor(Color.parseColor("#C8C8C8"));
			}
		}else{
			if(context instanceof PictureActivity || context instanceof ComicPictureActivity){
				mComment_Comment.setTextColor(Color.BLACK);
			}
			else{
				mComment_Comment.setTextColor(Color.WHITE);
			}
			mComment_Comment.setBackgroundResource(R.drawable.commit_comment_day);
		}
	}
	
	/**
	 * Installing an ActionMode.Callback whose onCreateActionMode returns false stops the selection
	 * action mode from starting, so copy and paste cannot appear; the check keeps this off API
	 * levels below 11.
	 */
	private void versionSDKINT(){
		if(Build.VERSION.SDK_INT>=11){
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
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
	 * Topic comment level (1, 2 or 3) used to choose draft files and to key atContactsListMap; -1
	 * until set.
	 */
	int mGrade=-1;
	/**
	 * mGrade saved when the picker opens, because hiding the keyboard can reset mGrade before the
	 * picker returns.
	 */
	private int mTempGrade=-1;
	/**
	 * Identifiers compared by the draft logic to decide whether a saved topic draft belongs to the
	 * current target.
	 */
	String fragmentUid="";
	String uid="";
	String threeUid = "";
	/**
	 * Owner uids for the saved grade 2 and grade 3 page drafts, updated only inside
	 * saveCommentMessage and reset by clearText.
	 */
	String oneUid = "";
	String oneCommentUid = "";
	String twoCommentUid = "";
	/**
	 * True from a keyboard show until the following hide is handled, so a hide without an earlier
	 * show is ignored.
	 */
	boolean isHide = false;
	/**
	 * Keyboard visibility reported by KeyboardListenRelativeLayout drives focus, hints, the
	 * listener callback and the topic grade reset.
	 */
	private void setOnKeyboardStateChangedListener() {
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				// On hide, copy and paste are blocked again and focus is dropped, which saves the
				// draft through the focus listener.
				if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE && isHide == true) {
					mComment_Edit.setLongClickable(false);//不可以复制粘贴
					versionSDKINT();
					mComment_Edit.clearFocus();
					if(context instanceof LiveDetailActivity){
						if(operationMenu.isShown())
							operationMenu.setVisibility(View.GONE);
						// The reply hint is dropped only if the keyboard stays hidden for 700 ms,
						// so a quick reopen keeps it.
						mComment_Edit.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!isHide)
									hint = null;

							}
						},700);
						// An attached image or typed text keeps the reply state and hint;
						// otherwise the bar returns to a plain comment.
						if(isAddImage || !mComment_Edit.getText().toString().trim().isEmpty()){

						}else {
							isReply = false;
							mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
						}
					}else{
						// Outside live mode the field is emptied on hide, after clearFocus above
						// has already saved the text as a draft.
						mComment_Edit.setText("");
						mComment_Edit.setHint(getResources().getString(R.string.i_say_words));
					}
					mIsKeyboardShown = false;
					isHide = false;
					if (onListener != null) {
						onListener.setHideInputManagerListener(mIsKeyboardShown);
					}
					// Topic pages fall back to grade 1 without a fragment and grade 2 with one.
					if(context instanceof TopicContentActivity){
						if(fragment == null){
							mGrade = 1;
						}else{
							mGrade = 2;
						}
						mComment_Count.setText("发送");
					}


				} else if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
					// Copy and paste come back only while the keyboard is up.
					mComment_Edit.setLongClickable(true);
					mIsKeyboardShown = true;
					isHide = true;
					if (onListener != null) {
						onListener.setHideInputManagerListener(mIsKeyboardShown);
					}
					if(context instanceof LiveDetailActivity){
						// Brings back a reply hint set by setReply unless it is the default live
						// hint.
						if(!StringUtil.isEmpty(hint) && !hint.equals(getResources().getString(R.string.live_say_words))){
							isReply = true;
							mComment_Edit.setHint(hint);
						}
					}
				}
				
			}

		});

	}



	/**
	 * Applies theme backgrounds from the location index; a non-empty commentColor is parsed with
	 * Color.parseColor and fills the whole bar.
	 */
	public void setBackGround(int location,String commentColor) {
		if(context instanceof PictureActivity || context instanceof ComicPictureActivity){
			mComment_Count_l.setBackgroundResource(black_layout[location]);
			mComment_Edit.setBackgroundResource(black_layout[location]);
		}else {
			if(context instanceof LiveDetailActivity){
				findViewById(R.id.comment_editext_layout).setBackgroundResource(R.drawable.comment_live_send);
			}else{
				mComment_Edit.setBackgroundResource(white_layout[location]);
				mComment_Count_l.setBackgroundResource(white_layout[location]);
			}
		}
		if(!TextUtils.isEmpty(commentColor))
			comment_menu.setBackgroundColor(Color.parseColor(commentColor));

	}

	/**
	 * Zero shows the default label in grey at 16sp; any other value shows the number at 17sp and
	 * makes the count area visible.
	 */
	public void setCommentCount(int count) {
		if (count == 0) {
			mComment_Count.setText(R.string.comment_default_text);
			mComment_Count.setTextSize(16);
			mComment_Count.setTextColor(Color.parseColor("#C8C8C8"));
		} else {
			if(!mComment_Count_l.isShown())
				mComment_Count_l.setVisibility(View.VISIBLE);
			// From 1,000,000 upward the text is CommonUtils.getCount(count) followed by "万".
			if (count >= 1000000) {
				mComment_Count.setText(CommonUtils.getCount(count) + "万");
			} else {
				mComment_Count.setText(String.valueOf(count));
			}
			mComment_Count.setTextSize(17);
			if(context instanceof PictureActivity ||
					context instanceof ComicPictureActivity){
				mComment_Count.setTextColor(Color.parseColor("#797979"));
			}else{
				mComment_Count.setTextColor(Color.parseColor("#2D2D2D"));
			}
		}
	}
	
	/**
	 * Setup for article and picture hosts; the picture hosts also get night colours for the
	 * divider, text and hint.
	 */
	public void setData(int location, String articleId, int count,Context context,String commentColor){
		this.location=location;
		this.mArticleId = articleId;
		this.count = count;
		this.context = context;
		setBackGround(location,commentColor);
		setCommentCount(count);
		if (context instanceof PictureActivity || context instanceof ComicPictureActivity) {
			findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
			mComment_Edit.setTextColor(context.getResources().getColor(R.color.night_005));
			mComment_Edit.setHintTextColor(context.getResources().getColor(R.color.color_555555));
		}
	}

	/**
	 * Setup for topic pages: sets grade and fragment for draft routing and shows a fixed "发送"
	 * label in place of a count.
	 */
	public void setTopicData(int location, Context context, int grade, TopicArticleAllComment fragment, String commentColor){
		this.location = location;
		this.context = context;
		this.mGrade = grade;
		this.fragment = fragment;
		setBackGround(location,commentColor);
		findViewById(R.id.imageView_comment_icon).setVisibility(View.GONE);
		mComment_Count.setText("发送");
		mComment_Count.setTextColor(Color.parseColor("#c8c8c8"));
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public void setGrade(int grade) {
		this.mGrade = grade;
	}

	TopicArticleAllComment fragment = null;

	public void setFragment(TopicArticleAllComment fragment) {
		this.fragment = fragment;
	}

	/**
	 * fragmentUid only gates the grade 3 fragment draft branches in saveCommentMessage and
	 * getCommentMessage.
	 */
	public void setFragmentThreeCommentUid(String uid){
		this.fragmentUid = uid;
	}

	public void setUid(String uid){
		this.uid = uid;
	}

	public void setThreeCommentUid(String uid){
		this.threeUid = uid;
	}

	/**
	 * Stores the count and updates the label right away.
	 */
	public void setCount(int count) {
		this.count = count;
		setCommentCount(count);
	}

	/**
	 * In live mode this also closes the operation menu and emoji pager and clears the reply hint;
	 * the keyboard is hidden only if it is known to be shown.
	 */
	public void HideInputManager() {
		if(context instanceof LiveDetailActivity){
			if(operationMenu!=null && operationMenu.isShown())
				operationMenu.setVisibility(View.GONE);
			setPageHide();
			mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
			hint = null;
		}
		if (mComment_Edit != null&&mIsKeyboardShown) {
			AndroidUtil.hideSoftInput(context, mComment_Edit);
		}
		
	}
	
	
	/** 
	 * 隐藏软键盘
	 */  
	public void HideInputManagerTwo() {
		// Hides the keyboard with toggleSoftInput, so it acts only when the field is active in the
		// input method or showInput was used.
		if (mComment_Edit != null&&mIsKeyboardShown) {
			 InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
             if (imm.isActive(mComment_Edit)||isShowInput) {
            	 isShowInput = false;
            	 imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
 			}
		}
		
	}
	
	/**
	 * Set by showInput and consumed by HideInputManagerTwo.
	 */
	boolean isShowInput = false;
	/**
	 * Requests focus and shows the keyboard only for the four listed host types and only while it
	 * is hidden; other hosts get nothing here.
	 */
	public void showSoftInput() {
		if (mComment_Edit != null&&!mIsKeyboardShown) {
			if(context instanceof ArticleActivity){
				mComment_Edit.requestFocus();
            	AndroidUtil.showSoftInput((ArticleActivity)context, mComment_Edit);
			}else if(context instanceof PictureActivity){
        		mComment_Edit.requestFocus();
        		AndroidUtil.showSoftInput((PictureActivity)context, mComment_Edit);
        	}else if(context instanceof ComicPictureActivity){
        		mComment_Edit.requestFocus();
        		AndroidUtil.showSoftInput((ComicPictureActivity)context, mComment_Edit);
        	}else if(context instanceof TopicContentActivity){
        		mComment_Edit.requestFocus();
        		AndroidUtil.showSoftInput((TopicContentActivity)context, mComment_Edit);
        	}
		}
	}
	
	/**
	 * Unlike showSoftInput, this works for any host and marks isShowInput for a later
	 * HideInputManagerTwo.
	 */
	public void showInput(){
		isShowInput = true;
		mComment_Edit.requestFocus();
    	AndroidUtil.showSoftInput(context);
	}

	/**
	 * Returns null before onFinishInflate has found the field.
	 */
	public EditText getEditText() {
		if (mComment_Edit != null)
			return mComment_Edit;
		return null;
	}
	
	public String getContent() {
		if (mComment_Edit != null)
			return mComment_Edit.getText().toString();
		return "";
	}

	/**
	 * Drops all uid ownership and clears the article and topic page draft files; the fragment
	 * files are left for clearTopicAllFragmetText.
	 */
	public void clearText(){
		if(context==null)
			return;
		uid = "";
		threeUid = "";
		oneCommentUid = "";
		twoCommentUid = "";
		oneUid = "";
		isShowInput = false;
		SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear().apply();
		SharedPreferences prefs2 = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, 0);
		SharedPreferences.Editor editor2 = prefs2.edit();
		editor2.clear().apply();
		SharedPreferences prefs3 = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, 0);
		SharedPreferences.Editor editor3 = prefs3.edit();
		editor3.clear().apply();
	}

	/**
	 * type picks what to clear: 1 the article file, 2 and 3 the fragment or page file of that
	 * grade depending on whether a fragment is set.
	 */
	public void clearText(int type){
		if(context==null)
			return;
		if(type == 1){
			SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear().apply();
		}else if(type == 2){
			if(fragment!=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear().apply();
			}else{
				SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear().apply();
			}
		}else if(type == 3){
			if(fragment!=null){
			SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear().apply();
			}else{
				SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, 0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear().apply();
			}
		}
	}
	
	
	/**
	 * Clears only the fragment draft files and fragmentUid, which turns off the grade 3 fragment
	 * draft branch.
	 */
	public void clearTopicAllFragmetText(){
		if(context==null)
			return;
		isShowInput = false;
		fragmentUid = "";
		SharedPreferences prefs = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, 0);
		SharedPreferences.Editor editor2 = prefs.edit();
		editor2.clear().apply();
		SharedPreferences prefs3 = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, 0);
		SharedPreferences.Editor editor3 = prefs3.edit();
		editor3.clear().apply();
	}
	
	/**
	 * False when no pager exists, that is, outside live mode.
	 */
	public boolean pageShow(){
		if(pager==null)
			return false;
		return pager.isShown();
	}
	
	/**
	 * Also swaps the emoji button back to its emoji icon; emjio_img is set together with pager in
	 * setLiveData.
	 */
	public void setPageHide(){
		if(pager!=null&&pager.isShown()){
			pager.setVisibility(View.GONE);
			emjio_img.setImageResource(R.drawable.comment_live_emjio_selector);
		}
	}

	/**
	 * Builds one emoji page for live hosts from the string array R.array._1, resolving each name
	 * to a drawable of the same name in this package.
	 */
	void setData(){
		if(context!=null && context instanceof LiveDetailActivity){
			Resources resources = getResources();
			String packageName = context.getPackageName();
			String[] names = resources.getStringArray(R.array._1);
			ArrayList<EmjioBean> beans = new ArrayList<EmjioBean>();
			EmjioBean bean = new EmjioBean();
			ArrayList<Emjio> emjios = new ArrayList<Emjio>();
			for (int i = 0; i < names.length; i++) {
				Emjio emjio = new Emjio();
				emjio.messageImagePackageId = "1";
				emjio.messageImageId = names[i];
				// getIdentifier returns 0 when no drawable has that name.
				emjio.resId = resources.getIdentifier(names[i], "drawable", packageName);
				emjios.add(emjio);
			}
			bean.list = emjios;
			beans.add(bean);
			// Needs the live activity's fragment manager because the pager pages are fragments.
			EmjioAdapter adapter = new EmjioAdapter(((LiveDetailActivity)context).getSupportFragmentManager(), beans);
			pager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both send buttons report the same id, so the host handles one send case.
		case R.id.comment_menu_commit:
		case R.id.comment_live_commit:
			if(onclickListener!=null){
				onclickListener.setCommentOnClickListener(R.id.comment_menu_commit);
			}
			break;
		// Tapping the count area is passed to the host as its own id.
		case R.id.comment_menu_commit_num_l:
			if(onclickListener!=null){
				onclickListener.setCommentOnClickListener(R.id.comment_menu_commit_num_l);
			}
			break;
		// The photo and camera buttons close the menu first and start their flows; results come
		// back through onActivityResult.
		case R.id.open_photo_button:
			operationMenu.setVisibility(View.GONE);
			pickPhoto();
			break;
		case R.id.open_camera_button:
			operationMenu.setVisibility(View.GONE);
			takePhoto();
			break;
		// Toggles between the emoji pager and the keyboard and notifies the host first.
		case R.id.emjio_img:
			editInputFocusListener.changeTab();
			if(pager.isShown()){
				setPageHide();
				showInput();
			}else{
				if(operationMenu!=null && operationMenu.isShown())
					operationMenu.setVisibility(View.GONE);
				AndroidUtil.hideSoftInput(context, mComment_Edit);
				emjio_img.setImageResource(R.drawable.comment_live_keyboard_selector);
				// With the keyboard already hidden (isHide false) the pager shows at once;
				// otherwise it shows 100 ms later, after the hide request.
				if(!isHide)
					pager.setVisibility(View.VISIBLE);
				else{
					getHandler().postDelayed(new Runnable() {
						@Override
						public void run() {
							pager.setVisibility(View.VISIBLE);
						}
					},100);
				}

			}
			break;
		// Without an image the button toggles the photo and camera menu and tells the host.
		case R.id.comment_add_image://+
			if(!isAddImage){
				if(operationMenu.isShown())
					operationMenu.setVisibility(View.GONE);
				else
					operationMenu.setVisibility(View.VISIBLE);
				if(onclickListener!=null){
					onclickListener.setCommentOnClickListener(R.id.comment_add_image);
				}
			}else{//有图片预览时
				// With an image attached, this detaches it; the reply state ends too if no text
				// remains.
				isAddImage = false;
				if(mComment_Edit.getText().toString().trim().isEmpty())
					isReply = false;
				updateAddOrClearImageButton();
			}

			break;
		// Removes the attachment, resets the hint when no text is left, deletes a camera file and
		// updates the buttons.
		case R.id.comment_clear_image://x
			isAddImage = false;
			if(mComment_Edit.getText().toString().trim().isEmpty()) {
				isReply = false;
				mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
			}
			deletePreviewFile();//移除预览图片
			updateAddOrClearImageButton();
			break;
		default:
			break;
		}
	}
	
	public void setCommentOnClickListener(CommentOnClickListener onclickListener){
		this.onclickListener = onclickListener;
	}
	
	public void setHideInputManagerListener(HideInputManagerListener onListener){
		this.onListener = onListener;
	}

	/**
	 * Clears child views and releases backgrounds and listeners when the bar leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		removeAllViews();
		DestoryView();
		super.onDetachedFromWindow();
	}
	
	/**
	 * Uses the fields rather than lookups, so it still works after removeAllViews.
	 */
	private void DestoryView(){
		if(mComment_Count_l!=null)
			mComment_Count_l.setBackgroundResource(0);
		if(mComment_Edit!=null)
			mComment_Edit.setBackgroundResource(0);
		if(mComment_Comment!=null)
			mComment_Comment.setBackgroundResource(0);
		if(emjio_img!=null)
			emjio_img.setImageResource(0);
		if(comment_menu!=null)
			comment_menu.setOnKeyboardStateChangedListener(null);
		onclickListener = null;
		
	}

	/**
	 * Boxes the tracked keyboard flag, which is updated by the keyboard-state listener.
	 */
	public Boolean isKeyboardShown() {
		return mIsKeyboardShown;
	}

	/**
	 * Receives the keyboard state after every show and handled hide.
	 */
	public interface HideInputManagerListener {
		public void setHideInputManagerListener(boolean mIsShowKeyBorad);
	}
	
	/**
	 * Receives the id of the tapped control; the two send buttons share one id.
	 */
	public interface CommentOnClickListener {
		public void setCommentOnClickListener(int view);
	}

	/**
	 * Live-only views, null until setLiveData runs.
	 */
	TextView commit;
	ViewPager pager;
	/**
	 * Setup for live hosts: looks up the image, emoji and send views, hides the count area, and
	 * fills the emoji pager.
	 */
	public void setLiveData(int location, String articleId, int count, Context context, String commentColor) {
		this.location=location;
		this.mArticleId = articleId;
		this.count = count;
		this.context = context;

		setBackGround(location,commentColor);
		setCommentCount(count);
		// The send button look is set before the live views exist, using the current text.
		isHaveTextChangeBg(location,mComment_Edit.getText().toString().trim().isEmpty());
		mComment_Add_Image = (ImageView) findViewById(R.id.comment_add_image);
		mComment_Image = (ImageView) findViewById(R.id.comment_image);
		mComment_Clear_Image = (ImageView) findViewById(R.id.comment_clear_image);
		emjio_img = (ImageView) findViewById(R.id.emjio_img);
		pager = (ViewPager) findViewById(R.id.emjio_pager);
		commit =(TextView )findViewById(R.id.comment_live_commit);
		commit.setTextColor(getResources().getColor(R.color.color_bababa));
		commit.setVisibility(View.VISIBLE);
		// The live send button reports through onClick like the standard one.
		commit.setOnClickListener(this);

		findViewById(R.id.comment_live_line).setVisibility(View.VISIBLE);
		findViewById(R.id.commit_r).setVisibility(View.GONE);
		mComment_Count_l.setVisibility(View.GONE);
		mComment_Comment.setVisibility(View.VISIBLE);
		mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
		mComment_Add_Image.setVisibility(View.VISIBLE);
		mComment_Image.setVisibility(View.GONE);
		emjio_img.setVisibility(View.VISIBLE);
		mComment_Add_Image.setOnClickListener(this);
		mComment_Clear_Image.setOnClickListener(this);
		emjio_img.setOnClickListener(this);
		// Fills the pager now that pager has been found.
		setData();
	}


	/**
	 * 更新添加或是清除图片按钮
	 */
	public void updateAddOrClearImageButton() {
		// The preview and remove buttons show only while an image is attached; the add button
		// becomes INVISIBLE, keeping its space.
		if (isAddImage) {
			mComment_Clear_Image.setVisibility(View.VISIBLE);
			mComment_Image.setVisibility(View.VISIBLE);
			mComment_Add_Image.setVisibility(View.INVISIBLE);
		} else {
			mComment_Clear_Image.setVisibility(View.GONE);
			mComment_Image.setVisibility(View.GONE);
			mComment_Add_Image.setVisibility(View.VISIBLE);
		}
		// Attachment state changes the send button look, so it is refreshed here.
		isHaveTextChangeBg(location,mComment_Edit.getText().toString().trim().isEmpty());
	}

	/**
	 * 移除预览图和评论
	 */
	public void clearPreviewAndComment() {
		// Resets everything after a send: image, text, hint and reply state.
		setAddedImage(false);
		getEditText().setText("");
		getEditText().setHint(getResources().getString(R.string.live_say_words));
		hint = null;
		updateAddOrClearImageButton();
		if(isReply)
			setReply(false);
		SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		// The text was just emptied, so nothing is put back and the article draft file ends up
		// empty.
		String commentMsg = mComment_Edit.getText().toString();
		if(!TextUtils.isEmpty(commentMsg))
			editor.putString(mArticleId, commentMsg);
		editor.apply();
	}

	/**
	 * Same reset as clearPreviewAndComment, but only when the field has no text.
	 */
	public void clearEmjioPreviewAndComment(){
		//仅在输入框为空时清除
		if(StringUtil.isEmpty(mComment_Edit.getText().toString())){
			setAddedImage(false);
			getEditText().setText("");
			getEditText().setHint(getResources().getString(R.string.live_say_words));
			hint = null;
			updateAddOrClearImageButton();
			if(isReply)
				setReply(false);
			SharedPreferences prefs = context.getSharedPreferences(PREF_EDIT, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			String commentMsg = mComment_Edit.getText().toString();
			if(!TextUtils.isEmpty(commentMsg))
				editor.putString(mArticleId, commentMsg);
			editor.apply();
		}
	}

	/**
	 * 移除预览图
	 */
	public void deletePreviewFile() {
		// Deletes the camera temp file. After a 2002 result cameraTempFile is the picked file's
		// path, which is only released and not deleted.
		if (cameraTempFile != null && cameraTempFile.exists()) {
			if (!isPickedFile)
				FileUtil.deleteFileTree(cameraTempFile);
			cameraTempFile = null;
		}
	}

	/**
	 * True after setImageBitmap until the image is removed.
	 */
	public boolean isAddedImage() {
		return isAddImage;
	}

	public void setAddedImage(boolean hasAddedImage) {
		this.isAddImage = hasAddedImage;
	}


	public boolean isReply() {
		return isReply;
	}

	/**
	 * Captures the current hint, so setHint must be called before this for the reply hint to be
	 * restored later.
	 */
	public void setReply(boolean isReply) {
		this.isReply = isReply;
		hint = mComment_Edit.getHint().toString();
	}

	/**
	 * Creates an empty file with a random name in the photo folder and passes it to the host's
	 * camera task; a failed createNewFile is only logged.
	 */
	private void takePhoto() {
		cameraTempFile = new File(FileUtil.instance().getSavePhotoDir().getAbsolutePath()
				+ "/viva_comment_icon" + random.nextInt() + ".png");
		isPickedFile = false;
		// A random number repeated by chance reuses the existing file.
		if (!cameraTempFile.exists()) {
			try {
				cameraTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(context!=null && context instanceof BaseFragmentActivity){
			((BaseFragmentActivity) context).cameraTask(cameraTempFile, 5);
		}
	}

	/**
	 * Gives the host's storage task a new empty list; the chosen paths are added to it in
	 * onActivityResult.
	 */
	private void pickPhoto() {
		list = new ArrayList<>();
		if(context!=null && context instanceof BaseFragmentActivity){
			((BaseFragmentActivity)context).storageTask(list, 5);
		}
	}

	/**
	 * The host must pass its results here. Code 2001 uses cameraTempFile from takePhoto; code 2002
	 * uses the first path in "photo_list".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The image is shown only if cameraTempFile exists as a regular file.
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			if(cameraTempFile!=null){
				if(!cameraTempFile.isFile())
					return;
			}else
				return;
			setImageBitmap(cameraTempFile.getAbsolutePath());
		} else if (requestCode == 2002 && data != null && data.hasExtra("photo_list")) {
			// Expects list to have been created by pickPhoto.
			list.addAll(data.getStringArrayListExtra("photo_list"));
			// Only the first returned path becomes the attachment.
			cameraTempFile = new File(list.get(0));
			isPickedFile = true;
			// The shared path list in VivaApplication.config is emptied once the path has been
			// taken.
			VivaApplication.config.mPhotoPathList.clear();
			setImageBitmap(list.get(0));
		}
	}

	/**
	 * Network URLs load at their own size; local paths are decoded at 70dp square. Either way the
	 * attachment is marked and the buttons update.
	 */
	private void setImageBitmap(String path){
		int size = Utils.dip2px(context,70);
		if (URLUtil.isNetworkUrl(path)) {
			GlideUtil.loadImage(context, path, 1.0f, 0, mComment_Image, null);
		} else {
			GlideUtil.loadImage(context, path, 1.0f, 0, mComment_Image, null, size, size);
		}
		isAddImage = true;
		updateAddOrClearImageButton();
	}

	public File getCameraTempFile() {
		return cameraTempFile;
	}

	/**
	 * Picker results waiting for setContentText, and the contacts from them still to be inserted
	 * into the text.
	 */
	private List<ContactsInfo> tempList;
	private List<ContactsInfo> tempContactsList;
	private final String SELECTED_CHAR = "\u2005"; //@XX后面的一个符号
	/**
	 * Caret position when "@" was typed, moved by setContent as characters before it are deleted.
	 */
	private int cursorIndex;
	/**
	 * Suppresses atAction while set.
	 */
	private boolean isDeleteChar = false;

	/**
	 * Opens the contact picker when the character before the caret is "@". It only runs while
	 * mIsKeyboardShown is true and no delete is in progress. isDeleteChar is always reset at the
	 * end.
	 */
	private void atAction( final Editable s) {
		/**   @格式说明（特殊编码）
		 *    @XX + "\u2005"
		 */
		if(mIsKeyboardShown){ // 键盘弹起以后监听实现所以加此判断
			if(!isDeleteChar){
				int curIndex = mComment_Edit.getSelectionStart();//获取当前光标位置
				VivaLog.d("ArticleCommentBar——afterTextChanged",s+";"+curIndex);
				if(s.length() > 0){
					if(s.length() >= curIndex){
						// At caret 0 the first character is checked instead, which setContent
						// matches by deleting at index 0.
						char lastChar;
						if(curIndex>0)
							lastChar = s.charAt(curIndex-1);
						else//光标位置为零时取第一个字符
							lastChar = s.charAt(0);
						// Only a typed "@" before the caret opens the picker.
						if(lastChar=="@".charAt(0)){
							cursorIndex = mComment_Edit.getSelectionStart();
							// Hiding the keyboard can reset mGrade in the hide handler, so the
							// grade is saved first in mTempGrade.
							HideInputManagerTwo();
							mTempGrade = mGrade;
							Intent intent = new Intent(getContext(),ContactListActivity.class);
							// This list is the one stored in atContactsListMap, so removals below
							// also change the stored list.
							List<ContactsInfo> tempList = getContactList(mGrade);
							if(tempList==null)
								tempList = new ArrayList<ContactsInfo>(0);
							else if(tempList.size()>0){
								String text = mComment_Edit.getText().toString();
								for(int i=0;i<tempList.size();i++){
									ContactsInfo temp =  tempList.get(i);
									// Drops contacts whose "@name" plus separator token is no
									// longer in the text; i-- keeps the loop from skipping the
									// element that slides into the removed slot.
									if(!text.contains("@"+temp.getNickName()+SELECTED_CHAR)){
										tempList.remove(temp);
										i--;
									}
								}
							}
							VivaLog.e("SELECTED_CONTACTS-1",tempList.size()+"");
							// The picker opens with request code 100 and gets the still-present
							// selections.
							intent.putExtra("selected_contacts", (Serializable)tempList);
							((Activity)getContext()).startActivityForResult(intent,100);
						}
					}
				}
			}
		}
		isDeleteChar=false;
	}

	/**
	 * Called with the picker result; a null list reuses the stored list for the saved grade, so
	 * nothing changes.
	 */
	public void setCommentText(List<ContactsInfo> list) {
		if(list==null)
			tempList = getContactList(mTempGrade);
		else{
			tempList = list;
			VivaLog.e("SELECTED_CONTACTS-2",tempList.size()+"");
		}

		// For 500 ms atAction is held off. The runnable then restores mGrade and calls
		// showSoftInput, and the focus gain leads to getCommentMessage and setContentText, which
		// consumes tempList.
		isDeleteChar=true;
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mGrade = mTempGrade;
				showSoftInput();
				isDeleteChar=false;
			}
		},500);

	}

	/**
	 * Reconciles the text with the new selection: collects contacts to insert, removes the typed
	 * "@" when inserting, removes tokens of dropped or renamed contacts, and stores the new list
	 * for mGrade.
	 */
	private StringBuilder setContent(List<ContactsInfo> list,StringBuilder sb) {
		List<ContactsInfo> contactList = getContactList(mGrade);
		if(list!=null && list.size()>0){
			if(contactList==null){
				contactList = new ArrayList<ContactsInfo>(0);
			}
			// Holds contacts that are new or whose nickname changed; they are inserted by
			// setContentText.
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> updateNameList = null;
			for (ContactsInfo contactsInfo : list) {
				if(!contactList.contains(contactsInfo))
					tempContactsList.add(contactsInfo);
				else{
					for (ContactsInfo contactsInfo2 : contactList) {
						// An equal contact with a different nickname counts as renamed: the new
						// name is inserted and the old token is queued for removal.
						if(contactsInfo2.equals(contactsInfo) && !contactsInfo2.getNickName().equals(contactsInfo.getNickName())){
							tempContactsList.add(contactsInfo);
							if(updateNameList==null)
								updateNameList = new ArrayList<ContactsInfo>(3);
							updateNameList.add(contactsInfo2);
							VivaLog.d("update_nickname-1",contactsInfo.getNickName());
							break;
						}
					}
				}
			}
			if(tempContactsList.size()>0){
				// Deletes the "@" typed before opening the picker. Caret at or past the end
				// removes the last character, caret inside removes the one before it, and caret 0
				// removes the first.
				if(cursorIndex!=0 && cursorIndex>=sb.length()){
					sb.delete(sb.length()-1, sb.length());
					cursorIndex = sb.length();
				}else if(cursorIndex>0){
					sb.delete(cursorIndex-1, cursorIndex);
					cursorIndex-=1;
				}else{
					sb.delete(cursorIndex,1);
					cursorIndex=0;
				}
			}
			// Tokens of contacts left out of the new selection are removed, and the caret moves
			// back when a token sat before it. Example: stored [Ann, Bob], picked [Ann] removes
			// Bob's token.
			for (ContactsInfo contactsInfo : contactList) {
				if(!list.contains(contactsInfo)){
					String contact = "@"+contactsInfo.getNickName()+SELECTED_CHAR;
					int indexOf = sb.indexOf(contact);
					sb.delete(indexOf,indexOf+contact.length());
					if(indexOf<cursorIndex)
						cursorIndex-=contact.length();
				}
			}
			if(updateNameList!=null){
				for (ContactsInfo contactsInfo : updateNameList) {
					String contact = "@"+contactsInfo.getNickName()+SELECTED_CHAR;
					int index = sb.indexOf(contact);
					if(index!=-1){
						sb.delete(index,index+contact.length());
						if(index<cursorIndex)
							cursorIndex-=contact.length();
					}
					VivaLog.d("update_nickname-2",sb);
				}
			}
			// The picked list replaces the grade's stored list.
			removeContactList(mGrade);
			saveContactList(list, mGrade);
		}else{
			// An empty or null selection removes every stored contact token and the grade's entry.
			if(contactList!=null && contactList.size()>0){
				for (ContactsInfo contactsInfo : contactList) {
					String contact = "@"+contactsInfo.getNickName()+SELECTED_CHAR;
					int indexOf = sb.indexOf(contact);
					if(indexOf!=-1){
						sb.delete(indexOf,indexOf+contact.length());
						if(indexOf<cursorIndex)
							cursorIndex-=contact.length();
					}
				}
				removeContactList(mGrade);
			}
		}
		return sb;
	}

	/**
	 * Never null; an empty list is returned without being stored.
	 */
	public List<ContactsInfo> getAtContactsList(){
		List<ContactsInfo> list = getContactList(mGrade);
		if(list==null)
			list = new ArrayList<ContactsInfo>(0);
		return list;
	}

	/**
	 * Selected "@" contacts per grade, so different comment levels keep their own selections.
	 */
	private Map<Integer,List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);
	public List<ContactsInfo> getContactList(int type){
		return atContactsListMap.get(type);
	}
	public void removeContactList(int type){
		atContactsListMap.remove(type);
	}
	/**
	 * A null list is ignored, leaving any existing entry in place.
	 */
	public void saveContactList(List<ContactsInfo> list,int type){
		if(list==null)
			return;
		VivaLog.e("SELECTED_CONTACTS-3",list.size()+"");
		atContactsListMap.put(type, list);
	}

}
