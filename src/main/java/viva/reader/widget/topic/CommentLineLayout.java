/*
 * Renders one comment row inside an inflated layout. After inflation it looks up its child views.
 * getData with a CommentList then builds the text: author name, an optional "回复" target, and the
 * body with clickable mention spans. It also installs touch listeners that tint the row while
 * pressed. setCommentList and setCommentListNewModelItem only store references, which the row's
 * click listener captures when it is built. They must be called before getData for that listener
 * to receive them. Inside TopicContentActivity the child layout parameters are reset and the whole
 * text also gets a click listener.
 */
package viva.reader.widget.topic;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.R;
import viva.reader.activity.TopicContentActivity;
import viva.reader.indexLib.SpannableTextView;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.community.CommentList;
import viva.reader.mine.activity.PersonalHomePageActivity;
import viva.reader.util.AndroidUtil;
import viva.reader.util.CommentMClickableListener;
import viva.reader.util.CommonUtils;
import viva.reader.util.ShuoMClickableSpan;
import viva.reader.widget.ArticleCommentBar;
import viva.reader.widget.XListView;

/**
 * A LinearLayout whose children come from XML; every bind goes through getData, which keeps the
 * last CommentList in mData.
 */
public class CommentLineLayout extends LinearLayout implements TopicFragmentData, View.OnClickListener {

    private RelativeLayout community_square_tacomment_layout;
    private RelativeLayout community_square_tacomment_line_bottom;
    private TextView       community_square_tacomment_name;
    private TextView       community_square_allcomments;
    private View           community_square_tacomment_view;
    private CommentList    mData      = null;
    private List<CommentList> mlist = null;
    private CommentListNewModel.CommentListNewModelItem modelItem = null;

    public CommentLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the view fields that setCommment uses without null checks, so inflation must finish
     * before any getData call. Inside TopicContentActivity the spacer view becomes full width and
     * 5dp tall, and the comment layout and "all comments" view become full width with wrapped
     * height, all with zero margins.
     */
    public void autoLoad_community_square_listview_three() {
        community_square_tacomment_view = findViewById(R.id.community_square_tacomment_view);
        community_square_tacomment_layout = (RelativeLayout) findViewById(R.id.community_square_tacomment_layout);
        community_square_tacomment_name = (TextView) findViewById(R.id.community_square_tacomment_name);
        community_square_allcomments = (TextView) findViewById(R.id.community_square_allcomments);
        community_square_tacomment_line_bottom = (RelativeLayout) findViewById(R.id.community_square_tacomment_line_bottom);
        if(getContext() != null && getContext() instanceof TopicContentActivity) {
            LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(getContext(), 5));
            layoutParams.setMargins(0, 0, 0, 0);
            community_square_tacomment_view.setLayoutParams(layoutParams);
            // One params instance is shared by two views, so any later change to it affects both.
            LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.setMargins(0, 0, 0, 0);
            community_square_tacomment_layout.setLayoutParams(layoutParams1);
            community_square_allcomments.setLayoutParams(layoutParams1);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookup is skipped, leaving every view field null.
        if (isInEditMode()) {
            return;
        } else {
            autoLoad_community_square_listview_three();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCommentList(List<CommentList> commentLists) {
        mlist = commentLists;
    }

    public void setCommentListNewModelItem(CommentListNewModel.CommentListNewModelItem modelItem) {
        this.modelItem = modelItem;
    }

    /**
     * The null checks let this run before inflation without failing.
     */
    public void setBackGround(int color) {
        if (community_square_tacomment_layout != null) {
            community_square_tacomment_layout.setBackgroundColor(color);
        }
        if(community_square_tacomment_view != null) {
            community_square_tacomment_view.setBackgroundResource(CommonUtils.getComment_container(getContext()));
        }
    }

    /**
     * Data that is not a CommentList is ignored, but mData keeps the previous comment, so the row
     * is rebuilt from that earlier value; nothing is drawn only while mData has never been set.
     */
    @Override
    public void getData(Object data, int type, int position) {
        if (data != null && data instanceof CommentList) {
            mData = (CommentList) data;

        }
        if (mData == null) {
            return;
        } else {
            setCommment(mData, type, position);
        }

    }

    /**
     * getData never passes null here, so the early return is not reached from that path.
     */
    private void setCommment(CommentList data, final int type, int position) {
        if (data == null && getContext() != null) {
            return;
        } else {
            // The theme color string goes through Color.parseColor, which throws
            // IllegalArgumentException if it is malformed.
            community_square_tacomment_layout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
            community_square_tacomment_view.setBackgroundResource(CommonUtils.getComment_container(getContext()));

            // Type 17 drops the name padding; the touch listeners below also clear the background
            // on release for this type instead of restoring the theme color.
            if (type == 17) {
                community_square_tacomment_name.setPadding(0, 0, 0, 0);;
            }
            final String name = "" + data.getNickName();
            int uid = data.getUid();
            final String commentContent = data.getCommentContent();
            // Grade 3 marks a reply: "A回复B", with both names clickable for their own uid.
            // A null replyName becomes the text "null", the same as the nickname.
            if (data.getGrade() == 3) {
                final String replyName = "" + data.getReplyName();
                int targetUid = data.getReplyUid();
                SpannableString span = new SpannableString(name);
                span.setSpan(new ShuoMClickableSpan(name, getContext(), uid, -1, -1), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // setText clears the previous bind's text; every later piece (reply marker, reply
                // name, body) is appended to it.
                community_square_tacomment_name.setText(span);
                community_square_tacomment_name.append("回复");

                span = new SpannableString(replyName);
                span.setSpan(new ShuoMClickableSpan(replyName, getContext(), targetUid, -1, -1), 0, replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                community_square_tacomment_name.append(span);
            } else {
                SpannableString span = new SpannableString(name);
                span.setSpan(new ShuoMClickableSpan(name, getContext(), uid, -1, -1), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                community_square_tacomment_name.setText(span);
            }
            if (getContext() != null && getContext() instanceof TopicContentActivity) {
                // Only in TopicContentActivity does a tap on the text (outside a span) go to
                // CommentMClickableListener. It receives the body with its " : " prefix, the row
                // position, the author and the stored list and model item.
                CommentMClickableListener clickableListener = new CommentMClickableListener(" : " + commentContent, getContext(), position, name, uid, data.getCommunityCommentId(), mlist, modelItem);
                community_square_tacomment_name.setOnClickListener(clickableListener);
            }

            SpannableString span = new SpannableString(" : " + commentContent);
            List<CommentListNewModel.ContentMeta> list = data.getContentMeta();
            if(list != null && list.size() > 0) {
                for (CommentListNewModel.ContentMeta contentMeta : list) {
                    // indexes are shifted past the leading " : "
                    int startIndex = contentMeta.getStartIndex() + 3;
                    // The end index is inclusive, so one more is added to get setSpan's exclusive
                    // end. For example, meta start 0 and end 3 maps to span 3 to 7, covering body
                    // characters 0 to 3. An end past the text length makes setSpan throw.
                    int endIndex = contentMeta.getEndIndex() + 3 + 1;
                    span.setSpan(new CommentClickableSpan(contentMeta, Color.parseColor("#2C7CC6")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // A zero highlight color hides the tap highlight on the blue mention spans, whose
                // clicks are handled by the custom movement method.
                community_square_tacomment_name.setHighlightColor(0);
                community_square_tacomment_name.setMovementMethod(SpannableTextView.CustomLinkMovementMethod.getInstance());
                community_square_tacomment_name.append(span);
            } else {
                community_square_tacomment_name.append(span);
                // A link movement method is still needed so the name spans react to taps.
                community_square_tacomment_name.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Down and move tint the whole row; up and cancel restore it. Returning false leaves
            // the event to the normal click handling.
            community_square_tacomment_layout.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            community_square_tacomment_layout.setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            community_square_tacomment_layout.setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (type != 17)
                                community_square_tacomment_layout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                            else {
                                community_square_tacomment_layout.setBackgroundResource(0);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (type != 17)
                                community_square_tacomment_layout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                            else {
                                community_square_tacomment_layout.setBackgroundResource(0);
                            }
                            break;
                    }
                    return false;
                }
            });
            // The same tinting applies when the touch starts on the text, because the TextView
            // would otherwise consume it before the row sees it.
            community_square_tacomment_name.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            community_square_tacomment_layout.setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            community_square_tacomment_layout.setBackgroundResource(R.color.day_ed26_press);
                            break;
                        case MotionEvent.ACTION_UP:
                            if (type != 17)
                                community_square_tacomment_layout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                            else {
                                community_square_tacomment_layout.setBackgroundResource(0);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (type != 17)
                                community_square_tacomment_layout.setBackgroundColor(Color.parseColor(CommonUtils.getArticleMenuThemeBackGroundColor(getContext())));
                            else {
                                community_square_tacomment_layout.setBackgroundResource(0);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String latestTime) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void getData(Object data, final ArticleCommentBar articleCommentBar, XListView mList, final int sectionId, final int catId, final boolean isNetRequest, final int lastCommentCount, final int lastShareCount) {

    }

    /**
     * Colors its text without an underline; a click opens the personal home page for the meta's
     * uid. Spans here are made only with the ContentMeta constructor, which is the one onClick
     * reads from.
     */
    class CommentClickableSpan extends ClickableSpan {
        private Object obj;
        private int color;
        private CommentListNewModel.ContentMeta contentMeta;
        public CommentClickableSpan(Object obj, int color) {
            this.obj = obj;
            this.color = color;
            // Zero counts as unset and falls back to black, so a fully transparent color cannot be
            // requested.
            if(this.color == 0) this.color = Color.BLACK;
        }

        public CommentClickableSpan(CommentListNewModel.ContentMeta contentMeta, int color) {
            this.contentMeta = contentMeta;
            this.color = color;
            if(this.color == 0) this.color = Color.BLACK;
        }

        public CommentClickableSpan(Object obj) {
            this.obj = obj;
            this.color = Color.BLUE;
        }
        public void onClick(View v) {
            int uid = (int)contentMeta.getUid();
            PersonalHomePageActivity.invoke(getContext(), uid, 0x14);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(color);
            tp.setUnderlineText(false);
        }
    }

}
