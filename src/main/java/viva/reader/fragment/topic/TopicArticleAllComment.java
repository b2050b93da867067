/*
 * Shows one topic comment as the header of a list and loads that comment's replies into the list
 * beneath it. onCreateView binds the views and reads the arguments. It then picks a header by
 * type, wraps the shared mList in an adapter and starts HttpCommentTask, whose onPostExecute
 * appends the fetched replies through setData. Tapping the like icon sends the request on a worker
 * thread and posts the result code to mHandler, which updates the shared LikeInfo and redraws the
 * avatars via setLikeImg and init. Replies posted elsewhere arrive through getCommentData, and the
 * back icon tells the host activity to refresh before removing this fragment.
 */
package viva.reader.fragment.topic;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.activity.UserListActivity;
import viva.reader.adapter.CommunityCommentAdapter;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.BaseFragment;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.widget.topic.TopicArticleAskCommentFragmentLinearLayout;

/**
 * Registered as the list's scroll listener and as the click handler for the back and comment
 * icons, and receives newly posted replies from TopicContentActivity through getCommentData.
 */
public class TopicArticleAllComment extends BaseFragment implements View.OnClickListener, TopicContentActivity.commentData,AbsListView.OnScrollListener
{

	/**
	 * The top-level comment shown in the header, read from the "modelItem" argument. The header
	 * builders, the like request and the reply download all read it.
	 */
	private CommentListNewModel.CommentListNewModelItem modelItem;

	/**
	 * Reply rows backing the adapter. The adapter gets this instance at creation, and every later
	 * change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<CommentList> mList = new ArrayList<CommentList>();

	private ArrayList<CommentList> mPageList = new ArrayList<CommentList>();

	private ArticleCommentBar mArticleCommentBar;

	private ImageView community_comment_back;

	private XListView fragment_topic_article_allcomment_listview;

	private CommunityCommentAdapter adapter;

	/**
	 * Index of the last row on screen, recomputed in onScroll.
	 */
	private int lastVisibleItem = 0;

	private ViewGroup progress_container;

	private ImageView huo;

	/**
	 * Compared with 0 in addHeaderView to decide whether the author badge may show.
	 */
	private int IsAnonymous = -1;

	/**
	 * Value 17 selects the ask-style header and changes where getCommentData inserts new replies.
	 */
	private int type = -1;

	/**
	 * Uid compared with the comment author's uid; a match (with IsAnonymous 0) shows the author
	 * badge.
	 */
	private int creadId = -1;

	private ImageView like_one;

	private ImageView like_two;

	private ImageView like_three;

	private TextView likesize;

	/**
	 * Like users drawn by init. It is taken from modelItem's LikeInfo, and setLikeImg inserts into
	 * the list returned by that same getter before calling init.
	 */
	private List<LikeUser> all_Huos;

	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must run before a header is built, because addHeaderAskView reads the list view and
	 * mArticleCommentBar. Pull refresh and load-more are off, so the list shows only the single
	 * load started by getData.
	 */
	public void autoLoad_fragment_topic_article_allcomment(RelativeLayout view)
	{
		community_comment_back = (ImageView) view.findViewById(R.id.community_comment_back);
		fragment_topic_article_allcomment_listview = (XListView) view.findViewById(R.id.fragment_topic_article_allcomment_listview);
		progress_container = (ViewGroup) view.findViewById(R.id.progress_container);
		fragment_topic_article_allcomment_listview.setPullRefreshEnable(false);
		fragment_topic_article_allcomment_listview.setPullLoadEnable(false);
		fragment_topic_article_allcomment_listview.setOnScrollListener(this);
		community_comment_back.setOnClickListener(this);
		// The activity's comment bar stays hidden while replies load and is shown again in
		// onPostExecute. With any other host activity the field stays null, which copyUserComment
		// checks for.
		if (getActivity() instanceof TopicContentActivity)
		{
			mArticleCommentBar = ((TopicContentActivity) getActivity()).getmArticleCommentBar();
			mArticleCommentBar.setVisibility(View.GONE);
		}

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		RelativeLayout fragment_topic_article_allcomment =
			(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic_article_allcomment, null, false);
		autoLoad_fragment_topic_article_allcomment(fragment_topic_article_allcomment);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			type = bundle.getInt("topicType", -1);
			creadId = bundle.getInt("creadId", creadId);
			// No default is given, so a bundle without this key yields 0, the value that allows
			// the author badge.
			IsAnonymous = bundle.getInt("IsAnonymous");
			modelItem = (CommentListNewModel.CommentListNewModelItem) bundle.getSerializable("modelItem");
		}

		// Headers are added before setAdapter, which ListView required on older platform versions.
		if (type == 17)
		{
			fragment_topic_article_allcomment_listview.addHeaderView(addHeaderAskView());
		} else
		{
			fragment_topic_article_allcomment_listview.addHeaderView(addHeaderView());
		}
		// The adapter is built while mList is still empty; replies are added later by setData or
		// getCommentData.
		adapter = new CommunityCommentAdapter(getActivity(), this, mList, -1, modelItem, true, type);
		fragment_topic_article_allcomment_listview.setAdapter(adapter);
		// The view is returned straight away with progress_container still visible; the async load
		// hides it.
		getData();
		return fragment_topic_article_allcomment;
	}

	/**
	 * Builds the header for every type except 17 from modelItem. It also assigns huo, likesize and
	 * the three like avatars, which init and setLikeImg use later.
	 */
	private View addHeaderView()
	{
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.community_comment_header, null, false);

		ImageView community_square_icon = (ImageView) headerView.findViewById(R.id.community_square_icon);

		TextView community_square_name = (TextView) headerView.findViewById(R.id.community_square_name);

		TextView community_square_time = (TextView) headerView.findViewById(R.id.community_square_time);

		TextView community_square_content = (TextView) headerView.findViewById(R.id.community_square_content);

		MasterTextView masterTextView = (MasterTextView) headerView.findViewById(R.id.community_square_icon_name);

		CircleProgressBar progressBarAll = (CircleProgressBar) headerView.findViewById(R.id.me_layout_new_header_experience);

		CircleProgressBar progressBarBlack = (CircleProgressBar) headerView.findViewById(R.id.me_layout_black_circle);

		ImageView me_layout_new_header_upper_miter = (ImageView) headerView.findViewById(R.id.me_layout_new_header_upper_miter);

		ImageView me_layout_new_header_middle_milter = (ImageView) headerView.findViewById(R.id.me_layout_new_header_middle_milter);

		RelativeLayout header_content_lay = (RelativeLayout) headerView.findViewById(R.id.community_content_lay);

		ImageView community_comment = (ImageView) headerView.findViewById(R.id.community_comment);

		ImageView ivName = (ImageView) headerView.findViewById(R.id.community_square_name_icon);

		huo = (ImageView) headerView.findViewById(R.id.community_hot);

        /**
         * 点赞人数显示
         */
        likesize = (TextView)headerView. findViewById(R.id.community_hot_size);
        /**
         * 前三个人点赞头像显示
         */
        like_one = (ImageView)headerView. findViewById(R.id.like_one);
        like_two = (ImageView)headerView. findViewById(R.id.like_two);
        like_three = (ImageView)headerView. findViewById(R.id.like_three);

        ImageView comment_stamp = (ImageView)headerView.findViewById(R.id.community_comment_stamp);
        headerView.setBackgroundColor(getActivity().getResources().getColor(R.color.template_bg_white));

		// The content block of this layout is not used in this header.
		header_content_lay.setVisibility(View.GONE);
		if (modelItem != null)
		{
			GlideUtil.loadUserImg(TopicArticleAllComment.this, modelItem.getCommunityUser().getHeadIcon(), 1f, community_square_icon, modelItem.getCommunityUser().getStatus());
		}
		// The author badge appears only for a non-anonymous comment written by creadId. It is
		// shifted 8dp right of the name, and every other case hides it.
		if (IsAnonymous == 0 && modelItem.getCommunityUser().getUid() == creadId)
		{
			RelativeLayout.LayoutParams para;
			para = (RelativeLayout.LayoutParams) ivName.getLayoutParams();
			para.leftMargin = AndroidUtil.dip2px(getActivity(), 8f);
			ivName.setLayoutParams(para);
			ivName.setVisibility(View.VISIBLE);
			ivName.setBackgroundResource(R.drawable.topic_author_day);
		} else
		{
			ivName.setVisibility(View.GONE);
		}

		// Opens the author's personal page with the author's uid and the constant 20.
		community_square_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				PersonalHomePageActivity.invoke(getActivity(), modelItem.getCommunityUser().getUid(), 20);
			}
		});

		// The black ring gets a fixed single colour; the level ring is coloured by
		// setCircleProgress from the author's status and level.
		progressBarBlack.setSignleColor(true, 0x333333);
		GlideUtil.loadUserGoods(getActivity(), modelItem.getCommunityUser().getGoods(), me_layout_new_header_upper_miter, me_layout_new_header_middle_milter);
        setCircleProgress(masterTextView, progressBarAll, modelItem.getCommunityUser());
		community_square_name.setTextColor(getResources().getColor(R.color.community_ta));

		// The name gets an 18dp left margin and 15sp text in this header.
		RelativeLayout.LayoutParams para;
		para = (RelativeLayout.LayoutParams) community_square_name.getLayoutParams();
		para.leftMargin = AndroidUtil.dip2px(getActivity(), 18f);
		community_square_name.setLayoutParams(para);
		community_square_name.setTextSize(15);

        community_square_name.setText(modelItem.getCommunityUser().getNickName());
		// The leading space separates the relative time text from the name.
		community_square_time.setText(" " + DateUtil.getDistanceTime(modelItem.getCreatedAt()));
        comment_stamp.setImageResource(CommonUtils.setCommentStamp(modelItem.getStamp()));

        community_square_content.setText(modelItem.getContent());

		// Tapping the content hands the comment text, author and existing replies to the activity
		// with comment type 2, the same type used by the comment icon.
		community_square_content.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				((TopicContentActivity) getActivity()).copyUserComment(modelItem.getContent(), mArticleCommentBar, modelItem.getCommunityUser().getNickName(), modelItem.getCommunityUser().getUid(), 2,modelItem.getPosition(),modelItem.getCommunityCommentInfo().getCommentList() , modelItem);
			}
		});
        // The title label shows only for a non-null, non-empty title; otherwise it is removed from
        // the layout.
        if (modelItem.getCommunityUser().getTitle() != null && !modelItem.getCommunityUser().getTitle().isEmpty())
        {
            masterTextView.setVisibility(View.VISIBLE);
            masterTextView.setText(modelItem.getCommunityUser().getTitle());
        }else
        {
            masterTextView.setVisibility(View.GONE);
        }


        // Avatars are drawn only when the like list exists; init hides them for an empty list.
        all_Huos= modelItem.getLikeInfo().getLikeUser();
        if (all_Huos!=null){
            init();
        }

        /**
         * 前三个跳转方法
         */
        like_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });
        like_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });
        like_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserListActivity.invoke(getActivity(), UserListActivity.TYPE_LIKE, modelItem.getId());
            }
        });

        /**
         * 获取点赞人数
         */
        int lik = modelItem.getLikeInfo().getLikeCount();

        String douSString = "";
        // Any count below 10000, including zero, is shown as the plain number.
        if (lik >= 10000){
            int baiwanNumber = lik % 10000;
            int bNumber = 1;
            if(baiwanNumber >= 9000){
                douSString = lik / 10000 + ".9万";
            }else{
                bNumber = baiwanNumber / 1000 + 1;
                douSString = lik / 10000 + "." + bNumber + "万";
            }
        }else if (lik < 10000){
            douSString = lik + "";
        }
        likesize.setText(douSString+" 人赞过");

        // An unliked comment gets a tap handler that sends a like only when the network is
        // connected. An already liked one shows the liked image with the icon disabled.
        if (!modelItem.getLikeInfo().getLiked()){
            huo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetConnected(getActivity())) {
                        topicLike();
                    } else {
                        ToastUtils.instance().showTextToast(R.string.network_not_available);
                    }
                }
            });
        }else {
            huo.setEnabled(false);
            huo.setBackgroundResource(R.drawable.comment_zan_button);
        }
        // The comment icon goes to onClick, which forwards it to the AllCommentListener.
        community_comment.setOnClickListener(this);
		return headerView;
	}

	/**
	 * The type-17 header is a custom layout that fills itself from its getData call. It is passed
	 * the comment, the comment bar, the list view, the reply count (0 here, since nothing has
	 * loaded yet), type, creadId and fixed flags.
	 */
	private View addHeaderAskView()
	{
		TopicArticleAskCommentFragmentLinearLayout headerView = (TopicArticleAskCommentFragmentLinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic_article_ask_comment, null, false);
		headerView.getData(modelItem, mArticleCommentBar, fragment_topic_article_allcomment_listview, mList.size(), type, true,creadId, 0);
		headerView.setBackgroundColor(getActivity().getResources().getColor(R.color.template_bg_white));
		return headerView;
	}

	public ArticleCommentBar getCommentBar()
	{
		return mArticleCommentBar;
	}

	/**
	 * Forwards a reply action from the list to the host activity, along with this fragment's
	 * comment bar, reply list and top comment. It does nothing unless the host is
	 * TopicContentActivity and the bar was found.
	 */
	public void copyUserComment(String des, String nickName, int uid, int replayId, int commentType)
	{
		if( getActivity() instanceof TopicContentActivity && mArticleCommentBar != null )
		{
			((TopicContentActivity) getActivity()).copyUserComment(des, mArticleCommentBar, nickName, uid, replayId, commentType, mList, modelItem);
		}
	}

	/**
	 * A status of 1 or below draws the ring at fixed progress 50 and gives the title view -1.
	 * Higher statuses take the colour CommonUtils derives from the user's level for both views.
	 */
	private void setCircleProgress(MasterTextView masterTextView , CircleProgressBar progressBarBlack, CommunityUserModel userModel)
	{
		// 根据认证标签来设置 全黑等级
		if( userModel.getStatus() <= 1 )
		{
			progressBarBlack.setCircleProgress(50,true);
            masterTextView.setProgressNotUi(-1);
		} else
		{
			progressBarBlack.setSignleColor(CommonUtils.getCurColor(userModel.getLvl()), false);
            masterTextView.setProgressNotUi(CommonUtils.getCurColor(userModel.getLvl()));
        }
	}

    /**
     * The like request is a blocking network call, so it runs on a new thread. Its result code
     * travels as msg.what, and the "zan" action name tags the message for mHandler. Nothing is
     * sent when modelItem is null.
     */
    private void topicLike() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (modelItem != null) {
                    Result<Boolean> result = new HttpHelper().subLike(modelItem.getId());
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("actionName", "zan");
                    msg.setData(bundle);
                    msg.what = result.getCode();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread that constructs the fragment, so setLikeImg touches
     * views there rather than on the worker thread. Only code 0 with action "zan" changes
     * anything; any other code is dropped without feedback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && null != modelItem) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String actionName = bundle.getString("actionName");
                    if (!TextUtils.isEmpty(actionName) && actionName.equals("zan")) { // 点赞
                        LikeInfo likeInfo = modelItem.getLikeInfo();
                        setLikeImg(likeInfo);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs only if the comment is not yet liked and the fragment is still attached, which guards
     * against a second update. It also needs a stored record for the logged-in user; without one
     * nothing changes. The count goes up by one, the comment is marked liked, and a LikeUser with
     * the user's image, or "" when there is none, is put first in the list so init shows it.
     */
    private void setLikeImg(LikeInfo likeInfo) {

        if (likeInfo != null && !likeInfo.getLiked()&&getActivity()!=null) {
            int like_num = likeInfo.getLikeCount();
            int uid = Login.getLoginId(getActivity());
            UserInfoModel user = DAOFactory.getUserDAO().getUser(uid);

            if (user!=null){
                if (!TextUtils.isEmpty(user.getUser_image())){
                    likeInfo.setLikeCount(like_num + 1);
                    likeInfo.setLiked(true);
                    LikeUser l = new LikeUser();
                    l.setHeadIcon(user.getUser_image());
                    l.setUid(1);
                    l.setStatus(3);
                    if (likeInfo.getLikeUser() != null) {
                        likeInfo.getLikeUser().add(0, l);
                    }
                    init();
                }else {
                    likeInfo.setLikeCount(like_num + 1);
                    likeInfo.setLiked(true);
                    LikeUser l = new LikeUser();
                    l.setHeadIcon("");
                    l.setUid(1);
                    l.setStatus(3);
                    if (likeInfo.getLikeUser() != null) {
                        likeInfo.getLikeUser().add(0, l);
                    }
                    init();
                }
                if (huo != null){
                    huo.setEnabled(false);
                    huo.setBackgroundResource(R.drawable.comment_zan_button);
                    // setFillBefore(true) applies the animation's starting transform before it
                    // begins, so the icon does not flash its final state.
                    Animation myAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.comment_zan_button);
                    myAnimation1.setFillBefore(true);
                    huo.setAnimation(myAnimation1);
                    myAnimation1.start();
                }
            }
        }
    }

    /**
     * Draws up to three like avatars. The early return covers the type-17 header, where these
     * views are never bound, and a missing like list.
     */
    private void init(){
        if (all_Huos==null||like_one==null||like_two==null||like_three==null||likesize==null){
            return;
        }

        if (all_Huos != null&&all_Huos.size() > 0)
        {
            int size = all_Huos.size();

            // All three slots are hidden first, so shorter lists leave unused slots hidden. With
            // two users, slots one and two show and three stays gone. Entries past the third are
            // ignored.
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            for (int i = 0; i < size; i++) {

                if (i == 0) {
                    like_one.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1f, like_one, all_Huos.get(i).getStatus());
                } else if (i == 1) {
                    like_two.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1f, like_two, all_Huos.get(i).getStatus());
                } else if (i == 2) {
                    like_three.setVisibility(View.VISIBLE);
                    GlideUtil.loadUserImg(this, all_Huos.get(i).getHeadIcon(), 1f, like_three, all_Huos.get(i).getStatus());
                }
            }
        }
        else
        {
            // An empty like list also hides the count text.
            like_one.setVisibility(View.GONE);
            like_two.setVisibility(View.GONE);
            like_three.setVisibility(View.GONE);
            likesize.setVisibility(View.GONE);
        }
    }



	/**
	 * Starts the one reply download; its results reach the UI through onPostExecute.
	 */
	private void getData()
	{
		AppUtil.startTask(new HttpCommentTask(), new Void[0]);
	}

	private class HttpCommentTask extends AsyncTask<Void, Void, Result<CommunityCommentInfo>>
	{

		/**
		 * An empty comment id skips the request and returns null, which onPostExecute treats as no
		 * data.
		 */
		@Override protected Result<CommunityCommentInfo> doInBackground(Void... voids)
		{
			Result<CommunityCommentInfo> result = null;
			if (!TextUtils.isEmpty(modelItem.getId()))
			{
				HttpHelper httpHelper = new HttpHelper();
				result = httpHelper.getComments(modelItem.getId());
			}
			return result;
		}

		/**
		 * The progress view is hidden and the comment bar shown whatever the result. Replies are
		 * added only for code 0 with non-null data.
		 */
		@Override protected void onPostExecute(Result<CommunityCommentInfo> result)
		{
			progress_container.setVisibility(View.GONE);
			mArticleCommentBar.setVisibility(View.VISIBLE);
            if (result != null && result.getCode() == 0)
            {
                if (result.getData() != null)
                {
                    setData(result.getData());
                }
            }
			super.onPostExecute(result);
		}
	}

	/**
	 * Appends the fetched replies to mList rather than replacing it. A null or empty list leaves
	 * the adapter untouched.
	 */
	private void setData(CommunityCommentInfo info)
	{
		List<CommentList> msg = info.getCommentList();
		if(msg != null && !msg.isEmpty())
		{
			mList.addAll(msg);
			adapter.notifyDataSetChanged();
		}
	}

	@Override public void onDetach()
	{
		super.onDetach();
	}

	@Override public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	/**
	 * The back icon calls notifyDataByChange while the activity is still reachable, then removes
	 * the fragment in the activity_topic_article_allcomment container.
	 */
	@Override public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.community_comment_back:

				if (getActivity() != null && getActivity() instanceof TopicContentActivity)
				{
					((TopicContentActivity) getActivity()).notifyDataByChange();
				}
				AppUtil.removeFragmentById(getFragmentManager(), R.id.activity_topic_article_allcomment);

				break;

            // The comment icon passes the top comment and its author's nickname to the listener
            // with comment type 2. Nothing happens if no listener was set.
            case R.id.community_comment:
                if (listener != null)
                {
                    listener.setComment(R.id.community_comment, modelItem, 2, modelItem.getCommunityUser().getNickName());
                }
                break;
		}
	}

	/**
	 * Set through setAllCommentListener; it receives the comment-icon action.
	 */
	private AllCommentListener listener;

	public interface AllCommentListener
	{
		void setComment(int viewId, CommentListNewModel.CommentListNewModelItem cn, int commentType, String nickname);
	}

	/**
	 * Called with a newly posted reply; it is ignored when the reply is null or the fragment is
	 * detached. For type 17 the reply goes at index 1, behind the first row, and is dropped when
	 * the list is empty. Every other type puts it at the top.
	 */
	@Override public void getCommentData(int replyId, CommentList commentList, CommentListNewModel.CommentListNewModelItem newModelItem)
	{
		if(commentList != null && !isDetached())
		{
			if( type == 17 )
			{
				if( mList.size() > 0 )
				{
					mList.add(1,commentList);
				}
			}else{
				mList.add(0,commentList);
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void setAllCommentListener(AllCommentListener listener)
	{
		this.listener = listener;
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			int itemsLastIndex = lastVisibleItem;
			int lastIndex = adapter.getCount();
			if(itemsLastIndex == lastIndex)
			{

			}

		}
	}

	/**
	 * For example, first row 3 with 5 rows visible gives lastVisibleItem 7, counted across all
	 * rows of the list.
	 */
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
}
