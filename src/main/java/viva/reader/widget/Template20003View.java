/*
 * Footer bar for a topic block, made of a row of four tab buttons and an "order more" entry.
 * Children are found after inflation. Binding a TopicBlock whitens both rows, shows the button row
 * only when the block's more flag is "1", and attaches click handlers. Every handler dispatches on
 * the clicked view's id: only the order-more entry acts, opening the subscription profile screen,
 * while the four buttons fall through without effect.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.Subscribe_ProfileFragment_new;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;

public class Template20003View extends LinearLayout implements TopicFragmentData{
    LinearLayout linearLayout;
    Button hotButton;
    Button newestButton;
    Button classifyButton;
    Button recommendButton;
    LinearLayout orderMoreLayout;
    Context context;
    public Template20003View(Context context) {
        super(context);
        this.context = context;
    }

    public Template20003View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Template20003View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    void initViews() {
        linearLayout = (LinearLayout) findViewById(R.id.template20003_linearlayout);
        orderMoreLayout = (LinearLayout) findViewById(R.id.template20003_order_more);
        hotButton = (Button) findViewById(R.id.template20003_hot);
        newestButton = (Button) findViewById(R.id.template20003_newest);
        classifyButton = (Button) findViewById(R.id.template20003_classify);
        recommendButton = (Button) findViewById(R.id.template20003_recommend);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            initViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Returns a fresh listener on each call; since each one dispatches on v.getId(), any single
     * instance could serve all five views.
     */
    private OnClickListener createClickListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Opens the profile fragment with no arguments, unlike the TopicItem path in
                    // Template122View, which passes an id, a title and a type.
                    case R.id.template20003_order_more:
                        BaseFragmentActivity.toActivity(context, new Subscribe_ProfileFragment_new());
                        break;
                    case R.id.template20003_hot:
                        break;
                    case R.id.template20003_newest:
                        break;
                    case R.id.template20003_classify:
                        break;
                    case R.id.template20003_recommend:
                        break;
                    default:
                        break;
                }
            }
        };
        return listener;
    }


    /**
     * Only the Bundle overload binds data; these two do nothing.
     */
    @Override
    public void getData(Object data, int voice, int classmark) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar articlecb,
                        XListView listView, int voice, int classmark, boolean isCollect,
                        int needUpdate, int byColumn) {

    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater mInflater,
                        String icon) {
        // Needs a context and a TopicBlock; anything else leaves the view unbound.
        if(context == null || data == null ||!(data instanceof TopicBlock)){
            return ;
        }
        TopicBlock block = (TopicBlock) data;
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        orderMoreLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // more must equal "1" exactly for the button row to show; any other value hides it with
        // GONE, so it takes no space.
        if(block.getMore().equals("1")){
            linearLayout.setVisibility(VISIBLE);
        }else {
            linearLayout.setVisibility(GONE);
        }
        // Listeners are set on every bind, replacing those from the previous bind.
        hotButton.setOnClickListener(createClickListener());
        newestButton.setOnClickListener(createClickListener());
        classifyButton.setOnClickListener(createClickListener());
        recommendButton.setOnClickListener(createClickListener());
        orderMoreLayout.setOnClickListener(createClickListener());
    }

}
