/*
 * One card of the six-card block. Each constructor inflates the card's item layout into itself,
 * and getData then binds a TopicItem to the cover image, portrait, title, nickname and vote count.
 * Voting goes through the host BaseFragmentActivity with XGZ_TYPE. A successful vote raises the
 * count stored on the item itself and then redraws it. A click on the card outside the vote button
 * opens AcappellaHomeActivity for the item's uid.
 */
package viva.reader.home.phb.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.interface_viva.AkblVoteListener;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

public class Template275ViewItem extends LinearLayout implements TopicFragmentData{

    private ImageView bigImg;
    private ImageView headerImg;
    private ImageView voteImg;
    private TextView title;
    private TextView name;
    private TextView voteNum;
    private TopicItem item;

    public Template275ViewItem(Context context) {
        super(context);
        initView();
    }

    public Template275ViewItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Template275ViewItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
       // Inflating with a null root means the layout root's layout_ attributes are not applied;
       // addView then gives the view this LinearLayout's default layout params.
       View view =  LayoutInflater.from(getContext()).inflate(R.layout.template_275_view_layout_item, null, false);
        bigImg = (ImageView) view.findViewById(R.id.big_imageview);
        headerImg = (ImageView) view.findViewById(R.id.header);
        voteImg = (ImageView) view.findViewById(R.id.vote_img);
        title = (TextView) view.findViewById(R.id.title);
        name = (TextView) view.findViewById(R.id.name);
        voteNum = (TextView) view.findViewById(R.id.num);
        this.addView(view);
    }

    @Override
    public void getData(Object data,Bundle bundle,LayoutInflater inflater,String channelTag) {
        // Data that is not a TopicItem is ignored. The bundle must be non-null: it carries the
        // cover size and is cleared after the load, so the caller's bundle comes back empty.
        if (data instanceof TopicItem) {
            item = (TopicItem) data;
            // Cover size is 463 by 242 scaled by density and truncated. For example, density 3.0
            // gives 1389 by 726, and density 1.5 gives 694 by 363.
            bundle.putInt("width",(int) (VivaApplication.config.getDensity()*463));
            bundle.putInt("height",(int) (VivaApplication.config.getDensity()*242));
            GlideUtil.loadRoundImage(getContext(),item.getImg(),bigImg,bundle);
            bundle.clear();
            GlideUtil.loadCircleImage(getContext(), item.getPortrait(), headerImg);
            title.setText(String.format(getResources().getString(R.string.phb_feed_title), item.getTitle(), CompeteConfig.getPHBGroupText(item.getCategory()), item.getDesc()));
            // An empty nickname leaves whatever text the view showed before.
            if (!StringUtil.isEmpty(item.getNickname())) {
                name.setText(item.getNickname());
            }
            voteNum.setText(String.format("票数：%s", item.getVoteCount()));
            // Each bind replaces the vote handler. It reads the item field when clicked, so it
            // votes for the latest bound item, and the host must be a BaseFragmentActivity.
            voteImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((BaseFragmentActivity) getContext()).akblVote(item.getUid(), String.valueOf(item.getId()), 31, CompeteConfig.XGZ_TYPE, getAkblVoteListener());
                }
            });
            // Card clicks open the profile for the uid captured at bind time.
            setOnClickListener(getOnclicklistener(item.getUid()));
        }

    }

    private OnClickListener getOnclicklistener(final long uid) {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                AcappellaHomeActivity.invoke(getContext(),uid,CompeteConfig.XGZ_TYPE);
            }
        };
    }

    /**
     * Created on the first vote and kept for the view's lifetime.
     */
    private AkblVoteListener listener;

    private AkblVoteListener getAkblVoteListener() {
        if (listener == null) {
            listener = new AkblVoteListener() {
                @Override
                public void voteScuess() {
                    if (item != null && voteNum != null) {
                        // The increment is written to the item itself, so rebinding the same item
                        // keeps the raised count.
                        item.setVoteCount(item.getVoteCount() +1);
                        voteNum.setText(String.format("票数：%s", item.getVoteCount()));
                    }
                }

                @Override
                public void voteFail() {

                }
            };
        }
        return listener;
    }

    /**
     * Removes the card click handler on detach; the vote handler stays until the next bind.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnClickListener(null);
    }

    /**
     * Only the Bundle overload binds data; these two overloads do nothing.
     */
    @Override
    public void getData(Object data, int type, int mPosition) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar commentBar, XListView listView, int position, int type, boolean isViewShow, int hasTitle, int menuSelected) {

    }
}
