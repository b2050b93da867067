/*
 * Serializable holder for an article count, a custom video count and a list of AlbumSet entries.
 * Each is exposed through a plain getter and setter that store and return values unchanged, with
 * no validation or copying.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.List;

public class CollectionBean implements Serializable{

    private int articleCount;
    private int customVideoCount;

    private List<AlbumSet> collections;

    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public int getCustomVideoCount() {
        return customVideoCount;
    }

    public void setCustomVideoCount(int customVideoCount) {
        this.customVideoCount = customVideoCount;
    }

    public List<AlbumSet> getCollections() {
        return collections;
    }

    public void setCollections(List<AlbumSet> collections) {
        this.collections = collections;
    }
}
