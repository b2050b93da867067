/*
 * Serializable page of reward users: a total record count, a page size, two long values nt and ot,
 * and the user list. Each value is stored and returned unchanged by its getter and setter.
 */
package viva.reader.recordset.bean;

import java.io.Serializable;
import java.util.List;

public class RewardUserList implements Serializable{

    private int recordsCount;
    private int pageSize;
    private long nt;
    private long ot;
    /**
     * Returned by reference, so callers that modify it change this object's list.
     */
    private List<RewardUserBean> users;

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getNt() {
        return nt;
    }

    public void setNt(long nt) {
        this.nt = nt;
    }

    public long getOt() {
        return ot;
    }

    public void setOt(long ot) {
        this.ot = ot;
    }

    public List<RewardUserBean> getUsers() {
        return users;
    }

    public void setUsers(List<RewardUserBean> users) {
        this.users = users;
    }
}
