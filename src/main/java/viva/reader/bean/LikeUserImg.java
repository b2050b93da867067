package viva.reader.bean;

import viva.reader.meta.topicfeed.TopicUserModel;

/** A liker's avatar: the same uid, head icon and status as a topic's follower. */
public class LikeUserImg extends TopicUserModel {
}
