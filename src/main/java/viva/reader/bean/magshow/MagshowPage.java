package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a user-made magazine: its template, its place in the magazine and its contents.
 */
@XStreamAlias("page")
public class MagshowPage {

	/**
	 * index and template are kept as the raw strings of the XML.
	 */
	@XStreamAlias("index")
	private String index;

	@XStreamAlias("template")
	private String template;

	/**
	 * Starts empty, and the getter returns this same list; there is no setter, so callers add
	 * pages' contents to it directly.
	 */
	@XStreamAlias("contents")
	private List<MagshowPageContent> contents = new ArrayList<MagshowPageContent>();

	public List<MagshowPageContent> getContents() {
		return contents;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}
}
