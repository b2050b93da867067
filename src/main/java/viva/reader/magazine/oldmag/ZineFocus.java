/*
 * Describes a rectangular hotspot on a page, given by two corner points, an action type and the
 * index entry of its action resource. ZinePage creates each focus and fills it through the
 * setters. readResource then turns the action into a resource object, picked by action type: an
 * image decoded at once, decoded text, a video kept by index only, or a page jump with its target
 * read. The result is cached in mResourceObject, and getResource hands it out.
 */
package viva.reader.magazine.oldmag;

public class ZineFocus extends ZineObjectComplex {
	int x1, y1, x2, y2;
	int actionType;
	int[] actionIndex;
	/**
	 * Set by readResource and null until then; action types with no resource leave it null.
	 */
	public  ZineObjectSimple mResourceObject = null;
	
	boolean locked = false;
	
	public void setX1(int x1) {
		this.x1 = x1;
	}
	public void setX2(int x2) {
		this.x2 = x2;
	}
	public void setY1(int y1) {
		this.y1 = y1;
	}
	public void setY2(int y2) {
		this.y2 = y2;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public int[] getActionIndex() {
		return actionIndex;
	}
	public void setActionIndex(int[] actionIndex) {
		this.actionIndex = actionIndex;
	}

	public int getX1() {
		return x1;
	}
	public int getX2() {
		return x2;
	}
	public int getY1() {
		return y1;
	}
	public int getY2() {
		return y2;
	}
	
	public ZineObjectSimple getResource(){
		return mResourceObject;
	}
	public void readResource(VMagReader reader) {
		// The early return makes repeated calls cheap, but codes that build nothing (8004 or
		// unknown) keep the field null and are run through the switch again on each call.
		if (mResourceObject != null) return;
		
		switch (actionType) {
		case 6051:
		case 8002: {//图
			ZineImage mImage = new ZineImage();
			mImage.setIndex(actionIndex);
			// The bitmap is decoded now and cached inside the image, so the raw bytes are already
			// dropped when the focus is shown.
			mImage.getBitmap(reader);
			mResourceObject = (ZineObjectSimple) mImage;
			break;
		}
		case 6091:
		case 8001:
		{//字符
			ZineString mString = new ZineString();
			mString.setIndex(actionIndex);
			mString.decode(reader);
			
			mResourceObject = (ZineObjectSimple) mString;
			break;
		}
		case 8003:
		{//视频
			ZineVideo mVideo = new ZineVideo();
			mVideo.setIndex(actionIndex);
			switch(actionIndex[0])
			{
			default:
				mResourceObject = mVideo;
				break;
			}
			break;
		}
		case 8004:{
			int mResType = actionIndex[0];
			break;
		}
		case 8101:
		{//页面跳转
			ZineSkip mSkip = new ZineSkip();
			mSkip.setIndex(actionIndex); 
			// Reads the target page number now, so later calls to getSkipPage() without a reader
			// return it.
			mSkip.getSkipPage(reader);
			mResourceObject = mSkip;
			break;
		}
		}
	}

	/**
	 * Left empty because a focus gets its fields from ZinePage through the setters, not from its
	 * own parameter records.
	 */
	@Override
	void parseRecord(OldZine zine, int[] pageIndex2, byte[] paramBytes) {
	}

	/** Video resource of a focus: only its index is kept, no bytes are read. */
	static class ZineVideo extends ZineObjectSimple {
	}
}
