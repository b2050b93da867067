package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.meta.article.ArticleModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.GetViewTypeUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.CircularImage;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.TopicTitleTextView;

public class MoreSearchResultActivity extends BaseFragmentActivity implements View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * groupType 4 is the only value this page renders; any other value gives an empty list.
     */
    public static void invoke(Context context,int grouptype,String keyWord){
        Intent intent = new Intent(context,MoreSearchResultActivity.class);
        intent.putExtra("groupType", grouptype);
        intent.putExtra("keyWord", keyWord);
         context.startActivity(intent);
    }
    /**
     * These holder classes are not used by the adapter shown here.
     */
    class ItemView01{
        TextView title,type,isAdd,count;
        ImageView line;
    }
    class ItemViewLiveSearch{
        TopicTitleTextView title;
        TextView tv;
        ImageView image;

        TextView tvNum;
        ImageView liveState;

        TextView time;
        RelativeLayout relaUser;
        TextView makeTop;
        CircularImage img1;
        CircularImage img2;
        CircularImage img3;

        TextView hot;
        TextView hotString;



    }
    private SearchAdapter mSearchAdapter;
    private ListView mResultList;
    private TextView mBtnBack;
    String title = "";
    String keyWord = "";
    private int mGroupType;
    private GetViewTypeUtil mGetViewTypeUtile;
    private float density;
    private static final int ARTICLE = 1;
    private static final int GALLERY = 4;
    private static final int LIVE_154 = 5;
    private static final int LIVE_153 = 6;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_searchresult);

        initData();


        getPassData();


        initView();
    }

    /**
     * Runs before initView so the view helper exists when the adapter first builds rows.
     */
    private void initData() {

        mGetViewTypeUtile = new GetViewTypeUtil(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density  = dm.density;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws on resume so read state and subscription changes made elsewhere show up.
        if(mSearchAdapter!=null){
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    private void getPassData() {

        Intent intent = getIntent();
        mGroupType = intent.getIntExtra("groupType", -1);
        keyWord=intent.getStringExtra("keyWord");

        // Only group 4 gets a title; for other values the title stays "".
        switch (mGroupType) {
            case 4:
                title = "相关直播";
                break;

            default:
                break;
        }
    }

    private void initView() {

        mBtnBack = (TextView) findViewById(R.id.back);
        mBtnBack.setOnClickListener(this);

        ((TextView)findViewById(R.id.activity_moresearch_title)).setText(title);
        mResultList = (ListView) findViewById(R.id.search_more_result_listview);
        mResultList.setOnScrollListener(this);

        mSearchAdapter = new SearchAdapter();
        mResultList.setAdapter(mSearchAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

            default:

                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * 修改字符串中关键字的颜色
     *
     * @param string
     * @return
     */
    private SpannableString setKeyRed(String string, String keyWord) {
        SpannableString spannableString = new SpannableString(string);
        Pattern pattern = Pattern.compile(keyWord);
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * The type and subscription parameters are passed into the result; subscription is not read
     * inside it.
     */
    private View.OnClickListener getOnClickListener(final int result_type, final String id, final int type,final Subscription subscription) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (result_type) {
                    case ARTICLE:

                        ArticleModel article = ArticleModel.normalArticle(id, type, "", "", "", "");
                        ArticleActivity.invoke(MoreSearchResultActivity.this, article, null);
                        break;
                    case GALLERY:
                        PictureActivity.invoke(MoreSearchResultActivity.this, id, String.valueOf(type), true, "");
                        break;

                    default:

                        ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                        break;
                }

            }
        };
    }

    /**
     * The local state changes only when subscribe or unsubscribe returns 1. The HTTP call reads
     * isIssubscribed() when it runs later, so it sees the state the subscribe step left behind.
     */
    private View.OnClickListener getOnSubListener( final Subscription subscription, final TextView checkBox,final int position){
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!subscription.isIssubscribed()) {
                    if(VivaApplication.getUser(MoreSearchResultActivity.this).subscribe(subscription,MoreSearchResultActivity.this,MoreSearchResultActivity.this.getSupportFragmentManager())==1){
                        updateAddButton(checkBox, true);//点击事件后
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                new HttpHelper().follow(subscription.isIssubscribed() ? 0 : 1, subscription.getId());
                            }
                        });
                        // The local count changes by exactly one per successful toggle.
                        subscription.setSubcount(subscription.getSubcount()+1);
                    }else{
                        updateAddButton(checkBox, false);
                    }
                } else {
                    if(VivaApplication.getUser(MoreSearchResultActivity.this).unSubscribe(subscription,MoreSearchResultActivity.this)==1){
                        updateAddButton(checkBox, false);//点击事件后
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                new HttpHelper().follow(subscription.isIssubscribed() ? 0 : 1, subscription.getId());
                            }
                        });
                        subscription.setSubcount(subscription.getSubcount()-1);
                    }else{
                        updateAddButton(checkBox, true);
                    }
                }
                mSearchAdapter.notifyDataSetChanged();
            }
        };
    }
    /**
     * Colors are hard-coded: grey for followed and red for follow.
     */
    private void updateAddButton(TextView button, boolean isAdded) {


        if (isAdded) {
            button.setText("已关注");
            button.setTextColor(Color.parseColor("#cccccc"));

        } else {
            button.setText("关注");
            button.setTextColor(Color.parseColor("#ff6c6c"));

        }
    }

    /**
     * Reads the shared global list on each call, so the list must not change between getCount and
     * getView.
     */
    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mGroupType == 4) {
                return VivaApplication.config.mTopicSearchResultList.size();
            }

            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Reports 10 view types even though getItemViewType only returns 5, 6 or 0, which
            // keeps each returned value below the count.
            return 10;
        }

        @Override
        public int getItemViewType(int position) {

            if (mGroupType == 4) {
                // Template 154 maps to its own row type; every other template falls into LIVE_153.
                switch (VivaApplication.config.mTopicSearchResultList.get(position).getTemplate()) {
                    case 154:
                        return LIVE_154;
                    default:
                        return LIVE_153;

                }
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mGroupType == 4) {
                return VivaApplication.config.mTopicSearchResultList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            int itemViewType = getItemViewType(position);
            if (mGroupType == 4) {

                TopicItem resultItem01 = VivaApplication.config.mTopicSearchResultList.get(position);
                switch (itemViewType) {
                    //直播
                    case LIVE_154:
                    case LIVE_153:

                        // Without the helper, an empty placeholder View is returned so the list
                        // never receives null.
                        if (mGetViewTypeUtile != null) {
                            view = mGetViewTypeUtile.getView(convertView, resultItem01, resultItem01.getTemplate(), position, MoreSearchResultActivity.this);
                            view.setOnClickListener(getOnClickListener(resultItem01, position));
                        } else {
                            view = new View(MoreSearchResultActivity.this);
                        }
                        break;

                    default:
                        view = new View(MoreSearchResultActivity.this);
                        break;

                }


            } else {
                view = new View(MoreSearchResultActivity.this);
            }

            return view;
        }
    }

    private View.OnClickListener getOnClickListener(final TopicItem resultItem, final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked read after the click is handled; onResume's notify then
                // redraws it.
                TopicItemClickUtil.onFocusClick(resultItem,MoreSearchResultActivity.this, position,false,"");

                if (resultItem != null ) {
                    resultItem.setIsread(true);

                }
            }
        };
    }
    /**
     * 长按不消费事件
     * @param item
     * @param position
     * @return
     */
    private View.OnLongClickListener getOnItemLongClickListener(final TopicItem item, final int position) {
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }
}
