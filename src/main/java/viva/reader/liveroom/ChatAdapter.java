/*
 * Binds live-room chat messages to list rows: sender avatar, name, role badge, relative time,
 * linked text, picture or sticker, stamp, pin marker and an optional quoted-message block. The
 * message list is held by reference, so ChatFragment's list and this adapter's are one object that
 * both read and change. getView stores a row's child views in adapter fields before binding, and
 * loadMessageImage works on those fields, so it must be called inside getView for that same row.
 * Name and avatar taps open the user's community page, while row and picture taps call back into
 * ChatFragment's action dialog.
 */
package viva.reader.liveroom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.websocket.model.Message;

import java.util.ArrayList;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.glideutil.GlideUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DateUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.ViewHolderUtils;
import viva.reader.widget.CustomLinkMovementMethod;
import viva.reader.widget.HttpTextView;
import viva.reader.liveroom.activity.LiveDetailActivity;

/**
 * 聊天记录  adapter
 */
public class ChatAdapter extends BaseAdapter {


    /**
     * Child views of the row currently being bound. getView overwrites them for every row, so they
     * point at the right row only during that call and the loadMessageImage calls it makes.
     */
    private LinearLayout textMessageContainer;
    private ImageView senderIcon;
    private TextView senderNickname;
    private RelativeLayout rootLayout;
    private TextView senderRole;
    private TextView sendTime;
    private HttpTextView textMessageContent;
    private ImageView imageMessageContent;
    private ImageView messageStamp;
    private ImageView messageStick;
    private ImageView replierIcon;
    private LinearLayout chatBottomLayout;
    private TextView replierNickname;
    private TextView replierRole;
    private TextView replierTime;
    private TextView replierTextMessageContent;
    private ImageView replierImageMessageContent;

    /**
     * Same list object as ChatFragment's messages unless it was null and a new one was created
     * here. Every add, remove and clear method changes it in place.
     */
    private ArrayList<Message> messages;
    Context context = null;
    /**
     * Side in pixels of the square used for sticker and emoji images: screen width times 5/18, so
     * 1080 gives 5400 / 18 = 300. Integer math truncates, so 1000 gives 5000 / 18 = 277.
     */
    int imageSize = VivaApplication.config.getWidth() * 5 / 18;
    private int type = -1;//直播间的模式
    ChatFragment fragment;
    LiveDetailActivity detailActivity;
    /**
     * Screen density, passed to GlideUtil.loadLiveImg together with the picture's own width and
     * height.
     */
    private int densityDpi;
    /**
     * Bounds for uploaded pictures: the screen width and a height of 600. It is filled once in the
     * constructor and shared by every picture load in every row.
     */
    private Bundle imageParams;

    /**
     * Cached so sticker names can be turned into drawable ids through getIdentifier without asking
     * the context again on each bind.
     */
    String packageName;
    Resources resources;
    /**
     * Known sticker names from the R.array._1 resource. A sticker is drawn from local drawables
     * only when its built name appears in this array.
     */
    String[] emojiNames;



    /**
     * Keeps references to the caller's list, fragment and activity rather than copies. The
     * fragment receives tap callbacks, and the activity's comment bar has its keyboard hidden
     * before the community page opens.
     */
    public ChatAdapter(ArrayList<Message> messages, Context context, int type, ChatFragment fragment, LiveDetailActivity detailActivity) {
        this.messages = messages;
        this.context = context;
        this.type = type;
        this.fragment = fragment;
        this.detailActivity = detailActivity;
        densityDpi = DeviceUtil.getDensityDpi(context);
        imageParams = new Bundle();
        imageParams.putInt("width", VivaApplication.config.getWidth());
        imageParams.putInt("height", 600);

        packageName = context.getPackageName();
        resources = context.getResources();
        emojiNames = resources.getStringArray(R.array._1);
    }

    /**
     * 添加数据在集合的尾部
     */
    public void addData(ArrayList<Message> messages) {
        // A null list is replaced with a fresh one first, so appending works on an adapter built
        // without data.
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public void addDataPosition(ArrayList<Message> messages, int position) {
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        // An insertion point past the end moves the batch to the top instead. With 3 messages and
        // position 5, the new ones go in at index 0. The position must not be negative.
        if (position > this.messages.size()) {
            position = 0;
        }
        this.messages.addAll(position, messages);
        notifyDataSetChanged();
    }

    public void addDataPositionSimpleData(Message message, int position) {
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        }
        // Unlike addDataPosition, a position past the end appends here. With 3 messages and
        // position 5, the message lands at index 3.
        if (position > this.messages.size()) {
            this.messages.add(this.messages.size(), message);
        } else {
            this.messages.add(position, message);
        }
        notifyDataSetChanged();
    }

    public void removeAdDataPositionSimpleData(Message message) {
        if (null != this.messages) {
            // ArrayList.remove(Object) drops only the first element equal to message and does
            // nothing if none matches. The list is refreshed either way.
            this.messages.remove(message);
        }
        notifyDataSetChanged();
    }

    /**
     * 清空集合里面的数据
     */
    public void clearData() {
        // Empties the shared list in place, so ChatFragment sees it empty too. No change
        // notification is sent from here.
        if (messages != null && !messages.isEmpty()) {
            messages.clear();
        }
    }

    @Override
    public int getCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // position + 1 <= size is the same as position < size. With 3 messages, position 3 gives
        // null instead of throwing.
        return (messages != null && position + 1 <= messages.size()) ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its previous content until each part below sets it again. This is
        // why the branches below set visibility in both directions.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_live_chat_content, null);
        }

        // Looked up into adapter fields rather than locals so loadMessageImage can reach them.
        // This must happen before any binding.
        textMessageContainer = (LinearLayout) ViewHolderUtils.getViewHolderView(view,
                R.id.ll_text_message_content);
        senderIcon = (ImageView) ViewHolderUtils.getViewHolderView(view, R.id.sender_icon);
        senderNickname = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.sender_nickname);
        senderRole = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.sender_role);
        sendTime = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.send_time);
        textMessageContent = (HttpTextView) ViewHolderUtils.getViewHolderView(view,
                R.id.text_message_content);
        imageMessageContent = (ImageView) ViewHolderUtils.getViewHolderView(view,
                R.id.image_message_content);
        messageStamp = (ImageView) ViewHolderUtils.getViewHolderView(view, R.id.message_stamp);
        messageStick = (ImageView) ViewHolderUtils.getViewHolderView(view, R.id.message_stick);
        rootLayout = (RelativeLayout) ViewHolderUtils.getViewHolderView(view, R.id.rl_layout);
        chatBottomLayout = (LinearLayout) ViewHolderUtils.getViewHolderView(view,
                R.id.chat_bottom_layout);
        replierIcon = (ImageView) ViewHolderUtils.getViewHolderView(view, R.id.replier_icon);
        replierNickname = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.replier_nickname);
        replierRole = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.replier_role);
        replierTime = (TextView) ViewHolderUtils.getViewHolderView(view, R.id.replier_time);
        replierTextMessageContent = (TextView) ViewHolderUtils.getViewHolderView(view,
                R.id.replier_text_message_content);
        replierImageMessageContent = (ImageView) ViewHolderUtils.getViewHolderView(view,
                R.id.replier_image_message_content);

        // A null entry leaves the row as it was inflated or recycled, with no data bound and no
        // listeners replaced.
        final Message message = messages.get(position);
        if (message == null) {
            return view;
        }
        // message.user must be non-null. Its name, avatar and status feed the row header.
        senderNickname.setText(message.user.name);
        GlideUtil.loadUserImg(context, message.user.avatar, 1f, senderIcon, message.user.status);
        //直播间 主持人 以及嘉宾
        senderRole.setVisibility(View.GONE);
        // The badge is hidden first, so only HOST and GUEST show it. An empty role, GENERAL or any
        // other value leaves it hidden.
        if (message.user.role != null && !message.user.role.equals("")) {
            if (message.user.role.equals("HOST")) {       //主持人
                senderRole.setText(context.getString(R.string.live_detail_role_host));
                senderRole.setVisibility(View.VISIBLE);
            } else if (message.user.role.equals("GUEST")) {   //嘉宾
                senderRole.setText(context.getString(R.string.live_detail_role_guest));
                senderRole.setVisibility(View.VISIBLE);
            } else if (message.user.role.equals("GENERAL")) {  //普通用户
                senderRole.setText("");
                senderRole.setVisibility(View.GONE);
            }
        }

        // DateUtil turns createTime into a label of how long ago the message was sent.
        sendTime.setText(DateUtil.getDistanceTime(message.createTime));

        // Text goes through HttpTextView with URL handling on, and CustomLinkMovementMethod makes
        // the links respond to taps.
        if (message.content == null || StringUtil.isEmpty(message.content)) {
            textMessageContent.setVisibility(View.GONE);
        } else {
            textMessageContent.setVisibility(View.VISIBLE);
            textMessageContent.setOpenRegionUrl(true);
            textMessageContent.setUrlText(message.content);
            // 启用URL点击事件
            textMessageContent.setMovementMethod(CustomLinkMovementMethod.getInstance());
        }

        // An uploaded picture wraps its content and is sized by loadLiveImg from imageParams, the
        // density and the picture's own width and height. Without one, loadMessageImage chooses
        // between a sticker and hiding the view. The cast requires the picture's parent to be a
        // LinearLayout.
        if (!StringUtil.isEmpty(message.image)) {
            imageMessageContent.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params2 = imageMessageContent.getLayoutParams();
            ((LinearLayout.LayoutParams) params2).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageMessageContent.setLayoutParams(params2);
            GlideUtil.loadLiveImg(context, message.image, 1f, imageMessageContent, imageParams,
                    densityDpi, message.imageWidth, message.imageHeight);
        } else {
            loadMessageImage(message, true);
        }

        if (message.stamp == null || StringUtil.isEmpty(message.stamp)) {
            messageStamp.setVisibility(View.GONE);
        } else {
            messageStamp.setVisibility(View.VISIBLE);
            // stamp must be a decimal integer string, because Integer.valueOf throws
            // NumberFormatException on anything else. The number picks the drawable through
            // CommonUtils.setCommentStamp.
            messageStamp.setImageResource(CommonUtils.setCommentStamp(Integer.valueOf(message.stamp)));
        }

      /*只有第一条置顶消息才显示置顶标记*/
        if (Double.valueOf(message.order) != null && message.order != 0 && position == 0) {
            // Reached when order is non-zero and the row sits at position 0. A message with
            // non-zero order at position 2 falls to the else and stays unmarked.
            messageStick.setVisibility(View.VISIBLE);
        } else {
            messageStick.setVisibility(View.GONE);
        }

        // refer is the quoted message, and its user must be non-null. Its block mirrors the
        // sender's: text, picture or sticker, and role badge, each set both ways for recycled
        // rows.
        if (message.refer != null) {
            chatBottomLayout.setVisibility(View.VISIBLE);
            replierNickname.setText(message.refer.user.name);

            if (message.refer.content == null || StringUtil.isEmpty(message.refer.content)) {
                replierTextMessageContent.setVisibility(View.GONE);
            } else {
                replierTextMessageContent.setVisibility(View.VISIBLE);
                replierTextMessageContent.setText(message.refer.content);
            }

            if (!StringUtil.isEmpty(message.refer.image)) {
                replierImageMessageContent.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = replierImageMessageContent.getLayoutParams();
                ((LinearLayout.LayoutParams) params).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                replierImageMessageContent.setLayoutParams(params);
                GlideUtil.loadLiveImg(context, message.refer.image, 1f, replierImageMessageContent, imageParams,
                        densityDpi, message.refer.imageWidth, message.refer.imageHeight);
            } else {
                // Passes false so loadMessageImage fills the quoted-picture view instead of the
                // sender's.
                loadMessageImage(message, false);
            }

            replierRole.setVisibility(View.GONE);
            if (message.refer.user.role != null && !message.refer.user.role.equals("")) {

                if (message.refer.user.role.equals("HOST")) {       //主持人
                    replierRole.setText(context.getString(R.string.live_detail_role_host));
                    replierRole.setVisibility(View.VISIBLE);
                } else if (message.refer.user.role.equals("GUEST")) {   //嘉宾
                    replierRole.setText(context.getString(R.string.live_detail_role_guest));
                    replierRole.setVisibility(View.VISIBLE);
                } else if (message.refer.user.role.equals("GENERAL")) {  //普通用户
                    replierRole.setText("");
                    replierRole.setVisibility(View.GONE);
                }
            }
        } else {
            chatBottomLayout.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so that a recycled row opens the user of the
        // message it now shows, captured through the final message.
        senderNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTaCommunityActivity(message.user.id);
            }
        });

        senderIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toTaCommunityActivity(message.user.id);
            }
        });

      /*点击弹出dialog*/
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap passes true. For a message without text, ChatFragment then opens no
                // dialog, and it hides the reply and report entries.
                fragment.copyUserComment(position, true);
            }
        });
        imageMessageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picture tap passes false, so the dialog opens even for messages without text
                // and shows reply, plus report for GENERAL users.
                fragment.copyUserComment(position, false);
            }
        });

        replierImageMessageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.copyUserComment(position, false);
            }
        });

      /* 添加文中的url跳转事件监听*/
        textMessageContent.setUrlClickListener(new HttpTextView.UrlClickListener() {
            @Override
            public void clickedUrl(String url) {
            }
        });

        return view;
    }

    /**
     * isSender picks the target: true fills imageMessageContent from the message, and false fills
     * replierImageMessageContent from message.refer. Only a message flagged messageImage is shown,
     * as an imageSize square. A package id plus an image id builds a drawable name, so package "3"
     * and image "12" give "_312". If that name is in emojiNames, the local drawable is loaded.
     * Otherwise messageImageUrl is loaded, and with neither the view is hidden.
     */
    void loadMessageImage(Message message, boolean isSender) {
        if (isSender) {
            if (message.messageImage) {
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) imageMessageContent.getLayoutParams();
                params2.height = params2.width = imageSize;
                imageMessageContent.setLayoutParams(params2);
                imageMessageContent.setVisibility(View.VISIBLE);

                if (!StringUtil.isEmpty(message.messageImagePackageId) && !StringUtil.isEmpty(message.messageImageId)) {
                    String emojiName = "_" + message.messageImagePackageId + message.messageImageId;
                    if (containsString(emojiNames, emojiName)) {
                        GlideUtil.loadEmjioImg(context, resources.getIdentifier(emojiName, "drawable", packageName),
                                1f, 0, imageMessageContent, imageSize, imageSize, true);
                    } else if (!StringUtil.isEmpty(message.messageImageUrl)) {
                        GlideUtil.loadImage(context, message.messageImageUrl, 1f, 0, imageMessageContent, null, imageSize, imageSize);
                    } else {
                        imageMessageContent.setVisibility(View.GONE);
                    }
                } else if (!StringUtil.isEmpty(message.messageImageUrl)) {
                    GlideUtil.loadImage(context, message.messageImageUrl, 1f, 0, imageMessageContent, null, imageSize, imageSize);
                } else {
                    imageMessageContent.setVisibility(View.GONE);
                }

            } else {
                imageMessageContent.setVisibility(View.GONE);
            }
        } else {
            // A null refer hides the quoted picture as well.
            if (message.refer != null && message.refer.messageImage) {
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) replierImageMessageContent.getLayoutParams();
                params2.height = params2.width = imageSize;
                replierImageMessageContent.setLayoutParams(params2);
                replierImageMessageContent.setVisibility(View.VISIBLE);

                if (!StringUtil.isEmpty(message.refer.messageImagePackageId) && !StringUtil.isEmpty(message.refer.messageImageId)) {
                    String emojiName = "_" + message.refer.messageImagePackageId + message.refer.messageImageId;
                    if (containsString(emojiNames, emojiName)) {
                        GlideUtil.loadEmjioImg(context, resources.getIdentifier(emojiName, "drawable", packageName),
                                1f, 0, replierImageMessageContent, imageSize, imageSize, true);
                    } else if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
                        GlideUtil.loadImage(context, message.refer.messageImageUrl, 1f, 0, replierImageMessageContent, null, imageSize, imageSize);
                    } else {
                        replierImageMessageContent.setVisibility(View.GONE);
                    }
                } else if (!StringUtil.isEmpty(message.refer.messageImageUrl)) {
                    GlideUtil.loadImage(context, message.refer.messageImageUrl, 1f, 0, replierImageMessageContent, null, imageSize, imageSize);
                } else {
                    replierImageMessageContent.setVisibility(View.GONE);
                }

            } else {
                replierImageMessageContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan using equals. A null array or an empty value gives false.
     */
    boolean containsString(String[] list, String value) {
        if (list == null || StringUtil.isEmpty(value)) return false;
        for (String s : list) {
            if (value.equals(s))
                return true;
        }
        return false;
    }

    /**
     * Hides the comment bar's keyboard first, so detailActivity must be set. Then it opens
     * TaCommunityActivity with the user id under "id" and -1 under "posititon", both inside a
     * Bundle stored under "bundle". FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the
     * task and closes the activities above it.
     */
    public void toTaCommunityActivity(int userId) {
        if (detailActivity.mArticleCommentBar != null) {
            detailActivity.mArticleCommentBar.HideInputManager();
        }
        Intent intent = new Intent(context, TaCommunityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("id", userId);
        bundle.putInt("posititon", -1);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

}
