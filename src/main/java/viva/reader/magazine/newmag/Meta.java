/*
 * Pulls the magazine name and the page lists out of a meta XML document. parser walks the XML
 * events once. A page element counts only between the start and end tags of MagazinePages, and
 * isCatalogPage sorts each page path into the catalog list or the ordinary list, keeping document
 * order.
 */
package viva.reader.magazine.newmag;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import viva.reader.util.Log;

public class Meta {
    private static final String TAG = Meta.class.getSimpleName();
    private String magName;
    /**
     * Set anew by every isCatalogPage call, so after parsing it only tells whether the last page
     * path seen contains an underscore. It stays false when no page was read.
     */
    private boolean catalogPagesName = false;
    private ArrayList<String> pages = new ArrayList<>();
    private ArrayList<String> catalogPages = new ArrayList<>();

	public String getMagName() {
		return magName;
	}
	public boolean getCatalogPagesName(){
		return catalogPagesName;
	}
    /**
     * Null data leaves the name null and both lists unchanged. Repeated calls append to the lists
     * instead of replacing them.
     */
    public void parser(byte[] data) throws XmlPullParserException, IOException {
        if (data == null) {
            return;
        }

        String content = new String(data, "utf-8");
        Log.d(TAG, "vx2 meta xml:\n" + content);

        boolean isPages = false;
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = new ByteArrayInputStream(data);
        parser.setInput(is, "utf-8");
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    isPages = false;
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();

                    if (tag.equals("MagazinePages")) {
                        isPages = true;
                    } else if (tag.equals("page") && isPages) {
                        String page = parser.nextText();
                        if (isCatalogPage(page)) {
                            catalogPages.add(page);
                        } else {
                            pages.add(page);
                        }
                    } else if (tag.equalsIgnoreCase("MagazineName")) {
                    	magName = parser.nextText();
					}
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("MagazinePages")) {
                        isPages = false;
                    }
                    break;
            }
            eventType = parser.next();
        }

        is.close();
    }

    private boolean isCatalogPage(String page) {
        int index = page.indexOf("/");
        if(page.contains("_")){
        	catalogPagesName = true;
        }else{
        	catalogPagesName = false;
        }
        // A page is a catalog page only when its first path segment is exactly "catalog":
        // "catalog/c1.html" is one, while "catalog.html" and "a1/catalog/x.html" are not.
        if (index != -1 && page.substring(0, index).equals("catalog")) {
            return true;
        }
        return false;
    }

    public ArrayList<String> getPages() {
        return pages;
    }

    public ArrayList<String> getCatalogPages() {
        return catalogPages;
    }
}
