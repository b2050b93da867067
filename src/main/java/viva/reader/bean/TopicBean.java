/*
 * Serializable set of public topic fields with no logic; type starts at 0, permissionState at 0
 * and the rest at null until assigned.
 */
package viva.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicBean implements Serializable{

    public  ArrayList<String> picList;
    public  String  channeIno;
    public  String  topicId;
    public  int  type=0;
    public  String  title;
    public  String   content;
    public  String   platform;
    public  int   permissionState;
    public  String   objId;
    public  String   objAction;
    public  String   accessId;

}
