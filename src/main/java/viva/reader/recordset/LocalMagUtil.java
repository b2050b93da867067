package viva.reader.recordset;

public class LocalMagUtil {
    public static final String LOCAL_MAG_ACCESS_NAME = "/access/";
    public static final String LOCAL_MAG_DATA_NAME = "/data/";

    public static final String LOCA_MAG_CATALOG_JSON_NAME = "menu.json";
    public static final String LOCAL_MAG_ARTICLE_NAME = "default/tp_cd.html";
    public static final String LOCAL_MAG_CATALOG_NAME = "magazine/catalog.html";
    public static final String LOCAL_MAG_COVER_NAME ="magazine/cover.html";
    public static final String LOCAL_MAG_CATALOG_BACKCOVER_NAME =  "magazine/backCover.html";
    private static final String HTML_BASE = "file://";


    /**
     * The directory should not end in a slash, because the access folder constant already starts
     * with one; for example "/sdcard/m1" gives "/sdcard/m1/access/default/tp_cd.html".
     */
    public static String getLocalMagArticleName(String zipDir) {
        return zipDir+ LOCAL_MAG_ACCESS_NAME + LOCAL_MAG_ARTICLE_NAME;
    }

    public static String getLocalMagCoverName(String zipDir) {
        return zipDir + LOCAL_MAG_ACCESS_NAME + LOCAL_MAG_COVER_NAME;
    }
    public static String getLocalMagCatalogName(String zipDir) {
        return zipDir+ LOCAL_MAG_ACCESS_NAME + LOCAL_MAG_CATALOG_NAME;
    }
    public static String getLocalMagCatalogBackcoverName(String zipDir) {
        return zipDir+ LOCAL_MAG_ACCESS_NAME + LOCAL_MAG_CATALOG_BACKCOVER_NAME;
    }

    public static String getLocaMagCatalogJsonName (String zipDir) {
        return zipDir+ LOCAL_MAG_DATA_NAME + LOCA_MAG_CATALOG_JSON_NAME;
    }


    public static String getCoverUrl(String unzipPath) {
        return HTML_BASE + unzipPath;
    }

    public static String getCatalogUrl(String unzipPath) {
        return HTML_BASE + unzipPath;
    }

    public static String getArticleUrl(String unzipPath) {
        return HTML_BASE + unzipPath;
    }

    public static String getBackCoverUrl(String unzipPath) {
        return HTML_BASE + unzipPath;
    }
}
