/*
 * Mutable record for one writer, with public fields and no methods; isfollowed is stored as an
 * int.
 */
package com.ralnerex;

/**
 * This class is for writer
 */
public class Writer {

	/**
	 * Plain data holder for a row of the writers table. writerid is the server's id.
	 */
	public int _id;
	public int writerid;
	public String name;
	public String haspic;
	public String datejoined;
	public int isfollowed;

}
