/*
 * Serializable holder of feed blocks, course blocks and coupons. Each list is null until assigned.
 */
package viva.reader.pay.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.meta.topic.TopicBlock;

public class MagVipBean implements Serializable{
    public ArrayList<TopicBlock> feedlist;
    public ArrayList<TopicBlock> courses;
    public ArrayList<CouponsBean> couponList;
}
