/*
 * Data object for one cover text entry, with a text limit, an index and the text. XStream names it
 * "content", and MagCoverContentConvert writes and reads it.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import viva.reader.util.XmlUtil;

@XStreamAlias("content")
public class MagshowCoverContent {

	/**
	 * 文字数量上限约束
	 */
	private String max;

	/**
	 * 序列
	 */
	private String index;

	/**
	 * 文字
	 */
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}


	public MagshowCoverContent() {
	}

	/**
	 * @return the index
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(String index) {
		this.index = index;
	}

	/**
	 * The parameter order is content, max, index, which differs from the field order.
	 */
	public MagshowCoverContent(String content, String max ,String index) {
		this.max = max;
		this.index = index;
		// Wraps the text in XmlUtil's CDATA markers; a null content becomes the string "null"
		// inside them. setContent stores text unwrapped.
		this.content = XmlUtil.PREFIX_CDATA + content + XmlUtil.SUFFIX_CDATA;
	}
}
