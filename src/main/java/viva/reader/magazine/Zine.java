/*
 * Abstract reader for one magazine stored under a workspace folder laid out as the class comment
 * shows. Subclasses supply catalog and page HTML, page and catalog counts, cache paths, and the
 * mapping between articles and page numbers. PageMapping uses the counts and TaskThread the read
 * methods. The constructor only stores the reader, workspace and display info, and rejects a null
 * workspace.
 */
package viva.reader.magazine;

import java.io.File;
import java.io.Serializable;

import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.Log;

/**
 * 文件结构 Simple:<br/>
 * zine<br/>
 * |- images<br/>
 * | |- article_n.jpg<br/>
 * |- js<br/>
 * |- css<br/>
 * |- pages<br/>
 * | |- page_n.html<br/>
 * |- catalog.html<br/>
 * |- Manifest
 *
 */
public abstract class Zine {
    /**
     * Serializable so it can be carried in a Bundle or Intent extra.
     */
    public static class DisplayInfo implements Serializable {
        public int density; // 像素密度
        public int widthPixels; // 宽度像素
    }

    private static final String logTag = Zine.class.getSimpleName();

    protected DisplayInfo mDisplayInfo; // 屏幕分辨率信息
    protected File mWorkSpace; // 工作空间
    protected VMagReader mReader;

    /**
     * 初始化内容数据
     *
     * @throws ZineException
     */
    public abstract void onInit() throws ZineException;

    /**
     * 杂志名称
     */
    public abstract String getMagName();

    /**
     * 获取杂志目录
     *
     * @return 如果非法，返回null
     */
    public abstract String readCatalog(int position) throws ZineException;

    /**
     * 获取页面内容
     *
     * @param index
     */
    public abstract String readPage(int index) throws ZineException;

    public abstract String readPage(String articleId) throws ZineException;

    /**
     * 获取模板页数
     *
     * @return 如果非法则返回0
     */
    public abstract int getPageCount();

    /**
     * 获取目录项目数量
     */
    public abstract int getCatalogCount();

    public abstract String getCachedCatalogPath(int index);

    public abstract String getCachedPagePath(int index);

    /**
     * 是否缓存目录
     */
    public abstract boolean getCatalogPagesName();

    /**
     * 获取页面内文章位置
     *
     * @param articleId
     */
    public abstract int getPageIndexInArticle(String articleId, int pageIndex);

    /**
     * 获取文章首页页码索引
     *
     * @param articleId
     */
    public abstract int getArticleFirstPageNum(String articleId);

    /**
     * 通过文章ID获取页码索引
     */
    public abstract int getPageIndex(String articleID);

    /**
     * 获取文章ID通过页码
     */
    public abstract String getArticleId(int pageNum);

    public Zine(VMagReader mReader, File mWorkSpace, DisplayInfo info) {
        // Fails at construction rather than on the first file access when the workspace is
        // missing.
        if (mWorkSpace == null) {
            throw new NullPointerException("workspace == null");
        }
        this.mReader = mReader;
        this.mWorkSpace = mWorkSpace;
        this.mDisplayInfo = info;
        // Logs the workspace path each time a reader is created.
        Log.d(logTag, "工作目录:" + mWorkSpace.getAbsolutePath());
    }

    public File getWorkSpace() {
        return mWorkSpace;
    }

    /**
     * 获取首图
     *
     * @param pageIndex
     */
    public abstract String getFirstImgFromPage(int pageIndex);

}
