/*
 * Hosts the scoring channel screen for one of the competition tracks chosen by the "type" extra.
 * It builds that track's header controls, then swaps a new PhbGradeChannelFragment into the
 * content area whenever the unscored/scored tab or the group changes. setFragmentContent is the
 * central path: it records the tab in scoredGroup, and for non-XGZ tracks routes to one of three
 * helpers that also set which group button is disabled as the current one. Video playback and
 * fullscreen back handling are forwarded to the current fragment, and rotation hides or restores
 * the header rows.
 */
package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.bean.ScoreStatBean;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.fragment.PhbGradeChannelFragment;
import viva.reader.home.phb.persenter.PhbGradeChannelActivityPresenter;
import viva.reader.util.AppUtil;
import viva.reader.util.VideoHelper;

public class PhbGradeChannelActivity extends NewBaseFragmentActivity<PhbGradeChannelActivityPresenter> implements View.OnClickListener {
    private TextView phb_gradechannel_un,phb_gradechannel_already;
    /**
     * Holds the fragment most recently placed in the content area; play and onBackPressed forward
     * to it, so every path that replaces the content reassigns it.
     */
    private PhbGradeChannelFragment channelFragment;//分为未打分和已打分两个fragment
    private int type;//区分三大赛道
    private View topView;//消除top视图在全屏时的影响
    private LinearLayout topLayout,groupLayout;//顶部视图

    private TextView phb_gradechannel_zy,phb_gradechannel_unzy,phb_gradechannel_child;//分组
    /**
     * Kept across group switches so that choosing another group keeps the current tab; only
     * setFragmentContent writes it.
     */
    private int scoredGroup = 0;//传递到fragment，是未打分-0还是已打分-1

    //thrid
    private LinearLayout xgz_topLayout,xgz_groupLayout;
    /**
     * These views and the xgz layouts above are looked up only when type is XGZ_TYPE and stay null
     * otherwise; their click cases are reachable only because listeners are attached in that
     * branch alone, and rotation touches them only for XGZ.
     */
    private TextView primary,middle,hight;
    private ImageView pass_check_img;
    private ImageView un_comment_check_img;

    @Override
    protected void setStatusbarPaddingTop() {}

    @Override
    protected PhbGradeChannelActivityPresenter getPresenter() {
        return new PhbGradeChannelActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phb_gradechannel);
        Intent intent = getIntent();
        if (null != intent){
            // Read before initView, which branches on it; a missing extra leaves -1.
            type = intent.getIntExtra("type",-1);
        }

        initView();
    }

    private void initView() {
        ImageView me_title = findViewById(R.id.me_title);
        me_title.setOnClickListener(this);
        TextView me_center_title = findViewById(R.id.me_center_title);
        me_center_title.setText("评分通道");

        topView = findViewById(R.id.phb_gradechannel_top);//这个主要是为了消除topLayout影响的，是个过渡作用，无其他具体内容

        topLayout = findViewById(R.id.phb_gradechannel_top_layout);//对应未打分/已打分的
        groupLayout = findViewById(R.id.phb_gradechannel_group_layout);

        //未打分和已打分的切换
        phb_gradechannel_un = findViewById(R.id.phb_gradechannel_un);
        phb_gradechannel_already = findViewById(R.id.phb_gradechannel_already);
        //分组部分
        phb_gradechannel_zy = findViewById(R.id.phb_gradechannel_zy);
        phb_gradechannel_unzy = findViewById(R.id.phb_gradechannel_unzy);
        phb_gradechannel_child = findViewById(R.id.phb_gradechannel_child);

        phb_gradechannel_un.setOnClickListener(this);
        phb_gradechannel_already.setOnClickListener(this);
        //分组
        phb_gradechannel_zy.setOnClickListener(this);
        phb_gradechannel_unzy.setOnClickListener(this);
        phb_gradechannel_child.setOnClickListener(this);

        // The XGZ track hides the standard tab and group rows and shows its own pair instead. It
        // starts with the primary level highlighted and the unscored check image marked, while
        // middle and high are set to the unselected grey.
        if (type == CompeteConfig.XGZ_TYPE){
            xgz_topLayout = findViewById(R.id.xgz_top_layout);
            xgz_groupLayout = findViewById(R.id.xgz_grounp_layout);

            RelativeLayout uncomment_layout = findViewById(R.id.un_comment_layout);
            RelativeLayout pass_layout = findViewById(R.id.pass_layout);

            primary = findViewById(R.id.primary_text);
            middle = findViewById(R.id.middle_text);
            hight = findViewById(R.id.high_text);
            middle.setTextColor(getResources().getColor(R.color.color_333333));
            hight.setTextColor(getResources().getColor(R.color.color_333333));

            primary.setOnClickListener(this);
            middle.setOnClickListener(this);
            hight.setOnClickListener(this);

            topLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);

            xgz_topLayout.setVisibility(View.VISIBLE);
            xgz_groupLayout.setVisibility(View.VISIBLE);

            uncomment_layout.setOnClickListener(this);
            pass_layout.setOnClickListener(this);

            pass_check_img = findViewById(R.id.pass_check_img);
            un_comment_check_img = findViewById(R.id.un_comment_check_img);
            un_comment_check_img.setBackgroundResource(R.drawable.tab_selector);
        } else if (type == CompeteConfig.SGLS_TYPE){
            phb_gradechannel_zy.setBackgroundResource(R.drawable.sgls_high_school_group_small_bg);
            phb_gradechannel_unzy.setBackgroundResource(R.drawable.sgls_primary_school_group_small_bg);
            phb_gradechannel_child.setBackgroundResource(R.drawable.sgls_high_school_group_small_bg);
            phb_gradechannel_zy.setPadding(0,0,0,0);
            phb_gradechannel_unzy.setPadding(0,0,0,0);
            phb_gradechannel_child.setPadding(0,0,0,0);
            phb_gradechannel_zy.setText("学前组");
            phb_gradechannel_unzy.setText("小学组");
            phb_gradechannel_child.setText("中学组");
        }

        // For the SGLS and default branches the helper called just below sets all three enabled
        // states again; for XGZ, setFragmentContent returns before any helper, so this stays as
        // set.
        phb_gradechannel_zy.setEnabled(false);

        // Initial content is the unscored tab with group index 0. SGLS calls unzyImgUnable
        // directly because its index 0 belongs to the middle button, so that is the one disabled
        // as selected.
        if (type == CompeteConfig.XGZ_TYPE){
            setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,0));
        } else if (type == CompeteConfig.SGLS_TYPE){
            unzyImgUnable(0,CompeteConfig.getCompeteGroup(type,0));
        } else {
            zyImgUnable(0,CompeteConfig.getCompeteGroup(type,0));
        }

        getData();
    }

    public void getData(){
        // Hands only the track type to the presenter; fetching runs independently of the fragment
        // swap done in initView.
        mPresenter.getData(type);
    }

    @Override
    public void onClick(View v) {
        // Tab, group and XGZ handlers each end in setFragmentContent, which builds a fresh
        // fragment. The tab handlers pass group index 0, so switching tabs always returns to the
        // first group of the track, which for SGLS is the middle button.
        switch (v.getId()){
            case R.id.me_title:
                finish();
                break;
            // The chosen tab is disabled so repeated taps produce no click, and the other tab is
            // re-enabled; the already-scored case mirrors this.
            case R.id.phb_gradechannel_un://未打分
                phb_gradechannel_un.setTextColor(getResources().getColor(R.color.color_white));
                phb_gradechannel_already.setTextColor(getResources().getColor(R.color.color_333333));
                phb_gradechannel_un.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                phb_gradechannel_already.setBackgroundResource(0);
                phb_gradechannel_un.setEnabled(false);
                phb_gradechannel_already.setEnabled(true);
                setFragmentContent(0,CompeteConfig.getCompeteGroup(type,0));
                break;
            case R.id.phb_gradechannel_already://已打分
                phb_gradechannel_already.setTextColor(getResources().getColor(R.color.color_white));
                phb_gradechannel_un.setTextColor(getResources().getColor(R.color.color_333333));
                phb_gradechannel_already.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                phb_gradechannel_un.setBackgroundResource(0);
                phb_gradechannel_already.setEnabled(false);
                phb_gradechannel_un.setEnabled(true);
                setFragmentContent(1,CompeteConfig.getCompeteGroup(type,0));
                break;
            // PHB maps the three buttons left to right to indices 0, 1 and 2, SGLS to 2, 0 and 1.
            // Any other type ignores group taps and the current fragment stays.
            case R.id.phb_gradechannel_zy://学前
                if (type == CompeteConfig.PHB_TYPE){//升学历
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,0));
                } else if (type == CompeteConfig.SGLS_TYPE){//青软赛
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,2));
                }
                break;
            case R.id.phb_gradechannel_unzy://小学
                if (type == CompeteConfig.PHB_TYPE){//升学历
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,1));
                } else if (type == CompeteConfig.SGLS_TYPE){//青软赛
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,0));
                }
                break;
            case R.id.phb_gradechannel_child://中学
                if (type == CompeteConfig.PHB_TYPE){//升学历
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,2));
                } else if (type == CompeteConfig.SGLS_TYPE){//青软赛
                    setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,1));
                }
                break;
            // Both XGZ status rows switch the tab with group index 0 and move the check image.
            // They then reset the level row to primary, so the highlight matches the group just
            // loaded.
            case R.id.un_comment_layout:
            case R.id.pass_layout:
                if (v.getId() == R.id.un_comment_layout){
                    setFragmentContent(0,CompeteConfig.getCompeteGroup(type,0));
                    pass_check_img.setBackgroundResource(0);
                    un_comment_check_img.setBackgroundResource(R.drawable.tab_selector);
                } else if (v.getId() == R.id.pass_layout){
                    setFragmentContent(1,CompeteConfig.getCompeteGroup(type,0));
                    pass_check_img.setBackgroundResource(R.drawable.tab_selector);
                    un_comment_check_img.setBackgroundResource(0);
                }

                primary.setTextColor(getResources().getColor(R.color.color_white));
                middle.setTextColor(getResources().getColor(R.color.color_333333));
                hight.setTextColor(getResources().getColor(R.color.color_333333));
                primary.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                middle.setBackgroundResource(0);
                hight.setBackgroundResource(0);
                break;
            // Level taps keep the current tab from scoredGroup and load index 0, 1 or 2 for
            // primary, middle and high respectively.
            case R.id.primary_text:
                primary.setTextColor(getResources().getColor(R.color.color_white));
                middle.setTextColor(getResources().getColor(R.color.color_333333));
                hight.setTextColor(getResources().getColor(R.color.color_333333));
                primary.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                middle.setBackgroundResource(0);
                hight.setBackgroundResource(0);
                setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,0));
                break;
            case R.id.middle_text:
                middle.setTextColor(getResources().getColor(R.color.color_white));
                primary.setTextColor(getResources().getColor(R.color.color_333333));
                hight.setTextColor(getResources().getColor(R.color.color_333333));
                middle.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                primary.setBackgroundResource(0);
                hight.setBackgroundResource(0);
                setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,1));
                break;
            case R.id.high_text:
                hight.setTextColor(getResources().getColor(R.color.color_white));
                primary.setTextColor(getResources().getColor(R.color.color_333333));
                middle.setTextColor(getResources().getColor(R.color.color_333333));
                hight.setBackgroundResource(R.drawable.phb_home_top_item_bg);
                middle.setBackgroundResource(0);
                primary.setBackgroundResource(0);
                setFragmentContent(scoredGroup,CompeteConfig.getCompeteGroup(type,2));
                break;
        }
    }

    /**
     * 学前
     */
    private void zyImgUnable(int scorePosition,int group){
        // The three helpers differ only in which group button is disabled to mark it as current.
        // Each then creates a new fragment for the given tab, group and track, replaces the
        // content without animation and stores it in channelFragment.
        phb_gradechannel_zy.setEnabled(false);
        phb_gradechannel_unzy.setEnabled(true);
        phb_gradechannel_child.setEnabled(true);

        channelFragment = PhbGradeChannelFragment.invoke(scorePosition,group,type);
        AppUtil.replaceFrament_NoAnimation(R.id.phb_gradechannel_content, getSupportFragmentManager(), channelFragment, false);
    }

    /**
     * 小学
     */
    private void unzyImgUnable(int scorePosition,int group){
        phb_gradechannel_zy.setEnabled(true);
        phb_gradechannel_unzy.setEnabled(false);
        phb_gradechannel_child.setEnabled(true);

        channelFragment = PhbGradeChannelFragment.invoke(scorePosition,group,type);
        AppUtil.replaceFrament_NoAnimation(R.id.phb_gradechannel_content, getSupportFragmentManager(), channelFragment, false);
    }

    /**
     * 中学
     */
    private void childImgUnable(int scorePosition,int group){
        phb_gradechannel_zy.setEnabled(true);
        phb_gradechannel_unzy.setEnabled(true);
        phb_gradechannel_child.setEnabled(false);

        channelFragment = PhbGradeChannelFragment.invoke(scorePosition,group,type);
        AppUtil.replaceFrament_NoAnimation(R.id.phb_gradechannel_content, getSupportFragmentManager(), channelFragment, false);
    }

    /**
     *
     * @param scorePosition 0 未评分,1 已评分
     * @param group 分组 参照CompeteConfig
     */
    private void setFragmentContent(int scorePosition,int group){
        // Stored first, so later group taps reuse this tab even when the dispatch below matches no
        // group.
        scoredGroup = scorePosition;
        // XGZ has no standard group buttons to update, so it swaps the fragment directly and
        // returns.
        if (type == CompeteConfig.XGZ_TYPE){
            channelFragment = PhbGradeChannelFragment.invoke(scorePosition,group,type);
            AppUtil.replaceFrament_NoAnimation(R.id.phb_gradechannel_content, getSupportFragmentManager(), channelFragment, false);
            return;
        }
        // The returned group value, not the tapped button, picks which button is marked: 0 and 9
        // the first, 1 and 5 the second, 2 and 6 the third. Any other value replaces nothing and
        // leaves the current fragment showing. For example, an SGLS middle-button tap passes
        // getCompeteGroup(type,0), and whichever of these values that yields decides the disabled
        // button.
        if (group == 0){
            zyImgUnable(scorePosition,group);
        } else if (group == 1){
            unzyImgUnable(scorePosition,group);
        } else if (group == 2){
            childImgUnable(scorePosition,group);
        } else if (group == 5){
            unzyImgUnable(scorePosition,group);
        } else if (group == 6){
            childImgUnable(scorePosition,group);
        } else if (group == 9){
            zyImgUnable(scorePosition,group);
        }
    }

    public void setXgzPassNum(ScoreStatBean bean){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover a destroy that runs before initView has found these views; the
        // fragment reference is dropped as well.
        if (phb_gradechannel_un != null){
            phb_gradechannel_un.setBackgroundResource(0);
        }
        if (phb_gradechannel_already != null){
            phb_gradechannel_already.setBackgroundResource(0);
        }
        channelFragment = null;
    }

    @Override
    public void play(VivaPlayerFeedView feedView,VivaVideo vivaVideo){
        // Ignored when no fragment has been created yet.
        if (channelFragment != null){
            channelFragment.play(feedView,vivaVideo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait first shows the standard rows and topView; for XGZ it then hides the standard
        // rows again and shows the XGZ pair, so the order of these calls matters. Landscape hides
        // every header row, including topView, leaving only the content area.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            topLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.VISIBLE);
            topView.setVisibility(View.VISIBLE);
            if (type == CompeteConfig.XGZ_TYPE){
                topLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                xgz_topLayout.setVisibility(View.VISIBLE);
                xgz_groupLayout.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            topLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            if (type == CompeteConfig.XGZ_TYPE){
                topLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
                xgz_topLayout.setVisibility(View.GONE);
                xgz_groupLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While VideoHelper's static flag says the feed video is fullscreen, back asks the
        // fragment to leave fullscreen and the screen stays open.
        if (channelFragment != null  && VideoHelper.isFeedFullScreen){
            channelFragment.zoomIn();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Launch helper; the type passed here is the extra onCreate reads into the type field.
     */
    public static void invoke(Context context, int type){
        Intent intent = new Intent(context,PhbGradeChannelActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
}
