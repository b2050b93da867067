/*
 * Text item of a magazine page, mapped by XStream to a text element. It has a no-argument
 * constructor and one that sets max and content together.
 */
package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("text")
public class MagTextContent {
	private String max;
	private String content;

	public MagTextContent() {
	}

	public MagTextContent(String max, String content) {
		this.max = max;
		this.content = content;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
