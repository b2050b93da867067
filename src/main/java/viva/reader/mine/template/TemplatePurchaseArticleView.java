/*
 * Binds one purchased-article row, showing the article title and its cover image. The views are
 * looked up in onFinishInflate and filled by getData(Object, int, int). The two other interface
 * overloads do nothing.
 */
package viva.reader.mine.template;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.recordset.bean.Article;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 * Function: 我的购买文章item 内容视图
 */

public class TemplatePurchaseArticleView extends LinearLayout implements TopicFragmentData {

    /**
     * Used only as the Glide context for the cover load.
     */
    private Context mContext;
    private ImageView ivCover;
    private TextView tvTitle;

    public TemplatePurchaseArticleView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplatePurchaseArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TemplatePurchaseArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        initView();
    }

    /**
     * Runs from onFinishInflate, so getData must only be called on an inflated row or the fields
     * are null.
     */
    private void initView() {
        ivCover = (ImageView) findViewById(R.id.iv_template_purchase_article_cover);
        tvTitle = (TextView) findViewById(R.id.tv_template_purchase_article_title);
    }

    @Override
    public void getData(Object object, int position, int headPos) {
        // Anything that is not an Article leaves the row as it was.
        if (object == null || !(object instanceof Article)) {
            return;
        }
        final Article article = (Article) object;
        tvTitle.setText(article.getTitle());
        // The login placeholder drawable is used for every cover, whatever the viewer's login
        // state.
        GlideUtil.loadImage(mContext, article.getImg(), 1f, R.drawable.me_default_img_login, ivCover, null);
    }

    /**
     * Empty body that only satisfies the TopicFragmentData interface.
     */
    @Override
    public void getData(Object object, Bundle bundle, LayoutInflater inflater, String nickName) {

    }

    @Override
    public void getData(Object object, ArticleCommentBar commentBar, XListView articleListView, int currentCommentBarHight, int position, boolean isBanner, int count, int size) {

    }
}
