/*
 * Draws group headers for a RecyclerView whose rows carry a parentName. A row that starts a new
 * group (the first row, or one whose name differs from the row before) gets a gap of one title
 * height above it, and onDraw fills that gap with a grey band and the group name. onDrawOver
 * paints a sticky band at the top for the group of the first visible row. When the next row starts
 * another group and the first visible row is nearly scrolled off, the band is shifted up so the
 * new header seems to push it away, and the group in view is reported to a
 * ChangeCategoryItemInterface. All three passes map adapter positions to mDatas indices by
 * subtracting the header view count.
 */
package viva.reader.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

import viva.reader.home.ChangeCategoryItemInterface;
import viva.reader.home.bean.MediaCategoryEntyItem;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

/**
 * <p>
 * ItemDecoration 装饰类实现分组
 * <p>
 * Recyclerview 实现分组与 listview 不同之处就是, 设置标题是交给子 item 去完成的, 这样尴尬了
 * 局部刷新就刷新不了标题, 标题只属于组内的第一个 item, 本来组就是一个整体, 因为 recyclerview
 * 的缓存机制不同. 所以我们需要用装饰类的偏移量去处理了
 */
public class FilterDecoration extends RecyclerView.ItemDecoration {


    private ArrayList<MediaCategoryEntyItem> mDatas; // 数据集源
    private Paint mPaint; // 画笔
    private Rect mBounds; // 文字矩形边界获支持测量文字的宽度
    /**
     * Height in pixels of each header band, 20dp converted at construction; for example, 40px at a
     * density of 2.0.
     */
    private int mTitleHeight; // 标题的高度

    private static int COLOR_TITLE_BG = Color.parseColor("#EEEEEE"); //标签的背景颜色
    private static int COLOR_TITLE_FONT = Color.parseColor("#666666"); //标签文字的颜色
    /**
     * Static, so constructing another decoration overwrites it. Each instance applies the value to
     * its own paint in the constructor.
     */
    private static int mTitleFontSize; //标签字体的大小
    /**
     * Number of adapter rows placed before mDatas, subtracted from every adapter position before
     * mDatas is indexed.
     */
    private  int mHeaderViewCount = 0  ;

    private ChangeCategoryItemInterface itemInterFace;

    public FilterDecoration(ArrayList<MediaCategoryEntyItem> datas, Context context , ChangeCategoryItemInterface itemInterFac) {
        mDatas = datas;
        mPaint = new Paint();
        mBounds = new Rect();

        mTitleHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
        mTitleFontSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(mTitleFontSize);
        mPaint.setAntiAlias(true); //防止锯齿

        itemInterFace = itemInterFac;
    }

    public void setItemInterFace (ChangeCategoryItemInterface itemInterFac) {
        itemInterFace = itemInterFac;
    }

    public  int getHeaderViewCount(){
        return mHeaderViewCount ;
    }

    public void setHeaderViewCount(int count ){
        this.mHeaderViewCount = count;
    }

    /**
     * Replaces the list used for all grouping decisions. The list is kept as given, not copied.
     */
    public void setmDatas(ArrayList<MediaCategoryEntyItem> datas) {
        this.mDatas = datas;
    }

    /**
     * 绘制Item附近的情况
     *
     * @param c      画布
     * @param parent RecyclerView
     * @param state  RecyclerView的状态
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int left = parent.getPaddingLeft(); //子 view 的左外边距
        int right = parent.getWidth() - parent.getPaddingRight(); //子 view 的右外边距

        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Rows outside mDatas, such as header rows before it or rows past its end, are
            // skipped.
            int position = params.getViewPosition()  - getHeaderViewCount();
            if(mDatas ==null || mDatas.isEmpty() || position >mDatas.size() -1 ||position < 0 )continue;
            if (position > -1) { //大于-1才有效
                if (position == 0) { //第一条数据必须绘制title
                    drawTitleArea(c, left, right, view, params, position );
                } else {
                    String compareData = mDatas.get(position).parentName; //当前
                    String lastComparesData = mDatas.get(position - 1).parentName; //上一个比较者
                    // A null name never gets a header, while a name that differs from a null
                    // predecessor does. This test matches getItemOffsets, so each band lands
                    // exactly in a reserved gap.
                    if ( compareData !=null && !compareData.equals(lastComparesData)) {
                        drawTitleArea(c, left, right, view, params,  position );
                    }
                }
            }
        }
    }


    /**
     * 偏移
     *
     * @param outRect 当前Item的偏移量，由父RecyclerView创建
     * @param view    有偏移量的子View
     * @param parent  子View所属的RecyclerView
     * @param state   RecyclerView的状态
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewPosition()  - getHeaderViewCount();
        if(mDatas ==null || mDatas.isEmpty() || position >mDatas.size() -1 ||position < 0 )return;
        if (position > -1) {
            if (position == 0) { //position = 0 ，第一条总是显示头部
                // Only the top offset is set. Rows that continue a group keep zero offsets and are
                // drawn flush.
                outRect.set(0, mTitleHeight, 0, 0);
            } else {
                String compareData = mDatas.get(position).parentName; //当前
                String lastDataName = mDatas.get(position - 1).parentName; //上一个比较者
                if (compareData != null && !compareData.equals(lastDataName)) {
                    //上个 item 的分组名跟当前 item 的不一样的话, 那当前是一个新组的 item, 需要设置偏移量
                    outRect.set(0, mTitleHeight, 0, 0);
                }
            }
        }
    }

    /**
     * 在 onDraw 里面绘制 item 分组时调用
     */
    private void drawTitleArea(Canvas c, int left, int right, View child, RecyclerView.LayoutParams params, int position ) {
        //绘制背景, 这里的背景只在标签上绘制, 需要根据每次 item 变化的位置去算 top 与 bottom, bottom 自然等于 top + title_height
        mPaint.setColor(COLOR_TITLE_BG);
        // The band covers the title height directly above the child's top margin, which is the gap
        // reserved by getItemOffsets.
        c.drawRect(left, child.getTop() - params.topMargin - mTitleHeight,
                right, child.getTop() - params.topMargin, mPaint);

        //绘制文本
        mPaint.setColor(COLOR_TITLE_FONT);

        String subTitle = mDatas.get(position).parentName; //当前

        if (subTitle!=null) {
            mPaint.getTextBounds(subTitle, 0, subTitle.length(), mBounds); //获取文字的边框
            // The baseline sits (titleHeight/2 - textHeight/2) above the band's bottom, which
            // centres the text vertically. With a 40px band and 16px text it is 12px up, so the
            // glyphs fill 12 to 28px of the band.
            c.drawText( subTitle , child.getPaddingLeft() , child.getTop() - params.topMargin - (mTitleHeight / 2 - mBounds.height() / 2), mPaint);
        }
    }

    /**
     * <p>
     * onDrawOver 绘制分组要覆盖住 item, 所以需要重新绘制
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Needs a LinearLayoutManager. The first visible adapter position minus the header count
        // gives the group whose name is pinned.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() - getHeaderViewCount();
        if(mDatas ==null || mDatas.isEmpty() || position >mDatas.size() -1 ||position < 0 )return;
        String currGroupName = mDatas.get(position).parentName;
        // An empty group name draws no sticky band at all.
        if(StringUtil.isEmpty(currGroupName)){
            return ;
        }
        // The first visible row's view decides whether the band gets pushed up.
        View child = parent.findViewHolderForPosition(position + getHeaderViewCount()).itemView;
        boolean flag = false;
        if (position + 1 < mDatas.size()) { //防止数组下标越界
            String nextGroupName = mDatas.get(position + 1).parentName; //第一个可见的 item 的下一个数据,也就是第二个可见的item
            if (currGroupName != null && !currGroupName.equals(nextGroupName)) {
                //当第一个可见 item 的不等于下一个 item 的时候, 说明此刻应该绘制"新组"的 title
                VivaLog.d("FilterDecoration", "onDrawOver() called with: c = [" + child.getTop());
                // The child's bottom (top plus height) falling below the title height means the
                // next group's header is reaching the top. Example: with a 40px title, top -20 and
                // height 50 give a bottom of 30, so the canvas moves up 10px.
                if (child.getHeight() + child.getTop() < mTitleHeight) {
                    c.save();
                    flag = true;
                    //当第一个可见的 item 在屏幕中还能显示的高度小于 title 高度的时候, 动态偏移画布, 这样就能实现"推"的效果.
                    c.translate(0, child.getHeight() + child.getTop() - mTitleHeight);
                    // While pushing, the next group is reported; otherwise the first visible row's
                    // group is reported. Nothing is reported while both rows share a group.
                    if ( itemInterFace != null) {
                        itemInterFace.getCategoryItem(nextGroupName);
                    }

                } else {
                    if ( itemInterFace != null) {
                        itemInterFace.getCategoryItem(currGroupName);
                    }
                }
            }
        }

        mPaint.setColor(COLOR_TITLE_BG);
        // Drawn after the rows, so the band covers whatever row lies under the top padding. Any
        // translation set above moves it upward.
        c.drawRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + mTitleHeight, mPaint);
        mPaint.setColor(COLOR_TITLE_FONT);
        mPaint.getTextBounds( currGroupName , 0, currGroupName.length(), mBounds); //获取文字的边框
        c.drawText(currGroupName, child.getPaddingLeft(),
                parent.getPaddingTop() + mTitleHeight - (mTitleHeight / 2 - mBounds.height() / 2), mPaint);
        //防止对其他地方产生影响, 用完 restore (对应 save )
        if(flag) {
            // Restores only when save was called above, keeping save and restore paired.
            c.restore();
        }
    }
}
