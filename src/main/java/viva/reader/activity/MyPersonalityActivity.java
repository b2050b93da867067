/*
 * Shows a screen whose content depends on an integer TYPE extra. Type 4 adds a TopicFragment with
 * argument type 1, type 5 adds one with argument type 2, and any other value leaves the container
 * empty under the title bar. invoke builds the intent that carries that extra, and the back button
 * finishes the activity.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.fragment.topic.TopicFragment;
import viva.reader.util.AppUtil;

public class MyPersonalityActivity extends BaseFragmentActivity implements
        OnClickListener {
    private Button back;
    private TextView title;
    TopicFragment mTopicFragment;
    /**
     * Is -1 when the intent lacks the TYPE extra, or stays 0 if there is no intent. Neither value
     * matches a case, so no fragment is added.
     */
    private int mType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations suppresses the default transition as this screen opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_mypersonality);
        back = (Button) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        if (getIntent() != null) {
            mType = getIntent().getIntExtra("TYPE", -1);
        }
        // The fragment's own "type" argument is a separate code from the TYPE extra: extra 4 maps
        // to 1 and extra 5 maps to 2.
        switch (mType) {
        case 4:
            title.setText("我的关注");
            TopicFragment topicFragment = new TopicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            topicFragment.setArguments(bundle);
            AppUtil.addFrament(R.id.mypersonality_container_fl,
                    getSupportFragmentManager(), topicFragment, false);
            break;

        case 5:
            title.setText("我的话题");
            // Only the type-5 fragment is kept in a field. The type-4 one exists only as a local
            // reference.
            mTopicFragment = new TopicFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putInt("type", 2);
            mTopicFragment.setArguments(bundle1);
            AppUtil.addFrament(R.id.mypersonality_container_fl,
                    getSupportFragmentManager(), mTopicFragment, false);
            break;
        }
    }

    /**
     * The type passed here becomes the TYPE extra read in onCreate, so only 4 or 5 produce
     * content.
     */
    public static void invoke(Context context, int type) {
        Intent intent = new Intent(context, MyPersonalityActivity.class);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the back button.
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        }
    }
}
