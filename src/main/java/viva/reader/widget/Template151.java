/*
 * List item that shows either a subscribed media entry or a search-result subscription, choosing
 * its layout from the hosting activity. After inflation the children are found and arranged:
 * interest screens show an unread badge and a time in place of the subscribe checkbox, while
 * category and self-media screens do the reverse. getData dispatches on the data type. A TopicItem
 * fills the title, text, unread count, time and a round icon. A Subscription fills a
 * keyword-highlighted name and description, a subscribe checkbox and a click handler that opens
 * the subscription. Click listeners are cleared on detach and set again on the next Subscription
 * bind.
 */
package viva.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.R;
import viva.reader.activity.CategoryActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.MagshowListActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.FragmentType;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.plugin.PluginDefine;
import viva.reader.plugin.PluginOperation;
import viva.reader.plugin.PluginUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.GoogleConstant;
import viva.reader.util.GoogleLog;
import viva.reader.util.LogModleFactory;
import viva.reader.util.SharedPreferencesUtil;

public class Template151 extends RelativeLayout implements TopicFragmentData {

    private ImageView bgImage;
    private ImageView iconImage;

    private TextView nameText;
    private TextView descText;
    private TextView timeText;
    private CheckBox bookCheckBox;
    private TextView updateCountText;

    /**
     * Last bound TopicItem and Subscription; the click listeners capture the subscription passed
     * to them rather than reading these fields.
     */
    private TopicItem topicItem;

    private Subscription subscription;

    public Template151(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Template151(Context context) {
        super(context);
    }

    public void autoLoad_fragment_media_discover_item() {
        bgImage = (ImageView) findViewById(R.id.media_default_bg);
        iconImage = (ImageView) findViewById(R.id.media_dis_icon_iv);

        nameText = (TextView) findViewById(R.id.media_dis_name_tv);
        descText = (TextView) findViewById(R.id.media_dis_desc_tv);
        timeText = (TextView) findViewById(R.id.media_dis_time_tv);
        bookCheckBox = (CheckBox) findViewById(R.id.media_dis_book_cb);
        updateCountText = (TextView) findViewById(R.id.media_dis_update_count);
        // Interest hosts show the unread badge and time, and the description is placed to the left
        // of the badge so the two do not overlap.
        if(getContext() != null && (getContext() instanceof  InterestPageFragmentActivity || getContext() instanceof  InterestActivity) ){
            bookCheckBox.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            updateCountText.setVisibility(View.VISIBLE);

         RelativeLayout.LayoutParams params =   (LayoutParams) descText.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF ,R.id.media_dis_update_count);
            descText.setLayoutParams(params);
        }else if(getContext() != null && (getContext() instanceof  CategoryActivity || getContext() instanceof  SelfMediaActivity) ){
            bookCheckBox.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            updateCountText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            autoLoad_fragment_media_discover_item();
        }
    }

    /**
     * Only this overload binds anything in this view; the other two are empty.
     */
    @Override
    public void getData(Object data, int voice, int classmark) {
        if (data == null || getContext() == null) {
            return;
        }
        // Data of any other type is ignored; classmark is passed on as the position for the
        // subscribe listener.
        if (data instanceof TopicItem) {
            topicItem = (TopicItem) data;
            setTopicItemData(topicItem);
        } else if (data instanceof Subscription) {
            subscription = (Subscription) data;
            bindSubscription(subscription, classmark);
        }
    }

    @Override
    public void getData(Object data, ArticleCommentBar articlecb,
                        XListView listView, int voice, int classmark, boolean isCollect,
                        int needUpdate, int byColumn) {

    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater mInflater,
                        String icon) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the listeners, and with them the subscription they capture, when the row leaves
        // the window.
        setOnClickListener(null);
        setOnLongClickListener(null);
        super.onDetachedFromWindow();
    }

    private void setTopicItemData(TopicItem item) {
        // The unread count is read from shared preferences per login id and block id.
        int i = SharedPreferencesUtil.getChangDuHaoNotReadCount(getContext(),String.valueOf( Login.getLoginId( getContext())),item.getBlockid()+"");
        nameText.setText(item.getTitle());
        // The subtitle takes precedence over the description when present.
        if(TextUtils.isEmpty(item.getSubtitle())){
            descText.setText(item.getDesc());
        }else {
            descText.setText(item.getSubtitle());
        }
        // Badge rules: above 99 shows "99+", zero or less hides the badge, and one digit is padded
        // with a space on each side; e.g. 5 shows " 5 ", 42 shows "42" and 150 shows "99+".
        if (i >99){
            updateCountText.setText("99+");
            updateCountText.setVisibility(View.VISIBLE);
        }else if (i<=0){
            updateCountText.setVisibility(View.GONE);
        }else {
            if( i < 10){
                // 个位数时加上空格使其显示比较圆润
                updateCountText.setText(" "+String.valueOf(i)+" ");
            }else {
                updateCountText.setText(String.valueOf( i));
            }
            updateCountText.setVisibility(View.VISIBLE);
        }
        timeText.setText(DateUtil.getDistanceTime(item.getTime()));
        // The checkbox shows only when it already has text, which this TopicItem bind never sets.
        if (TextUtils.isEmpty(bookCheckBox.getText().toString())){
            bookCheckBox.setVisibility(View.GONE);
        }else {
            bookCheckBox.setVisibility(View.VISIBLE);
        }
        this.setBackgroundColor(Color.parseColor("#F8F8F8"));
        // The icon loads as a 600x600 circle with a placeholder color.
        GlideUtil.loadCircleTransformationImage(getContext(), item.getImg(), R.color.color_04000000, 600, 600, iconImage);
    }

    private void bindSubscription(Subscription sub, int position) {
        // Matches against the search keyword held in the app config.
        nameText.setText(highlightKeyword(sub.getName(),
                VivaApplication.config.mSearchKeyWord));
        descText.setText(highlightKeyword(sub.getDesc(),
                VivaApplication.config.mSearchKeyWord));
        bookCheckBox.setVisibility(View.VISIBLE);
        if (sub.isIssubscribed()) {
            bookCheckBox.setText(R.string.has_order);
            bookCheckBox.setTextColor(Color.parseColor("#cccccc"));
            bookCheckBox.setChecked(true);
        } else {
            bookCheckBox.setText(R.string.order);
            bookCheckBox.setTextColor(Color.parseColor("#ff6c6c"));
            bookCheckBox.setChecked(false);
        }

        this.setOnClickListener(createItemClickListener(sub));
        bookCheckBox
                .setOnClickListener(createCheckListener(sub, bookCheckBox, position));
        // Type 10 is the self-media style, with icon, description, background and time; any other
        // type shows only the name and the checkbox. The unread badge stays hidden in both cases.
        if (sub.getType() != 10) {// 不是自媒体样式
            iconImage.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            bgImage.setVisibility(View.GONE);
            timeText.setVisibility(View.GONE);
            updateCountText.setVisibility(View.GONE);

        } else {
            iconImage.setVisibility(View.VISIBLE);
            descText.setVisibility(View.VISIBLE);
            bgImage.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            updateCountText.setVisibility(View.GONE);
            GlideUtil.loadCircleTransformationImage(getContext(), sub.getLogo(), R.color.color_04000000, 600, 600, iconImage);
        }

    }

    /**
     * Relabels the checkbox from the state read before toggle(getContext()) runs: subscribed shows
     * the order label in red, otherwise has_order in grey. The checked flag is also set from that
     * earlier state.
     */
    private OnClickListener createCheckListener(final Subscription sub,
                                                final CheckBox checkBox, final int position) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sub.isIssubscribed()) {
                    checkBox.setText(R.string.order);
                    checkBox.setTextColor(Color.parseColor("#ff6c6c"));
                }else {
                    checkBox.setText(R.string.has_order);
                    checkBox.setTextColor(Color.parseColor("#cccccc"));
                }

                checkBox.setChecked(sub.isIssubscribed());
                sub.toggle(getContext());
            }
        };
        return listener;
    }

    private OnClickListener createItemClickListener(final Subscription sub) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                if (sub == null) {
                    return;
                }
                // Type 4 opens the magshow album list at URL_API_MAGSHOW followed by
                // /special_magablum/id/type/; e.g. id 7 gives .../special_magablum/7/4/.
                if (sub.getType() == 4) {
                    MagshowListActivity.startFromUrl(getContext(), PluginDefine.URL_API_MAGSHOW
                            + "/special_magablum/" + sub.getId() + "/" + sub.getType() + "/");
                } else {
                    // Other types resolve to a plugin URL whose parts name the plugin, class and
                    // data; an empty URL opens nothing. The context must be an Activity for the
                    // cast below.
                    String url = PluginUtils.PluginUrlTool.getUrl(FragmentType.SUBSCRIBE,
                            sub.getId(), sub.getType());
                    if (!TextUtils.isEmpty(url)) {
                        PluginOperation
                                .startFragment(
                                        (Activity) getContext(),
                                        PluginUtils.PluginUrlTool.getPluginId(url),
                                        PluginUtils.PluginUrlTool.getPluginName(url),
                                        PluginUtils.PluginUrlTool.getClassName(url),
                                        PluginUtils.PluginUrlTool.getData(url), 1
                                );
                    }
                }

                // From the category screen the click is also logged to the app log and to
                // GoogleLog as a search-result click carrying the subscription name.
                if (getContext() != null && getContext() instanceof CategoryActivity) {
                    Login.openLog(
                            getContext(),
                            LogModleFactory.levelMap.get(LogModleFactory.LEVEL_SEARCH_RESULT) + "-"
                                    + sub.getName());
                    GoogleLog.createGoogleLog((CategoryActivity) getContext(),

                            GoogleConstant.find_search_result_click, sub.getName(), "");
                }

            }
        };
        return listener;
    }

    /**
     * Returns the content with each case-sensitive literal occurrence of the keyword colored red;
     * a null keyword is treated as empty. E.g. content "Travel travel" with keyword "travel"
     * colors only characters 7 to 13.
     */
    private SpannableString highlightKeyword(String content, String keyWord) {
        if (keyWord == null) {
            keyWord = "";
        }
        SpannableString sp = new SpannableString(content);
        // 关键字按字面匹配
        Pattern p = Pattern.compile(Pattern.quote(keyWord));
        Matcher m = p.matcher(sp);
        // find() walks non-overlapping matches from left to right, and each match gets its own
        // span; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);
            sp.setSpan(fcsRed, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

}
