/*
 * Binds a list of collected TopicItem entries to rows with a cover, title, source and corner
 * badges. Two integer fields of each item decide how its row looks. getConer picks the type badge
 * and whether a video status icon replaces the source text, and getStatus picks which status icon
 * that is. The reported view type depends on the item's style id and on a permission flag read
 * once in the constructor, while getView inflates the same layout for every row. Rows reuse views
 * through a ViewHolder kept in the view's tag.
 */
package viva.reader.recordset.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.LoginUtil;
import viva.reader.util.StringUtil;

public class CollectArticleListAdapter extends BaseAdapter {
    public final static int VIEW_TYPE_ARTICLE = 0;
    public final static int VIEW_TYPE_OTHERS = 1;


    private Context mContext;
    private List<TopicItem> mArticles = new ArrayList<TopicItem>();
    /**
     * Cover size in pixels: 42dp converted once at construction and passed to every image load.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Result of LoginUtil.isAuthorizedRecordSet, taken once in the constructor and left false when
     * the context is null; it is not read again later.
     */
    private boolean hasPermission = false;

    public CollectArticleListAdapter(Context context, List<TopicItem> articles) {
        mContext = context;
        // The caller's list is stored, not copied, so its changes appear after
        // notifyDataSetChanged.
        mArticles = articles;
        mImageWidth = Utils.dip2px(mContext, 42);
        mImageHeight = Utils.dip2px(mContext, 42);
        if (context != null) {
            hasPermission = LoginUtil.isAuthorizedRecordSet(context);
        }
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null items fall through to VIEW_TYPE_OTHERS instead of
        // throwing.
        if (mArticles != null && mArticles.size() > position && mArticles.get(position) != null) {
            int styleId = mArticles.get(position).getStypeid();
            // Only style ids 1 and 4 can give VIEW_TYPE_ARTICLE, and only when hasPermission is
            // true; e.g. style 4 without permission gives VIEW_TYPE_OTHERS.
            if (styleId == 1 || styleId == 4) {
                return hasPermission ? VIEW_TYPE_ARTICLE : VIEW_TYPE_OTHERS;
            }
        }
        return VIEW_TYPE_OTHERS;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null rather than throwing.
        if (mArticles != null && mArticles.size() > position) {
            return mArticles.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_collect_article, null);
            viewHolder = new ViewHolder();
            viewHolder.mCoverIv = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.mAuthorTv = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.mTitleTv = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.mTypeIv = (ImageView) convertView.findViewById(R.id.iv_type);
            viewHolder.mVideoStatusIv = (ImageView) convertView.findViewById(R.id.iv_video_status);
            viewHolder.mDividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this reads the list without a bounds check, so position must be below
        // getCount; a null item returns the view without binding.
        TopicItem article = mArticles.get(position);
        if (article != null) {
            // loadImage runs in both branches with the default cover drawable, so a recycled
            // ImageView is always reloaded instead of keeping the previous row's cover.
            if (!StringUtil.isEmpty(article.getImg())) {
                GlideUtil.loadImage(mContext, article.getImg(), 0.0F, R.drawable.ic_article_cover_detault, viewHolder.mCoverIv, mImageWidth, mImageHeight, null);
            } else {
                GlideUtil.loadImage(mContext, "", 0.0F, R.drawable.ic_article_cover_detault, viewHolder.mCoverIv, mImageWidth, mImageHeight, null);
            }
            // Empty text is set explicitly so a recycled row never keeps an old title; the source
            // line below follows the same rule.
            if (!StringUtil.isEmpty(article.getTitle())) {
                viewHolder.mTitleTv.setText(article.getTitle());
            } else {
                viewHolder.mTitleTv.setText("");
            }
            if (!StringUtil.isEmpty(article.getSource())) {
                viewHolder.mAuthorTv.setText(article.getSource());
            } else {
                viewHolder.mAuthorTv.setText("");
            }

            int coner = article.getConer();

            // Corner values 18 and 4 replace the source line with a status icon. Status 1, 20 and
            // 2 each pick their own icon, and any other status hides it. The source uses INVISIBLE
            // rather than GONE, so it keeps its space in the layout.
            if (coner == 18 || coner == 4) {
                viewHolder.mAuthorTv.setVisibility(View.INVISIBLE);
                viewHolder.mVideoStatusIv.setVisibility(View.VISIBLE);
                int status = article.getStatus();

                if (status == 1) {
                    viewHolder.mVideoStatusIv.setImageResource(R.drawable.ic_status_live);
                } else if (status == 20) {
                    viewHolder.mVideoStatusIv.setImageResource(R.drawable.ic_status_demand);
                } else if (status == 2) {
                    viewHolder.mVideoStatusIv.setImageResource(R.drawable.ic_status_prepared);
                } else {
                    viewHolder.mVideoStatusIv.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.mAuthorTv.setVisibility(View.VISIBLE);
                viewHolder.mVideoStatusIv.setVisibility(View.INVISIBLE);
            }

            // Each listed corner value picks one badge drawable, e.g. coner 5 shows
            // feed_zhuanti_anglemarker. Value 1 hides the badge so it takes no space, and any
            // unlisted value, such as 0, shows ic_article_tip_other.
            if (coner == 2) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.feed_magazine_anglemarker);
            } else if (coner == 5) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.feed_zhuanti_anglemarker);
            } else if (coner == 18 || coner == 4) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.ic_article_tip_video);
            } else if (coner == 3) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.ic_article_tip_album);
            } else if (coner == 15) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.feed_comic_anglemarker);
            } else if (coner == 101) {
                viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                viewHolder.mTypeIv.setImageResource(R.drawable.feed_recommend_anglemarker);
            } else {
                if (coner == 1) {
                    viewHolder.mTypeIv.setVisibility(View.GONE);
                } else {
                    viewHolder.mTypeIv.setVisibility(View.VISIBLE);
                    viewHolder.mTypeIv.setImageResource(R.drawable.ic_article_tip_other);
                }
            }
            // The divider is hidden only on the last row: with 3 items, rows 0 and 1 show it and
            // row 2 does not.
            viewHolder.mDividerView.setVisibility(position != mArticles.size() - 1 ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mCoverIv;
        TextView mTitleTv;
        TextView mAuthorTv;
        ImageView mTypeIv;
        ImageView mVideoStatusIv;
        View mDividerView;
    }
}
