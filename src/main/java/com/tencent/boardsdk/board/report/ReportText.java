/*
 * Converts one text item on a whiteboard between three forms. These are a JSON report (the
 * constructor and toJson), a TextAction board event (fromBoardEvent and toEvents) and a drawn
 * TextShape (fromEvent). Each conversion copies the same fields: content, position, style, colour
 * and scale. Units change only at the JSON edge, where colour moves between RGBA and ARGB order,
 * scale between hundredths and whole units, and hidden between 1/0 and a boolean. fromBoardEvent
 * and fromEvent fill this object in place and return it, so the usual order is to construct with
 * no arguments and then call one of them.
 */
package com.tencent.boardsdk.board.report;

import android.graphics.Typeface;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.TextAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.TextShape;
import com.tencent.boardsdk.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportText extends ReportBase {
    /**
     * Creation timestamp of the text, kept apart from updateTime, which is regenerated when the
     * report is built from an event or serialized.
     */
    protected long time;
    /**
     * Sequence of the shape this text belongs to; it is 0 when the JSON has no belongSeq.
     */
    private long belongSeq;
    /**
     * Despite the name, after parsing this holds the value returned by rgbaToArgb, and toJson
     * turns it back with argbToRgba; fromBoardEvent and fromEvent store the event's colour as
     * given.
     */
    private int colorRGBA;
    /**
     * Scale in whole units; the JSON carries it multiplied by 100.
     */
    private int scale;
    private boolean hidden;
    private int posX;
    private int posY;
    private String typeface = "sans-serif";
    private int fontStyle = Typeface.NORMAL;
    private int textSize;
    private String text;

    public ReportText() {
        type = ReportActions.ACTION_ADD_TEXT;
    }

    /**
     * Reads from the inherited content object. uid, time, colorRGBA, scale, hidden, x, y, textSize
     * and text are required, so a missing one throws JSONException. belongSeq, typeface and
     * fontStyle fall back to defaults.
     */
    public ReportText(JSONObject jsonObject) throws JSONException {
        super(ReportActions.ACTION_ADD_TEXT, jsonObject);
        senderUid = content.getString("uid");
        time = content.getLong("time");
        belongSeq = content.optLong("belongSeq");
        colorRGBA = rgbaToArgb(content.getInt("colorRGBA"));
        // Integer division drops the fraction: a JSON scale of 150 becomes 1, and any value below
        // 100 becomes 0, so toJson would write back 100 or 0.
        scale = content.getInt("scale") / 100;
        // Only exactly 1 counts as hidden; 0, 2 or any other value leaves the text shown.
        hidden = (1 == content.getInt("hidden"));
        posX = content.getInt("x");
        posY = content.getInt("y");
        typeface = content.optString("typeface", "sans-serif");
        fontStyle = content.optInt("fontStyle", Typeface.NORMAL);
        textSize = content.getInt("textSize");
        text = content.getString("text");
    }

    /**
     * Fills this report from a TextAction, drawing a fresh sequence number and update time and
     * clearing hidden; any other action leaves the fields untouched and still returns this.
     */
    @Override
    public ReportBase fromBoardEvent(BaseAction action) {
        if (action instanceof TextAction) {
            TextAction textAction = (TextAction) action;
            seq = ReportBase.nextSequence();
            belongSeq = textAction.getBelongSeq();
            updateTime = TimeUtils.genUpdateTimestamp();
            time = textAction.getTimestamp2();
            colorRGBA = textAction.getColor();
            textSize = textAction.getTextSize();
            scale = textAction.getScale();
            hidden = false;
            posX = textAction.getPointX();
            posY = textAction.getPointY();
            typeface = textAction.getTypeface();
            fontStyle = textAction.getFontStyle();
            textSize = textAction.getTextSize();
            text = textAction.getText();
            boardId = textAction.getBoardId();
        }
        return this;
    }

    /**
     * Works like fromBoardEvent but from a drawn TextShape: belongSeq takes the shape's own
     * sequence, and boardId and senderUid are not touched, so they keep earlier values. A null or
     * non-text shape changes nothing.
     */
    @Override
    public ReportBase fromEvent(BaseShape baseShape) {
        if (null != baseShape && baseShape instanceof TextShape) {
            TextShape textShape = (TextShape) baseShape;
            seq = ReportBase.nextSequence();
            belongSeq = textShape.getShapeSequence();
            time = textShape.getTimestamp();
            updateTime = TimeUtils.genUpdateTimestamp();
            colorRGBA = textShape.getColor();
            textSize = textShape.getTextSize();
            // The int casts on scale and on the start point drop any fraction, e.g. a start x of
            // 12.9 becomes 12.
            scale = (int) textShape.getScale();
            hidden = false;
            posX = (int) textShape.getStartX();
            posY = (int) textShape.getStartY();
            typeface = textShape.getTypeface();
            fontStyle = textShape.getFontStyle();
            textSize = textShape.getTextSize();
            text = textShape.getText();
        }
        return this;
    }

    /**
     * Extends the base JSON by adding every text field to its content object and reverses the
     * parse conversions: colour goes back to RGBA order, scale is multiplied by 100 (2 becomes
     * 200) and hidden becomes 1 or 0.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = super.toJson();
        JSONObject c = result.getJSONObject("content");
        c.put("belongSeq", belongSeq);
        c.put("uid", senderUid);
        c.put("colorRGBA", argbToRgba(colorRGBA));
        c.put("scale", scale * 100);
        c.put("hidden", (hidden ? 1 : 0));
        c.put("time", time);
        // A fresh timestamp is generated on each call, so the updateTime field is not what gets
        // written, and two serializations of one report can differ here.
        c.put("updateTime", TimeUtils.genUpdateTimestamp());
        c.put("x", posX);
        c.put("y", posY);
        c.put("typeface", typeface);
        c.put("fontStyle", fontStyle);
        c.put("textSize", textSize);
        c.put("text", text);
        return result;
    }

    public void setColorRGBA(int colorRGBA) {
        this.colorRGBA = colorRGBA;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Rebuilds a single TextAction whose first argument is the report's seq; enabled is the
     * inverse of hidden, and the colour passes through unconverted.
     */
    @Override
    public List<BaseAction> toEvents() {
        TextAction textAction = new TextAction(seq, text, posX, posY);
        textAction.setBelongSeq(belongSeq);
        textAction.setIdentifier(senderUid);
        textAction.setEnabled(!hidden);
        textAction.setColor(colorRGBA);
        textAction.setTimestamp(time);
        textAction.setTextSize(textSize);
        textAction.setFontStyle(fontStyle);
        textAction.setTypeface(typeface);
        textAction.setScale(scale);
        textAction.setBoardId(boardId);
        return Collections.singletonList((BaseAction) textAction);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public void setSeq(long seq) {
        super.setSeq(seq);
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColorRGBA() {
        return colorRGBA;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public void setSenderUid(String uid) {
        this.senderUid = uid;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    @Override
    public String getSenderUid() {
        return senderUid;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public int getPosY() {
        return posY;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getTypeface() {
        return typeface;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    @Override
    public long getSeq() {
        return super.getSeq();
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "ReportText{" +
                "colorRGBA=" + colorRGBA +
                ", scale=" + scale +
                ", hidden=" + hidden +
                ", x=" + posX +
                ", y=" + posY +
                ", typeface='" + typeface + '\'' +
                ", fontStyle=" + fontStyle +
                ", textSize=" + textSize +
                ", text='" + text + '\'' +
                ", seq=" + seq +
                ", uid='" + senderUid + '\'' +
                ", updateTime=" + updateTime +
                ", boardId='" + boardId + '\'' +
                '}';
    }
}
