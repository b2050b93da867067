/*
 * A RelativeLayout that shows one TopicItem as a title, a heat count, a live-state badge and a
 * time label for items from today, with no thumbnail, and opens the item on tap. The
 * three-argument getData stores a TimeLineViewController. The four-argument getData fills the
 * views and picks the long-press behaviour from that controller's getFromWhere(): -10087 gives an
 * un-collect confirmation dialog, and -10086 hands the item to the controller's history long-click
 * listener. Any other value, or no controller at all, removes the long-press handler. The
 * controller call therefore has to come before the item bind for a long-press handler to be set.
 */
package viva.reader.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.db.DAOFactory;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.mine.activity.BrowsingHistoryActivity;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.TopicItemClickUtil;

public class Template214View extends RelativeLayout implements TopicFragmentData {

    private Context mContext;
    private TopicTitleTextView title;
    private TextView hot;
    private ImageView hotString;
    private RotateTextView verticalTimeTV;
    /**
     * Set only when the three-argument getData receives a controller. Unlike Template213View no
     * default is created, so it stays null until then.
     */
    private TimeLineViewController controller;
    private ImageView angleMark;
    /**
     * The collect dialog, paired with giveUpItem, the item it was built for.
     */
    private Dialog giveUpDialog;
    private TopicItem giveUpItem;
    private TextView template_live_state_or_hot_text;
    private ImageView template_live_state_or_hot_img;
    /**
     * Each constructor runs the id lookup, and onFinishInflate repeats it once the layout's
     * children have been added. mContext is not set here; the four-argument getData fills it from
     * getContext() on first use.
     */
    public Template214View(Context context) {
        super(context);
        loadTemplate214ViewId();
    }

    public Template214View(Context context, AttributeSet attr) {
        super(context, attr);
        loadTemplate214ViewId();

    }

    public Template214View(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        loadTemplate214ViewId();
    }

    private void loadTemplate214ViewId() {
        title = (TopicTitleTextView) this.findViewById(R.id.template214_title);
        hot = (TextView) this.findViewById(R.id.template_hot_count_textView);
        hotString = (ImageView) this.findViewById(R.id.template_hot_count_textViewString);
        angleMark = (ImageView) findViewById(R.id.template_jiaobiao_icon);
        verticalTimeTV = (RotateTextView) findViewById(R.id.template214_time_vertical);
        template_live_state_or_hot_text = (TextView) findViewById(R.id.live_state_or_hot_text);
        template_live_state_or_hot_img = (ImageView) findViewById(R.id.live_state_or_hot_img);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the second lookup is skipped.
        if (isInEditMode()) return;
        loadTemplate214ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The eight-argument binding from TopicFragmentData does nothing here; this view is filled
     * only through the other two getData overloads.
     */
    @Override
    public void getData(Object data, ArticleCommentBar pComment, XListView lv_content, int type, int pTopicTypeID, boolean pIsTop, int pPosInFragment, int pPosInType) {

    }

    @Override
    public void getData(Object o, int type, int position) {
        // Any other object leaves the previous controller as it is; type and position are not
        // used.
        if (o instanceof  TimeLineViewController && o != null){
            controller = (TimeLineViewController) o;
        }
    }
    /*
     *点击标题后，标题置灰
     */
    @Override
    public void getData(final Object data, Bundle bundleImage, LayoutInflater inflater, String orderId) {
        // mContext is filled from getContext() on the first bind, and a null context ends the
        // bind.
        if (mContext == null) {
            if (getContext() == null) return;
            mContext = getContext();
        }
        // If the argument is not a TopicItem, the views keep what the previous bind put in them.
        if (data != null && data instanceof TopicItem) {
            TopicItem topicItem = (TopicItem) data;
            if (topicItem.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }
            if (TextUtils.isEmpty(topicItem.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(topicItem.getTitle());
            }
            //如果是浏览记录不显示热度
            if (!(mContext instanceof BrowsingHistoryActivity)) {
                DataTools.getHotNum(hot, hotString, topicItem.getHot(), mContext.getResources());
            }
            // The rotated label is shown only when DateUtil.isToday accepts the item's time, with
            // text from DateUtil.parserTimeLongToHM; otherwise it is hidden.
            if (DateUtil.isToday(topicItem.getTime())) {
                String timeTxt = DateUtil.parserTimeLongToHM(topicItem.getTime());
                verticalTimeTV.setVisibility(View.VISIBLE);
                verticalTimeTV.setText(timeTxt);
            } else {
                verticalTimeTV.setVisibility(View.GONE);
            }

            // Same mapping as Template213View: stypeid 18 with status 1, 2, 5, 6 or 20 shows a
            // text, color and icon. Status 6 and 20 look the same, and every other case hides both
            // badge views so no badge from an earlier bind is left behind.
            if (topicItem.getStypeid() == 18){
                switch (topicItem.getStatus()) {
                    case 1:
                        template_live_state_or_hot_text.setText("直播中");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.orderCountColor));
                        template_live_state_or_hot_text.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_liveing);
                        break;
                    case 2:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_6e9dd0));
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setText("未开始");
                        template_live_state_or_hot_text.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_trailer);
                        break;
                    case 5:
                        template_live_state_or_hot_text.setText("收录中");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_recording);
                        break;
                    case 6:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setText("已结束");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                        break;
                    case 20:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setText("已结束");
                        template_live_state_or_hot_text.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setVisibility(VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                        break;
                    default:
                        template_live_state_or_hot_img.setVisibility(GONE);
                        template_live_state_or_hot_text.setVisibility(GONE);
                        break;
                }
            }else{
                template_live_state_or_hot_img.setVisibility(GONE);
                template_live_state_or_hot_text.setVisibility(GONE);
            }
            // The listeners are rebuilt on every bind so they capture this item. Setting null in
            // the last branch removes a long-press handler left by an earlier bind whose
            // controller gave a different getFromWhere().
            setOnClickListener(getOnClickListener(topicItem));
            if (controller != null && controller.getFromWhere() == -10087) {
                setOnLongClickListener(getCollectLongClickListener(topicItem));
            } else if (controller != null && controller.getFromWhere() == -10086) {
                setOnLongClickListener(getHistoryLongClickListener(topicItem));
            } else {
                setOnLongClickListener(null);
            }
        }
    }

    /**
     * Passes the long-pressed item to the controller's history listener and always consumes the
     * press. It is attached only when getFromWhere() was -10086 at bind time.
     */
    private OnLongClickListener getHistoryLongClickListener(final TopicItem topicItem) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                controller.getOnHisoryLongClickListener().onLongClick(topicItem);
                return true;
            }
        };
    }

    /**
     * Attached when getFromWhere() is -10087 at bind time. Each press either shows the stored
     * dialog again or builds a new one for this item.
     */
    private OnLongClickListener getCollectLongClickListener(final TopicItem topicItem) {
        return new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is reused only while it was built for this same topicItem, since its
                // ok listener holds the item from its build.
                if (giveUpDialog != null && giveUpItem == topicItem && !giveUpDialog.isShowing()) {
                    giveUpDialog.show();
                    return true;
                }
                // API 11 and later get the Holo no-action-bar dialog theme; earlier releases use
                // the default dialog theme.
                if (Build.VERSION.SDK_INT >= 11) {
                    giveUpDialog = new Dialog(controller.getDialogContext(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                } else {
                    giveUpDialog = new Dialog(controller.getDialogContext());
                }
                // Recorded so that the next press on the same item can reuse this dialog instead
                // of building another.
                giveUpItem = topicItem;
                View giveUpView = LayoutInflater.from(controller.getDialogContext()).inflate(R.layout.my_collection_dialog, null);
                giveUpDialog.setCanceledOnTouchOutside(true);
                giveUpDialog.setCancelable(true);
                giveUpDialog.setContentView(giveUpView);
                TextView tv_ok_btn = (TextView) giveUpView.findViewById(R.id.ok_btn);
                TextView tv_cancel_btn = (TextView) giveUpView.findViewById(R.id.cancel_btn);
                tv_ok_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming clears the collect and follow flags on the captured item and
                        // passes its url three times to the un-collect DAO. It then reports the
                        // item with true to the controller's listener and closes the dialog.
                        topicItem.setCollect(false);
                        topicItem.setIsFollowed(0);
                        DAOFactory.getUnCollectDAO().addUnCollect(topicItem.getUrl(), topicItem.getUrl(), topicItem.getUrl());
                        controller.getLitener().onColectClick(topicItem, true);
                        giveUpDialog.dismiss();
                    }
                });
                tv_cancel_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        giveUpDialog.dismiss();
                    }
                });
                giveUpDialog.show();
                return true;
            }
        };
    }

    /**
     * Tap handler: opens the item through TopicItemClickUtil with position 0 and mContext as read
     * at tap time, then marks the item read for the next bind.
     */
    private OnClickListener getOnClickListener(final TopicItem topicItem) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicItemClickUtil.onFocusClick(topicItem, mContext, 0, false, "");
                if (topicItem != null) {
                    topicItem.setIsread(true);
                }
            }
        };
    }
}
