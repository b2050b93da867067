/*
 * Binds the user's own Article list to rows with a cover, a title, a status label and a formatted
 * time. The status integer drives both the reported view type and which label, if any, is shown,
 * though every row inflates the same layout. Rows reuse views through a ViewHolder stored in the
 * view's tag.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.bean.Article;
import viva.reader.util.StringUtil;

public class CreateArticleListAdapter extends BaseAdapter {
    public final static int VIEW_TYPE_SHARE = 0;
    public final static int VIEW_TYPE_PUBLISH = 1;
    public final static int VIEW_TYPE_UPDATE = 2;
    public final static int VIEW_TYPE_CHECK = 3;

    private Context mContext;
    private List<Article> mArticles;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * The pattern gives month, day, hour and minute with no year; one formatter per adapter serves
     * every row.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public CreateArticleListAdapter(Context context, List<Article> articles) {
        mContext = context;
        mArticles = articles;
        // 42dp converted to pixels once and used as the target size for every cover load.
        mImageWidth = Utils.dip2px(mContext, 42);
        mImageHeight = Utils.dip2px(mContext, 42);
    }

    @Override
    public int getCount() {
        if (mArticles != null) {
            return mArticles.size();
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Status 2, 1, 4 and 6 map to the four view types. Any other status, an out-of-range
        // position or a null item falls back to VIEW_TYPE_SHARE, so the result stays within 0..3
        // as getViewTypeCount requires.
        if (mArticles != null && mArticles.size() > position && mArticles.get(position) != null) {
            int status = mArticles.get(position).getStatus();
            if (status == 2) {
                return VIEW_TYPE_SHARE;
            } else if (status == 1) {
                return VIEW_TYPE_PUBLISH;
            } else if (status == 4) {
                return VIEW_TYPE_UPDATE;
            } else if (status == 6){
                return VIEW_TYPE_CHECK;
            }
        }
        return VIEW_TYPE_SHARE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        if (mArticles != null && mArticles.size() > position) {
            return mArticles.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_create_article, null);
            viewHolder = new ViewHolder();
            viewHolder.mCoverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.mStatusTv = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.mDividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Read without a bounds check, so position must be below getCount; a null article returns
        // the view without binding.
        Article article = mArticles.get(position);
        if (article != null) {
            // loadImage runs in both branches with the default cover drawable, so a recycled cover
            // is always reloaded.
            if (!StringUtil.isEmpty(article.getImg())) {
                GlideUtil.loadImage(mContext, article.getImg(), 0.0F, R.drawable.ic_article_cover_detault, viewHolder.mCoverIv, mImageWidth, mImageHeight, null);
            } else {
                GlideUtil.loadImage(mContext, "", 0.0F, R.drawable.ic_article_cover_detault, viewHolder.mCoverIv, mImageWidth, mImageHeight, null);
            }

            int status = article.getStatus();
            // Statuses 6, 1 and 4 each show their own label; every other status, including 2,
            // hides the label with GONE so it takes no space.
            if (status == 6) {
                viewHolder.mStatusTv.setVisibility(View.VISIBLE);
                viewHolder.mStatusTv.setText("审核中");
            } else if (status == 1) {
                viewHolder.mStatusTv.setVisibility(View.VISIBLE);
                viewHolder.mStatusTv.setText("待发布");
            } else if (status == 4) {
                viewHolder.mStatusTv.setVisibility(View.VISIBLE);
                viewHolder.mStatusTv.setText("待更新");
            } else {
                viewHolder.mStatusTv.setVisibility(View.GONE);
            }
            if (!StringUtil.isEmpty(article.getTitle())) {
                viewHolder.mTitleTv.setText(article.getTitle());
            } else {
                viewHolder.mTitleTv.setText("");
            }
            // getTime's value must be a type SimpleDateFormat.format accepts, such as a Date or a
            // Number of milliseconds.
            String time = mSimpleDateFormat.format(article.getTime());
            viewHolder.mTimeTv.setText(time);
            // Hides the divider only under the last row.
            viewHolder.mDividerView.setVisibility(position != mArticles.size() - 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mCoverIv;
        TextView mTitleTv;
        TextView mStatusTv;
        TextView mTimeTv;
        View mDividerView;
    }
}
