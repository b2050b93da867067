/*
 * Promotion screen for an update. Tapping the gift image sets RESULT_OK and closes, and the share
 * button calls shareToWxFriends. WeixinReceiver, when it gets a broadcast, posts the same
 * result-and-finish step through mHandler.
 */
package viva.reader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;

/**项目更新活动页面*/
public class UpdateHuodongActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Created with the activity on the main thread, so work posted here runs on that thread.
     */
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_activity_layout);

        View right_togift = findViewById(R.id.gradence_last_item_togift_imageview);
        findViewById(R.id.sharedbutton).setOnClickListener(this);

        right_togift.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.gradence_last_item_togift_imageview:
                // The caller learns through RESULT_OK that the gift image was tapped.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.sharedbutton:
                shareToWxFriends();
                break;
        }
    }

    //微信分享
    private void shareToWxFriends() {
    }

    private class WeixinReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting moves setResult and finish from the broadcast callback onto mHandler's
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UpdateHuodongActivity.this.setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
