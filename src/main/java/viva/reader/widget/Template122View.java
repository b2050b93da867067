/*
 * Header card for a subscription topic: a banner sized from the screen width, a small logo
 * overlapping its lower edge, a caption, a description, a formatted subscriber count, and a
 * subscribe button plus checkbox that mirror each other. Views are looked up once after inflation.
 * The bind method that takes a Bundle, an inflater and an icon fills them from a TopicItem and
 * opens the topic profile when the banner is tapped. When an icon string is given, it also builds
 * a Subscription from it to drive both subscribe controls. Both controls share that Subscription
 * and the orderState field, and each click relabels both before toggling.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.BaseFragment;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.fragment.Subscribe_ProfileFragment_new;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.DataTools;
import viva.reader.util.StringUtil;

public class Template122View extends RelativeLayout implements TopicFragmentData {
    ImageView bigImage;
    ImageView smallImage;
    TextView orderCount;
    TextView caption;
    TextView desc;
    Button   subscribeButton;
    /**
     * 1 while the controls show the subscribed state, 0 otherwise; set by binding and by each
     * click.
     */
    int orderState;

    CheckBox      orderCheckBox;

    /**
     * Screen width in pixels and density, cached at construction from the app config and used to
     * size child views.
     */
    private int screenWidth;
    private float screenDensity;

    Context context;

    public Template122View(Context context) {
        super(context);
        this.context = context;
        screenWidth = VivaApplication.config.getWidth();
        screenDensity = VivaApplication.config.getDensity();
    }

    public Template122View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = VivaApplication.config.getWidth();
        screenDensity = VivaApplication.config.getDensity();
    }

    public Template122View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        screenWidth = VivaApplication.config.getWidth();
        screenDensity = VivaApplication.config.getDensity();
    }

    /**
     * Called from onFinishInflate, so the children must already exist; every getData path relies
     * on these fields being set.
     */
    void initViews() {
        bigImage = (ImageView) findViewById(R.id.template122_bigimage);
        smallImage  =(ImageView) findViewById(R.id.template122_smallimage);
        orderCount = (TextView) findViewById(R.id.template122_ordercount);
        desc = (TextView) findViewById(R.id.template122_desc);
        caption = (TextView) findViewById(R.id.template122_caption);
        subscribeButton = (Button) findViewById(R.id.template122_subscribe_btn);
        // The banner spans the screen at a 9:4 ratio; e.g. a width of 1080 gives a height of 480.
        bigImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth*4/9));
        orderCheckBox = (CheckBox) findViewById(R.id.template122_order_btn);

        // The logo is 75x70 dp; at density 3 that is 225x210 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(75*screenDensity), (int)(70*screenDensity));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.template122_bigimage);
        // The negative margin pushes the logo 28 dp below the banner's bottom edge so it overlaps
        // the banner, with a 17 dp left inset.
        params.bottomMargin = (int)-(28*screenDensity);
        params.leftMargin = (int)(17*screenDensity);
        smallImage.setLayoutParams(params);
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
        // A missing context or any data other than a TopicItem leaves the view unbound.
        if(context == null || data == null || !(data instanceof TopicItem)){
            return;
        }

        final TopicItem item = (TopicItem) data;

        caption.setText(item.getStypename());
        desc.setText(item.getDesc());
        // The count uses the device locale's grouping; see formatCount.
        orderCount.setText(formatCount(item.getCount()));

        // Each image loads only when its URL is non-empty; otherwise the view keeps its current
        // drawable.
        if(!TextUtils.isEmpty(item.getImg())){
            GlideUtil.loadImage(context, item.getImg(), 0.1f, 0, smallImage, null);
        }
        if(!TextUtils.isEmpty(item.getBigimg())){
            GlideUtil.loadImage(context, item.getBigimg(), 0.1f, 0, bigImage, null);
        }
        bigImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The profile key has the form stypeid_0_stypename, e.g. 12_0_Travel for id 12
                // named Travel.
                StringBuilder builder = new StringBuilder();
                builder.append(item.getStypeid());
                builder.append("_");
                builder.append(0);
                builder.append("_");
                builder.append(item.getStypename());

                // Only a FragmentActivity host opens the profile; any other context ignores the
                // tap.
                if(context instanceof FragmentActivity){
                    BaseFragment fragment = Subscribe_ProfileFragment_new.newInstance(builder.toString());
                    Bundle args = new Bundle();
                    args.putString("id", item.getStypeid()+"");
                    args.putString("title", item.getStypename());
                    args.putString("desc", item.getDesc());
                    // type is always "0" here, matching the 0 in the key above, and stype repeats
                    // the id.
                    args.putString("type", 0+"");
                    args.putString("stype", item.getStypeid()+"");
                    fragment.setArguments(args);
                    BaseFragmentActivity.toActivity(context, fragment);
                }

            }
        });

        // Without an icon string the subscribe controls are left unbound.
        if(StringUtil.isEmpty(icon)){
            return;
        }


        // id and type come from the icon string and are parsed as integers below, so both must be
        // numeric or parseInt throws NumberFormatException.
        String id =  DataTools.getSubId(icon);
        String type =  DataTools.getSubType(icon);
        // The login id is passed as the subscription's third constructor value.
        int categoryOrType = Login.getLoginId(context);
        Subscription subscription = VivaApplication.getUser(context).newSubscription(Integer.parseInt(id), Integer.parseInt(type), categoryOrType);
        subscription.setSubcount(item.getCount());
        ArrayList<Subscription> listSubscription = VivaApplication.getUser(context).getmSubScription();
        if(null != subscription){
            if(!TextUtils.isEmpty(item.getStypename())){
                subscription.setName(item.getStypename());
            }
            // Marks the controls as subscribed when the user's list already holds an entry with
            // the same id and type. The isIssubscribed branch that follows sets the labels, the
            // colors and orderState again, so the final state comes from that branch.
            for(Subscription sub:listSubscription){
                if(sub.getId()==subscription.getId()&&sub.getType()==subscription.getType()){
                    //已订阅
                    orderState = 1;
                    subscribeButton.setText(R.string.cancel_order);
                    orderCheckBox.setText(R.string.has_order);
                    orderCheckBox.setTextColor(Color.parseColor("#cccccc"));
                    subscribeButton.setTextColor(Color.parseColor("#cccccc"));
                }
            }
        }

        if(subscription.isIssubscribed()){
            subscribeButton.setText(R.string.has_order);
            orderCheckBox.setText(R.string.has_order);

            subscribeButton.setTextColor(Color.parseColor("#cccccc"));
            orderCheckBox.setTextColor(Color.parseColor("#cccccc"));
            orderState = 1;
        }else{
            subscribeButton.setText(R.string.order);
            orderCheckBox.setText(R.string.order);

            subscribeButton.setTextColor(Color.parseColor("#ff6c6c"));
            orderCheckBox.setTextColor(Color.parseColor("#ff6c6c"));
            orderState = 0;
        }
        // Tags 0 and 1 select the checkbox and button handling in createOrderListener; both share
        // this subscription.
        orderCheckBox.setOnClickListener(createOrderListener(subscription, 0));
        subscribeButton.setOnClickListener(createOrderListener(subscription, 1));

    }

    /**
     * Builds a click handler bound to one subscription: tag 0 is for the checkbox, tag 1 for the
     * button, and any other tag does nothing. Labels come from isIssubscribed() read before
     * toggle(context) runs. If it was true, both controls show the order label in red and
     * orderState becomes 0; otherwise they show has_order in grey and orderState becomes 1.
     */
    private OnClickListener createOrderListener(final Subscription subscription,
                                                final int tag) {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (tag) {
                    case 0: {
                        if(subscription.isIssubscribed()){
                            subscribeButton.setText(R.string.order);
                            orderCheckBox.setText(R.string.order);
                            subscribeButton.setTextColor(Color.parseColor("#ff6c6c"));
                            orderCheckBox.setTextColor(Color.parseColor("#ff6c6c"));
                            orderState = 0;
                        }else{
                            subscribeButton.setText(R.string.has_order);
                            orderCheckBox.setText(R.string.has_order);

                            subscribeButton.setTextColor(Color.parseColor("#cccccc"));
                            orderCheckBox.setTextColor(Color.parseColor("#cccccc"));
                            orderState = 1;
                        }
                        subscription.toggle(context);
                        break;
                    }
                    case 1: {
                        if(subscription.isIssubscribed()){
                            subscribeButton.setText(R.string.order);
                            orderCheckBox.setText(R.string.order);
                            subscribeButton.setTextColor(Color.parseColor("#ff6c6c"));
                            orderCheckBox.setTextColor(Color.parseColor("#ff6c6c"));
                            orderState = 0;
                        }else{
                            subscribeButton.setText(R.string.has_order);
                            orderCheckBox.setText(R.string.has_order);

                            subscribeButton.setTextColor(Color.parseColor("#cccccc"));
                            orderCheckBox.setTextColor(Color.parseColor("#cccccc"));
                            orderState = 1;
                        }
                        // The button path also sets the checkbox's checked flag from the state
                        // read before toggling; the checkbox path leaves that to the checkbox's
                        // own click.
                        orderCheckBox.setChecked(subscription.isIssubscribed());
                        subscription.toggle(context);
                        break;
                    }
                    default:
                        break;
                }

            }
        };
        return listener;
    }
    /**
     * Formats with the default locale's number grouping; e.g. 12345 becomes "12,345" in a US
     * English locale.
     */
    final String formatCount(int count){
        NumberFormat format = NumberFormat.getNumberInstance();
        return format.format(count);
    }

}
