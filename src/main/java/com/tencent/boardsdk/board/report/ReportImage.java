/*
 * Board background image report of type "image", carrying an image url, a display mode, its own
 * update time and a board id. The fields time and imageBoardId replace the base update time and
 * board id through the overridden getters and setters, so callers read these values instead of the
 * base ones. fromBoardEvent fills the fields from a BgImageAction, or clears them for a
 * CancelBgAction. setBoardId also derives a file id, which toJson writes only when the file
 * manager reports that file as a newer version.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.BgImageAction;
import com.tencent.boardsdk.board.action.CancelBgAction;
import com.tencent.boardsdk.file.FileInfo;
import com.tencent.boardsdk.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportImage extends ReportBase {

  private String url;
  private int mode;
  private long time;
  private String imageBoardId;
  /**
   * File id, set by setFid or derived from the board id in setBoardId.
   */
  private String fid;

  public ReportImage() {
    type = "image";
  }

  public ReportImage(long seq, long timestamp, String url, int mode, String boardId) {
    super("image", seq, timestamp, boardId);
    this.url = url;
    this.mode = mode;
    // The timestamp and board id are kept in this class's own fields as well as being passed to
    // the base.
    this.time = timestamp;
    this.imageBoardId = boardId;
  }

  public ReportImage(JSONObject jsonObject) throws JSONException {
    super("image", jsonObject);
    url = content.getString("url");
    mode = content.getInt("mode");
    time = content.getLong("updateTime");
    imageBoardId = content.getString("boardId");
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    super.fromBoardEvent(item);
    type = "image";
    // Each call allocates a new sequence and stamps a locally generated time.
    seq = nextSequence();
    time = TimeUtils.genUpdateTimestamp();
    // A cancel is encoded as an empty url with mode 0. Action types other than these two leave url
    // and mode unchanged.
    if (item instanceof CancelBgAction) {
      url = "";
      mode = 0;
    } else if (item instanceof BgImageAction) {
      url = ((BgImageAction) item).getUrl();
      mode = ((BgImageAction) item).getMode();
    }
    return this;
  }

  public ReportImage setFid(String fid) {
    this.fid = fid;
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    content.put("url", url);
    content.put("mode", mode);
    content.put("updateTime", time);
    content.put("boardId", imageBoardId);

    // The file lookup goes through the whiteboard singleton on every serialization.
    FileInfo fileInfo = WhiteboardManager.getInstance().getFileManager().getFileInfo(fid);
    // 只有新版本的文件才带上 fid
    if (fileInfo.isNewerVersion()) {
      content.put("fid", fid);
    }

    return result;
  }

  @Override
  public List<BaseAction> toEvents() {
    // The last argument is passed as 0. A cancelled background still replays as a BgImageAction,
    // with an empty url.
    BgImageAction summary = new BgImageAction(seq, url, mode, 0);
    summary.setBoardId(imageBoardId);
    return Collections.singletonList((BaseAction) summary);
  }

  public String getUrl() {
    return url;
  }

  @Override
  public void setUpdateTime(long timestamp) {
    // Writes this class's time field, which is what getUpdateTime and toJson use.
    this.time = timestamp;
  }

  public int getMode() {
    return mode;
  }

  @Override
  public ReportBase setBoardId(String boardId) {
    this.imageBoardId = boardId;
    // Keeps fid in step with the new board id.
    fid = FileInfo.getFidInfoFromBoardId(imageBoardId);
    return this;
  }

  @Override
  public long getUpdateTime() {
    return time;
  }

  @Override
  public String getBoardId() {
    return imageBoardId;
  }

  @Override
  public String toString() {
    return "ReportImage{" +
        "url='" + url + '\'' +
        ", mode=" + mode +
        ", updateTime=" + time +
        ", boardId='" + imageBoardId + '\'' +
        ", fid='" + fid + '\'' +
        ", seq=" + seq +
        ", uid='" + senderUid + '\'' +
        '}';
  }
}
