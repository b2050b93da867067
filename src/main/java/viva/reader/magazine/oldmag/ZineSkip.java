/*
 * Page-jump target whose page number is read once from its bytes as a short and then cached; -1
 * means not read yet.
 */
package viva.reader.magazine.oldmag;

/**
 * Page transition target.
 */
public class ZineSkip extends ZineObjectSimple {
	int skipPage = -1;

	public int getSkipPage(VMagReader reader) {
		if (skipPage == -1) {
			if (data == null) {
				loadBytes(reader);
			}

			skipPage = OldZine.readShort(data);
			data = null;
		}

		return skipPage;
	}
	
	public int getSkipPage(){
		return skipPage;
	}

}
