/*
 * Shows a web page in a full-size CustomArticleWebView under a titled top bar. The URL and a title
 * type are both read from the launching Intent that invoke builds.
 */
package viva.reader.classlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.base.BasePresenter;
import viva.reader.base.NewBaseFragmentActivity;
import viva.reader.widget.CustomArticleWebView;

public class ClassContentActivity extends NewBaseFragmentActivity {

    private LinearLayout linearLayout;
    private CustomArticleWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_content);
        ImageView back = (ImageView) findViewById(R.id.class_video_top_back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.class_video_top_back_text);
        // Type 1 or 2 chooses the title; any other value, including the default -1 when the extra
        // is missing, keeps the layout's own title text.
        if (getIntent().getIntExtra("type",-1) == 1) {
            title.setText("课程重点");
        } else if (getIntent().getIntExtra("type",-1) == 2) {
            title.setText("查看乐谱");
        }

        linearLayout = (LinearLayout) findViewById(R.id.class_content_webivew_content);
        // The web view is created in code and loads the URL before it is added to the container
        // with match-parent width and height.
        webView = new CustomArticleWebView(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
        linearLayout.addView(webView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * No presenter is supplied for this screen.
     */
    @Override
    protected BasePresenter getPresenter() {
        return null;
    }

    /**
     * Detaches the web view from its container after the base teardown; the null checks cover a
     * destroy that happens before onCreate set both fields.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (linearLayout != null && webView != null){
            linearLayout.removeView(webView);
        }
    }

    @Override
    protected void setStatusbarPaddingTop() {

    }

    /**
     *
     * @param context
     * @param url
     * @param type 1 课程点重点 ,2乐谱
     */
    public static void invoke(Context context, String url, int type) {
        Intent intent = new Intent(context, ClassContentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

}
