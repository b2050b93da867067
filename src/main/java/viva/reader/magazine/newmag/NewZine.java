/*
 * Opens a vmag package whose top-level container starts at byte 0 and serves its pages as files in
 * the workspace folder. onInit reads the top container's header and index, parses the meta.xml
 * object into a Meta, and writes the shared objects out. A page or catalog request maps the page
 * path to its article. On first use the article's sub-container is extracted into the workspace
 * and marked with a "succ" file, so later requests reuse those files. Page numbers index the Meta
 * lists, so every lookup depends on onInit having run.
 */
package viva.reader.magazine.newmag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import viva.reader.magazine.Zine;
import viva.reader.magazine.ZineException;
import viva.reader.magazine.oldmag.ByteArrayReader;
import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.FileUtil;
import java.io.FilenameFilter;
import java.util.Locale;

public class NewZine extends Zine {
    private static final String TAG = NewZine.class.getSimpleName();
    private Meta meta = new Meta();
    private Container container;

    public NewZine(VMagReader reader, File ws, DisplayInfo di) {
        super(reader, ws, di);
    }

    @Override
    public void onInit() throws ZineException {
        // Order matters: readIndexs needs the length from readHeader, and parseMeta and loadShare
        // both walk the index it builds. Each IO, parse or XML failure is rethrown as a
        // ZineException that carries only the message.
        container = new Container("vmag", 0, mReader);
        try {
            container.readHeader();

            if (container.getType() != Container.TYPE_VMAG) {
                throw new ZineException("vmag包错误，未找到vmag");
            }

            container.readIndexs();
            parseMeta();

            loadShare();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ZineException(e.getMessage());
        } catch (ParserException e) {
            e.printStackTrace();
            throw new ZineException(e.getMessage());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new ZineException(e.getMessage());
        }
    }

    /**
     * Only the first TYPE_SHARE entry is used. All its objects are written to the workspace under
     * their ids, so articles extracted later can rely on them. A share entry with a marker offset
     * makes readObjectInFile throw, which fails onInit.
     */
    private void loadShare() throws IOException, ParserException {
        for (Container.Index index : container.getIndexs()) {
            if (index.type == Container.TYPE_SHARE) {
                Container shareContainer = new Container(index.id, index.offset, mReader);
                shareContainer.readHeader();
                shareContainer.readIndexs();

                File dir = mWorkSpace;
                for (Container.Index idx : shareContainer.getIndexs()) {
                    File dst = checkInWorkSpace(new File(dir.getPath() + File.separator + idx.id));
                    shareContainer.readObjectInFile(idx, dst);
                }

                break;
            }
        }
    }

    private void parseMeta() throws IOException, ParserException, XmlPullParserException {
        // The id match ignores case and the loop does not stop at the first hit, so several meta
        // entries all feed the same Meta and their pages append.
        for (Container.Index index : container.getIndexs()) {
            if (index.id.equalsIgnoreCase(Container.ID_META)) {
                byte[] data = container.readObjectInBytes(index);
                meta.parser(data);
            }
        }
    }

    @Override
    public synchronized String readCatalog(int id) throws ZineException {
        String page = meta.getCatalogPages().get(id);

        String retval = mWorkSpace.getAbsolutePath() + File.separator + page;
        if (!isPageCached(page)) {
            extractPage(page);
        }
        return retval;
    }

    @Override
    public synchronized String readPage(int pageNum) throws ZineException {
        return readPage(meta.getPages().get(pageNum));
    }
    @Override
    public synchronized String readPage(String fileName) throws ZineException {
    	if(fileName == null){
    		throw new ZineException("read page " + fileName + "error");
    	}
        String retval = mWorkSpace.getAbsolutePath() + File.separator
                + fileName;
        if (!isPageCached(fileName)) {
            extractPage(fileName);
        }
        return retval;
    }

    @Override
    public int getPageIndex(String filePath) {
        return meta.getPages().indexOf(filePath);
    }
    
    /**
     * For "a1/p1.html" this checks workspace/a1/succ, so one marker covers every page of an
     * article.
     */
    private boolean isPageCached(String page) {
        String articleId = articleIdFromPage(page);
        File dir = new File(mWorkSpace, articleId);
        if (dir.exists()) {
            File success = new File(dir, "succ");
            return success.exists();
        }

        return false;
    }

    private void extractPage(String page) throws ZineException {
        String articleId = articleIdFromPage(page);

        // When no top-level entry has the article id, nothing is extracted and no error is raised.
        for (Container.Index index : container.getIndexs()) {
            if (index.id.equals(articleId)) {
                try {
                    // The top container starts at 0, so index.offset is already absolute here. The
                    // article's bytes become their own reader, so the sub-container's offsets are
                    // relative to this copy.
                    byte[] range = mReader.getBytes(index.offset,
                            index.length);
                    if (range == null) {
                        throw new ZineException("读取数据失败");
                    }
                    VMagReader subVMagReader = new ByteArrayReader(range);
                    Container subContainer = new Container(index.id, 0,
                            subVMagReader);
                    subContainer.readHeader();
                    subContainer.readIndexs();

                    for (Container.Index subIndex : subContainer.getIndexs()) {
                        // Skips objects held in share or resource; onInit already wrote the share
                        // objects to the workspace.
                        if(subIndex.offset == Container.OBJECT_IN_SHARE
                        		|| subIndex.offset == Container.OBJECT_IN_RESOURCE){
                        	continue;
                        }
                        if (subIndex.type == Container.TYPE_HTML) {
                            byte[] html = subContainer
                                    .readObjectInBytes(subIndex);
                            if (html != null) {
                                // Decoded as UTF-8 but written back with String.getBytes(), which
                                // uses the platform default charset.
                                String htmlStr = new String(html, "utf-8");

                                File htmlFile = checkInWorkSpace(new File(mWorkSpace, subIndex.id));
                                FileUtil.saveFile(htmlFile, htmlStr.getBytes(),
                                        0, htmlStr.getBytes().length);

                            }
                        } else {
                            File dst = checkInWorkSpace(new File(mWorkSpace, subIndex.id));
                            subContainer.readObjectInFile(subIndex, dst);
                        }
                    }

                    // Reached only after every object was written. A failure part-way throws first
                    // and leaves the article unmarked, so the next request extracts it again.
                    markCached(articleId);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ZineException("读取页面" + page + "出错");
                } catch (ParserException e) {
                    e.printStackTrace();
                    throw new ZineException("读取页面" + page + "出错");
                }

                break;
            }
        }
    }

    /**
     * Writes nothing when workspace/<article> does not exist. An IOException here is only printed,
     * so the article then stays uncached.
     */
    private void markCached(String articleId) {
        File dir = new File(mWorkSpace, articleId);
        if (dir.exists()) {
            File success = new File(dir, "succ");
            try {
                checkInWorkSpace(success);
                success.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text before the first slash: "a1/p1.html" gives "a1". A path with no slash
     * throws StringIndexOutOfBoundsException.
     */
    private String articleIdFromPage(String page) {
        return page.substring(0, page.indexOf("/"));
    }

    private File checkInWorkSpace(File file) throws IOException {
        // Compares canonical paths with a trailing separator. A file resolving outside the
        // workspace, or into a sibling folder whose name starts with the workspace's name, throws
        // IOException.
        String base = mWorkSpace.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("entry outside workspace: " + file.getPath());
        }
        return file;
    }

    @Override
    public int getPageCount() {
    	return meta.getPages() != null ? meta.getPages().size() : -1;
    }

	@Override
	public int getCatalogCount() {
		return meta.getCatalogPages() != null ? meta.getCatalogPages().size() : -1;
	}

    @Override
    public String getArticleId(int pageIndex) {
        ArrayList<String> pages = meta.getPages();
        
        if (pages != null && pages.size() > pageIndex) {
            return articleIdFromPage(pages.get(pageIndex));
        }
        return null;
    }

	@Override
	public int getArticleFirstPageNum(String articleId) {
		// Index of the first page whose path starts with articleId, or -1 when none does.
		int firstPageNum = -1;
		for (int i = 0; i < meta.getPages().size(); i++) {
			String page = meta.getPages().get(i);
			if (page != null && page.startsWith(articleId)) {
				firstPageNum = i;
				break;
			}
		}
		
		return firstPageNum;
	}

	@Override
	public int getPageIndexInArticle(String articleId, int pageIndex) {
		// Example: page 7 of an article whose first page is 5 gives 2.
		return pageIndex - getArticleFirstPageNum(articleId);
	}

	@Override
	public String getFirstImgFromPage(int pageIndex) {

        String articleId = getArticleId(pageIndex);
        // Returns the first listed image in workspace/<article>/images whose name ends in "_1"
        // before the first dot. For "p_1.jpg", firstPoint is 3, char 2 is "1" and char 1 is "_".
        // listFiles has no set order. The result is null when the folder is missing or nothing
        // matches.
        String imgPath = mWorkSpace.getAbsolutePath() + File.separator + articleId+"/images";
		File bcImgPath = new File(imgPath);
		File[] imageFiles = bcImgPath.listFiles(new ImageFileFilter(this));
		if (imageFiles != null) {
			for (File imgFile : imageFiles) {
				String fileName = imgFile.getName();
				int firstPoint = fileName.indexOf(".");
				// 查找形如 xxx_1.ext 的第一张图片
				if(firstPoint > 1 && fileName.substring(firstPoint-1, firstPoint).equals("1") && fileName.subSequence(firstPoint-2, firstPoint-1).equals("_"))
				{
					return imgPath+"/"+fileName;
				}
			}
		}
		
		return null;
	}

	@Override
	public String getMagName() {
		return meta.getMagName();
	}

	   
	@Override
	public String getCachedCatalogPath(int id) {
		ArrayList<String> catalogPages = meta.getCatalogPages();

        if (catalogPages != null && id < catalogPages.size()) {
            String path = catalogPages.get(id);
            
            // Returns null instead of extracting when the article is not cached; an id past the
            // end throws NullPointerException.
            return isPageCached(path) ? mWorkSpace.getAbsolutePath() + File.separator + path : null;
        } else {
            throw new NullPointerException("No catalog id in meta");
        }
	}
	@Override
	public String getCachedPagePath(int pageIndex) {
		ArrayList<String> pageList = meta.getPages();
        if (pageList == null || pageIndex >= pageList.size()) {
            throw new NullPointerException("no page id in meta");
        }
        String path = pageList.get(pageIndex);
        
        return isPageCached(path) ? mWorkSpace.getAbsolutePath() + File.separator + path : null;
	}

	@Override
	public boolean getCatalogPagesName() {
		return meta.getCatalogPagesName();
	}


	/** Accepts the image files of a page folder. */
	static class ImageFileFilter implements FilenameFilter {
		ImageFileFilter(NewZine zine) {
		}

		@Override
		public boolean accept(File dir, String name) {
			String lower = name.toLowerCase(Locale.US);
			// Lower-cases with Locale.US so the extension test does not depend on the device
			// locale, and "P_1.JPG" is accepted.
			return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".bmp") || lower.endsWith(".webp");
		}
	}
}
