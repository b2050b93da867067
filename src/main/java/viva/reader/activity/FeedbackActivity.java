/*
 * Shows the feedback input screen: it sets the header text, puts a FeedBackInputFragment into the
 * feedback container, and passes the activity's results on to that fragment.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.me.FeedBackInputFragment;

public class FeedbackActivity extends BaseFragmentActivity {
    private Button btnReturn;
    private FeedBackInputFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView()
    {
        TextView title = (TextView) findViewById(R.id.me_center_title);
        title.setText("意见反馈");


        fragment = (FeedBackInputFragment) getSupportFragmentManager().findFragmentById(R.id.feedback);
        // After recreation the manager may already hold a restored instance, which is reused;
        // a new one is added only when none exists.
        if (fragment == null) {
            fragment = new FeedBackInputFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.feedback,fragment).commit();
        }

    }

    public static void invoke(Context context) {
        Intent mIntent = new Intent(context, FeedbackActivity.class);
        context.startActivity(mIntent);
    }
    /**
     * Results are handed to the fragment without calling super, so the fragment sees every request
     * code this activity receives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(fragment!=null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

    }

}
