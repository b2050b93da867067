/*
 * Maps pager positions to page kinds and indexes within the magazine. The constructors read the
 * catalog and page counts from the Zine and how many insert ads there are. buildItems then lays
 * out one list: catalog pages first, then the magazine pages (the first is the cover, the last is
 * the back cover), then at most one insert-page ad spliced in before a given magazine page. The
 * lookups by position read that list and send positions past the end to the last item;
 * mapPositionByPageNum goes the other way, from page number to position.
 */
package viva.reader.magazine;

import com.solnorix.model.AdData;

import java.util.ArrayList;

import viva.reader.meta.AdModel;

/**
 * 页面映射处理类
 */
public class PageMapping {

    public static final int TYPE_CATALOG = 1; // 目录页
    public static final int TYPE_ARTICLE = 2; // 普通文章页
    public static final int TYPE_COVER = 3; // 封面页
    public static final int TYPE_BACKCOVER = 4; // 封底页
    public static final int TYPE_INSERT_PAGE_AD = 7; // 插页广告
    private int catalogCount = 0;
    private int magPageCount = 0;
    private int insertAdCount = 0;
    private ArrayList<PageItem> items;
    private AdModel adModel;

    /**
     * List index where the ad was inserted; getItemCount compares it with the list size to tell
     * whether the insert happened.
     */
    int insertPosition = 0;

    /**
     * A positive insertAdCount places the first of adModel's insert page ads, as the constructor
     * below does.
     */
    public PageMapping(Zine mMagReader, int insertAdCount, AdModel adModel) {
        this.adModel = adModel;
        if (mMagReader != null) {
            catalogCount = mMagReader.getCatalogCount();
            magPageCount = mMagReader.getPageCount();
            // The ad count is kept only with a non-null reader; a positive count needs
            // adModel.insertPageAdList to hold at least one entry.
            this.insertAdCount = insertAdCount;
        }
        buildItems(mMagReader);
    }

    public PageMapping(Zine mMagReader, AdModel adModel) {
        this.adModel = adModel;
        if (mMagReader != null) {
            catalogCount = mMagReader.getCatalogCount();
            magPageCount = mMagReader.getPageCount();
        }
        if (this.adModel != null && this.adModel.insertPageAdList != null) {
            // Here the ad count comes from the list size; only the first ad is placed, however
            // many there are.
            insertAdCount = this.adModel.insertPageAdList.size();
        }

        buildItems(mMagReader);
    }

    public PageMapping(Zine mMagReader) {
        // No ad model, so no ad page is placed.
        this(mMagReader, null);
    }

    public int getMagPageCount() {
        return magPageCount;
    }

    class PageItem {

        int type;
        /**
         * Catalog index, magazine page index, or the ad's index in insertPageAdList (always 0).
         */
        int index;

        PageItem(int type, int index) {
            this.type = type;
            this.index = index;
        }

    }

    /**
     * Example: 2 catalog pages, 5 magazine pages, ad mag_page 3 give the list C0 C1 Cover0 P1 P2
     * P3 Back4. insertPosition is 0+3-1+2=4, so the ad goes before P2, which is magazine page 3,
     * and P2 moves to position 5.
     */
    private void buildItems(Zine mag) {
        items = new ArrayList<PageItem>();
        for (int i = 0; i < catalogCount; i++) {
            PageItem item = new PageItem(TYPE_CATALOG, i);
            items.add(item);
        }

        for (int i = 0; i < magPageCount; i++) {
            int pagetype = TYPE_ARTICLE;
            if (i == 0) {
                pagetype = TYPE_COVER;
            }
            // With a single page, it is both first and last; this later check wins, so it becomes
            // a back cover.
            if (i == magPageCount - 1) {
                pagetype = TYPE_BACKCOVER;
            }
            PageItem item = new PageItem(pagetype, i);
            items.add(item);
        }
        if (insertAdCount > 0) {
            AdData adData = adModel.insertPageAdList.get(0);
            insertPosition = insertPosition + adData.mag_page - 1;
            insertPosition = insertPosition + catalogCount;
            PageItem item = new PageItem(TYPE_INSERT_PAGE_AD, 0);
            // A position equal to the size appends the ad at the end; a larger one skips the ad.
            if (insertPosition <= items.size()) {
                items.add(insertPosition, item);
            }
        }
    }

    public int getCatalogIndex() {
        // Catalog pages always start the list, so the catalog opens at position 0.
        return 0;
    }

    /**
     * 根据页面位置获取页面类型
     *
     * @param position
     * @return @{see PageMapping}
     */
    public int getPageType(int position) {
        int ret = TYPE_ARTICLE;
        // An empty mapping gives type 0, which matches none of the TYPE constants.
        if (items.isEmpty()) {
            ret = 0;
        } else {
            // Positions past the end report the last item's type; with 7 items, position 9 reads
            // item 6.
            if (position >= items.size()) {
                ret = items.get(items.size() - 1).type;
            } else {
                ret = items.get(position).type;
            }
        }
        return ret;
    }

    public int getItemCount() {
        // The counts give catalog plus magazine pages, and one more only if buildItems actually
        // inserted the ad, so the result equals the list size.
        int pageCount = (catalogCount + magPageCount);

        if (insertAdCount > 0) {
            if (insertPosition <= items.size()) {
                pageCount++;
            }
        }
        return pageCount;
    }

    public int getPageIndexFromPosition(int position) {
        int ret = 0;
        // Expects a non-empty list; positions past the end read the last item's index.
        if (position >= items.size()) {
            ret = items.get(items.size() - 1).index;
        } else {
            ret = items.get(position).index;
        }
        return ret;
    }

    public int getInsertPageAdIndexFromPosition(int position) {
        int insertPageAdIndex = 0;
        try {
            // An out-of-range position prints the exception and falls back to ad index 0.
            insertPageAdIndex = items.get(position).index;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return insertPageAdIndex;
    }


    /**
     * 是否是广告页
     */
    public boolean isAdPage(int position) {
        // Goes through getPageType, so positions past the end are judged by the last item.
        int pageType = getPageType(position);
        if (pageType == TYPE_INSERT_PAGE_AD) {
            return true;
        }
        return false;
    }

    /**
     * 根据文章页码获取在Adapter中的Position
     *
     * @param pageNum
     * @return
     */
    public int mapPositionByPageNum(int pageNum) {
        // pageNum is 1-based. Example: 2 catalog pages, ad mag_page 3, pageNum 3 gives 3+2-1=4,
        // then 5 because the ad sits before it. pageNum 2 stays at 3. A pageNum of 0 or less gives
        // position 0.
        int position = 0;
        if (pageNum > 0) {
            if (pageNum > magPageCount) {
                // Page numbers beyond the magazine clamp to its last page.
                pageNum = magPageCount;
            }
            position = pageNum + catalogCount - 1;
            if (insertAdCount > 0) {
                AdData adData = adModel.insertPageAdList.get(0);
                if (adData.mag_page <= pageNum) {
                    position = position + 1;
                }
            }
        }
        return position;
    }

}
