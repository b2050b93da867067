/*
 * Pairs a topic block with its comments; getCommentData leaves blockBean null.
 */
package viva.reader.comment.bean;

import java.io.Serializable;
import java.util.ArrayList;

import viva.reader.meta.topic.TopicBlock;

public class CommentData implements Serializable {


    public TopicBlock blockBean;
    public ArrayList<CommentBean> commentBean;

}
