/*
 * Custom LinearLayout that inflates one article menu layout holding a top bar and a bottom bar. It
 * routes every bar button's taps through a single onClick switch to a CustomerClick callback that
 * the host sets. A styled boolean attribute picks the starting layout: one hides the comment strip
 * and shows the menu and order buttons, the other shows the comment area. Public setters let the
 * host toggle bars and buttons, show comment counts and collect state, and fill an author header
 * that exists only inside ArticleActivity. One-time hint images, tracked by timestamps in
 * SharedPreferencesUtil, briefly turn the whole bar into a tap-to-dismiss layer, and the edit
 * button opens a popup whose entries call the remaining callbacks.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.mine.bean.EventData;
import viva.reader.network.NetworkUtil;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.AndroidUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

/**
 * Acts as the OnClickListener for every bar button, so routing depends on each button's view id
 * having a matching case in onClick.
 */
public class ArticleMenuBar extends LinearLayout implements View.OnClickListener {

    private CollectMenu mMenuCollect;
    private ImageView mMenuShare;
    private LinearLayout mMenuComment;
    private FrameLayout mMenuCountFrame;
    private TextView mMenuCount;
    private ImageView mMenuMagDownload;
    private ImageView mMenuMagOrder;
    private ImageView mMenuShang;
    private TextView mMenuMagMenu;
    private ImageView mMenuShangHint;
    private ImageView mMenuMagDownloadHint;
    private ViewGroup mMenuTopBar;
    private ViewGroup mMenuBottomBar;
    private TextView mMenuMagLocal_Text;
    private TextView mMenuMagLocal_Check;
    private ImageView mMenuArticleEdit;
    private ImageView mMenuTopUser;
    private ImageView mMenuTopFollow;
    private TextView mMenuTopUserName;
    /**
     * Login id as a string, assigned only in record-set mode; otherwise it stays null, which makes
     * isMineWorks return false.
     */
    private String uid;
    /**
     * Read from index 0 of the ArticleMenuBar styleable in the attribute constructor; the
     * one-argument constructor leaves it false.
     */
    private boolean isRecordSet;

    /**
     * Code-only construction has no attributes, so the bar always starts in the non-record-set
     * layout.
     */
    public ArticleMenuBar(Context context) {
        super(context);
        initView();
    }

    public ArticleMenuBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleMenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // isRecordSet has to be read before initView runs, because initView branches on it; the
        // TypedArray is recycled as soon as the value is taken.
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ArticleMenuBar);
            isRecordSet = attrArray.getBoolean(0, false);
            attrArray.recycle();
        }
        initView();
    }

    /**
     * Builds the whole bar: inflates the layout, caches its views, points their clicks at this,
     * applies the record-set or comment layout, then attaches the inflated view as the only child.
     */
    private void initView() {
        // Inflated without a parent; it is attached below through addView.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.article_menu_bar, null, false);

        mMenuCollect = view.findViewById(R.id.article_bottom_menu_collect_);
        mMenuShare = view.findViewById(R.id.article_bottom_menu_share_);
        mMenuComment = view.findViewById(R.id.article_bottom_menu_comment_linear);
        mMenuCountFrame = view.findViewById(R.id.article_bottom_menu_comment_);
        mMenuCount = view.findViewById(R.id.article_bottom_menu_comment_txt);
        // The back button is kept only as a local; its listener is set here and not touched again.
        ImageView mMenuBack = view.findViewById(R.id.article_top_menu_back);
        mMenuArticleEdit = view.findViewById(R.id.article_top_menu_edit_menu_btn);
        mMenuShang = view.findViewById(R.id.article_bottom_menu_shang_);
        mMenuMagDownload = view.findViewById(R.id.article_top_menu_mag_download);
        mMenuMagOrder = view.findViewById(R.id.article_bottom_menu_follow_);
        mMenuMagLocal_Check = view.findViewById(R.id.article_bottom_menu_local_check_);
        mMenuMagLocal_Text = view.findViewById(R.id.article_bottom_menu_local_txt);
        mMenuMagMenu = view.findViewById(R.id.article_top_menu_mag_menu_);
        mMenuMagDownloadHint = view.findViewById(R.id.article_top_menu_mag_hint);
        mMenuShangHint = view.findViewById(R.id.article_bottom_menu_shang_hint_);

        mMenuCollect.setOnClickListener(this);
        mMenuShare.setOnClickListener(this);
        mMenuCountFrame.setOnClickListener(this);
        mMenuComment.setOnClickListener(this);
        mMenuBack.setOnClickListener(this);
        mMenuArticleEdit.setOnClickListener(this);
        mMenuShang.setOnClickListener(this);
        mMenuMagDownload.setOnClickListener(this);
        mMenuMagOrder.setOnClickListener(this);
        mMenuMagLocal_Check.setOnClickListener(this);
        mMenuMagMenu.setOnClickListener(this);

        // Both bars start clickable; setRootViewOnClickListener turns this off while a hint is on
        // screen.
        mMenuBottomBar = view.findViewById(R.id.article_bottom_menu_layout);
        mMenuTopBar = view.findViewById(R.id.article_top_menu_layout);
        mMenuTopBar.setClickable(true);
        mMenuBottomBar.setClickable(true);
        mMenuCollect.setEnabled(true);

        // Record-set mode swaps the comment strip for the menu and order buttons and captures the
        // login id used by isMineWorks.
        if (isRecordSet) {
            // Stored as text so it can be compared with the creator id string passed to
            // setCreateduid.
            uid = String.valueOf(Login.getLoginId(getContext()));
            mMenuComment.setVisibility(View.GONE);
            mMenuMagMenu.setVisibility(View.VISIBLE);
            mMenuMagOrder.setVisibility(View.VISIBLE);
        } else {
            mMenuComment.setVisibility(View.VISIBLE);
            mMenuCountFrame.setVisibility(View.VISIBLE);
        }

        initCenterTopTitle(view);
        // Clearing first keeps the inflated layout as this layout's sole child.
        removeAllViews();
        addView(view);

        // A stored value of zero or less means this hint was never shown. It is shown once, the
        // current time is stored so later bars skip it, and the tap-to-dismiss layer is installed.
        if (SharedPreferencesUtil.getDownloadPolitData(getContext()) <= 0) {
            mMenuShangHint.setVisibility(View.VISIBLE);
            SharedPreferencesUtil.setDownloadPolitData(getContext(), System.currentTimeMillis());
            setRootViewOnClickListener();
        }
    }

    /**
     * Header views are looked up only when the context is an ArticleActivity; anywhere else the
     * three header fields stay null and every header method skips them.
     */
    private void initCenterTopTitle(View view) {
        if (getContext() instanceof ArticleActivity) {
            mMenuTopUser = (ImageView) view.findViewById(R.id.article_top_user_img);
            mMenuTopFollow = (ImageView) view.findViewById(R.id.article_top_follow);
            mMenuTopUserName = (TextView) view.findViewById(R.id.article_top_title);
        }
    }

    /**
     * Set once the author counts as followed, either from the isFollow argument or from a
     * successful tap; it stops setCenterTopUserMsgShow from showing the follow button again.
     */
    private boolean isArticleFollowAuthor;

    /**
     * Fills the author header. The avatar and the name both open the author's home page with uid
     * and iposition. The follow button is hidden if the author is already followed; otherwise it
     * is wired to subscribe.
     */
    public void setCenterTopUserMsg(String headurl, String nickname, boolean isFollow, final long uid, final int iposition) {
        if (mMenuTopUser != null) {
            GlideUtil.loadCircleImage(getContext(), headurl, mMenuTopUser);
            mMenuTopUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalHomePageActivity.invoke(getContext(), uid, iposition);
                }
            });
        }
        if (mMenuTopFollow != null) {
            if (isFollow) {
                isArticleFollowAuthor = true;
                mMenuTopFollow.setVisibility(GONE);
            } else {
                mMenuTopFollow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The subscribe request is issued on every tap. The button is hidden and
                        // the event posted only when the network is connected and the user is
                        // logged in, so a tap while offline or logged out leaves the button
                        // showing.
                        TemplateUtils.subscribeOther(getContext(), 0, uid, null);
                        if (NetworkUtil.isNetConnected(getContext()) && LoginUtil.isLogin(getContext())) {
                            mMenuTopFollow.setVisibility(GONE);
                            isArticleFollowAuthor = true;
                            EventData data = new EventData(uid,true);
                            // Announces the new follow on the default EventBus as
                            // PERSONAL_OREDER_ACTION, with EventData carrying this uid and true.
                            EventBus.getDefault().post(new VivaApplicationEvent<EventData>(VivaEventID.PERSONAL_OREDER_ACTION, data));
                        }
                    }
                });
            }
        }

        if (mMenuTopUserName != null) {
            if (!StringUtil.isEmpty(nickname)) {
                // Long names are cut to 8 characters: a 10-character name shows its first 8
                // characters followed by "...". An empty or null nickname leaves the previous text
                // in place.
                if (nickname.length() > 8) {
                    mMenuTopUserName.setText(String.format("%s...", nickname.substring(0, 8)));
                } else {
                    mMenuTopUserName.setText(nickname);
                }
            }
            mMenuTopUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalHomePageActivity.invoke(getContext(), uid, iposition);
                }
            });
        }
    }

    /**
     * Applies one visibility value to the whole header; the follow button is skipped once the
     * author is followed, so it cannot reappear.
     */
    public void setCenterTopUserMsgShow(int state) {
        if (mMenuTopUser != null) {
            mMenuTopUser.setVisibility(state);
        }
        if (!isArticleFollowAuthor) {
            if (mMenuTopFollow != null) {
                mMenuTopFollow.setVisibility(state);
            }
        }
        if (mMenuTopUserName != null) {
            mMenuTopUserName.setVisibility(state);
        }
    }

    public void setMenuBgColor(int bgColor) {
        mMenuTopBar.setBackgroundColor(bgColor);
        mMenuBottomBar.setBackgroundColor(bgColor);
    }

    /**
     * Does nothing when the collect view is missing; isAnimate is passed on to CollectMenu
     * unchanged.
     */
    public void setCollected(boolean isCollected, boolean isAnimate) {
        if (mMenuCollect != null) {
            mMenuCollect.setCollected(isCollected, isAnimate);
        }
    }

    /**
     * Reports false when the collect view is missing.
     */
    public boolean isCollected() {
        if (mMenuCollect != null) {
            return mMenuCollect.isCollected();
        }
        return false;
    }

    public CollectMenu getmMenuCollect() {
        return mMenuCollect;
    }

    /**
     * Only the values 2 and 20 change the count label, hiding or showing it; any other value
     * leaves it as it is. When mine is true, the order, count, share, collect, comment and shang
     * views are hidden, and only the local check button and its text show, overriding the first
     * step.
     */
    public void setRecordSetMenuStatus(int visibility, boolean mine) {
        if (visibility == 2) {
            mMenuCount.setVisibility(View.GONE);
        } else if (visibility == 20) {
            mMenuCount.setVisibility(View.VISIBLE);
        }
        if (mine) {
            mMenuMagOrder.setVisibility(View.GONE);
            mMenuCount.setVisibility(View.GONE);
            mMenuShare.setVisibility(View.GONE);
            mMenuCollect.setVisibility(View.GONE);
            mMenuComment.setVisibility(View.GONE);
            mMenuShang.setVisibility(View.GONE);
            mMenuMagLocal_Check.setVisibility(View.VISIBLE);
            mMenuMagLocal_Text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when both a login uid (record-set mode) and a creator uid (from setCreateduid)
     * exist and are equal.
     */
    public boolean isMineWorks() {
        return !StringUtil.isEmpty(uid) && uid.equals(createdUid);
    }

    private String createdUid;

    /**
     * After storing the creator id, setmMenuMagOrderVisible is re-run with VISIBLE; that call
     * hides the order button instead when the work is the user's own.
     */
    public void setCreateduid(String uid) {
        createdUid = uid;
        setmMenuMagOrderVisible(View.VISIBLE);
    }

    /**
     * Swaps the order button between its subscribed and unsubscribed background drawables.
     */
    public void setmMenuMagOrderStatus(boolean isSubscribed) {
        if (isSubscribed) {
            mMenuMagOrder.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_true);
        } else {
            mMenuMagOrder.setBackgroundResource(R.drawable.temp_changduhao_guanzhu_false);
        }
    }

    /**
     * Own works keep the order button GONE whatever the argument; for other works it takes the
     * requested visibility. Visibility is set only when it differs from the current value.
     */
    public void setmMenuMagOrderVisible(int visibility) {
        if (mMenuMagOrder != null) {
            if (isMineWorks()) {
                if (mMenuMagOrder.getVisibility() != View.GONE) {
                    mMenuMagOrder.setVisibility(View.GONE);
                }
            } else {
                if (mMenuMagOrder.getVisibility() != visibility) {
                    mMenuMagOrder.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Changes visibility only when it differs from the current value; a missing bar is ignored.
     */
    public void setmMenuBottomBarVisible(int visibility) {
        if (mMenuBottomBar != null && mMenuBottomBar.getVisibility() != visibility) {
            mMenuBottomBar.setVisibility(visibility);
        }
    }

    public void setmMenuTopBarVisible(int visibility) {
        if (mMenuTopBar != null && mMenuTopBar.getVisibility() != visibility) {
            mMenuTopBar.setVisibility(visibility);
        }
    }

    /**
     * Returns VISIBLE when the bottom bar is missing, so callers treat a missing bar as shown.
     */
    public int getmMenuBottomBarVisible() {
        if (mMenuBottomBar != null) {
            return mMenuBottomBar.getVisibility();
        }
        return View.VISIBLE;
    }

    /**
     * The no-argument form toggles the bar: INVISIBLE or GONE becomes VISIBLE, and VISIBLE becomes
     * GONE.
     */
    public void setmMenuBottomBarVisible() {
        if (mMenuBottomBar != null) {
            if (mMenuBottomBar.getVisibility() != View.VISIBLE) {
                mMenuBottomBar.setVisibility(View.VISIBLE);
            } else {
                mMenuBottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first time the download button is shown, its hint appears and a timestamp is stored
     * through setShangPolitData, so later calls skip the hint. The dismiss layer is then
     * installed.
     */
    public void setmMenuMagDownloadVisible(boolean isVisible) {
        if (isVisible) {
            mMenuMagDownload.setVisibility(View.VISIBLE);
            if (SharedPreferencesUtil.getShangPolitData(getContext()) <= 0) {
                mMenuMagDownloadHint.setVisibility(View.VISIBLE);
                SharedPreferencesUtil.setShangPolitData(getContext(), System.currentTimeMillis());
                setRootViewOnClickListener();
            }
        } else {
            mMenuMagDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the comment count: 1500 shows "999+", 42 shows "42", and zero or a negative number
     * hides the label. Any positive count makes the label visible.
     */
    public void setmMenuCountText(int commentCount) {
        if (mMenuCount != null) {
            if (commentCount > 999) {
                StringBuilder builder = new StringBuilder();
                builder.append("999+");
                mMenuCount.setText(builder.toString());
                builder.setLength(0);
                if (mMenuCount.getVisibility() != View.VISIBLE) {
                    mMenuCount.setVisibility(View.VISIBLE);
                }
            } else if (commentCount > 0) {
                mMenuCount.setText(String.valueOf(commentCount));
                if (mMenuCount.getVisibility() != View.VISIBLE) {
                    mMenuCount.setVisibility(View.VISIBLE);
                }
            } else {
                if (mMenuCount.getVisibility() != View.GONE) {
                    mMenuCount.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setmMenuShareVisible(int visibility) {
        if (mMenuShare != null) {
            mMenuShare.setVisibility(visibility);
        }
    }

    public void setmMenuCollectVisible(int visibility) {
        if (mMenuCollect != null) {
            mMenuCollect.setVisibility(visibility);
        }
    }

    /**
     * Empty or null text is ignored, keeping the current label.
     */
    public void setmMenuMagMenuText(String text) {
        if (mMenuMagMenu != null) {
            if (!StringUtil.isEmpty(text)) {
                mMenuMagMenu.setText(text);
            }
        }
    }

    /**
     * versiondata values 101, 102 and 103 use the setShowHide layout. For any other value, without
     * a local cache the download and menu buttons are hidden. With a local cache and a work that
     * is not the user's own, the full social set is shown, download follows isDown, and order is
     * hidden. Own works with a local cache are left unchanged.
     */
    public void setMenuViewGone(int versiondata, int status, boolean isDown, boolean isMine,
                                boolean isLocalCache) {
        switch (versiondata) {
            case 101:
            case 102:
            case 103: {
                setShowHide(isMine, isDown, status);
                break;
            }
            default: {
                if (!isLocalCache) {
                    mMenuMagDownload.setVisibility(View.GONE);
                    mMenuMagMenu.setVisibility(View.GONE);
                } else {
                    if (isMine) {
                        return;
                    }
                    mMenuMagMenu.setVisibility(View.VISIBLE);
                    mMenuCountFrame.setVisibility(View.VISIBLE);
                    mMenuComment.setVisibility(View.VISIBLE);
                    mMenuCollect.setVisibility(View.VISIBLE);
                    mMenuShare.setVisibility(View.VISIBLE);
                    mMenuCount.setVisibility(View.VISIBLE);
                    mMenuShang.setVisibility(View.VISIBLE);
                    if (isDown) {
                        mMenuMagDownload.setVisibility(View.VISIBLE);
                    } else {
                        mMenuMagDownload.setVisibility(View.GONE);
                    }

                    // Passing GONE keeps the order button hidden whether or not the work is the
                    // user's own.
                    setmMenuMagOrderVisible(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Own works return at once and keep their current state. For other works, the order, menu,
     * shang, share and collect buttons are shown, the comment area is hidden, and download follows
     * isDown.
     */
    private void setShowHide(boolean isMine, boolean isDown, final int status) {
        if (isMine) {
            return;
        }
        setmMenuMagOrderVisible(View.VISIBLE);
        if (isDown) {
            mMenuMagDownload.setVisibility(View.VISIBLE);
        } else {
            mMenuMagDownload.setVisibility(View.GONE);
        }

        mMenuComment.setVisibility(View.GONE);
        mMenuCountFrame.setVisibility(View.GONE);
        mMenuMagMenu.setVisibility(View.VISIBLE);
        mMenuShang.setVisibility(View.VISIBLE);
        setmMenuShareVisible(View.VISIBLE);
        setmMenuCollectVisible(View.VISIBLE);
    }

    /**
     * Every tap is dropped while no CustomerClick is set, including the edit button that would
     * open the popup. The comment frame maps to commentCount, and the comment strip maps to
     * comment.
     */
    @Override
    public void onClick(View v) {
        if (customerClick == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.article_bottom_menu_collect_: {
                customerClick.collect();
                break;
            }
            case R.id.article_bottom_menu_share_: {
                customerClick.share();
                break;
            }
            case R.id.article_bottom_menu_comment_: {
                customerClick.commentCount();
                break;
            }
            case R.id.article_bottom_menu_shang_: {
                customerClick.shang();
                break;
            }
            case R.id.article_top_menu_mag_download: {
                customerClick.download();
                break;
            }
            case R.id.article_bottom_menu_follow_: {
                customerClick.order();
                break;
            }
            case R.id.article_bottom_menu_local_check_: {
                customerClick.local_check();
                break;
            }
            case R.id.article_top_menu_mag_menu_: {
                customerClick.menu();
                break;
            }
            case R.id.article_bottom_menu_comment_linear: {
                customerClick.comment();
                break;
            }
            case R.id.article_top_menu_back: {
                customerClick.back();
                break;
            }
            case R.id.article_top_menu_edit_menu_btn: {
                showPopWindow();
                break;
            }
        }
    }

    /**
     * Turns the whole bar into a dismiss layer while a hint is visible: the bars stop being
     * clickable, so taps on their background reach this view's listener. Each tap hides one hint,
     * the download hint first and then the shang hint. After the last one is hidden, the listener
     * is removed and the bars become clickable again. Nothing happens if no hint is visible.
     */
    private void setRootViewOnClickListener() {
        if (mMenuShangHint == null || mMenuMagDownloadHint == null) {
            return;
        }
        if (mMenuShangHint.getVisibility() == VISIBLE || mMenuMagDownloadHint.getVisibility() == VISIBLE) {
            mMenuTopBar.setClickable(false);
            mMenuBottomBar.setClickable(false);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuMagDownloadHint.getVisibility() == VISIBLE) {
                        mMenuMagDownloadHint.setVisibility(GONE);
                        if (mMenuShangHint.getVisibility() != VISIBLE) {
                            // setOnClickListener leaves this view clickable even when given null,
                            // so clickability is cleared explicitly afterwards.
                            setOnClickListener(null);
                            setClickable(false);
                            mMenuTopBar.setClickable(true);
                            mMenuBottomBar.setClickable(true);
                        }
                    } else if (mMenuShangHint.getVisibility() == VISIBLE) {
                        mMenuShangHint.setVisibility(GONE);
                        if (mMenuMagDownloadHint.getVisibility() != VISIBLE) {
                            setOnClickListener(null);
                            setClickable(false);
                            mMenuTopBar.setClickable(true);
                            mMenuBottomBar.setClickable(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Drops the root listener and the button and header listeners, releasing the anonymous
     * listeners that capture this bar and the header's uid and position values.
     */
    @Override
    protected void onDetachedFromWindow() {
        setOnClickListener(null);
        super.onDetachedFromWindow();
        if (mMenuTopFollow != null) {
            mMenuTopFollow.setOnClickListener(null);
        }
        if (mMenuCollect != null) {
            mMenuCollect.setOnClickListener(null);
        }
        if (mMenuShare != null) {
            mMenuShare.setOnClickListener(null);
        }
        if (mMenuCountFrame != null) {
            mMenuCountFrame.setOnClickListener(null);
        }
        if (mMenuComment != null) {
            mMenuComment.setOnClickListener(null);
        }
        if (mMenuShang != null) {
            mMenuShang.setOnClickListener(null);
        }
        if (mMenuMagDownload != null) {
            mMenuMagDownload.setOnClickListener(null);
        }
        if (mMenuMagOrder != null) {
            mMenuMagOrder.setOnClickListener(null);
        }
        if (mMenuMagLocal_Check != null) {
            mMenuMagLocal_Check.setOnClickListener(null);
        }
        if (mMenuMagMenu != null) {
            mMenuMagMenu.setOnClickListener(null);
        }
        if (mMenuTopUserName != null) {
            mMenuTopUserName.setOnClickListener(null);
        }
        if (mMenuTopUser != null) {
            mMenuTopUser.setOnClickListener(null);
        }
    }

    private CustomerClick customerClick;

    /**
     * Host callbacks: the first ten are reached through bar buttons in onClick, and the last three
     * come from the entries of the edit popup.
     */
    public interface CustomerClick {
        /**
         * <p>标题：返回</p>
         * <p>描述：点击回退</p>
         */
        void back();

        /**
         * <p>标题：评论按钮</p>
         * <p>描述：评论按钮</p>
         */
        void comment();

        /**
         * <p>标题：评论列表</p>
         * <p>描述：点击打开评论列表</p>
         */
        void commentCount();

        /**
         * <p>标题：收藏</p>
         * <p>描述：点击收藏</p>
         */
        void collect();

        /**
         * <p>标题：打赏</p>
         * <p>描述：打赏</p>
         */
        void shang();

        /**
         * <p>标题：分享</p>
         * <p>描述：点击分享</p>
         */
        void share();

        /**
         * <p>标题：查询</p>
         * <p>描述：预览</p>
         */
        void local_check();

        /**
         * <p>标题：下载</p>
         * <p>描述：下载</p>
         */
        void download();

        /**
         * <p>标题：关注</p>
         * <p>描述：关注</p>
         */
        void order();

        /**
         * <p>标题：菜单</p>
         * <p>描述：点击菜单</p>
         */
        void menu();

        /**
         * <p>标题：编辑图文</p>
         * <p>描述：编辑图文</p>
         */
        void editArticle();

        /**
         * <p>标题：添加到文集</p>
         * <p>描述：添加到文集</p>
         */
        void addArticleToAlbum();

        /**
         * <p>标题：删除图文</p>
         * <p>描述：删除图文</p>
         */
        void deleteArticle();
    }

    /**
     * Until a callback is set, onClick ignores every tap on the bar.
     */
    public void setCustomerClick(CustomerClick customerClick) {
        this.customerClick = customerClick;
    }

    /**
     * The edit button is shown only on request, and nothing in this class hides it again.
     */
    public void setShowArticleEditMenu() {
        mMenuArticleEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup on each tap from the account menu layout. The first three entries are
     * relabelled as edit, add-to and delete with matching icons, and the four payout rows and
     * their dividers are hidden.
     */
    private void showPopWindow() {
        final PopupWindow popupWindow = new PopupWindow();
        final View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.popuwindow_account_desc, null, false);
        layoutView.setBackgroundResource(R.drawable.changdu_right_top_popuwindow);
        final TextView write = (TextView) layoutView.findViewById(R.id.write_article);
        final TextView make = (TextView) layoutView.findViewById(R.id.make_signday);
        final TextView video = (TextView) layoutView.findViewById(R.id.record_video);
        write.setText("编辑");
        write.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.edit_article_icon), null, null, null);
        make.setText("添加到");
        make.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_article_to_album_icon), null, null, null);
        video.setText("删除");
        video.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.delete_article_icon), null, null, null);

        write.setVisibility(View.VISIBLE);
        make.setVisibility(View.VISIBLE);
        video.setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.write_article_view).setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.make_signday_view).setVisibility(View.VISIBLE);
        layoutView.findViewById(R.id.all_payout).setVisibility(View.GONE);
        layoutView.findViewById(R.id.all_payout_view).setVisibility(View.GONE);
        layoutView.findViewById(R.id.vb_payout).setVisibility(View.GONE);
        layoutView.findViewById(R.id.vb_payout_view).setVisibility(View.GONE);
        layoutView.findViewById(R.id.vz_payout).setVisibility(View.GONE);
        layoutView.findViewById(R.id.vz_payout_view).setVisibility(View.GONE);
        layoutView.findViewById(R.id.rmb_payout).setVisibility(View.GONE);
        layoutView.findViewById(R.id.rmb_payout_view).setVisibility(View.GONE);

        // Each entry dismisses the popup, clears the listeners on all three entries, and then
        // calls its callback if one is still set.
        write.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                if (customerClick != null) {
                    customerClick.editArticle();
                }
            }
        });

        make.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                if (customerClick != null) {
                    customerClick.addArticleToAlbum();
                }
            }
        });

        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                write.setOnClickListener(null);
                make.setOnClickListener(null);
                video.setOnClickListener(null);
                if (customerClick != null) {
                    customerClick.deleteArticle();
                }
            }
        });

        popupWindow.setContentView(layoutView);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent1));
        // Fixed width of 119.333dp, converted with AndroidUtil.dip2px; the offset below needs this
        // width before the popup is shown.
        popupWindow.setWidth(AndroidUtil.dip2px(getContext(), 119.333f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The x offset places the popup's left edge at the anchor's left minus the popup width
        // plus the anchor width plus 12dp. Its right edge therefore sits 12dp to the right of the
        // edit button's right edge, and y is raised by 20 px.
        popupWindow.showAsDropDown(mMenuArticleEdit, -popupWindow.getWidth() + mMenuArticleEdit.getWidth() + AndroidUtil.dip2px(getContext(), 12f), -20);
    }
}
