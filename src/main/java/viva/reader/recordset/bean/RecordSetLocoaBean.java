/*
 * Titled collection with a type, a numeric id and its list of local article entries.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordSetLocoaBean implements Serializable {
    public int type;
    public String title;
    public int collectionId;
    public ArrayList<RecordSetLocalArticleBean> articleList;

}
