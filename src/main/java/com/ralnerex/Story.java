/*
 * Mutable data holder for one story, filled from search JSON and passed on in intent extras.
 */
package com.ralnerex;

/**
 * This class is for story
 */
public class Story {

	public int _id;
	public int storyid;
	public String randcode;
	public String title;
	public String content;
	public String writername;
	public int likes;
	public String hasimage;
	public String adddate;
	public int writerid;

}
