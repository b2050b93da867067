/*
 * Shows a row of up to two TopicItems from a TopicBlock, each in a
 * TemplateAcappellaPlayerMienItemView found in the inflated layout. initView sets both cards to
 * half the screen width. The three-argument getData stores relatedType as this row's position. The
 * bundle-taking getData binds the first two items and hides any unused card. A tap on a card calls
 * invoke. Inside AkblActivity, invoke opens the video list at an index derived from the row
 * position; anywhere else, it opens the list by the card's video id. onDetached clears both click
 * listeners.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.home.activity.AkblActivity;
import viva.reader.home.fragment.FeedFragment;
import viva.reader.meta.topic.SubTime;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;

public class TemplateAcappellaPlayerMienView extends BaseTemplateView {
    private TemplateAcappellaPlayerMienItemView mTempOne, mTempTwo;
    private List<TopicItem> list;


    public TemplateAcappellaPlayerMienView(Context context) {
        super(context);
    }

    public TemplateAcappellaPlayerMienView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAcappellaPlayerMienView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView() {
        mTempOne = (TemplateAcappellaPlayerMienItemView) findViewById(R.id.temp_acappella_play_mien_one);
        mTempTwo = (TemplateAcappellaPlayerMienItemView) findViewById(R.id.temp_acappella_play_mien_two);

        // Uses the same width formula as the item view's own cover sizing, so each card matches
        // its image.
        int w = (VivaApplication.config.getWidth() - TemplateUtils.getTempMargin(30)) / 2;
        setLayoutW(mTempOne, w);
        setLayoutW(mTempTwo, w);
    }

    void setLayoutW(View iv, int w) {
        // The cast requires the cards to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        params.width = w;
        iv.setLayoutParams(params);
    }

    @Override
    public void getData(Object object, int contentType, int relatedType) {
        super.getData(object, contentType, relatedType);
        // relatedType is reused as the row position. invoke turns it into an index in the feed.
        this.position = relatedType;
    }

    @Override
    public int getTemplateType() {
        return 255;
    }

    @Override
    public void onCreateAd() {
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void getData(Object object, Bundle mBundle, LayoutInflater inflater, String pageForm) {
        if (mContext == null)
            return;
        if (object == null) {
            return;
        }
        if (!(object instanceof TopicBlock)) {
            return;
        }
        // Kept for invoke, which does nothing while the list is null.
        list = ((TopicBlock) object).getTopicItems();
        // A missing or empty list returns here, leaving both cards as they were.
        if (list == null || list.isEmpty())
            return;
        int size = list.size();
        // Both cards are hidden first so a block with one item does not show a second card from an
        // earlier bind. With size 1, only mTempOne becomes visible. Items after index 1 are
        // ignored.
        mTempOne.setVisibility(GONE);
        mTempTwo.setVisibility(GONE);
        if (size >= 1) {
            mTempOne.getData(list.get(0), mBundle, null, pageForm);
            mTempOne.setVisibility(VISIBLE);
        }
        if (size >= 2) {
            mTempTwo.getData(list.get(1), mBundle, null, pageForm);
            mTempTwo.setVisibility(VISIBLE);
        }
        // The listener covers the whole card. The vote button inside it keeps its own listener.
        mTempOne.setOnClickListener(this);
        mTempTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.temp_acappella_play_mien_one) {
            invoke(0);

        } else if (i == R.id.temp_acappella_play_mien_two) {
            invoke(1);
        }
    }

    private int position;

    /**
     * Maps a tapped card to a video list. index is 0 for the left card and 1 for the right.
     */
    private void invoke(int index) {
        if (list == null)
            return;
        if (mContext instanceof AkblActivity) {
            TopicInfo info = new TopicInfo();
            FeedFragment feed = ((AkblActivity) mContext).getFeedFragment(-1);
            if (feed != null) {
                // Only a feed with this sub id opens the list. For any other feed the tap does
                // nothing.
                if (feed.getSubId() == 111112l) {
                    SubTime subTime = feed.getSubTime();
                    if (subTime != null) {
                        info.setOldesttimestamp(subTime.getOldtime());
                        info.setNewsttimestamp(subTime.getNewtime());
                    }
                    // Two items per row. For example, position 3 gives index 6 for the left card
                    // and 7 for the right.
                    info.setIndex(index == 0 ? position * 2 : (position * 2 + 1));
                    info.setTagId(feed.getSubId());
                    // Passes the feed's data and timestamps so the list can start at the tapped
                    // item.
                    VideoListActivity.invoke(((AkblActivity) mContext).getParent(), info, feed.getmData(), true);
                }
            }
        } else {
            // Outside AkblActivity, the list opens by the tapped card's video id.
            if (index == 0)
                VideoListActivity.invoke(mContext, true, mTempOne.getVideoId(),new boolean[]{true});
            else if (index == 1)
                VideoListActivity.invoke(mContext, true, mTempTwo.getVideoId(),new boolean[]{true});
        }
    }


    @Override
    public void onDetached() {
        if (mTempOne != null) {
            mTempOne.setOnClickListener(null);
        }
        if (mTempTwo != null) {
            mTempTwo.setOnClickListener(null);
        }
    }


}
