/*
 * Shows the saved browsing history as a list and lets the user reopen an entry or erase the whole
 * history. onCreate builds the views, loads the entries through FileUtil, shows either the list or
 * the empty placeholder, reverses the entries and gives them to HistoryAdapter. mAllList is the
 * state shared by the adapter, the item-click listener and the clear dialog, so all three index
 * the same reversed order. A tapped entry is routed by its action code to the magazine check
 * screen, the topic screen, the article screen with video data, or TopicItemClickUtil. The clear
 * button opens a confirmation dialog that deletes the stored history and brings back the
 * placeholder.
 */
package viva.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.ArrayList;
import java.util.Collections;

import viva.reader.R;
import viva.reader.adapter.HistoryAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.FileUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.widget.XListView;

public class BrowsingHistoryActivity extends BaseFragmentActivity implements View.OnClickListener
{
    /**
     * The visibility of this list is always the opposite of mDefaultView: one shows the entries,
     * the other the empty-history placeholder.
     */
    private XListView mListView;
    private HistoryAdapter adapter;
    private RelativeLayout mDefaultView;
    private TextView historyTv;
    /**
     * Entries from FileUtil, reversed in onCreate; the adapter, click listener and clear dialog
     * all read this one list.
     */
    private ArrayList<TopicItem> mAllList;
    private static final String TAG = "BrowsingHistoryActivity";
    private Button btnBack, btnClearAll;
    // 清除历史弹出窗
    private Dialog dialogDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView must run first, because the visibility choice below uses mListView and
        // mDefaultView, and initView is where they are found.
        initView();
        // getHistory may return null, so both the check here and the null fallback before the
        // reversal handle that case.
        mAllList = FileUtil.instance().getHistory();
        if (mAllList != null && mAllList.size() > 0)
        {
            mDefaultView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        else
        {
            mDefaultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        // 集合倒序
        if (mAllList == null)
        {
            mAllList = new ArrayList<TopicItem>();
        }
        // The list is reversed after the visibility choice and before the adapter is built, so
        // list rows and the positions used in myListener follow this reversed order.
        Collections.reverse(mAllList);
        initData();
        // The clear handler empties mAllList and then notifies this adapter, so the list and the
        // adapter must stay paired.
        adapter = new HistoryAdapter(BrowsingHistoryActivity.this, mAllList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(myListener);
    };

    private void initData()
    {
    }

    private void initView()
    {

        btnBack = (Button) findViewById(R.id.history_back);
        btnClearAll = (Button) findViewById(R.id.history_clear_all);

        historyTv = (TextView) findViewById(R.id.history_tv);

        // Only the background colour depends on the mode; the text is the same grey in both
        // branches.
        if (VivaApplication.config.isNightMode())
        {
            historyTv.setTextColor(Color.parseColor("#aaaaaa"));
            historyTv.setBackgroundColor(Color.parseColor("#323232"));
        }
        else
        {
            historyTv.setBackgroundColor(Color.parseColor("#eaeaea"));
            historyTv.setTextColor(Color.parseColor("#aaaaaa"));
        }
        btnBack.setText("浏览历史");
        btnBack.setOnClickListener(this);
        btnClearAll.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.history_listview);
        mDefaultView = (RelativeLayout) findViewById(R.id.history_null_view);

        // The placeholder is shown by default here; onCreate switches to the list once it finds
        // stored entries.
        mDefaultView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // Pull to refresh and load more are turned off, because the whole history is loaded at
        // once from local storage.
        mListView.setPullLoadEnable(false);
        mListView.setEnableLoadMore(false);
        mListView.setPullRefreshEnable(false);

        if (VivaApplication.config.isNightMode())
        {
            Drawable drawable = getResources().getDrawable(R.drawable.comic_chapter_listselector_night);
            mListView.setSelector(drawable);
            mListView.setBackgroundColor(Color.parseColor("#383838"));
        }
        else
        {
            Drawable drawable = getResources().getDrawable(R.drawable.comic_chapter_listselector);
            mListView.setSelector(drawable);
            mListView.setBackgroundColor(Color.parseColor("#ffffff"));
        }

    }

    /**
     * Starts this screen with an explicit intent and no extras; all content is read from FileUtil
     * in onCreate.
     */
    public static void invoke(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, BrowsingHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.history_back:
                finish();
                break;

            case R.id.history_clear_all:
                // The dialog opens only when entries exist; otherwise the button is made
                // non-clickable, so later taps on it do nothing.
                if (mAllList != null && mAllList.size() > 0)
                {
                    btnClearAll.setClickable(true);
                    showClearDialog();
                }
                else
                {
                    btnClearAll.setClickable(false);
                }
                break;

        }
    }

    // 点击事件,分别跳转在不同页面
    private AdapterView.OnItemClickListener myListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
        {
            // The entry index is position - 1, so position 1 is mAllList.get(0), the first
            // (newest-ordered) row; action 10001 opens the magazine check screen with the entry's
            // url, title and image.
            if (mAllList.get(position - 1).getAction() == 10001)// 带给审核的杂志
            {
                MagshowCheckActivity.invoke(BrowsingHistoryActivity.this, mAllList.get(position - 1).getUrl(), mAllList
                        .get(position - 1).getTitle(), mAllList.get(position - 1).getImg());
            }

            else if ((mAllList.get(position - 1).getAction() == 16)
                    || (mAllList.get(position - 1).getAction() == 17))
            {
                // Actions 16 and 17 open a topic. The entry's url is passed as topicId, fileurl as
                // topicArticleUrl and template as fromPosition.
                Bundle b = new Bundle();
                String topicId = mAllList.get(position - 1).getUrl();
                int mType = mAllList.get(position - 1).getStypeid();
                b.putInt("type", mType);
                b.putString("title", mAllList.get(position - 1).getTitle());
                b.putString("topicId", topicId);
                b.putString("topicArticleUrl", mAllList.get(position - 1).getFileurl());
                b.putInt("fromPosition", mAllList.get(position - 1).getTemplate());
                // The entry is saved to history again as a fresh TopicItem carrying url, title,
                // action, stypeid, fileurl, id and template; img is not set on this copy.
                TopicItem history = new TopicItem();
                history.setUrl(topicId);
                history.setTitle(mAllList.get(position - 1).getTitle());
                history.setAction(mAllList.get(position - 1).getAction());
                history.setStypeid(mAllList.get(position - 1).getStypeid());
                history.setFileurl(mAllList.get(position - 1).getFileurl());
                history.setId(mAllList.get(position - 1).getId());
                history.setTemplate(mAllList.get(position - 1).getTemplate());
                FileUtil.instance().saveHistory(history);
                TopicContentActivity.invoke(BrowsingHistoryActivity.this, b, 0);
            }
            else if (((mAllList.get(position - 1).getAction() == 101) || (mAllList.get(
                    position - 1).getAction() == 103))
                    && (mAllList.get(position - 1).getStypeid() == 4))// 视频的处理
            {
                // Video entries need action 101 or 103 and stypeid 4. The channels field fills in
                // the video source and blockid the duration for the player model.
                VivaVideo video = new VivaVideo();
                video.videoTitle = mAllList.get(position - 1).getTitle();
                video.videoSource = mAllList.get(position - 1).getChannels();
                video.videoCoverUrl = mAllList.get(position - 1).getImg();
                video.videoDuration = mAllList.get(position - 1).getBlockid();
                ArticleActivity.invoke(BrowsingHistoryActivity.this, mAllList.get(position - 1).getUrl(), mAllList.get(
                        position - 1).getAction(), false, "", mAllList.get(position - 1).getExt(), video, "", false,
                        null, false);
            }
            else
            {
                // Passes the row's index counted from the far end of the list; e.g. with 5 entries
                // and position 1 this is 4.
                TopicItemClickUtil.onFocusClick(mAllList.get(position - 1), BrowsingHistoryActivity.this, mAllList.size()
                        - position, false, "");
            }
        }
    };

    /**
     * A new Dialog is built on every call, replacing any earlier reference, so listeners always
     * refer to the current instance.
     */
    private void showClearDialog()
    {
        if (dialogDelete != null)
        {
            dialogDelete = null;
        }

        // API level 11 and up gets the Holo no-action-bar dialog theme; older devices use the
        // default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            dialogDelete = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }
        else
        {
            dialogDelete = new Dialog(this);
        }

        View diaView = LayoutInflater.from(this).inflate(R.layout.magshow_resite_photo, null);
        dialogDelete.setContentView(diaView);
        dialogDelete.setCanceledOnTouchOutside(true);
        dialogDelete.setCancelable(true);
        TextView title = (TextView) diaView.findViewById(R.id.magshow_resit_photo_tv);
        TextView okBtn = (TextView) diaView.findViewById(R.id.agree_button);
        TextView noBtn = (TextView) diaView.findViewById(R.id.no_button);
        // The inflated layout is shared, so its two extra rows are hidden and only the title and
        // the two buttons remain.
        diaView.findViewById(R.id.magshow_resit_photo_one).setVisibility(View.GONE);
        diaView.findViewById(R.id.magshow_resit_photo_two).setVisibility(View.GONE);
        title.setText("删除全部历史记录?");
        // Night styling is applied only in night mode; in day mode the layout's own backgrounds
        // and colours are kept.
        if (VivaApplication.config.isNightMode())
        {
            diaView.setBackgroundResource(R.drawable.me_round_corner_night);
            title.setTextColor(getResources().getColor(R.color.color_f3f3f3));
            okBtn.setBackgroundResource(R.drawable.me_person_info_night);
            noBtn.setBackgroundResource(R.drawable.me_person_info_night);
        }

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The stored history is deleted first, then the in-memory list is cleared before
                // notifyDataSetChanged, so the adapter redraws as empty; the views then switch to
                // the placeholder.
                dialogDelete.dismiss();
                FileUtil.instance().delAllHistory();
                mAllList.clear();
                adapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
                mDefaultView.setVisibility(View.VISIBLE);
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogDelete.dismiss();
            }
        });

        dialogDelete.show();
    }

}
