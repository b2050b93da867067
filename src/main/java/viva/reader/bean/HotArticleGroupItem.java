/*
 * Pairs a group name with its list of TopicItem entries through plain accessors; both are null
 * until set.
 */
package viva.reader.bean;

import java.util.ArrayList;

import viva.reader.meta.topic.TopicItem;

public class HotArticleGroupItem {

    private String groupName;
    private ArrayList<TopicItem> itemList;

    public String getGroupName() {

        return groupName;
    }

    public void setGroupName(String groupName) {

        this.groupName = groupName;
    }

    public ArrayList<TopicItem> getItemList() {

        return itemList;
    }

    public void setItemList(ArrayList<TopicItem> itemList) {

        this.itemList = itemList;
    }

    /**
     * Appends the identity hash code to the name, so two groups with the same name give different
     * strings; a null name prints as "null".
     */
    @Override
    public String toString() {
        return groupName+hashCode();
    }
}
