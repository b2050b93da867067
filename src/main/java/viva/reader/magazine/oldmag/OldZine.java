/*
 * Reads an old-format magazine through a VMagReader and renders it as HTML in a workspace
 * directory. onInit parses the 520-byte header and the index after it into a keyed table, an
 * ordered page list and an optional info record. It then copies assets and writes meta.xml and
 * catalog.html once, guarded by a succ marker file. Pages are rendered on demand into
 * <workspace>/<n>/<n>.html with a background <n>.jpg and reused once their directory is marked.
 */
package viva.reader.magazine.oldmag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.reader.magazine.VmagHelper;
import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineException;
import viva.reader.util.Log;

public class OldZine extends Zine {

	public static final String ENCODING = "UTF-8";
	public static final String TAG = OldZine.class.getName();

	public static final int TYPE_PAGE_ID = 7000;
	public static final int TYPE_PAGE = 5001;

	public static final int TYPE_COLOR = 7001;
	public static final int TYPE_JUMP = 7002;
	public static final int TYPE_URL = 7003;
	public static final int TYPE_CALL = 7004;

	public static final int TYPE_Text = 1000;
	public static final int TYPE_TextG = 1010;
	public static final int TYPE_TextUtf16 = 1100;
	public static final int TYPE_TextUtf16G = 1110;
	public static final int TYPE_TextUtf8 = 1200;
	public static final int TYPE_TextUtf8G = 1210;
	public static final int TYPE_TextEng = 1400;
	public static final int TYPE_TextEngG = 1410;
	public static final int TYPE_TextUnknown = 1999;
	// 图片
	public static final int TYPE_GIF = 2000;
	public static final int TYPE_GIFA = 2001;
	public static final int TYPE_JPEG = 2002;
	public static final int TYPE_JP2 = 2003;
	public static final int TYPE_PNG = 2004;
	public static final int TYPE_FLASH = 2005;
	public static final int TYPE_FLAS = 2006;
	public static final int TYPE_JPEG2 = 2007;
	// 音频
	public static final int TYPE_MP3 = 3000;
	public static final int TYPE_AMR = 3001;
	public static final int TYPE_WAV = 3002;
	public static final int TYPE_MUSIC = 3003;
	// 视频
	public static final int TYPE_3GP = 4000;
	public static final int TYPE_MP4 = 4001;
	public static final int TYPE_RM = 4002;
	// 事件
	public static final int AC_TEXT = 8001;
	public static final int AC_PICTURE = 8002;
	public static final int AC_VIDEO = 8003;
	public static final int AC_AUDIO = 8004;
	public static final int AC_CSRTOON = 8005; // 漫画书
	public static final int AC_FLASH = 8006;

	public static final int AC_URL = 8011;
	public static final int AC_URL_SYSTEM = 8012;

	public static final int AC_CALL = 8021;
	public static final int AC_VIVACALL = 8022;
	public static final int AC_HTTP_GET = 8031;

	public static final int AC_JUMP = 8101;
	public static final int AC_UP = 8102;
	public static final int AC_DOWN = 8103;

	// 控件类型
	public static final int TYPE_FOCUS = 6011; // 按钮
	public static final int TYPE_BUTTON_VIDEO = 6012; // 视频按钮
	public static final int TYPE_CHECKBOX = 6021; // 复选控件
	public static final int TYPE_BUTTON_AUDIO = 6022; // 听力按钮
	public static final int TYPE_RADIOBUTTON = 6031; // 单选按钮
	public static final int TYPE_BUTTON_TITLE = 6032; // 目录按钮
	public static final int TYPE_BUTTON_IMG = 6051; // 图片按钮
	public static final int TYPE_BUTTON_ICON = 6081; // 图标，带视频，听力
	public static final int TYPE_BUTTON_TEXT = 6091; // 文字，带子类属性

	// 页面拆分使用类型
	public static final int TYPE_PAGE_COLOR = 9000; // 页面
	public static final int TYPE_PAGE_IMAGE = 9001; // 图像页面
	public static final int TYPE_PAGE_JP2_TILE = 9002; // 图像页面
	public static final int TYPE_PAGE_JPG_TILE = 9003; // 图像页面
	public static final int TYPE_PAGE_FLASH = 9004; // 点播页面
	public static final int TYPE_PAGE_FLASHC = 9005; // 直播页面

	/**
	 * Set by parseIndex only when the record named by the index's trailing id has 10001 as its
	 * first field; while null, writeMetaXml and writeCatalogHtml return false.
	 */
	private ZineInfo info = null;
	private ZineHeader header = null;
	/**
	 * Index records keyed by their second field; when two records share a key, the later one
	 * replaces the earlier.
	 */
	private Hashtable<Integer, int[]> pageIndex = null;
	/**
	 * Page records in file order; a record's position here is the zero-based page number used for
	 * directory and file names.
	 */
	private ArrayList<int[]> pageList = null;

	/**
	 * Decodes two little-endian bytes by swapping them in place, so the caller's array changes:
	 * {0x34, 0x12} becomes {0x12, 0x34} and yields 0x1234. The 0xFF mask stops negative bytes from
	 * sign-extending.
	 */
	static int readShort(byte[] b) {
		byte tmp = b[0];
		b[0] = b[1];
		b[1] = tmp;
		int t = 0;
		for (int i = 0; i < 2; i++) {
			t = (t << 8) | (b[i] & 0xFF);
		}
		return t;
	}

	/**
	 * Four-byte counterpart of readShort: reverses the array in place, then reads it big-endian,
	 * so {0x78, 0x56, 0x34, 0x12} yields 0x12345678.
	 */
	static int readInt(byte[] b) {
		byte tmp = b[0];
		b[0] = b[3];
		b[3] = tmp;
		tmp = b[1];
		b[1] = b[2];
		b[2] = tmp;
		int t = 0;
		for (int i = 0; i < 4; i++) {
			t = (t << 8) | (b[i] & 0xFF);
		}
		return t;
	}

	static int readLong(byte[] b) {

		int t = 0;
		for (int i = 0; i < 8; i++) {
			t = (t << 8) | (b[i] & 0xFF);
		}
		return t;
	}

	public OldZine(VMagReader reader, File workspace, DisplayInfo displayinfo) {
		super(reader, workspace, displayinfo);
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null for null input, so
	 * a<b'c becomes a&lt;b&#39;c.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onInit() throws ZineException {
		// Must run first: readHeader fills header, pageIndex, pageList and info, which
		// writeMetaXml and the page methods read.
		readHeader();
		// check assets copy
		if(!VmagHelper.copyX1Assets(mWorkSpace.getParentFile())){
			throw new ZineException("copy assets fail");
		}
		writeMetaXml();
	}
	
	/**
	 * Creates an empty succ marker; an IOException is only printed, which leaves the directory
	 * unmarked so its content is rebuilt on a later request.
	 */
	private void markSucceeded(File dir) {
		File tmp = new File(dir, "succ");
		try {
			tmp.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isSucceeded(File dir) {
		File tmp = new File(dir, "succ");
		return tmp.exists();
	}

	/**
	 * Returns false without writing when info is missing, when info fails readParameters, or when
	 * the workspace already has the succ marker, so meta.xml and catalog.html are produced once
	 * per workspace.
	 */
	private boolean writeMetaXml() throws ZineException {
		if (info == null || !info.readParameters(this)) {
			return false;
		}
		if (isSucceeded(mWorkSpace)) {
			return false;
		}
		File meta = new File(mWorkSpace, "meta.xml");
		try {
			meta.createNewFile();
			if (info != null) {
				StringBuilder sb = new StringBuilder();
				sb.append("<meta>");
				sb.append("<MagazineName>");
				String name = escapeHtml(info.getName());
				sb.append(name);
				sb.append("</MagazineName>");

				sb.append("<MagazineName>");
				sb.append(name);
				sb.append("</MagazineName>");
				sb.append("<MagazinePages>");
				// One entry per page in the form i/i.html, matching buildPageHtml's layout; three
				// pages give 0/0.html, 1/1.html and 2/2.html.
				for (int i = 0; i < pageList.size(); i++) {
					sb.append("<page>");
					sb.append(i);
					sb.append("/");
					sb.append(i);
					sb.append(".html");
					sb.append("</page>");
				}
				sb.append("</MagazinePages>");
				sb.append("</meta>");

				FileOutputStream fos = new FileOutputStream(meta);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			}
		} catch (IOException e) {
			return false;
		}
		return writeCatalogHtml();
	}

	/**
	 * Fills the catalog template's ##scale##, ##name## and ##catalog## placeholders; the workspace
	 * is marked only after catalog.html is written.
	 */
	private boolean writeCatalogHtml() {
		if (info == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (String[] directory : info.getDirectory()) {
			// Index 2 of each entry is the title and index 3 is a one-based page number: a value
			// of "5" links to linkArticle('4') and shows 5. A non-numeric value throws
			// NumberFormatException.
			sb.append("<li>")
					.append("<a onclick=\"linkArticle('")
					.append(Integer.parseInt(directory[3])-1)
					.append("')\">").append(escapeHtml(directory[2])).append("</a>")
					.append("<span>").append(Integer.parseInt(directory[3])).append("</span>")
					.append("</li>");
		}
		String content = readAssetText("/assets/html/x1_html_catalog.txt");
		// widthPixels divided by 480, so a width of 720 gives 1.5.
		content = content.replaceFirst("##scale##",
				String.valueOf(mDisplayInfo.widthPixels/480f));
		// quoteReplacement is needed because replaceFirst treats $ and backslash in the
		// replacement as group references and escapes.
		content = content.replaceFirst("##name##",
				Matcher.quoteReplacement(escapeHtml(info.getName())));
		content = content.replaceFirst("##catalog##",
				Matcher.quoteReplacement(sb.toString()));
		try {
			File catalog = new File(mWorkSpace, "catalog.html");
			if (!catalog.exists()) {
				catalog.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(catalog);
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		markSucceeded(mWorkSpace);
		return true;
	}

	Hashtable<Integer, int[]> getPageIndex2() {
		return pageIndex;
	}

	VMagReader getReader() {
		return mReader;
	}

	/**
	 * Loads a classpath resource in 10 KB chunks until read returns -1 and decodes it with the
	 * platform default charset; an IOException is printed and yields null.
	 */
	private String readAssetText(String filename) {
		String assets = null;
		try {
			InputStream is = getClass().getResource(filename).openStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bb = new byte[1024 * 10];
			int size = 0;
			while (size >= 0) {
				size = is.read(bb);
				if (size < 0)
					break;
				baos.write(bb, 0, size);
			}
			baos.flush();
			assets = new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return assets;
	}

	/**
	 * Renders one page from its pageList record: writes the background image, fills the page
	 * template with the title, scale, image names and first text focus, then marks the page
	 * directory. Returns the HTML path, or null when the record can't be read or the HTML can't be
	 * written.
	 */
	private String buildPageHtml(final int index, final File pathForPage)
			throws ZineException {
		long start = System.currentTimeMillis();
		ZinePage page = new ZinePage();
		int[] indexData = pageList.get(index);
		if (indexData == null)
			return null;
		page.setIndex(indexData);
		if (!page.readParameters(this)) {
			return null;
		}

		// build background
		ZineImage bg = (ZineImage) page.getBackground();
		File dirPage = new File(pathForPage, String.valueOf(index));
		dirPage.mkdirs();
		File bgImage = new File(dirPage, index + ".jpg");
		File bgHtml = new File(dirPage, index + ".html");
		// Failures here are only printed, so the HTML is still written even without the background
		// image.
		try {
			bgImage.createNewFile();
			bg.toFile(mReader, bgImage);
			bgHtml.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// build focuses
		page.readZineFocusResource(mReader);

		String text = "";
		String content = "";
		// Only the first focus with the AC_TEXT action supplies text; without one, text stays
		// empty.
		for (ZineFocus zineFocus : page.getFocusList()) {
			if (zineFocus.getActionType() == AC_TEXT) {
				text = ((ZineString) zineFocus.getResource()).getString();
				break;
			}
		}

		if (text != null) {
			// Escaping runs before the markup below is inserted, so that markup survives and any
			// apostrophe in the text is already &#39;.
			text = escapeHtml(text);
			// [URL]label;target[/URL] becomes <a href="target">label</a>; the target may not
			// contain whitespace.
			text = text.replaceAll("[\\[]URL](.+);(\\S+)[\\[]/URL]",
					"<a href=\"$2\">$1</a>");
			Matcher telMatcher = Pattern.compile("[\\[]Tel](.+)[\\[]/Tel]")
					.matcher(text);
			StringBuffer telBuffer = new StringBuffer();
			while (telMatcher.find()) {
				String tel = telMatcher.group(1);
				// Inside the single-quoted JavaScript argument, backslashes are doubled and &#39;
				// becomes \x27 so it cannot end the string; quoteReplacement keeps
				// appendReplacement from reading $ or backslash.
				String jsTel = tel.replace("\\", "\\\\").replace("&#39;", "\\x27");
				telMatcher.appendReplacement(telBuffer, Matcher.quoteReplacement(
						"<a href=\"javascript:call('" + jsTel + "')\">" + tel + "</a>"));
			}
			telMatcher.appendTail(telBuffer);
			text = telBuffer.toString();
			// CRLF is replaced before a lone LF, so each Windows line break becomes a single break
			// instead of leaving a stray carriage return.
			text = text.replaceAll("\r\n", "<br/>&nbsp;&nbsp;");
			text = text.replaceAll("\n", "<br/>&nbsp;&nbsp;");
		}
		Log.d(TAG, "text-->" + text);
		content = (text == null) ? "" : text;

		FileOutputStream fos = null;
		try {
			String title = escapeHtml(getTitle(index));
			String html = readAssetText("/assets/html/x1_html.txt").replace(
					"##title##", title);
			html = html.replace("##scale##",
					String.valueOf(mDisplayInfo.widthPixels/480f));
			// For index 3, ##imageid## becomes 3/3.jpg while ##image## becomes 3.jpg.
			html = html.replace("##imageid##", index + "/"
					+ bgImage.getName());
			html = html.replace("##text##", content);
			html = html.replace("##image##", bgImage.getName());
			byte[] htmlCode = html.getBytes();
			fos = new FileOutputStream(bgHtml, false);
			fos.write(htmlCode, 0, htmlCode.length);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The marker is written only after the HTML write succeeds, and getCachedPagePath checks
		// for it before reusing a page.
		markSucceeded(dirPage);
		long delta = System.currentTimeMillis() - start;
		Log.d(TAG, "parseZinePage=" + delta);
		return bgHtml.getAbsolutePath();
	}

	/**
	 * Reads the fixed 520-byte header, validates it, then reads the index block that follows and
	 * hands it to parseIndex; a null read or an invalid header throws ZineException.
	 */
	private void readHeader() throws ZineException {
		byte[] b = null;

		b = mReader.getBytes(0, 520);
		if (b == null) {
			throw new ZineException("读取数据失败");
		} else {
			header = new ZineHeader(b);

			if (!header.isValidate()) {
				throw new ZineException("杂志文件错误");
			}

			// read index
			b = mReader.getBytes(520, (header.getIndexLength() - 8));
			if (b == null) {
				throw new ZineException("读取数据失败");
			} else {
				parseIndex(b);
			}
		}

	}

	/**
	 * Decodes getIndexAmount() records of 12 bytes each, so record i starts at byte 12*i, then
	 * reads a 2-byte id that selects the info record.
	 */
	private void parseIndex(byte[] b) {
		pageIndex = null;
		pageList = new ArrayList<int[]>();
		try {
			pageIndex = new Hashtable<Integer, int[]>();
			int[] index = null;

			int pos = 0;
			int j = 0;
			int k = 0;
			byte[] type = new byte[2];
			byte[] pid = new byte[2];
			byte[] lx = new byte[4];
			byte[] ly = new byte[4];

			// Record layout, all little-endian: 2-byte first field, 2-byte second field, 4-byte
			// offset and 4-byte length, stored in index[0] to index[3].
			for (int i = 0; i < header.getIndexAmount(); i++) {
				index = new int[4];

				k = 0;
				for (j = pos; j < (pos + 2); j++) {
					pid[k++] = b[j];
				}
				pos = pos + 2;
				int lcpid = readShort(pid);
				index[0] = lcpid;

				k = 0;
				for (j = pos; j < (pos + 2); j++) {
					type[k++] = b[j];
				}
				pos = pos + 2;
				int liType = readShort(type);
				index[1] = liType;

				k = 0;
				for (j = pos; j < (pos + 4); j++) {
					lx[k++] = b[j];
				}
				pos = pos + 4;
				int offset = readInt(lx);
				index[2] = offset;

				k = 0;
				for (j = pos; j < (pos + 4); j++) {
					ly[k++] = b[j];
				}
				pos = pos + 4;
				int length = readInt(ly);
				index[3] = length;

				Log.d(TAG, "=" + index[0] + "=" + index[1] + "=" + index[2]
						+ "=" + index[3]);
				pageIndex.put(index[1], index);
				if (TYPE_PAGE == index[0] || index[0] == 0) {
					pageList.add(index);
				}
			}

			k = 0;
			for (j = pos; j < (pos + 2); j++) {
				pid[k++] = b[j];
			}
			pos = pos + 2;
			int lcpid = readShort(pid);
			index = pageIndex.get(lcpid);

			if (10001 == index[0]) {
				info = new ZineInfo();
				info.setIndex(index);
			}

			// 读取2位
			k = 0;
			for (j = pos; j < (pos + 2); j++) {
				pid[k++] = b[j];
			}
			pos = pos + 2;
			new String(pid, ENCODING).equals("##");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String readCatalog(int catalogIndex) throws ZineException {
		return mWorkSpace.getAbsolutePath() + "/catalog.html";
	}

	@Override
	public String readPage(int index) throws ZineException {
		String htmlPath = buildPageHtml(index, mWorkSpace);
		if (htmlPath == null) {
			throw new ZineException();
		} else {
			return htmlPath;
		}
	}

	@Override
	public String readPage(String pageId) throws ZineException {
		String cachedPath = getCachedPagePath(pageId);
		if (cachedPath == null) {
			try {
				cachedPath = buildPageHtml(Integer.parseInt(pageId),
						mWorkSpace);
			} catch (NumberFormatException e) {
				throw new ZineException("page id 格式错误,无法转化为数字");
			}
		}
		return cachedPath;
	}

	@Override
	public int getPageCount() {
		return pageList == null ? 0 : pageList.size();
	}

	@Override
	public int getCatalogCount() {
		return 1;
	}

	@Override
	public int getPageIndex(String pageId) {
		return Integer.parseInt(pageId);
	}

	@Override
	public String getArticleId(int pageIndex) {
		if (info == null || info.getDirectory() == null
				|| info.getDirectory().get(0) == null) {
			return null;
		}
		String[] tmp = info.getDirectory().get(0);
		for (String[] directory : info.getDirectory()) {
			int curPage = Integer.parseInt(directory[3]);
			if (curPage == (pageIndex + 1)) {
				return directory[1];
			} else if (curPage > pageIndex) {
				return tmp[1];
			} else {
				tmp = directory;
			}
		}
		return tmp[1];
	}

	public String getTitle(int index) {
		// Same walk as getArticleId but returns the title (index 2); a page at or past the last
		// entry's start that is not its exact start gives an empty string.
		String[] tmp = info.getDirectory().get(0);
		for (String[] directory : info.getDirectory()) {
			int curPage = Integer.parseInt(directory[3]);
			if (curPage == (index + 1)) {
				return directory[2];
			} else if (curPage > index) {
				return tmp[2];
			} else {
				tmp = directory;
			}
		}
		return "";
	}

	@Override
	public int getArticleFirstPageNum(String articleId) {
		if (info == null) {
			return 0;
		}
		for (String[] directory : info.getDirectory()) {
			if (articleId.equals(directory[1])) {
				return Integer.parseInt(directory[3]) - 1;
			}
		}
		return 0;
	}

	@Override
	public int getPageIndexInArticle(String articleId, int pageNumber) {
		// An article starting at one-based page 4 has first page 3, so pageNumber 5 gives 2.
		return pageNumber - getArticleFirstPageNum(articleId);
	}

	@Override
	public String getFirstImgFromPage(int pageNumber) {
		return mWorkSpace.getAbsolutePath() + "/" + pageNumber + "/"
				+ pageNumber + ".jpg";
	}

	@Override
	public String getMagName() {
		return info.getName();
	}

	@Override
	public String getCachedCatalogPath(int index) {
		return mWorkSpace.getAbsolutePath() + "/catalog.html";
	}

	@Override
	public String getCachedPagePath(int pageNumber) {
		return getCachedPagePath(String.valueOf(pageNumber));
	}

	public String getCachedPagePath(String page) {
		String cachedPath = null;
		File dirPage = new File(mWorkSpace, page);
		// Both the succ marker and the HTML file must exist; otherwise null tells readPage(String)
		// to render the page.
		if (dirPage.exists() && isSucceeded(dirPage)) {
			File htmlFile = new File(dirPage, page + ".html");
			if (htmlFile.exists()) {
				cachedPath = htmlFile.getAbsolutePath();
			}
		}
		return cachedPath;
	}

	@Override
	public boolean getCatalogPagesName() {
		return false;
	}

}
