/*
 * Parses one container of a vmag package through a VMagReader: an 18-byte header at the
 * container's offset, then an index table of named objects, then the object bytes, which can be
 * returned or written to files. readHeader must run before readIndexs, because the table length
 * comes from the header. Both must run before any object read, because the read methods take Index
 * entries built by readIndexs. Index offsets are relative to the container's own offset. The
 * values OBJECT_IN_SHARE and OBJECT_IN_RESOURCE instead mark objects stored elsewhere, and the
 * read methods throw on them or skip them.
 */
package viva.reader.magazine.newmag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.reader.magazine.oldmag.VMagReader;
import viva.reader.util.BytesUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

public class Container implements Serializable{
	public static final int	TYPE_DRM		= 2010;
	public static final int	TYPE_CSS		= 2011;	//	css后缀名	
	public static final int	TYPE_JS			= 2012;	//	js后缀名	
	
	public static final int	TYPE_HTML		= 2006;	//	HTML后缀名
	
	public static final int 	TYPE_META		= 2005;
	public static final int 	TYPE_JPG		= 2001;	//	jpg后缀名
	public static final int 	TYPE_PNG		= 2000;	//	png后缀名

	public static final int	TYPE_RESOURCE	= 1004;
	
	public static final int	TYPE_SHARE		= 1003;
	public static final int 	TYPE_CATALOG 	= 1001;
	public static final int 	TYPE_ARTICLE 	= 1001;
	
	public static final int 	TYPE_VMAG 	= 1000;
	
	
	
	//	对象的 offset 为以下值时，数据不在当前容器中
	private static final String TAG = Container.class.getSimpleName();
	
	public static final int 	OBJECT_IN_SHARE		= 0x0001;
	public static final int 	OBJECT_IN_RESOURCE	= 0x0002;
	
	public static final String ID_DRM 			= "drm";
	public static final String ID_SHARE 		= "share";
	public static final String ID_RESOURCE 		= "resource";
	public static final String ID_CATALOG 		= "catalog";
	public static final String ID_META 			= "meta.xml";
	public static final String ID_COVER 		= "cover.jpg";
	public static final String ID_BCOVER 		= "bcover.jpg";
	protected String mId;
	/**
	 * Absolute position of this container's header in the reader; every object offset is added to
	 * it.
	 */
	protected int mOffset;
	protected short mType;
	protected int mSize;
	protected String mCrc;
	/**
	 * Byte length of the index table that follows the 18-byte header, taken from header bytes 14
	 * to 17.
	 */
	protected int mIndexsLen;
	protected short mElementNO;
	protected ArrayList<Index> mIndexs;
	private VMagReader reader;
	
	public Container(String id, int offset, VMagReader reader){
		mId = id;
		mOffset = offset;
		this.reader = reader;
	}
		
	public void readHeader() throws ParserException {
		// Header layout: a short type at 0, an int size at 2, 8 bytes of crc text at 6, and an int
		// index-table length at 14.
		byte b[] = reader.getBytes(mOffset, 18);
		if (null == b) {
			throw new ParserException("read header fail");
		}
		
		mType = BytesUtil.getShort(b, 0);
		mSize = BytesUtil.getInt(b, 2);
		
		try {
			mCrc = new String(b, 6, 8, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new ParserException(e);
		}
		
		mIndexsLen = BytesUtil.getInt(b, 14);
		Log.d(TAG, "容器头信息："  
				+ "\n\t type:" + mType 
				+ ",size:" + mSize 
				+ ",crc:" + mCrc 
				+ ",indexLen:" + mIndexsLen);
		
	}
	
	public void readIndexs() throws ParserException {
		byte b[] = reader.getBytes(mOffset + 18, mIndexsLen);
		if (null == b) {
			throw new ParserException("read index fail");
		}

		// The table opens with a short entry count. Each entry then takes 14 bytes plus its id: an
		// int id length, the id in UTF-8, a short type, an int offset and an int length. For
		// example, the id "meta.xml" (8 bytes) makes a 22-byte entry.
		mElementNO = BytesUtil.getShort(b, 0);

		Log.d(TAG, mId + "中对象个数：" + mElementNO);
		mIndexs = new ArrayList<Container.Index>(mElementNO);
		int offset = 2;
		for (int i = 0; i < mElementNO; i++) {
			Index index = new Index();
			
			int idLen = BytesUtil.getInt(b, offset);
			offset += 4;
			try {
				index.id = new String(b, offset, idLen, "utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new ParserException(e);
			}
			offset += idLen;
			index.type = BytesUtil.getShort(b, offset);
			offset += 2;
			index.offset = BytesUtil.getInt(b, offset);
			offset += 4;
			index.length = BytesUtil.getInt(b, offset);
			offset += 4;
			mIndexs.add(index);
			
			Log.d(TAG, "索引id =" + index.id + ",type =" + index.type
					+ ",position =" + index.offset + ",size =" + index.length);
		}
	}
	
	public byte[] readObjectInBytes(Index index) throws IOException, ParserException {
		if(index.offset != OBJECT_IN_SHARE && index.offset != OBJECT_IN_RESOURCE){
			return reader.getBytes(mOffset + index.offset, index.length);
		}else{
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		}
	}
	
	public boolean readObjectInFile(Index index, File file) throws IOException, ParserException{
		if(index.offset == OBJECT_IN_SHARE || index.offset == OBJECT_IN_RESOURCE){
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		}else{
			boolean succ = false;
			// Returns false and writes no file when the reader yields no bytes.
			byte[] data = reader.getBytes(mOffset + index.offset, index.length);
			if(data != null){
				FileUtil.saveFile(file, data, 0, data.length);
				succ = true;
			}
			
			return succ;
		}
	}
	
	/**
	 * Writes each object held in this container to dir under its index id. Marker entries are
	 * skipped instead of thrown on, and nothing happens before readIndexs has run.
	 */
	public void readAllObjectInFile(File dir) throws IOException, ParserException{
		
		if(mIndexs != null){
			for(Index index : mIndexs){
				if(index.offset != OBJECT_IN_SHARE && index.offset != OBJECT_IN_RESOURCE){
					File dstFile = checkInDir(dir, new File(dir.getAbsolutePath() + File.separator + index.id));
					readObjectInFile(index, dstFile);
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths, so an id with ".." or a link that resolves outside dir throws
	 * IOException. The added trailing separator keeps a sibling such as /ws2 from passing as
	 * inside /ws.
	 */
	private static File checkInDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("entry outside directory: " + file.getPath());
		}
		return file;
	}
	
	public short getType() {
		return mType;
	}

	public int getSize() {
		return mSize;
	}

	public String getCrc() {
		return mCrc;
	}

	public void setIndexs(ArrayList<Index> indexs) {
		this.mIndexs = indexs;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public ArrayList<Index> getIndexs() {
		return mIndexs;
	}

	/**
	 * Inner class, so each Index is tied to an enclosing Container instance.
	 */
	public class Index {
		public int type;
		public int offset;
		public int length;
		public String id;
	}
}
