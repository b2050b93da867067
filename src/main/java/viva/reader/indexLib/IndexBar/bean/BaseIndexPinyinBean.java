package viva.reader.indexLib.IndexBar.bean;

/**
 * An entry of an indexed list: getTarget is the text it is sorted and indexed by; the helper
 * stores the text's pinyin and the index letter ("#" when it starts with no letter).
 */
public abstract class BaseIndexPinyinBean {

	/**
	 * Both stay null until IndexBarDataHelperImpl fills them. Sorting reads the pinyin and
	 * IndexBar reads the tag to find where to scroll.
	 */
	private String baseIndexTag;
	private String baseIndexPinyin;

	public abstract String getTarget();

	public String getBaseIndexTag() {
		return baseIndexTag;
	}

	public void setBaseIndexTag(String baseIndexTag) {
		this.baseIndexTag = baseIndexTag;
	}

	public String getBaseIndexPinyin() {
		return baseIndexPinyin;
	}

	public void setBaseIndexPinyin(String baseIndexPinyin) {
		this.baseIndexPinyin = baseIndexPinyin;
	}
}
