/*
 * Binds a SortAndTagBean to one category or tag cell: it shows the name, shows a hot badge when
 * the flag equals 1, and gives the cell a selected or unselected look. That look comes from the
 * type argument passed to getData. Data that is not a SortAndTagBean is ignored, and the pos
 * argument is not read.
 */
package viva.reader.member.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.member.bean.SortAndTagBean;
import viva.reader.template_view.BaseTemplateView;
import viva.reader.util.ViewSetDataUtil;

/**
 * 分类或标签项
 */
public class TemplateSortOrTagItemView extends BaseTemplateView {
    private ImageView hotView;
    private TextView sortOrTagName;
    private SortAndTagBean sortAndTagBean;
    private int type;
    public static final int TYPE_SORT = 0;
    public static final int TYPE_TAG = 1;

    public TemplateSortOrTagItemView(Context context) {
        super(context);
    }

    public TemplateSortOrTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateSortOrTagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        hotView = (ImageView)findViewById(R.id.hot_view);
        sortOrTagName = (TextView)findViewById(R.id.sort_or_tag_name);

    }

    @Override
    public void getData(Object data,int type, int pos) {
        if (data == null || !(data instanceof SortAndTagBean))
            return;
        sortAndTagBean= (SortAndTagBean) data;
        ViewSetDataUtil.setTextViewData(sortOrTagName,sortAndTagBean.getName(),"");

        // Only a flag of exactly 1 shows the badge; every other value hides it, so reused cells
        // never keep a stale badge.
        if(sortAndTagBean.isHotFlag()== 1){
            hotView.setVisibility(VISIBLE);
        }else {
            hotView.setVisibility(GONE);
        }
        // The type parameter hides the field of the same name, so this switch reads the argument.
        // 0 marks the cell selected with white text, and 1 unselected with dark text. Any other
        // value changes neither the selection nor the text color, so a reused cell keeps its
        // previous look.
        switch (type){
            case 0:
                sortOrTagName.setSelected(true);
                sortOrTagName.setTextColor(getResources().getColor(R.color.color_white));
                break;
            case 1:
                sortOrTagName.setSelected(false);
                sortOrTagName.setTextColor(getResources().getColor(R.color.color_333333));
                break;
        }
    }


    @Override
    public void onCreateAd() {

    }

    @Override
    public AdData getAData() {
        return null;
    }

    @Override
    public int getTemplateType() {
        return 0;
    }

    @Override
    public void onDetached() {
    }
}
