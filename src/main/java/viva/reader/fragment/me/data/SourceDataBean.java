/*
 * Holds one menu row: id from SourceData's name table, label, description and url.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

public class SourceDataBean implements  Serializable {
    private static final long serialVersionUID = 1 ;
    public int id ;
    public String name ;
    public String des ;
    public String url ;
}
