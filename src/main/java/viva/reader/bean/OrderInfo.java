/*
 * Serializable holder for a list of Subscription items, replaced through setmList and null until
 * set.
 */
package viva.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.meta.guidance.Subscription;

public class OrderInfo implements Serializable {

    private ArrayList<Subscription> mList;

    public ArrayList<Subscription> getmList() {

        return mList;
    }

    public void setmList(ArrayList<Subscription> mList) {

        this.mList = mList;
    }

}
