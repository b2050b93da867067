/*
 * Static helpers that prepare magazine HTML and its folders. replaceHTML swaps the block between
 * the first two never-delete markers for a viewport meta tag, scaled from the device width against
 * a 480-pixel template. getFilterArticleImages lists the image files in a page's folder, leaving
 * out names starting with ym or yj. copyX1Assets and copyX2Assets copy bundled CSS and JS from the
 * classpath into a folder and report success as a boolean.
 */
package viva.reader.magazine;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import viva.reader.util.FileUtil;
import viva.reader.util.Log;

/**
 * VMagReader处理工具类
 */
public class VmagHelper {

    private static final String logTag = VmagHelper.class.getSimpleName();

    public static final String FLAG_YM = "ym";
    public static final String FLAG_YJ = "yj";
    /**
     * 版式固定宽度
     */
    public static final float TEMPLATE_WIDTH = 480;

    /**
     * 替换页面缩放标签
     *
     * @param htmlbuf html字符串
     * @param width   设备宽度
     * @return html
     */
    public static String replaceHTML(String htmlbuf, int width) throws ZineException {
        if (htmlbuf == null) {
            throw new NullPointerException("html string == null");
        }
        // Example: a width of 1080 gives 1080/480=2.25, and a width of 480 gives 1.0.
        float initialScale = (float) width / TEMPLATE_WIDTH;
        int start, end;
        String findMark = "<!--never delete-->";
        start = htmlbuf.indexOf(findMark);
        // The second search starts just after the first marker's start, so it finds the next
        // marker; a page with only one marker gets -1 and throws.
        end = htmlbuf.indexOf(findMark, start + 1);
        if (start == -1 || end == -1) {
            throw new ZineException("<!--never delete--> tag is not found");
        }
        // The span runs from the first marker through the end of the second, so both markers are
        // removed along with the old content.
        String oldScaleInfo = htmlbuf.substring(start, end + findMark.length());
        String newInfo = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi,initial-scale=" + initialScale
                + "\"/>";
        // The old block is replaced by position, so its characters are taken literally.
        htmlbuf = htmlbuf.substring(0, start) + newInfo + htmlbuf.substring(start + oldScaleInfo.length());
        return htmlbuf;
    }

    /**
     * 获取同目录下图片文件的路径
     *
     * @param dirpath 文件路径
     * @return 如果路径非法，返回null
     */
    public static String[] getFilterArticleImages(String dirpath) {
        if (dirpath == null) {
            return null;
        }
        // dirpath is a file path, and its parent folder is scanned; a path with no separator
        // returns null.
        int lastSperate = dirpath.lastIndexOf(File.separator);
        if (lastSperate == -1) {
            return null;
        }
        String base = dirpath.substring(0, lastSperate);

        File dirfile = new File(base);

        if (!dirfile.exists()) {
            return null;
        }
        if (!dirfile.isDirectory()) {
            return null;
        }

        // 过滤掉ym ,yj 开头 的文件
        String[] ret = dirfile.list(new ImageFileFilter());
        // File.list returns null if the folder cannot be read, and that null is passed through.
        if (ret != null) {
            for (int i = 0; i < ret.length; i++) {
                // Bare names are made into full paths under the parent folder.
                ret[i] = base + File.separator + ret[i];
            }
        }
        return ret;
    }

    static class ImageFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // The extension check is case-sensitive, so a name ending in .JPG is rejected, while
            // the ym/yj prefix check ignores case.
            boolean isimgfile = name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".webp");
            return isimgfile && isNonFlagged(name);
        }

    }

    private static boolean isNonFlagged(String name) {
        if (name == null) {
            return false;
        }
        String lowername = name.toLowerCase(Locale.getDefault());
        return !(lowername.startsWith(FLAG_YJ) || lowername.startsWith(FLAG_YM));
    }

    /**
     * The output path is dir plus name, and name may include a subfolder, as in
     * js/viva_X1_action.js. Any existing output is deleted first.
     */
    private static void copyAsset(File dir, String input, String name) throws ClassNotFoundException, IOException {
        File output = new File(dir.getAbsoluteFile() + File.separator + name);
        if (output.exists()) {
            output.delete();
        }
        InputStream inputStream = null;
        try {
            URL inputurl = VmagHelper.class.getResource(input);
            inputStream = inputurl.openStream();
            FileUtil.saveFile(inputStream, output);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * copy assert资源到指定目录
     *
     * @param dir
     * @return
     */
    public static boolean copyX1Assets(File dir) {
        // Returns true only if both copies succeed; if the CSS copy works and the JS copy fails,
        // the CSS stays and false is returned.
        boolean ret = false;
        File css = new File(dir, "x1.css");
        css.delete();
        File js = new File(dir, "x1.js");
        js.delete();
        try {
            // 复制x1.css
            String cssFileName = "/assets/css/x1.css";
            copyAsset(dir, cssFileName, "x1.css");
            // 复制x1.js
            String jsFileName = "/assets/js/x1.js";
            copyAsset(dir, jsFileName, "x1.js");
            ret = true;
        } catch (ClassNotFoundException e) {
            Log.d(logTag, e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
        return ret;
    }

    /**
     * Writes the action script into the js subfolder of dir; returns false if the copy throws an
     * IO or class-loading error.
     */
    public static boolean copyX2Assets(File dir) {
        boolean ret = false;

        try {
            // copy viva_X1_action.js
            String jsFileName = "/assets/js/viva_X1_action.js";
            copyAsset(dir, jsFileName, "js/viva_X1_action.js");

            ret = true;
        } catch (ClassNotFoundException e) {
            Log.d(logTag, e.getMessage());
        } catch (IOException e) {
            Log.d(logTag, e.getMessage());
        }
        return ret;
    }
}
