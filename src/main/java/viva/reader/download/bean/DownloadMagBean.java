/*
 * Describes one magazine download as public fields: the id, title, cover, total and downloaded
 * byte counts, zip path, and an int status from the DOWNLOAD_* set. The object is passed between
 * components through a Parcel. equals goes by magId and also matches a MagRunnable whose bean has
 * the same id, so a lookup can use either type. resetMagUrl and getFiltePath build paths from
 * magId: the zip file under the download folder and the unpacked folder under the magazine
 * directory.
 */
package viva.reader.download.bean;

import android.os.Parcel;
import android.os.Parcelable;

import viva.reader.download.mag_thread.MagRunnable;
import viva.reader.util.FileUtil;
import viva.reader.util.StringUtil;

/**
 * 杂志下载实体类
 */
public class DownloadMagBean implements Parcelable {
	
	/**
	 * 杂志下载状态
	 */
	public static final int DOWNLOAD_START = 0, DOWNLOADING = 1, DOWNLOAD_PAUSE = 2, DOWNLOAD_STOP = 3, DOWNLOAD_FINISH = 4, DOWNLOAD_REMOVE = 5, SDCARD_NO_SPACE = 6, DOWNLOAD_ERROR = 7, FILE_NOT_FOUND = 8;
	/**
	 * -1 lies outside the 0 to 8 range of the status constants above.
	 */
	public static final int DOWNLOAD_SAVE_ERROR = -1;
	public static final byte FAILED_REMOVE = 0X0e;
	
	public long downloadTime;//下载时间
	public String fileZipPath;//下载压缩文件地址
	public String filtePath;//杂志解压路径
	public String magId;//杂志ID
	public long file_length;//杂志文件总长度
	public String file_desc;//杂志描述
	public String file_img;//杂志封面图片地址
	public String file_title;//杂志标题
	public int type;//杂志类型
	public int msgStatus;
	/**
	 * A new bean starts as DOWNLOAD_START (0).
	 */
	public int status = DOWNLOAD_START;//杂志下载状态
	public String msg;//下载错误信息
	public long download_file_length;//杂志  已经下载文件的大小
	public String downloadType;//下载类型
	public int isCheck;
	public String onLineUrl;
	
	@Override
	public boolean equals(Object o) {
		// A null argument or a null magId falls back to identity comparison, so magId.equals is
		// never called on null.
		if(o==null||magId==null){
			return super.equals(o);
		}else if(o instanceof DownloadMagBean){
			DownloadMagBean bean =(DownloadMagBean)o;
			return magId.equals(bean.magId);
		}else if(o instanceof MagRunnable){
			DownloadMagBean bean = ((MagRunnable)o).getBean();
			// A runnable that holds no bean never equals this bean.
			return bean==null?false:magId.equals(bean.magId);
		}
		return super.equals(o);
	}

	///重置杂志保存路径
	public void resetMagUrl ()
	{
		// For magId "123" this gives "<download dir>/123.zip"; an empty or null magId leaves
		// fileZipPath unchanged.
		if(!StringUtil.isEmpty(magId))
		{
			fileZipPath = FileUtil.instance().getVmagDownload() .getPath()+"/"+magId+".zip";
		}
	}
	
	public DownloadMagBean(){
		
	}
	
	/**
	 * Computed on every call, so magId "123" gives "<magazine dir>/123".
	 */
	public String getFiltePath() {
		return FileUtil.instance().getVmagDir().getAbsolutePath()
				+ "/" + magId;//根据不同的文件名找到对应的文件夹路径
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// filtePath, msgStatus and downloadType are not written, so a parceled copy has them at
		// their defaults; the read order in CREATOR must match this write order.
		dest.writeInt(status);
		dest.writeString(msg);
		dest.writeString(file_img);
		dest.writeString(file_desc);
		dest.writeLong(file_length);
		dest.writeLong(download_file_length);
		dest.writeString(file_title);
		dest.writeString(onLineUrl);
		dest.writeInt(type);
		dest.writeLong(downloadTime);
		dest.writeString(fileZipPath);
		dest.writeString(magId);
		dest.writeInt(isCheck);
	}
	
	public static final Creator<DownloadMagBean> CREATOR = new Creator<DownloadMagBean>() {

		@Override
		public DownloadMagBean createFromParcel(Parcel source) {
			DownloadMagBean bean = new DownloadMagBean();
			bean.status = source.readInt();
			bean.msg = source.readString();
			bean.file_img = source.readString();
			bean.file_desc = source.readString();
			bean.file_length = source.readLong();
			bean.download_file_length = source.readLong();
			bean.file_title = source.readString();
			bean.onLineUrl = source.readString();
			bean.type = source.readInt();
			bean.downloadTime = source.readLong();
			bean.fileZipPath = source.readString();
			bean.magId = source.readString();
			bean.isCheck = source.readInt();
			return bean;
		}

		@Override
		public DownloadMagBean[] newArray(int size) {
			return new DownloadMagBean[size];
		}
	};
	
}
