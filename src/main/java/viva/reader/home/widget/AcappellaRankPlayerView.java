/*
 * Binds one ranked player entry to a list row. getData takes the first TopicItem of a TopicBlock
 * and fills in the name, summary, vote count, avatar, follow badge and rank medal. It then sends
 * the row click to the player's home page and both vote controls to the host activity's akblVote
 * call. initView must run first, because getData uses every view field it looks up without a null
 * check. The bound item is kept in mData, which the click handlers and the vote listener read when
 * they fire, so they act on the most recently bound item.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.interface_viva.AkblVoteListener;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.serch.activity.SearchActivity;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.template_view.TemplateUtils;
import viva.reader.util.StringUtil;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class AcappellaRankPlayerView extends BaseTemplateView {

    private ImageView acappella_medal_ImageView;
    private TextView acappella_medal_TextView;
    private ImageView acappella_player_head_icon;
    private TextView acappella_player_name_view;
    private TextView acappella_player_desc_view;
    private TextView acappella_player_ballot_view;
    private Button acappella_player_ballot_submit;
    private ImageView acappella_player_ballot_submit_two;
    private TextView acappella_player_follow_view;
    /**
     * Item currently shown; replaced only when a bind finds a non-empty item list, so an empty
     * bind leaves the previous item in place for the handlers.
     */
    private TopicItem mData;
    private List<TopicItem> list;
    /**
     * Looked up again on each bind inside getData rather than once in initView.
     */
    private RelativeLayout click_view;
    private  RelativeLayout  acappella_player_medal_RelativeLayout;
    private RelativeLayout  acappella_player_medal_TextView_RelativeLayout;
    /**
     * Its visibility is set only in the search-result branch of getData, where type 6 shows it and
     * other types hide it.
     */
    private TextView localIdCard;

    public AcappellaRankPlayerView(Context context) {
        super(context);
    }

    public AcappellaRankPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcappellaRankPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        acappella_medal_ImageView = (ImageView)this.findViewById(R.id.acappella_medal_ImageView);
        acappella_medal_TextView = (TextView)this.findViewById(R.id.acappella_medal_TextView);
        // Default medal state shows the image and hides the number; getData swaps these by rank,
        // and setHideMedal can hide both.
        acappella_medal_ImageView.setVisibility(View.VISIBLE);
        acappella_medal_TextView.setVisibility(View.GONE);
        acappella_player_head_icon = (ImageView)this.findViewById(R.id.acappella_player_head_icon);
        acappella_player_follow_view = (TextView)this.findViewById(R.id.acappella_player_follow_view);
        acappella_player_name_view = (TextView)this.findViewById(R.id.acappella_player_name_view);
        acappella_player_desc_view = (TextView)this.findViewById(R.id.acappella_player_desc_view);
        acappella_player_ballot_view = (TextView)this.findViewById(R.id.acappella_player_ballot_view);
        acappella_player_ballot_submit = (Button)this.findViewById(R.id.acappella_player_ballot_submit);
        acappella_player_ballot_submit_two = (ImageView)this.findViewById(R.id.acappella_player_ballot_submit_two);
        acappella_player_medal_RelativeLayout = (RelativeLayout)this.findViewById(R.id.acappella_player_medal_RelativeLayout);
        acappella_player_medal_TextView_RelativeLayout = (RelativeLayout)this.findViewById(R.id.acappella_player_medal_TextView_RelativeLayout);
        localIdCard = (TextView)this.findViewById(R.id.acappella_player_xgz_bianhao);

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public void onCreateAd() {

    }

    @Override
    public void onDetached() {
        // Drops the inherited context reference when the view is detached.
        mContext = null;
    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    /**
     * 是否隐藏奖牌标识
     * @param ishide
     */
    public  void setHideMedal(boolean ishide){
        // Hiding sets the outer container to INVISIBLE, so it still takes up its space, and
        // removes the inner image and number container with GONE. Showing sets all three to
        // VISIBLE; the rank switch in getData then picks image or number.
        if (ishide){
            //奖牌隐藏
            acappella_player_medal_RelativeLayout.setVisibility(View.INVISIBLE);
            acappella_medal_ImageView.setVisibility(View.GONE);
            acappella_player_medal_TextView_RelativeLayout.setVisibility(View.GONE);
        }else {
            //奖牌显示
            acappella_player_medal_RelativeLayout.setVisibility(View.VISIBLE);
            acappella_medal_ImageView.setVisibility(View.VISIBLE);
            acappella_player_medal_TextView_RelativeLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Only ever set to true, in getData, so once any bind passes a type other than -1 the medal
     * stays hidden for later binds of this same instance.
     */
    private boolean isisHideMedal=false;
    @Override
    public void getData(Object data, final int type, final int rank) {
        try {
            if(data instanceof TopicBlock){
                list = ((TopicBlock) data).getTopicItems();
                if(list == null || list.isEmpty()) return;
                mData = list.get(0);
                // In search results, the name and summary have the query from
                // SearchActivity.getText() highlighted through TemplateUtils.setKeyRed in opaque
                // red, 0xffff0000.
                if (getContext() instanceof SearchActivity) {
                    acappella_player_name_view.setText(TemplateUtils.setKeyRed(mData.getNickname(), ((SearchActivity) getContext()).getText(), 0xffff0000));
                    acappella_player_desc_view.setText(TemplateUtils.setKeyRed(mData.getSummary(), ((SearchActivity) getContext()).getText(), 0xffff0000));
                    if (type == 6) {
                        // The ID card text is set when present and cleared otherwise; the view is
                        // shown for type 6 either way.
                        if(!StringUtil.isEmpty(mData.localIdcard  ))
                        localIdCard.setText(TemplateUtils.setKeyRed(mData.localIdcard, ((SearchActivity) getContext()).getText(), 0xffff0000));
                        else localIdCard.setText("");
                        localIdCard.setVisibility(VISIBLE);
                    }else localIdCard.setVisibility(GONE);
                } else {
                    acappella_player_name_view.setText(mData.getNickname());
                    acappella_player_desc_view.setText(mData.getSummary());
                }
                // Runs after both branches, so an empty summary gets the default intro text even
                // in search results, where it replaces the highlighted text.
                if(StringUtil.isEmpty(mData.getSummary())){
                    acappella_player_desc_view.setText(getResources().getString(R.string.personal_info_default_intro_str));
                }
                acappella_player_ballot_view.setText(String.valueOf(mData.getVoteCount()));
                // Avatar is loaded as a circle, with the me_default_img_login drawable passed as
                // its default image.
                GlideUtil.loadCircleImage(getContext(), mData.getPortrait(),1.0f,R.drawable.me_default_img_login, acappella_player_head_icon,null);

                //设置奖牌是否显示
                if (type!=-1){isisHideMedal=true;}
                // Any type other than -1 hides the medal. With type -1 the flag keeps its earlier
                // value, which is false only if no earlier bind of this view passed another type.
                setHideMedal(isisHideMedal);

                // Follow badge shows only when getSubscribed() is exactly 1; any other value hides
                // it.
                if(mData.getSubscribed() ==1){
                    acappella_player_follow_view.setVisibility(VISIBLE);
                }else{
                    acappella_player_follow_view.setVisibility(GONE);
                }
                // Types that CompeteConfig recognises vote through the Button, and all other types
                // use the image control; only one of the two is visible, and both make the same
                // call.
                if (CompeteConfig.isAkblCompeteType(type)) {
                    acappella_player_ballot_submit_two.setVisibility(GONE);
                    acappella_player_ballot_submit.setVisibility(VISIBLE);
                } else {
                    acappella_player_ballot_submit_two.setVisibility(VISIBLE);
                    acappella_player_ballot_submit.setVisibility(GONE);
                }
                // Ranks 0, 1 and 2 show the gold, silver and bronze images. Any other rank shows
                // its one-based position as text, so rank 5 shows "6".
                if (!isisHideMedal){
                    switch ( rank ) {
                        case  0  :
                            acappella_medal_ImageView.setImageResource(R.drawable.acappella_rank_gold);
                            acappella_medal_ImageView.setVisibility(VISIBLE);
                            acappella_medal_TextView.setVisibility(GONE);
                            break  ;
                        case  1  :
                            acappella_medal_ImageView.setImageResource(R.drawable.acappella_rank_silver);
                            acappella_medal_ImageView.setVisibility(VISIBLE);
                            acappella_medal_TextView.setVisibility(GONE);
                            break ;
                        case  2  :
                            acappella_medal_ImageView.setImageResource(R.drawable.acappella_rank_bronze);
                            acappella_medal_ImageView.setVisibility(VISIBLE);
                            acappella_medal_TextView.setVisibility(GONE);
                            break ;
                        default  :
                            acappella_medal_TextView.setText(String .valueOf(rank +  1 ));
                            acappella_medal_ImageView.setVisibility(GONE);
                            acappella_medal_TextView.setVisibility(VISIBLE);
                            break ;
                    }
                }

                //查看他人
                click_view = (RelativeLayout)this.findViewById(R.id.click_view);
                // The handler keeps this bind's type. It checks the network first and only shows a
                // toast when offline; otherwise it opens the player's home page with mData's uid.
                click_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mData == null) return;
                        if (!NetworkUtil.isNetConnected(getContext())) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        AcappellaHomeActivity.invoke(getContext(),mData.getUid(),type);
                    }
                });

                //为他投票
                mlistener = new AkblVoteListener() {
                    @Override
                    public void voteScuess() {
                        try {
                            //更新用户的投票票数
                            int voteCount = mData.getVoteCount();
                            voteCount = voteCount + 1;
                            mData.setVoteCount(voteCount);
                            acappella_player_ballot_view.setText(String.valueOf(mData.getVoteCount()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void voteFail() {

                    }

                };

                // The host context must be a BaseFragmentActivity, since it is cast directly. The
                // call passes the uid as both id arguments, along with the constant 30, this
                // bind's type and mlistener.
                acappella_player_ballot_submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mData!=null){
                            ((BaseFragmentActivity)getContext()).akblVote(mData.getUid(), String.valueOf(mData.getUid()), 30, type, mlistener);
                        }
                    }
                });
                // Same vote call as the Button, for the image control shown with non-competition
                // types.
                acappella_player_ballot_submit_two.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mData!=null){
                            ((BaseFragmentActivity)getContext()).akblVote(mData.getUid(), String.valueOf(mData.getUid()), 30, type, mlistener);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Set in getData; the vote controls read this field at click time, so they use the listener
     * from the latest bind.
     */
    private AkblVoteListener mlistener;


    /**
     * Does nothing in this view; only the three-argument getData binds data.
     */
    @Override
    public void getData(Object data, ArticleCommentBar adapter, XListView list, int type, int item, boolean isNormal, int currentImageIndex, int doodletype) {

    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String uid) {

    }
}
