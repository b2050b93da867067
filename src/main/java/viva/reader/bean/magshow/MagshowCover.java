package viva.reader.bean.magshow;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

import viva.reader.fragment.magshow.MagshowCoverFragment;

@XStreamAlias("head")
public class MagshowCover {

	@XStreamAlias("day")
	private String day;
	@XStreamAlias("yearmonth")
	private String yearmonth;
	@XStreamAlias("logo")
	private String logo;
	@XStreamAlias("background")
	private String background;
	
	@XStreamAlias("title")
	private MagTitleContent title;

	@XStreamAlias("contents")
	private List<MagshowCoverContent> contents;
	
	@XStreamAlias("type")
	private String type;  

	/**
	 * @return the contents
	 */
	public List<MagshowCoverContent> getContents() {
		return contents;
	}

	/**
	 * @param contents the contents to set
	 */
	public void setContents(List<MagshowCoverContent> contents) {
		this.contents = contents;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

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
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the logo
	 */
	public String getLogo() {
		return logo;
	}

	/**
	 * @param logo the logo to set
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * @return the background
	 */
	public String getBackground() {
		return background;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(String background) {
		this.background = background;
	}
	
    /**
     * Builds a cover from the fragment's date views; the title depends on the template type.
     */
    public MagshowCover(MagshowCoverFragment mag,int type) {
    	
    	 this.day = mag.mTimeDay.getText().toString();
    	 this.yearmonth = mag.mTimeYearMonth.getText().toString();
    	 this.logo ="logo.jpg";
    	 this.type = type+"";
		 // Types outside 1 to 4 leave the title null, and the title converter is then not given
		 // one.
		 switch (Integer.valueOf(this.type)) {
		 case 1:
			 // The first argument is the character limit; here it matches the length of the preset
			 // title, 5 characters.
			 this.title =new MagTitleContent("5", "背包旅行客");
			 break;
		 case 2:
			 this.title =new MagTitleContent("5", "天下第一味");
			 break;
		 case 3:
			 this.title =new MagTitleContent("4", "快乐城堡");
			 break;
		 case 4:
			 this.title =new MagTitleContent("4", "就爱自拍");
			 break;
		 }
		 // Starts empty; callers are expected to set a background afterwards.
		 this.background="";
		 this.contents =new ArrayList<MagshowCoverContent>();
	}

	/**
	 * Also used by XStream; the contents list is initialised so callers can add to it without a
	 * null check.
	 */
	public MagshowCover() {
		this.contents =new ArrayList<MagshowCoverContent>();
	}
	
	/**
	 * @return the day
	 */
	public String getDay() {
		return day;
	}

	/**
	 * @param day the day to set
	 */
	public void setDay(String day) {
		this.day = day;
	}

	/**
	 * @return the yearmonth
	 */
	public String getYearmonth() {
		return yearmonth;
	}

	/**
	 * @param yearmonth the yearmonth to set
	 */
	public void setYearmonth(String yearmonth) {
		this.yearmonth = yearmonth;
	}

	
}
