/*
 * Serializable group of emoticons that fills one pager page.
 */
package viva.reader.widget.emjio;

import java.io.Serializable;
import java.util.ArrayList;

public class EmjioBean implements Serializable {

	public int type;
	public ArrayList<Emjio> list;

}
