/*
 * Shows a block of up to six Template275ViewItem cards from a TopicBlock, with a bottom bar
 * holding a check-more button and a change button. getData binds the items in list order to the
 * matching cards and leaves only as many cards visible as there are items. The check-more button
 * opens PhbCategoryListActivity for the block id. The change button fetches a new group through
 * HttpApiPhb, writes its items back into the bound block and rebinds on the UI thread through
 * getData. The cards themselves handle voting and profile clicks.
 */
package viva.reader.home.phb.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.HttpApiPhb;
import viva.reader.home.phb.activity.PhbCategoryListActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.Result;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.util.AppUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class Template275View extends BaseTemplateView {

    /**
     * Six fixed card slots. The item at index i of the list is bound to slot i+1, and slots past
     * the last item are hidden.
     */
    private Template275ViewItem template27501;
    private Template275ViewItem template27502;
    private Template275ViewItem template27503;
    private Template275ViewItem template27504;
    private Template275ViewItem template27505;
    private Template275ViewItem template27506;
    /**
     * Bottom-bar buttons. Their listeners are set on each bind unless the block id is 51.
     */
    private TextView checkMore;
    private TextView changeMore;
    private LinearLayout template_275_bottom_layout;

    public Template275View(Context context) {
        super(context);
    }

    public Template275View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template275View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        // Looks up the six cards and the bottom bar once. getData skips binding entirely when the
        // first card was not found.
        intView();
    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 275;
    }

    @Override
    public void onCreateAd() {
    }

    /**
     * Clears the context and the first card's click listener.
     */
    @Override
    public void onDetached() {
        mContext = null;
        if (template27501 != null) {
            template27501.setOnClickListener(null);
        }
    }

    private void intView() {
        template27501 = (Template275ViewItem) findViewById(R.id.template_275_item_01);
        template27502 = (Template275ViewItem) findViewById(R.id.template_275_item_02);
        template27503 = (Template275ViewItem) findViewById(R.id.template_275_item_03);
        template27504 = (Template275ViewItem) findViewById(R.id.template_275_item_04);
        template27505 = (Template275ViewItem) findViewById(R.id.template_275_item_05);
        template27506 = (Template275ViewItem) findViewById(R.id.template_275_item_06);
        checkMore = (TextView) findViewById(R.id.check_more);
        changeMore = (TextView) findViewById(R.id.change_more);
        template_275_bottom_layout = (LinearLayout) findViewById(R.id.template_275_bottom_layout);
    }

    @Override
    public void getData(final Object data, Bundle bundle, LayoutInflater inflater, String channelTag) {
        // Data that is not a TopicBlock, and null or empty item lists, are ignored, leaving the
        // previous cards, visibility and listeners as they were. The bundle is handed to each
        // card, which writes into it, so it must not be null.
        if (data instanceof TopicBlock) {
            final TopicBlock block = (TopicBlock) data;
            ArrayList<TopicItem> list = block.getTopicItems();
            if (list != null && template27501 != null && list.size() > 0) {
                // Each pass binds item i, leaves cards 1 to i+1 visible and hides the rest, so the
                // last pass decides the final layout. For example, three items show cards 1 to 3
                // and hide 4 to 6. Items from index 6 on match no branch and are dropped, leaving
                // all six cards shown.
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        template27501.getData(list.get(0), bundle, null, null);
                        template27501.setVisibility(VISIBLE);
                        template27502.setVisibility(GONE);
                        template27503.setVisibility(GONE);
                        template27504.setVisibility(GONE);
                        template27505.setVisibility(GONE);
                        template27506.setVisibility(GONE);
                    } else if (i == 1) {
                        template27502.getData(list.get(1), bundle, null, null);
                        // isShown is false when the card or an ancestor is not visible, or the
                        // card is not attached. In that case VISIBLE is set, so after each branch
                        // the card's own visibility is VISIBLE either way.
                        if (!template27501.isShown())
                            template27501.setVisibility(VISIBLE);
                        if (!template27502.isShown())
                            template27502.setVisibility(VISIBLE);
                        template27503.setVisibility(GONE);
                        template27504.setVisibility(GONE);
                        template27505.setVisibility(GONE);
                        template27506.setVisibility(GONE);

                    } else if (i == 2) {
                        template27503.getData(list.get(2), bundle, null, null);
                        if (!template27501.isShown())
                            template27501.setVisibility(VISIBLE);
                        if (!template27502.isShown())
                            template27502.setVisibility(VISIBLE);
                        if (!template27503.isShown())
                            template27503.setVisibility(VISIBLE);
                        template27504.setVisibility(GONE);
                        template27505.setVisibility(GONE);
                        template27506.setVisibility(GONE);

                    } else if (i == 3) {
                        template27504.getData(list.get(3), bundle, null, null);
                        if (!template27501.isShown())
                            template27501.setVisibility(VISIBLE);
                        if (!template27502.isShown())
                            template27502.setVisibility(VISIBLE);
                        if (!template27503.isShown())
                            template27503.setVisibility(VISIBLE);
                        if (!template27504.isShown())
                            template27504.setVisibility(VISIBLE);
                        template27505.setVisibility(GONE);
                        template27506.setVisibility(GONE);

                    } else if (i == 4) {
                        template27505.getData(list.get(4), bundle, null, null);
                        if (!template27501.isShown())
                            template27501.setVisibility(VISIBLE);
                        if (!template27502.isShown())
                            template27502.setVisibility(VISIBLE);
                        if (!template27503.isShown())
                            template27503.setVisibility(VISIBLE);
                        if (!template27504.isShown())
                            template27504.setVisibility(VISIBLE);
                        if (!template27505.isShown())
                            template27505.setVisibility(VISIBLE);
                        template27506.setVisibility(GONE);
                    } else if (i == 5) {
                        template27506.getData(list.get(5), bundle, null, null);
                        if (!template27501.isShown())
                            template27501.setVisibility(VISIBLE);
                        if (!template27502.isShown())
                            template27502.setVisibility(VISIBLE);
                        if (!template27503.isShown())
                            template27503.setVisibility(VISIBLE);
                        if (!template27504.isShown())
                            template27504.setVisibility(VISIBLE);
                        if (!template27505.isShown())
                            template27505.setVisibility(VISIBLE);
                        if (!template27506.isShown())
                            template27506.setVisibility(VISIBLE);
                    }
                }

                // The block id serves as the type for both buttons, and the first item's category
                // is what the change request searches. The int cast used for the requests keeps
                // only the low 32 bits of the id.
                final long type = block.getId();
                final int category = list.get(0).getCategory();
                // For block id 51 the bar is hidden and the button listeners are not replaced.
                if (block.getId() == 51) {
                    template_275_bottom_layout.setVisibility(GONE);
                } else {
                    template_275_bottom_layout.setVisibility(VISIBLE);
                    checkMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the category list with the compete type mapped from the block
                            // id.
                            PhbCategoryListActivity.invoke(getContext(), 3, CompeteConfig.getXgzComptitionType(type), (int) type, true);
                        }
                    });
                    // The change listener captures this block, so a successful fetch rewrites the
                    // items of the block the adapter passed in.
                    changeMore.setOnClickListener(getChangeMoreListener(block, category, type));
                }
            }
        }
    }

    /**
     * On each click the request runs inside AppUtil.startUnImportTask with the captured category
     * and type. Only a result with code 0, data, a non-empty block list and a non-null first block
     * has any effect; every other outcome changes nothing and shows nothing. On success, the first
     * fetched block's items replace the captured block's items, and then getData rebinds with that
     * fetched block on the UI thread.
     */
    private OnClickListener getChangeMoreListener(final TopicBlock block, final int category, final long type) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtil.startUnImportTask(new Runnable() {
                    @Override
                    public void run() {
                        Result<TopicInfo> topicResult = HttpApiPhb.instance().getSearchGroup(category, 0, 0, CompeteConfig.getXgzComptitionType(type), true, (int) type);
                        if (topicResult != null && topicResult.getCode() == 0 && topicResult.getData() != null) {
                            final TopicInfo topicInfo = topicResult.getData();
                            if (topicInfo.getTopicBlockList() != null && topicInfo.getTopicBlockList().size() > 0) {
                                ArrayList<TopicBlock> blocks = topicInfo.getTopicBlockList();
                                if (blocks.get(0) != null) {
                                    final ArrayList<TopicBlock> blocksTemp = blocks;
                                    block.setTopicItems(blocks.get(0).getTopicItems());
                                    // The host context must be an Activity for the UI-thread post;
                                    // otherwise the cast throws inside the task.
                                    final Activity activityIndex = (Activity) getContext();
                                    if (activityIndex != null) {
                                        activityIndex.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A fresh Bundle is passed because the cards write
                                                // image sizes into it.
                                                getData(blocksTemp.get(0), new Bundle(), null, null);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * This template binds only through the Bundle overload; the two other getData overloads do
     * nothing.
     */
    @Override
    public void getData(Object data, int type, int mPosition) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar bar, XListView listView, int position, int type, boolean isViewShow, int hasTitle, int menuSelected) {

    }
}
