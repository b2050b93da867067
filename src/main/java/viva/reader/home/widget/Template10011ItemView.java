/*
 * Shows two topic items side by side as image cards, each with an author portrait, a nickname
 * shortened past five characters and a view count, all sized from the screen width. A TopicBlock
 * overload fills the left and right columns from its first two items, and setData takes two
 * objects plus the row position. setData01 and setData02 bind their own column in the same way.
 * Clicks open a topic handler, the author's personal page, or a video list whose start index comes
 * from the row position. The position field is read at click time, so a click uses the last value
 * set.
 */
package viva.reader.home.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.ViewSetDataUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;
import viva.reader.zhuanti.OrigZhuantiActivity;

public class Template10011ItemView extends BaseTemplateView {

    private RelativeLayout bottomLayout01;
    private RelativeLayout bottomLayout02;

    private ImageView imageView01;
    private ImageView imageView02;

    private ImageView userIcon01;
    private ImageView userIcon02;

    private TextView userName01;
    private TextView userName02;

    private TextView playNum01;
    private TextView playNum02;

    private int width;
    private int heigh;

    /**
     * Row index in the host list. Each row holds two items, and the click handlers turn it into a
     * flat item index.
     */
    private int position;

    public Template10011ItemView(Context context) {
        super(context);
    }

    public Template10011ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template10011ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        imageView01 = findViewById(R.id.template10011_img01);
        imageView02 = findViewById(R.id.template10011_img02);

        bottomLayout01 = findViewById(R.id.template10011_bottom01);
        bottomLayout02 = findViewById(R.id.template10011_bottom02);

        userIcon01 = findViewById(R.id.template10011_user_icon_01);
        userIcon02 = findViewById(R.id.template10011_user_icon_02);

        userName01 = findViewById(R.id.template10011_user_name01);
        userName02 = findViewById(R.id.template10011_user_name02);

        playNum01 = findViewById(R.id.template10011_play_num01);
        playNum02 = findViewById(R.id.template10011_play_num02);
        // Each card is the screen width divided by 2.25, and the height keeps a 240:429
        // width-to-height ratio using integer math. For example, a 1080px screen gives 480 by 858.
        width = (int) (VivaApplication.config.getWidth() / 2.25);
        heigh = 429 * width / 240;
        // The existing layout params of both images are edited in place rather than replaced.
        RelativeLayout.LayoutParams layoutParams01 = (RelativeLayout.LayoutParams) imageView01.getLayoutParams();
        layoutParams01.width = width;
        layoutParams01.height = heigh;
        RelativeLayout.LayoutParams layoutParams02 = (RelativeLayout.LayoutParams) imageView02.getLayoutParams();
        layoutParams02.width = width;
        layoutParams02.height = heigh;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        // Drops the context reference held by the base class once the view is detached.
        mContext = null;
    }

    @Override
    public void getData(Object data, int index, int position) {
        // Only records the row position; binding happens through the other overloads.
        this.position = position;
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String bId) {
        // Data that is not a TopicBlock is ignored. With a single item, only the left column is
        // bound.
        if (data instanceof TopicBlock) {
            ArrayList<TopicItem> list = ((TopicBlock) data).getTopicItems();
            if (list != null) {
                if (list.size() > 0) {
                    setData01(list.get(0), bundle, bId);
                }
                if (list.size() > 1) {
                    setData02(list.get(1), bundle, bId);
                }
            }
        }
    }

    /**
     * An entry that is not a TopicItem, including null, makes that column invisible while keeping
     * its space in the row.
     */
    public void setData(Object data01, Object data02, Bundle bundle, int position, String bId) {
        this.position = position;
        setData01(data01, bundle, bId);
        setData02(data02, bundle, bId);
    }

    private void setData01(Object object, Bundle bundle, final String bId) {
        if (object instanceof TopicItem) {
            // The target size travels in the shared bundle to the image loader and is cleared
            // later in this method, so the bundle carries no size into later uses.
            bundle.putSerializable("width", width);
            bundle.putSerializable("height", heigh);
            GlideUtil.loadRoundImage(getContext(), ((TopicItem) object).getImg(), 0.1f, 0, imageView01, 4, bundle);
            GlideUtil.loadCircleImage(getContext(), ((TopicItem) object).getPortrait(), userIcon01);
            if (!StringUtil.isEmpty(((TopicItem) object).getNickname())) {
                // Names longer than five characters keep their first five plus an ellipsis; for
                // example, "abcdefgh" becomes "abcde...".
                if (((TopicItem) object).getNickname().length() > 5) {
                    ViewSetDataUtil.setTextViewData(userName01, String.format("%s...", ((TopicItem) object).getNickname().substring(0, 5)), "");
                } else {
                    ViewSetDataUtil.setTextViewData(userName01, ((TopicItem) object).getNickname(), "");
                }
                userName01.setVisibility(VISIBLE);
            } else {
                userName01.setVisibility(GONE);
            }
            ViewSetDataUtil.setTextViewData(playNum01, String.valueOf(((TopicItem) object).viewCount), "");
            bundle.clear();
            // Items with isChangPaiZhuanTi hide the author bar and send image clicks to
            // TopicItemClickUtil with this row's position. Other items open the author's page from
            // the bar and the video list from the image.
            if (((TopicItem) object).isChangPaiZhuanTi) {
                bottomLayout01.setVisibility(GONE);
                imageView01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicItemClickUtil.onFocusClick((TopicItem) object, getContext(), position, false, bId);
                    }
                });
            } else {
                bottomLayout01.setVisibility(VISIBLE);
                bottomLayout01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalHomePageActivity.invoke(getContext(), ((TopicItem) object).getUid(), ((TopicItem) object).getUserType());
                    }
                });
                imageView01.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeVideoListActivity(true);
                    }
                });
            }
            // Shown again because an earlier binding with no item sets it invisible.
            imageView01.setVisibility(VISIBLE);
        } else {
            bottomLayout01.setVisibility(INVISIBLE);
            imageView01.setVisibility(INVISIBLE);
        }
    }

    /**
     * Mirrors setData01 for the right column, using the second set of views and opening the video
     * list at the right-hand index.
     */
    private void setData02(Object object, Bundle bundle, final String bId) {
        if (object instanceof TopicItem) {
            bundle.putSerializable("width", width);
            bundle.putSerializable("height", heigh);
            GlideUtil.loadRoundImage(getContext(), ((TopicItem) object).getImg(), 0.1f, 0, imageView02, 4, bundle);
            GlideUtil.loadCircleImage(getContext(), ((TopicItem) object).getPortrait(), userIcon02);
            if (!StringUtil.isEmpty(((TopicItem) object).getNickname())) {
                if (((TopicItem) object).getNickname().length() > 5) {
                    ViewSetDataUtil.setTextViewData(userName02, String.format("%s...", ((TopicItem) object).getNickname().substring(0, 5)), "");
                } else {
                    ViewSetDataUtil.setTextViewData(userName02, ((TopicItem) object).getNickname(), "");
                }
                userName02.setVisibility(VISIBLE);
            } else {
                userName02.setVisibility(GONE);
            }
            ViewSetDataUtil.setTextViewData(playNum02, String.valueOf(((TopicItem) object).viewCount), "");
            bundle.clear();
            if (((TopicItem) object).isChangPaiZhuanTi) {
                bottomLayout02.setVisibility(GONE);
                imageView02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicItemClickUtil.onFocusClick((TopicItem) object, getContext(), position, false, bId);
                    }
                });
            } else {
                bottomLayout02.setVisibility(VISIBLE);
                bottomLayout02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalHomePageActivity.invoke(getContext(), ((TopicItem) object).getUid(), ((TopicItem) object).getUserType());
                    }
                });
                imageView02.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invokeVideoListActivity(false);
                    }
                });
            }
            imageView02.setVisibility(VISIBLE);
        } else {
            bottomLayout02.setVisibility(INVISIBLE);
            imageView02.setVisibility(INVISIBLE);
        }
    }

    /**
     * Maps this row to a flat index into the host's block list at two items per row: left is
     * position*2 and right is position*2+1, so row 3 right gives 7. The host's SubTime, when
     * present, supplies the newest and oldest timestamps. Hosts other than the two activity types
     * checked here open nothing.
     */
    private void invokeVideoListActivity(boolean isLeft) {
        if (getContext() instanceof ChangDuFragmentActivity) {
            TopicInfo info = new TopicInfo();
            SubTime subTime = ((ChangDuFragmentActivity) getContext()).getSubTime();
            if (subTime != null) {
                info.setNewsttimestamp(subTime.getNewtime());
                info.setOldesttimestamp(subTime.getOldtime());
            }
            info.setIndex(isLeft ? position * 2 : position * 2 + 1);
            VideoListActivity.invoke((Activity) getContext(), info, ((ChangDuFragmentActivity) getContext()).getTopBlocks(), false);
        } else if (getContext() instanceof OrigZhuantiActivity) {
            TopicInfo info = new TopicInfo();
            SubTime subTime = ((OrigZhuantiActivity) getContext()).getmSubTime();
            if (subTime != null) {
                info.setNewsttimestamp(subTime.getNewtime());
                info.setOldesttimestamp(subTime.getOldtime());
            }
            // A header row in the host takes position 0, so the row index drops by one first; for
            // example, row 3 left gives index 4.
            if (((OrigZhuantiActivity) getContext()).haveHeader()) {
                info.setIndex(isLeft ? (position - 1) * 2 : (position - 1) * 2 + 1);
            } else {
                info.setIndex(isLeft ? position * 2 : position * 2 + 1);
            }
            VideoListActivity.invoke((Activity) getContext(), info, ((OrigZhuantiActivity) getContext()).getBlocks(), false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public AdData getAData() {
        // No ad data is attached to this template.
        return null;
    }

    /**
     * Left empty because this template does not use the comment-bar overload.
     */
    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView listView, int i, int i1, boolean z, int i2, int i3) {
    }

    @Override
    public int getTemplateType() {
        return 274;
    }
}
