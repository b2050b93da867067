/*
 * Contract for preparing index-bar data from BaseIndexPinyinBean lists: converting, sorting,
 * filling index tags and collecting index entries. Each method returns the helper, so calls can be
 * chained.
 */
package viva.reader.indexLib.IndexBar.helper;

import java.util.List;

import viva.reader.indexLib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * Base IndexBar DataHelper Interface
 */
public interface IIndexBarDataHelper {
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas);

    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);

    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas);

    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas);
}
