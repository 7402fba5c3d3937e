/*
 * Mutable record for one update, with public fields set directly by callers and no methods.
 */
package com.ralnerex;

/**
 * This class is for one update from the server
 */
public class UpdateEntity {

	/**
	 * Plain data holder for a row of the updates table. updatetype is s, w, e or a.
	 */
	public int _id;
	public String updatetype;
	public int linkid;
	public String writername;
	public String storytitle;
	public String date;

}
