/*
 * Hosts one of several competition pages (a production list, liked works, follows, fans, votes or
 * profile editing), chosen by the "type" extra. The three invoke overloads fill different subsets
 * of extras, and onCreate reads each one with a default. It then sets the title and the record
 * entry's visibility, builds the fragment and places it in the container. After that, the activity
 * only routes events. Activity results, image compression results and permission results go to
 * EditMiracleInfoFragment. Video play and fullscreen back handling go to
 * PhbProductionListFragment, and only on the production list of a non-AKBL competition.
 */
package viva.reader.home.phb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.widget.VivaPlayerFeedView;

import java.util.List;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.phb.CompeteConfig;
import viva.reader.home.phb.fragment.EditMiracleInfoFragment;
import viva.reader.home.phb.fragment.MyVoteFragment;
import viva.reader.home.phb.fragment.PhbProductionListFragment;
import viva.reader.home.phb.fragment.ProductionListFragment;
import viva.reader.meta.Login;
import viva.reader.shortvideo.activity.VideoRecordActivity;
import viva.reader.util.AppUtil;
import viva.reader.util.PicChooseUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VideoHelper;

public class MyMiracleContainerActivity extends NewBaseFragmentActivity implements View.OnClickListener,
        PicChooseUtil.onCompressCompletedListener{

    /**
     * Values of the "type" extra; each one selects a branch of the switch in onCreate.
     */
    public final static int PAGE_TYPE_PRODUCTION_LIST = 0;
    public final static int PAGE_TYPE_MY_LIKE = 1;
    public final static int PAGE_TYPE_MY_FRIEND = 2;
    public final static int PAGE_TYPE_MY_FANS = 3;
    public final static int PAGE_TYPE_MY_VOTE = 4;
    public final static int PAGE_TYPE_EDIT_INFO = 5;
    public final static int PAGE_TYPE_GRADE_CHANNEL = 6;
    /**
     * Only the five-argument invoke sets this; it is handed to PhbProductionListFragment.
     */
    private boolean activityEnd;

    private RelativeLayout topBar;
    private ImageView backBtn;
    private TextView title;
    private Fragment fragment;
    private int type;
    private String uid;
    private int competitionType;
    private View recordProgressView;
    /**
     * Only the five-argument invoke sets this, and it defaults to 0. Like activityEnd, it is used
     * only when building PhbProductionListFragment.
     */
    private int canUpload;

    /**
     * No uid is passed here, so onCreate sets uid to "0" and compares that against the login id.
     */
    public static void invoke(Context context, int type, int competitionType) {
        Intent intent = new Intent(context, MyMiracleContainerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("competitionType", competitionType);
        context.startActivity(intent);
    }

    /**
     * The uid decides whose follows or fans are listed. It also decides whether the "my" or
     * "other" title is shown.
     */
    public static void invoke(Context context, int type, String uid, int competitionType) {
        Intent intent = new Intent(context, MyMiracleContainerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        intent.putExtra("competitionType", competitionType);
        context.startActivity(intent);
    }

    public static void invoke(Context context, int type, int competitionType ,int canUpload, boolean activityEnd) {
        Intent intent = new Intent(context, MyMiracleContainerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("competitionType", competitionType);
        intent.putExtra("canUpload",canUpload);
        intent.putExtra("activityEnd",activityEnd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_miracle_container);
        topBar = (RelativeLayout) findViewById(R.id.me_header);
        backBtn = (ImageView) findViewById(R.id.me_title);
        title = (TextView) findViewById(R.id.me_center_title);
        backBtn.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            uid = intent.getStringExtra("uid");
            // competitionType defaults to 1 here, while type defaults to 0, the production list
            // page.
            competitionType = intent.getIntExtra("competitionType", 1);
            canUpload = intent.getIntExtra("canUpload", 0);
            activityEnd = intent.getBooleanExtra("activityEnd",false);
        }
        // A missing or empty uid becomes "0", so the equals call below never runs on null.
        if (StringUtil.isEmpty(uid))
            uid = "0";
        // Compares text forms. With a login id of 42, a uid of "42" gives isMe true and the "my"
        // titles, and "0" gives the "other" titles.
        boolean isMe = uid.equals("" + Login.getLoginId(VivaApplication.getAppContext()));
        recordProgressView = findViewById(R.id.m_record_progress);
        recordProgressView.setOnClickListener(this);
        // The record entry starts hidden. Only the AKBL production list and the liked page make it
        // visible.
        recordProgressView.setVisibility(View.GONE);
        switch (type) {
            case PAGE_TYPE_PRODUCTION_LIST:
                // XGZ competitions get a fixed title; every other competition uses the string
                // resource.
                if(competitionType == CompeteConfig.XGZ_TYPE)
                    title.setText("我的展演作品");
                else
                    title.setText(getString(R.string.my_production_list_str));
                if(competitionType != CompeteConfig.AKBL_TYPE)
                    recordProgressView.setVisibility(View.GONE);
                else
                    recordProgressView.setVisibility(View.VISIBLE);
                // Non-AKBL competitions use PhbProductionListFragment, which takes canUpload and
                // activityEnd. It is also the only fragment that play and onBackPressed forward
                // to. AKBL uses ProductionListFragment with list kind 0.
                if (competitionType != CompeteConfig.AKBL_TYPE) {
                    fragment = PhbProductionListFragment.invokeFragment(competitionType, 0, canUpload,activityEnd);
                } else {
                    fragment = ProductionListFragment.invokeFragment(competitionType, 0);
                }
                break;
            case PAGE_TYPE_MY_LIKE:
                title.setText(getString(R.string.my_like_production_list_str));
                recordProgressView.setVisibility(View.VISIBLE);
                // The second argument follows the page: 0 for the production list, 1 here for
                // liked works, 2 for follows and 3 for fans. Follows and fans also pass the uid.
                fragment = ProductionListFragment.invokeFragment(competitionType, 1);
                break;
            case PAGE_TYPE_MY_FRIEND:
                if(isMe)
                    title.setText(getString(R.string.my_follow_str));
                else
                    title.setText(getString(R.string.other_follow_str));
                fragment = ProductionListFragment.invokeFragment(competitionType, 2, uid);
                break;
            case PAGE_TYPE_MY_FANS:
                if(isMe)
                    title.setText(getString(R.string.my_fans_str));
                else
                    title.setText(getString(R.string.other_fans_str));
                fragment = ProductionListFragment.invokeFragment(competitionType, 3, uid);
                break;
            case PAGE_TYPE_MY_VOTE:
                title.setText(getString(R.string.my_vote_str));
                fragment = MyVoteFragment.invokeFragment(competitionType);
                break;
            case PAGE_TYPE_EDIT_INFO:
                title.setText(getString(R.string.edit_info_str));
                fragment = EditMiracleInfoFragment.invokeFragment(competitionType, 0);
                break;
        }
        // Replaces, rather than adds, the single fragment, without animation; the false flag is
        // passed as given.
        AppUtil.replaceFrament_NoAnimation(R.id.container, getSupportFragmentManager(), fragment, false);
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.me_title) {
            // The activity closes only when AppUtil.back reports true for this fragment manager;
            // otherwise the tap is handled inside the fragment manager.
            if (AppUtil.back(getSupportFragmentManager()))
                finish();

        } else if (i == R.id.m_record_progress) {
            // The record entry opens the recorder with argument 1.
            VideoRecordActivity.invoke(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit-info fragment gets results forwarded from here; other fragments do not see
        // them through this method.
        if (fragment instanceof EditMiracleInfoFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompressCompleted(List<byte[]> datas, int fileType) {
        // Compressed image bytes from PicChooseUtil are ignored unless the edit-info fragment is
        // shown.
        if (fragment instanceof EditMiracleInfoFragment) {
            ((EditMiracleInfoFragment) fragment).onCompressCompleted(datas, fileType);
        }
    }

    @Override
    public void play(VivaPlayerFeedView mVivaPlayerFeedView, VivaVideo vivaVideo) {
        // Plays only when all three checks pass, which matches the branch in onCreate that builds
        // PhbProductionListFragment.
        if (fragment instanceof PhbProductionListFragment && type == PAGE_TYPE_PRODUCTION_LIST && !CompeteConfig.isAkblCompeteType(competitionType))
            ((PhbProductionListFragment) fragment).play(mVivaPlayerFeedView, vivaVideo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape sets the shared fullscreen flag and hides the header; portrait clears the
            // flag and shows it again.
            VideoHelper.isFeedFullScreen = true;
            topBar.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoHelper.isFeedFullScreen = false;
            topBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Same checks as play: zoom the player in only when this page owns it, and otherwise fall
        // back to normal back handling.
        if (VideoHelper.isFeedFullScreen && fragment instanceof PhbProductionListFragment && type == PAGE_TYPE_PRODUCTION_LIST && !CompeteConfig.isAkblCompeteType(competitionType))
            ((PhbProductionListFragment) fragment).zoomIn();
        else
            super.onBackPressed();
    }

    @Override
    public boolean customPermissionsGranted(int requestCode, int grantResultsLength, int denyCount) {
        // The fragment is told about the result, but the value returned is always the base class
        // result.
        if (fragment instanceof EditMiracleInfoFragment) {
            ((EditMiracleInfoFragment) fragment).customPermissionsGranted(requestCode, grantResultsLength, denyCount);
        }
        return super.customPermissionsGranted(requestCode, grantResultsLength, denyCount);
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }
}
