/*
 * Shows one topic: its page in a WebView inside the list header, a follow panel with up to three
 * follower avatars, and a paged comment list with a newest tab and a hot tab. onCreate builds the
 * header, WebView and comment bar. It then either replays a cached ArticleMessage when offline or
 * fetches the topic model, whose setGzCount loads the page and the first comment page. Tasks and
 * worker threads report back through mHandler, keyed by the bundle's actionName. mContentState
 * gates share, setting, report, follow and tab actions, while mGrade with modelItem, commentList
 * and mPosition decides what the comment bar posts.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.utils.VivaPlayerInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.article.ArticleJsHandler;
import viva.reader.bean.ContactsInfo;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.LoadingDialogFragment;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.fragment.article.ArticleSettingFragment;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.fragment.topic.TopicArticleAllComment.AllCommentListener;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.article.ArticleMessage;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.CommentListNewModel.CommentListNewModelItem;
import viva.reader.meta.article.CommentListNewModel.ContentMeta;
import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommentReplyCommentVo;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topicfeed.TopicFollowInfoModel;
import viva.reader.meta.topicfeed.TopicGetContentModel;
import viva.reader.meta.topicfeed.TopicUserModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.FileSerialzableUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.ScreenUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ArticleCommentBar.CommentOnClickListener;
import viva.reader.widget.CircularImage;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;
import viva.reader.home.widget.CustomTopicWebView;
import viva.reader.widget.topic.TopicArticleAskCommentFragmentLinearLayout;
import viva.reader.widget.topic.TopicArticleCommentFragmentLinerLayout;
import viva.reader.widget.topic.TopicArticleCommentFragmentLinerLayout.onCommentButtonListener;

/**
 * Serves as click listener for the header tabs, follow panel, title-bar buttons, popup items and
 * retry views, and as scroll listener that drives load-more. As touch listener on the WebView it
 * returns false, so touches still reach the page.
 */
public class TopicContentActivity extends BaseFragmentActivity implements
		OnClickListener, OnScrollListener, OnTouchListener {
	public static final String TAG = "TopicContentActivity";
	public static final int TOPIC_CONTENT_IMAGE = 0;// 图片
	public static final int ASK_TOPIC_COMMENT = 16;
	/**
	 * Of the two type constants, only UNASK_TOPIC_COMMENT changes behaviour here: it selects the
	 * ask-style row layout, hides the new/hot bar, changes list padding and dividers, and makes
	 * top-level submissions show a success toast instead of being inserted locally.
	 */
	public static final int UNASK_TOPIC_COMMENT = 17;
	/**
	 * Key string for the topic type; it is not read anywhere in this class, where the type arrives
	 * through the "type" extra.
	 */
	private static final String TOPIC_CONTENT_TYPE = "topic_content_type";
	private FrameLayout activity_topic_article_content_webview;
	private FrameLayout activity_topic_article_content_guanzhu;
	private FrameLayout activity_topic_article_commentbar;
	private CustomTopicWebView mWebView;
	private WebSettings setting;

	private XListView activity_topic_article_xlistview;
	private LinearLayout loadingLayout;
	private View emptyFootView;
	private View newErrorView;
	private View hotErrorView;

	/**
	 * dataList is what the adapter renders: a copy of whichever of mNewList or mHotList is active,
	 * refilled on tab switches and after fetches. It holds the same item objects as its source
	 * list, so changes to an item's nested replies appear after notifyDataSetChanged without a
	 * refill.
	 */
	private List<CommentListNewModelItem> dataList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	private List<CommentListNewModelItem> mNewList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	private List<CommentListNewModelItem> mHotList = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
	private ListViewAdapter adapter;
	/**
	 * Paging window sent with each comment request. start is reset to 0 on tab switches and
	 * recomputed from the active list's size before each load-more; end stays 20 in this class.
	 */
	private Integer start = 0;
	private Integer end = 20;
	/**
	 * isLoading blocks another load-more while one is pending; it is cleared when a non-empty page
	 * arrives or a tab is clicked.
	 */
	boolean isLoading = false;
	/**
	 * mIsNewData says which tab is active. isLoadingNew is true only while a first-page (non
	 * load-more) request for the newest tab is in flight.
	 */
	boolean mIsNewData = true;
	boolean isLoadingNew = false;
	/**
	 * Comment type sent to the server: 6 for the first request and for a retry on the newest tab,
	 * 4 once the newest tab is clicked or loads more, 5 for the hot tab.
	 */
	private int mCommentType = 6;
	// 网络的各种状态
	boolean mNewCode = false;
	/**
	 * mNewCode and mHotCode record whether the last fetch for that tab succeeded. A tab click uses
	 * them to choose between an empty-list footer and a retry footer when the list is empty.
	 */
	boolean mHotCode = false;
	private TextView activity_topic_article_text;
	private TextView activity_topic_article_hint_text;
	private TextView activity_topic_article_new_text;
	private TextView activity_topic_article_hot_text;
	private LinearLayout activity_topic_article_hotandnew_bar;
	private ArticleCommentBar mArticleCommentBar;
	private TextView netReflushText, popTextView;
	private ImageView activity_topic_article_listItemLongLineStyle;
	private Dialog mPromptDialog;
	private RelativeLayout mTitleBarContainer;
	private ShareMenuFragment shareMenuFragment;
	private PopupWindow window;
	private TextView fragment_topic_article_guanzhu_button;
	private LinearLayout fragment_topic_article_guanzhu_button_linearlayout;
	private ImageView fragment_topic_article_guanzhu_img;
	// 关注请求进行中时防止重复点击
	private boolean isFollowing = false;
	private CircularImage imgOne, imgTwo, imgThree;
	private TextView gzTextCount;
	/**
	 * Stays -1 until the first newest-tab refresh stores the server's total. Local posts and
	 * zanButton callbacks then adjust it, and finish returns it to the caller as "commenCount".
	 */
	private int commentCount = -1;
	/**
	 * Page state shared by the web clients, the topic fetch, onError and the click gates. It moves
	 * between LOADING, LOADED, FINISH and ERROR.
	 */
	private int mContentState = ArticleActivity.CONTENT_STATE_FINISH; // 1表示加载中 2 表示加载完成
	private ViewGroup progress_container;
	/**
	 * Reply level for the next submission: 1 posts on the topic, 2 replies to modelItem, 3 replies
	 * to entry mPosition of commentList. It is reset after a submit, a copy, a touch above the
	 * input field, and when the all-comments panel closes.
	 */
	private int mGrade = 1;
	private List<CommentList> commentList = null;
	/**
	 * Selection state set by row callbacks and copyUserComment and read at submit time. modelItem
	 * is the target item, mPosition indexes its nested commentList, and mCommentPosition indexes
	 * the row in mNewList or mHotList.
	 */
	private CommentListNewModelItem modelItem = null;
	private int mPosition = -1;
	private int mCommentPosition = -1;
	private String mNickName = "";
	/**
	 * Non-null while the all-comments panel is open. Several grade resets pick 2 instead of 1 when
	 * it is set, and the back key closes it first.
	 */
	private TopicArticleAllComment fragment = null;
	/**
	 * Loading dialog shown by CommitTask.onPreExecute. Both CommitTask and the handler dismiss it,
	 * and the handler then nulls it.
	 */
	DialogFragment dialog = null;
	private View mProgressView;
	private TextsizeChangedReceiver mTextsizeChangedReceiver;

	/**
	 * Runs on the main thread and receives results from CommitTask, from follow threads and from
	 * the copy action. Each is told apart by the "actionName" string in the message bundle, with
	 * the result code in msg.what.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Tasks and worker threads can report after the user has left, so messages are dropped
			// once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String action = bundle.getString("actionName");
				// 提交评论信息
				if (action.equals("comment")) {
					if (dialog != null) {
						dialog.dismissAllowingStateLoss();
						dialog = null;
					}
					if (msg.what == 0) {
						// The current user's record is fetched up front. For grades 2 and 3, a
						// null record shows the failure toast instead of inserting a local reply.
						UserInfoModel model = DAOFactory.getUserDAO().getUser(
								Login.getLoginId(TopicContentActivity.this));
						// Reads the activity's content field, not the task's copy. It still holds
						// the submitted text because clearText, which nulls it, runs only later in
						// this handler.
						if (TextUtils.isEmpty(content)) {
							content = "";
						}
						int gridType = bundle.getInt("grade");
						// Rebuilds the at-mention metadata for the local copy of the comment from
						// the contacts the bar holds for this grade, so the inserted item renders
						// mentions like server items.
						List<ContactsInfo> atContactList = mArticleCommentBar
								.getContactList(gridType);
						List<ContentMeta> metaList = new ArrayList<ContentMeta>(3);
						if (null != atContactList) {
							try {
								String arrayStr = DataTools.getContentMeta(
										atContactList, content).toString();
								// The metadata string is split on commas into entries and on
								// colons into three fields. For example, "12:0:5" becomes
								// ContentMeta(uid 12, offset 0, length 5); entries without exactly
								// three fields are skipped.
								String[] split_1 = arrayStr.split(",");
								for (String string : split_1) {
									String[] split_2 = string.split(":");
									if (split_2.length == 3) {
										int atUid = Integer.parseInt(split_2[0]);
										int offset = Integer
												.parseInt(split_2[1]);
										long length = Long.parseLong(split_2[2]);
										ContentMeta metaModel = new ContentMeta(
												atUid, offset, length);
										metaList.add(metaModel);
									}
								}
								// The contact list is cleared only after every entry parsed. A
								// NumberFormatException jumps past the rest of the entries and
								// leaves the list as it was.
								atContactList.clear();
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						// 模拟后台对评论的处理在前台添加一条当前用户的评论
						if (mGrade == 2 || mGrade == 3) {
							CommentList simulationItem = new CommentList();
							if (model != null) {
								simulationItem.setUid(model.getId());
								simulationItem.setNickName(model.getNickName());
								simulationItem.setGrade(mGrade);
								simulationItem.setCommentContent(content);
								simulationItem.setContentMeta(metaList);

								// For grade 3 the reply target is the nickname saved at selection
								// and the uid of commentList[mPosition], or 0 when no nested list
								// was captured.
								if (mGrade == 3) {
									simulationItem.setReplyName(mNickName);
									if (commentList != null) {
										simulationItem
												.setReplyUid(commentList
														.get(mPosition)
														.getUid());
									}
									else{
									    simulationItem.setReplyUid(0);
									}
								}
								// The reply goes into the item at mCommentPosition of the active
								// tab's list. Because dataList shares the same item objects, the
								// visible row updates too.
								if (mIsNewData) {
									if (mCommentPosition != -1) {
										CommunityCommentInfo info = mNewList
												.get(mCommentPosition)
												.getCommunityCommentInfo();
										info.setCommentCount(info
												.getCommentCount() + 1);
										List<CommentList> commentLists = info
												.getCommentList();
										commentLists.add(0, simulationItem);
										// Keeps the nested preview bounded. For example, if the
										// count is 10 and the list holds 10, the count becomes 11,
										// the new reply goes first, and the last entry is dropped,
										// leaving 10.
										if (info.getCommentCount() >= 11) {
											commentLists
													.remove(commentLists.size() - 1);
										}
									}

								} else {
									if (mCommentPosition != -1
											&& mCommentPosition < mHotList.size()) {
										CommunityCommentInfo info = mHotList
												.get(mCommentPosition)
												.getCommunityCommentInfo();
										info.setCommentCount(info
												.getCommentCount() + 1);
										List<CommentList> commentLists = info
												.getCommentList();
										commentLists.add(0, simulationItem);
										if (info.getCommentCount() >= 11) {
											commentLists
													.remove(commentLists.size() - 1);
										}
									}
								}
								// With the all-comments panel open, the reply is also handed to it
								// and the grade returns to 2 so further replies stay in the panel.
								// Otherwise the grade drops back to 1.
								if (fragment != null) {
									fragment.getCommentData(mGrade,simulationItem, null);
									clearText(mGrade);
									mGrade = 2;
								} else {
									clearText(mGrade);
									mGrade = 1;
									mArticleCommentBar.setGrade(mGrade);
								}
								adapter.notifyDataSetChanged();
								removeFootView();
								commentCount += 1;
								String counent = "";
								// Header count text. Totals of 1,000,000 or more go through
								// CommonUtils.getCount with the 万 suffix; smaller totals are shown
								// as is, e.g. 523 gives "（523条）".
								if (commentCount >= 1000000) {
									counent = CommonUtils
											.getCount(commentCount) + "万";
								} else if (commentCount < 1000000) {
									counent = commentCount + "";
								}
								activity_topic_article_hint_text.setText("（"
										+ counent + "条）");
							} else {
								ToastUtils
										.instance()
										.showTextToast(
												getResources()
														.getString(
																R.string.commentfail));
							}
						} else {
							// 将评论添加到集合中
							if (!(type == UNASK_TOPIC_COMMENT)) {
								// The new comment's id is returned in the "data" string. If it is
								// empty, the post counts as failed and nothing is inserted.
								String newCommentId = bundle
										.getString("data", "");
								if (!TextUtils.isEmpty(newCommentId)) {
									CommentListNewModelItem modelItem = new CommentListNewModelItem();
									modelItem.setId(newCommentId);
									modelItem.setContent(content);
									modelItem.setContentMeta(metaList);
									modelItem.setCreatedAt(DateUtil
											.getStringToDate(DateUtil
													.getCurrentTime()));
									// Author data for the local top-level item comes from the user
									// stored in the local database, so the row can render avatar,
									// level, title and badges before any refresh.
									CommunityUserModel communityUser = new CommunityUserModel();
									MeUserInfo userInfo = new MeUserInfo();
									DAOFactory.getUserDAO().getDbUserInfo(
											userInfo);
									communityUser
											.setUid(Login
													.getLoginId(TopicContentActivity.this));
									communityUser
											.setHeadIcon(userInfo.mImgUrl);
									communityUser.setLvl(userInfo.mLevel);
									communityUser
											.setNickName(userInfo.mNickname);
									communityUser.setStatus(userInfo.mType);
									communityUser.setTitle(userInfo.mTitle);
									ArrayList<Goods> list = new ArrayList<Goods>();
									if (null != userInfo.mMiddle) {
										Goods goods = new Goods();
										goods.setImg(userInfo.mMiddle.mImageUrl);
										goods.setId(0);
										// A badge whose own type is 0 gets a substitute type: 2
										// for the middle slot and 1 for the upper slot. Other
										// values are copied unchanged.
										if (userInfo.mMiddle.mType == 0) {
											goods.setType(2);
										} else {
											goods
													.setType(userInfo.mMiddle.mType);
										}

										goods.setStatus(0);
										list.add(goods);
									}
									if (null != userInfo.mUpper) {
										Goods goods = new Goods();
										goods.setImg(userInfo.mUpper.mImageUrl);
										goods.setId(0);
										if (userInfo.mUpper.mType == 0) {
											goods.setType(1);
										} else {
											goods.setType(userInfo.mUpper.mType);
										}
										goods.setStatus(0);
										list.add(goods);
									}
									communityUser.setGoods(list);
									modelItem
											.setCommunityUser(communityUser);
									CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
									communityCommentInfo.setCommentCount(0);
									communityCommentInfo
											.setCommentList(new ArrayList<CommentList>());
									modelItem
											.setCommunityCommentInfo(communityCommentInfo);
									LikeInfo likeInfo = new LikeInfo();
									likeInfo.setLikeCount(0);
									likeInfo.setLiked(false);
									likeInfo.setLikeUser(new ArrayList<>());
									modelItem.setLikeInfo(likeInfo);
									// New top-level comments go first in the newest list, and the
									// view switches to the newest tab (type 4), even if the hot
									// tab was showing.
									mNewList.add(0, modelItem);
									mIsNewData = true;
									mCommentType = 4;
									dataList.clear();
									dataList.addAll(mNewList);
									adapter.notifyDataSetChanged();
									clickNewOrHotButton(true);
									clearText(mGrade);
									mGrade = 1;
									mArticleCommentBar.setGrade(mGrade);
									removeFootView();
									// Delayed 100 ms so the list can lay out the refilled data
									// before jumping to position 2, which counts the list's header
									// views.
									mHandler.postDelayed(new Runnable() {
										public void run() {
											activity_topic_article_xlistview
													.setSelection(2);
										}
									}, 100);
									commentCount = commentCount + 1;
									String counent = "";
									if (commentCount >= 1000000) {
										counent = CommonUtils
												.getCount(commentCount)
												+ "万";
									} else if (commentCount < 1000000) {
										counent = commentCount + "";
									}
									activity_topic_article_hint_text
											.setText("（" + counent + "条）");
								} else {
									ToastUtils
											.instance()
											.showTextToast(
													getResources()
															.getString(
																	R.string.commentfail));
								}
							} else {
								// Top-level posts on ask topics are not inserted locally; only the
								// input is cleared and a success toast is shown.
								clearText(mGrade);
								ToastUtils
										.instance()
										.showTextToast(
												getResources()
														.getString(
																R.string.topic_ask_comit_comment_sucess));
							}
						}
					} else if (msg.what == -1605) {
						ToastUtils.instance().showTextToast(
								getResources().getString(R.string.commentbanned));
					} else if (msg.what == -1611) {
						ToastUtils.instance().showTextToast(
								getResources().getString(R.string.commentcannot));
					} else {
						ToastUtils.instance().showTextToast(
								getResources().getString(R.string.commentfail));
					}
				}
				// 关注接口
				else if (action.equals("follow")) {
					// Result codes 0 and -41204 are both handled as success for follow and
					// unfollow; other codes leave the model unchanged.
					if (msg.what == 0 || msg.what == -41204) {
						if (model != null) {
							if (isFollow) {
								TopicFollowInfoModel followInfoModel = model
										.getFollowInfoModel();
								if (followInfoModel != null) {
									followInfoModel.setFollow(1);
									followInfoModel
											.setFollowCount(model
													.getFollowInfoModel()
													.getFollowCount() + 1);
									// After a follow, the current user's avatar is put first in
									// the follower list, so the panel's first avatar slot shows it
									// on re-render.
									ArrayList<TopicUserModel> userModelList = followInfoModel
											.getUserModelList();
									if (null != userModelList) {
										TopicUserModel userModel = new TopicUserModel();
										userModel.setUid(Login
												.getLoginId(TopicContentActivity.this));
										UserInfoModel user = DAOFactory
												.getUserDAO()
												.getUser(userModel.getUid());
										userModel
												.setHeadIcon(user.getUser_image());
										userModelList.add(0, userModel);
									}
								}
								setGzCount(model, true);
							} else {
								TopicFollowInfoModel followInfoModel = model
										.getFollowInfoModel();
								if (followInfoModel != null) {
									followInfoModel.setFollow(0);
									// The follower count is floored at zero, so a count of 0 stays
									// 0 instead of becoming -1.
									if (followInfoModel.getFollowCount() - 1 < 0) {
										followInfoModel.setFollowCount(0);
									} else {
										followInfoModel.setFollowCount(model
												.getFollowInfoModel()
												.getFollowCount() - 1);
									}
									ArrayList<TopicUserModel> userModelList = followInfoModel
											.getUserModelList();
									if (null != userModelList
											&& userModelList.size() > 0) {
										// Finds the index of the current user's entry in the
										// follower list so it can be removed after an unfollow.
										int removePost = 0;
										for (int i = 0; i < userModelList.size(); i++) {
											if (!(userModelList.get(i).getUid() == Login
													.getLoginId(TopicContentActivity.this))) {
												continue;
											} else {
												removePost = i;
												break;
											}
										}
										userModelList.remove(removePost);
									}
								}
								// The true flag makes setGzCount re-render only the follow panel,
								// without reloading the page or comments.
								setGzCount(model, true);
							}
						}
					}
					// Cleared after any follow result, success or not, so the follow button
					// accepts taps again.
					isFollowing = false;
				} else if (action.equals("copy")) {
					// After copying, the reply level goes back to 2 if the all-comments panel is
					// open and to 1 otherwise, and the bar is told.
					if (fragment == null) {
						mGrade = 1;
					} else {
						mGrade = 2;

					}
					mArticleCommentBar.setGrade(mGrade);
				}
			}
			super.handleMessage(msg);
		}
	};
	String topicId = "";// 话题的id
	/**
	 * Topic type from the launch extras, -1 when absent. It is sent with every request and chooses
	 * the row layout.
	 */
	int type = -1;
	String title = "";
	/**
	 * Latest topic model, set by setGzCount. Follow handling, sharing, finish results and the
	 * anonymous flag for rows read it.
	 */
	private TopicGetContentModel model;
	/**
	 * Creator uid from the model. Matching the logged-in uid hides the follow button and, with no
	 * followers, the whole follow panel.
	 */
	private int createdId = -1;
	private ImageView netConnectionFailedImg;
	private int lastVisibleItem = 0;
	/**
	 * Snapshot of the page URL and topic model, filled as data loads and written to disk on finish
	 * so an offline reopen can replay it.
	 */
	private ArticleMessage message = null;
	/**
	 * Both positions come from the launch bundle and are echoed back unchanged in the result so
	 * the caller can update the item it opened.
	 */
	int clickItemPosiotn = -1;
	int fromPosition = -1;
	private long pageEnterTimeMillis;
	private long pageLeaveTimeMillis;
	HttpDataTask task;
	private String fromAction;
	/**
	 * Set from the "content_open_from_push" extra. Together with fromAction, it makes finish open
	 * the home screen.
	 */
	private boolean isFromPush;

	/**
	 * Renders dataList. The row layout is chosen by topic type, and row callbacks write the
	 * selection fields the comment bar uses.
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for positions past the end. With 3 items, position 2 is valid (2 + 1 <=
			// 3), but position 3 gives null.
			return dataList != null && (position + 1 <= dataList.size()) ? dataList
					.get(position) : null;
		};

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ask topics use the ask row layout; every other type uses the standard comment row.
			if (type == UNASK_TOPIC_COMMENT) {
				return getAskCommentView(convertView, type, dataList.size(),
						activity_topic_article_xlistview, mArticleCommentBar,
						getItem(position), position, createdId);
			}

			return getCommentView(convertView, type, dataList.size(),
					activity_topic_article_xlistview, mArticleCommentBar,
					getItem(position), position, createdId);
		}

	}

	/**
	 * Wires the list and title-bar buttons. It runs before the header is added, and the loading
	 * footer it adds stays until the first result or a tab switch removes it.
	 */
	public void autoLoad_activity_topic_content() {
		activity_topic_article_xlistview = (XListView) findViewById(R.id.activity_topic_article_xlistview);
		activity_topic_article_xlistview.setPullLoadEnable(false);
		activity_topic_article_xlistview.setPullRefreshEnable(false);
		activity_topic_article_xlistview.setOnScrollListener(this);
		// Ask topics hide the top 9 dp with negative padding and separate rows with 9 dp dividers
		// in the theme colour. Others get 52 dp of bottom padding instead.
		if (type == UNASK_TOPIC_COMMENT) {
			activity_topic_article_xlistview.setPadding(0,
					-(AndroidUtil.dip2px(this, 9)), 0, 0);
			activity_topic_article_xlistview
					.setDivider(new ColorDrawable(Color
							.parseColor(CommonUtils
									.getArticleThemeBackGroundColor(this))));
			activity_topic_article_xlistview.setDividerHeight(AndroidUtil
					.dip2px(this, 9));

		} else {
			activity_topic_article_xlistview.setPadding(0, 0, 0, AndroidUtil
							.dip2px(this, 52));
		}
		activity_topic_article_commentbar = (FrameLayout) findViewById(R.id.activity_topic_article_commentbar);
		progress_container = (ViewGroup) findViewById(R.id.progress_container);
		mProgressView = findViewById(R.id.sign_progressbar);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		popTextView = (TextView) findViewById(R.id.pop_window);
		popTextView.setOnClickListener(this);
		activity_topic_article_xlistview
				.setBackgroundColor(Color
						.parseColor(CommonUtils
								.getArticleThemeBackGroundColor(this)));
		addLoadingFootView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Checked before super.onCreate. When the app was not already running, fromAction is set
		// so finish can launch the home screen for a push-opened topic.
		if (!VivaApplication.isRunning) {
			fromAction = "viva.intent.action.odp_view";
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_content);
		Intent intent = getIntent();
		isFromPush = intent.getBooleanExtra("content_open_from_push", false);
		Bundle bundle = intent.getExtras();
		// Launch extras: topic id, topic type, title and the two caller positions returned in the
		// result. Missing ints default to -1.
		if (bundle != null) {
			topicId = bundle.getString("topicId");
			type = bundle.getInt("type", -1);
			title = bundle.getString("title", "");
			fromPosition = bundle.getInt("fromPosition", -1);
			clickItemPosiotn = bundle.getInt("clickItemPosition", -1);
		}
		message = new ArticleMessage();
		autoLoad_activity_topic_content();
		// The header must be inflated first, because it assigns the WebView container and follow
		// panel container that initWebView's caller and addTopicGzCount fill next.
		activity_topic_article_xlistview.addHeaderView(addHeaderView());
		dataList.clear();
		adapter = new ListViewAdapter();
		activity_topic_article_xlistview.setAdapter(adapter);

		initWebView();
		addTopicGzCount();
		activity_topic_article_content_webview.removeAllViews();
		activity_topic_article_content_webview.addView(mWebView);
		// Offline, the cached snapshot named "topic_" plus the id replays the saved page URL and
		// follow data; with no snapshot or no URL, the error view is shown. Online, the topic
		// model is fetched, which then loads page and comments.
		if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
			ArticleMessage filedeserialize = filedeserialize("topic_"
					+ topicId);
			if (filedeserialize != null) {
				if (!TextUtils.isEmpty(filedeserialize.getArticlUrl())) {
					mWebView.loadUrl(filedeserialize.getArticlUrl());
				} else {
					onError(-1);
				}
				if (filedeserialize.getContentModel() != null) {
					setGzCount(filedeserialize.getContentModel(), false);
				}
			} else {
				onError(-1);
			}
		} else {
			getGzCount();
		}
		addCommentBar(activity_topic_article_commentbar);

		mTitleBarContainer = (RelativeLayout) findViewById(R.id.message_titlecontainer);

		// When the status bar colour is changed, the title bar grows by the status bar height so
		// its content sits below it.
		if (BaseFragmentActivity.hasChangeStatusBarColor) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mTitleBarContainer.getLayoutParams();  
            params.height = (int)getResources().getDimension(R.dimen.top_bar_height) + ScreenUtil.getStatusHeight(this);
        }
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_topic, null);
		contentView.findViewById(R.id.topic_pop_report).setOnClickListener(
				this);
		contentView.findViewById(R.id.setting).setOnClickListener(this);
		// Overflow menu with report and setting entries. It is focusable and dismisses on outside
		// touches; the empty BitmapDrawable background lets those touches be detected.
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		mTitleBarContainer
				.setBackgroundColor(Color
						.parseColor(CommonUtils
								.getArticleMenuThemeBackGroundColor(this)));
		// Reports the read to the server on every creation, before any content has loaded.
		new HttpHelper().reportRead(topicId, String.valueOf(type), "");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first pops the share menu if it is showing. If the all-comments panel is open, back
		// closes it and is consumed; otherwise normal back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(shareMenuFragment != null && shareMenuFragment.isShow){
				shareMenuFragment.getFragmentManager().popBackStack();
			}
			if (fragment != null) {
				notifyDataByChange();
				AppUtil.removeFragmentById(getSupportFragmentManager(),
						R.id.activity_topic_article_allcomment);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plain start: no result is delivered, so the caller does not receive the follow and comment
	 * counts that finish sets.
	 */
	public static void invoke(Context cxt, Bundle bundle, int requestCode) {
		Intent i = new Intent(cxt, TopicContentActivity.class);
		if (bundle != null) {
			i.putExtras(bundle);
		}
		cxt.startActivity(i);
	}

	/**
	 * 
	 * @param activity
	 * @param bundle
	 *            为了获取点击的索引位置
	 */
	public static void startForResult(Activity activity, Bundle bundle) {
		// Request code 201 lets the caller receive the result from finish, with follow state,
		// comment count and the two positions.
		Intent intent = new Intent(activity, TopicContentActivity.class);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, 201);
	}

	/**
	 * Stores the task in the field and starts it with the current start and end. doInBackground
	 * sends its first two params as the paging range.
	 */
	private void getData(boolean isLoadMore, boolean isRefresh,
			int commentType, String topicId, boolean isNewData, int topicType) {
		task = new HttpDataTask(isLoadMore, isRefresh, commentType, topicId,
				isNewData, topicType);
		AppUtil.startTask(task, start, end);
	}

	/**
	 * Marks the content as loading before the topic model request, so share, tab and follow taps
	 * stay blocked until the page loads.
	 */
	private void getGzCount() {
		mContentState = ArticleActivity.CONTENT_STATE_LOADING;
		AppUtil.startTask(new HttpGzCount());
	}

	private class HttpGzCount extends
			AsyncTask<Void, Void, Result<TopicGetContentModel>> {

		@Override
		protected Result<TopicGetContentModel> doInBackground(Void... params) {
			// Skips the request when the activity is already finishing; onPostExecute then returns
			// early too.
			if (activityIsFinish()) {
				return null;
			}
			return new HttpHelper().getTopicData(topicId);
		}

		@Override
		protected void onPostExecute(Result<TopicGetContentModel> result) {
			super.onPostExecute(result);
			if (activityIsFinish()) {
				return;
			}
			// Needs code 0 and non-null data. Anything else, including a null result, shows the
			// full-page error with retry.
			if (result != null && result.getCode() == 0
					&& result.getData() != null) {
				setGzCount(result.getData(), false);
			} else {
				onError(-1);
			}

		}

	}

	/**
	 * Resets the shared content field and the bar's text for the given grade, and hides the
	 * keyboard. The handler runs it only after it has used content.
	 */
	private void clearText(int grade) {
		content = null;
		mArticleCommentBar.getEditText().setText("");
		mArticleCommentBar.clearText(grade);
		mArticleCommentBar.HideInputManagerTwo();
	}

	TextView text = null;
	TextView textflush = null;
	LinearLayout layout = null;
	ImageView errorImg = null;

	/**
	 * Clears every footer before adding the loading one. Its height is the screen height minus 130
	 * dp, e.g. 1920 px with 130 dp converting to 390 px gives 1530 px, so the spinner sits
	 * mid-screen.
	 */
	private void addLoadingFootView() {
		removeFootView();
		activity_topic_article_xlistview.mFooterView.hide();
		if (loadingLayout == null) {
			loadingLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.loading_layout, null, false);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, VivaApplication.config
							.getHeight()
							- AndroidUtil.dip2px(this, 130));
			loadingLayout.setGravity(Gravity.CENTER);
			loadingLayout.setLayoutParams(params);
		}
		activity_topic_article_xlistview.addFooterView(loadingLayout);

	}

	/**
	 * Adds the empty-list footer for the hot tab only if none is attached; removeFootView nulls
	 * the field so it can be added again later.
	 */
	private void addHotErrorView() {
		if (hotErrorView == null) {
			hotErrorView = getLayoutInflater().inflate(
					R.layout.topic_comment_empty, null, false);
			((TextView) hotErrorView.findViewById(R.id.topic_comment_empty_text))
					.setPadding(0, 0, 0,
							AndroidUtil.dip2px(TopicContentActivity.this,
									26));
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(hotErrorView);
		}

	}
	/**
	 * Same layout as the hot footer, used when the newest tab loaded successfully with no
	 * comments.
	 */
	private void addEmptyFootView() {
		if (emptyFootView == null) {
			emptyFootView = getLayoutInflater().inflate(
					R.layout.topic_comment_empty, null, false);
			((TextView) emptyFootView.findViewById(R.id.topic_comment_empty_text))
					.setPadding(0, 0, 0,
							AndroidUtil.dip2px(TopicContentActivity.this,
									26));
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(emptyFootView);
		}

	}

	/**
	 * Retry footer for a failed comment fetch on either tab. When it already exists, it is reset
	 * from spinner back to the error text instead of being added again.
	 */
	private void addNewErrorView(final boolean isNewData) {

		if (newErrorView == null) {
			newErrorView = getLayoutInflater().inflate(
					R.layout.net_connection_failed, null, false);
			text = (TextView) newErrorView
					.findViewById(R.id.discover_net_error_network_text);
			textflush = (TextView) newErrorView
					.findViewById(R.id.discover_net_error_flush_text);
			layout = (LinearLayout) newErrorView
					.findViewById(R.id.sign_progressbar);
			errorImg = (ImageView) newErrorView
					.findViewById(R.id.discover_net_error_image);
			text.setTextSize(12f);
			textflush.setTextSize(12f);
			textflush.setPadding(0, 0, 0,
					AndroidUtil.dip2px(TopicContentActivity.this, 26));
			newErrorView.findViewById(R.id.discover_net_error_image)
					.setVisibility(View.GONE);
			newErrorView.findViewById(R.id.topic_net_error_img).setVisibility(
					View.VISIBLE);
			// A tap swaps the error text for a spinner and re-requests the first page of the same
			// tab: type 6 for newest, 5 for hot.
			newErrorView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					text.setVisibility(View.GONE);
					errorImg.setVisibility(View.GONE);
					newErrorView.findViewById(R.id.topic_net_error_img)
							.setVisibility(View.GONE);
					textflush.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
					mCommentType = isNewData ? 6 : 5;
					getData(false, true, mCommentType, topicId, isNewData,
							type);

				}
			});
			activity_topic_article_xlistview.mFooterView.hide();
			activity_topic_article_xlistview.addFooterView(newErrorView);
		} else {
			if (text != null && textflush != null && layout != null) {
				text.setVisibility(View.VISIBLE);
				textflush.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Header holding the WebView container, follow panel, title line and count, and the new/hot
	 * tab bar. It also assigns the fields that later setup fills.
	 */
	private View addHeaderView() {
		View headerView = LayoutInflater.from(TopicContentActivity.this)
				.inflate(R.layout.fragment_topic_article_header, null, false);
		activity_topic_article_content_webview = (FrameLayout) headerView
				.findViewById(R.id.activity_topic_article_content_webview);
		activity_topic_article_content_guanzhu = (FrameLayout) headerView
				.findViewById(R.id.activity_topic_article_content_guanzhu);
		activity_topic_article_listItemLongLineStyle = (ImageView) headerView
				.findViewById(R.id.activity_topic_article_listItemLongLineStyle);
		activity_topic_article_text = (TextView) headerView
				.findViewById(R.id.activity_topic_article_text);
		activity_topic_article_hint_text = (TextView) headerView
				.findViewById(R.id.activity_topic_article_hint_text);
		activity_topic_article_new_text = (TextView) headerView
				.findViewById(R.id.activity_topic_article_new_text);
		// The newest tab starts selected, so its button is disabled and the hot button enabled.
		// clickNewOrHotButton keeps this pairing on every switch.
		activity_topic_article_new_text.setEnabled(false);
		activity_topic_article_hot_text = (TextView) headerView
				.findViewById(R.id.activity_topic_article_hot_text);
		activity_topic_article_hot_text.setEnabled(true);
		activity_topic_article_hotandnew_bar = (LinearLayout) headerView
				.findViewById(R.id.activity_topic_article_hotandnew_bar);
		if (type == UNASK_TOPIC_COMMENT) {
			activity_topic_article_hotandnew_bar.setVisibility(View.GONE);
			activity_topic_article_text.setText("全部问答");
		} else {
			activity_topic_article_text.setText("全部评论");
		}
		activity_topic_article_hint_text.setText("（0条）");
		activity_topic_article_hotandnew_bar
				.setBackgroundResource(R.drawable.topic_new_text);
		activity_topic_article_hint_text.setTextColor(Color.parseColor("#aaaaaa"));
		activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
		activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));
		activity_topic_article_new_text.setOnClickListener(this);
		activity_topic_article_hot_text.setOnClickListener(this);
		activity_topic_article_content_guanzhu
				.setBackgroundColor(Color
						.parseColor(CommonUtils
								.getArticleThemeBackGroundColor(this)));
		return headerView;
	}

	/**
	 * Text being submitted, trimmed from the bar on commit. It is read again by the handler when
	 * the result arrives and nulled by clearText.
	 */
	String content = null;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebView = new CustomTopicWebView(TopicContentActivity.this);
		setting = mWebView.getSettings();
		mWebView.setFocusable(false);
		mWebView.setFocusableInTouchMode(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mWebView.setWebViewClient(new TopicCustomWebClient());
		mWebView.setWebChromeClient(new TopicCustomWebChromeClient());
		articleJsHandler = new ArticleJsHandler(TopicContentActivity.this);
		// The "Android" bridge object is added only on API 17 and up. Older devices reach the same
		// handler through the js- URL prefixes caught in shouldOverrideUrlLoading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(articleJsHandler, "Android");
		}

		// On API 11 and up, removes the three named JavaScript interfaces the system WebView may
		// register, leaving only the bridge added above.
		if (Build.VERSION.SDK_INT >= 11) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
		mWebView.setOnTouchListener(this);
		// 4.4 之前先不自动加载图片，页面加载完成后再打开
		if (Build.VERSION.SDK_INT >= 19) {
			setting.setLoadsImagesAutomatically(true);
		} else {
			setting.setLoadsImagesAutomatically(false);
		}
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		// The cache mode is chosen once, from connectivity at setup: default loading when online,
		// cache first when offline, which lets the offline replay find the saved page.
		if (NetworkUtil.isNetConnected(TopicContentActivity.this)) {
			// 设置缓存模式 默认
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// 设置 缓存模式 优先使用缓存
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDomStorageEnabled(true);
		// Database and app cache both point at a webcache folder in the app's private files
		// directory.
		String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
		setting.setDatabasePath(cacheDirPath);
		setting.setAppCachePath(cacheDirPath);
		setting.setAllowFileAccess(true);
	}

	/**
	 * Appends uid, topic id, app version, font size, style and background colour as a query
	 * string, and stores the full URL in the snapshot for offline replay. An empty base URL
	 * returns null.
	 */
	private String getLoadUrl(String urlValue, String magId) {
		StringBuilder url = null;
		if (!TextUtils.isEmpty(urlValue)) {
			url = new StringBuilder(urlValue);
			url.append("?uid=").append(Login.getLoginId(this));
			url.append("&id=").append(magId);
			url.append("&installversion=").append(VivaApplication.sVersion);
			url.append("&fstyle=").append(
					VivaApplication.config.getDefaultFontSize());
			url.append("&mstyle=").append("changeWhite");
			url.append("&background=").append(
					CommonUtils.getArticleThemeBackGroundColor(this));
		}
		// The snapshot keeps the URL only when one was built, so a cached snapshot never has it
		// replaced by null here.
		if (url != null) {
			if (message != null) {
				message.setArticlUrl(url.toString());
			}
			return url.toString();
		}
		return null;
	}

	ArticleJsHandler articleJsHandler;

	/**
	 * Inflates the follower panel: three avatar slots and a count line, all opening the follower
	 * list, plus the follow button. The like and comment buttons of that shared layout are hidden.
	 */
	private void addTopicGzCount() {
		activity_topic_article_content_guanzhu.removeAllViews();
		View view = LayoutInflater.from(TopicContentActivity.this).inflate(
				R.layout.fragment_topic_article_zan, null, false);
		imgOne = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgone);
		imgTwo = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgtwo);
		imgThree = (CircularImage) view
				.findViewById(R.id.fragment_topic_article_zan_imgthree);
		gzTextCount = (TextView) view
				.findViewById(R.id.fragment_topic_article_zan_text);
		imgOne.setOnClickListener(this);
		imgTwo.setOnClickListener(this);
		imgThree.setOnClickListener(this);
		gzTextCount.setOnClickListener(this);
		fragment_topic_article_guanzhu_button_linearlayout = ((LinearLayout) view
				.findViewById(R.id.fragment_topic_article_guanzhu_button_linearlayout));
		fragment_topic_article_guanzhu_img = ((ImageView) view
				.findViewById(R.id.fragment_topic_article_guanzhu_img));
		fragment_topic_article_guanzhu_button = (TextView) view
				.findViewById(R.id.fragment_topic_article_guanzhu_button);
		gzTextCount.setTextSize(12f);
		view.findViewById(R.id.fragment_topic_article_zan_button).setVisibility(
				View.GONE);
		view.findViewById(R.id.fragment_topic_article_zan_comment_button)
				.setVisibility(View.GONE);
		fragment_topic_article_guanzhu_button_linearlayout
				.setVisibility(View.VISIBLE);
		fragment_topic_article_guanzhu_button_linearlayout
				.setOnClickListener(this);
		activity_topic_article_content_guanzhu.addView(view);
	}

	/**
	 * Applies a topic model: status 3 shows the blocked-topic error and stops. Otherwise it stores
	 * the model and creator, and, unless only refreshing after a follow change, loads the page and
	 * the first comment page, then renders the follow panel.
	 */
	private void setGzCount(TopicGetContentModel tmodel, boolean isFromGzRefresh) {
		if (tmodel.getStatus() == 3) {
			onError(tmodel.getStatus());
			return;
		}
		model = tmodel;// 获取当前的对象用于处理关注刷新页面获取图标
		createdId = model.getCreatorUid();
		if (message != null) {
			message.setContentModel(model);
		}
		// A follow refresh passes true, so follow or unfollow does not reload the page or refetch
		// comments.
		if (!isFromGzRefresh) {
			mContentState = ArticleActivity.CONTENT_STATE_LOADING;
			String url = getLoadUrl(model.getTopicArticleUrl(), topicId);
			if (!TextUtils.isEmpty(url)) {
				mWebView.loadUrl(url);
				getData(false, true, mCommentType, topicId, mIsNewData, type);
			} else {
				onError(-1);
			}
		}

		TopicFollowInfoModel followInfoModel = tmodel.getFollowInfoModel();
		if (followInfoModel != null) {
			ArrayList<TopicUserModel> userModelList = followInfoModel
					.getUserModelList();
			// With no followers, a topic created by the current user hides the divider and whole
			// panel and returns early, skipping the button and count below; for others only the
			// avatars are hidden.
			if (userModelList == null || userModelList.isEmpty()) {
				if (createdId == Login.getLoginId(this)) {
					activity_topic_article_listItemLongLineStyle
							.setVisibility(View.GONE);
					activity_topic_article_content_guanzhu
							.setVisibility(View.GONE);
					return;

				} else {
					if (imgOne.isShown()) {
						imgOne.setVisibility(View.GONE);
					}
					if (imgTwo.isShown()) {
						imgTwo.setVisibility(View.GONE);
					}
					if (imgThree.isShown()) {
						imgThree.setVisibility(View.GONE);
					}

				}

			} else {
				// Each index reveals one more slot, and indexes past 2 are ignored. With two
				// followers, slots one and two show and slot three is hidden; a null entry skips
				// its slot's image.
				for (int i = 0; i < userModelList.size(); i++) {
					TopicUserModel topicUserModel = userModelList.get(i);
					if (topicUserModel == null) {
						continue;
					}
					if (i == 0) {

						imgOne.setVisibility(View.VISIBLE);
						imgTwo.setVisibility(View.GONE);
						imgThree.setVisibility(View.GONE);
						GlideUtil.loadUserImg(TopicContentActivity.this, topicUserModel.getHeadIcon(),
								1, imgOne, topicUserModel.getStatus());
					} else if (i == 1) {
						imgOne.setVisibility(View.VISIBLE);
						imgTwo.setVisibility(View.VISIBLE);
						imgThree.setVisibility(View.GONE);
						GlideUtil.loadUserImg(TopicContentActivity.this, topicUserModel.getHeadIcon(),
								1, imgTwo, topicUserModel.getStatus());
					} else if (i == 2) {
						imgOne.setVisibility(View.VISIBLE);
						imgTwo.setVisibility(View.VISIBLE);
						imgThree.setVisibility(View.VISIBLE);
						GlideUtil.loadUserImg(TopicContentActivity.this, topicUserModel.getHeadIcon(),
								1, imgThree, topicUserModel.getStatus());
					}

				}

			}
			// The creator never sees a follow button for their own topic; others see "已关注" in grey
			// or "关注" with the icon.
			if (createdId == Login.getLoginId(this)) {
				fragment_topic_article_guanzhu_button_linearlayout.setVisibility(View.GONE);
			} else {
				if (followInfoModel.getFollow() == 1) {
					fragment_topic_article_guanzhu_button.setText("已关注");
					fragment_topic_article_guanzhu_button
							.setTextColor(Color.parseColor("#cccccc"));
					fragment_topic_article_guanzhu_img.setVisibility(View.GONE);
				} else {
					fragment_topic_article_guanzhu_button.setText("关注");
					fragment_topic_article_guanzhu_button
							.setTextColor(getResources().getColor(
									R.color.color_caba5f));
					fragment_topic_article_guanzhu_img.setVisibility(View.VISIBLE);
				}
			}
			// Uses the same million threshold as the comment count, e.g. 57 followers gives
			// "57人关注话题"; zero hides the line.
			if (followInfoModel.getFollowCount() > 0) {
				String counentString = "";
				if (followInfoModel.getFollowCount() >= 1000000) {
					counentString = CommonUtils.getCount(followInfoModel
							.getFollowCount())
							+ "万";
				} else if (followInfoModel.getFollowCount() < 1000000) {
					counentString = followInfoModel.getFollowCount() + "";
				}
				gzTextCount.setVisibility(View.VISIBLE);
				gzTextCount.setText(counentString + "人" + "关注话题");
			} else {
				gzTextCount.setVisibility(View.GONE);
			}
		} else {
			if (createdId == Login.getLoginId(this)) {
				activity_topic_article_listItemLongLineStyle
						.setVisibility(View.GONE);
				activity_topic_article_content_guanzhu.setVisibility(View.GONE);
				return;
			}
		}
	}

	/**
	 * Inflates the bottom comment bar and handles its submit. Empty text and no network stop with
	 * a toast; otherwise the grade and selection fields pick the target, falling back to a
	 * top-level topic comment.
	 */
	private void addCommentBar(FrameLayout frameLayout) {
		frameLayout.removeAllViews();
		mArticleCommentBar = (ArticleCommentBar) LayoutInflater.from(this)
				.inflate(R.layout.article_comment_menu, null, false);
		frameLayout.addView(mArticleCommentBar);
		mArticleCommentBar.setTopicData(
				SharedPreferencesUtil
						.getWhiteBackgound(TopicContentActivity.this), this,
				mGrade, fragment, CommonUtils
						.getArticleMenuThemeBackGroundColor(this));
		mArticleCommentBar
				.setCommentOnClickListener(new CommentOnClickListener() {

					@Override
					public void setCommentOnClickListener(int id) {
						if (mArticleCommentBar == null) {
							return;
						}
						content = mArticleCommentBar.getContent().trim();
						// 评论内容为空
						if (TextUtils.isEmpty(content)) {
							ToastUtils
									.instance()
									.showTextToast(
											getResources().getString(
													R.string.input_comment_articlecotent));
							return;
						}
						// 网络不正常
						if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
							ToastUtils.instance().showTextToast(
									getResources().getString(
											R.string.commit_comment_fail));
							return;
						}
						if (R.id.comment_menu_commit == id) {

							// Needs the logged-in user's stored record for the nickname; without
							// it the submit silently does nothing.
							UserInfoModel model = DAOFactory.getUserDAO().getUser(
									VivaApplication.getUser(TopicContentActivity.this)
											.getUid());
							if (model == null) {
								return;
							}
							// Grade 2 replies to modelItem's id. Grade 3 also passes the uid,
							// nickname and comment id of commentList[mPosition]. If the selection
							// is missing, the grade is forced back to 1.
							if (mGrade == 2 && modelItem != null
									&& !TextUtils.isEmpty(modelItem.getId())) {
								comitComment(modelItem.getId(), type + "",
										model.getNickName(), content, "", "",
										"", "", mGrade, "", 0, "", "");
							} else if (mGrade == 3 && modelItem != null
									&& commentList != null
									&& !TextUtils.isEmpty(modelItem.getId())) {
								CommentList itemComment = commentList
										.get(mPosition);
								comitComment(modelItem.getId(), type + "",
										model.getNickName(), content, "", "",
										"", "", mGrade, "",
										itemComment.getUid(), itemComment
												.getNickName(),
										itemComment.getCommunityCommentId());
							} else {
								mGrade = 1;
								mArticleCommentBar.setGrade(mGrade);
								comitComment(topicId + "", type + "",
										model.getNickName(), content, "", "",
										title, "", mGrade, "", 0, "", "");
							}
						}

					}
				});
	}

	/**
	 * Creates the comment bar on first use when called before onCreate has added it.
	 */
	public ArticleCommentBar getmArticleCommentBar() {
		if (mArticleCommentBar == null) {
			addCommentBar(activity_topic_article_commentbar);
		}
		return mArticleCommentBar;
	}

	/**
	 * A page with fewer than 10 items is treated as the last one. For example, 7 items turn
	 * load-more off, while 10 or more turn it on and reset the footer to its idle text.
	 */
	private void setEnableLoadMore(List<CommentListNewModelItem> list) {
		activity_topic_article_xlistview.mFooterView.show();
		// 是否到最后一页
		if (list == null || list.isEmpty() || list.size() < 10) {
			activity_topic_article_xlistview.setPullLoadEnable(false);
			activity_topic_article_xlistview.setShowFooter(false);
			isEnableLoad = false;
		} else {
			activity_topic_article_xlistview.mFooterView.setVisibility(View.VISIBLE);
			((TextView) activity_topic_article_xlistview.mFooterView
					.findViewById(R.id.xlistview_footer_text))
					.setText(R.string.loadmoretext);
			((CircularProgress) activity_topic_article_xlistview.mFooterView
					.findViewById(R.id.xlistview_footer_progress))
					.setVisibility(View.GONE);
			activity_topic_article_xlistview.mFooterView.invalidate();
			isEnableLoad = true;
			activity_topic_article_xlistview.setPullLoadEnable(true);
		}
	}

	@SuppressWarnings("deprecation")
	private void onError(int errorCode) {
		if (mContentState == ArticleActivity.CONTENT_STATE_ERROR) {
			return;
		}
		mContentState = ArticleActivity.CONTENT_STATE_ERROR;
		progress_container.removeAllViews();
		if (mProgressView.isShown()) {
			mProgressView.setVisibility(View.GONE);
		}
		if(!progress_container.isShown()){
			progress_container.setVisibility(View.VISIBLE);
		}
		activity_topic_article_xlistview.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(0, (int)getResources().getDimension(R.dimen.top_bar_height), 0, 0);
		progress_container.setLayoutParams(params);
		View noNetView = getLayoutInflater().inflate(R.layout.net_connection_failed, progress_container, false);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, 0, (int)(100*VivaApplication.config.getDensity()));
		noNetView.setLayoutParams(params2);
		netConnectionFailedImg = (ImageView) noNetView
				.findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) noNetView
				.findViewById(R.id.discover_net_error_flush_text);
		// Code 3, passed by setGzCount for a topic with status 3, shows a status message and
		// empty-content image with retry off. Other codes make the image and text retry targets.
		if (errorCode == 3) {
			((TextView) noNetView
					.findViewById(R.id.discover_net_error_network_text))
					.setText(getResources().getString(
							R.string.topic_status_error));
			netConnectionFailedImg.setBackgroundResource(R.drawable.emptycontent);
			netConnectionFailedImg.setEnabled(false);
			netReflushText.setVisibility(View.GONE);
		} else {
			netReflushText.setVisibility(View.VISIBLE);
			netConnectionFailedImg.setOnClickListener(this);
			netReflushText.setOnClickListener(this);
		}
		progress_container.addView(noNetView);
		progress_container.setVisibility(View.VISIBLE);
	}

	/**
	 * Time between onStart and finish, in milliseconds. It is clamped at zero, e.g. when finish
	 * has not yet set the leave time.
	 */
	public long getTimeDuration() {
		long timeDuration = pageLeaveTimeMillis - pageEnterTimeMillis;
		if (timeDuration < 0) {
			timeDuration = 0L;
		}
		return timeDuration;
	}

	private boolean activityIsFinish() {
		if (isFinishing()) {
			return true;
		}
		return false;
	}

	/**
	 * Swaps colours, enabled state and bar background so the selected tab is white and disabled
	 * and the other is grey and tappable.
	 */
	private void clickNewOrHotButton(boolean isNewData) {
		if (isNewData) {
			activity_topic_article_new_text.setTextColor(Color.parseColor("#ffffff"));
			activity_topic_article_hot_text.setTextColor(Color.parseColor("#888888"));
			activity_topic_article_new_text.setEnabled(false);
			activity_topic_article_hot_text.setEnabled(true);
			activity_topic_article_hotandnew_bar
					.setBackgroundResource(R.drawable.topic_new_text);
		} else {
			activity_topic_article_new_text.setTextColor(Color.parseColor("#888888"));
			activity_topic_article_hot_text.setTextColor(Color.parseColor("#ffffff"));
			activity_topic_article_new_text.setEnabled(true);
			activity_topic_article_hot_text.setEnabled(false);
			activity_topic_article_hotandnew_bar
					.setBackgroundResource(R.drawable.topic_hot_text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			if (mContentState == ArticleActivity.CONTENT_STATE_ERROR) {
				return;
			}
			share();
			break;
		case R.id.pop_window:
			if (mContentState == ArticleActivity.CONTENT_STATE_ERROR) {
				return;
			}
			// The overflow button toggles the popup, placing its top-left at the title bar's
			// bottom-right corner on screen.
			if (window != null && window.isShowing()) {
				window.dismiss();
				return;
			}
			if (window != null) {
				int[] location = new int[2];
				mTitleBarContainer.getLocationOnScreen(location);
				window.showAtLocation(v, Gravity.NO_GRAVITY,
						location[0] + mTitleBarContainer.getWidth(),
						location[1] + mTitleBarContainer.getHeight());
			}
			break;
		case R.id.setting:
			// The setting panel opens only after the page has loaded; the popup is dismissed
			// either way.
			if (ArticleActivity
					.isContentLoaded(this, mContentState)) {
				ArticleSettingFragment.showSettingPanel(true,
						getSupportFragmentManager(), this,
						ArticleActivity.TAG);
			}
			if (window != null && window.isShowing()) {
				window.dismiss();
				return;
			}
			break;
		case R.id.discover_net_error_image:// 无网络容错
		case R.id.discover_net_error_flush_text:
			// Retry reruns the whole flow from the topic fetch, which reloads the page and
			// comments on success; offline, it only shows a toast.
			if (NetworkUtil.isNetConnected(TopicContentActivity.this)) {
				progress_container.setVisibility(View.GONE);
				netReflushText.setVisibility(View.GONE);
				mProgressView.setVisibility(View.VISIBLE);
				getGzCount();
			} else {
				ToastUtils.instance().showTextToast(R.string.network_not_available);
			}
			break;
		case R.id.activity_topic_article_new_text:
			// Shows the cached newest list right away. While its first page is still loading, a
			// loading footer is shown; otherwise an empty list shows the empty or retry footer
			// based on mNewCode.
			if (!ArticleActivity.isContentLoaded(this, mContentState)) {
				return;
			}
			activity_topic_article_new_text.setEnabled(false);
			activity_topic_article_hot_text.setEnabled(true);
			mIsNewData = true;
			removeFootView();
			if (!isLoadingNew) {
				if (mNewList != null) {
					dataList.clear();
					dataList.addAll(mNewList);
					adapter.notifyDataSetChanged();
					if (mNewList.isEmpty()) {
						if (mNewCode) {
							addEmptyFootView();
						} else {
							addNewErrorView(mIsNewData);
						}
					}
				}
			} else {
				dataList.clear();
				dataList.addAll(mNewList);
				adapter.notifyDataSetChanged();
				addLoadingFootView();
			}
			start = 0;
			mCommentType = 4;
			isLoading = false;
			clickNewOrHotButton(mIsNewData);
			// Load-more is turned back on only when more than 20 items are cached; otherwise the
			// previous setting stays.
			if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
				isEnableLoad = true;
				activity_topic_article_xlistview.setPullLoadEnable(true);
				activity_topic_article_xlistview.setShowFooter(true);
			}
			break;
		case R.id.activity_topic_article_hot_text:
			if (!ArticleActivity.isContentLoaded(this, mContentState)) {
				return;
			}
			activity_topic_article_new_text.setEnabled(true);
			activity_topic_article_hot_text.setEnabled(false);
			mIsNewData = false;
			isLoading = false;
			removeFootView();
			// Same as the newest tab for the hot list. Empty and retry footers are skipped before
			// the first hot click, because the hot list is fetched only then.
			if (!isLoadingHot) {
				if (mHotList != null) {
					dataList.clear();
					dataList.addAll(mHotList);
					adapter.notifyDataSetChanged();
					if(!isFristHotClick){
					if (mHotList.isEmpty()) {
						if (mHotCode) {
							addHotErrorView();
						} else {
							addNewErrorView(mIsNewData);
						}
					}
				}
				}
			} else {
				dataList.clear();
				dataList.addAll(mHotList);
				adapter.notifyDataSetChanged();
				addLoadingFootView();
			}
			start = 0;
			mCommentType = 5;
			clickNewOrHotButton(mIsNewData);
			// The hot list is fetched lazily: the first hot click adds a loading footer and
			// requests page one with type 5.
			if (isFristHotClick) {
				addLoadingFootView();
				getData(false, true, mCommentType, topicId, false, type);
				isFristHotClick = false;
			}
			if (dataList != null && !dataList.isEmpty() && dataList.size() > 20) {
				isEnableLoad = true;
				activity_topic_article_xlistview.setPullLoadEnable(true);
				activity_topic_article_xlistview.setShowFooter(true);
			}
			break;
		// 关注用户列表
		case R.id.fragment_topic_article_zan_imgone:
		case R.id.fragment_topic_article_zan_imgtwo:
		case R.id.fragment_topic_article_zan_imgthree:
		case R.id.fragment_topic_article_zan_text:
			UserListActivity.invoke(TopicContentActivity.this,
					UserListActivity.TYPE_FOLLOW, topicId + "");
			break;

		case R.id.fragment_topic_article_guanzhu_button_linearlayout:
			// Follow needs network, a loaded page and no request in flight. isFollowing is set
			// before the thread starts and cleared by the handler when the result arrives.
			if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
				ToastUtils.instance().showTextToast(getResources().getString(R.string.network_not_available));
				return;
			}
			if (!ArticleActivity
					.isContentLoaded(this, mContentState)) {
				return;
			}
			if (isFollowing) {
				return;
			}
			if (model != null && model.getFollowInfoModel() != null) {
				isFollowing = true;
				if (model.getFollowInfoModel().getFollow() == 0) {
					// 关注
					isFollow = true;
					// The request runs on a plain thread and posts its code to mHandler as a
					// "follow" message. isFollow tells the handler which direction to apply.
					new Thread(new Runnable() {

						@Override
						public void run() {
							Result<Void> result = new HttpHelper()
									.topicFollow(model.getTopicId(), 1);
							android.os.Message msg = android.os.Message
									.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("actionName", "follow");
							msg.what = result.getCode();
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}).start();

				} else if (model.getFollowInfoModel().getFollow() == 1) {
					isFollow = false;
					// 取消关注
					new Thread(new Runnable() {

						@Override
						public void run() {
							Result<Void> result = new HttpHelper()
									.topicFollow(model.getTopicId(), 0);
							android.os.Message msg = android.os.Message
									.obtain();
							Bundle bundle = new Bundle();
							bundle.putString("actionName", "follow");
							msg.what = result.getCode();
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}
			break;
		// Report closes the popup and opens the report screen for the whole topic once the page
		// has loaded.
		case R.id.topic_pop_report:
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			if (!ArticleActivity.isContentLoaded(
					TopicContentActivity.this, mContentState)) {
				return;
			}
			ReportActivity.invoke(TopicContentActivity.this, null, topicId + "");
			break;
		}

	}

	/**
	 * With a topic image, LoadSharePicTask downloads it first and shares the local path. Otherwise
	 * the share menu opens at once without a picture.
	 */
	private void share() {
		if (!ArticleActivity.isContentLoaded(
				TopicContentActivity.this, mContentState)) {
			return;
		}
		if (model != null) {
			if (!TextUtils.isEmpty(model.getImg())) {
				AppUtil.startTask(
						new LoadSharePicTask(TopicContentActivity.this),
						model.getImg());
			} else {
				intentToShare(null, null);
			}
		} else {
			intentToShare(null, null);
		}

	}

	/**
	 * Title comes from the WebView, content from the model cut to its first 30 characters (a
	 * 45-character text keeps characters 0 to 29), and the link is built by getShareUrl.
	 */
	private void intentToShare(String picPath, String imageUrl) {
		String title = mWebView.getTitle();
		if (title == null) {
			title = "";
		}
		ShareModel shareModel = new ShareModel(1);
		shareModel.setId(topicId + "");
		shareModel.setType(type + "");
		shareModel.title = title;
		if (model != null) {
			if (!TextUtils.isEmpty(model.getContent())) {
				if (model.getContent().length() > 30) {
					shareModel.setContent(model.getContent()
							.substring(0, 30));
				} else {
					shareModel.setContent(model.getContent());
				}
			}
			
		}
		shareModel.picPath = picPath == null ? "" : picPath;
		String url = model != null ? model.getTopicArticleUrl() : null;
		shareModel.link = getShareUrl(topicId, url, shareModel.title) == null ? ""
				: getShareUrl(topicId, url, shareModel.title);
		if (imageUrl != null) {
			shareModel.imageUrl = imageUrl;
		}
		shareMenuFragment = ShareMenuFragment.newInstance(shareModel,
				"TopicContentActivity", false, "", topicId + "");
		shareMenuFragment.show(getSupportFragmentManager());
	}

	/**
	 * Like getLoadUrl but with topicid, action 112 and type 1 parameters. Every occurrence of
	 * "detail" in the result, in path or query, becomes "share".
	 */
	private String getShareUrl(String magId, String urlvalue, String title) {
		StringBuilder url = null;
		if (!TextUtils.isEmpty(urlvalue)) {
			url = new StringBuilder(urlvalue);
			url.append("?uid=").append(Login.getLoginId(this));
			url.append("&topicid=").append(magId);
			url.append("&action=").append(112);
			url.append("&type=").append(1);
			url.append("&installversion=").append(VivaApplication.sVersion);
			url.append("&fstyle=").append(
					VivaApplication.config.getDefaultFontSize());
			url.append("&mstyle=").append("changeWhite");
			url.append("&background=").append(
					CommonUtils.getArticleThemeBackGroundColor(this));
		}
		if (url != null) {
			return url.toString().replace("detail", "share");
		}
		return null;
	}

	/**
	 * Detaches all four footer kinds and nulls each field, so the add methods inflate fresh views
	 * next time.
	 */
	private void removeFootView() {
		if (newErrorView != null) {
			activity_topic_article_xlistview.removeFooterView(newErrorView);
			newErrorView = null;
		}
		if (emptyFootView != null) {
			activity_topic_article_xlistview.removeFooterView(emptyFootView);
			emptyFootView = null;
		}
		if (hotErrorView != null) {
			activity_topic_article_xlistview.removeFooterView(hotErrorView);
			hotErrorView = null;
		}
		if (loadingLayout != null) {
			activity_topic_article_xlistview.removeFooterView(loadingLayout);
			loadingLayout = null;
		}
	}

	/**
	 * Builds an ask-style row, reusing convertView only when its root id matches this layout. Its
	 * callback sets the selection fields that the comment bar and copyUserComment read.
	 */
	private View getAskCommentView(View convertView, int topicType,
			int dataCount, XListView listView, ArticleCommentBar commentBar,
			Object object, int position, int creatorId) {
		View view = convertView;
		if (view == null
				|| view.getId() != R.id.fragment_topic_article_ask_comment_linearlayout) {
			view = LayoutInflater
					.from(TopicContentActivity.this).inflate(
							R.layout.fragment_topic_article_ask_comment, null,
							false);

		}
		// Ask rows are shifted 15 dp to the right.
		view.setTranslationX(AndroidUtil.dip2px(TopicContentActivity.this, 15));
		CommentListNewModelItem item = object != null ? (CommentListNewModelItem) object
				: null;
		if (item != null) {
			item.setPosition(position);
		}
		((TopicFragmentData) view).getData(item, commentBar,
				listView, dataCount, topicType, false, creatorId, 0);
		((TopicArticleAskCommentFragmentLinearLayout) view)
				.setonAskCommentButtonListener(new onCommentButtonListener() {

					@Override
					public void CommentButtonListener(int id,
							CommentListNewModelItem itemModel,
							int mGrider, LinearLayout layout, int position,
							String nickName, int itemPosition) {
						// Reply button: stores the row, nested index, grade, item and nickname,
						// then opens the keyboard with a "回复 name:" hint. The next submit then
						// targets this selection.
						if (R.id.fragment_topic_article_zan_comment_button == id) {
							mCommentPosition = itemPosition;
							mPosition = position;
							mGrade = mGrider;
							modelItem = itemModel;
							mNickName = nickName;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
							}
							mArticleCommentBar
									.setUid(modelItem.getId());
							mArticleCommentBar.setGrade(mGrade);
							mArticleCommentBar.showSoftInput();
							mArticleCommentBar.getEditText().setHint(
									"回复" + mNickName + ":");

						} else if (R.id.community_square_tacomment_layout == id) {
							// A tap on a nested reply opens the copy, reply and report dialog for
							// that reply, targeting commentList[position].
							mCommentPosition = itemPosition;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
								copyUserComment(commentList.get(position)
										.getCommentContent(),
										mArticleCommentBar, nickName, commentList
												.get(position).getUid(), mGrider,
										position, commentList, itemModel);
							}
						} else if (R.id.fragment_topic_article_ask_comment_content == id) {
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
							}
							mCommentPosition = itemPosition;
							copyUserComment(itemModel.getContent(),
									mArticleCommentBar, nickName, itemModel
											.getCommunityUser().getUid(),
									mGrider, position, commentList, itemModel);
						} else if (R.id.fragment_topic_article_ask_comment_content_da == id) {
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
							}
							mCommentPosition = itemPosition;
							CommentReplyCommentVo commentVo = itemModel
									.getCommentVo();

							copyUserComment(commentVo.getCommentContent(),
									mArticleCommentBar, nickName,
									commentVo.getUid(), mGrider, position,
									commentList, itemModel);
						} else if (1 == id) {
							// Id 1 opens the all-comments panel for an item with at least one
							// nested reply. The panel's own reply taps set the same selection
							// fields, and the grade is set to 2 while it is open.
							mCommentPosition = itemPosition;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList().size() > 0) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
								modelItem = itemModel;
								fragment = new TopicArticleAllComment();
								Bundle allBundle = new Bundle();
								allBundle.putSerializable("modelItem",
										itemModel);
								allBundle.putInt("topicType", type);
								fragment.setArguments(allBundle);
								AppUtil
										.replaceFrament_NoAnimation(
												R.id.activity_topic_article_allcomment,
												getSupportFragmentManager(),
												fragment, false);
								fragment
										.setAllCommentListener(new AllCommentListener() {

											@Override
											public void setComment(int id,
													CommentListNewModelItem itemModel,
													int mGrider, String nickName) {
												if (R.id.community_comment == id) {
													// 评论
													mGrade = mGrider;
													modelItem = itemModel;
													mNickName = nickName;
													if (itemModel
															.getCommunityCommentInfo() != null
															&& itemModel
																	.getCommunityCommentInfo()
																	.getCommentList() != null) {
														commentList = itemModel
																.getCommunityCommentInfo()
																.getCommentList();
													}
													mArticleCommentBar
															.setGrade(mGrade);
													mArticleCommentBar
															.showSoftInput();
													mArticleCommentBar
															.getEditText()
															.setHint(
																	"回复"
																			+ mNickName
																			+ ":");
												}

											}
										});
								mArticleCommentBar.setFragment(fragment);
								mGrade = 2;
								mArticleCommentBar.setGrade(mGrade);
								mArticleCommentBar.setBackGround(0, "#F0F0F0");// 设置背景
								mArticleCommentBar.setLocation(0);// 设置位置
							}
						}
					}

					@Override
					public void zanButton(int count) {
						// Row callbacks send a count delta; it is added to commentCount and the
						// header total is re-rendered with the same million threshold.
						commentCount += count;
						String counent = "";
						if (commentCount >= 1000000) {
							counent = CommonUtils.getCount(commentCount) + "万";
						} else if (commentCount < 1000000) {
							counent = commentCount + "";
						}
						activity_topic_article_hint_text.setText("（" + counent
								+ "条）");
					}

				});
		return view;
	}

	/**
	 * Standard comment row, bound the same way as ask rows. It also passes the model's anonymous
	 * flag, so model must already be set; comments are only fetched after setGzCount assigns it.
	 */
	private View getCommentView(View convertView, int type, int dataCount,
			XListView listView, ArticleCommentBar commentBar,
			Object object, int position, int createdId) {
		View view = convertView;
		if (view == null
				|| view.getId() != R.id.fragment_topic_article_comment_linearlayout) {
			view = LayoutInflater
					.from(TopicContentActivity.this).inflate(
							R.layout.fragment_topic_article_comment, null,
							false);

		}
		CommentListNewModelItem item = object != null ? (CommentListNewModelItem) object
				: null;
		if (item != null) {
			item.setPosition(position);
		}
		((TopicFragmentData) view).getData(item, mArticleCommentBar,
				activity_topic_article_xlistview, dataList.size(), type, false,
				createdId, model.getIsAnonymous());
		((TopicArticleCommentFragmentLinerLayout) view)
				.setonCommentButtonListener(new onCommentButtonListener() {

					@Override
					public void CommentButtonListener(int id,
							CommentListNewModelItem itemModel,
							int mGrider, LinearLayout layout, int position,
							String nickName, int itemPosition) {
						if (R.id.fragment_topic_article_zan_comment_button == id) {
							mCommentPosition = itemPosition;
							mPosition = position;
							mGrade = mGrider;
							modelItem = itemModel;
							mNickName = nickName;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
							}
							mArticleCommentBar
									.setUid(modelItem.getId());
							mArticleCommentBar.setGrade(mGrade);
							mArticleCommentBar.showSoftInput();
							mArticleCommentBar.getEditText().setHint(
									"回复" + mNickName + ":");

						} else if (R.id.community_square_tacomment_layout == id) {
							mCommentPosition = itemPosition;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList().size() > 0) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
								copyUserComment(commentList.get(position)
										.getCommentContent(),
										mArticleCommentBar, nickName, commentList
												.get(position).getUid(), mGrider,
										position, commentList, itemModel);
							}
						} else if (R.id.fragment_topic_article_comment_content == id) {
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
							}
							mCommentPosition = itemPosition;
							copyUserComment(itemModel.getContent(),
									mArticleCommentBar, nickName, itemModel
											.getCommunityUser().getUid(),
									mGrider, position, commentList, itemModel);
						} else if (1 == id) {
							mCommentPosition = itemPosition;
							if (itemModel.getCommunityCommentInfo() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList() != null
									&& itemModel.getCommunityCommentInfo()
											.getCommentList().size() > 0) {
								commentList = itemModel
										.getCommunityCommentInfo()
										.getCommentList();
								modelItem = itemModel;
								fragment = new TopicArticleAllComment();
								Bundle allBundle = new Bundle();
								allBundle.putSerializable("modelItem",
										itemModel);
								allBundle.putInt("topicType", type);
								// Unlike the ask row, the panel here also gets the creator uid and
								// anonymous flag.
								allBundle.putInt("creadId", createdId);
								allBundle.putInt("IsAnonymous", model.getIsAnonymous());
								fragment.setArguments(allBundle);
								AppUtil
										.replaceFrament_NoAnimation(
												R.id.activity_topic_article_allcomment,
												getSupportFragmentManager(),
												fragment, false);
								mArticleCommentBar.setFragment(fragment);
								fragment
										.setAllCommentListener(new AllCommentListener() {

											@Override
											public void setComment(int id,
													CommentListNewModelItem itemModel,
													int mGrider, String nickName) {
												if (R.id.community_comment == id) {
													// 评论
													mGrade = mGrider;
													modelItem = itemModel;
													mNickName = nickName;
													if (itemModel
															.getCommunityCommentInfo() != null
															&& itemModel
																	.getCommunityCommentInfo()
																	.getCommentList() != null) {
														commentList = itemModel
																.getCommunityCommentInfo()
																.getCommentList();
													}
													mArticleCommentBar
															.setGrade(mGrade);
													mArticleCommentBar
															.showSoftInput();
													mArticleCommentBar
															.getEditText()
															.setHint(
																	"回复"
																			+ mNickName
																			+ ":");
												}

											}
										});
								mGrade = 2;
								mArticleCommentBar.setGrade(mGrade);
								mArticleCommentBar.setBackGround(0, "#F0F0F0");// 设置背景
								mArticleCommentBar.setLocation(0);// 设置位置
							}
						}
					}

					@Override
					public void zanButton(int count) {
						commentCount += count;
						String counent = "";
						if (commentCount >= 1000000) {
							counent = CommonUtils.getCount(commentCount) + "万";
						} else if (commentCount < 1000000) {
							counent = commentCount + "";
						}
						activity_topic_article_hint_text.setText("（" + counent
								+ "条）");
					}

				});
		return view;
	}

	/**
	 * 网络提交评论
	 */
	private void comitComment(String id, String type, String nickName,
			String content, String imgUrl, String likeCount, String title,
			String articleId, int grade, String pageId, int catchReplyId,
			String catchReplyName, String commentId) {
		// Starts the submission task. The handler's "comment" message, not this method, applies
		// the result.
		AppUtil.startTask(new CommitTask(id, type, nickName, content, imgUrl,
				likeCount, title, articleId, grade, pageId, catchReplyId,
				catchReplyName, commentId));
	}

	/**
	 * Posts one comment in the background. The loading dialog is shown before, and the result goes
	 * to mHandler with the code in msg.what, the returned data string and the grade.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Result<String>> {

		private String id;
		private String type;
		private String nickName;
		private String content;
		private String magId;
		private String pageNo;
		private String title;
		private String sname;
		private int grade;
		private String tagID;
		private int reply_uid;
		private String reply_name;
		private String reply_id;
		private List<ContactsInfo> atContactList;

		public CommitTask(String id, String type, String nickName,
				String content, String magId, String pageNo, String title,
				String sname, int grade, String tagID, int reply_uid,
				String reply_name, String reply_id) {
			this.id = id;
			this.type = type;
			this.nickName = nickName;
			this.content = content;
			this.magId = magId;
			this.pageNo = pageNo;
			this.title = title;
			this.sname = sname;
			this.grade = grade;
			this.tagID = tagID;
			this.reply_uid = reply_uid;
			this.reply_name = reply_name;
			this.reply_id = reply_id;
		}

		@Override
		protected void onPreExecute() {
			// The at-mention contacts are read on the main thread before the background step,
			// which turns them and the text into metadata for the request.
			atContactList = mArticleCommentBar
					.getAtContactsList();
			dialog = AppUtil.showLoadingDialog(getSupportFragmentManager());
		}

		@Override
		protected Result<String> doInBackground(Void... params) {
			String contentMeta = DataTools.getContentMeta(atContactList,
					content);

			return new HttpHelper().commitComment(this.id, this.type,
					this.nickName, this.content, this.title, this.magId,
					this.pageNo, this.sname, this.grade, this.tagID,
					this.reply_uid, this.reply_name, this.reply_id, contentMeta);
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
			// The handler does the list updates on the main thread, so the UI changes of a submit
			// stay in one place.
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("actionName", "comment");
			bundle.putString("data", result.getData());
			bundle.putInt("grade", grade);
			message.setData(bundle);
			message.what = result.getCode();
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Selecting a comment opens a dialog with copy, report and reply, after saving the selection
	 * and pointing the comment bar at the chosen item or nested reply. For the user's own comment,
	 * only copy is offered.
	 */
	public void copyUserComment(final String concents,
			final ArticleCommentBar commentBar, String nickName,  final int i, 
			 final int mGrade, final int position, List<CommentList> commentList,
			final CommentListNewModelItem modelItem) {

		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
		mPosition = position;
		this.mGrade = mGrade;
		mNickName = nickName;
		this.commentList = commentList;
		this.modelItem = modelItem;
		// The row index comes from the position the adapter stored on the item, not from the
		// caller's argument.
		mCommentPosition = modelItem.getPosition();
		// With the all-comments panel open, only the panel's nested-reply uid is set; otherwise
		// grade 2 targets the item and grade 3 also the nested reply.
		if (fragment != null) {
			commentBar.setFragmentThreeCommentUid(commentList.get(position)
					.getUid() + "");
		} else {
			if (modelItem != null) {
				if (mGrade == 2) {
					commentBar.setUid(modelItem.getId());
				} else if (this.mGrade == 3) {
					commentBar.setUid(modelItem.getId());
					commentBar.setThreeCommentUid(commentList.get(position)
							.getUid() + "");
				}

			}
		}
		commentBar.setGrade(mGrade);

		mPromptDialog = new Dialog(TopicContentActivity.this,
				R.style.person_info_dialog);
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams lp = mPromptDialog.getWindow().getAttributes();
		lp.width = VivaApplication.config.getWidth() - 10;
		mPromptDialog.getWindow().setAttributes(lp);
		TextView reply = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentreplyTextView);
		TextView copyCommentTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentcopyTextView);
		TextView report = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentreportTextView);
		if (i == Login.getLoginId(TopicContentActivity.this)) {
			reply.setVisibility(View.GONE);
			report.setVisibility(View.GONE);
		}
		copyCommentTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// On API 11 and up the content clipboard API is used; below it, the older
				// text-only clipboard.
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					ClipboardManager cm = (ClipboardManager) TopicContentActivity.this
							.getSystemService(TopicContentActivity.this.CLIPBOARD_SERVICE);
					cm.setPrimaryClip(ClipData.newPlainText("simple text",
							concents));
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) TopicContentActivity.this
							.getSystemService(TopicContentActivity.this.CLIPBOARD_SERVICE);
					cm.setText(concents);
				}
				// Goes through the handler so the grade reset after copying runs on the main
				// thread with the other state changes.
				android.os.Message msg = android.os.Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("actionName", "copy");
				msg.what = 0;
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				ToastUtils.instance().showTextToast(
						TopicContentActivity.this, R.string.copy_line);

			}
		});
		report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				if (modelItem != null) {
					Bundle bundle = new Bundle();
					// Grade 2 reports the item; grade 3 also passes the nested reply's id when
					// position is in range. Any other grade opens the report screen with an empty
					// bundle.
					if (mGrade == 2) {
						bundle.putString("report_comment_id", modelItem.getId());
					} else if (mGrade == 3 && TopicContentActivity.this.commentList != null
							&& position < TopicContentActivity.this.commentList.size()) {
						bundle.putString("report_comment_id", modelItem.getId());
						bundle.putString("report_second_comment_id",
								TopicContentActivity.this.commentList.get(position)
										.getCommunityCommentId());
					}
					ReportActivity.invoke(TopicContentActivity.this, bundle,
							topicId + "");
				}
			}
		});
		reply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// Reply only shows the keyboard with a hint; the selection was saved when the
				// dialog opened.
				if (commentBar != null && modelItem != null
						&& TopicContentActivity.this.commentList != null
						&& position < TopicContentActivity.this.commentList.size()) {
					commentBar.setGrade(mGrade);
					commentBar.showInput();
					commentBar.getEditText().setHint(
							"回复" + nickName + ":");
				}
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Callback shape for passing a new nested reply at a given grade, with its item.
	 */
	public interface commentData {
		void getCommentData(int mgrade,CommentList commentList, CommentListNewModelItem modelItem);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start of the visible period measured by getTimeDuration.
		pageEnterTimeMillis = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Releases lists, bar text and the WebView. Pending handler work is dropped, so queued
		// delayed posts do not touch views after destruction.
		if (dataList != null) {
			dataList.clear();
		}
		if (mHotList != null) {
			mHotList.clear();
		}
		if (mHotList != null) {
			mHotList.clear();
		}
		if (mArticleCommentBar != null
				&& mArticleCommentBar.getEditText() != null) {
			mArticleCommentBar.clearText();
			mArticleCommentBar.clearTopicAllFragmetText();
		}
		if (mWebView != null) {
			try {
				mWebView.stopLoading();
				mWebView.loadUrl("about:blank");
				mWebView.removeAllViews();
				mWebView = null;
			} catch (Exception e) {
			}
		}
		if (activity_topic_article_content_webview != null) {
			activity_topic_article_content_webview.removeAllViews();
		}
		if (activity_topic_article_commentbar != null) {
			activity_topic_article_commentbar.removeAllViews();
		}
		mHandler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTextsizeChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// A push-opened topic on a cold start opens the home screen on leaving. Both flags are
		// cleared first, so this happens once.
		if (isFromPush && (!TextUtils.isEmpty(fromAction))) {
			isFromPush = false;
			fromAction = null;
			TabHome.invokeFromOdp(TopicContentActivity.this);
		}
		// Result extras for the startForResult caller: follow state and count when known, plus the
		// comment count and the two launch positions.
		Intent intent = new Intent();
		if (model != null && model.getFollowInfoModel() != null) {
			intent.putExtra("isFollow", model.getFollowInfoModel().getFollow());
			intent.putExtra("followCount", model.getFollowInfoModel()
					.getFollowCount());
		}
		intent.putExtra("fromPosition", fromPosition);
		intent.putExtra("commenCount", commentCount);
		intent.putExtra("clickItemPosiotn", clickItemPosiotn);
		setResult(RESULT_OK, intent);
		pageLeaveTimeMillis = System.currentTimeMillis();
		// The snapshot write is posted to the handler, so it runs after this call returns.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String fileNameString = "topic" + "_" + topicId;
				fileSerializable(message, fileNameString);
			}
		});
		super.finish();
		// 去掉activity间的动画效果
		overridePendingTransition(0, 0);
		if (TextUtils.isEmpty(topicId)) {
			topicId = "";
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 点击评论输入框以上区域时收起输入法
		if (mArticleCommentBar != null) {
			EditText editText = mArticleCommentBar.getEditText();
			if (editText != null) {
				try {
					int[] location = new int[2];
					editText.getLocationOnScreen(location);
					int mEditTextY = location[1];
					if (ev.getY() < mEditTextY) {
						editText.clearFocus();
						mArticleCommentBar.HideInputManager();
						if (fragment != null) {
							mGrade = 2;
						} else {
							mArticleCommentBar.setGrade(mGrade);
							mGrade = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Saves the snapshot as a .txt file in the temp article folder. An existing file is not
	 * overwritten, so the first saved snapshot for a topic is kept.
	 */
	private void fileSerializable(ArticleMessage tempArticleInfor,
			String fileNameString) {
		File file = new File(FileUtil.instance().getTempArticle(),
				fileNameString + ".txt");
		if (!file.exists()) {
			FileSerialzableUtil.serialize(file, tempArticleInfor);
		}
	}

	/**
	 * Reads the snapshot saved by fileSerializable under the same name; onCreate falls back to the
	 * error view when it returns null.
	 */
	private ArticleMessage filedeserialize(String fileNameString) {
		File file = new File(FileUtil.instance().getTempArticle(),
				fileNameString + ".txt");
		return (ArticleMessage) FileSerialzableUtil.deserialize(file);
	}

	/**
	 * Loads one page of comments for one tab. A refresh replaces that tab's cache, and a load-more
	 * appends a non-empty page. dataList is updated only when the tab is still the active one.
	 */
	private class HttpDataTask extends
			AsyncTask<Integer, Integer, Result<CommentListNewModel>> {
		private boolean isLoadMore = false;
		private boolean isRefresh = false;
		private boolean isNewData = true;
		private int commentType = -1;
		private String topicId = "";
		private int type = -1;

		public HttpDataTask(boolean isLoadMore, boolean isRefresh,
				int commentType, String topicId, boolean isNewData, int type) {
			this.isLoadMore = isLoadMore;
			this.isRefresh = isRefresh;
			this.commentType = commentType;
			this.topicId = topicId;
			this.isNewData = isNewData;
			this.type = type;

		}

		@Override
		protected void onPreExecute() {
			// Only first-page requests set the in-flight flag, which tab clicks check to show a
			// loading footer instead of an empty or retry one.
			if (isNewData) {
				if (!isLoadMore) {
					isLoadingNew = true;
				}
			} else {
				if (!isLoadMore) {
					isLoadingHot = true;
				}
			}
			super.onPreExecute();
		}

		@Override
		protected Result<CommentListNewModel> doInBackground(Integer... params) {
			if (activityIsFinish()) {
				return null;
			}
			return new HttpHelper().getCommentList(topicId + "", type + "",
					params[0] + "", params[1] + "", commentType);
		}

		@Override
		protected void onPostExecute(Result<CommentListNewModel> result) {
			super.onPostExecute(result);
			if (activityIsFinish()) {
				return;
			}
			// All footers are removed first; the branches below add back an empty or retry footer
			// when needed.
			removeFootView();
			if (isNewData) {
				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					if (result.getData().getListNewModelItems() != null) {
						mNewCode = true;
						// Only a newest-tab refresh updates the header total; hot refreshes and
						// load-more pages leave it alone.
						if (isRefresh) {
							if (dataList != null && mNewList != null) {
								commentCount = result.getData()
										.getCommentCount();
								String counent = "";
								if (commentCount >= 1000000) {
									counent = CommonUtils.getCount(commentCount)
											+ "万";
								} else if (commentCount < 1000000) {
									counent = commentCount + "";
								}
								activity_topic_article_hint_text.setText("（"
										+ counent + "条）");
								mNewList.clear();
								mNewList.addAll(result.getData()
										.getListNewModelItems());
								if (mIsNewData) {
									dataList.clear();
									dataList.addAll(mNewList);
								}
								adapter.notifyDataSetChanged();
								// Once data arrives, ask topics also get 52 dp of bottom padding
								// on top of the negative top padding.
								if (type == UNASK_TOPIC_COMMENT) {
									activity_topic_article_xlistview.setPadding(0,
											-(AndroidUtil.dip2px(TopicContentActivity.this, 9)), 0, 
											AndroidUtil.dip2px(TopicContentActivity.this, 52));
								}
								if (mIsNewData && dataList.isEmpty()) {
									addEmptyFootView();
								}
							}
						}
						// A load-more page that is empty or missing leaves isLoading set, while
						// setEnableLoadMore then turns load-more off.
						if (isLoadMore) {
							if (dataList != null && mNewList != null
									&& result.getData() != null
									&& result.getData().getListNewModelItems() != null
									&& !result.getData().getListNewModelItems()
											.isEmpty()) {
								mNewList.addAll(result.getData()
										.getListNewModelItems());
								if (mIsNewData) {
									dataList.addAll(result.getData()
											.getListNewModelItems());
								}
								adapter.notifyDataSetChanged();
								isLoading = false;
							}
						}
						setEnableLoadMore(result.getData().getListNewModelItems());
					}
				} else {
					mNewCode = false;
					// The retry footer is shown only if this request's tab is still active and
					// nothing is on screen, so a stale failure does not cover the other tab.
					if (isNewData == mIsNewData && (dataList == null || dataList.isEmpty()
							|| dataList.size() <= 0)) {
						addNewErrorView(isNewData);
					}
				}
				isLoadingNew = false;
			} else {

				if (result != null && result.getData() != null
						&& result.getCode() == 0) {
					mHotCode = true;
					if (result.getData().getListNewModelItems() != null) {
						if (isRefresh) {
							if (dataList != null && mHotList != null) {
								mHotList.clear();
								mHotList.addAll(result.getData()
										.getListNewModelItems());
								if (!mIsNewData) {
									dataList.clear();
									dataList.addAll(mHotList);
								}
								adapter.notifyDataSetChanged();
								if (!mIsNewData && dataList.isEmpty()) {
									addHotErrorView();
								}
							}
						}
						if (isLoadMore) {
							if (dataList != null && mHotList != null
									&& result.getData() != null
									&& result.getData().getListNewModelItems() != null
									&& !result.getData().getListNewModelItems()
											.isEmpty()) {
								mHotList.addAll(result.getData()
										.getListNewModelItems());
								if (!mIsNewData) {
									dataList.addAll(result.getData()
											.getListNewModelItems());
								}
								adapter.notifyDataSetChanged();
								isLoading = false;
							}
						}
						setEnableLoadMore(result.getData().getListNewModelItems());
					}
				} else {
					mHotCode = false;
					if (isNewData == mIsNewData && (dataList == null || dataList.isEmpty()
							|| dataList.size() <= 0)) {
						addNewErrorView(isNewData);
					}

				}
				isLoadingHot = false;
			}

		}

	};

	/**
	 * When scrolling stops on the last row, with load-more on and nothing pending, the footer
	 * switches to its loading text and the next page is requested from the active tab's size.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItem >= adapter.getCount() - 1 && isEnableLoad) {
			if (adapter != null && adapter.getCount() > 0 && !isLoading) {
				if (activity_topic_article_xlistview.mFooterView != null) {
					((TextView) activity_topic_article_xlistview.mFooterView
							.findViewById(R.id.xlistview_footer_text))
							.setText(R.string.dataloading);
					((CircularProgress) activity_topic_article_xlistview.mFooterView
							.findViewById(R.id.xlistview_footer_progress))
							.setVisibility(View.VISIBLE);
					activity_topic_article_xlistview.mFooterView.invalidate();
				}
				isLoading = true;
				if (mIsNewData) {
					// The offset is the cached item count, e.g. 20 items request from 20. A count
					// of 1 is bumped to 2.
					start = mNewList.size();
					if (start == 1) {
						start = 2;
					}

					mCommentType = 4;
				} else {
					start = mHotList.size();
					if (start == 1) {
						start = 2;
					}
				}
				if (mCommentType == 4) {
					getData(true, false, mCommentType, topicId, true, type);
				} else if (mCommentType == 5) {
					getData(true, false, mCommentType, topicId, false, type);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row across the whole list, header and footers included, read
		// when scrolling stops.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Closes the all-comments panel state: refreshes rows, detaches the panel, resets the grade to
	 * 1, and restores the bar's background and location from the saved preference.
	 */
	public void notifyDataByChange() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (fragment != null) {
			fragment.onDetach();
		}
		fragment = null;
		mArticleCommentBar.setFragment(fragment);
		mGrade = 1;
		mArticleCommentBar.setGrade(mGrade);
		int mBack = SharedPreferencesUtil.getWhiteBackgound(this);
		mArticleCommentBar.setBackGround(mBack, CommonUtils
				.getArticleMenuThemeBackGroundColor(this));
		mArticleCommentBar.setLocation(mBack);
	}

	// 文章背景改变
	public void onBackGroundChange(int whiteBackgound) {
		// The page's changeBackground is called 200 ms later with the theme colour, while native
		// views are recoloured at once.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mWebView.loadUrl("javascript:changeBackground('"
						+ CommonUtils
								.getArticleThemeBackGroundColor(TopicContentActivity.this)
						+ "')");
			}
		}, 200);
		activity_topic_article_content_guanzhu
				.setBackgroundColor(Color.parseColor(CommonUtils
						.getArticleThemeBackGroundColor(this)));

		mArticleCommentBar.setBackGround(whiteBackgound, CommonUtils
				.getArticleMenuThemeBackGroundColor(this));
		mArticleCommentBar.setLocation(whiteBackgound);
		mTitleBarContainer.setBackgroundColor(Color
				.parseColor(CommonUtils
						.getArticleMenuThemeBackGroundColor(this)));
		if (activity_topic_article_xlistview != null) {
			activity_topic_article_xlistview.setBackgroundColor(Color
					.parseColor(CommonUtils
							.getArticleThemeBackGroundColor(this)));
			// Only rows currently attached as children are recoloured here.
			if (activity_topic_article_xlistview.getChildCount() > 0) {
				for (int i = 0; i < activity_topic_article_xlistview
						.getChildCount(); i++) {
					View view = activity_topic_article_xlistview.getChildAt(i);
					if (view != null
							&& view instanceof TopicArticleCommentFragmentLinerLayout) {
						((TopicArticleCommentFragmentLinerLayout) view)
								.setBackGround();
					} else if (view != null
							&& view instanceof TopicArticleAskCommentFragmentLinearLayout) {
						((TopicArticleAskCommentFragmentLinearLayout) view)
								.setBackGround();
					}
				}
			}
		}

		if (type == UNASK_TOPIC_COMMENT) {
			activity_topic_article_xlistview.setDivider(new ColorDrawable(Color
							.parseColor(CommonUtils
									.getArticleThemeBackGroundColor(this))));
			activity_topic_article_xlistview.setDividerHeight(AndroidUtil.dip2px(this, 9));
		}
	}

	public void onFontSizeChange(int defaultFontSize) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 carries the picked contacts for at-mentions, which go into the comment
		// bar. Missing data passes null.
		if (resultCode == 100) {
			List<ContactsInfo> contacts = null;
			if (data != null) {
				contacts = (List<ContactsInfo>) data
						.getSerializableExtra("selected_contacts");
			}
			mArticleCommentBar.setCommentText(contacts);
		}

	}

	/**
	 * isLoadingHot mirrors isLoadingNew for the hot tab. isFristHotClick stays true until the
	 * first hot click triggers the lazy hot fetch. isEnableLoad gates load-more on scroll.
	 */
	boolean isLoadingHot;
	private boolean isFollow;
	boolean isFristHotClick = true;
	boolean isEnableLoad = true;

	/**
	 * Downloads the topic image for sharing behind a cancellable loading dialog, then opens the
	 * share menu with the returned path and the original URL.
	 */
	private class LoadSharePicTask extends AsyncTask<String, Void, String> {

		private Context mContext;
		LoadingDialogFragment dia = LoadingDialogFragment
				.getLoadingDialogInstance();
		private String imageUrl;

		public LoadSharePicTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			dia.show(getSupportFragmentManager(), "share_loading");
			// Cancelling the dialog cancels the task.
			dia.setOnCancel(new LoadingDialogFragment.LoadingCancel() {

				@Override
				public void onOnCancel() {
					LoadSharePicTask.this.cancel(true);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			imageUrl = params[0];
			String url = params[0];
			return new HttpHelper().getArticlePic(url, true);
		}

		@Override
		protected void onPostExecute(String result) {
			if (dia != null) {
				dia.dismissAllowingStateLoss1();
			}
			// The dialog is dismissed first, so it does not stay up when the activity has already
			// finished.
			if (((Activity) mContext).isFinishing()) {
				return;
			}
			intentToShare(result, imageUrl);
		}

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return false;
	}

	/**
	 * Tracks load state for the page, turns failures into the error view, and routes page links:
	 * js- bridge URLs go to the handler, network links open in a separate web screen.
	 */
	private class TopicCustomWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mContentState = ArticleActivity.CONTENT_STATE_LOADING;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		/**
		 * A failed page load is stopped and cleared, and the full error view is shown; the state
		 * stays ERROR so onPageFinished does not mark it loaded.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.stopLoading();
			view.clearView();
			onError(-1);
			mContentState = ArticleActivity.CONTENT_STATE_ERROR;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Pages with certificate errors are not loaded.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (activityIsFinish()) {
				return;
			}
			if (mContentState == ArticleActivity.CONTENT_STATE_ERROR) {
				return;
			}
			mContentState = ArticleActivity.CONTENT_STATE_LOADED;
			if (mProgressView.isShown()) {
				progress_container.removeAllViews();
				mProgressView.setVisibility(View.GONE);
			}
			// Turns images back on for devices where initWebView deferred them.
			if (!view.getSettings().getLoadsImagesAutomatically()) {
				view.getSettings().setLoadsImagesAutomatically(true);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Bridge calls arrive as URLs whose parts are joined by "____". For example,
			// "js-video____a____b____c" calls v5_video("a", "b", "c"). Each is consumed without
			// navigation.
			if (url.contains("js-imgInfo")) {
				if (articleJsHandler != null) {
					String[] urls = url.split("____");
					articleJsHandler.img_info(Integer.parseInt(urls[1]),
							urls[2].split(","));
				}

				return true;
			}
			if (url.contains("js-onurl")) {
				if (articleJsHandler != null) {
					String[] urls = url.split("____");
					articleJsHandler.onurl(urls[1]);
				}
				return true;
			}
			if (url.contains("js-openurl")) {
				if (articleJsHandler != null) {
					String[] urls = url.split("____");
					articleJsHandler.open_url(urls[1]);
				}
				return true;
			}
			if (url.contains("js-video")) {
				if (articleJsHandler != null) {
					String[] urls = url.split("____");
					articleJsHandler.v5_video(urls[1], urls[2], urls[3]);
				}
				return true;
			}
			if (url.contains("js-like")) {
				if (articleJsHandler != null) {
					articleJsHandler.like(topicId);
				}
				return true;
			}
			if (url.contains("js-jumpUser")) {
				// 跳转用户
				if (articleJsHandler != null) {
					articleJsHandler.jumpUser(createdId);
				}
				return true;
			}
			if (url.contains("js-newjpUrl")) {
				if (articleJsHandler != null) {
					String[] urls = url.split("____");
					articleJsHandler.newjpUrl(urls[1], urls[2]);
				}
				return true;
			}
			// Other network URLs pause playback and open in a separate web screen. Returning true
			// keeps every link out of this WebView.
			if (URLUtil.isNetworkUrl(url)) {
				VivaPlayerInstance.onViewPause();
				WebActivity.invoke(view.getContext(), url, null);
			}
			return true;
		}

	}

	/**
	 * Watches progress to catch offline loads and error-page titles, then finishes setup once per
	 * load: shows the list and defines the page's helper functions.
	 */
	private class TopicCustomWebChromeClient extends WebChromeClient {

		boolean isLoadFinish = false;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (activityIsFinish()) {
				return;
			}
			// Connectivity is checked on every progress step, and losing it mid-load swaps to the
			// error view.
			if (!NetworkUtil.isNetConnected(TopicContentActivity.this)) {
				view.stopLoading();
				view.clearView();
				onError(-1);
			} else {
				// Above 95 %, a title containing "找不到网页" or "Error" is treated as a failed load;
				// otherwise the loading container is hidden.
				if (newProgress > 95) {
					if (!TextUtils.isEmpty(view.getTitle())) {
						if (view.getTitle().contains("找不到网页")
								|| view.getTitle().contains("Error")) {
							view.stopLoading();
							view.clearView();
							onError(-1);
							return;
						}
					}
					progress_container.setVisibility(View.GONE);
				}
				// isLoadFinish makes this block run once per client instance even if progress
				// reports 100 more than once.
				if (newProgress >= 100 && !isLoadFinish) {
					isLoadFinish = true;
					if (!TextUtils.isEmpty(view.getTitle())) {
						if (view.getTitle().contains("找不到网页")
								|| view.getTitle().contains("Error")) {
							view.stopLoading();
							view.clearView();
							onError(-1);
							return;
						}
					}
					if (!activity_topic_article_xlistview.isShown()) {
						activity_topic_article_xlistview.setVisibility(View.VISIBLE);
					}
					progress_container.setVisibility(View.GONE);
					// Helper functions are injected 1000 ms after load, and the state becomes
					// FINISH then. Exceptions, such as a WebView already released, are ignored.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mContentState = ArticleActivity.CONTENT_STATE_FINISH;
							try {
								// On API 17 and up, the functions call the "Android" bridge
								// directly; below it, the handler supplies scripts that use the
								// URL prefixes instead.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
									mWebView.loadUrl("javascript:function v5_video(uri,adid,str){Android.v5_video(uri,adid,str);}");
									mWebView.loadUrl("javascript:function openurl(url){Android.open_url(url);}");
									mWebView.loadUrl("javascript:function imgInfo(imgdata){Android.img_info(imgdata.index, imgdata.src);}");
									mWebView.loadUrl("javascript:function jumpUser(){Android.jumpUser("
											+ createdId + ")};");
									mWebView.loadUrl("javascript:function newjpUrl(action,id){Android.newjpUrl(action, id);}");
									mWebView.loadUrl("javascript:function onurl(url){Android.onurl(url);}");
									mWebView.loadUrl("javascript:function like(){Android.like("
											+ topicId + ");}");
								} else {
									if (articleJsHandler != null) {
										mWebView.loadUrl(articleJsHandler
												.setVideo());
										mWebView.loadUrl(articleJsHandler
												.setOpenUrl());
										mWebView.loadUrl(articleJsHandler
												.setImgInfo());
										mWebView.loadUrl(articleJsHandler.setOnurl());
									}
								}
								// Defines setViewMode, which maps '1' to changeBlack and anything
								// else to changeWhite, and changeFont, which forwards to the
								// page's changeFontSize.
								mWebView.loadUrl("javascript:function setViewMode(mode) {switch (mode) {case '1':changeBlack();break;case '0':default:changeWhite();break;}}");
								mWebView.loadUrl("javascript:function changeFont(size) {changeFontSize(size);}");
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										mWebView.loadUrl("javascript:changeBackground('"
												+ CommonUtils
														.getArticleThemeBackGroundColor(TopicContentActivity.this)
												+ "')");
									}
								}, 200);
							} catch (Exception e) {
							}
						}
					}, 1000);
				}
				super.onProgressChanged(view, newProgress);
			}
		}
	}

	/**
	 * Passes a font size broadcast to the page's changeFontSize on the main thread, when the
	 * WebView still exists.
	 */
	private class TextsizeChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses 9 when the broadcast carries no "textsize" extra.
			final int fontType = intent.getIntExtra("textsize", 9);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mWebView != null) {
						mWebView.loadUrl("javascript:changeFontSize(" + fontType
								+ ")");
					}
				}
			});


		}

	}
}
