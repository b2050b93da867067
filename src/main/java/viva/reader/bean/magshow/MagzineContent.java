package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("magazine")
public class MagzineContent {

	@XStreamAlias("head")
	private MagshowCover cover;
	
	@XStreamAlias("pages")
	private MagshowPageList pagelist;

	/**
	 * @return the cover
	 */
	public MagshowCover getCover() {
		return cover;
	}

	/**
	 * @param cover the cover to set
	 */
	public void setCover(MagshowCover cover) {
		this.cover = cover;
	}

	/**
	 * @return the pagelist
	 */
	public MagshowPageList getPagelist() {
		return pagelist;
	}

	/**
	 * @param pagelist the pagelist to set
	 */
	public void setPagelist(MagshowPageList pagelist) {
		this.pagelist = pagelist;
	}
	
	/**
	 * The pages list always exists on a new instance, but the cover is left null until it is set.
	 */
	public MagzineContent(){
		pagelist=new MagshowPageList();
	}

	
}
