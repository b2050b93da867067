/*
 * Builds a header row of record-set entries from an inflated layout and forwards taps on those
 * entries to a registered OnOpenListener. Which entries are visible and clickable depends only on
 * whether the constructor context is a RecordSetListActivity. Inside that activity the sign, short
 * video and album entries are shown; in any other context only the article and favorite entries
 * are. setData fills each entry's label, adding a count only when that count is positive. onClick
 * routes each tap by view id to one listener callback, and taps do nothing until setListener
 * supplies a non-null listener.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.recordset.activity.RecordSetListActivity;

/**
 * 我的记录集的header
 */

public class RecordSetHeaderLayout extends LinearLayout implements View.OnClickListener{
    /**
     * Kept from the constructor: initViews tests it against RecordSetListActivity, and setData and
     * setMyData read string resources through it.
     */
    private Context mContext;
    private View mRootView;
    private TextView mArticleTv;
    private TextView mFavoriteTv;
    private TextView mMySignTv;
    private TextView mAlbumTv;
    private TextView mShortVideoTv;
    private OnOpenListener mListener;
    /**
     * Tappable entry rows whose view ids are the cases onClick switches on; the TextViews above
     * sit inside them and carry their labels.
     */
    private RelativeLayout myAlbumLayout,myArticleLayout,myFavoriteLayout,myCalenderSignLayout,shortVideoLayout;

    public RecordSetHeaderLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public RecordSetHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent discards the root's layout attributes from the XML, which
        // is why explicit LayoutParams are set before addView below.
        mRootView = layoutInflater.inflate(R.layout.layout_record_set_header, null);
        mArticleTv = (TextView) mRootView.findViewById(R.id.tv_article);
        mFavoriteTv = (TextView) mRootView.findViewById(R.id.tv_favorite);
        mMySignTv = (TextView) mRootView.findViewById(R.id.tv_calender_sign);
        mShortVideoTv = (TextView) mRootView.findViewById(R.id.tv_short_video);
        mAlbumTv = (TextView) mRootView.findViewById(R.id.tv_album);
        shortVideoLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_short_video);
        myArticleLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_my_article);
        myAlbumLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_my_album);
        myFavoriteLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_my_favorite);
        myCalenderSignLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_my_calender_sign);

        // The check is on the context object itself, so a context that wraps the activity rather
        // than being it falls into the else branch and gets the article/favorite variant.
        if(mContext instanceof RecordSetListActivity){
            myFavoriteLayout.setVisibility(View.GONE);
            myArticleLayout.setOnClickListener(this);
            myArticleLayout.setVisibility(View.GONE);
            myCalenderSignLayout.setOnClickListener(this);
            shortVideoLayout.setOnClickListener(this);
            myAlbumLayout.setOnClickListener(this);
        }else{
            myFavoriteLayout.setOnClickListener(this);
            myArticleLayout.setOnClickListener(this);
            myCalenderSignLayout.setVisibility(View.GONE);
            shortVideoLayout.setVisibility(View.GONE);
            myAlbumLayout.setVisibility(View.GONE);
        }
        // Full width and content height replace the root attributes lost by the null-parent
        // inflate, so the header spans its parent.
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mRootView);
    }

    /**
     * Each count is tested on its own: above zero, the formatted string receives the count as
     * text, so articleNum 5 formats record_set_article_num with "5"; zero or negative shows the
     * plain label. The sign entry falls back to setting_my_calendar rather than a record_set
     * string.
     */
    public void setData(int articleNum,int favoriteNum,int mySignNum,int shortVideoNum,int albumNum){
        if(articleNum > 0) {
            mArticleTv.setText(mContext.getResources().getString(R.string.record_set_article_num, "" + articleNum));
        }else{
            mArticleTv.setText(mContext.getResources().getString(R.string.record_set_article));
        }
        if(favoriteNum > 0) {
            mFavoriteTv.setText(mContext.getResources().getString(R.string.record_set_favorite_num, "" + favoriteNum));
        }else{
            mFavoriteTv.setText(mContext.getResources().getString(R.string.record_set_favorite));
        }
        if(mySignNum > 0){
            mMySignTv.setText(mContext.getResources().getString(R.string.record_set_sign_num, "" + mySignNum));
        }else{
            mMySignTv.setText(mContext.getResources().getString(R.string.setting_my_calendar));
        }
        if(shortVideoNum > 0){
            mShortVideoTv.setText(mContext.getResources().getString(R.string.record_set_short_video_num, "" + shortVideoNum));
        }else{
            mShortVideoTv.setText(mContext.getResources().getString(R.string.record_set_short_video));
        }
        if(albumNum > 0){
            mAlbumTv.setText(mContext.getResources().getString(R.string.record_set_album_num, "" + albumNum));
        }else{
            mAlbumTv.setText(mContext.getResources().getString(R.string.record_set_album));
        }

    }
    /**
     * Writes fixed labels to the article, favorite and sign entries only; the short video and
     * album labels keep whatever setData last wrote.
     */
    public void setMyData(int articleNum,int favoriteNum){
        mArticleTv.setText(mContext.getResources().getString(R.string.record_set_article_my));
        mFavoriteTv.setText(mContext.getResources().getString(R.string.record_set_favorite_my));
        mMySignTv.setText(mContext.getResources().getString(R.string.setting_my_calendar));
    }

    /**
     * Passing null is allowed; every branch of onClick checks for it before calling.
     */
    public void setListener(OnOpenListener listener){
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views whose ids are not listed fall through without any callback.
        switch (v.getId()){
            case R.id.layout_short_video:
                if (mListener != null) {
                    mListener.onOpenShortVideo();
                }
                break;
            case R.id.layout_my_calender_sign:
                if (mListener != null) {
                    mListener.onOpenSign();
                }
                break;
            case R.id.layout_my_article:
                if(mListener != null){
                    mListener.onOpenCreate();
                }
                break;
            case R.id.layout_my_album:
                if(mListener != null){
                    mListener.onOpenCreateAlbum();
                }
                break;
            case R.id.layout_my_favorite:
                if(mListener != null){
                    mListener.onOpenCollect();
                }
                break;
        }
    }

    /**
     * 打开回调接口
     */
    public interface OnOpenListener{
        /**
         * 打开文章集
         */
        void onOpenCreate();

        /**
         * Fired by a tap on the favorite entry.
         */
        void onOpenCollect();

        /**
         * Fired by a tap on the calendar-sign entry.
         */
        void onOpenSign();

        /**
         * Fired by a tap on the album entry.
         */
        void onOpenCreateAlbum();

        /**
         * Fired by a tap on the short-video entry.
         */
        void onOpenShortVideo();
    }
}
