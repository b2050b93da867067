/*
 * Holds one selectable option: an int id, a display name and a used flag stored as an int.
 */
package viva.reader.classlive.bean;

import java.io.Serializable;

public class FreeTestSelectorBean implements Serializable{
	public int id;
	public String name;
	public int used;
}
