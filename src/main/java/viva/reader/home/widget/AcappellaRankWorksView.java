/*
 * Binds one ranked video work to a list row, using the first TopicItem of a TopicBlock for the
 * nickname, description, vote count, cover image, author avatar and rank medal. Views are looked
 * up once in onFinishInflate, so getData works only on an inflated instance, and it does nothing
 * when the stored context is null. Tapping the avatar opens the author's home page, tapping the
 * row opens the work in VideoListActivity, and the vote button votes through the host
 * BaseFragmentActivity. The handlers read mData when clicked, and a successful vote adds one to
 * its count and redraws the number.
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

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.activity.AcappellaHomeActivity;
import viva.reader.interface_viva.AkblVoteListener;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkUtil;
import viva.reader.shortvideo.activity.VideoListActivity;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.ToastUtils;
import viva.reader.widget.XListView;

public class AcappellaRankWorksView extends RelativeLayout implements TopicFragmentData {
    /**
     * Kept from the constructor and used for image loading, the network check, navigation and
     * voting; nothing in this class clears it.
     */
    private Context context;

    private ImageView acappella_medal_ImageView;
    private TextView acappella_medal_TextView;
    private ImageView acappella_works_view;
    private ImageView acappella_works_head_icon;
    private TextView acappella_works_name_view;
    private TextView acappella_works_desc_view;
    private TextView acappella_works_ballot_view;
    private Button acappella_works_ballot_submit;
    /**
     * Item from the latest non-empty bind, read by every click handler and the vote listener.
     */
    private TopicItem mData;
    private List<TopicItem> list;
    private RelativeLayout click_view;

    public AcappellaRankWorksView(Context context) {
        super(context);
        this.context = context;
    }

    public AcappellaRankWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AcappellaRankWorksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skips view lookup in the layout editor preview; at run time initView fills every child
        // view field.
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    private void initView() {
        acappella_medal_ImageView = (ImageView)this.findViewById(R.id.acappella_medal_ImageView);
        acappella_medal_TextView = (TextView)this.findViewById(R.id.acappella_medal_TextView);
        // Starts with the medal image shown and the number hidden until getData picks one by rank.
        acappella_medal_ImageView.setVisibility(View.VISIBLE);
        acappella_medal_TextView.setVisibility(View.GONE);
        acappella_works_view = (ImageView)this.findViewById(R.id.acappella_works_view);
        acappella_works_head_icon = (ImageView)this.findViewById(R.id.acappella_works_head_icon);
        click_view = (RelativeLayout)this.findViewById(R.id.click_view);
        acappella_works_name_view = (TextView)this.findViewById(R.id.acappella_works_name_view);
        acappella_works_desc_view = (TextView)this.findViewById(R.id.acappella_works_desc_view);
        acappella_works_ballot_view = (TextView)this.findViewById(R.id.acappella_works_ballot_view);
        acappella_works_ballot_submit = (Button)this.findViewById(R.id.acappella_works_ballot_submit);
    }

    @Override
    public void getData(Object data, final int type, final int rank) {
        try{
            // A missing context ends the bind before anything is touched.
            if(context == null) return;
            if(data instanceof TopicBlock){
                list = ((TopicBlock) data).getTopicItems();
                if(list == null || list.isEmpty()) return;
                if(list.size() > 0){
                    mData = list.get(0);
                }else return;
                acappella_works_name_view.setText(mData.getNickname());
                // getDesc() is called directly, so a null description throws, and the catch below
                // ends the bind before the count, images or medal are set. An empty description
                // gets the default intro text.
                if(mData.getDesc().isEmpty()){
                    acappella_works_desc_view.setText(R.string.personal_info_default_intro_str);
                }else{
                    acappella_works_desc_view.setText(mData.getDesc());
                }
                acappella_works_ballot_view.setText(String.valueOf(mData.getVoteCount()));
                Bundle args = new Bundle();
                // Cover load gets width and height values of 170 and 302 through a Bundle, and all
                // corners are rounded.
                args.putInt("width", 170);
                args.putInt("height", 302);
                GlideUtil.loadRoundImage(context ,mData.getImg(),0.1f,0,acappella_works_view, 2,args, RoundedCornersTransformation.CornerType.ALL);
                args.clear();
                GlideUtil.loadCircleImage(context , mData.getPortrait(),1.0f,R.drawable.me_default_img_login,acappella_works_head_icon,null);

                // Ranks 0 to 2 show the gold, silver and bronze images; any higher rank shows its
                // one-based position as text, so rank 3 shows "4".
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

                //查看他人
                acappella_works_head_icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mData == null) return;
                        if (!NetworkUtil.isNetConnected(context)) {
                            ToastUtils.instance().showTextToast(R.string.network_not_available);
                            return;
                        }
                        AcappellaHomeActivity.invoke(getContext(),mData.getUid());
                    }
                });

                //查看作品
                click_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mData == null) return;
                        VideoListActivity.invoke(context,  true, String.valueOf(mData.getId()), new boolean[]{true});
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
                            acappella_works_ballot_view.setText(String.valueOf(mData.getVoteCount()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void voteFail() {

                    }

                };

                // Votes only when the context is a BaseFragmentActivity and an item is bound. It
                // sends the author uid, the work id from getId as a string, and the constants 31
                // and 1 instead of the bind's type.
                acappella_works_ballot_submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(context != null && context instanceof BaseFragmentActivity && mData != null){
                            ((BaseFragmentActivity)context).akblVote(mData.getUid(), String.valueOf(mData.getId()), 31, 1, mlistener);
                        }
                    }
                });

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Set in getData and read by the vote button when clicked.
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
