/*
 * Shows the student class fragment inside activity_has_pay_cotent under a back bar whose title
 * comes from the optional "courseName" intent extra. No presenter is used.
 */
package viva.reader.classlive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.home.fragment.ClassStudentClassFragment;
import viva.reader.util.AppUtil;
import viva.reader.util.StringUtil;

public class ClassHasPayActivity extends NewBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_has_pay);

        Intent intent = getIntent();
        String courseName = null;
        if (intent != null) {
            courseName = intent.getStringExtra("courseName");
        }
        ((ImageView) findViewById(R.id.class_video_top_back_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView timeTextView = (TextView) findViewById(R.id.class_video_top_back_text);
        // An empty or missing course name leaves the layout's default title text in place.
        if (!StringUtil.isEmpty(courseName)) {
            timeTextView.setText(courseName);
        }
        // When the activity is recreated, the fragment manager restores the earlier fragment, so
        // adding it only on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            AppUtil.addFrament(R.id.activity_has_pay_cotent, getSupportFragmentManager(), ClassStudentClassFragment.invoke(), false);
        }

    }

    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void setStatusbarPaddingTop() {
    }
}
