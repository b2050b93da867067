/*
 * Builds and runs the page shown after a comic chapter's pictures: the previous and next chapter
 * buttons, a list of the newest comics, the first page of comments, a footer ad banner and a heat
 * (like) control. onCreateView reads the arguments packed by newInstance and sets the reading
 * direction from a stored file. It then wires the views, loads comments on a background task and
 * adds the ad views. Heat works as a chain: longClickStart runs a timer that calls setHotNum every
 * 50 ms, and setHotNum raises the shared counter i on the main thread and may loop a sound.
 * longClickEnd then calls showAnimation, whose animation end calls heat(i) to update the label and
 * send the count to the server. The counter i, the toast selector j and the flags isAdShow,
 * isAdPopViewShow and taskTipShow are shared across these steps, so the points where they are
 * reset matter.
 */
package viva.reader.fragment.comic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.article.CommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.article.ArticleMoreMetaInterface;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.ChapterDetail;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ScreenManager;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.HeatButton;
import viva.reader.widget.HeatNumberView;

/**
 * Handles clicks on its own views and is the Handler.Callback for the handler given to the heat
 * button; the item-click callback has an empty body.
 */
@SuppressLint("ResourceAsColor")
public class ComicArticleMoreFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Handler.Callback {

    /**
     * Root view inflated in onCreateView; getLayout returns null until then.
     */
    private View mLayout;


    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    public View getLayout() {
        return mLayout;
    }

    /**
     * Bundle key that lets hasAnimated survive recreation, so the heat entrance animation in
     * onScrollChanged plays at most once for this page.
     */
    private static final String KEY_HAS_ANIMATED = "has_animated";
    private ChapterDetail mGalleryMeta;
    private Comic comic;
    private HeatButton mHeatButton;

    /**
     * When true, onCreateView pushes the source container down by 50 dp.
     */
    private boolean isMoreMargin;
    private RelativeLayout rlHeatContainer;
    private ViewGroup mRelativeContainer;
    private static final String TAG = ComicArticleMoreFragment.class.getSimpleName();
    private LinearLayout con, con_linear_new;

    /**
     * Up to six newest comics copied from VivaApplication.newestList and drawn by
     * showRelativeNews.
     */
    private List<NewestListItem> mag_List;

    private Handler handler;

    // 热度
    private int numCount;
    /**
     * toastNum is the large counter shown while heat ticks add up; toastNumD is the copy that
     * animates away when the press ends.
     */
    private TextView toastNum, toastNumD;
    private Toast toast;
    /**
     * Set when the host activity reports that it showed its own heat animation; the next heat
     * toast is then skipped once and the flag is cleared.
     */
    private boolean taskTipShow = false;
    /**
     * Tick count of the current heat press, from 0 to 100. setHotNum raises it on the main thread,
     * showAnimation reads it, and longClickStart and the end of each animation reset it.
     */
    private int i;
    /**
     * Selects the toast layout. It is 0 until the first toast branch in showAnimation runs, then
     * 1, so later presses below 100 show the second-image variant.
     */
    private int j;
    private boolean isADImage = false;
    /**
     * Time in ms of the last call that isFastDoubleClick accepted.
     */
    private long lastShowTime;
    private boolean isAll = false;
    /**
     * Channel key passed to GetAd by both ad builders.
     */
    private String tagid = "";

    private HeatNumberView mHeatLabel;

    private LinearLayout bottom_left_share, bottom_center_share, bottom_right_share;

    private String comeFrom = "";

    private String newsTitle;
    private String newsSource;
    /**
     * Host activity when it is a ComicPictureActivity; onSucceed stores the comments on its model.
     */
    private ComicPictureActivity pictureActivity;

    private ExpandableListView commentListView;
    public CommentAdapter mCommentAdapter;
    private LinearLayout llCommentContainer;
    int resId;

    /**
     * Chooses GetAd's preloaded hot-view and banner lists instead of lookups by channel.
     */
    private boolean isFromZQ;


    /**
     * Packs every argument into the fragment Bundle, and onCreateView reads them back by the same
     * keys; positionChapter is stored under "position". ChapterDetail and Comic travel as
     * Serializable. comic must be non-null, because onCreateView uses its id straight away.
     */
    public static ComicArticleMoreFragment newInstance(ChapterDetail galleryMeta, boolean more, String comeFrom,
                                                       String newsTitle, String newsSource, String tagid, int positionChapter, Comic comic, boolean isFromZQ) {
        ComicArticleMoreFragment fragment = new ComicArticleMoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("mGalleryMeta", galleryMeta);
        args.putBoolean("moreMargin", more);
        args.putString("comeFrom", comeFrom);
        args.putString("newsTitle", newsTitle);
        args.putString("newsSource", newsSource);
        args.putString("tagid", tagid);
        args.putInt("position", positionChapter);
        args.putSerializable("comic", comic);
        args.putBoolean("isFromZQ", isFromZQ);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True once the heat button and label have played their entrance animation; together with
     * inScreen it also gates onClick.
     */
    private boolean hasAnimated;
    private String mArticleId;
    private String mArticleType;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Clears both ad view fields so the null checks in addSdkHeatView only see views built for
     * this creation. Restores hasAnimated when the fragment is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHotView = null;
        adView = null;
        if (savedInstanceState != null) {
            hasAnimated = savedInstanceState.getBoolean(KEY_HAS_ANIMATED);

        }

    }

    /**
     * Four colours indexed by the preference value read in onResume, so that value must lie in
     * 0..3.
     */
    private String[] white = new String[]{"#f5f5f5", "#fff1e0", "#f2efd7", "#eeebf4"};
    private String[] black = new String[]{"#2e2e2e", "#392e2b", "#3c3a33", "#2e2f39"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are copied into fields before any view is built, because the chapter buttons,
        // heat values and ad choice below all depend on them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGalleryMeta = (ChapterDetail) bundle.getSerializable("mGalleryMeta");
            isMoreMargin = bundle.getBoolean("moreMargin");
            comeFrom = bundle.getString("comeFrom");
            newsTitle = bundle.getString("newsTitle");
            newsSource = bundle.getString("newsSource");
            positionChapter = bundle.getInt("position");
            tagid = bundle.getString("tagid");
            comic = (Comic) bundle.getSerializable("comic");
            isFromZQ = bundle.getBoolean("isFromZQ");


        }

        // Handler on the thread running onCreateView. setHotNum and showAnimation post their UI
        // work through it, and the heat button receives it too.
        handler = new Handler(this);
        mLayout = inflater.inflate(R.layout.fragment_comic_article_more, container, false);

        con = (LinearLayout) mLayout.findViewById(R.id.source_uri_container);
        con_linear_new = (LinearLayout) mLayout.findViewById(R.id.label_relative_linear);

        //评论
        llCommentContainer = (LinearLayout) mLayout.findViewById(R.id.article_comment_container_ll);
        commentListView = (ExpandableListView) mLayout.findViewById(R.id.article_comment_list_lv);

        rlHeatContainer = (RelativeLayout) mLayout.findViewById(R.id.image_ad);
        tvForward = (TextView) mLayout.findViewById(R.id.comic_more_forward);
        tvBackWard = (TextView) mLayout.findViewById(R.id.comic_more_backward);
        bottom_left_share = (LinearLayout) mLayout.findViewById(R.id.bottom_left_share);
        bottom_center_share = (LinearLayout) mLayout.findViewById(R.id.bottom_center_share);
        bottom_right_share = (LinearLayout) mLayout.findViewById(R.id.bottom_right_share);
        setShareMenuSize();
        // The reading order for this comic is a stored byte array keyed by the comic id, decoded
        // with VivaHttpRequest.CHARSET_UTF8. isReverse is true only when the text is exactly
        // "true"; a missing entry or a decoding failure leaves it false.
        if (FileUtil.instance().getComicXml("ComicComicPageOrder" + comic.getId()) != null) {
            byte[] read = FileUtil.instance().getComicXml("ComicComicPageOrder" + comic.getId());
            String isTrue = "";
            try {
                isTrue = new String(read, VivaHttpRequest.CHARSET_UTF8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (isTrue.equals("true")) {
                isReverse = true;
            } else {
                isReverse = false;
            }
        } else {
            isReverse = false;
        }

        // chapterList shares the application-wide chapter list when that list has entries,
        // otherwise it is a new empty list. With an empty list size()-1 is -1, so only the
        // position-0 branch below can match.
        if (!VivaApplication.listChapter.isEmpty())
            chapterList = VivaApplication.listChapter;
        else
            chapterList = new ArrayList<>();
        // Reverse order: position 0 has no backward chapter and the last position has no forward
        // one. Only these edge positions restyle the buttons; middle chapters keep the layout
        // defaults.
        if (isReverse) {
            if (positionChapter == 0) {
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvBackWard.setTextColor(Color.parseColor("#777777"));
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
                tvBackWard.setClickable(false);
                tvForward.setClickable(true);
            }
            if (positionChapter == chapterList.size() - 1) {
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvForward.setTextColor(Color.parseColor("#777777"));
                tvBackWard.setClickable(true);
                tvForward.setClickable(false);
            }
            // Single chapter: both earlier branches matched and each one re-enabled a button, so
            // this check runs last and disables both.
            if (positionChapter == 0 && positionChapter == chapterList.size() - 1) {
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvForward.setTextColor(Color.parseColor("#777777"));
                tvBackWard.setTextColor(Color.parseColor("#777777"));
                tvForward.setClickable(false);
                tvBackWard.setClickable(false);
            }
        } else {
            // Normal order is the mirror case: position 0 has no forward chapter and the last
            // position has no backward one, matching the index arithmetic in onClick.
            if (positionChapter == 0) {
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvForward.setTextColor(Color.parseColor("#777777"));
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_seleter);
                //不能点击
                tvForward.setClickable(false);
                tvBackWard.setClickable(true);

            }
            if (positionChapter == chapterList.size() - 1) {
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_seleter);
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvBackWard.setTextColor(Color.parseColor("#777777"));
                tvForward.setClickable(true);
                tvBackWard.setClickable(false);
            }
            // The same single-chapter override, for normal order.
            if (positionChapter == 0 && positionChapter == chapterList.size() - 1) {
                tvForward.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvBackWard.setBackgroundResource(R.drawable.comic_bg_more_no_enable_normal_night);
                tvForward.setTextColor(Color.parseColor("#777777"));
                tvBackWard.setTextColor(Color.parseColor("#777777"));
                tvForward.setClickable(false);
                tvBackWard.setClickable(false);
            }
        }

        tvForward.setOnClickListener(this);
        tvBackWard.setOnClickListener(this);

        mArticleId = null;
        mArticleType = null;

        // Article id and type feed the comment request in HttpTask; under any other host activity
        // they stay null.
        if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
            pictureActivity = (ComicPictureActivity) getActivity();
            mArticleId = ((ComicPictureActivity) getActivity()).getArticleId();
            mArticleType = ((ComicPictureActivity) getActivity()).getArticleType();
        }
        mHeatButton = (HeatButton) mLayout.findViewById(R.id.button_heat);

        mag_List = new ArrayList<>();

        resId = R.drawable.night_default_loading_internest;
        // Copies at most the first six newest comics; with ten entries, for example, only indices
        // 0..5 are shown.
        if (VivaApplication.newestList.size() > 6) {
            for (int j = 0; j < 6; j++) {
                mag_List.add(VivaApplication.newestList.get(j));
            }
        } else {
            mag_List.addAll(VivaApplication.newestList);
        }

        // Converts 50 dp to pixels using the display density, e.g. 100 px at density 2.0.
        if (isMoreMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) con.getLayoutParams();
            params.topMargin = (int) (50 * getActivity().getResources().getDisplayMetrics().density);
            con.setLayoutParams(params);
        }

        mLayout.findViewById(R.id.button_heat).setOnClickListener(this);

        mRelativeContainer = (ViewGroup) mLayout.findViewById(R.id.relative_list_container);
        toastNum = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview);
        toastNumD = (TextView) mLayout.findViewById(R.id.label_heat_degree_textview_da);

        // 初始化播放器
        if (!isAdShow) {
            // The sound pool is built only while isAdShow is false. On the first creation it
            // always is, because addSdkHeatView sets it later in this method. The pool allows two
            // streams on the system stream type.
            if (AppUtil.hasLollipop()) {
                SoundPool.Builder spBuilder = new SoundPool.Builder();
                spBuilder.setMaxStreams(2);
                AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
                audioAttrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
                spBuilder.setAudioAttributes(audioAttrBuilder.build());
                sp = spBuilder.build();
            } else {
                sp = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            }
            // load returns the sound id that setHotNum later plays in a loop.
            music = sp.load(getActivity(), R.raw.hott, 1);
        }

        mHeatButton.setBoolean(isADImage);
        mHeatButton.setHandler(handler);
        int currHeat = mGalleryMeta.getHot();

        // defHotCount comes from the stored record of the logged-in user and is passed to the
        // button together with the chapter's current heat.
        int defHotCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getDefHotCount();
        mHeatButton.setHot(currHeat, defHotCount);

        mHeatButton.setOnClickListener(this);

        mLayout.findViewById(R.id.text_ad).setOnClickListener(this);

        mHeatLabel = (HeatNumberView) mLayout.findViewById(R.id.label_heat_degree);
        mHeatLabel.setTotalNumber(mGalleryMeta.getHot());

        // Order matters: the banner and the relative list are built first, then the comment
        // request starts. addSdkHeatView runs last, so it sets isAdShow only after the sound pool
        // check above.
        addSdkArticleBannerView();
        showRelative(true);

        AppUtil.startTask(new HttpTask());


        // 添加热度广告
        addSdkHeatView();

        return mLayout;
    }


    /**
     * Routes the three share buttons to onClick, which passes the tapped id to the host activity's
     * share screen.
     */
    private void setShareMenuSize() {
        bottom_left_share.setOnClickListener(this);
        bottom_center_share.setOnClickListener(this);
        bottom_right_share.setOnClickListener(this);

    }


    @Override
    public void onResume() {

        super.onResume();
        // Clearing isStop lets heat ticks and the after-press animation run again.
        isStop = false;
        // pos indexes white below, so a stored value outside 0..3 would throw
        // ArrayIndexOutOfBoundsException.
        int pos = SharedPreferencesUtil.getWhiteBackgound(getActivity());

        mLayout.setBackgroundColor(Color.parseColor("#212121"));


        if (mCommentAdapter != null) {
            mCommentAdapter.setArticleColor(Color.parseColor(white[pos]));
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_HAS_ANIMATED, hasAnimated);

    }

    /**
     * inScreen starts true, so clicks work before any scroll. The first scroll event sets it false
     * once, with indexScreen recording that; after that it tracks whether the heat label is inside
     * the window.
     */
    boolean inScreen = true;
    int indexScreen = 0;

    /**
     * 滚动事件
     */
    public void onScrollChanged(int x, int y, int oldX, int oldY) {

        // Only the first scroll event forces inScreen false, so the label must scroll into view
        // again before the animation can fire.
        if (indexScreen == 0) {

            inScreen = false;
            indexScreen++;
        }
        // Nothing to do before the view exists or once the animation has played.
        if (mHeatLabel == null || hasAnimated) {
            return;
        }
        int[] point = new int[2];
        mHeatLabel.getLocationInWindow(point);

        // The label counts as visible when its window y lies strictly between 0 and the screen
        // height in pixels; on a 1920 px screen y = 800 counts, y = 0 or 1920 does not.
        int maxRange = getResources().getDisplayMetrics().heightPixels;

        if (point[1] > 0 && point[1] < maxRange) {
            // Plays the 1500 ms button and label animation only on the move into view, then sets
            // hasAnimated so it does not repeat for this page.
            if (!inScreen) {
                mHeatButton.setAnimDuration(1500);
                mHeatButton.startAnimation();
                mHeatLabel.perfromWholeAnim();
                inScreen = true;
                hasAnimated = true;
            }
        } else {
            inScreen = false;
        }
    }


    private void forwardArticle(NewestListItem newsMeta) {


    }

    private int newPosition;
    private int limit;
    private Timer mAdTimer;
    private TimerTask mAdTask;
    private ArticleMoreMetaInterface mArticleMoreMeta;
    private boolean isReverse;
    private ArrayList<Chapter> chapterList;
    private boolean isStop;
    private boolean isAdPopViewShow;
    private AdHotView adHotView = null;
    private TextView tvForward, tvBackWard;
    /**
     * Position of this chapter in the current reading order, which is not the list index when
     * isReverse is true.
     */
    private int positionChapter;


    /**
     * Stream id returned by play, or -1 until the sound has started; pauseMusic checks it.
     */
    int getMusic = -1;
    private int music;
    boolean isPlay = true;
    private SoundPool sp;
    boolean resume = false;

    @Override
    public void onClick(View arg0) {
        // After the first scroll event, and until the heat animation has played, every click here
        // is ignored. Before any scroll inScreen is still true, so clicks pass.
        if (!hasAnimated && !inScreen) {
            // 第一次出现阅读全文下拉栏时不可执行点赞和跟帖操作
            return;
        }
        int id = arg0.getId();
        switch (id) {
            case R.id.bottom_left_share:
            case R.id.bottom_center_share:
            case R.id.bottom_right_share:
                // Share buttons only act inside ComicPictureActivity, which receives the tapped
                // view id.
                if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
                    ((ComicPictureActivity) getActivity()).intentToShare(true, id);
                }
                break;
            case R.id.comic_more_forward:
                // Reverse order maps display position p to list index size-1-p, so the next
                // position p+1 is index size-2-p; for size 5 and p 1 it opens index 2 and passes
                // position 2. The current picture activity is destroyed first so the new chapter
                // replaces it.
                if (isReverse) {
                    if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();

                        String mId = chapterList.get(chapterList.size() - 1 - positionChapter - 1).getId();
                        ComicPictureActivity.invoke(getActivity(), mId, "15", false, "", comic.getId(), comic, positionChapter + 1, false);
                    }
                } else {
                    // Normal order: forward opens the previous list index, so p must be at least
                    // 1; p 3 opens index 2 with position 2.
                    if (positionChapter > 0 && positionChapter <= chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();

                        String mId = chapterList.get(positionChapter - 1).getId();
                        ComicPictureActivity.invoke(getActivity(), mId, "15", false, "", comic.getId(), comic, positionChapter - 1, false);
                    }
                }
                break;
            case R.id.comic_more_backward:
                // Reverse backward goes to position p-1, whose index is size-1-(p-1) = size-p; for
                // size 5 and p 2 it opens index 3.
                if (isReverse) {
                    if (positionChapter > 0) {
                        ScreenManager.destroyActivityPic();

                        String mId = chapterList.get(chapterList.size() - 1 - positionChapter + 1).getId();
                        ComicPictureActivity.invoke(getActivity(), mId, "15", false, "", comic.getId(), comic, positionChapter - 1, false);
                    }

                } else {
                    // Normal backward opens index p+1, which needs p below the last index.
                    if (positionChapter >= 0 && positionChapter < chapterList.size() - 1) {
                        ScreenManager.destroyActivityPic();

                        String mId = chapterList.get(positionChapter + 1).getId();
                        ComicPictureActivity.invoke(getActivity(), mId, "15", false, "", comic.getId(), comic, positionChapter + 1, false);
                    }
                }
                break;
            default:
                break;
        }


    }

    /**
     * Applies one finished heat press. The chapter's stored heat grows by one, the button plays
     * its 800 ms animation, the label gets the full count and HeatTask sends it. numCount must be
     * set before the task starts, because the task reads the field. With num 37, the stored heat
     * rises by 1 while the label and the request both get 37.
     */
    private void heat(int num) {

        numCount = num;
        int total = mGalleryMeta.getHot() + 1;
        mGalleryMeta.setHot(total);
        mHeatButton.setAnimDuration(800);
        mHeatButton.heat();
        mHeatLabel.handleHeat(num);

        AppUtil.startTask(new HeatTask());
    }


    /**
     * Passes the flag straight through to showRelativeNews.
     */
    private void showRelative(boolean isWhite) {
        showRelativeNews(isWhite);
    }

    private void showRelativeNews(boolean isWhite) {
        // Clearing first keeps repeated calls from duplicating rows.
        mRelativeContainer.removeAllViews();
        List<NewestListItem> relativeNews = mag_List;

        // An empty list hides the section title, the divider and the container.
        if (relativeNews.size() == 0) {
            mLayout.findViewById(R.id.label_relative).setVisibility(View.GONE);
            mLayout.findViewById(R.id.splitline_gone).setVisibility(View.GONE);
            con_linear_new.setVisibility(View.GONE);
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < relativeNews.size(); i++) {

            final NewestListItem newsMeta = relativeNews.get(i);
            // Both branches of isWhite pick the same layout, and below the same colours, so the
            // flag does not change the rows.
            View itemView = inflater.inflate(isWhite ? R.layout.article_relative_layout
                    : R.layout.article_relative_layout, mRelativeContainer, false);

            itemView.setTag(newsMeta);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the open page and picture activities before opening the comic page,
                    // then reports the read with the comic id.
                    ScreenManager.destroyActivityPage();
                    ScreenManager.destroyActivityPic();
                    Intent intent = new Intent(getActivity(), ComicPageActivity.class);
                    intent.putExtra("comicId", newsMeta.getId());
                    startActivity(intent);

                    new HttpHelper().reportRead(newsMeta.getId(), String.valueOf(111), "");


                }

            });

            TextView label = (TextView) itemView.findViewById(R.id.relative_list_item_title);
            label.setText(newsMeta.getTitle());

            TextView label1 = (TextView) itemView.findViewById(R.id.relative_list_item_subtitle);
            label1.setText(DateUtil.parserComicTimeLongToMD(newsMeta.getLastTime()) + "");


            ImageView imgView = (ImageView) itemView.findViewById(R.id.relative_imageview);
            imgView.setImageResource(R.drawable.night_default_image);


            label.setTextColor(getActivity().getResources().getColor(isWhite ? R.color.night_139 : R.color.night_139));
            label1.setTextColor(getActivity().getResources().getColor(isWhite ? R.color.night_140 : R.color.night_140));

            // Rows without a cover hide the image; otherwise the image starts on the placeholder
            // set above and GlideUtil loads the cover into it.
            if (StringUtil.isEmpty(newsMeta.getCover())) {

                imgView.setVisibility(View.GONE);
            } else {

                imgView.setVisibility(View.VISIBLE);
                GlideUtil.loadImage(this,newsMeta.getCover(),0.1f,0,imgView,null);

            }
            mRelativeContainer.addView(itemView);
        }
    }


    /**
     * Empty, so a failed comment request leaves the comment section untouched.
     */
    private void onError() {

    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * 请求评论
     */
    class HttpTask extends AsyncTask<Void, Void, Result<CommentListNewModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Result<CommentListNewModel> doInBackground(Void... params) {
            // Runs the comment request off the main thread with the article id and type set in
            // onCreateView and the fixed arguments shown.
            HttpHelper helper = new HttpHelper();
            return helper.getCommentList(mArticleId, mArticleType, "0", "5", 3);
        }

        @Override
        protected void onPostExecute(Result<CommentListNewModel> result) {

            // A null result or any non-zero code counts as failure; only code 0 reaches onSucceed,
            // which runs on the main thread.
            if (result == null || result.getCode() != 0) {
                onError();
                return;
            }
            onSucceed(result);
        }
    }

    /**
     * Collects every comment item received; onSucceed appends to it rather than replacing it.
     */
    public List<CommentListNewModel.CommentListNewModelItem> newModelItems = new ArrayList<>();

    /**
     * 评论
     */
    private void onSucceed(Result<CommentListNewModel> result) {
        // A result that arrives after the fragment has left its activity is dropped here.
        if (getActivity() == null)
            return;

        CommentListNewModel newModel = result.getData();

        // A missing model reports 0 comments to the host activity.
        int totalCount = 0;
        if (newModel != null) {
            totalCount = newModel.getCommentCount();
        }
        if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
            ((ComicPictureActivity) getActivity()).setCommentCount(totalCount);
        }

        // Comments are shown only when the response holds at least one item. The items are stored
        // on the host activity's model, and the adapter is built from that model's list.
        if (newModel != null && newModel.getListNewModelItems().size() > 0) {
            llCommentContainer.setVisibility(View.VISIBLE);
            newModelItems.addAll(newModel.getListNewModelItems());

            if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
                pictureActivity.newModel.setListNewModelItems(newModel.getListNewModelItems());
                mCommentAdapter = new CommentAdapter(getActivity(),
                        pictureActivity.newModel.getListNewModelItems(), null);
            }

            commentListView.setAdapter(mCommentAdapter);
            mCommentAdapter.setArticleFlag(true);
            // Picture mode is set unless the caller came from ArticleActivity; comeFrom must be
            // non-null here.
            if (!comeFrom.equals(ArticleActivity.TAG)) {
                mCommentAdapter.setFromPicture(true);
            }
            // Returning true consumes the group click, so groups do not expand and a tap on a
            // group opens the comment screen instead.
            commentListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    if (getActivity() != null && getActivity() instanceof ComicPictureActivity) {
                        ((ComicPictureActivity) getActivity()).intentToComment(false);
                    }
                    return true;
                }
            });

        }
    }

    /**
     * Heat ad view obtained from GetAd when the preloaded hot-view path is not taken; the banner
     * uses its own local adView.
     */
    private AdView adView = null;

    /**
     * Chooses the heat ad. With isFromZQ set and a non-empty preloaded hot-view list, it builds an
     * AdHotView from the first entry; otherwise it asks GetAd for a hot view by tagid. Both paths
     * wire the same listeners. Whichever view exists is added to rlHeatContainer, flags the heat
     * button and sets isAdShow, which stops setHotNum from playing sound.
     */
    private void addSdkHeatView() {
        // The flags are reset first, so a rebuilt view starts with no ad and no popup recorded.
        isAdShow = false;
        isAdPopViewShow = false;
        if (getActivity() == null)
            return;
        if (isFromZQ && GetAd.instance().getmHotViewList() != null && GetAd.instance().getmHotViewList().size() > 0) {
            adHotView = new AdHotView(getActivity());
            adHotView.setAdData(GetAd.instance().getmHotViewList().get(0));
            adHotView.create();
            adHotView.setListener(new AdHotView.OnShowPopupListener() {
                @Override
                public void onPopupShow(View view) {
                    if (view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {
                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                // A plain tap acts as a short press: the timer starts and longClickEnd follows 50
                // ms later, so only the ticks that fire in that window are counted.
                @Override
                public void onClick() {
                    longClickStart();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        } else {

            adView = GetAd.instance().getHotView(getActivity(), tagid, new AdHotView.OnShowPopupListener() {
                @Override
                public void onPopupShow(View view) {
                    if (view != null) {
                        isAdPopViewShow = true;
                    }
                }
            }, new AdHotView.OnHotAdViewListener() {
                @Override
                public void onLongClickStart() {
                    longClickStart();
                }

                @Override
                public void onLongClickEnd() {
                    longClickEnd();
                }

                @Override
                public void onClick() {
                    longClickStart();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            longClickEnd();
                        }
                    }, 50);
                }
            });
        }
        // The container stays hidden unless one of the two views below is added.
        rlHeatContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        if (adHotView != null) {
            adHotView.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData adData) {
                    GetAd.instance().adShare(getActivity(), adData);
                }

                @Override
                public void onJumpApp(Context arg0, AdData arg1) {

                }
            });
        } else if (adView != null) {
            adView.setShareListener(new OnShareListener() {

                @Override
                public void onShare(AdData adData) {
                    GetAd.instance().adShare(getActivity(), adData);
                }

                @Override
                public void onJumpApp(Context arg0, AdData arg1) {

                }
            });
        }
        if (adHotView != null) {
            rlHeatContainer.addView(adHotView, re);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mHeatButton.setBoolean(true);
            isAdShow = true;
        } else if (adView != null) {
            rlHeatContainer.addView(adView, re);
            rlHeatContainer.setVisibility(View.VISIBLE);
            mHeatButton.setBoolean(true);
            isAdShow = true;
        }
    }

    /**
     * Shows a footer banner from the first ad entry. The list is the preloaded banner list when
     * isFromZQ is set and that list exists, otherwise GetAd's list for tagid and type "FOOT_BAN".
     * AdView picks the view class from the item's type. When it returns null, the list is empty or
     * the first entry is null, the container stays gone.
     */
    private void addSdkArticleBannerView() {

        if (getActivity() == null)
            return;

        ViewGroup containter = (ViewGroup) mLayout.findViewById(R.id.popularize_container);
        containter.setVisibility(View.GONE);
        AdView adView = null;
        List<AdData> adBanner = null;
        if (isFromZQ && GetAd.instance().getmBannerViewList() != null) {
            adBanner = GetAd.instance().getmBannerViewList();
        } else {
            adBanner = GetAd.instance().getAdDataByChannelAndTypeV2(getActivity(), tagid, "FOOT_BAN");
        }
        if (null != adBanner && adBanner.size() > 0) {
            if (adBanner.get(0) != null) {
                AdData item = adBanner.get(0);
                adView = AdView.getAdViewByAdViewType(getActivity(), item.type);
                if (adView != null) {
                    adView.setAdData(item);
                    adView.setShareListener(new OnShareListener() {

                        @Override
                        public void onShare(AdData adData) {
                            GetAd.instance().adShare(getActivity(), adData);
                        }

                        @Override
                        public void onJumpApp(Context context, AdData adData) {
                            TopicItemClickUtil.adOnClick(getActivity(), adData, "");
                        }
                    });
                    adView.create();
                }
            }

        }
        if (null != adView) {
            // Full width and wrap height, pinned to the bottom of the container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containter.addView(adView, layoutParams);
            containter.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 广告连续点赞
     */
    private void longClickStart() {
        VivaLog.d(TAG, "longClickStart(). current time: " + System.currentTimeMillis());
        // Any running timer is cancelled first, so a new press never runs two tickers at once.
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }
        // Resetting i and limit starts the count for this press from zero.
        i = 0;
        limit = 0;
        mAdTimer = new Timer();
        // Each tick calls setHotNum and counts itself. After 100 ticks the timer stops itself,
        // about 5 s at 50 ms per tick, which matches the cap of 100 in setHotNum.
        mAdTask = new TimerTask() {
            @Override
            public void run() {

                setHotNum();
                limit++;
                if (limit > 99) {
                    mAdTimer.cancel();
                    mAdTimer = null;
                }
            }
        };
        // Starts at once and repeats every 50 ms on the Timer's own thread, which is why setHotNum
        // posts its UI work to handler.
        mAdTimer.schedule(mAdTask, 0, 50);

    }

    /**
     * 广告连续点赞结束
     */
    private void longClickEnd() {
        VivaLog.d(TAG, "longClickEnd(). current time: " + System.currentTimeMillis());
        // showAnimation only posts its work to run 30 ms later, so the timer is cancelled here
        // before that work reads i.
        showAnimation();
        if (mAdTimer != null) {
            mAdTimer.cancel();
            mAdTimer = null;
        }

    }

    /**
     * Sends the comic id and numCount to the server off the main thread; the result is not used.
     */
    private class HeatTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            new HttpHelper().heatComic(comic.getId(), numCount + "");
            return null;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the sound pool together with the view, since onCreateView creates it.
        if (sp != null)
            sp.release();
    }

    @Override
    public void onDetach() {
        // Cancelling the toast on detach, as on pause, keeps a heat toast from outliving the page.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        isAll = false;
        super.onDetach();

    }

    @Override
    public void onPause() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        super.onPause();
    }

    /**
     * Returning false leaves messages for this handler to Handler's own handleMessage; nothing is
     * processed here.
     */
    @Override
    public boolean handleMessage(Message arg0) {
        return false;
    }

    /**
     * Runs after a press ends. It hides the live counters, lets the host activity try its own heat
     * animation, then animates toastNumD away; when that animation ends it calls heat(i) and picks
     * a toast. All of this is posted to run 30 ms later on handler.
     */
    public void showAnimation() {

        if (toastNum == null || toastNumD == null || getActivity() == null)
            return;

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                toastNum.setVisibility(View.GONE);
                toastNumD.setVisibility(View.GONE);
                // No ticks (i is 0) or a stopped page means there is nothing to apply.
                if (i == 0 || isStop) {
                    return;
                }
                taskTipShow = false;
                // While the activity decides whether to show its animation, the shared common
                // instance is told an ad popup is up; the flag is cleared again right after,
                // either way.
                if (isAdPopViewShow) {
                    CommonUtils.getCommonInstance().setIfAdShow(true);
                }
                if (getActivity() instanceof ArticleActivity) {
                    if (true == ((ArticleActivity) getActivity()).showArticleAnimation(CommonUtils.CommonAction.common_heat)) {
                        taskTipShow = true;
                    }
                } else if (getActivity() instanceof ComicPictureActivity) {
                    if (true == ((ComicPictureActivity) getActivity()).showPicAnimation(CommonUtils.CommonAction.common_heat)) {
                        taskTipShow = true;
                    }
                }
                CommonUtils.getCommonInstance().setIfAdShow(false);
                // An ad popup already suppresses the toast through its own flag, so taskTipShow is
                // cleared to avoid skipping a later toast.
                if (isAdPopViewShow) {
                    taskTipShow = false;
                }
                toastNum.setVisibility(View.GONE);
                toastNumD.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Animation mSlideInBottomAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.hot_num_long);
                    toastNumD.setAnimation(mSlideInBottomAnimation);
                    mSlideInBottomAnimation.setFillAfter(true);
                    mSlideInBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toastNumD.setVisibility(View.GONE);
                            // heat runs before i is reset at the end of this callback, so it
                            // receives the final count.
                            heat(i);
                            if (toast != null) {
                                toast.cancel();
                                toast = null;
                            }

                            // Toast choice: a full press of 100 shows only the third image;
                            // otherwise the first toast (j 0) uses the layout as inflated and
                            // later ones show only the second image. Each branch skips the toast
                            // when the activity animation or an ad popup already appeared, and
                            // then clears taskTipShow.
                            if (i == 100) {
                                View fontview = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
                                ImageView imageView3 = (ImageView) fontview.findViewById(R.id.toast_font_imageview_three);
                                ImageView imageView2 = (ImageView) fontview.findViewById(R.id.toast_font_imageview_two);
                                ImageView imageView1 = (ImageView) fontview.findViewById(R.id.toast_font_imageview);
                                if (imageView3.getVisibility() == View.GONE) {
                                    imageView3.setVisibility(View.VISIBLE);
                                }
                                if (imageView3.getVisibility() == View.VISIBLE) {
                                    imageView2.setVisibility(View.GONE);
                                    imageView1.setVisibility(View.GONE);
                                }
                                if (!taskTipShow && !isAdPopViewShow) {
                                    toast = new Toast(getActivity());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setView(fontview);
                                    toast.show();
                                } else {
                                    taskTipShow = false;
                                }
                                // j becomes 1 here as well, so a later press below 100 uses the
                                // second-image variant.
                                j = 1;
                            } else if (j == 0) {
                                View fontview = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
                                if (!taskTipShow && !isAdPopViewShow) {
                                    toast = new Toast(getActivity());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setView(fontview);
                                    toast.show();
                                } else {
                                    taskTipShow = false;
                                }
                                j = 1;
                            } else if (j == 1) {
                                View fontview = getActivity().getLayoutInflater().inflate(R.layout.toast_font, null);
                                ImageView imageView3 = (ImageView) fontview.findViewById(R.id.toast_font_imageview_three);
                                ImageView imageView2 = (ImageView) fontview.findViewById(R.id.toast_font_imageview_two);
                                ImageView imageView1 = (ImageView) fontview.findViewById(R.id.toast_font_imageview);
                                if (imageView2.getVisibility() == View.GONE) {
                                    imageView2.setVisibility(View.VISIBLE);
                                }
                                if (imageView2.getVisibility() == View.VISIBLE) {
                                    imageView3.setVisibility(View.GONE);
                                    imageView1.setVisibility(View.GONE);
                                }
                                if (!taskTipShow && !isAdPopViewShow) {
                                    toast = new Toast(getActivity());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setView(fontview);
                                    toast.show();
                                } else {
                                    taskTipShow = false;
                                }
                            }
                            // Reset for the next press; longClickStart also resets i.
                            isAdPopViewShow = false;
                            i = 0;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                toastNum.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(runnable, 30);

    }

    /**
     * True when a heat ad view was added; setHotNum then skips all sound.
     */
    private boolean isAdShow;

    /**
     * Called once per timer tick on the Timer thread. The increment and the text updates are
     * posted to the main thread, so the guard reads i before earlier posts have run. The text size
     * grows from 21 to 29 over the first nine ticks and then stays. Without a heat ad, the looping
     * sound starts on the first tick this fragment sees and resumes on the first tick after
     * pauseMusic.
     */
    public void setHotNum() {
        // Stops adding once 100 ticks are counted or the page is stopped.
        if (i > 99 || isStop) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                i++;
                if (i < 10)
                    toastNum.setTextSize(i + 20);
                if (!toastNum.isShown()) {
                    toastNum.setVisibility(View.VISIBLE);
                }
                toastNum.setText(i + "");
                toastNumD.setText(i + "");
            }
        });
        if (!isAdShow) {
            if (isPlay) {
                isPlay = false;
                // A loop value of -1 repeats the sound until it is paused; the stream id is kept
                // for pauseMusic and resume.
                getMusic = sp.play(music, 1, 1, 0, -1, 1);
            }
            if (resume) {
                resume = false;
                sp.resume(getMusic);
            }
        }
    }

    /**
     * Pauses the looping stream if one was started, and flags that the next setHotNum call should
     * resume it.
     */
    public void pauseMusic() {
        resume = true;
        if (sp != null && getMusic != -1) {
            sp.pause(getMusic);
        }
    }

    /**
     * Returns true when the last accepted call was less than 8000 ms ago. Only accepted calls
     * update lastShowTime, so the window runs from the last accepted one: with an accepted call at
     * 0, calls at 5000 and 9000 give true then false, and 9000 becomes the new start. A gap of
     * zero or less is accepted.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastShowTime;
        if (0 < timeD && timeD < 8000) {
            return true;
        } else {
            lastShowTime = time;
            return false;
        }
    }

    /**
     * Returns 0 before the heat label exists, otherwise the label's running total.
     */
    public int getHeatNumber() {
        if (mHeatLabel == null) {
            return 0;
        } else {
            return mHeatLabel.getTotalNumber();
        }
    }

}
