/*
 * Holds the state of one magazine download and carries it between Android components as a
 * Parcelable. That state is the MagazineItem, file sizes, timestamps, destination paths, a byte
 * status and a progress percent. The constructor stamps downloadTime with the current clock, and
 * resetMagUri derives the local file path from the item's URL. equals and hashCode both go by the
 * magazine id, so two objects for the same magazine count as one in lists and hash sets.
 * writeToParcel and CREATOR must handle fields in the same order.
 */
package viva.reader.download;

import android.os.Parcel;
import android.os.Parcelable;

import viva.reader.meta.brand.MagazineItem;
import viva.reader.util.FileUtil;

public class Download implements Parcelable {

    /**
     * These byte codes are the values stored in status and msgStatus; all nine differ, so one byte
     * identifies a state.
     */
    public static final byte REMOVE = 0X0b;

    public static final byte FAILED_REMOVE = 0X0e;

    public static final byte UPDATE_VIEW = 0X0d;

    public static final byte FREE_SPACE = 0X0c;

    public static final byte STOP = 0X66;

    public static final byte DOWNLOADING = 0X64;

    public static final byte WAITING = 0X69;

    public static final byte FINISH = 0X67;

    public static final byte ERROR = 0X68;

    public static final int MAGAZINE_TYPE_XUAN = 1;

    private MagazineItem magItem = null;

    private long filesize;

    private long downloadTime;

    private long finishTime;

    private long lastReadTime;// 最后一次阅读时间

    private String destMagUri;

    private String destCoverUri;

    /**
     * A new download starts as WAITING until a caller sets another status.
     */
    private byte status = WAITING; // "waiting" "downloading" "stop" "finish"

    /**
     * Defaults to 0, which is none of the byte codes above.
     */
    private byte msgStatus = 0;

    private long downloadSize;

    private int pageCount;//静读图片页数

    /**
     * Not written to the Parcel, so a parceled copy always comes back unchecked.
     */
    boolean isChecked; // for download manager edit mode

    int percent; // download percent

    private int pageLastRead;//是否阅读过,0为未阅读

    public byte getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(byte msgStatus) {
        this.msgStatus = msgStatus;
    }

    String groupName = "viva"; // for download manager edit mode

    /**
     * Keeps the URL text after its last '/' and places it under the download folder, so a URL
     * ending in "/123.zip" gives "<download dir>/123.zip". With no '/' in the URL, lastIndexOf
     * returns -1 and the whole URL is used. A null item or URL leaves destMagUri unchanged.
     */
    public void resetMagUri() {
        if (magItem != null && magItem.getUrl() != null)
            destMagUri = FileUtil.instance().getVmagDownload().getPath() + "/"
                    + magItem.getUrl().substring(magItem.getUrl().lastIndexOf('/') + 1);
    }

    /**
     * downloadTime is set to the current time here; createFromParcel later replaces it with the
     * parceled value.
     */
    public Download(MagazineItem magItem) {
        downloadTime = System.currentTimeMillis();
        this.magItem = magItem;
    }

    public MagazineItem getMagItem() {
        return magItem;
    }

    public void setMagItem(MagazineItem magItem) {
        this.magItem = magItem;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public String getDestMagUri() {
        return destMagUri;
    }

    public void setDestMagUri(String destMagUri) {
        this.destMagUri = destMagUri;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getDestCoverUri() {
        return destCoverUri;
    }

    public void setDestCoverUri(String destCoverUri) {
        this.destCoverUri = destCoverUri;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean getCheckState() {
        return isChecked;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageLastRead() {
        return pageLastRead;
    }

    public void setPageLastRead(int pageLastRead) {
        this.pageLastRead = pageLastRead;
    }

    @Override
    public boolean equals(Object o) {
        // Two downloads are equal when their items' ids are equal; any other type falls back to
        // identity comparison.
        if (o instanceof Download) {
            Download down = (Download) o;
            return down.magItem.getId().equals(magItem.getId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: downloads with the same magazine id share a hash code.
        if (magItem == null) {
            return super.hashCode();
        }
        Object id = magItem.getId();
        // A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the exact order createFromParcel reads back. A new field must be
        // added at the same position in both, or every later value is read into the wrong field.
        dest.writeSerializable(magItem);
        dest.writeLong(filesize);
        dest.writeLong(downloadSize);
        dest.writeLong(downloadTime);
        dest.writeLong(lastReadTime);
        dest.writeLong(finishTime);
        dest.writeString(destMagUri);
        dest.writeString(destCoverUri);
        dest.writeByte(status);
        dest.writeInt(percent);
        dest.writeString(groupName);
        dest.writeInt(pageCount);
        dest.writeInt(pageLastRead);
        dest.writeByte(msgStatus);
    }

    public static final Parcelable.Creator<Download> CREATOR = new Creator<Download>() {

        @Override
        public Download createFromParcel(Parcel source) {
            // magItem is read first because the constructor needs it; the readSerializable result
            // is cast to MagazineItem.
            Download download = new Download((MagazineItem) source.readSerializable());
            download.setFilesize(source.readLong());
            download.setDownloadSize(source.readLong());
            download.setDownloadTime(source.readLong());
            download.setLastReadTime(source.readLong());
            download.setFinishTime(source.readLong());
            download.setDestMagUri(source.readString());
            download.setDestCoverUri(source.readString());
            download.setStatus(source.readByte());
            download.setPercent(source.readInt());
            download.setGroupName(source.readString());
            download.setPageCount(source.readInt());
            download.setPageLastRead(source.readInt());
            download.setMsgStatus(source.readByte());
            return download;
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
