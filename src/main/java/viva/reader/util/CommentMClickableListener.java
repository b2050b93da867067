/*
 * Routes a click on a comment view to the copy handler of whichever screen built this listener.
 * Each constructor stores the data its screen needs and sets the from code to 4, 5, 6, 8 or 9.
 * onClick switches on that code and passes the stored fields to that screen's copyUserComment
 * method. Fields a given constructor does not set keep their defaults and are not read on its
 * path.
 */
package viva.reader.util;

import android.content.Context;
import android.view.View;

import java.util.List;

import viva.reader.activity.CommentActivity;
import viva.reader.activity.TopicContentActivity;
import viva.reader.article.AllCommentFragement;
import viva.reader.fragment.community.CommunityCommentFragement;
import viva.reader.fragment.topic.TopicArticleAllComment;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.mine.fragment.PersonalDynamicFragment;

public class CommentMClickableListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Every shown constructor overwrites it, and -1 matches no
     * case, so a listener with no code would do nothing.
     */
    int from=-1;
    int groupPosition;
    /**
     * Set only by the CommentActivity constructor. The other paths leave it at 0 and never read
     * it.
     */
    int childPosition=0;
    String nikename="";
    String userName="";
    int userId=0;
    String twoid="";
    String communityID="";
    String communityCommentId="";
    String mCommentContent;
    Context context;
    /**
     * Kept boxed and passed through as is. The topic constructors (codes 8 and 9) leave it null,
     * and their branches do not read it.
     */
    Boolean isMe;
    int mObjectType;
    private CommentListNewModel.CommentListNewModelItem modelItem = null;
    
    private List<CommentList> list;
    
    private CommentActivity commentActivity;
    private CommunityCommentFragement communityCommentFragement;
    private AllCommentFragement allCommentFragement;
    private PersonalDynamicFragment personalDynamicFragment;
    private TopicArticleAllComment allTopicFragment;
    /**
     * Holds the first constructor argument. Only branches 8 and 9 read it, passing it as the first
     * argument to their copy handler.
     */
    String string;
    /**
     * Code 9, for a TopicContentActivity. onClick casts context to that activity, so a call is
     * made only if context really is one and list is non-null.
     */
    public CommentMClickableListener(String str , Context context, int mgroupPosition, String mnikename, int muserId, String communityCommentId, List<CommentList> list, CommentListNewModel.CommentListNewModelItem modelItem) {
    	string = str;
        this.context = context;
        this.groupPosition = mgroupPosition;
        this.nikename = mnikename;
        this.userId = muserId;
        this.list = list;
        this.modelItem = modelItem;
        this.communityCommentId = communityCommentId;
        from = 9;
    }
    /**
     * Code 4. This is the only path that forwards childPosition, twoid and communityID.
     */
    public CommentMClickableListener(String str, CommentActivity commentActivity, Context context, int mChildPosition, int mgroupPosition, String mnikename, String mUserName, int muserId, String twoId, String mCommunityID, String mCommunityCommentId,
                                     String mCommentContent, Boolean isMe) {
    	string = str;
        this.commentActivity = commentActivity;
        this.context = context;
        this.groupPosition = mgroupPosition;
        this.childPosition = mChildPosition;
        this.nikename = mnikename;
        this.userName = mUserName;
        this.userId = muserId;
        this.twoid = twoId;
        this.communityID = mCommunityID;
        this.communityCommentId = mCommunityCommentId;
        this.mCommentContent = mCommentContent;
        this.isMe = isMe;
        from = 4;
    }
    /**
     * Code 6. nikename is stored here, but branch 6 does not forward it.
     */
    public CommentMClickableListener(String str, AllCommentFragement allCommentFragement, Context context, int mgroupPosition, String mnikename, String mUserName, int muserId, String mCommunityCommentId,
                                     String mCommentContent, Boolean isMe) {
    	string = str;
        this.allCommentFragement = allCommentFragement;
        this.context = context;
        this.groupPosition = mgroupPosition;
        this.nikename = mnikename;
        this.userName = mUserName;
        this.userId = muserId;
        this.communityCommentId = mCommunityCommentId;
        this.mCommentContent = mCommentContent;
        this.isMe = isMe;
        from = 6;
    }

    /**
     * Code 5, with the same fields as code 6 but routed to the community fragment.
     */
    public CommentMClickableListener(String str, CommunityCommentFragement communityCommentFragement, Context context, int mgroupPosition, String mnikename, String mUserName, int muserId, String mCommunityCommentId,
                                     String mCommentContent, Boolean isMe) {
    	string = str;
        this.communityCommentFragement = communityCommentFragement;
        this.context = context;
        this.groupPosition = mgroupPosition;
        this.nikename = mnikename;
        this.userName = mUserName;
        this.userId = muserId;
        this.communityCommentId = mCommunityCommentId;
        this.mCommentContent = mCommentContent;
        this.isMe = isMe;
        from = 5;
    }

    /**
     * Code 8. The username argument goes into nikename, which branch 8 forwards. The usernick
     * argument goes into userName, which branch 8 does not read.
     */
    public CommentMClickableListener(String str, TopicArticleAllComment allTopicFragment, Context context, int position, String username, String usernick, int userid, String commentId) {
    	string = str;
        this.allTopicFragment = allTopicFragment;
        this.context = context;
        this.groupPosition = position;
        this.nikename = username;
        this.userName = usernick;
        this.userId = userid;
        this.communityCommentId = commentId;
        this.from = 8;
    }

    @Override
    public void onClick(View v) {
        // Branches 4 to 6 call their target without a null check, so the matching constructor must
        // have received a non-null screen. Branches 8 and 9 check first and otherwise do nothing.
        switch (from) {
            case 4:
                commentActivity.copyUserComment(childPosition, groupPosition, nikename, userName, userId, twoid, communityID, communityCommentId, mCommentContent, isMe);
                break;
            case 5:
                communityCommentFragement.copyUserComment(groupPosition, userName, userId, communityCommentId, mCommentContent, isMe);
                break;
            case 6:
                allCommentFragement.copyUserComment(groupPosition, userName, userId, communityCommentId, mCommentContent, isMe);
                break;
            case 8:
                if(allTopicFragment != null){
                    allTopicFragment.copyUserComment(string, nikename, userId, 3, groupPosition);
                }
                break;
            case 9:
                // The instanceof test also covers a null context, because it is false for null.
                // For example, if context is a CommentActivity, the condition fails and the click
                // is ignored.
                if (context != null && context instanceof TopicContentActivity && list != null) {
                    ((TopicContentActivity)context).copyUserComment(string, ((TopicContentActivity)context).getmArticleCommentBar(), nikename, userId,3, groupPosition, list, modelItem);
                }
            default:
                break;
        }
    }

}
