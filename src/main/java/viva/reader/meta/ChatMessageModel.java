/*
 * Plain data holder for one chat message: the sender, text or image content, and the reply it
 * quotes.
 */
package viva.reader.meta;

public class ChatMessageModel {
    public String sendTime;
    public String senderIcon;
    public String senderNickName;
    public String senderRole;
    public String textmessageContent;

    public String imageMessageContent;

    public String replierName;

    public String replyTextContent;

    public String replyImageContent;
}
