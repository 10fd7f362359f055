/*
 * Plain holder of a name and an integer type; the constructor leaves seq and likelist unset.
 */
package com.brinevik;

public class DrawerItem {

	public String name;
	public int type;
	public int seq;
	public LikeList likelist;

	public DrawerItem(String name, int type) {
		super();
		this.name = name;
		this.type = type;
	}

}
