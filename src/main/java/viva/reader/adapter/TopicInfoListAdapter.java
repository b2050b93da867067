/*
 * Flattens a list of topic blocks into one mixed row list, mData, and renders it in a ListView.
 * The list holds three kinds of rows: whole TopicBlock rows for block-level templates, TopicItem
 * rows expanded from other blocks, and String[] title rows. resetData and the appendData overloads
 * build the list, and getItemViewType maps each row's template to a view type. getView has
 * GetViewTypeUtil build the view, then attaches click listeners according to the template. The
 * adapter keeps the last banner gallery, the last Template232View and the last video ad view so
 * the host can drive their timers and loops. When the topic id is "174785", count, view type and
 * view all go through a separate paired path.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.solnorix.view.AdFocusView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.R;
import viva.reader.home.activity.ChangDuFragmentActivity;
import viva.reader.home.activity.VipActivity;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.template_view.AdBaseTemplateView;
import viva.reader.template_view.Template232View;
import viva.reader.template_view.Template245View;
import viva.reader.template_view.Template246View;
import viva.reader.template_view.Template247View;
import viva.reader.util.GetViewTypeUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.TopicItemClickUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.Template101View;
import viva.reader.widget.TipGallery;

/**
 * 专题列表适配器 包括banner大图
 */
public class TopicInfoListAdapter extends BaseAdapter {

    public static final int GAOYUAN_WIDTH_VERSION_1 = 720;

    /**
     * Rows in display order, where each adapter position indexes this list directly. Elements are
     * TopicBlock, TopicItem, or String[] title rows holding {text, template, id, url} plus a fifth
     * slot with the topic id. Anything passed to setStudentHomePagemData is also added as is.
     */
    private ArrayList<Object> mData;
    /**
     * The most recently built Template232View. startLoop, stopLoop and release act only on this
     * one view.
     */
    private Template232View mTemp232;
    Context mContext;
    /**
     * Passed to GetViewTypeUtil and to every click handler, and copied into slot 4 of five-slot
     * title rows. The value "174785" switches getCount, getItemViewType and getView to the paired
     * path.
     */
    private String mTopicInfoId;
    private GetViewTypeUtil viewTypeUtil;
    /**
     * Holds the same array instances that were added to mData, so resetTopTitleData can remove
     * them again. Arrays use identity equality, which is why it must be the same objects.
     */
    private List<Object> topTitleData;
    /**
     * Created lazily on the first getItemViewType call.
     */
    private ViewTypeGenerator viewTypeGenerator;
    /**
     * Defaults to false, and only the four-argument constructor sets it. While it is false, no
     * String[] title rows are generated from blocks.
     */
    private boolean isShowTitle;


    private static final String TAG = "viva.reader.adapter.TopicInfoListAdapter";
    /**
     * The banner gallery taken from the last 101/201 block view. It is cleared by
     * cancelBannerTimer.
     */
    private Gallery mGallery = null;
    private View mFeedView = null; //广告视图

    /**
     * Leaves isShowTitle false, so blocks never produce title rows. If items is null, mData stays
     * null and getCount returns 0.
     */
    public TopicInfoListAdapter(Context context, List<TopicBlock> items, String topicInfoId) {
        mContext = context;
        this.mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicInfoId);
        resetData(items);
    }

    /**
     * The fields are assigned before resetData because resetData reads isShowTitle and
     * mTopicInfoId while building title rows.
     */
    public TopicInfoListAdapter(Context context, List<TopicBlock> items, String topicInfoId, boolean showTitle) {
        mContext = context;
        this.isShowTitle = showTitle;
        this.mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicInfoId);
        resetData(items);
    }

    /**
     * Opens the item through TopicItemClickUtil as a non-banner click, then marks it read. The
     * context check matters because release() sets mContext to null.
     */
    private View.OnClickListener getOnClickListener(final TopicItem topicItem, final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);
                }
                if (topicItem != null) {
                    topicItem.setIsread(true);
                }
            }
        };
    }

    /**
     * Always returns false, so the long press is not consumed.
     */
    private View.OnLongClickListener getOnItemLongClickListener(TopicItem topicItem, final int position) {

        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }


    /**
     * Used for the top banner gallery. Ad banner views handle their own click. Every other item is
     * opened as a banner click, with the gallery row id cast to int passed as the position.
     */
    private AdapterView.OnItemClickListener getOnItemClickListener(final boolean isBanner) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read before the ad check, although the ad branch does not use it.
                TopicItem item = (TopicItem) parent.getItemAtPosition(position);

                if (view.getId() == R.id.adBannerViewId) {
                    ((AdFocusView)view).handlerClick(false,-1,-1,-1,-1);
                }else{
                    if (mContext != null) {
                        TopicItemClickUtil.onFocusClick(item, mContext, (int) id, true, mTopicInfoId);
                    }
                }
            }
        };
    }

    /**
     * Appends to the end using the same expansion rules as resetData, but with a smaller set of
     * block templates. A block with a template outside the switch is expanded into its items.
     * Example: a block with name "X", template 10010 and two items, with titles shown, adds
     * ["X","10010",id,url], then item1, then item2. Unlike resetData, it does not reset the
     * timeline position.
     */
    public void appendData(List<TopicBlock> items, boolean insertAtEnd) {
        if (mData == null) {
            mData = new ArrayList<Object>();
            // This only reserves capacity; the list still grows past 500.
            mData.ensureCapacity(500);
        }
        if (items == null) {
            return;
        }
        for (TopicBlock tb : items) {
            if (tb == null) {
                continue;
            }

            // A name row is produced only for template 10010, as refl decides, and only when
            // titles are shown and the name is non-empty.
            if (tb.getName() != null && !"".equals(tb.getName()) && isShowTitle && refl(tb.getTemplate())) {
                String[] title = new String[4];
                title[0] = tb.getName();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                mData.add(title);
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }

            // A title row needs a non-empty title, at least one item, and a template from
            // reflTitle; a block with a null item list gets no title row. The fifth slot
            // carries the topic id.
            if (tb.getTitle() != null && !"".equals(tb.getTitle()) && tb.getTopicItems() != null && tb.getTopicItems().size() > 0 && isShowTitle && reflTitle(tb.getTemplate())) {
                String[] title = new String[5];
                title[0] = tb.getTitle();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                title[4] = mTopicInfoId;

                mData.add(title);
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }


            // Each case group decides whether the whole block becomes one row or is dropped. The
            // default case expands the block into its items.
            switch (tb.getTemplate()
                    ) {
                case 101:
                case 201:
                case 208:
                case 713:
                    mData.add(tb);
                    break;
                case 225:
                case 238:
                case 239:
                    mData.add(tb);
                    break;
                case 227:
                case 232:
                case 240:
                case 242:
                case 243:
                case 248:
                case 249:
                case 251:
                case 253:
                case 257:
                case 255:
                case 258:
                case 259:
                case 260:
                case 263:
                case 264:
                case 266:
                case 267:
                case 271:
                case 273:
                case 274:
                case 275:
                case 276:
                    // These block-level templates are skipped entirely when they have no items.
                    if (tb.getTopicItems() != null && tb.getTopicItems().size() > 0) {
                        mData.add(tb);
                    }
                    break;
                case 20005:
                    // Like the group above, this case skips a block with no item list.
                    if (tb.getTopicItems() != null && tb.getTopicItems().size() > 0) {
                        mData.add(tb);
                    }
                    break;
                // The block itself is not kept. Each non-null item becomes its own row, and that
                // item's template later decides its view type.
                default://其它模板
                    ArrayList<TopicItem> topicItemList = tb.getTopicItems();
                    if (topicItemList != null) {
                        for (int i = 0, size = topicItemList.size(); i < size; i++) {
                            TopicItem ti = topicItemList.get(i);
                            if (ti != null) {
                                mData.add(ti);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * If the block is itself a row, the first equal entry is removed. Otherwise the block was
     * expanded, so each of its items is removed instead. Title rows generated for the block stay
     * in the list.
     */
    public void removeSelfData(TopicBlock topicBlock) {
        if (mData != null && mData.contains(topicBlock)) {
            mData.remove(topicBlock);
        } else {
            if (topicBlock != null && topicBlock.getTopicItems() != null) {
                for (TopicItem item : topicBlock.getTopicItems()) {
                    removeTopicAdData(item);
                }
            }
        }
    }

    /**
     * Removes the first entry that equals the item. It does nothing if no entry matches.
     */
    public void removeTopicAdData(TopicItem topicItem) {
        if (mData != null) {
            mData.remove(topicItem);
        }
    }

    /**
     * Matches against slot 0, the displayed text, and removes only the first match. Title rows of
     * both four and five slots qualify.
     */
    public void removeTopicTitle(String titleId) {
        for (int i = 0; i < mData.size(); i++) {
            Object obj = mData.get(i);
            if (obj instanceof String[]) {
                String[] title = (String[]) obj;
                if (titleId.equals(title[0])) {
                    mData.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Inserts at startPosition and advances it after each insert, so rows keep the input order.
     * Example: inserting blocks A then B at position 2 places A's rows from index 2 onward, with
     * B's rows directly after them.
     */
    public void appendData(List<TopicBlock> items, int startPosition) {
        if (mData == null) {
            mData = new ArrayList<Object>();
            mData.ensureCapacity(500);
        }
        if (items == null) {
            return;
        }
        // A start past the end falls back to the head of the list. For example, size 3 with
        // startPosition 5 inserts from index 0.
        if (mData.size() < startPosition) {
            startPosition = 0;
        }
        for (TopicBlock tb : items) {
            if (tb == null) {
                continue;
            }

            if (tb.getName() != null && !"".equals(tb.getName()) && isShowTitle && refl(tb.getTemplate())) {
                String[] title = new String[4];
                title[0] = tb.getName();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                mData.add(startPosition, title);
                startPosition++;
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }

            // Unlike the other builders, the item list is not checked for null here before its
            // size is read.
            if (tb.getTitle() != null && !"".equals(tb.getTitle()) && tb.getTopicItems().size() > 0 && isShowTitle && reflTitle(tb.getTemplate())) {
                String[] title = new String[5];
                title[0] = tb.getTitle();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                title[4] = mTopicInfoId;

                mData.add(startPosition, title);
                startPosition++;
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }
            switch (tb.getTemplate()
                    ) {
                case 101:
                case 201:
                case 208:
                    // In this overload, 101/201/208 blocks need at least one item, while 713 is
                    // handled separately and inserted unconditionally.
                    if (tb.getTopicItems().size() > 0) {
                        mData.add(startPosition, tb);
                        startPosition++;
                    }
                    break;
                case 225:
                case 238:
                case 239:
                    mData.add(startPosition, tb);
                    startPosition++;
                    break;
                case 227:
                case 232:
                case 240:
                case 242:
                case 243:
                case 248:
                case 249:
                case 251:
                case 253:
                case 257:
                case 255:
                case 258:
                case 259:
                case 260:
                case 263:
                case 264:
                case 266:
                case 267:
                case 271:
                case 273:
                case 274:
                case 275:
                case 276:
                    if (tb.getTopicItems() != null && tb.getTopicItems().size() > 0) {
                        mData.add(startPosition, tb);
                        startPosition++;
                    }
                    break;
                case 713:
                    mData.add(startPosition, tb);
                    startPosition++;
                    break;
                case 20005:
                    // This case appends at the end of the list and does not advance startPosition.
                    if (tb.getTopicItems().size() > 0) {
                        mData.add(tb);
                    }
                    break;
                default://其它模板
                    ArrayList<TopicItem> topicItemList = tb.getTopicItems();
                    if (topicItemList != null) {
                        for (int i = 0, size = topicItemList.size(); i < size; i++) {
                            TopicItem ti = topicItemList.get(i);
                            if (ti != null) {
                                mData.add(startPosition, ti);
                                startPosition++;
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * With null items the current rows are left untouched. Otherwise mData is replaced by a fresh
     * list. topTitleData is not cleared here, so it keeps title rows from earlier loads until
     * resetTopTitleData runs.
     */
    public void resetData(List<TopicBlock> items) {
        if (items == null) {
            return;
        }

        // Called only when a rebuild actually happens, and before any rows are added.
        if (viewTypeUtil != null) {
            viewTypeUtil.resetTimeLinePosition();
        }

        mData = new ArrayList<Object>();
        mData.ensureCapacity(500);
        for (TopicBlock tb : items) {
            if (tb == null) {
                continue;
            }

            ArrayList<TopicItem> topicItemList;
            if (tb.getName() != null && !"".equals(tb.getName()) && isShowTitle && refl(tb.getTemplate())) {
                String[] title = new String[4];
                title[0] = tb.getName();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                mData.add(title);
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }

            if (tb.getTitle() != null && !"".equals(tb.getTitle()) && tb.getTopicItems() != null && tb.getTopicItems().size() > 0 && isShowTitle && reflTitle(tb.getTemplate())) {
                String[] title = new String[5];
                title[0] = tb.getTitle();
                title[1] = String.valueOf(tb.getTemplate());
                title[2] = String.valueOf(tb.getId());
                title[3] = tb.getUrl();
                title[4] = mTopicInfoId;
                mData.add(title);
                if (topTitleData == null) {
                    topTitleData = new ArrayList<Object>();
                }
                topTitleData.add(title);
            }
            switch (tb.getTemplate()
                    ) {
                // This builder has the widest set of whole-block templates: it adds 10009, 216 and
                // 217, which the append overloads expand into items instead.
                case 101:
                case 201:
                case 208:
                case 10009:
                case 713:
                    mData.add(tb);
                    break;
                case 216:
                case 217:
                    mData.add(tb);
                    break;
                case 225:
                case 238:
                case 239:
                    mData.add(tb);
                    break;
                case 227:
                case 232:
                case 240:
                case 242:
                case 243:
                case 248:
                case 249:
                case 251:
                case 253:
                case 257:
                case 255:
                case 258:
                case 259:
                case 260:
                case 263:
                case 264:
                case 266:
                case 267:
                case 271:
                case 273:
                case 274:
                case 275:
                case 276:
                        if (tb.getTopicItems() != null && tb.getTopicItems().size() > 0) {
                            mData.add(tb);
                        }
                    break;
                // A 20005 block is kept here even when it has no items.
                case 20005:
                    mData.add(tb);
                    break;
                default:
                    topicItemList = tb.getTopicItems();
                    if (topicItemList != null) {
                        for (int i = 0, size = topicItemList.size(); i < size; i++) {
                            TopicItem ti = topicItemList.get(i);
                            if (ti != null) {
                                mData.add(ti);
                            }
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Appends raw objects without converting them. An object that is not a block, item or String[]
     * gets the base view type and renders as an empty View.
     */
    public void setStudentHomePagemData( ArrayList<Object>  objList) {
        if (mData == null) {
            mData = new ArrayList<Object>();
            mData.ensureCapacity(500);
        }
        if (objList != null ) {
            mData.addAll(objList);
        }
    }

    /**
     * 在指定位置插入广告专题
     *
     * @param o     广告专题
     * @param index 插入位置
     */
    public void appendAdData(TopicBlock o, int index) {
        // Inserts only when index is below the current size. An index equal to the size, meaning
        // the end of the list, is rejected, so nothing can be added to an empty list this way.
        if (o != null && index < mData.size()) {
            mData.add(index, o);
        }
    }

    /**
     * Uses the same index rule as appendAdData.
     */
    public void appendVideoData(TopicItem o, int index) {
        if (o != null && index < mData.size()) {
            mData.add(index, o);
        }
    }

    /**
     * Does nothing while mData is null, unlike appendData, which creates the list. A nonzero
     * templete overwrites each item's template in place, and that new value then drives
     * getItemViewType and getView.
     */
    public void appendTopicItemData(ArrayList<TopicItem> topicItems, int templete) {
        if (mData == null || topicItems == null) {
            return;
        }
        for (TopicItem item : topicItems) {
            if (item != null) {
                if (templete != 0) {
                    item.setTemplate(templete);
                }
                mData.add(item);
            }
        }
    }

    /**
     * Adds a five-slot title row at the end. It is not recorded in topTitleData, so
     * resetTopTitleData will not remove it.
     */
    public void appendStringData(String data, int dataType, long id, String url) {
        String[] title = new String[5];
        title[0] = data;
        title[1] = String.valueOf(dataType);
        title[2] = String.valueOf(id);
        title[3] = url;
        title[4] = mTopicInfoId;
        mData.add(title);
    }

    /**
     * Does not notify the list; cleanData does the same clearing and then notifies.
     */
    public void clearData() {
        if (mData != null) {
            mData.clear();
        }
    }


    @Override
    public int getCount() {
        if (mData == null) {
            return 0;
        }
        //该专题每行显示两条数据
        if ( String.valueOf(174785).equals(mTopicInfoId)) {
            // Paired layout: the count is the list size halved, rounded up. Example: 5 rows give
            // 5/2 + 5%2 = 2 + 1 = 3 list positions.
            int temCount = mData.size();
            int oCount = mData.size() / 2;

            return temCount % 2 + oCount;
        }
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row directly at this index, even on the paired path.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; the banner click handler passes it on as a position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value returned by getItemViewType to lie between 0 and this
        // count minus one.
        return 97;
    }

    @Override
    public int getItemViewType(int position) {
        if (viewTypeGenerator == null) {
            viewTypeGenerator = new ViewTypeGenerator();
        }

        // On the paired path every position shares one view type.
        if ( String.valueOf(174785).equals(mTopicInfoId)) {
            return viewTypeGenerator.reGenViewType(10011);
        }

        // A block is typed by its own template, an item by the item's template, and every String[]
        // shares the type for 107. Templates not listed here, and unknown objects, fall back to
        // BaseAdapter's type 0.
        Object obj = mData.get(position);
        if (obj instanceof TopicBlock) {
            TopicBlock item = (TopicBlock) obj;
            int template = item.getTemplate();
            switch (template
                    ) {
                case 101:
                case 201:
                case 208:
                case 216:
                case 217:
                case 225:
                case 227:
                case 232:
                case 238:
                case 239:
                case 240:
                case 242:
                case 243:
                case 248:
                case 249:
                case 251:
                case 253:
                case 255:
                case 257:
                case 258:
                case 259:
                case 260:
                case 263:
                case 264:
                case 266:
                case 267:
                case 271:
                case 273:
                case 274:
                case 275:
                case 276:
                case 713:
                case 10009:
                case 20005:
                    return viewTypeGenerator.reGenViewType(template);
                default:
                    break;
            }
        } else if (obj instanceof TopicItem) {
            int template = ((TopicItem) obj).getTemplate();
            switch (template
                    ) {
                case 102:
                case 119:
                case 121:
                case 136:
                case 141:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 152:
                case 153:
                case 154:
                case 160:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 226:
                case 228:
                case 229:
                case 230:
                case 231:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 241:
                case 244:
                case 245:
                case 246:
                case 247:
                case 250:
                case 252:
                case 254:
                case 262:
                case 265:
                case 268:
                case 269:
                case 270:
                case 272:
                case 277:
                case 20001:
                    return viewTypeGenerator.reGenViewType(template);
                default:
                    break;
            }
        } else if (obj instanceof String[]) {
            return viewTypeGenerator.reGenViewType(107);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ( String.valueOf(174785).equals(mTopicInfoId)) {
            return getViewChangPai(convertView, position);
        } else {
            return getViewSimple(position, convertView);
        }

    }

    /**
     * The whole list and the raw position are handed to GetViewTypeUtil, which builds the paired
     * view.
     */
    private View getViewChangPai(View convertView, int position) {
        return viewTypeUtil.get10011View(convertView, mData, position, mContext);
    }

    private View getViewSimple(int position, View convertView) {
        TopicBlock blocks = null;
        View view = null;
        if (mData.get(position) != null) {
            Object obj = mData.get(position);
            if (obj instanceof TopicBlock) {
                blocks = (TopicBlock) obj;
                int template = blocks.getTemplate();
                // When no recycled view is available for a banner, the previous gallery's timer is
                // cancelled and dropped before the new view is built.
                if (template == 101 || template == 201) {
                    if (convertView == null) {
                        cancelBannerTimer();
                    }
                }
                view = viewTypeUtil.getView(convertView, obj, template, position, mContext);
                switch (template
                        ) {
                    case 101:
                    case 201:
                        //给顶部banner中的gallery设置标志位和点击监听
                        Template101View targetBannerView = ((Template101View) view);
                        TipGallery tipGallery = targetBannerView.getTipGallery();
                        if (tipGallery != null) {
                            // Tags the gallery with the block id as a string.
                            tipGallery.setTag(String.valueOf(blocks.getId()));
                            tipGallery.setOnItemClickListener(getOnItemClickListener(true));
                            // Kept for stopBanner, startBanner and cancelBannerTimer. Only the
                            // latest banner view is tracked.
                            mGallery = tipGallery;
                        }
                        break;
                    case 208:
                        // Only the block's first item receives the click and long-click listeners.
                        if (blocks.getTopicItems() != null && blocks.getTopicItems().size() > 0) {
                            TopicItem topicItem = blocks.getTopicItems().get(0);
                            view.setOnClickListener(getOnClickListener(topicItem, position));
                            view.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        }
                        break;
                    case 232:
                        // Overwrites any earlier reference, so only the last 232 view built is
                        // looped.
                        mTemp232 = (Template232View) view;
                        break;
                    case 10009:
                        // Only video ad views are kept, for getAdFeedView.
                        if (view instanceof AdBaseTemplateView) {
                            if (((AdBaseTemplateView) view).isVideo()) {
                                mFeedView = view;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else if (obj instanceof TopicItem) {
                final TopicItem topicItem = (TopicItem) obj;
                int template = topicItem.getTemplate();
                view = viewTypeUtil.getView(convertView, obj, template, position, mContext);
                switch (template
                        ) {
                    // No listener is attached here for these templates.
                    case 143:
                    case 144:
                    case 145:
                    case 146:
                    case 152:
                    case 220:
                    case 236:
                        break;
                    case 136:
                    case 141:
                    case 149:
                    case 203:
                        // Does the same as getOnClickListener.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);
                                topicItem.setIsread(true);
                            }
                        });
                        break;
                    case 245:
                        if (view instanceof Template245View) {
                            ((Template245View) view).getDataPosition(mData, position, this);
                            view.setOnClickListener(getOnClickListener(topicItem, position));
                            view.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        }
                        break;
                    case 246:
                        if (view instanceof Template246View) {
                            ((Template246View) view).getDataPosition(mData, position, this);
                            view.setOnClickListener(getOnClickListener(topicItem, position));
                            view.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        }
                        break;
                    case 247:
                        if (view instanceof Template247View) {
                            ((Template247View) view).getDataPosition(mData, position, this);
                            view.setOnClickListener(getOnClickListener(topicItem, position));
                            view.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        }
                        break;
                    case 102:
                    case 119:
                    case 147:
                    case 148:
                    case 153:
                    case 154:
                    case 160:
                    case 202:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 209:
                    case 210:
                    case 211:
                    case 212:
                    case 218:
                    case 219:
                    case 221:
                    case 222:
                    case 223:
                    case 224:
                    case 226:
                    case 228:
                    case 229:
                    case 230:
                    case 231:
                    case 233:
                    case 234:
                    case 235:
                    case 237:
                    case 241:
                    case 244:
                    case 250:
                    case 252:
                    case 254:
                    case 265:
                    case 268:
                    case 277:
                        view.setOnClickListener(getOnClickListener(topicItem, position));
                        view.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    default:
                        break;
                }
            } else if (obj instanceof String[]) {
                // Title rows are built with template -1.
                view = viewTypeUtil.getView(convertView, obj, -1, position, mContext);
            }
        }
        // A null row, an unknown object type or a null view from the helper yields an empty View,
        // so the list never receives null.
        if (view == null) {
            return new View(mContext);
        }
        return view;
    }

    /**
     * Returns the last video ad view built, or null.
     */
    public View getAdFeedView(){
        return mFeedView;
    }

    /**
     * Only drops the reference; the view itself is untouched.
     */
    public void destoryFeedView(){
        mFeedView = null;
    }

    /**
     * 启动Template232View轮播
     */
    public void startLoop() {
        if (mTemp232 != null) {
            mTemp232.startLoop();
        }
    }

    /**
     * 停止Template232View轮播
     */
    public void stopLoop() {
        if (mTemp232 != null) {
            mTemp232.stopLoop();
        }
    }

    /*清空数据并刷新列表*/
    public void cleanData() {
        // Unlike clearData, this also notifies the list so it redraws as empty.
        if (mData != null) {
            mData.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Setting the context to null makes the click listeners skip opening items. mGallery and
     * mFeedView are left as they are.
     */
    public void release() {
        mContext = null;
        if (mTemp232 != null) {
            mTemp232.clearData();
            mTemp232 = null;
        }
    }

    /**
     * 关注或取消关注后的数据更新
     *
     * @param uid
     */
    public void changeGuanZhuStatus(long uid, boolean isSubscribed) {
        // Updates every item with a matching uid, both standalone items and items inside block
        // rows. For blocks, setOnly is stamped with the current time on each match. The list is
        // not notified.
        if (mData != null && mData.size() > 0) {
            for (Object object : mData) {
                if (object != null) {

                    if (object instanceof TopicBlock) {
                        TopicBlock tempItem = (TopicBlock) object;
                        ArrayList<TopicItem> topicItems = tempItem.getTopicItems();
                        if (topicItems != null && topicItems.size() > 0) {
                            for (TopicItem item : topicItems) {
                                if (item != null && item.getUid() == uid) {
                                    if (isSubscribed) {
                                        item.setSubscribed(1);
                                    } else {
                                        item.setSubscribed(0);
                                    }
                                    tempItem.setOnly(String.valueOf(System.currentTimeMillis()));
                                }
                            }
                        }
                    } else if (object instanceof TopicItem) {
                        TopicItem item = (TopicItem) object;
                        if (item.getUid() == uid) {
                            if (isSubscribed) {
                                item.setSubscribed(1);
                            } else {
                                item.setSubscribed(0);
                            }
                        }
                    }
                }
            }
        }
    }

    public void changeCommentNum(String aid) {
        // Increments the count on the first standalone item whose ext equals aid. Items inside
        // block rows are not searched.
        if (mData != null && mData.size() > 0) {
            for (Object object : mData) {
                if (object != null) {
                    if (object instanceof TopicItem) {
                        TopicItem item = (TopicItem) object;
                        if (StringUtil.isEmpty(item.getExt()))
                            continue;
                        if (item.getExt().equals(aid)) {
                            item.setCommentCount(item.getCommentCount() + 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 在列表中改变专辑评论数目
     *
     * @param id    专辑ID
     * @param count 评论数目
     */
    public void changeAkblCommentNum(long id, int count) {
        // Sets the count on the first standalone item with a matching id. Items inside block rows
        // are not searched.
        if (mData != null && mData.size() > 0) {
            for (Object object : mData) {
                if (object != null) {
                    if (object instanceof TopicItem) {
                        TopicItem item = (TopicItem) object;
                        if (id == item.getId()) {
                            item.setCommentCount(count);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy, so changes to it change the adapter's rows.
     */
    public ArrayList<Object> getmData(){
        return mData;
    }

    @Override
    public boolean isEmpty() {
        // Goes through getCount, so the halved paired count applies here.
        return (getCount() == 0);
    }

    public void stopBanner() {
        // Pauses the timer of the tracked banner gallery, if there is one.
        if (mGallery != null && mGallery instanceof TipGallery) {
            ((TipGallery) mGallery).stopTimer();
        }
    }

    public void cancelBannerTimer() {
        VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer()");
        // Cancels the timer and forgets the gallery. startBanner and stopBanner then do nothing
        // until a new banner view is built.
        if (mGallery != null && mGallery instanceof TipGallery) {
            VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer() -- timer is canceled");
            ((TipGallery) mGallery).cancelTimer();
            mGallery = null;
        }
    }

    public void startBanner() {
        // Restarts the timer of the tracked banner gallery, if there is one.
        if (mGallery != null && mGallery instanceof TipGallery) {
            ((TipGallery) mGallery).startTimer();
        }
    }


    public void resetTopTitleData() {
        // Skipped entirely when the context is either of these two activities. After release() the
        // context is null, so the removal goes ahead.
        if (mContext instanceof VipActivity || mContext instanceof ChangDuFragmentActivity) {
            return;
        }
        if (mData == null || topTitleData == null) {
            return;
        }
        // Removes the recorded title arrays by identity, then empties the record.
        for (Object obj : topTitleData) {
            mData.remove(obj);
        }
        topTitleData.clear();
    }

    /*返回url与itemClassId相同的标题所在位置，找不到时返回-1*/
    public int getCourseSortIndex(String itemClassId) {
        // Both four- and five-slot rows qualify, and rows with an empty slot 3 are skipped. The
        // first match wins.
        if (mData != null) {
            Object obj = null;
            for (int i = 0; i < mData.size(); i++) {
                obj = mData.get(i);
                if (obj instanceof String[]) {
                    String[] valArray = (String[]) obj;
                    if (valArray.length >= 4) {
                        if (!StringUtil.isEmpty(valArray[3]) && valArray[3].equals(itemClassId)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /*是否显示专题名称*/
    private boolean refl(int t) {
        // Only template 10010 produces a name row.
        return (t == 10010);
    }

    /*是否显示专题标题*/
    private boolean reflTitle(int t) {
        // Only these six templates produce a five-slot title row, and only when the block has
        // items.
        return (t == 250 || t == 252 || t == 265 || t == 270 || t == 272 || t == 275);
    }

    /**
     * Callback carrying the item and the new state as a boolean.
     */
    public interface OnCollectStateChangeLitener {
        public void onColectClick(TopicItem topicItem, boolean addstate);
    }



}
