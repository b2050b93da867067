/*
 * Serializable course record pairing two int fields with a list of topic items.
 */
package viva.reader.home.phb.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.meta.topic.TopicItem;

public class Courses implements Serializable {

    public int templet;
    public int isProbation;
    public ArrayList<TopicItem> items;

}
