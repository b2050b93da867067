/*
 * A RelativeLayout that shows one TopicItem as a title, an optional thumbnail, a heat count, a
 * live-state badge and a time label for items from today, and opens the item on tap. After the
 * layout is inflated, onFinishInflate looks up the child views. The three-argument getData then
 * stores a TimeLineViewController and a position, and the four-argument getData fills the views
 * from a TopicItem. That call order matters, because the thumbnail and long-press branches read
 * the controller. A long press opens an un-collect confirmation dialog only when the controller's
 * getFromWhere() is -10087; confirming clears the item's collect state, records its url through
 * the un-collect DAO and notifies the controller's listener.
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
import viva.reader.app.VivaApplication;
import viva.reader.bean.message.TimeLineViewController;
import viva.reader.db.DAOFactory;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.DateUtil;
import viva.reader.util.TopicItemClickUtil;

/**
 * The class is its own OnLongClickListener and getData registers this as the handler, so
 * onLongClick always works on whatever item the latest bind stored in mTopicItem.
 */
public class Template213View extends RelativeLayout implements TopicFragmentData,View.OnLongClickListener {
    private Context mContext;
    private ImageView image;
    private TopicTitleTextView title;
    private TextView hot;
    private ImageView hotString;
    private RotateTextView verticalTimeTV;
    /**
     * Set by the three-argument getData. It decides whether the thumbnail is hidden (-10086) and
     * whether a long press shows the dialog (-10087), and it supplies the dialog context and the
     * collect listener.
     */
    private TimeLineViewController controller;
    /**
     * Item from the latest four-argument getData. The dialog's ok handler reads this field at
     * click time, so a reused dialog acts on whichever item is bound at that moment.
     */
    private TopicItem mTopicItem;
    /**
     * Built on the first qualifying long press and shown again on later presses while it is
     * hidden.
     */
    private Dialog giveUpDialog;
    /**
     * Passed to a new TimeLineViewController when getData receives no controller.
     */
    private int fromFeed = 110;
    /**
     * Position from the three-argument getData, read by the tap handler when the view is clicked.
     */
    private int mPosition;
    private TextView template_live_state_or_hot_text;
    private ImageView template_live_state_or_hot_img;

    /**
     * Each constructor keeps the context in mContext; the four-argument getData returns at once
     * without it.
     */
    public Template213View(Context context) {
        super(context);
        this.mContext = context;
    }

    public Template213View(Context context, AttributeSet attr) {
        super(context, attr);
        this.mContext = context;
    }

    public Template213View(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.mContext = context;
    }

    /**
     * Looks up the child views by id, so it only works once the layout's children are present,
     * which is why onFinishInflate calls it. The casts throw ClassCastException if the layout uses
     * other view types for these ids.
     */
    private void loadTemplate213ViewId() {
        image = (ImageView) this.findViewById(R.id.template213_imageview);
        title = (TopicTitleTextView) this.findViewById(R.id.template213_title);
        hot = (TextView) this.findViewById(R.id.template_hot_count_textView);
        hotString = (ImageView) this.findViewById(R.id.template_hot_count_textViewString);
        verticalTimeTV = (RotateTextView) findViewById(R.id.template213_time_vertical);
        template_live_state_or_hot_text = (TextView) findViewById(R.id.live_state_or_hot_text);
        template_live_state_or_hot_img = (ImageView) findViewById(R.id.live_state_or_hot_img);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor preview the lookups are skipped, so the view fields stay null
        // there.
        if (isInEditMode()) return;
        loadTemplate213ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, ArticleCommentBar pComment, XListView lv_content, int type, int pTopicTypeID, boolean pIsTop, int pPosInFragment, int pPosInType) {

    }

    @Override
    public void getData(Object o, int type, int position) {
        // Any other object, null included, leaves an earlier controller in place. The fallback
        // below creates one only when none was ever set, so the field is never null after this
        // call.
        if (o instanceof TimeLineViewController) {
            controller = (TimeLineViewController) o;
        }
        if (controller == null) {
            controller = new TimeLineViewController(fromFeed);
        }
        mPosition = position;
    }
    /*
     *点击标题后，标题置灰
     */

    @Override
    public void getData(Object data, Bundle bundleImage, LayoutInflater inflater, String orderId) {
        // Without a context nothing is bound. If the argument is not a TopicItem, the views keep
        // what the previous bind put in them.
        if (mContext == null) return;
        if (data != null && data instanceof TopicItem) {
            mTopicItem = (TopicItem) data;
            // getFromWhere() of -10086 hides the thumbnail first. Otherwise the template decides:
            // 213 loads the image at a fixed 106 by 67 dp size, and 214 hides it. Any other
            // template leaves the visibility as it was and loads an empty url into the image.
            if (controller != null && controller.getFromWhere() == -10086) {
                image.setVisibility(View.GONE);
            } else
                if (mTopicItem.getTemplate() == 213) {
                    image.setVisibility(View.VISIBLE);
                    // The density is multiplied before the cast to int, so fractional densities
                    // count. For example, density 2.75 gives about 291 by 184.
                    int width = (int) (106 * VivaApplication.config.getDensity());
                    int height = (int) (67 * VivaApplication.config.getDensity());
                    // The size reaches GlideUtil through the caller's Bundle under "width" and
                    // "height". clear() then removes every entry, so the same Bundle no longer
                    // holds these sizes if it is passed in again.
                    bundleImage.putInt("width", width);
                    bundleImage.putInt("height", height);
                    GlideUtil.loadImage(mContext, mTopicItem.getImg(), 0.1f, 0, image, bundleImage);
                    bundleImage.clear();
                } else if (mTopicItem.getTemplate() == 214) {
                    image.setVisibility(View.GONE);
                } else {
                    GlideUtil.loadImage(mContext, "", 0.1f, 0, image, bundleImage);
                }

            // The read flag that the tap handler sets is applied here on the next bind.
            if (mTopicItem.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }

            // TextUtils.isEmpty also covers a null title; either case hides the title view instead
            // of showing blank text.
            if (TextUtils.isEmpty(mTopicItem.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(mTopicItem.getTitle());
            }
            // The heat count is filled on every bind here, unlike Template214View, which skips it
            // for one activity.
            DataTools.getHotNum(hot, hotString, mTopicItem.getHot(), mContext.getResources());

            // Only items whose getStypeid() is 18 get a badge, and the status picks its text,
            // color and icon: 1 shows 直播中, 2 shows 未开始, 5 shows 收录中, and both 6 and 20 show 已结束
            // with the same icon. Any other status or stypeid hides both badge views, so a badge
            // from an earlier bind does not remain.
            if (mTopicItem.getStypeid() == 18){
                switch (mTopicItem.getStatus()) {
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
            // The rotated label is shown only when DateUtil.isToday accepts the item's time, with
            // text from DateUtil.parserTimeLongToHM; otherwise it is hidden.
            if (DateUtil.isToday(mTopicItem.getTime())) {
                String timeTxt = DateUtil.parserTimeLongToHM(mTopicItem.getTime());
                verticalTimeTV.setVisibility(View.VISIBLE);
                verticalTimeTV.setText(timeTxt);
            } else {
                verticalTimeTV.setVisibility(View.GONE);
            }
            // The listeners are set again on every bind, so the tap handler captures the item that
            // was just bound.
            setOnClickListener(getOnClickListener(mTopicItem));
            setOnLongClickListener(this);
        }
    }

    /**
     * Builds a tap handler for the given item. It passes the item, mContext and mPosition to
     * TopicItemClickUtil, reading the fields at tap time, then marks the item read so the next
     * bind shows the title as read.
     */
    private OnClickListener getOnClickListener(final TopicItem topicItem) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicItemClickUtil.onFocusClick(topicItem, mContext, mPosition, false, "");

                if (topicItem != null) {
                    topicItem.setIsread(true);
                }
            }
        };
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press is handled only when getFromWhere() is -10087. Returning false otherwise
        // leaves the press unconsumed.
        if (controller == null || controller.getFromWhere() != -10087) {
            return false;
        }
        // A dialog built earlier is simply shown again while it is hidden. A null dialog, or one
        // that is showing, leads to building a new one below.
        if (giveUpDialog != null && !giveUpDialog.isShowing()) {
            giveUpDialog.show();
            return true;
        }
        // API 11 and later get the Holo no-action-bar dialog theme; earlier releases use the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= 11) {
            giveUpDialog = new Dialog(controller.getDialogContext(), android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            giveUpDialog = new Dialog(controller.getDialogContext());
        }
        // The dialog and its layout are built on the controller's dialog context, not on this
        // view's context.
        View giveUpView = LayoutInflater.from(controller.getDialogContext()).inflate(R.layout.my_collection_dialog, null);
        giveUpDialog.setCanceledOnTouchOutside(true);
        giveUpDialog.setCancelable(true);
        giveUpDialog.setContentView(giveUpView);
        TextView tv_ok_btn = (TextView) giveUpView.findViewById(R.id.ok_btn);
        TextView tv_cancel_btn = (TextView) giveUpView.findViewById(R.id.cancel_btn);
        tv_ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming clears the collect and follow flags on the item and passes its url
                // three times to the un-collect DAO. It then reports the item with true to the
                // controller's listener before closing.
                mTopicItem.setCollect(false);
                mTopicItem.setIsFollowed(0);
                DAOFactory.getUnCollectDAO().addUnCollect(mTopicItem.getUrl(), mTopicItem.getUrl(), mTopicItem.getUrl());
                controller.getLitener().onColectClick(mTopicItem, true);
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
}
