/*
 * Builds a page from its parameter records. readParameters hands each record to parseRecord, which
 * uses the entry's first element to add a page number, build a focus from a twelve-byte value, or
 * choose a background object. The three page numbers are read back by position, so the getters
 * depend on the order in which the records arrive. After parsing, readZineFocusResource loads the
 * resource of each focus that was kept.
 */
package viva.reader.magazine.oldmag;

import java.util.ArrayList;

/**
 * Page record, including background, focus areas and transitions.
 */
public class ZinePage extends ZineObjectComplex {

	ZineObjectSimple background;
	/**
	 * Filled in record order; getters read index 0 as the previous page, 1 as the current page and
	 * 2 as the next page. With fewer than three entries, get throws IndexOutOfBoundsException.
	 */
	ArrayList<Integer> pageNumbers = new ArrayList<Integer>(3);
	ArrayList<ZineFocus> focusList = new ArrayList<ZineFocus>();

	void parseRecord(OldZine zine, int[] index2, byte[] paramBytes) {
		byte[] m2 = new byte[2];

		switch (index2[0]) {
		case 7000: {
			// page number
			System.arraycopy(paramBytes, 0, m2, 0, 2);
			int i = OldZine.readShort(m2);
			pageNumbers.add(i);
			break;
		}
		// The value holds six shorts in order: x1, y1, x2, y2, action type, and the number of the
		// action resource's entry in the zine's index table.
		case 6011: {
			ZineFocus focus = new ZineFocus(); 
			focus.setIndex(index2);

			// x1
			System.arraycopy(paramBytes, 0, m2, 0, 2);
			focus.setX1(OldZine.readShort(m2));

			// y1
			System.arraycopy(paramBytes, 2, m2, 0, 2);
			focus.setY1(OldZine.readShort(m2));
			
			// x2
			System.arraycopy(paramBytes, 4, m2, 0, 2);
			focus.setX2(OldZine.readShort(m2));

			// y2
			System.arraycopy(paramBytes, 6, m2, 0, 2);
			focus.setY2(OldZine.readShort(m2));
			
			// action type
			System.arraycopy(paramBytes, 8, m2, 0, 2);
			int actionType = OldZine.readShort(m2);
			focus.setActionType(actionType);
			
			// Action resource index
			System.arraycopy(paramBytes, 10, m2, 0, 2);
			int aIndex = OldZine.readShort(m2);
			
			int[] actionIndex2 = zine.getPageIndex2().get(aIndex);
			focus.setActionIndex(actionIndex2);
			
			// Foci with action type 6081 are parsed but not stored, so they are never shown and
			// their resources are never read.
			if (actionType != 6081) {
				focusList.add(focus);	
			}
			break;
		}
		case 9000: {
			background = new ZineColor();
			background.setIndex(index2);
			
			break;
		}
		case 9001: {
			background = new ZineImage();
			// index of the background image
			int id = OldZine.readShort(paramBytes);
			int[] bkIndex2 = zine.getPageIndex2().get(id);
			background.setIndex(bkIndex2);

			break;
		}

		case 9002: {
			background = new ZineJP2();
			background.setIndex(index2);
			break;
		}

		case 9003: {
			byte[] temp = new byte[4];

			// Left
			System.arraycopy(paramBytes, 0, temp, 0, 4);

			// Top
			System.arraycopy(paramBytes, 4, temp, 0, 4);

			// Right
			System.arraycopy(paramBytes, 8, m2, 0, 2);
			int right = OldZine.readShort(m2);
			
			// The background image takes this record's own index entry.
			background = new ZineImage();
			background.setIndex(index2);
			
			break;
		}
		}
	}

	public ZineObjectSimple getBackground() {
		return background;
	}
	
	public int getNextPage(){
		return pageNumbers.get(2);
	}
	
	public int getPrePage(){
		return pageNumbers.get(0);
	}
	
	public int getPage(){
		return pageNumbers.get(1);
	}

	public ArrayList<ZineFocus> getFocusList() {
		return focusList;
	}

	public void fixFocusList() {

	}

	/**
	 * 读取镂空内容
	 */
	public void readZineFocusResource(VMagReader reader){
		// Each focus caches its resource, so a second call reads nothing new for foci already
		// loaded.
		for(ZineFocus focus: focusList){
			focus.readResource(reader);
		}
	}
}
