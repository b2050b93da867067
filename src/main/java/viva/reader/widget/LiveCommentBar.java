/*
 * A comment input bar that adapts its look and behaviour to the activity hosting it. It saves and
 * restores drafts in SharedPreferences when the edit box loses or gains focus. It follows
 * soft-keyboard visibility through KeyboardListenRelativeLayout callbacks and keeps @-mention
 * contact lists for each comment grade. In the live room it also runs an emoji pager, a gift
 * button, a send button whose colour reflects whether there is something to send, and one image
 * attachment from the camera or gallery. After inflation the host must call setLiveData, setData
 * or setTopicData, forward onActivityResult, and pass picked contacts back through setCommentText.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.liveroom.activity.LiveDetailActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.emjio.Emjio;
import viva.reader.widget.emjio.EmjioAdapter;
import viva.reader.widget.emjio.EmjioBean;

/**
 * The bar is its own click listener for every button it wires up, and onClick dispatches on the
 * clicked view's id.
 */
public class LiveCommentBar extends RelativeLayout implements
View.OnClickListener{

	/**
	 * These two buttons also act as image previews: setImageBitmap loads the chosen picture into
	 * one of them, and updateAddOrClearImageButton puts its icon back.
	 */
	private ImageView openPhoto, openCamera;
	/**
	 * Draft file for first-level comments, keyed by article id. saveCommentMessage clears the
	 * whole file before writing, so it holds at most one draft.
	 */
	private final static String PREF_EDIT = "article_pref_edit";
	/**
	 * The grade-two and grade-three files are keyed by the grade number as a string. The FRAGMENT
	 * variants are used instead whenever a TopicArticleAllComment fragment is set.
	 */
	private final static String PREF_TOPIC_TWO_EDIT = "topic_article_two_pref_edit";
	private final static String  PREF_TOPIC_THREE_EDIT = "topic_article_three_pref_edit";
	private final static String  PREF_TOPIC_FRAGMENT_TWO_EDIT = "topic_article_fragment_two_pref_edit";
	private final static String  PREF_TOPIC_FRAGMENT_THREE_EDIT = "topic_article_fragment_three_pref_edit";
	/**
	 * Used as the SharedPreferences key for the first-level draft.
	 */
	private String mArticleId;
	private LiveCommentBar bar;
	private EditText mComment_Edit;
	/**
	 * Keyboard show and hide events arrive from this layout's listener.
	 */
	private KeyboardListenRelativeLayout comment_menu;

	/**
	 * True between a SHOW and the following HIDE event. It gates showSoftInput, HideInputManager
	 * and HideInputManagerTwo.
	 */
	private boolean mIsKeyboardShown = false;
	/**
	 * 背景的位置
	 */
	private int location = 0;
	
	/**
	 * Day backgrounds for ordinary hosts. black_layout is used for picture and comic hosts.
	 */
	private final static int[] white_layout = {
		R.drawable.comment_send_day_one, R.drawable.comment_send_day_two,
		R.drawable.comment_send_day_three, R.drawable.comment_send_day_four,
		R.drawable.comment_send_day_five
	};
	
	private final static int[] black_layout = {
		R.drawable.comment_send_night_one, R.drawable.comment_send_night_two,
		R.drawable.comment_send_night_three, R.drawable.comment_send_night_four,
		R.drawable.comment_send_night_five
	};
	
	private final static int[] white_layout_for_community_comment_fragment = {
		R.drawable.channel_default, R.drawable.comment_send_day_two,
		R.drawable.comment_send_day_three, R.drawable.comment_send_day_four,
		R.drawable.comment_send_day_five
	};

	/**
	 * Every instanceof branch in the class tests this field. Each setData variant replaces it, so
	 * the last context passed in decides the behaviour.
	 */
	private Context context;
	private CommentOnClickListener onclickListener;
	private HideInputManagerListener onListener;
	private ImageView mComment_Clear_Camera_Image;
	private ImageView mComment_Clear_Photo_Image;
	private ImageView gift_img;
	private ImageView emjio_img;
	private View emjioLine;
	/**
	 * isAddImage says whether an image is attached. addImageType keeps the last source chosen even
	 * after the image is cleared, so updateAddOrClearImageButton knows which clear icon and
	 * preview to reset.
	 */
	private boolean isAddImage = false;
	private int addImageType = 0; //0 是初始化值，2001代表camera，2002代表photo
	private boolean isReply = false;
	/**
	 * For the camera this is a temp file supplied by FileUtil. For the gallery it wraps the first
	 * picked path.
	 */
	private File cameraTempFile = null;
	/**
	 * Created fresh by pickPhoto. onActivityResult adds the returned gallery paths to it.
	 */
	private ArrayList<String> list;
	/**
	 * These values serve both as request codes matched in onActivityResult and as the values
	 * stored in addImageType.
	 */
	private final int SELECT_PIC_BY_TACK_PHOTO = 2001; // 拍照获取图片
	private final int SELECT_PIC_BY_PICK_PHOTO = 2002 ; // 从相册中选择
	private Random random = new Random();
	/**
	 * 软键盘是否弹出
	 */
	boolean isHide = false;
	/**
	 * The reply hint captured by setReply. It is re-applied on the next keyboard show in the live
	 * room and cleared 700 ms after a hide if the keyboard has not come back.
	 */
	String hint;
	TextView commit;
	 /**
     * 设置监听器
     *
     * @param listener
     */
    public void setEditInputFocusListener(EditInputFocusListener listener) {
        // The live-room focus listener and the emoji button call changeTab on this listener
        // without a null check, so a live-room host sets it first.
        this.editInputFocusListener = listener;
    }

    /**
     * 输入框获取焦点变换Tab
     */
    private EditInputFocusListener editInputFocusListener;

    /**
     * 输入框获取焦点变换Tab
     */
    public interface EditInputFocusListener {
        void changeTab();
    }

	/**
	 * Both constructors only store the context. Views are looked up in onFinishInflate and
	 * setLiveData.
	 */
	public LiveCommentBar(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	public LiveCommentBar(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Looked up only in setLiveData, so it stays null for other hosts. pageShow and setPageHide
	 * check for null; the emoji click handler does not.
	 */
	ViewPager pager;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode())
			return;

		bar = (LiveCommentBar) findViewById(R.id.live_comment_bar);
		mComment_Edit = (EditText) findViewById(R.id.comment_menu_edit);
		comment_menu = (KeyboardListenRelativeLayout) findViewById(R.id.comment_menu_layout);
		
		final RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Forces the bar to full width and content height, whatever the inflating XML declared.
		bar.setLayoutParams(para);
		this.openPhoto = (ImageView) findViewById(R.id.open_photo_button);
		this.openCamera = (ImageView) findViewById(R.id.open_camera_button);
		openPhoto.setOnClickListener(this);
		openCamera.setOnClickListener(this);
		comment_menu.setOnClickListener(this);
		// Long-click stays off until the keyboard SHOW event turns it back on, and the HIDE event
		// turns it off again.
		mComment_Edit.setLongClickable(false);
		versionSDKINT();
		setOnKeyboardStateChangedListener();
		
		// commit is null until setLiveData runs, so this watcher changes nothing for other hosts.
		mComment_Edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean isNull = false;
				// Trimming makes text that is only whitespace count as empty.
				if (s.toString().trim().isEmpty()) {
					isNull = true;
				} else {
					isNull = false;
				}
				if (commit != null) {
					// The send text is grey only when the text is blank and no clear icon is
					// showing. For example, "  " with a photo attached still gives the dark
					// colour, because the image alone can be sent.
					if (isNull) {
						if (mComment_Clear_Photo_Image.getVisibility()==View.VISIBLE||mComment_Clear_Camera_Image.getVisibility()==View.VISIBLE) {
							commit.setTextColor(getResources().getColor(R.color.color_333333));
						} else {
							commit.setTextColor(getResources().getColor(R.color.color_bababa));
						}
					}else{
						commit.setTextColor(getResources().getColor(R.color.color_333333));
					}
				}
			}
		});
		
		// Gaining focus restores a draft through getCommentMessage, and losing focus stores the
		// current text through saveCommentMessage. The delete flag is reset each time so a stale
		// backspace state does not carry over.
		mComment_Edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isDeleteChar = false;
				if (LiveCommentBar.this.context == null) {
					return;
				}
				if(hasFocus) {
					getCommentMessage(context);
					// In the live room, focus also raises the keyboard if needed and tells the
					// host to switch tabs.
					if (context instanceof LiveDetailActivity) {
						if (!mIsKeyboardShown) {
							showSoftInput();
						}
						editInputFocusListener.changeTab();
					}
				} else {
					saveCommentMessage(context);
				}
			}
		});
		
		mComment_Edit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hiding the emoji pager before taking focus stops the pager and the keyboard from
				// showing together. Returning false lets the EditText still handle the touch, for
				// example to place the cursor.
				if (context instanceof LiveDetailActivity) {
					setPageHide();
					mComment_Edit.requestFocus();
				}
				
				return false;
			}
		});
		
		/**
		 * 监听退格键
		 */
		mComment_Edit.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_DEL) {
					if(event.getAction()==KeyEvent.ACTION_DOWN) {
						isDeleteChar = true;
						int index = mComment_Edit.getSelectionStart();
						String content = mComment_Edit.getText().toString();
						
						if(index > 0) {
							char c = content.substring(index-1, index).charAt(0);
							if ("\u2005".equals(String.valueOf(c))) {
								//获取在当前编辑框@联系人列表
								List<ContactsInfo> contactList = getContactList(mGrade);
								// With no stored mentions for this grade, only the normal
								// backspace happens.
								if (contactList == null) {
									return false;
								}
								String nickName;
								int start;
								for (ContactsInfo contactsInfo : contactList) {
									nickName = contactsInfo.getNickName();
									start = content.indexOf(nickName);
									int end =  start + nickName.length() + 1;
									if (end == index) {
										// The loop breaks right after the removal, so the for-each
										// never continues over the list it just changed.
										contactList.remove(contactsInfo);
										mComment_Edit.getText().delete(start, end);
										break;
									}
								}
							}
						}
						VivaLog.d("ArticleCommentBar——onKey", mComment_Edit.getText());
					} else if(event.getAction()==KeyEvent.ACTION_UP) {
						isDeleteChar = false;
					}
					VivaLog.d("KEYCODE_DEL", event.getAction()+","+isDeleteChar);
				}
				return false;
			}
		});
	}

	/**
	 * 屏蔽输入框文本选择时的操作菜单
	 */
	private void versionSDKINT() {
		// setCustomSelectionActionModeCallback exists from API 11. Returning false from
		// onCreateActionMode stops the text-selection menu from appearing.
		if(Build.VERSION.SDK_INT >= 11) {
			mComment_Edit.setCustomSelectionActionModeCallback(new ActionMode.Callback(){
				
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
	}
	
	/**
	 * 设置监听器监听软键盘隐藏事件
	 */
	private void setOnKeyboardStateChangedListener() {
		comment_menu.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// -2：软键盘隐藏，-3：软键盘弹出
				if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_HIDE && isHide) {
					// clearFocus runs before any text is wiped below, so the focus listener saves
					// the draft while the text is still there.
					mComment_Edit.setLongClickable(false);
					versionSDKINT();
					mComment_Edit.clearFocus();
					if (LiveCommentBar.this.context instanceof LiveDetailActivity) {
						// If the keyboard is not shown again within 700 ms (isHide still false),
						// the reply hint is dropped. A quick hide and show keeps it.
						mComment_Edit.getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isHide) {
									hint = null;
								}
							}
						}, 700);
						// The default prompt comes back only when nothing is pending. Attached
						// images or typed text keep the reply state.
						if (!isAddImage && mComment_Edit.getText().toString().trim().isEmpty()) {
							isReply = false;
							mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
						}
					} else {
						// For hosts other than the live room, each hide empties the box. The draft
						// was already stored by the clearFocus above.
						mComment_Edit.setText("");
						mComment_Edit.setHint(getResources().getString(R.string.i_say_words));
					}
					mIsKeyboardShown = false;
					isHide = false;
					if (onListener != null) {
						onListener.setHideInputManagerListener(mIsKeyboardShown);
					}
				} else if (state == KeyboardListenRelativeLayout.KEYBOARD_STATE_SHOW) {
					// Re-enables long-click and records that the keyboard is visible, so the next
					// HIDE event is handled.
					mComment_Edit.setLongClickable(true);
					mIsKeyboardShown = true;
					isHide = true;
					if (onListener != null) {
						onListener.setHideInputManagerListener(mIsKeyboardShown);
					}
					if (context instanceof LiveDetailActivity) {
						// Re-applies a reply hint captured by setReply, unless it is just the
						// default prompt.
						if (!StringUtil.isEmpty(hint) && !hint.equals(getResources().getString(R.string.live_say_words))) {
							isReply = true;
							mComment_Edit.setHint(hint);
						}
					}
				}
			}
		});
	}
 
	/**
	 * 根据不同的主题设置背景色
	 * @param location 背景的位置
	 * @param color    更改边框背景色
	 */
	public void setBackGround(int location, String color) {
	    // Picture and comic hosts use the night array and other non-live hosts the day array. The
	    // live room sets one fixed drawable on the wrapper layout and ignores location.
	    if (context instanceof PictureActivity
                || context instanceof ComicPictureActivity) {
            mComment_Edit.setBackgroundResource(black_layout[location]);
        } else {
        	if (context instanceof LiveDetailActivity) {
        		findViewById(R.id.comment_editext_layout).setBackgroundResource(R.drawable.comment_live_send);
        	} else {
        		mComment_Edit.setBackgroundResource(white_layout[location]);
        	}
		}
		
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse. A null or
		// empty color leaves the background unchanged.
		if (!TextUtils.isEmpty(color)) {
			comment_menu.setBackgroundColor(Color.parseColor(color));
		}
	}

	/**
	 * 设置活动下的评论的数据
	 * @param articleId
	 * @param context
	 */
	public void setLiveData(String articleId, Context context) {
		// Must run before any live-room interaction: it finds the views that onClick, the
		// TextWatcher and updateAddOrClearImageButton use, and those stay null otherwise. The send
		// text starts grey because the box starts empty.
		this.location = 0;//标识只有一个评论区
		mArticleId = articleId;
		this.context = context;
		setBackGround(location, "#ffffff");
		mComment_Clear_Camera_Image = (ImageView) findViewById(R.id.comment_clear_camera_image);
		mComment_Clear_Photo_Image = (ImageView) findViewById(R.id.comment_clear_photo_image);
		gift_img = (ImageView) findViewById(R.id.gift_img);
		emjio_img = (ImageView) findViewById(R.id.emjio_img);
		emjioLine = findViewById(R.id.emjio_line);
		pager = (ViewPager) findViewById(R.id.emjio_pager);
		commit = (TextView) findViewById(R.id.comment_live_commit);
		commit.setTextColor(getResources().getColor(R.color.color_bababa));
		commit.setVisibility(View.VISIBLE);
		commit.setOnClickListener(this);
		findViewById(R.id.comment_live_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.comment_live_line).setVisibility(View.VISIBLE);
		mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
		emjio_img.setVisibility(View.VISIBLE);
		mComment_Clear_Camera_Image.setOnClickListener(this);
		mComment_Clear_Photo_Image.setOnClickListener(this);
		gift_img.setOnClickListener(this);
		emjio_img.setOnClickListener(this);
		// Builds the emoji pager. This needs the pager lookup above to have run first.
		setData();
	}
	
	/**
	 * 设置数据，做到代码和xml复用，所有栏目下包括详情、专题相关等等评论的数据设置
	 * @param location
	 * @param articleId
	 * @param grade
	 * @param context
	 * @param color
	 */
	public void setData(int location, String articleId, int grade, Context context, String color) {
		// Picture and comic hosts also get night colours for the divider, the text and the hint.
		this.location = location;
		mArticleId = articleId;
		this.context = context;
		setBackGround(this.location, color);
		if (this.context instanceof PictureActivity  
		 || context instanceof ComicPictureActivity) {
			findViewById(R.id.comment_menu_line).setBackgroundResource(R.color.night_line);
		 }

		if (this.context instanceof PictureActivity  
				 || context instanceof ComicPictureActivity) {
				mComment_Edit.setTextColor(context.getResources().getColor(R.color.night_005));
		 }
		if (this.context instanceof PictureActivity  
				 || context instanceof ComicPictureActivity) {
				mComment_Edit.setHintTextColor(context.getResources().getColor(R.color.color_555555));
		 }
	}

	/**
	 * 设置专题下的评论
	 * @param location 1,2.3
	 * @param context
	 * @param grade 1,2,3
	 * @param color
	 */
	public void setTopicData(int location, Context context, int grade, TopicArticleAllComment fragment, String color) {
		// Grade and fragment decide which draft file getCommentMessage reads and which file
		// clearText(int) clears.
		this.location = location;
		this.context = context;
		this.mGrade = grade;
		this.fragment = fragment;
		setBackGround(this.location, color);
	}

	/**
	 * 设置当前评论区
	 */
	public void setLocation(int location) {
		this.location = location;
	}

	/**
	 * 设置当前评论区的级数
	 */
	int mGrade = -1;
	/**
	 * Selects the mention list and the draft branch. The default -1 matches none of the topic
	 * branches in getCommentMessage.
	 */
	public void setGrade(int grade) {
		mGrade = grade;
	}

	/**
	 * 专题下的兴趣频道的第三层
	 */
	TopicArticleAllComment fragment = null;
	/**
	 * A non-null fragment switches grade-two and grade-three drafts to the FRAGMENT preference
	 * files.
	 */
	public void setFragment(TopicArticleAllComment fragment) {
		this.fragment = fragment;
	}

	/**
	 * 评论的三级回复的评论人id
	 */
	String fragmentUid= "";
	/**
	 * 设置兴趣频道下的三级的第三人id
	 * @param uid
	 */
	public void setFragmentThreeCommentUid(String uid) {
		// getCommentMessage restores a grade-three fragment draft only while this is non-empty.
		fragmentUid = uid;
	}

	String uid = "";
	/**
	 * 设置第一条的uid
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	String threeUid = "";
	/**
	 * 三级评论的回复uid
	 * @param uid
	 */
	public void setThreeCommentUid(String uid) {
		this.threeUid = uid;
	}

	/**
	 * Compared against uid and threeUid in getCommentMessage and reset to empty by clearText().
	 * While both sides are empty the comparisons match and the draft is restored.
	 */
	String oneUid = "";
	String twoCommentUid = "";
	String oneCommentUid = "";

	/**
	 * In the live room this also hides the emoji pager, restores the default prompt and forgets
	 * the reply hint. The keyboard itself is hidden only if it is currently shown.
	 */
	public void HideInputManager() {
		if (context instanceof LiveDetailActivity) {
			setPageHide();
			mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
			hint = null;
		}
		if (mComment_Edit != null && mIsKeyboardShown) {
			AndroidUtil.hideSoftInput(context, mComment_Edit);
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state, so the mIsKeyboardShown guard makes it act as a
	 * hide. isShowInput lets the toggle still happen after showInput when isActive reports false.
	 */
	public void HideInputManagerTwo() {
        if (mComment_Edit != null && mIsKeyboardShown) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive(mComment_Edit) || isShowInput) {
                isShowInput = false;
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    boolean isShowInput = false;
	/**
	 * Only the four listed host types get focus and a keyboard here. For any other context this
	 * does nothing.
	 */
	public void showSoftInput() {
		if (mComment_Edit != null && !mIsKeyboardShown) {
			if (context instanceof ArticleActivity) {
				mComment_Edit.requestFocus();
				AndroidUtil.showSoftInput((ArticleActivity) context, mComment_Edit);
			} else if (context instanceof PictureActivity) {
				mComment_Edit.requestFocus();
				AndroidUtil.showSoftInput((PictureActivity) context, mComment_Edit);
			} else if (context instanceof ComicPictureActivity) {
				mComment_Edit.requestFocus();
				AndroidUtil.showSoftInput((ComicPictureActivity) context, mComment_Edit);
			} else if (context instanceof TopicContentActivity) {
				mComment_Edit.requestFocus();
				AndroidUtil.showSoftInput((TopicContentActivity) context, mComment_Edit);
			}
		}
	}
	
	/**
	 * Unlike showSoftInput, this does not check the host type or the keyboard state, and it sets
	 * isShowInput for HideInputManagerTwo.
	 */
	public void showInput() {
		isShowInput = true;
        mComment_Edit.requestFocus();
        AndroidUtil.showSoftInput(context);
	}

	public EditText getEditText() {
		return mComment_Edit != null ? mComment_Edit : null;
	}

	/**
	 * Returns "" before the edit box is found.
	 */
	public String getContent() {
		if (mComment_Edit != null) {
			return mComment_Edit.getText().toString();
		}
		return "";
	}

	/**
	 * Clears the three non-fragment draft files and the reply uids. The FRAGMENT files are left
	 * alone; clearTopicAllFragmetText clears those.
	 */
	public void clearText() {
		if (context == null) {
			return;
		}
		uid = "";
		threeUid = "";
		oneCommentUid = "";
		twoCommentUid = "";
		oneUid = "";
		isShowInput = false;
		SharedPreferences preferences = context.getSharedPreferences(
						PREF_EDIT, Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
		preferences = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
		preferences = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
	}

	/**
	 * Grade 1 clears the article draft file. Grades 2 and 3 clear the fragment or non-fragment
	 * file depending on fragment. Any other grade clears nothing.
	 */
	public void clearText(int grade) {
		if (context == null) {
			return;
		}
		SharedPreferences preferences;
		if (grade == 1) {
			preferences = context.getSharedPreferences(
					PREF_EDIT, Context.MODE_PRIVATE);
			preferences.edit().clear().apply();
		} else if (grade == 2) {
			if (fragment != null) {
				preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE);
				preferences.edit().clear().apply();
			} else {
				preferences = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE);
				preferences.edit().clear().apply();
			}
		} else if (grade == 3) {
			if (fragment != null) {
				preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE);
				preferences.edit().clear().apply();
			}else {
				preferences = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE);
				preferences.edit().clear().apply();
			}
		}
	}

	public void clearTopicAllFragmetText() {
		if (context == null) {
			return;
		}
		isShowInput = false;
		fragmentUid = "";
		SharedPreferences preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
		preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
	}
	
	/**
	 * Always writes to PREF_EDIT, whatever the grade. Clearing first means only the latest draft
	 * survives, and empty text leaves the file empty.
	 */
	private void saveCommentMessage(Context context) {
		SharedPreferences preferences;
		String content = "";
		preferences = context.getSharedPreferences(
				PREF_EDIT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		content = mComment_Edit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			editor.putString(mArticleId, content);
		}
		editor.apply();
	}
	
	/**
	 * Chooses a source by host type, grade and fragment. Grade keys are strings, so mGrade 2 reads
	 * key "2". The grade-three fragment branch reads under uid. When no branch matches,
	 * setContentText is not called, so pending picked contacts stay unapplied.
	 */
	private void getCommentMessage(Context context) {
		VivaLog.d("getCommentMessage", mGrade);
		SharedPreferences preferences;
		String text = null;
		if (!isTopicActivity()) {//一级
			preferences = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
			text = preferences.getString(mArticleId, null);
			setContentText(text);
		} else if (isTopicActivity() && mGrade == 1 && fragment == null) {
			preferences = context.getSharedPreferences(PREF_EDIT, Context.MODE_PRIVATE);
			// The first-level topic draft is looked up by article id, the key that
			// saveCommentMessage writes it under.
			text = preferences.getString(mArticleId, null);
			setContentText(text);
		} else if (isTopicActivity() && mGrade == 2 && fragment == null) {
			// A different reply target means any stored draft belongs to someone else, so the box
			// is blanked instead.
			if (!oneUid.equals(uid)) {
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			} else {
				preferences = context.getSharedPreferences(PREF_TOPIC_TWO_EDIT, Context.MODE_PRIVATE);
				text = preferences.getString(mGrade+"", null);
				setContentText(text);
			}
		} else if (isTopicActivity() && mGrade == 3 && fragment == null) {
			// Restores only when both the first-level and second-level targets match. Otherwise it
			// starts empty.
			if (!oneCommentUid.equals(uid)) {
				mComment_Edit.setText("");
				mComment_Edit.setSelection(0);
			} else {//回复oneCommentUid的人
				if (twoCommentUid.equals(threeUid)) {//回复twoCommentUid的人
					preferences = context.getSharedPreferences(PREF_TOPIC_THREE_EDIT, Context.MODE_PRIVATE);
					text = preferences.getString(mGrade+"", null);
					setContentText(text);
				} else {
					mComment_Edit.setText("");
					mComment_Edit.setSelection(0);
				}
			}
		} else if (isTopicActivity() && mGrade == 2&& fragment != null) {
			preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_TWO_EDIT, Context.MODE_PRIVATE);
			text = preferences.getString(mGrade+"", null);
			setContentText(text);
		} else if (isTopicActivity() && mGrade == 3 && fragment != null && !TextUtils.isEmpty(fragmentUid)) {
			preferences = context.getSharedPreferences(PREF_TOPIC_FRAGMENT_THREE_EDIT, Context.MODE_PRIVATE);
			text = preferences.getString(uid, null);
			setContentText(text);
		}
	}
	
	/**
	 * 设置@联系人后的内容显示
	 * @param text 提交的内容
	 */
	private void setContentText(String text) {
		// Without picked contacts, the restored text is shown with the cursor at the end. With
		// contacts from setCommentText, setContent first reconciles the existing mentions; new
		// mentions are then inserted at cursorIndex, the cursor moves past them, and the result is
		// saved at once.
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			builder = new StringBuilder(text);
		}
		if (tempList != null) {//@联系人
			builder = setContent(tempList, builder);
			tempList = null;
			if (tempContactsList != null && tempContactsList.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (ContactsInfo contactsInfo : tempContactsList) {
					sb.append("@" + contactsInfo.getNickName() + "\u2005");
				}
				if (cursorIndex > 0 && cursorIndex <= builder.length()) {
					builder.insert(cursorIndex, sb.toString());
				} else {
					builder.append(sb.toString());
				}
				tempContactsList = null;
				if (!TextUtils.isEmpty(builder)) {
					mComment_Edit.setText(builder);
					mComment_Edit.setSelection(cursorIndex+sb.length());
					saveCommentMessage(context);
				}
			} else {
				if (!TextUtils.isEmpty(builder)) {
					mComment_Edit.setText(builder);
					mComment_Edit.setSelection(cursorIndex);
					saveCommentMessage(context);
				}
			}
		} else {
			if (!TextUtils.isEmpty(builder)) {
				mComment_Edit.setText(builder);
				mComment_Edit.setSelection(builder.length());
			}
		}
	}

	private boolean isTopicActivity() {
		return context instanceof TopicContentActivity;
	}

	/**
	 * 当前编辑框@联系人列表数据
	 */
	private List<ContactsInfo> tempContactsList;

	/**
	 * 编辑框@联系人列表，不同评论区列表不同：1 -> 回复了第一条评论的人列表；2 -> 回复了第二条评论的人列表；3 -> 回复了第三条评论的人列表
	 */
	private Map<Integer, List<ContactsInfo>> atContactsListMap = new HashMap<Integer, List<ContactsInfo>>(3);

	/**
	 * 删除上次留言输入的上次@联系人数据
	 */
	public void removeContactList(int grade){
		// Forgets the stored mention list for that grade, so getContactList returns null.
		atContactsListMap.remove(grade);
	}

	/**
	 * 设置@联系人列表
	 * @param list 不同评论区列表不同：1 -> 回复了第一条评论的人列表；2 -> 回复了第二条评论的人列表；3 -> 回复了第三条评论的人列表
	 */
	public void saveContactList(List<ContactsInfo> list, int grade){
		// A null list is ignored. The map keeps the caller's list object itself, so later removals
		// through getContactList change that same list.
		if (list == null) {
			return;
		}
		VivaLog.e("SELECTED_CONTACTS-3", ""+list.size());
		atContactsListMap.put(grade, list);
	}
	
	/**
	 * 是否正在操作@，不进行@联系人处理
	 */
	private boolean isDeleteChar = false;

	private void atAction(Editable s) {
		if (!mIsKeyboardShown) {
			isDeleteChar = false;
			return;
		}
		if (isDeleteChar) {
			isDeleteChar = false;
			return;
		}
		char c;
		int index = mComment_Edit.getSelectionStart();
		VivaLog.d("ArticleCommentBar——afterTextChanged", (s+";"+index));
		if (s.length() > 0) {
			if (s.length() < index) {//软键盘表情键的输入。表情很多表情到一个字符，但表情占多个字符，index会超出s的范围
				return;
			}
			if (index > 0) {
				c = s.charAt(index-1);//获取光标前一个字符
			} else {
				c = s.charAt(0);
			}
			final String AT = "@";
			if (c == AT.charAt(0)) {
				cursorIndex = mComment_Edit.getSelectionStart();
				HideInputManagerTwo();
				mTempGrade = mGrade;
				Intent intent = new Intent(getContext(), ContactListActivity.class);
				List<ContactsInfo> list = getContactList(mGrade);
				if (list == null) {
					list = new ArrayList<ContactsInfo>(0);
				} else if(list.size() > 0){
					String nickName = mComment_Edit.getText().toString();
					for (int i = 0; i < list.size(); i++) {
						ContactsInfo contactsInfo = list.get(i);
						if (!nickName.contains("@"+contactsInfo.getNickName()+ "\u2005")) {
							list.remove(contactsInfo);
							i--;
						}
					}
				}
				VivaLog.e("SELECTED_CONTACTS-1", list.size()+"");
				intent.putExtra("selected_contacts", ((Serializable)list));
				((Activity) getContext()).startActivityForResult(intent, 100);
			}
		}
		isDeleteChar = false;
	}

	private List<ContactsInfo> tempList;

	/**
	 * 向编辑框中设置@联系人
	 * @param list 联系人
	 */
	public void setCommentText(List<ContactsInfo> list) {
		// A null list falls back to the list stored for mTempGrade. The choice waits in tempList
		// until focus triggers getCommentMessage and setContentText.
		if (list == null) {
			tempList = getContactList(mTempGrade);
		} else {
			tempList = list;
			VivaLog.e("SELECTED_CONTACTS-2", tempList.size()+"");
		}
		// The delete flag stays up during the 500 ms delay. After that mGrade is restored and the
		// keyboard is raised; requesting focus then restores the draft with the mentions applied.
		isDeleteChar = true;
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mGrade = mTempGrade;
				showSoftInput();
				isDeleteChar = false;
			}
		}, 500);
	}

	/**
	 * Cursor position used for inserting mentions. setContent shifts it left whenever it deletes
	 * text before it.
	 */
	private int cursorIndex;
	private int mTempGrade = -1;
	
	/**
	 * 设置编辑框@联系人姓名，包括新加联系人和修改昵称后的@联系人名字更新
	 * @param list 过滤之后的联系人列表
	 * @param builder 编辑框上的内容
	 */
	private StringBuilder setContent(List<ContactsInfo> list, StringBuilder builder) {
		// list holds the contacts now chosen and tList those stored before. New contacts, and
		// known ones whose nickname changed (equal by equals() but a different nickname), are
		// queued for insertion; the old renamed entries are queued for removal. Mentions dropped
		// from the choice are cut from the text. The stored list is then replaced.
		List<ContactsInfo> tList = getContactList(mGrade);

		if (list != null && list.size() > 0) {
			if (tList == null) {
				tList = new ArrayList<ContactsInfo>(0);
			}
			tempContactsList = new ArrayList<ContactsInfo>(3);
			List<ContactsInfo> tempContactsList2 = null;
			for (ContactsInfo contactsInfo1 : list) {
				if (!tList.contains(contactsInfo1)) {
					tempContactsList.add(contactsInfo1);
				} else {
					for (ContactsInfo contactsInfo2 : tList) {
						//设置修改后的@联系人名字
						if (contactsInfo2.equals(contactsInfo1) && !contactsInfo2.getNickName().equals(contactsInfo1.getNickName())) {
							tempContactsList.add(contactsInfo1);
							if (tempContactsList2 == null) {
								tempContactsList2 = new ArrayList<ContactsInfo>(3);
							}
							tempContactsList2.add(contactsInfo2);
							VivaLog.d("update_nickname-1", contactsInfo1.getNickName());
							break;
						}
					}
				}
			}
			//如果是新添加的联系人，先删除第一个@，下面新添加
			if (tempContactsList.size() > 0) {
				// Deletes the '@' typed to open the picker. It is the character before the cursor,
				// the first character when the cursor is 0, or the last character when the cursor
				// is at or past the end. Example: "hi @" with cursor 4 takes the else branch and
				// leaves "hi " with cursor 3.
				if (cursorIndex == 0 || cursorIndex < builder.length()) {
					if (cursorIndex > 0) {
						builder.delete(cursorIndex - 1, cursorIndex);
						cursorIndex--;
					} else {
						builder.delete(cursorIndex, 1);
						cursorIndex = 0;
					}
				} else {
					builder.delete(builder.length() - 1, builder.length());
					cursorIndex = builder.length();
				}
			}
			String atPerson;
			int start;
			for (ContactsInfo contactsInfo : tList) {//过滤后的
				if (!list.contains(contactsInfo)) {
					atPerson = "@"+contactsInfo.getNickName()+ "\u2005";
					start = builder.indexOf(atPerson);
					if(start != -1) {
						int end =  start + atPerson.length();
						builder.delete(start, end);
						if (start < cursorIndex) {
							cursorIndex -= atPerson.length();
						}
					}
				}
			}
			if (tempContactsList2 != null) {
				for (ContactsInfo contactsInfo : tempContactsList2) {
					atPerson = "@"+contactsInfo.getNickName()+ "\u2005";
					start = builder.indexOf(atPerson);
					if(start != -1) {
						int end =  start + atPerson.length();
						builder.delete(start, end);
						if (start < cursorIndex) {
							cursorIndex -= atPerson.length();
						}
					}
					VivaLog.d("update_nickname-2", builder);
				}
			}
			removeContactList(mGrade);
			saveContactList(list, mGrade);
		} else {//联系人列表为空
			// With an empty choice, every previously stored mention is removed from the text and
			// the grade's list is dropped.
			if (tList == null || tList.size() <= 0) {
				return builder;
			}
			String atPerson;
			int start;
			for (ContactsInfo contactsInfo : tList) {
				atPerson = "@"+contactsInfo.getNickName()+ "\u2005";
				start = builder.indexOf(atPerson);
				if(start != -1) {
					int end =  start + atPerson.length();
					builder.delete(start, end);
					if (start < cursorIndex) {
						cursorIndex -= atPerson.length();
					}
				}
			}
			//清空联系人
			removeContactList(mGrade);
		}
		return builder;
	}
	
	/**
	 * Never returns null, unlike getContactList.
	 */
	public List<ContactsInfo> getAtContactsList() {
		List<ContactsInfo> temp = getContactList(mGrade);
		return temp == null ? new ArrayList<ContactsInfo>(0) : temp;
	}
	
	public List<ContactsInfo> getContactList(int grade) {
		return atContactsListMap.get(grade);
	}
	
	/**
	 * 页面是否可见
	 */
	public boolean pageShow() {
		// isShown is also false when an ancestor is hidden or the view is detached.
		if (pager == null) {
			return false;
		}
		return pager.isShown();
	}
	
	public void setPageHide() {
		// Also resets the emoji button to its emoji icon, which matches the keyboard icon set when
		// the pager opens.
		if (pager != null && pager.isShown()) {
			emjioLine.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
			emjio_img.setImageResource(R.drawable.comment_live_emjio_selector);
		}
	}

	void setData() {
		// Runs only in the live room. Each name in the string array is resolved to a drawable by
		// name; getIdentifier gives 0 for a missing one. All of them go into one emoji package
		// with id "1".
		if (context == null || !(context instanceof LiveDetailActivity)) {
			return;
		}
		Resources r = getResources();
		String pkg = context.getPackageName();
		String[] ary1 = r.getStringArray(R.array._1);
		ArrayList<EmjioBean> list = new ArrayList<EmjioBean>();
		String resStee = "drawable";
		EmjioBean emjioBean = new EmjioBean();
		String type1 = "1";
		ArrayList<Emjio> emjios = new ArrayList<Emjio>();
		Emjio emjio = null;
		for (int i = 0; i < ary1.length; i++) {
			emjio = new Emjio();
			emjio.messageImagePackageId = type1;
			emjio.messageImageId = ary1[i];
			emjio.resId = r.getIdentifier(ary1[i], resStee, pkg);
			emjios.add(emjio);
		}
		emjioBean.list = emjios;
		list.add(emjioBean);
		EmjioAdapter emjioAdapter = new EmjioAdapter(((LiveDetailActivity)context).getSupportFragmentManager(), list);
		pager.setAdapter(emjioAdapter);
		emjioAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both clear icons share the same handler, which removes the single attachment.
		case R.id.comment_clear_photo_image://清除发布动态图片
		case R.id.comment_clear_camera_image:
			clearLiveSelectedImage();
			break;

		// With no attachment, the host is notified and the gallery opens. addImageType is set
		// first so the result reaches the right preview. With an attachment, tapping the same
		// source removes it; tapping the other source shows the one-image limit.
		case R.id.open_photo_button:
			HideInputManager();
            if (!isAddImage) {
                if (onclickListener != null) {
                    onclickListener.setCommentOnClickListener(R.id.open_photo_button);
                }
                if (context instanceof Activity) {
                    addImageType = SELECT_PIC_BY_PICK_PHOTO;
                    pickPhoto();
                }
            } else {
                if (addImageType == SELECT_PIC_BY_PICK_PHOTO) {
                    clearLiveSelectedImage();
                } else {
                    ToastUtils.instance().showMaxSelectCount(1);
                }

            }
			break;
		// Mirrors the photo case for the camera: only one image can be attached at a time.
		case R.id.open_camera_button:
			HideInputManager();
			if (!isAddImage) {
                if (onclickListener != null) {
                    onclickListener.setCommentOnClickListener(R.id.open_camera_button);
                }
                if (context instanceof Activity) {
                    addImageType = SELECT_PIC_BY_TACK_PHOTO;
                    takePhoto();
                }
			} else {
				if (addImageType == SELECT_PIC_BY_TACK_PHOTO) {
					clearLiveSelectedImage();
				} else {
					ToastUtils.instance().showMaxSelectCount(1);
				}
			}
			break;
			
		// Sending is left entirely to the host listener.
		case R.id.comment_live_commit:
			if (onclickListener != null) {
				onclickListener.setCommentOnClickListener(R.id.comment_live_commit);
			}
			break;
			
		// Toggles between the emoji pager and the keyboard. When opening the pager while the
		// keyboard was up (isHide), showing it is delayed 100 ms after the hide request; otherwise
		// it appears at once.
		case R.id.emjio_img:
             editInputFocusListener.changeTab();
            if (pager.isShown()) {
                setPageHide();
                showInput();
            } else {
                AndroidUtil.hideSoftInput(context, mComment_Edit);
                emjio_img.setImageResource(R.drawable.comment_live_keyboard_selector);
                if (isHide) {
                    getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            pager.setVisibility(View.VISIBLE);
                            emjioLine.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                } else {
                    pager.setVisibility(View.VISIBLE);
                    emjioLine.setVisibility(View.VISIBLE);
                }
            }
			break;
			
		// The keyboard is hidden before the host handles the gift tap.
		case R.id.gift_img:
			HideInputManager();
			if (onclickListener != null) {
				onclickListener.setCommentOnClickListener(R.id.gift_img);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The default prompt returns only if the text is blank. The camera temp file is deleted before
	 * the buttons are refreshed.
	 */
	private void clearLiveSelectedImage() {
		isAddImage = false;
		if (mComment_Edit.getText().toString().trim().isEmpty()) {
			isReply = false;
			mComment_Edit.setHint(getResources().getString(R.string.live_say_words));
		}
		deletePreviewFile();
		updateAddOrClearImageButton();
	}

	public void setCommentOnClickListener(CommentOnClickListener listener) {
		onclickListener = listener;
	}

	public void setHideInputManagerListener(HideInputManagerListener listener) {
		onListener = listener;
	}

	/**
	 * Receives true on keyboard show and false on hide.
	 */
	public interface HideInputManagerListener {
		public void setHideInputManagerListener(boolean hide);
	}

	public interface CommentOnClickListener {
		public void setCommentOnClickListener(int id);
	}

	@Override
	protected void onDetachedFromWindow() {
		this.removeAllViews();
		DestoryView();
		super.onDetachedFromWindow();
	}

	private void DestoryView() {
		if (mComment_Edit != null) {
			mComment_Edit.setBackgroundResource(0);
		}
		if (emjio_img != null) {
			emjio_img.setImageResource(0);
		}
		if (comment_menu != null) {
			comment_menu.setOnKeyboardStateChangedListener(null);
		}
		onclickListener = null;
	}
	
	public Boolean isKeyboardShown() {
		return mIsKeyboardShown;
	}
	
	/**
	 * With an attachment, the matching clear icon shows and the send text turns dark. Without one,
	 * the icon and preview are reset and the colour follows the untrimmed text, so text of only
	 * spaces counts as non-empty here. Needs setLiveData to have run.
	 */
	public void updateAddOrClearImageButton(){
		if (isAddImage) {
			switch (addImageType) {
			case SELECT_PIC_BY_TACK_PHOTO:
				mComment_Clear_Camera_Image.setVisibility(View.VISIBLE);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				mComment_Clear_Photo_Image.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			commit.setTextColor(getResources().getColor(R.color.color_333333));
		} else {
			switch (addImageType) {
			case SELECT_PIC_BY_TACK_PHOTO:
				mComment_Clear_Camera_Image.setVisibility(View.GONE);
				openCamera.setImageResource(R.drawable.live_detail_camera_icon);
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				mComment_Clear_Photo_Image.setVisibility(View.GONE);
				openPhoto.setImageResource(R.drawable.live_detail_photo_icon);
				break;
			default:
				break;
			}
			if (commit != null) {
				if (mComment_Edit.getEditableText().toString().isEmpty()) {
					commit.setTextColor(getResources().getColor(R.color.color_bababa));
				} else {
					commit.setTextColor(getResources().getColor(R.color.color_333333));
				}
			}
		}
	}
	
	/**
	 * setText("") runs first, so the draft rewrite below leaves PREF_EDIT empty. setReply(false)
	 * captures the default prompt as the hint, which the SHOW handler then ignores.
	 */
	public void clearPreviewAndComment() {
		setAddedImage(false);
		getEditText().setText("");
		getEditText().setHint(getResources().getString(R.string.live_say_words));
		hint = null;
		updateAddOrClearImageButton();
		if (isReply ) {
			setReply(false);
		}
		SharedPreferences preferences;
		preferences = context.getSharedPreferences(
				PREF_EDIT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		String content = mComment_Edit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			editor.putString(mArticleId, content);
		}
		editor.apply();
	}
	
	public void clearEmjioPreviewAndComment() {
		// Acts only when the box is empty as StringUtil.isEmpty judges it. Otherwise it returns
		// without touching anything.
		if (!StringUtil.isEmpty(mComment_Edit.getText().toString())) {
			return;
		}
		
		setAddedImage(false);
		getEditText().setText("");
		getEditText().setHint(getResources().getString(R.string.live_say_words));
		hint = null;
		updateAddOrClearImageButton();
		if (isReply ) {
			setReply(false);
		}
		SharedPreferences preferences;
		preferences = context.getSharedPreferences(
				PREF_EDIT, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		String content = mComment_Edit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			editor.putString(mArticleId, content);
		}
		editor.apply();
	}
	
	/**
	 * Only a camera temp file is deleted from disk. A gallery path is just forgotten.
	 */
	public void deletePreviewFile(){
		if (cameraTempFile != null && cameraTempFile.exists()) {
			if (addImageType == SELECT_PIC_BY_TACK_PHOTO) {
				FileUtil.deleteFileTree(cameraTempFile);
			}
			cameraTempFile = null;
		}
	}
	
	public boolean isAddedImage(){
		return isAddImage;
	}
	
	public void setAddedImage(boolean isAdded) {
		isAddImage = isAdded;
	}
	
	public boolean isReply(){
		return isReply;
	}
	
	/**
	 * Whatever hint is on screen at this call becomes the reply hint re-applied on the next
	 * keyboard show, so set the hint before calling this.
	 */
	public void setReply(boolean isReply) {
		this.isReply = isReply;
		hint = mComment_Edit.getHint().toString();
	}
	
	private  void takePhoto() {
		// The temp file is created even when the host is not a BaseFragmentActivity, in which case
		// no capture starts.
		cameraTempFile = FileUtil.instance().getLiveCommentPicTempFile();
		
		if (context != null && context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).cameraTask(cameraTempFile, 5);
		}
	}
	
	private void pickPhoto(){
		// A fresh list for each pick, filled by onActivityResult.
		list = new ArrayList<String>();
		if (context != null && context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).storageTask(list, 5);
		}
	}
	
	/**
	 * The host must forward its results here. A camera result needs RESULT_OK and an existing
	 * regular file. A gallery result is taken whenever the photo_list extra is present; only the
	 * first path is used, and the shared path list is cleared.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO && resultCode == Activity.RESULT_OK) {
			if (cameraTempFile == null) {
				return;
			}
			if(!cameraTempFile.isFile()){
				return;
			}
			setImageBitmap(cameraTempFile.getAbsolutePath());
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null && data.hasExtra("photo_list")) {
			list.addAll(data.getStringArrayListExtra("photo_list"));
			cameraTempFile = new File(list.get(0));
			VivaApplication.config.mPhotoPathList.clear();
			setImageBitmap(list.get(0));
		}
	}
	
	private void setImageBitmap(String filePath) {
		String uri=filePath;
		int size = 0;


        // Network URLs are loaded as they are; local files are loaded at a 70 dp square size. The
        // target button follows addImageType, and the bar is then marked as having an attachment.
        int dpSize = Utils.dip2px(context,70);
        switch (addImageType) {
			case SELECT_PIC_BY_TACK_PHOTO:
				if (URLUtil.isNetworkUrl(uri)) {
					GlideUtil.loadImage(context, uri, 1, size, openCamera, null);
				} else {
					GlideUtil.loadImage(context, uri, 1, size, openCamera, null, dpSize, dpSize);
				}
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				if (URLUtil.isNetworkUrl(uri)) {
					GlideUtil.loadImage(context, uri, 1, size, openPhoto, null);
				} else {
					GlideUtil.loadImage(context, uri, 1, size, openPhoto, null, dpSize, dpSize);
				}
				break;
			default:
				break;
		}
		isAddImage = true;
		updateAddOrClearImageButton();
	}
	
	public File getCameraTempFile(){
		return cameraTempFile;
	}
	
}
