/*
 * A ViewGroup that places one child in its top-right corner and one in its bottom-left corner,
 * picked by the location attribute in each child's LayoutParams. onMeasure sizes the top-right
 * child first, then gives the bottom-left child only the width and height left over. Its own size
 * is the sum of both children's spans in each axis. onLayout centers that pair as a block and pins
 * each child to its corner. Children with LOCATION_NONE are neither measured nor laid out.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.R;

public class CornerLayout extends ViewGroup{

    private static final String TAG = "CornerLayout";

    public CornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        View rightTopView = null;
        View leftBottomView = null;
        // Later children overwrite earlier ones, so this loop keeps the last child found for each
        // location. The casts require every child to carry this class's LayoutParams.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if(lp.location == LayoutParams.LOCATION_RIGHT_TOP){
                rightTopView = child;
            }else if(lp.location == LayoutParams.LOCATION_LEFT_BOTTOM){
                leftBottomView = child;
            }
        }
        // Either a LOCATION_RIGHT_TOP or a LOCATION_LEFT_BOTTOM child may be missing; a missing
        // one takes no space and is not laid out.
        LayoutParams leftLp = leftBottomView == null ? null : (LayoutParams)leftBottomView.getLayoutParams();
        LayoutParams rightLp = rightTopView == null ? null : (LayoutParams)rightTopView.getLayoutParams();
        int totalWidth = getSpanWidth(leftBottomView) + getSpanWidth(rightTopView);
        int totalHeight = getSpanHeight(leftBottomView) + getSpanHeight(rightTopView);
        // Half of the spare space goes on each side, which centers the pair. Example: measured
        // width 200, left span 60 and right span 80 give a total of 140, so paddingH is 30. It is
        // clamped at 0 when the children overflow.
        int paddingH = Math.max(0,(getMeasuredWidth() - totalWidth)/2);
        int paddingV = Math.max(0,(getMeasuredHeight() - totalHeight)/2);

        //右上角
        if (rightTopView != null) {
            // The child hangs from the right edge, inset by the centering padding and its right
            // margin, and sits at the top, inset by the padding and its top margin.
            int cl = getMeasuredWidth() - paddingH - rightLp.rightMargin - rightTopView.getMeasuredWidth();
            int cr = getMeasuredWidth() - paddingH - rightLp.rightMargin;
            int ct = paddingV + rightLp.topMargin;
            int cb = paddingV + rightLp.topMargin + rightTopView.getMeasuredHeight();
            rightTopView.layout(cl, ct, cr, cb);
        }

        //左下角
        if (leftBottomView != null) {
            // This is the mirror of the top-right case: the child is inset from the left edge and
            // from the bottom edge by the padding and its margins.
            int cl = paddingH + leftLp.leftMargin;
            int cr = paddingH + leftLp.leftMargin + leftBottomView.getMeasuredWidth();
            int ct = getMeasuredHeight() - paddingV - leftLp.bottomMargin - leftBottomView.getMeasuredHeight();
            int cb = getMeasuredHeight() - paddingV - leftLp.bottomMargin;
            leftBottomView.layout(cl, ct, cr, cb);
        }

    }

    private int getChildMeasureSpec(int childSize, int specSize){
        // MATCH_PARENT gets exactly the space offered and WRAP_CONTENT gets at most that space. A
        // fixed size is capped at the space offered, so childSize 300 with specSize 200 becomes
        // EXACTLY 200.
        if(childSize == LayoutParams.MATCH_PARENT || childSize == LayoutParams.FILL_PARENT){
            return MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.EXACTLY);
        }else if(childSize == LayoutParams.WRAP_CONTENT){
            return MeasureSpec.makeMeasureSpec(specSize, MeasureSpec.AT_MOST);
        }else{
            return MeasureSpec.makeMeasureSpec(Math.min(specSize, childSize), MeasureSpec.EXACTLY);
        }
    }

    private int getChildSpecForMode(int parentMode, int childSize, int specSize){
        if(parentMode == MeasureSpec.UNSPECIFIED){
            // Under an unbounded parent, a fixed size is measured exactly. MATCH_PARENT and
            // WRAP_CONTENT are negative constants, so they fall through to UNSPECIFIED with size
            // 0, and the leftover space is ignored.
            return childSize >= 0 ? MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return getChildMeasureSpec(childSize, specSize);
    }

    private int getSpanWidth(View child){
        if(child == null){
            return 0;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
    }

    private int getSpanHeight(View child){
        if(child == null){
            return 0;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        return lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
    }

    private int getMeasureSize(int measureSpecMode, int contentSize, int parentSpecSize){
        int finalSize = 0;
        // This follows the usual resolve rule: take the content size when unbounded, the smaller
        // of content and limit under AT_MOST, and the parent's size under EXACTLY.
        switch (measureSpecMode){
            case MeasureSpec.UNSPECIFIED:
                finalSize = contentSize;
                break;
            case MeasureSpec.AT_MOST:
                finalSize = Math.min(contentSize, parentSpecSize);
                break;
            case MeasureSpec.EXACTLY:
                finalSize = parentSpecSize;
                break;
        }
        return finalSize;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int parentHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int childCount = getChildCount();
        // 测量顺序: 第一遍量右上角的view 第二遍量左下角的view
        int childWidth = 0;
        int childHeight = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Only the first child with this location is considered. The break runs even when that
            // child is GONE, which ends the search and leaves that corner empty.
            if(lp.location != LayoutParams.LOCATION_RIGHT_TOP){
                continue;
            }
            if (child.getVisibility() != GONE) {
                int usedWidth = parentWidthSize - lp.leftMargin - lp.rightMargin;
                int usedHeight = parentHeightSize - lp.topMargin - lp.bottomMargin;
                child.measure(
                        getChildSpecForMode(parentWidthMode, lp.width, usedWidth),
                        getChildSpecForMode(parentHeightMode, lp.height, usedHeight));
                // The top-right child's margins and measured size are taken off both axes.
                // Example: width 400 with margins 10 and 10 leaves 380; a child 100 wide leaves
                // 280 for the bottom-left child, before its own margins.
                parentWidthSize = usedWidth - child.getMeasuredWidth();
                parentHeightSize = usedHeight - child.getMeasuredHeight();
                childWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                childHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
            break;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if(lp.location != LayoutParams.LOCATION_LEFT_BOTTOM){
                continue;
            }
            if (child.getVisibility() != GONE) {
                int usedWidth = parentWidthSize - lp.leftMargin - lp.rightMargin;
                int usedHeight = parentHeightSize - lp.topMargin - lp.bottomMargin;
                child.measure(
                        getChildSpecForMode(parentWidthMode, lp.width, usedWidth),
                        getChildSpecForMode(parentHeightMode, lp.height, usedHeight));
                childWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                childHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
            break;
        }
        // The content size is the sum of both spans in each axis, since the children sit
        // diagonally and never share a row or column. The parent's original sizes are read again
        // because the running sizes were reduced.
        int measureWidth = getMeasureSize(parentWidthMode, childWidth, MeasureSpec.getSize(widthMeasureSpec));
        int measureHeight = getMeasureSize(parentHeightMode, childHeight, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(measureWidth,measureHeight);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated from XML get this class's LayoutParams, which carry the location that
        // the measure and layout casts depend on.
        return new LayoutParams(getContext(), attrs);
    }


    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static final int LOCATION_NONE = 0;
        public static final int LOCATION_LEFT_BOTTOM = 1;
        public static final int LOCATION_RIGHT_TOP = 2;

        private int location;
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.getTheme().obtainStyledAttributes(attrs, R.styleable.CornerLayout, 0, 0);
            try {
                // Index 0 is the first attribute of the CornerLayout styleable. An unset attribute
                // gives LOCATION_NONE, so the child is ignored. The TypedArray is recycled even if
                // the read throws.
                location = a.getInt(0, LOCATION_NONE);
            } finally {
                a.recycle();
            }
        }
    }
}
