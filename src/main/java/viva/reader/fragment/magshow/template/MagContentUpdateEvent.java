/*
 * Carries an update for one page: either text content, or a photo path with a style, tagged with
 * its page number.
 */
package viva.reader.fragment.magshow.template;

public class MagContentUpdateEvent{
	private String content;
	private String photoPath;
	private int pageNum;
	private int style;
	
	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getContent() {
		return content;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * Text form: photoPath stays null and style stays 0 unless setters are called.
	 */
	public MagContentUpdateEvent(String content, int pageNum){
		this.content = content;
		this.pageNum = pageNum;
	}
	
	/**
	 * style is stored here and can be changed later with setStyle.
	 */
	public MagContentUpdateEvent(String photoPath, int pageNum, int style){
		this.photoPath = photoPath;
		this.pageNum = pageNum;
		this.style = style;
	}
}
