package viva.reader.bean.magshow;

/**
 * Holds one page's title, image path and text; nothing here marks it for XStream aliasing.
 */
public class MagshowPageContent {
	
	/**
	 * 标题
	 */
	private MagTitleContent title;
	
	/**
	 * 图片
	 */
	private String img;
	
	/**
	 * 文字
	 */
	private MagTextContent text;

	/**
	 * @return the title
	 */
	public MagTitleContent getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(MagTitleContent title) {
		this.title = title;
	}

	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}

	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * @return the text
	 */
	public MagTextContent getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(MagTextContent text) {
		this.text = text;
	}
	
	/**
	 * The title and text are stored as given, with no CDATA wrapping added here.
	 */
	public MagshowPageContent(MagTitleContent title, String img, MagTextContent text) {
		this.title = title;
		this.img = img;
		this.text = text;
	}

	public MagshowPageContent() {
	}

}
