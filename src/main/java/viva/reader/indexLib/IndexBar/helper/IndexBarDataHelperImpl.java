/*
 * Builds the index data in three steps. convert writes the pinyin, fillInexTag derives each tag
 * from that pinyin, and sortSourceDatas runs both and then sorts the caller's list in place.
 * getSortedIndexDatas collects the tags in list order, so after sorting they come out alphabetical
 * with "#" last. Each method returns this for chaining and does nothing on a null list.
 */
package viva.reader.indexLib.IndexBar.helper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import viva.reader.indexLib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * Index data helper: Chinese characters are read as their (first) pinyin, entries are tagged with
 * their upper-case first letter or "#", and sorted by pinyin with the "#" entries last.
 */
public class IndexBarDataHelperImpl implements IIndexBarDataHelper {

	private static final String OTHER_TAG = "#";

	@Override
	public IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> datas) {
		if (datas == null) {
			return this;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// Without tones and in upper case, the pinyin is plain letters that compare directly with
		// the upper-cased non-Chinese characters.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		for (BaseIndexPinyinBean bean : datas) {
			String target = bean.getTarget();
			StringBuilder pinyin = new StringBuilder();
			if (target != null) {
				for (char c : target.toCharArray()) {
					String[] readings = null;
					try {
						readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// the format above is a valid combination
					}
					// A character with no reading is kept as itself in upper case. For example,
					// "ab1" becomes "AB1".
					pinyin.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c).toUpperCase());
				}
			}
			bean.setBaseIndexPinyin(pinyin.toString());
		}
		return this;
	}

	@Override
	public IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas) {
		if (sourceDatas == null) {
			return this;
		}
		for (BaseIndexPinyinBean bean : sourceDatas) {
			String pinyin = bean.getBaseIndexPinyin();
			// A null target leaves the pinyin empty, and the resulting "" fails the pattern, so it
			// gets "#". A leading digit gets "#" too.
			String first = pinyin == null || pinyin.isEmpty() ? "" : pinyin.substring(0, 1);
			bean.setBaseIndexTag(first.matches("[A-Z]") ? first : OTHER_TAG);
		}
		return this;
	}

	@Override
	public IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
		if (sourceDatas == null) {
			return this;
		}
		convert(sourceDatas);
		fillInexTag(sourceDatas);
		Collections.sort(sourceDatas, new Comparator<BaseIndexPinyinBean>() {
			@Override
			public int compare(BaseIndexPinyinBean a, BaseIndexPinyinBean b) {
				boolean aOther = OTHER_TAG.equals(a.getBaseIndexTag());
				boolean bOther = OTHER_TAG.equals(b.getBaseIndexTag());
				if (aOther != bOther) {
					// Entries tagged "#" sort after all lettered ones. Within each group the
					// pinyin decides, and Collections.sort keeps equal entries in their order.
					return aOther ? 1 : -1;
				}
				return a.getBaseIndexPinyin().compareTo(b.getBaseIndexPinyin());
			}
		});
		return this;
	}

	@Override
	public IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas) {
		if (sourceDatas == null) {
			return this;
		}
		for (BaseIndexPinyinBean bean : sourceDatas) {
			String tag = bean.getBaseIndexTag();
			// Only the first time a tag is seen adds it, so the index keeps the order in which the
			// tags first appear.
			if (!indexDatas.contains(tag)) {
				indexDatas.add(tag);
			}
		}
		return this;
	}
}
