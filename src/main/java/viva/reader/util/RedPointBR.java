/*
 * Receiver that keeps a message badge in sync. On the action
 * viva.reader.three_view_header_broadcast_final, a receiver built with msgFlag 5 adds the system
 * and dynamic message counts from the app config. It shows the total in redView1 and records in
 * saved tab state 4 whether the badge is showing. Other actions and other flags produce only log
 * output.
 */
package viva.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import viva.reader.app.VivaApplication;

public class RedPointBR extends BroadcastReceiver {
    private static final String TAG = "RedPointBR";
    private TextView redView1;
    private View     redView2;
    private int      msgFlag;


    public RedPointBR(TextView redView1,View redView2,int msgFlag) {
        super();
        this.redView1 = redView1;
        this.redView2 = redView2;
        this.msgFlag = msgFlag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VivaLog.d(TAG, "onReceive()");
        if (intent != null) {
            if ("viva.reader.three_view_header_broadcast_final".equals(intent.getAction())) {
                VivaLog.d(TAG, "flag: " + msgFlag + " sys: " + VivaApplication.config.getSysMsgCount()
                        + " dynamicMessageCount: " + VivaApplication.config.getDynamicMessageCount());
                // 5 is the only flag value this receiver acts on.
                if (msgFlag == 5) {
                    int count = VivaApplication.config.getSysMsgCount() + VivaApplication.config.getDynamicMessageCount();
                    if (count > 0) {
                        redView1.setVisibility(View.VISIBLE);
                        // A count of 1 to 9 is padded with spaces, so 7 shows as " 7 ". Counts
                        // from 10 to 99 show plainly, and 100 or more shows as "99+".
                        if (count <= 9) {
                            redView1.setText(" " + count + " ");
                        } else if (count <= 99) {
                            redView1.setText(count + "");
                        } else {
                            redView1.setText("99+");
                        }
                        // Tab state 4 is true while the badge is visible, and false when the total
                        // is zero or less.
                        VivaApplication.config.saveTabState(4, true);
                    } else {
                        redView1.setVisibility(View.GONE);
                        VivaApplication.config.saveTabState(4, false);
                    }
                }

            }
        }
    }
}
