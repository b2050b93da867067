/*
 * Renders one tile for an AlbumSet and reports taps on it to an OnOperateRecordListener. setData
 * stores the set, its collected flag and the listener, then picks a look by the set's item type:
 * an add tile, one of three counter tiles with an icon and a capped number, or a cover tile with
 * title, magazine labels and a count badge. The click and long-click listeners registered at
 * construction read those stored fields when the tap happens. Until setData runs, mListener is
 * null and taps are ignored. setItemWidthAndHeight resizes only the inner container, not this
 * view.
 */
package viva.reader.recordset.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.glideutil.GlideUtil;
import viva.reader.recordset.bean.AlbumSet;
import viva.reader.util.StringUtil;

/**
 * 记录集的item
 */

public class RecordSetItemLayout extends LinearLayout{
    /**
     * Used for inflation and for the cover image request in setData.
     */
    private Context mContext;
    private View mRootView;
    private ImageView mCoverIv, mPurchaseMagLabelIv,mMagLabelIv;
    private TextView mTitleTv;
    private RelativeLayout mRlItem,mNumberLayout;
    private ImageView mIvAdd, mIvCollection;
    private TextView mTvAddText,mTVCollectionText,mTVCollectionNum;
    private TextView mNumberTv;//展示文章集合个数的TextView
    /**
     * The set bound by the last successful setData; handed back unchanged to onDelete and onOpen.
     */
    private AlbumSet mAlbumSet;
    /**
     * Copied from albumSet.getItemType(). Both the click handler and setData branch on it: 1 add,
     * 2 collected articles, 3 short video, 4 offline downloads, anything else a cover tile.
     */
    private int mItemType;
    /**
     * Set by setData; it gates deletion on long press and is inverted to give onOpen's isSelf
     * argument.
     */
    private boolean mIsCollect = false;
    private OnOperateRecordListener mListener;
    private long mDownMillis = 0;
    private int mStartX;
    private int mStartY;
    private boolean mHasDeleteOpen = false;

    public RecordSetItemLayout(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public RecordSetItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews(){
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Null-parent inflation; with no LayoutParams supplied, addView below falls back to this
        // LinearLayout's default params.
        mRootView = layoutInflater.inflate(R.layout.layout_record_set_item, null);
        mRlItem = (RelativeLayout) mRootView.findViewById(R.id.rl_layout_record_set_item);
        mCoverIv = (ImageView) mRootView.findViewById(R.id.iv_cover);
        mPurchaseMagLabelIv = (ImageView) mRootView.findViewById(R.id.iv_mag_purchase_label);
        mMagLabelIv = (ImageView) mRootView.findViewById(R.id.iv_mag_label);
        mNumberLayout = (RelativeLayout)mRootView.findViewById(R.id.layout_number);
        mNumberTv = (TextView)mRootView.findViewById(R.id.tv_number);
        mTitleTv = (TextView) mRootView.findViewById(R.id.tv_title);

        mIvAdd = (ImageView) mRootView.findViewById(R.id.iv_layout_record_set_item_add);
        mTvAddText = (TextView) mRootView.findViewById(R.id.tv_layout_record_set_item_add_text);
        mIvCollection = (ImageView)mRootView.findViewById(R.id.iv_layout_record_set_item_collection);
        mTVCollectionText = (TextView)mRootView.findViewById(R.id.tv_layout_record_set_item_collection_text);
        mTVCollectionNum = (TextView)mRootView.findViewById(R.id.tv_layout_record_set_item_collection_num);

        // Registered once on the whole item rather than on inner views, so the full tile is the
        // target and rebinding with setData changes behaviour without re-registering.
        setOnClickListener(mClickListener);
        setOnLongClickListener(mOnLongClickListener);

        addView(mRootView);
    }

    private OnLongClickListener mOnLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Deletion is offered only for collected items of type 0. Returning true in every case
            // consumes the long press, so no click follows it even when nothing is deleted.
            if(mIsCollect && mListener != null && mItemType == 0){
                mListener.onDelete(mAlbumSet);
            }
            return true;
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // For type 0 the second argument is !mIsCollect, so a collected set opens with isSelf
            // false and an own set with true; item types outside 0–4 do nothing.
            if(mListener != null) {
                if (mItemType == 1) {
                    mListener.onAdd();
                } else if (mItemType == 0) {
                    mListener.onOpen(mAlbumSet, !mIsCollect);
                }else if(mItemType == 2){//收藏的文章列表
                    mListener.onOpenCollectionList();
                }else if(mItemType == 4){//离线文章
                    mListener.onOpenDownloadMagazine();
                }else if(mItemType == 3){//短视频
                    mListener.onOpenShortVideo();
                }
            }
        }
    };

    // 移动阈值 50px，长按 1500ms，点击阈值 10px
    private OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mDownMillis = System.currentTimeMillis();
                mStartX = (int) event.getX();
                mStartY = (int) event.getY();
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                if (Math.abs(mStartX - event.getX()) < 50.0F && Math.abs(mStartY - event.getY()) < 50.0F) {
                    if (System.currentTimeMillis() - mDownMillis > 1500L) {
                        if (mIsCollect && !mHasDeleteOpen && mListener != null) {
                            mListener.onDelete(mAlbumSet);
                            mHasDeleteOpen = true;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (System.currentTimeMillis() - mDownMillis > 1500L) {
                    if (Math.abs(mStartX - event.getX()) < 50.0F && Math.abs(mStartY - event.getY()) < 50.0F) {
                        if (!mHasDeleteOpen && mIsCollect && mListener != null) {
                            mListener.onDelete(mAlbumSet);
                        }
                    }
                } else {
                    if (Math.abs(mStartX - event.getX()) < 10.0F && Math.abs(mStartY - event.getY()) < 10.0F) {
                        if (mListener != null) {
                            mListener.onOpen(mAlbumSet, !mIsCollect);
                        }
                    }
                }
                mHasDeleteOpen = false;
                return true;
            }
            return false;
        }
    };
    /**
     * 设置宽高
     * @param width
     * @param height
     */
    public void setItemWidthAndHeight(int width,int height){
        // The cast requires mRlItem's parent in the inflated layout to be a LinearLayout; any
        // other parent type would make it throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mRlItem.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        mRlItem.setLayoutParams(layoutParams);
    }

    /**
     * 设置数据
     * @param albumSet
     */
    public void setData(AlbumSet albumSet, boolean isCollect, OnOperateRecordListener listener, Typeface tf){
        // A null set returns before any field changes, so the tile keeps its previous data,
        // listener and appearance.
        if(albumSet == null){
            return;
        }
        mAlbumSet = albumSet;
        mIsCollect = isCollect;
        mListener = listener;
        mTitleTv.setTypeface(tf);
        mItemType = albumSet.getItemType();
        // Add tile: only the add icon and text show, on a light grey background; cover, labels,
        // count and title are hidden.
        if(mItemType == 1){
            mIvAdd.setVisibility(VISIBLE);
            mTvAddText.setVisibility(View.VISIBLE);
            mRlItem.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
            mCoverIv.setVisibility(GONE);
            mMagLabelIv.setVisibility(View.GONE);
            mNumberLayout.setVisibility(GONE);
            mTitleTv.setVisibility(GONE);
        }else if (mItemType == 2){ //收藏的文章
            mIvCollection.setVisibility(VISIBLE);
            mIvCollection.setImageResource(R.drawable.collection_article_list_icon);
            mTVCollectionText.setVisibility(VISIBLE);
            mTVCollectionText.setText(R.string.me_collection_article_str);
            mTVCollectionNum.setVisibility(VISIBLE);
            int collectionArticleNum = albumSet.getCollectionArticleNum();
                // Counts are capped for display, and -1 shows as "-", e.g. 12000 shows "9999" and
                // 42 shows "42".
                if (collectionArticleNum > 9999) {
                    collectionArticleNum = 9999;
                }
                mTVCollectionNum.setText(
                        collectionArticleNum == -1 ? "-" : String.valueOf(collectionArticleNum));
            mRlItem.setBackgroundColor(getResources().getColor(R.color.color_f5a855));
            mCoverIv.setVisibility(GONE);
            mMagLabelIv.setVisibility(GONE);
            mNumberLayout.setVisibility(GONE);
            mTitleTv.setVisibility(GONE);
        }else if(mItemType == 4){
            mIvCollection.setVisibility(VISIBLE);
            mIvCollection.setImageResource(R.drawable.collection_download_img);
            mTVCollectionText.setVisibility(VISIBLE);
            mTVCollectionText.setText(R.string.me_download_list_str);
            mTVCollectionNum.setVisibility(VISIBLE);
            // Same 9999 cap as the collected-articles tile, but the number is printed as is, with
            // no "-" case.
            int collectionArticleNum = albumSet.getCollectionArticleNum();
            if (collectionArticleNum > 9999) {
                collectionArticleNum = 9999;
            }
            mTVCollectionNum.setText("" + collectionArticleNum);
            mRlItem.setBackgroundColor(getResources().getColor(R.color.color_666666));
            mCoverIv.setVisibility(GONE);
            mMagLabelIv.setVisibility(GONE);
            mNumberLayout.setVisibility(GONE);
            mTitleTv.setVisibility(GONE);
        }else if(mItemType == 3){
            mIvCollection.setVisibility(VISIBLE);
            mIvCollection.setImageResource(R.drawable.collection_short_video_img);
            mTVCollectionText.setVisibility(VISIBLE);
            mTVCollectionText.setText(R.string.me_my_short_video_str);
            mTVCollectionNum.setVisibility(VISIBLE);
            // The short-video tile reuses the collection icon, text and number views with its own
            // image, label and background colour.
            int collectionArticleNum = albumSet.getCollectionArticleNum();
            if (collectionArticleNum > 9999) {
                collectionArticleNum = 9999;
            }
            mTVCollectionNum.setText("" + collectionArticleNum);
            mRlItem.setBackgroundColor(getResources().getColor(R.color.color_79B5d7));
            mCoverIv.setVisibility(GONE);
            mMagLabelIv.setVisibility(GONE);
            mNumberLayout.setVisibility(GONE);
            mTitleTv.setVisibility(GONE);
        }
        else {
            // Every item type not handled above, including 0, lands here: add and counter views
            // are hidden and the cover layout is restored, undoing what an earlier binding of
            // another type may have set.
            mIvCollection.setVisibility(GONE);
            mTVCollectionText.setVisibility(GONE);
            mTVCollectionNum.setVisibility(GONE);
            mIvAdd.setVisibility(GONE);
            mTvAddText.setVisibility(GONE);

            mRlItem.setBackgroundColor(getResources().getColor(R.color.color_e9e9e9));
            mCoverIv.setVisibility(VISIBLE);
            mMagLabelIv.setVisibility(View.VISIBLE);
            mNumberLayout.setVisibility(VISIBLE);
            mTitleTv.setVisibility(VISIBLE);
            // The cover is requested through GlideUtil from albumSet.getImg() into mCoverIv.
            GlideUtil.loadImage(mContext, albumSet.getImg(), 0, R.color.color_e9e9e9, mCoverIv, null);
            // Type 2 marks a magazine (per the comment). The purchase label shows only when the
            // price is non-empty and parses above zero, e.g. "3.5" shows it and "0" hides it.
            if(albumSet.getType() == 2){//杂志
                mMagLabelIv.setVisibility(View.VISIBLE);

                String price = albumSet.getPrice();
                if(!StringUtil.isEmpty(price) && Double.parseDouble(price) > 0){
                    mPurchaseMagLabelIv.setVisibility(View.VISIBLE);
                }else{
                    mPurchaseMagLabelIv.setVisibility(View.GONE);
                }

            }else{
                mPurchaseMagLabelIv.setVisibility(View.GONE);
                mMagLabelIv.setVisibility(GONE);
            }

            // A null or empty title is shown as an empty string.
            mTitleTv.setText(StringUtil.isEmpty(albumSet.getTitle()) ? "" : albumSet.getTitle());

            // Counts above 99 are shortened, e.g. 150 shows "99+" and 7 shows "7".
            if(albumSet.getCount() > 99){
                mNumberTv.setText("99+");
            }else {
                mNumberTv.setText("" + albumSet.getCount());
            }
            // The badge is hidden only when the count is zero or negative and the set is a
            // magazine; other sets keep it, showing "0" or the negative number.
            if(albumSet.getCount() <= 0){
                if(albumSet.getType() == 2){
                    mNumberLayout.setVisibility(View.GONE);
                }else{
                    mNumberLayout.setVisibility(View.VISIBLE);
                }
            }else{
                mNumberLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 打开回调接口
     */
    public interface OnOperateRecordListener{
        /**
         * 添加文章集合
         */
        void onAdd();

        /**
         * 删除文章集合
         */
        void onDelete(AlbumSet albumSet);

        /**
         * 打开文章集合
         * @param albumSet
         * @param isSelf
         */
        void onOpen(AlbumSet albumSet, boolean isSelf);
        /**
         * 打开收藏文章列表
         */
        void onOpenCollectionList();
        /**
         * 下载杂志列表
         */
        void onOpenDownloadMagazine();

        /**
         * Fired when a type-3 tile is clicked.
         */
        void onOpenShortVideo();
    }
}
