/*
 * Wraps the magazine's page list for XStream as a "pages" element.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("pages")
public class MagshowPageList {

	/**
	 * Implicit collection: each page appears as a "page" element directly under "pages", with no
	 * extra wrapper element.
	 */
	@XStreamImplicit(itemFieldName = "page")
	private List<MagshowPage> page;

	/**
	 * @return the page
	 */
	public List<MagshowPage> getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(List<MagshowPage> page) {
		this.page = page;
	}

	/**
	 * Starts with an empty list so pages can be added before any are read.
	 */
	public MagshowPageList() {
		page = new ArrayList<MagshowPage>();
	}

}
