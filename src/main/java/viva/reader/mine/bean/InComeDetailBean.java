/*
 * Holds one page of income records, matching the keys in the sample reply below: the ot and nt
 * timestamps, a record count, the page size and the records list.
 */
package viva.reader.mine.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InComeDetailBean implements Serializable {

    /**
     * ot : 0
     * nt : 1500450772
     * recordsCount : 2
     * pagesize : 30
     * records : [{"income":"5.94","timestamp":"2016-09-28 11:10:00","title":"评论\u201c2015年英国指南：驱虫和蠕虫管理（封面）\u201d","id":""},{"income":"0.19","timestamp":"2016-09-28 11:10:00","title":"评论\u201c2015年英国指南：驱虫和蠕虫管理（封面）\u201d","id":""}]
     */

    private long ot;
    private long nt;
    private int recordsCount;
    private int pagesize;
    /**
     * Stays null until setRecords is called, so callers of getRecords should check for null. In
     * the sample, recordsCount is 2 and the list has two entries.
     */
    private ArrayList<InComeDetailRecordsBean> records;

    public long getOt() {
        return ot;
    }

    public void setOt(long ot) {
        this.ot = ot;
    }

    public long getNt() {
        return nt;
    }

    public void setNt(long nt) {
        this.nt = nt;
    }

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public ArrayList<InComeDetailRecordsBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<InComeDetailRecordsBean> records) {
        this.records = records;
    }
}
