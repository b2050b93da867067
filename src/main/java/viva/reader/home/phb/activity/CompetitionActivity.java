/*
 * Hosts the ranking home fragment for one competition, chosen by the "type" extra that invoke
 * writes and onCreate reads. CompeteConfig turns that value into the header title and the
 * competition id the fragment is built with. Video play and detail callbacks from the base
 * activity go straight to the fragment. The static VideoHelper.isFeedFullScreen flag decides
 * whether the title button and the back key ask the fragment to zoom in or close the activity.
 * Orientation changes show or hide the top bar.
 */
package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.fragment.PhbHomeFragment;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.AppUtil;
import viva.reader.util.VideoHelper;

public class CompetitionActivity extends NewBaseFragmentActivity{

    private View topBar;
    /**
     * Competition type from the "type" extra; it stays 0 when there is no intent or no extra.
     */
    private int competition;
    /**
     * Assigned at the end of onCreate; the click and back handlers call it without a null check,
     * so they rely on onCreate having finished.
     */
    private PhbHomeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        Intent intent = getIntent();
        if(intent != null)
            competition = intent.getIntExtra("type",0);
        ((TextView)findViewById(R.id.me_center_title)).setText(CompeteConfig.getCompetionName(competition));
        topBar = findViewById(R.id.competition_top_bar);
        findViewById(R.id.me_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fullscreen flag is a static shared by every screen that uses VideoHelper, so
                // it can be set by code outside this class.
                if(VideoHelper.isFeedFullScreen){
                    fragment.zoomIn();
                }else
                    finish();
            }
        });
        // CompeteConfig maps the competition type to the id the fragment loads; the false argument
        // is passed as given.
        int competeId = CompeteConfig.getCompeteId(competition,false);
        fragment = PhbHomeFragment.invoke(competeId);
        AppUtil.addFrament(R.id.competition_content, getSupportFragmentManager(), fragment,false);
    }

    /**
     * The "type" key must match the key onCreate reads, or the activity falls back to competition
     * 0.
     */
    public static void invoke(Context context, int competition){
        Intent intent = new Intent(context, CompetitionActivity.class);
        intent.putExtra("type",competition);
        context.startActivity(intent);
    }

    @Override
    public void play(VivaPlayerFeedView mVivaPlayerFeedView, VivaVideo vivaVideo) {
        // The null check lets the base class call this before onCreate has created the fragment.
        if(fragment != null)
            fragment.play(mVivaPlayerFeedView,vivaVideo);
    }

    @Override
    public void forwardDetail(int position, TopicItem topicItem) {
        if(fragment != null)
            fragment.forwardDetail(position,topicItem);
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides system UI (no target view) and the top bar. Portrait clears the shared
        // fullscreen flag and shows the bar again. Other orientations change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoHelper.hideSystemUi(this, null);
            topBar.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    public void onBackPressed() {
        // While the feed video is fullscreen, back asks the fragment to zoom in instead of leaving
        // the screen.
        if(VideoHelper.isFeedFullScreen)
            fragment.zoomIn();
        else
            super.onBackPressed();
    }
}
