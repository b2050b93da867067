/*
 * Holds a text item placed at integer coordinates, with style fields (color, integer scale, text
 * size, font style and typeface) and the seq of its owner (belongSeq). Parsing requires the text,
 * position, size, seq and belongSeq, and supplies defaults for the style keys. toJson writes
 * action code 13, stamps the current time, and scales and rotates values the same way the other
 * actions do.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAction extends BaseAction {
    private long belongSeq;
    /**
     * Locally built text starts at scale 1, but parsing a message with no "scale" key gives 0 /
     * 100 = 0.
     */
    private int scale = 1;
    private int color;

    protected int pointX;
    protected int pointY;

    /**
     * These defaults cover locally built text; parsing overwrites text and textSize and keeps the
     * defaults only for missing optional keys.
     */
    String text = "";
    int textSize;
    int fontStyle = 0;
    String typeface = "sans-serif";

    public TextAction() {
    }

    /**
     * belongSeq, color and textSize stay 0 until their setters run, and x and y are truncated
     * toward zero.
     */
    public TextAction(long seq, String text, float x, float y) {
        super(ActionType.TEXT, seq);
        this.text = text;
        this.pointX = (int) x;
        this.pointY = (int) y;
    }

    public long getBelongSeq() {
        return belongSeq;
    }

    public void setPointX(int x) {
        this.pointX = x;
    }

    public void setBelongSeq(long belongSeq) {
        this.belongSeq = belongSeq;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        super.initFromJsonData(data);
        type = ActionType.TEXT;
        seq = data.getLong("seq");
        // Unlike in PointAction, "belongSeq" is required here.
        belongSeq = data.getLong("belongSeq");
        color = rotateRight8(data.optInt("color", 255));
        // This is integer division: a wire 250 becomes 2, and toJson then writes 200.
        scale = data.optInt("scale") / 100;
        textSize = data.getInt("textSize");
        fontStyle = data.optInt("fontStyle", 0);
        // A missing "typeface" key yields "sans-serif", the same as the field's initial value.
        typeface = data.optString("typeface", "sans-serif");
        timestamp = data.getLong("time");
        pointX = data.getInt("x");
        pointY = data.getInt("y");
        this.text = data.getString("text");
    }

    public int getPointX() {
        return pointX;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public int getPointY() {
        return pointY;
    }

    public String getText() {
        return text;
    }

    public void setPointY(int y) {
        this.pointY = y;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final var jsonObject = new JSONObject();
        jsonObject.put("action", 13);
        jsonObject.put("seq", seq);
        jsonObject.put("belongSeq", belongSeq);
        jsonObject.put("color", rotateLeft8(color));
        // Scale is sent as a hundredfold integer, mirroring the division in parsing.
        jsonObject.put("scale", scale * 100);
        jsonObject.put("fontStyle", fontStyle);
        jsonObject.put("textSize", textSize);
        jsonObject.put("typeface", typeface);
        // The time sent is the time of serialization, not the stored timestamp.
        jsonObject.put("time", currentTimestamp());
        jsonObject.put("x", pointX);
        jsonObject.put("y", pointY);
        jsonObject.put("text", text);
        return jsonObject;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getScale() {
        return scale;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "TextAction{" +
                "belongSeq=" + belongSeq +
                ", seq=" + seq +
                ", x=" + pointX +
                ", y=" + pointY +
                ", text='" + text + '\'' +
                ", textSize=" + textSize +
                ", fontStyle=" + fontStyle +
                ", typeface='" + typeface + '\'' +
                ", scale=" + scale +
                ", color=" + color +
                ", identifier='" + identifier + '\'' +
                ", boardId='" + boardId + '\'' +
                ", timestamp=" + timestamp +
                ", isVisible=" + enabled +
                '}';
    }
}
