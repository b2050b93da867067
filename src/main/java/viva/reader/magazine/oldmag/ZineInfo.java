/*
 * Holds a magazine's metadata, filled one record at a time. readParameters in the base class
 * passes each parameter's index entry and value bytes to parseRecord, which uses the entry's first
 * element as the key. Text values are decoded as UTF-8, the date and channel are read as ints, and
 * the four platform bytes are copied one by one. Cover, music and first page keep only their index
 * entries for later loading. Directory text is read straight from the reader and split into
 * entries. The setters let values from another source replace the parsed ones.
 */
package viva.reader.magazine.oldmag;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.reader.util.Log;

/**
 * Information of a magazine file.
 */
public class ZineInfo extends ZineObjectComplex {
	public static final String TAG = ZineInfo.class.getName();

	private String name = "";
	private String subTitle = "";
	private String size = "";
	private String category = "";
	private String date = "";
	private String desc = "";
	private String author = "";
	private ZineImage cover;
	private ZinePage firstPage;
	private ZineMusic music;
	/**
	 * Stays null until a DIRECTORY record is parsed; each element holds the parts of one directory
	 * line.
	 */
	private ArrayList<String[]> directory;
	private String isdn = "";
	private int channel;
	private int platform;
	private int screenSize;
	private int manufacturing;
	private int versionCode;

	/**
	 * These keys are compared with pageIndex2[0]. META and SECFLAG have no case in parseRecord, so
	 * records with those keys change nothing.
	 */
	public static final int META = 0x2711;
	public static final int NAME = 0x2712;
	public static final int SUBTITLE = 0x2713;
	public static final int CATEGORY = 0x2714;
	public static final int SIZE = 0x2715;
	public static final int DESC = 0x2716;
	public static final int AUTHOR = 0x2717;
	public static final int ISDN = 0x2718;
	public static final int DATA = 0x2719;
	public static final int CHANNEL = 0x271a;
	public static final int PLATFORM = 0x271b;
	public static final int SECFLAG = 0x271c;
	

	/**
	 * Records whose content is reached through the index entry rather than through the parameter
	 * bytes.
	 */
	public static final int COVER = 0x7d2;
	public static final int MUSIC = 0xbbb;
	public static final int FIRSTPAGE = 0x1389;
	public static final int DIRECTORY = 0x17d5;

	public ZineInfo() {
	}

	public String toString() {
		return name + "***-------*******" + date;
	}

	void parseRecord(OldZine zine, int[] pageIndex2, byte[] paramBytes) {
		try {
			// Unmatched keys fall through and change nothing.
			switch (pageIndex2[0]) {
			case NAME:
				name = new String(paramBytes, "UTF-8");
				break;
			case SUBTITLE:
				subTitle = new String(paramBytes, "UTF-8");
				break;
			case CATEGORY:
				category = new String(paramBytes, "UTF-8");
				break;
			case SIZE:
				size = new String(paramBytes, "UTF-8");
				break;
			case DATA:
				// The value is a binary int kept as decimal text; an int of 123 becomes the string
				// "123".
				date = Integer.toString(OldZine.readInt(paramBytes));

				break;
			case DESC:
				desc = new String(paramBytes, "UTF-8");
				break;

			case AUTHOR:
				author = new String(paramBytes, "UTF-8");
				break;
			case COVER: {
				cover = new ZineImage();
				// Only the index entry is stored here; the image bytes are loaded later by
				// ZineImage itself.
				cover.setIndex(pageIndex2);
				break;
			}
			case MUSIC: {
				music = new ZineMusic();
				music.setIndex(pageIndex2);
				break;
			}
			case FIRSTPAGE: {
				firstPage = new ZinePage();
				firstPage.setIndex(pageIndex2);
				break;
			}
			case DIRECTORY: {
				// Elements 2 and 3 of the index entry are passed as offset and length, so the
				// directory text is read now from the file, not taken from paramBytes.
				byte[] tempBytes = zine.getReader().getBytes(pageIndex2[2],
						pageIndex2[3]);
				if (tempBytes != null) {
					String tempString = new String(tempBytes, "UTF-8");
					Log.d(TAG, tempString);
					directory = parseDirectory(tempString);
				}
				break;
			}
			case ISDN: {
				isdn = new String(paramBytes, "UTF-8");
				break;
			}
			case CHANNEL: {
				channel = OldZine.readInt(paramBytes);
				break;
			}
			case PLATFORM: {//[Platform],[ScreenSizeCode],[Manufacturing],[Version]
				// Only a value longer than four bytes is used; otherwise the four fields keep
				// their earlier values. Each byte widens as a signed value, so 0xFF reads as -1.
				if(paramBytes.length>4){
					platform = paramBytes[0];
					screenSize = paramBytes[1];
					manufacturing = paramBytes[2];
					versionCode = paramBytes[3];
				}
				break;
			}
			}
		} catch (UnsupportedEncodingException e) {
			// The failing record is only logged; fields set by earlier records keep their values.
			Log.w(TAG, e.getMessage());
		}
	}

	/**
	 * 解析目录信息，每行格式为 {..}{..}{..}{..}
	 */
	private ArrayList<String[]> parseDirectory(String directoryString) {
		ArrayList<String[]> dirArray = new ArrayList<String[]>();

		// Lines are split on CRLF pairs.
		String[] dirArr = directoryString.split("\r\n");
		for (String dir : dirArr) {
			if (dir.length() < 2) {
				continue;
			}
			// Cuts the first and last character and splits on "}{", so "{a}{b}{c}{d}" yields a, b,
			// c, d; a line shorter than two characters has no room for the braces and is skipped.
			String[] temp = dir.substring(1, dir.length() - 1).split("\\}\\{");
			// Entries with fewer than four parts, including empty lines, are skipped.
			if (temp.length < 4) {
				continue;
			}
			// Lines with more than four parts are kept whole.
			dirArray.add(temp);
			Log.d("directory parse", temp[0] + "," + temp[1] + "," + temp[2]
					+ "," + temp[3]);
		}
		return dirArray;
	}

	/**
	 * 获得云志首页
	 */
	public ZinePage getFirstPage() {
		return firstPage;
	}

	/**
	 * 获得云志封面
	 */
	public ZineImage getCover() {
		return cover;
	}

	/**
	 * 获得云质名称
	 */
	public String getName() {
		return name;
	}
	
	public void setName(String nameInDB){
		name = nameInDB;
	}
	
	/**
	 * 获得副标题
	 */
	public String getSubTitle() {
		return subTitle;
	}
	
	public void setSubTitle(String subTitle){
		this.subTitle = subTitle;
	}

	/**
	 * 获得云志大小
	 */
	public String getSize() {
		return size;
	}
	
	public void setSize(String size){
		this.size = size;
	}

	/**
	 * 获得云志类类型
	 */
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category){
		this.category = category;
	}

	/**
	 * 获得云志生成日期
	 */
	public String getDate() {
		return date;
	}
	
	public void setDate(String date){
		this.date = date;
	}

	/**
	 * 获得云志内容描述
	 */
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc){
		this.desc = desc;
	}

	/**
	 * 获得云志作者或所属者
	 */
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author){
		this.author = author;
	}

	/**
	 * 获得云志目录信息
	 */
	public ArrayList<String[]> getDirectory() {
		return directory;
	}
	
	public void setDirectory(ArrayList<String[]> directory){
		this.directory = directory;
	}

	/**
	 * 获得云志频道信息
	 */
	public int getChannel() {
		return channel;
	}
	
	public void setChannel(int channel){
		this.channel = channel;
	}

	/**
	 * 获得ISDN
	 */
	public String getIsdn() {
		return isdn;
	}
	
	public void setIsdn(String isdn){
		this.isdn = isdn;
	}

	/**
	 * 平台
	 */
	public int getPlatform() {
		return platform;
	}
	
	public void setPlatform(int platform){
		this.platform = platform;
	}

	/**
	 * 屏幕尺寸
	 */
	public int getScreenSize() {
		return screenSize;
	}
	
	public void setScreenSize(int screenSize){
		this.screenSize = screenSize;
	}

	/**
	 * 厂商
	 */
	public int getManufacturing() {
		return manufacturing;
	}
	
	public void setManufacturing(int manufacturing){
		this.manufacturing = manufacturing;
	}

	/**
	 * 版本号
	 */
	public int getVersion() {
		return versionCode;
	}
	
	public void setVersion(int versionCode){
		this.versionCode = versionCode;
	}
}
