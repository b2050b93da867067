/*
 * Title, url and id of one article, all stored as strings.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;

public class RecordSetLocalArticleBean implements Serializable {

    public String articleTitle;
    public String articleUrl;
    public String articleId;

}
