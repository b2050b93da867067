/*
 * Shows a paged list of users fetched from the server for one object, with the header text chosen
 * by the type code passed at launch. onCreate sets up the list with a loading footer and starts
 * getData for the first page; successed then replaces the list contents, stores the two timestamp
 * cursors and decides whether more pages may follow. Stopping a scroll at the bottom calls
 * loadMore, which fetches the next page on a plain thread and posts a Message whose what code
 * handleMessage acts on, on the main thread. enableLoad keeps to one load-more request at a time,
 * and isFinish ends paging once a short or empty page arrives.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.UserList;
import viva.reader.meta.community.Community_friendsList;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.widget.CircleProgressBar;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MasterTextView;
import viva.reader.widget.ToastUtils;

public class UserListActivity extends BaseFragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener,Handler.Callback  {
    /**
     * Type codes for invoke. onCreate matches only the literal values 1 to 4 when choosing the
     * header text, and mType is also passed unchanged to getUserList for every request.
     */
    public static int TYPE_FOLLOW = 1;
    public static int TYPE_LIKE = 2;
    public static int TYPE_ARTICLE_RECOMMENDATION = 3;
    public static int TYPE_USER_RECOMMENDATION = 4;

    private ImageView btnBack;
    private TextView mCommentLoad;
    private CircularProgress mProgressBar;
    UserListAdapter mAdapter;
    private View mProgressView;
    private ListView listView;
    private View mFootView;
    /**
     * Set once a page with fewer than 20 items, or none, arrives; while it is true
     * onScrollStateChanged never starts another load.
     */
    private boolean isFinish = false;
    /**
     * Cleared by loadMore before its thread starts and set again by handleMessage for every
     * message code, so a second request cannot begin while one is in flight.
     */
    private boolean enableLoad = true;
    /**
     * Both written by onScroll and compared in onScrollStateChanged; they are equal when the last
     * item, the footer included while attached, is on screen.
     */
    private int lastVisibleIndex;
    private int totcl;
    private Handler mHandler;
    /**
     * Paging cursors taken from the server's replies. Both are 0 until a page succeeds, so the
     * first request sends 0 and 0, getData sends both on a retry, and loadMore sends oldTimestamp
     * with 0 in place of the new one.
     */
    private long oldTimestamp = 0;
    private long newTimestamp = 0;
    private RelativeLayout failed_layout;
    private ImageView netConnectionFailedImg;
    private TextView netReflushText;
    /**
     * The adapter holds this same list object, so rows change only by editing it and calling
     * notifyDataSetChanged; it is edited only in successed and handleMessage, both on the main
     * thread.
     */
    private List<Community_friendsList> mList = new ArrayList<Community_friendsList>();

    /**
     * Starts the screen with the type code and object id as the "TYPE" and "OBJID" extras that
     * onCreate reads back.
     */
    public static void invoke(Context context, int type,String id) {
        Intent intent = new Intent();
        intent.setClass(context, UserListActivity.class);
        intent.putExtra("TYPE", type);
        intent.putExtra("OBJID", id);
        context.startActivity(intent);
    }


    int mType = 0;
    String mObjid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlist);
        Intent data = getIntent();
        // A missing TYPE extra yields 0, which matches no case in the switch below, so the header
        // text stays as set in the layout.
        mType = data.getIntExtra("TYPE",0);
        mObjid = data.getStringExtra("OBJID");
        btnBack = (ImageView) findViewById(R.id.userlist_back);
        TextView backText = (TextView) findViewById(R.id.userlist_back_text);
        listView = (ListView) findViewById(R.id.userlist_listview);
        mProgressView = findViewById(R.id.sign_progressbar);
        failed_layout = (RelativeLayout) findViewById(R.id.activity_userlist_failed);
        netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
        netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
        netConnectionFailedImg.setOnClickListener(this);
        netReflushText.setOnClickListener(this);
        listView.setOnScrollListener(this);
        btnBack.setOnClickListener(this);

        // Types 3 and 4 share the same header text; any other value leaves it unchanged.
        switch (mType){
            case 1:
                backText.setText("关注用户");
                break;
            case 2:
                backText.setText("点赞用户");
                break;
            case 3:
            case 4:
                backText.setText("推荐用户");
                break;
        }


        // The footer holds the "loading" text and the spinner shown under the last row. It is
        // added before setAdapter, which ListView required for footers on older platform versions.
        mFootView = LayoutInflater.from(UserListActivity.this).inflate(R.layout.comment_loading, null, false);
        mCommentLoad = (TextView) mFootView.findViewById(R.id.comment_footer_text);
        mProgressBar = (CircularProgress) mFootView.findViewById(R.id.comment_footer_progress);
        listView.addFooterView(mFootView);
        mAdapter = new UserListAdapter(mList,UserListActivity.this);
        listView.setAdapter(mAdapter);
        // Handler(this) sends every Message from loadMore's thread to handleMessage on the thread
        // running onCreate, the main thread, where the views and mList may be touched.
        mHandler = new Handler(this);
        // First page; onPostExecute hides the progress view and passes a good result on to
        // successed.
        AppUtil.startTask(new getData(),new Void[0]);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * First get the list of data and show it off
     *
     * @param result
     */
    private void successed(Result<UserList> result) {
        // A null list returns here; onPostExecute has already hidden the progress view, so neither
        // the list nor the failure layout changes.
        if (result.getData().getLists() == null) {
            return;
        }
        oldTimestamp = result.getData().getOldTimestamp();
        newTimestamp = result.getData().getNewTimestamp();

        failed_layout.setVisibility(View.GONE);
        if (!listView.isShown()) {
            mProgressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // The list is replaced, not appended to, so a retry from the failure layout does not
        // duplicate rows.
        if (mList.size() > 0) {
            mList.clear();
        }
        mList.addAll(result.getData().getLists());
        enableLoad = true;
        // 20 is the size of a full page. Example: 12 items redraw the list, remove the footer and
        // set isFinish, ending paging; 20 items keep the footer with its spinner hidden, so
        // scrolling to it asks for more; 0 items hide the list and show the failure layout.
        if (mList.size() < 20 && mList.size() > 0) {
            mAdapter.notifyDataSetChanged();
            if (null != mFootView) {
                listView.removeFooterView(mFootView);
            }
            isFinish = true;
        } else if (mList.size() >= 20) {
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
        } else if (mList.size() <= 0) {
            isFinish = true;
            listView.setVisibility(View.GONE);
            failed_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userlist_back:
                finish();
                break;
            case R.id.discover_net_error_image:
            case R.id.discover_net_error_flush_text:
                // The retry image and text both check connectivity first; offline, only a toast is
                // shown and the failure layout stays up.
                if (!NetworkUtil.isNetConnected(UserListActivity.this)) {
                    ToastUtils.instance().showTextToast(R.string.network_not_available);
                    return;
                }
                failed_layout.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                AppUtil.startTask(new getData(),new Void[0]);
                break;

        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only records positions; the decision to load waits for the scroll to stop in
        // onScrollStateChanged.
        totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 20 rows plus the footer give totalItemCount 21; once the footer is visible,
        // firstVisibleItem plus visibleItemCount reaches 21 and, when idle and not finished, a
        // load may start.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == totcl && !isFinish) {
            if (enableLoad) {
                if (NetworkUtil.isNetConnected(UserListActivity.this)) {
                    mCommentLoad.setText(R.string.dataloading);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.startSpinning();
                    loadMore();
                } else {


                    // Offline: after 100 ms the footer is reset and a toast shown. enableLoad
                    // stays true, so the next idle stop at the bottom tries again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.stopSpinning();
                            mProgressBar.setVisibility(View.GONE);
                            mCommentLoad.setText(R.string.loadmoretext_comment);
                            ToastUtils.instance().showTextToast(R.string.network_disable);

                        }
                    }, 100);


                }
            }
        }
    }


    private void loadMore() {
        // Cleared on the main thread before the worker starts, so a repeated idle event at the
        // bottom cannot start a second request; handleMessage sets it back.
        enableLoad = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetConnected(UserListActivity.this)) {
                    // Network call off the main thread, using oldTimestamp as the cursor; each
                    // outcome below is reported only through a Message code.
                    Result<UserList> result = new HttpHelper().getUserList(mType,mObjid, oldTimestamp,0);
                    if (result != null) {
                        if (result.getCode() == 0) {

                            if (result.getData() != null) {

                                if (result.getData().getLists() != null) {

                                    // Codes sent from here: 4 for a page under 20 items, 1 for a
                                    // full page, 2 for an empty or missing list or data, 0 for a
                                    // null result or non-zero code, 3 when offline.
                                    if (result.getData().getLists().size()>0) {
                                        oldTimestamp = result.getData().getOldTimestamp();
                                        newTimestamp = result.getData().getNewTimestamp();
                                        if(result.getData().getLists().size()<20 ){
                                            // The page list goes in as the single element of a raw
                                            // ArrayList so it can be put into the Bundle with
                                            // putParcelableArrayList; handleMessage takes it back
                                            // out with get(0).
                                            ArrayList list = new ArrayList();
                                            list.add(result.getData().getLists());
                                            Bundle b=new Bundle();
                                            b.putParcelableArrayList("list", list);
                                            Message m = new Message();
                                            m.setData(b);
                                            m.what = 4;
                                            mHandler.sendMessage(m);

                                        }else{
                                            ArrayList list = new ArrayList();
                                            list.add(result.getData().getLists());
                                            Bundle b=new Bundle();
                                            b.putParcelableArrayList("list", list);
                                            Message m = new Message();
                                            m.setData(b);
                                            m.what = 1;
                                            mHandler.sendMessage(m);

                                        }

                                    } else {
                                        Message m = new Message();
                                        m.what = 2;
                                        mHandler.sendMessage(m);

                                    }

                                } else {
                                    Message m = new Message();
                                    m.what = 2;
                                    mHandler.sendMessage(m);

                                }
                            }else {
                                Message m = new Message();
                                m.what = 2;
                                mHandler.sendMessage(m);

                            }
                        } else {
                            // A reply with a non-zero code is treated the same as no reply at all.
                            Message m = new Message();
                            m.what = 0;
                            mHandler.sendMessage(m);

                        }
                    } else {
                        Message m = new Message();
                        m.what = 0;
                        mHandler.sendMessage(m);

                    }
                } else {
                    Message m = new Message();
                    m.what = 3;
                    mHandler.sendMessage(m);

                }

            }
        }).start();
    }


    @Override
    public boolean handleMessage(Message msg) {

        // Codes 1 and 4 both append the page; only 4 also removes the footer and ends paging,
        // because its page was shorter than 20. Codes 0 and 3 reset the footer and show a toast,
        // and 2 ends paging without adding rows.
        switch (msg.what){
            case 0:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.magnotexsit);
                break;
            case 1:
                Bundle bundle;
                List<Community_friendsList> tempList;
                bundle = msg.getData();
                // Unwraps the list that loadMore put in as the sole element of the "list" entry.
                tempList = (List<Community_friendsList>) bundle.getParcelableArrayList("list").get(0);
                mList.addAll(tempList);
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                mAdapter.notifyDataSetChanged();
                break;
            case 2:
                if (null != mFootView) {
                    listView.removeFooterView(mFootView);
                }
                isFinish = true;
                break;
            case 3:
                mProgressBar.stopSpinning();
                mProgressBar.setVisibility(View.GONE);
                mCommentLoad.setText(R.string.loadmoretext_comment);
                ToastUtils.instance().showTextToast(R.string.network_disable);
                break;
            case 4:
                Bundle bundles;
                List<Community_friendsList> tempLists;
                bundles = msg.getData();
                tempLists = (List<Community_friendsList>) bundles.getParcelableArrayList("list").get(0);
                mList.addAll(tempLists);
                if(null!=mFootView){
                    listView.removeFooterView(mFootView);
                }
                isFinish = true;
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Runs after every code, so a failed request (0 or 3) can be retried by the next scroll to
        // the bottom; after 2 or 4, isFinish blocks further loads anyway.
        enableLoad = true;
        return false;
    }


    /**
     * Loads the first page, and again on each retry from the failure layout, passing both stored
     * cursors.
     */
    private class getData extends AsyncTask<Void, Void, Result<UserList>>{

        @Override
        protected Result<UserList> doInBackground(Void... params) {
            return new HttpHelper().getUserList(mType,mObjid,oldTimestamp,newTimestamp);
        }

        @Override
        protected void onPostExecute(Result<UserList> result) {
            // A null result, null data or non-zero code shows the failure layout, whose image and
            // text start this task again.
            if(result == null || result.getData() == null || result.getCode() !=0){
                mProgressView.setVisibility(View.GONE);
                failed_layout.setVisibility(View.VISIBLE);
                return;
            }
            mProgressView.setVisibility(View.GONE);
            successed(result);
        }
    }

    /**
     * Binds each user in the shared list to a row and opens that user's home page when the row is
     * tapped.
     */
    class UserListAdapter extends BaseAdapter{
        private List<Community_friendsList> listBean;
        private LayoutInflater mLayoutInflater;
        private Context mContext;
        /**
         * Keeps the caller's list object itself, so changes the activity makes to mList show up
         * here after notifyDataSetChanged.
         */
        public UserListAdapter(List<Community_friendsList> listBean, Context mContext) {
            this.mContext = mContext;
            this.listBean = listBean;
            mLayoutInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return listBean.size();
        }

        @Override
        public Object getItem(int position) {
            return listBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the child views only when no recycled row is given, and stores
            // them in the tag so a recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater
                        .inflate(R.layout.user_list_item, null, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.master_icon_un);
                holder.name = (TextView) convertView.findViewById(R.id.master_name_un);
                holder.daren = (MasterTextView) convertView.findViewById(R.id.master_daren_un);
                holder.bar = (CircleProgressBar) convertView.findViewById(R.id.me_layout_new_header_experience_un);
                holder.upImage = (ImageView) convertView.findViewById(R.id.me_layout_new_header_upper_miter_un);
                holder.bottomImage = (ImageView) convertView.findViewById(R.id.me_layout_new_header_middle_milter_un);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Every field is bound again on each call, because a recycled row still shows the
            // previous user's data.
            GlideUtil.loadUserImg(UserListActivity.this, listBean.get(position).getHeadIcon(), 1.0f, holder.icon,listBean.get(position).getStatus());
            GlideUtil.loadUserFGoods(UserListActivity.this, listBean.get(position).getGoods(),holder.upImage,holder.bottomImage);
            holder.name.setText(listBean.get(position).getNickName());
            holder.daren.setText(listBean.get(position).getTitle());
            setCircleProgress(holder.daren, holder.bar, position);
            // A new listener is set on each bind; it captures this call's final position, so a tap
            // opens the user now shown in the row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalHomePageActivity.invoke(
                            UserListActivity.this,
                            listBean
                                    .get(position)
                                    .getUid(),20);

                }
            });


            return convertView;
        }

        /**
         * Fixed values passed to both the bar and the title view, one for each level from 1 to 7;
         * level 0 uses the level 1 value.
         */
        private final int lvlOne = 114;
        private final int lvlTow = 399;
        private final int lvlThree = 855;
        private final int lvlFour = 1710;
        private final int lvlFive = 3420;
        private final int lvlSix = 5130;
        private final int lvlSeven = 10374;

        /**
         * Chooses by the item's level, then status. A status of 1 or less always gives
         * setCircleProgress(50, true) and -1 for the title view, whatever the level; otherwise the
         * level's value goes to both. Example: level 3 with status 2 calls setSignleColor(855,
         * false) and setProgressNotUi(855). A level outside 0 to 7 sets neither view, so a
         * recycled row keeps its earlier setting.
         */
        private void setCircleProgress(MasterTextView daren, CircleProgressBar bar, int position) {
            if (listBean.get(position).getLvl() == 1 || listBean.get(position).getLvl() == 0) {
                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlOne, false);
                    daren.setProgressNotUi(lvlOne);
                }
            } else if (listBean.get(position).getLvl() == 2) {

                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlTow, false);
                    daren.setProgressNotUi(lvlTow);
                }
            } else if (listBean.get(position).getLvl() == 3) {
                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlThree, false);
                    daren.setProgressNotUi(lvlThree);
                }
            } else if (listBean.get(position).getLvl() == 4) {

                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlFour, false);
                    daren.setProgressNotUi(lvlFour);
                }
            } else if (listBean.get(position).getLvl() == 5) {

                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlFive, false);
                    daren.setProgressNotUi(lvlFive);

                }
            } else if (listBean.get(position).getLvl() == 6) {

                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlSix, false);
                    daren.setProgressNotUi(lvlSix);
                }
            } else if (listBean.get(position).getLvl() == 7) {

                if (listBean.get(position).getStatus() <= 1) {
                    bar.setCircleProgress(50, true);
                    daren.setProgressNotUi(-1);
                } else {
                    bar.setSignleColor(lvlSeven, false);
                    daren.setProgressNotUi(lvlSeven);
                }
            }
        }

        /**
         * Child views of one row, found once when it is inflated and kept in the row's tag.
         */
        class ViewHolder{
            TextView name;
            ImageView icon;
            MasterTextView daren;
            CircleProgressBar bar;
            ImageView upImage;
            ImageView bottomImage;
        }
    }
}
