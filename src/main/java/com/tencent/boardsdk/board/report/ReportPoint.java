/*
 * A single point with a sequence number and integer coordinates, which uses ReportBase only for
 * its seq and senderUid fields. It serializes as a flat {seq, x, y} object and is ordered by seq
 * through compareTo. equals and hashCode use only seq and senderUid, so two points at different
 * coordinates with the same pair are equal.
 */
package com.tencent.boardsdk.board.report;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPoint extends ReportBase implements Comparable{
  public int x;
  public int y;

  public ReportPoint() {
  }

  public ReportPoint(long seq, int x, int y) {
    // The point is built with an empty type, a zero timestamp and an empty board id.
    super("", seq, 0, "");
    this.x = x;
    this.y = y;
  }

  /**
   * Fills this point from the same three keys that toJson writes, and returns it for chaining.
   */
  public ReportPoint fromJson(JSONObject jsonObject) throws JSONException {
    seq = jsonObject.getLong("seq");
    x = jsonObject.getInt("x");
    y = jsonObject.getInt("y");
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = new JSONObject();
    result.put("seq", seq);
    result.put("x", x);
    result.put("y", y);
    return result;
  }

  @Override
  public int compareTo(@NonNull Object o) {
    // A null argument is logged and treated as equal.
    if (null == o) {
      Log.e(tag, "compareTo: empty object");
      return 0;
    }
    // Comparing with any object that is not a ReportPoint throws ClassCastException.
    ReportPoint reportPoint = (ReportPoint) o;
    // Compares without subtraction, so long values cannot overflow: seq 5 against 9 gives -1.
    return (this.seq > reportPoint.getSeq()) ? 1 : ((this.seq < reportPoint.getSeq()) ? -1 : 0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, so a subclass instance never equals a ReportPoint.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReportBase that = (ReportBase) o;
    // Both branches compare the same way; the else branch avoids java.util.Objects on KitKat and
    // older.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      return seq == that.seq && Objects.equals(this.senderUid, that.senderUid);
    } else {
      return seq == that.seq && (senderUid == that.senderUid || (senderUid != null && senderUid.equals(that.senderUid)));
    }
  }

  @Override
  public int hashCode() {
    int ret = 0;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
      ret = Objects.hash(seq, senderUid);
    } else {
      // Gives the same value as Objects.hash(seq, senderUid), because the int cast keeps only the
      // low 32 bits, where >> and >>> agree.
      ret = 31 * (31 + (int) (seq ^ (seq >> 32))) + (senderUid != null ? senderUid.hashCode() : 0);
    }
    return ret;
  }

  @Override
  public String toString() {
    return "PointReportData{" +
        "x=" + x +
        ", y=" + y +
        ", seq=" + seq +
        '}';
  }
}
