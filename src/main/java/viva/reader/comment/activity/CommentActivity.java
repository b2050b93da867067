/*
 * Shows the comment thread for an article or a topic discussion, and lets the user post comments
 * and replies to it. Loading goes through the presenter. Results come back through setData,
 * addCommentData, dataError and commentStatus, which all work on the shared list and adapter.
 * Tapping the bottom bar opens a CommentFragment for text input. commitComment builds a
 * CommitCommentBean from that fragment's target. On success, notifyCommentData inserts the new row
 * locally without reloading. Scrolling to the end asks for further pages. If the screen was opened
 * from a push while the app was not running, closing it opens the home screen.
 */
package viva.reader.comment.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.activity.ReportActivity;
import viva.reader.app.VivaApplication;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.bean.ContactsInfo;
import viva.reader.comment.adapter.CommentAdapter;
import viva.reader.comment.bean.CommentActivityBean;
import viva.reader.comment.bean.CommentBean;
import viva.reader.comment.bean.CommentData;
import viva.reader.comment.bean.CommentList;
import viva.reader.comment.bean.CommitCommentBean;
import viva.reader.comment.bean.CommunityCommentInfo;
import viva.reader.comment.bean.CommunityUser;
import viva.reader.comment.bean.LikeInfo;
import viva.reader.comment.persenter.CommentPersenter;
import viva.reader.fragment.CommentFragment;
import viva.reader.home.TabHome;
import viva.reader.meta.CommentModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.UserLoginActivityNew;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.Template229View;
import viva.reader.template_view.Template230View;
import viva.reader.template_view.Template231View;
import viva.reader.util.AppUtil;
import viva.reader.util.DataTools;
import viva.reader.util.GetViewTypeUtil;
import viva.reader.util.LoginUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBarNew;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

/**
 * Scroll, click and XListView callbacks are all handled here. The XListView refresh and load-more
 * hooks stay empty because paging is driven from onScrollStateChanged.
 */
public class CommentActivity extends NewBaseFragmentActivity<CommentPersenter> implements View.OnClickListener, AbsListView.OnScrollListener, XListView.IXListViewListener {
	private XListView comment_list;
	private RelativeLayout comment_top_layout, comment_count_header, progress_container, comment_bottom_layout;
	private TextView comment_count_header_txt, bottom_text;
	private CommentAdapter adapter = null;
	/**
	 * Read from the intent extra "bean". showType 0 means article comments and 1 means topic
	 * discussion. dymicId must be non-empty for any request to be made.
	 */
	private CommentActivityBean commentActivityBean;
	/**
	 * fromAction is set only in onCreate when the app was not yet running. Together with
	 * isFromPush it decides whether finish opens the home screen.
	 */
	private String nickName, source, fromAction;
	private CommentFragment fragment = null;
	private CommentModel model = null;
	public BaseTemplateView headerView;

	/**
	 * Row count of the hot batch including its inserted marker row. In topic mode it is the offset
	 * used to place a newly posted top-level comment. Zero means no hot batch arrived.
	 */
	private int hotCommentListSize;
	/**
	 * Top bar plus status bar height, used by onScroll. Zero means not measured yet, so it is
	 * re-read until it becomes non-zero.
	 */
	private int commentTopHeight = 0;
	/**
	 * The activity's own copy of all rows, including marker rows. Reply insertion indexes into it
	 * with CommentModel.position.
	 */
	private ArrayList<CommentBean> list;
	private View commentCountView;
	private TextView countTxt;
	private int commentCount;

	private ImageView netConnectionFailedImg;
	private LinearLayout network_fail;
	private TextView netReflushText;
	private TextView net_error_network_text;
	private LinearLayout sign_progressbar;
	private TextView sign_progressbar_text;
	private LinearLayout comment_not_data_layout;

	/**
	 * Blocks a second page request while one is pending. It is cleared by notifyData and
	 * dataError.
	 */
	private boolean isLoadingMore = false;
	private int lastVisibleItem;

	/**
	 * 是否是从push打开
	 */
	private boolean isFromPush;

	@Override
	protected CommentPersenter getPresenter() {
		return new CommentPersenter(this);
	}

	@Override
	protected void setStatusbarPaddingTop() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the cold-start marker exists no matter what the base class
		// does.
		if (!VivaApplication.isRunning){//当前app未启动
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			commentActivityBean = (CommentActivityBean) intent.getSerializableExtra("bean");
			isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		}
		setContentView(R.layout.activity_comment);
		initView();
		// A request is made only with a bean, a non-empty dymicId and a network connection.
		// Otherwise the error panel and a toast are shown.
		if (commentActivityBean != null) {
			if (!StringUtil.isEmpty(commentActivityBean.dymicId) && NetworkUtil.isNetConnected(this)) {
				getData();
			} else {
				showErrorView();
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
		} else {
			showErrorView();
			ToastUtils.instance().showTextToast(R.string.network_not_available);
		}
	}

	private void initView() {
		comment_list = (XListView) findViewById(R.id.comment_list);
		comment_top_layout = (RelativeLayout) findViewById(R.id.comment_top_layout);
		comment_count_header = (RelativeLayout) findViewById(R.id.comment_count_header);
		comment_count_header_txt = (TextView) findViewById(R.id.comment_count_header_txt);
		comment_bottom_layout = (RelativeLayout) findViewById(R.id.comment_bottom_layout);
		progress_container = (RelativeLayout) findViewById(R.id.progress_container);
		bottom_text = (TextView) findViewById(R.id.bottom_text);
		bottom_text.setOnClickListener(this);
		comment_bottom_layout.setOnClickListener(this);
		// The comment bar stays disabled until setData has run, so the input cannot open before
		// the header data exists.
		comment_bottom_layout.setEnabled(false);
		bottom_text.setEnabled(false);
		findViewById(R.id.comment_top_back).setOnClickListener(this);
		findViewById(R.id.comment_top_title_center).setOnClickListener(this);
		// Both built-in XListView actions are off. Paging is triggered by scroll position instead.
		comment_list.setEnableLoadMore(false);
		comment_list.setPullRefreshEnable(false);
		comment_list.setOnScrollListener(this);
		comment_list.setXListViewListener(this);
		comment_not_data_layout = (LinearLayout) findViewById(R.id.comment_not_data_layout);

		network_fail = (LinearLayout) findViewById(R.id.net_connection_linearlayout);
		sign_progressbar = (LinearLayout) findViewById(R.id.sign_progressbar);
		sign_progressbar_text = (TextView) findViewById(R.id.sign_progressbar_text);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		net_error_network_text = (TextView) findViewById(R.id.discover_net_error_network_text);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
	}

	/**
	 * Rows that are already loaded stay visible on failure, and the error panel appears only when
	 * nothing is loaded. Clearing isLoadingMore lets the next scroll retry.
	 */
	public void dataError(){
		if (list != null && list.size() > 0) {
			hideErrorView();
		}else{	
			showErrorView();
		}
		isLoadingMore = false;
		progress_container.setVisibility(View.GONE);
	}
	
	private void showErrorView() {
		network_fail.setVisibility(View.VISIBLE);
		netConnectionFailedImg.setVisibility(View.VISIBLE);
		netReflushText.setVisibility(View.VISIBLE);
		net_error_network_text.setVisibility(View.VISIBLE);
		sign_progressbar.setVisibility(View.GONE);
		sign_progressbar_text.setVisibility(View.GONE);
		progress_container.setVisibility(View.GONE);
	}

	private void hideErrorView() {
		network_fail.setVisibility(View.GONE);
		sign_progressbar.setVisibility(View.GONE);
		sign_progressbar_text.setVisibility(View.GONE);
		// Resets the footer so a later scroll can request a page again.
		comment_list.mFooterView.setLoadMoreInit();
	}

	/**
	 * The count row is kept in fields so onScroll can track its screen position and
	 * notifyCommentData can update its text.
	 */
	private View initCommentCountHeaderView(int count) {
		commentCountView = LayoutInflater.from(this).inflate(R.layout.activity_comment_commentcount_header, null, false);
		countTxt = (TextView) commentCountView.findViewById(R.id.comment_item_num_txt);
		countTxt.setText(count + "评论");
		return commentCountView;
	}

	private void getData() {
		// Topic mode first asks for the hot batch (type 3). Article mode asks for comments with
		// type 4.
		if (commentActivityBean.showType == 1) {// 专题热议评论
			mPresenter.getCommentData(commentActivityBean.dymicId, commentActivityBean.stypeid, 3);
		} else {// 文章评论
			mPresenter.getData(commentActivityBean.dymicId, commentActivityBean.stypeid, 4);
		}
	}

	/**
	 * In article mode this builds the header from the first TopicItem of the block and adds two
	 * header views, the item view and the count row. The replying hint uses that item's nickname.
	 */
	public synchronized void setData(CommentData data, int commentType) {
		if (commentActivityBean.showType == 0) {
			TopicBlock blockBean = data.blockBean;
			TopicItem item = (TopicItem) blockBean.getTopicItems().get(0);
			nickName = item.getNickname();
			source = item.getObjectOwnerNickname();
			commentCount = item.getCommentCount();
			// The header is kept as a BaseTemplateView only when it is one, so its comment count
			// can be updated after posting.
			View view = new GetViewTypeUtil(this, String.valueOf(50003)).getView(null, item, blockBean.getTemplate(), 0, this);
			if (view instanceof BaseTemplateView) {
				headerView = (BaseTemplateView) view;
			}
			comment_list.addHeaderView(view);
			comment_list.addHeaderView(initCommentCountHeaderView(commentCount));
			bottom_text.setHint("回复" + nickName + "：");
			list = data.commentBean;
		}
		if (adapter == null) {
			adapter = new CommentAdapter(this);
			comment_list.setAdapter(adapter);
		}
		// In topic mode every non-empty batch gets a marker row (isComment false) at its front
		// before it is appended. For example, a hot batch of 5 becomes 6 rows, so
		// hotCommentListSize is 6.
		if (commentActivityBean.showType == 1) {// 热议专题
			source = commentActivityBean.source;
			if (list == null) {
				list = new ArrayList<CommentBean>();
			}
			CommentBean bean = new CommentBean();
			bean.isComment = false;
			bean.commentType = commentType;
			ArrayList<CommentBean> commentBean = data.commentBean;
			if (commentBean != null && commentBean.size() > 0) {
				if (commentType == 3) {// 热门
					commentBean.add(0, bean);
					hotCommentListSize = commentBean.size();
					list.addAll(commentBean);
				} else if (commentType == 4) {// 更新
					commentBean.add(0, bean);
					list.addAll(commentBean);
				}
			}
			// In topic mode the adapter receives only this batch with its marker. In article mode
			// it receives the whole list.
			adapter.setData(commentBean);
			notifyData();
			bottom_text.setHint("评论有你更精彩");
		} else {// 文章评论
			adapter.setData(list);
			notifyData();
		}
		progress_container.setVisibility(View.GONE);
		if (network_fail.isShown()) {
			network_fail.setVisibility(View.GONE);
		}
		// Between 1 and 19 rows means no further pages, except right after the hot batch. For
		// example, 12 rows of type 4 sets the footer to no-more. With 20 or more rows the footer
		// is left as it is. With no rows the footer hides and the empty layout shows.
		if (list != null && list.size() > 0 && list.size() < 20) {
			if (commentType != 3) {
				comment_list.mFooterView.setNoLoadMore();
			}
			comment_not_data_layout.setVisibility(View.GONE);
		} else if (list == null || list.size() == 0) {
			comment_list.mFooterView.hide();
			comment_not_data_layout.setVisibility(View.VISIBLE);
		}
		// Data is present, so the comment bar may now open the input.
		comment_bottom_layout.setEnabled(true);
		bottom_text.setEnabled(true);
	}

	/**
	 * An empty page marks the end of the list. Otherwise the page is appended to the field list,
	 * passed to the adapter and the footer is reset. The parameter shadows the field of the same
	 * name.
	 */
	public void addCommentData(ArrayList<CommentBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<CommentBean>();
		}
		if (list.size() == 0) {
			comment_list.mFooterView.setNoLoadMore();
		} else {
			this.list.addAll(list);
			adapter.setData(list);
			notifyData();
			comment_list.mFooterView.setLoadMoreInit();
		}
	}

	/**
	 * Each refresh also reopens scroll-driven paging.
	 */
	public void notifyData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		isLoadingMore = false;
	}

	/**
	 * Posting needs a login, otherwise the login screen opens and nothing else happens. The
	 * fragment is created once and later reshown with new arguments. A null model means a
	 * top-level comment, and the hint then names the article author. The final toggle hides the
	 * bottom bar while the input is open.
	 */
	public void initCommentFragment(CommentModel model) {
		if (!LoginUtil.isLogin(this)) {
			UserLoginActivityNew.invoke(this);
			return;
		}
		this.model = model;
		if (fragment == null) {
			fragment = CommentFragment.newInstance(commentActivityBean.dymicId, model, 2);
			fragment.showFragment(R.id.comment_content, getSupportFragmentManager());
		} else {
			showFragment(model);
		}
		if (model == null && !StringUtil.isEmpty(nickName)) {
			fragment.setHint(nickName);
		}
		showOrHideBottomComment();
	}

	/**
	 * Rebuilds the arguments on every show with the same three values newInstance receives, so the
	 * fragment picks up the current reply target.
	 */
	public void showFragment(CommentModel model) {
		if (fragment != null) {
			Bundle args = new Bundle();
			args.putString("articleId", commentActivityBean.dymicId);
			args.putSerializable("model", model);
			args.putSerializable("type", 2);
			fragment.setArguments(args);
			fragment.showFragment(R.id.comment_content, getSupportFragmentManager());
		}
	}

	/**
	 * Hides the keyboard and the input view, then pops the fragment back stack.
	 */
	public void hideFragment() {
		if (fragment != null) {
			fragment.HideInputManager();
			fragment.removeView();
			AppUtil.back(getSupportFragmentManager());
		}
	}

	/**
	 * Toggles between VISIBLE and INVISIBLE rather than GONE, so the layout keeps its space.
	 * isShown is also false when an ancestor is hidden.
	 */
	public void showOrHideBottomComment() {
		if (comment_bottom_layout != null) {
			if (comment_bottom_layout.isShown()) {
				comment_bottom_layout.setVisibility(View.INVISIBLE);
			} else {
				comment_bottom_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The target comes from the fragment's model. With no model the post is grade 1 on dymicId
	 * with the title. Grade 3 replies to a reply and carries its id, uid and name, with id set to
	 * fsid. Grade 2 uses fsid only. position is kept for local insertion.
	 */
	public void commitComment(String content) {
		if (fragment != null) {
			CommentModel commentModel = fragment.getCommentModel();
			CommitCommentBean bean = new CommitCommentBean();
			bean.content = content;
			List<ContactsInfo> atContactsList = fragment.getAtContactsList();
			if (atContactsList != null) {
				// Mentions picked from contacts are turned into metadata for the content.
				bean.content_meta = DataTools.getContentMeta(atContactsList, content);
			}
			bean.nickname = VivaApplication.getUser(this).getmUserInfo().getNickName();
			if (commentModel == null) {
				bean.grade = 1;
				bean.id = commentActivityBean.dymicId;
				bean.title = commentActivityBean.title;
			} else {
				bean.grade = commentModel.lvl;
				if (bean.grade == 3) {
					bean.reply_id = commentModel.id;
					bean.id = commentModel.fsid;
					bean.replyUid = commentModel.uid;
					bean.replyName = commentModel.name;
				} else if (bean.grade == 2) {
					bean.id = commentModel.fsid;
				} else if (bean.grade == 1) {
					bean.id = commentActivityBean.dymicId;
					bean.title = commentActivityBean.title;
				}
				bean.position = commentModel.position;
			}
			bean.tagId = commentActivityBean.tagId;
			bean.sName = source;
			bean.type = commentActivityBean.stypeid;
			mPresenter.commitComment(bean, getSupportFragmentManager());
		}
	}

	/**
	 * Code 0 inserts the comment locally, closes the input and hides the empty layout. Codes -1605
	 * and -1611 close the input and show their own messages. Any other code, or a null result,
	 * only shows a failure toast and leaves the input open.
	 */
	public void commentStatus(Result result) {
		if (result == null) {
			ToastUtils.instance().showTextToast(R.string.commentfail);
		} else {
			int code = result.getCode();
			if (code == 0) {
				notifyCommentData((CommitCommentBean) result.getData(), list);
				commentDataClear();
				if (comment_not_data_layout.getVisibility() != View.GONE) {
					comment_not_data_layout.setVisibility(View.GONE);
				}
			} else if (code == -1605) {
				commentDataClear();
				ToastUtils.instance().showTextToast(R.string.commentbanned);
			} else if (code == -1611) {
				commentDataClear();
				ToastUtils.instance().showTextToast(R.string.commentcannot);
			} else {
				ToastUtils.instance().showTextToast(R.string.commentfail);
			}
		}

	}

	/**
	 * Inserts the posted comment without reloading. Both the insert and the count update run on
	 * the UI thread, with the count update queued after the insert.
	 */
	private void notifyCommentData(final CommitCommentBean bean, final ArrayList<CommentBean> list) {
		if (bean != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UserInfoModel model = VivaApplication.getUser(CommentActivity.this).getmUserInfo();
					// A grade 1 post becomes a new top-level row built from the current user's
					// profile and stored settings.
					if (bean.grade == 1) {
						CommentBean bean1 = new CommentBean();
						bean1.id = bean.id;
						bean1.createdAt = System.currentTimeMillis();
						bean1.content = bean.content;
						CommunityUser user = new CommunityUser();
						user.nickName = model.getNickName();
						user.sex = SharedPreferencesUtil.getPersonalSettingsSex(CommentActivity.this, model.getId());
						user.uid = model.getId();
						user.headIcon = model.getUser_image();
						user.userType = 20;
						user.vip = VivaApplication.getUser(VivaApplication.getAppContext()).getmUserInfo().getVip();
						bean1.likeInfo = new LikeInfo();
						bean1.communityUser = user;
						bean1.contentMeta = bean.content_meta;
						// Article mode puts the row at index 0. Topic mode puts it after the hot
						// block and the next marker. For example, with hotCommentListSize 6 and
						// the latest marker at index 6, the row goes to index 7.
						if (commentActivityBean.showType == 0) {// 文章评论
							list.add(0, bean1);
							adapter.notifyData(bean1, 0, 1);
						} else if (commentActivityBean.showType == 1) {// 专题热议
							if (hotCommentListSize != 0) {
								list.add(hotCommentListSize + 1, bean1);
								adapter.notifyData(bean1, hotCommentListSize + 1, 1);
							} else {
								// Without a hot block the row goes after the leading marker. If
								// the list is empty, a type 4 marker is created first and the
								// whole list is handed to the adapter.
								if (list.size() > 0) {
									list.add(1, bean1);
									adapter.notifyData(bean1, 1, 1);
								} else {
									CommentBean commentBean = new CommentBean();
									commentBean.isComment = false;
									commentBean.commentType = 4;
									list.add(commentBean);
									list.add(bean1);
									adapter.setData(list);
								}
							}
						}
					} else {
						// A reply is attached to the row at bean.position, and its nested list is
						// created on first use. The newest reply is placed first.
						CommentBean bean1 = list.get(bean.position);
						if (bean1.communityCommentInfo == null) {
							bean1.communityCommentInfo = new CommunityCommentInfo();
							bean1.communityCommentInfo.commentList = new ArrayList<CommentList>();
						}
						CommunityCommentInfo communityCommentInfo = bean1.communityCommentInfo;
						CommentList list = new CommentList();
						list.replyName = bean.replyName;
						list.replyUid = bean.replyUid;
						list.createdAt = System.currentTimeMillis();
						list.grade = bean.grade;
						list.commentContent = bean.content;
						list.contentMeta = bean.content_meta;
						list.uid = model.getId();
						list.headicon = model.getUser_image();
						list.nickName = model.getNickName();
						communityCommentInfo.commentList.add(0, list);
						adapter.notifyData(bean1, bean.position, bean.grade);
					}
					// commentCount rises for replies as well. The visible counters change only in
					// article mode, and the header is updated only for template types 229, 230 and
					// 231.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyData();
							commentCount++;
							if (commentActivityBean.showType == 0) {// 文章评论
								countTxt.setText(commentCount + "评论");
								if (headerView != null) {
									int templateType = headerView.getTemplateType();
									if (templateType == 229) {
										((Template229View) headerView).setCommentCount(commentCount);
									} else if (templateType == 230) {
										((Template230View) headerView).setCommentCount(commentCount);
									} else if (templateType == 231) {
										((Template231View) headerView).setCommentCount(commentCount);
									}
								}
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Runs after a post is accepted or refused. It closes the input, restores the bottom bar,
	 * drops the saved draft and clears mentions so they are not carried into the next post.
	 */
	private void commentDataClear() {
		hideFragment();
		showOrHideBottomComment();
		ArticleCommentBarNew.clearText(this);
		if (fragment != null && fragment.getAtContactsList() != null) {
			fragment.getAtContactsList().clear();
		}
	}

	/**
	 * Called by the reply dialog. The hint shows the target name, then the input opens for that
	 * model.
	 */
	public void setEditTextFocuse(String s, CommentModel model) {
		bottom_text.setHint(s);
		initCommentFragment(model);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_top_back:
		case R.id.comment_top_title_center:
			finish();
			break;
		case R.id.bottom_text:// 给对方评论
			// Reuses the target stored by the last initCommentFragment call. Null posts a
			// top-level comment.
			initCommentFragment(model);
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry uses the same checks as onCreate and switches the error panel to its loading
			// state.
			if (NetworkUtil.isNetConnected(this) && commentActivityBean != null && !StringUtil.isEmpty(commentActivityBean.dymicId)) {
				getData();
				sign_progressbar.setVisibility(View.VISIBLE);
				sign_progressbar_text.setVisibility(View.VISIBLE);
				netConnectionFailedImg.setVisibility(View.GONE);
				netReflushText.setVisibility(View.GONE);
				net_error_network_text.setVisibility(View.GONE);
				sign_progressbar_text.setText(R.string.homepage_loading);
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When AppUtil.back reports false and the input is open (bottom bar not visible), back
		// closes the input instead of the screen.
		if (!AppUtil.back(getSupportFragmentManager())) {
			if (fragment != null && comment_bottom_layout.getVisibility() != View.VISIBLE) {
				showOrHideBottomComment();
				fragment.HideInputManager();
				fragment.removeView();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 delivers chosen contacts. The list is passed to the fragment even when it is
		// null.
		if (requestCode == 100) {
			List<ContactsInfo> list = null;
			if (data != null) {
				list = (List<ContactsInfo>) data.getSerializableExtra("selected_contacts");
			}
			if (fragment != null) {
				fragment.setCommentText(list);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 启动当前类
	 */
	public static void invoke(Context context, CommentActivityBean bean) {
		// No push flag is set here, so finish will not open the home screen for this launch.
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("bean", bean);
		context.startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only when scrolling stops on the last adapter item, the last visible
		// position is past 5, there is network, rows exist and no request is pending. Positions
		// count header views.
		if (scrollState == SCROLL_STATE_IDLE && adapter != null && lastVisibleItem >= adapter.getCount() - 1) {
			if (lastVisibleItem > 5){
				if (NetworkUtil.isNetConnected(this)) {
					if (adapter != null && adapter.getCount() > 0){
						if (!isLoadingMore){
							mPresenter.getLoadMoreCommentData(commentActivityBean.dymicId, commentActivityBean.stypeid, 4);
							isLoadingMore = true;
							comment_list.mFooterView.setLoadingMore();
						}
					}
				} else {
					// Offline, a toast is shown and any list refresh or load spinners are stopped.
					ToastUtils.instance().showTextToast(this, R.string.network_disable);
					if (comment_list != null) {
						comment_list.stopRefresh();
						comment_list.stopLoadMore();
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, first 3 with 5 visible gives last 7.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// In article mode a fixed copy of the count row appears once the scrolled row reaches the
		// bottom of the top bar, and it hides again when the row moves back below it.
		if (commentActivityBean != null && commentActivityBean.showType == 0 && commentCountView != null) {// 文章评论
			int[] location = new int[2];
			commentCountView.getLocationOnScreen(location);
			if (commentTopHeight == 0) {
				commentTopHeight = comment_top_layout.getHeight() + ScreenUtil.getStatusHeight(this);
			}
			if (location[1] <= commentTopHeight) {
				if (!comment_count_header.isShown()) {
					comment_count_header.setVisibility(View.VISIBLE);
					comment_count_header_txt.setText(countTxt.getText());
				}
			} else {
				if (comment_count_header.isShown()) {
					comment_count_header.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The XListView actions are disabled in initView, so these callbacks have nothing to do.
	 */
	@Override
	public void onRefresh(XListView xListView) {
	}

	@Override
	public void onLoadMore(XListView xListView) {
	}

	/**
	 * 长按弹出对话框
	 * 
	 * @param comment
	 */
	public void showCommentDiaLog(final CommentList comment, boolean isReplyAndCopyenable, final String fisId, final int position) {
		// A null comment shows nothing. When the flag is true, reply and report are hidden and
		// only copy remains. The dialog width is the configured width minus 10.
		if (comment == null)
			return;
		final Dialog mPromptDialog = new Dialog(this, R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams params = mPromptDialog.getWindow().getAttributes();
		params.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(params);
		TextView reply = (TextView) mPromptDialog.findViewById(R.id.communitycommentreplyTextView);
		TextView copy = (TextView) mPromptDialog.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog.findViewById(R.id.communitycommentreportTextView);
		if (isReplyAndCopyenable) {
			reply.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		copy.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
				}
				// The clipboard copy and its toast happen only on SDK 11 or later.
				if (Build.VERSION.SDK_INT >= 11) {
					ClipboardManager copy = (ClipboardManager) CommentActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setPrimaryClip(ClipData.newPlainText("simple text", comment.commentContent));
					ToastUtils.instance().showTextToast(CommentActivity.this, R.string.copy_line);
				}
			}
		});
		reply.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
				}
				// Builds a grade 3 target from the pressed reply, carrying the parent id and row
				// position that commitComment and notifyCommentData need.
				CommentModel model = new CommentModel();
				model.uid = comment.uid;
				model.lvl = 3;
				model.id = comment.communityCommentId;
				model.fsid = fisId;
				model.name = comment.nickName;
				model.position = position;
				setEditTextFocuse(comment.nickName, model);
			}

		});
		report.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
				}
				// The report carries the comment id, an empty second id and the content id.
				Bundle extra = new Bundle();
				extra.putString("report_comment_id", comment.communityCommentId);
				extra.putString("report_second_comment_id", "");

				ReportActivity.invoke(CommentActivity.this, extra, String.valueOf(commentActivityBean.dymicId));
			}

		});
		mPromptDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Drops any saved draft when the screen is destroyed.
		super.onDestroy();
		ArticleCommentBarNew.clearText(this);

	}

	@Override
	public void finish() {
		// Only a push launch on a cold app opens the home screen. Both flags are cleared first so
		// this happens once. The close then runs without a transition animation.
		if (isFromPush && !TextUtils.isEmpty(fromAction)){
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(this);
		}
		super.finish();
		overridePendingTransition(0, 0);
	}
}
