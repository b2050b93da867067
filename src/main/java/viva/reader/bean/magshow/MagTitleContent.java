package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import viva.reader.util.XmlUtil;

@XStreamAlias("title")
public class MagTitleContent {

	/**
	 * 文字数量上限约束
	 */
	private String max;
	
	private String title;

	/**
	 * @return the max
	 */
	public String getMax() {
		return max;
	}

	/**
	 * @param max the max to set
	 */
	public void setMax(String max) {
		this.max = max;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
    
	/**
	 * The text is wrapped in CDATA markers here, so getTitle returns the wrapped form; the no-arg
	 * constructor does no wrapping.
	 */
	public MagTitleContent(String max ,String text) {
		this.max = max;
		this.title = XmlUtil.PREFIX_CDATA + text + XmlUtil.SUFFIX_CDATA;
	}

	public MagTitleContent() {
	}
}
