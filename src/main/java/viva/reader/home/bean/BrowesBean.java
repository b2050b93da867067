/*
 * Plain holder of an id, a name and a type code.
 */
package viva.reader.home.bean;

public class BrowesBean {
	public String id;
	public String name;
	public int type;
}
