/*
 * Runs a step-by-step test flow: fragments are swapped into freetest_content while a four-step
 * progress bar of circles, connector lines and labels is lit in green to match. The selector
 * fragment is added on creation. The message fragment is added by invokeFreetestMessageFragment.
 * The finish fragment is added when an upload-success event arrives over EventBus. Both back paths
 * first pass through AppUtil.back. Once the flow has left the current fragment, showBackDiaLog
 * decides whether a confirmation dialog comes before finish() or the activity closes directly.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.classlive.fragment.FreetestFinishFragment;
import viva.reader.classlive.fragment.FreetestMessageFragment;
import viva.reader.classlive.fragment.FreetestSelectorFragment;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.recordset.fragment.RecordSetDialog;
import viva.reader.util.AndroidUtil;
import viva.reader.util.AppUtil;

public class ClassFreeTestActivity extends NewBaseFragmentActivity {

    private FreetestSelectorFragment freetestSelectorFragment;
    private ImageView circle1,circle2,circle3,circle4;
    /**
     * Connector views around each step circle; the first and fourth "up"/"down" lines are locals
     * in initView because only their layout size is set.
     */
    private ImageView line1Dwon,line2Dwon,line2Up,line3Dwon,line3Up,line4Up;
    private TextView textView1,textView2,textView3,textView4;
    private FrameLayout freetest_content;
    private TextView freetest_topbar_text;
    /**
     * Public so other code can reach it; it is disabled whenever a later fragment is pushed and
     * re-enabled on back.
     */
    public TextView freetest_next;
    private LinearLayout loading;
    /**
     * True while the test is in progress, so leaving asks for confirmation;
     * invokeFreetestFinishFragment clears it so a completed test closes without the dialog.
     */
    private boolean showBackDiaLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freetest);
        initView();
        // Registration is paired with the unregister in onDestroy; without it onEvent never
        // receives the upload-success event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    private void initView() {
        findViewById(R.id.class_video_top_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppUtil.back returns false, this only re-enables freetest_next and stays on
                // the screen. Unlike onBackPressed, it does not show the topbar text again or
                // restore the selector's visible hint.
                if (!AppUtil.back(getSupportFragmentManager())) {
                    if (freetest_next != null){
                        freetest_next.setEnabled(true);
                    }
                    return;
                }
                if (showBackDiaLog){
                    // Dialog type 16 with no album data; only its right button finishes the
                    // activity, so dismissing it otherwise keeps the user in the flow.
                    RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 16, null,
                            new RecordSetDialog.OnDialogRightButtonListener() {
                                @Override
                                public void onClickRightButton(AlbumSet albumSet) {
                                    finish();
                                }
                            });
                } else {
                    finish();
                }

            }
        });
        ImageView line1Up = (ImageView) findViewById(R.id.freetest_selector_one_line_up);
        line1Dwon = ((ImageView) findViewById(R.id.freetest_selector_one_line_down));
        line2Up = ((ImageView) findViewById(R.id.freetest_selector_two_line_up));
        line2Dwon = ((ImageView) findViewById(R.id.freetest_selector_two_line_down));
        line3Up = ((ImageView) findViewById(R.id.freetest_selector_three_line_up));
        line3Dwon = ((ImageView) findViewById(R.id.freetest_selector_three_line_down));
        line4Up = ((ImageView) findViewById(R.id.freetest_selector_four_line_up));
        ImageView line4Dwon = ((ImageView) findViewById(R.id.freetest_selector_four_line_down));
        circle1 = (ImageView) findViewById(R.id.freetest_selector_one);
        circle2 =(ImageView) findViewById(R.id.freetest_selector_two);
        circle3 = (ImageView) findViewById(R.id.freetest_selector_three);
        circle4 = (ImageView) findViewById(R.id.freetest_selector_four);
        textView1 = (TextView) findViewById(R.id.freetest_selector_one_text);
        textView2 = (TextView) findViewById(R.id.freetest_selector_two_text);
        textView3 = (TextView) findViewById(R.id.freetest_selector_three_text);
        textView4 = (TextView) findViewById(R.id.freetest_selector_four_text);
        loading = (LinearLayout) findViewById(R.id.signup_loading);
        freetest_topbar_text = (TextView) findViewById(R.id.freetest_topbar_text);
        freetest_content = (FrameLayout) findViewById(R.id.freetest_content);
        freetest_next = (TextView) findViewById(R.id.freetest_next);
        // Each connector line spans half of one of the four step slots
        int width = (VivaApplication.config.getWidth() - AndroidUtil.dip2px(this, 62.665f))/4/2;
        // Integer division truncates at each step. For example, a 1080 px screen minus a 188 px
        // margin gives 892/4 = 223, then 223/2 = 111 px. All eight lines share this one 1 dp-high
        // params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, AndroidUtil.dip2px(this,1));
        line1Up.setLayoutParams(params);
        line2Up.setLayoutParams(params);
        line3Up.setLayoutParams(params);
        line4Up.setLayoutParams(params);
        line1Dwon.setLayoutParams(params);
        line2Dwon.setLayoutParams(params);
        line3Dwon.setLayoutParams(params);
        line4Dwon.setLayoutParams(params);
        // Must run after the step views are bound, since it selects line1Dwon, line2Up, circle1
        // and colours textView1.
        invokeFreetestSelectorFragment();
        freetest_topbar_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arguments -1L and 1 are passed to ClassProductListActivity unchanged.
                ClassProductListActivity.invoke(ClassFreeTestActivity.this,-1L,1);
            }
        });
    }

    /**
     * Keeps a reference to the selector fragment so onBackPressed can set its visible hint when
     * the back stack empties. The last addFrament argument is false here and true for both later
     * fragments.
     */
    private void invokeFreetestSelectorFragment(){
        freetestSelectorFragment = FreetestSelectorFragment.invoke();
        AppUtil.addFrament(R.id.freetest_content, getSupportFragmentManager(), freetestSelectorFragment, false);

        line1Dwon.setSelected(true);
        line2Up.setSelected(true);
        circle1.setSelected(true);

        textView1.setTextColor(Color.parseColor("#1aac1b"));
        showBackDiaLog = true;
    }

    /**
     * Lights steps one and two. The topbar text is hidden here and shown again in onBackPressed
     * once the back stack count returns to 0.
     */
    public void invokeFreetestMessageFragment(int type){
        freetest_next.setEnabled(false);
        AppUtil.addFrament(R.id.freetest_content, getSupportFragmentManager(), FreetestMessageFragment.invoke(type), true);

        line1Dwon.setSelected(true);
        line2Up.setSelected(true);
        circle1.setSelected(true);
        circle2.setSelected(true);

        textView1.setTextColor(Color.parseColor("#1aac1b"));
        textView2.setTextColor(Color.parseColor("#1aac1b"));
        showBackDiaLog = true;
        freetest_topbar_text.setVisibility(View.GONE);
    }

    /**
     * Reached from onEvent after a successful upload. It lights the connector lines through step
     * four and colours all four labels.
     */
    public void invokeFreetestFinishFragment(){
        freetest_next.setEnabled(false);
        AppUtil.addFrament(R.id.freetest_content, getSupportFragmentManager(),FreetestFinishFragment.invoke(), true);
        line1Dwon.setSelected(true);
        line2Up.setSelected(true);

        line2Dwon.setSelected(true);
        line3Up.setSelected(true);

        line3Dwon.setSelected(true);
        line4Up.setSelected(true);

        circle1.setSelected(true);
        circle2.setSelected(true);

        textView1.setTextColor(Color.parseColor("#1aac1b"));
        textView2.setTextColor(Color.parseColor("#1aac1b"));
        textView3.setTextColor(Color.parseColor("#1aac1b"));
        textView4.setTextColor(Color.parseColor("#1aac1b"));
        // From here on, back skips the confirmation dialog and falls through to
        // super.onBackPressed().
        showBackDiaLog = false;
    }

    @Override
    public void onBackPressed() {
        if (!AppUtil.back(getSupportFragmentManager())) {
            if (freetest_next != null){
                freetest_next.setEnabled(true);
            }
            // Only when no entries remain, meaning the selector is showing again, is the selector
            // marked visible and the topbar text restored.
            if (AppUtil.getBackStackEntryCount(getSupportFragmentManager()) == 0){
                if (freetestSelectorFragment != null){
                    freetestSelectorFragment.setUserVisibleHint(true);
                }
                 freetest_topbar_text.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (showBackDiaLog){
            RecordSetDialog.newInstance().showView(getSupportFragmentManager(), 16, null,
                    new RecordSetDialog.OnDialogRightButtonListener() {
                        @Override
                        public void onClickRightButton(AlbumSet albumSet) {
                            finish();
                        }
                    });
            return;
        }
        // Reached only after the finish fragment has cleared showBackDiaLog.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops the fragment reference so onBackPressed's null check skips it after destruction.
        freetestSelectorFragment = null;
    }

    @Subscribe
    public void onEvent(VivaApplicationEvent evt){
        // Ignores null events and any ID other than CLASS_RECORD_FREETEST_UPLOAD_SUCCESS.
        if (evt == null){
            return;
        }
        if (evt.getEventId() == VivaEventID.CLASS_RECORD_FREETEST_UPLOAD_SUCCESS ){
            invokeFreetestFinishFragment();
        }
    }

    public static void invoke(Context context){
        Intent intent = new Intent(context,ClassFreeTestActivity.class);
        context.startActivity(intent);
    }
}
