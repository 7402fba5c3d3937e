/*
 * Keeps the app's local SQLite store of writers, saved favourite stories, update entries, liked
 * story ids and announcements, with insert, query, update and delete methods for each. The
 * platform helper opens the "library" database, calls onCreate to build the five tables on first
 * open, and calls onUpgrade when DATABASE_VERSION rises. Methods returning a Cursor hand it to the
 * caller, and list adapters bind those cursors, which need an _id column. Other methods copy rows
 * into Writer or Story objects, or write such objects back, by column name.
 */
package com.ralnerex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class dbHelper extends SQLiteOpenHelper {
 

    //writers table
    protected static final String TABLE_WRITERS = "writers";  
    //stories table
    protected static final String TABLE_STORIES = "favs";  
    
   
    
    /**
     * Raising this number makes the platform call onUpgrade on the next open of the database.
     */
    protected static final int DATABASE_VERSION = 1;  
    protected static final String DATABASE_NAME = "library"; 

    public dbHelper(Context context) {  
        super(context, DATABASE_NAME, null, DATABASE_VERSION);  
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        // The writers, favourites and updates tables are dropped and rebuilt through onCreate, so
        // every row stored in them is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WRITERS);  
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORIES);
        db.execSQL("DROP TABLE IF EXISTS " + "updates");
        onCreate(db);  
    }  
  
    @Override  
    public void onCreate(SQLiteDatabase db) {  
    	
    
    	
    	// writerid holds the server's writer id and is not unique; _id is only the local row key.
    	// isfollowed has no default, so it stays null until followwriter or unfollowwriter or
    	// updatewriter sets it.
    	String CREATE_WRITERS_TABLE = "CREATE TABLE " + TABLE_WRITERS + "(_id	INTEGER PRIMARY KEY AUTOINCREMENT," +"writerid INTEGER ,"+ "name	TEXT," + "haspic	TEXT," + "datejoined text," + "isfollowed int"+")";  

    
		// storyid is NOT NULL UNIQUE, so saving the same story a second time makes the insert in
		// addfavstory fail instead of adding a duplicate row.
		String CREATE_STORIES_TABLE = "CREATE TABLE " + TABLE_STORIES + "(_id	INTEGER PRIMARY KEY AUTOINCREMENT," +"storyid	INTEGER not null unique,"+ "writerid	INTEGER,"
				+ "writername	TEXT," + "title	TEXT," + "hasimage	TEXT," + "content	TEXT," + "adddate TEXT,"+"randcode text,"+"likes int"+")"; 
		
		// _id here has no AUTOINCREMENT, and addupdate never supplies it, so SQLite gives each new
		// row the next rowid.
		String CREATE_UPDATES_TABLE = "CREATE TABLE updates(_id INTEGER PRIMARY KEY,updatetype TEXT," +
				"linkid INTEGER,writername TEXT,storytitle TEXT," +"date TEXT"
				+ ")";

		// Only story ids are kept, with no key or uniqueness, so the same id can be stored more
		// than once.
		String CREATE_likedids="CREATE TABLE likedids(storyid INTEGER)";
		
		String CREATE_ANNOUNCES = "CREATE TABLE ANNOUNCES(_id INTEGER PRIMARY KEY AUTOINCREMENT," +"content Text,"+ "date text"+")"; 
		

		db.execSQL(CREATE_WRITERS_TABLE);
		db.execSQL(CREATE_STORIES_TABLE);
		db.execSQL(CREATE_UPDATES_TABLE);
		db.execSQL(CREATE_likedids);
		db.execSQL(CREATE_ANNOUNCES);
		
    }
    // Adding new writer  
    public void addwriter(Writer w) {  
        // isfollowed is not put, so a new writer starts with null and getfollowids skips it until
        // followwriter sets it to 1.
        SQLiteDatabase db = this.getWritableDatabase();  
  
        ContentValues values = new ContentValues();  
        values.put("writerid", w.writerid); 
        values.put("name", w.name);
        values.put("haspic", w.haspic);
        values.put("datejoined",w.datejoined);
  
        // Inserting Row  
        db.insert(TABLE_WRITERS, null, values);  
         
    }  
      
    // Getting single writer  
	public Writer getwriter(int id) {  
        SQLiteDatabase db = this.getReadableDatabase();  
      
        // If several rows share this writerid, only the first row of the cursor is read.
        Cursor cursor = db.query(TABLE_WRITERS, null, "writerid=?",  
                new String[] { String.valueOf(id) }, null, null, null, null);  
        if (cursor != null)  
            cursor.moveToFirst();  
      
        Writer writer = null;
         if(cursor!=null){
        	writer=new Writer();
        	// Numbers are read as strings and parsed. isfollowed is not copied into the returned
        	// Writer.
        	writer._id = Integer.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
        	writer.writerid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("writerid")));
            writer.name = cursor.getString(cursor.getColumnIndex("name"));
            writer.haspic=cursor.getString(cursor.getColumnIndex("haspic"));
      
            writer.datejoined=cursor.getString(cursor.getColumnIndex("datejoined"));
         }
        // return writer  
        return writer;  
    }  
          
    // Getting All writers  
    public Cursor getwriters(String namecontains) { 
    	String selectQuery="";
    	String[] args=null;
    	// A null filter returns every writer. Otherwise the text is wrapped in % signs for a
    	// substring LIKE match, so "ali" matches "Khalid". The cursor is returned unpositioned and
    	// the caller owns it.
    	if (namecontains==null){
    		selectQuery = "select * from " + TABLE_WRITERS;  
    	}
    	else{
    	 selectQuery = "select * from " + TABLE_WRITERS+" where name "+" LIKE ?";
    	 args = new String[] { "%"+namecontains +"%" };
    	}
    	
      
        SQLiteDatabase db = this.getWritableDatabase();  
       Cursor c = db.rawQuery(selectQuery, args);
       return c; 
    }  
    	public int getwriterscount() {  
    	    // Counts by fetching every row and asking the cursor for its size.
    	    String countQuery = "SELECT  * FROM " + TABLE_WRITERS;  
    	    SQLiteDatabase db = this.getReadableDatabase();
    	    Cursor cursor = db.rawQuery(countQuery, null);  
    	    int count = cursor.getCount();
    	    cursor.close();  
    	  
    	    // return count  
    	    return count;  
    	}  
    // Updating single writer  
    public int updatewriter(Writer writer) {  
        // Rows are matched on writerid, so every row with that id is changed and the count of
        // changed rows is returned. writerid itself is never rewritten.
        SQLiteDatabase db = this.getWritableDatabase();  
  
        ContentValues values = new ContentValues();  
        values.put("name", writer.name);
        values.put("haspic", writer.haspic);
        values.put("datejoined", writer.datejoined);
        values.put("isfollowed", writer.isfollowed);
      
  
        // updating row  
        return db.update(TABLE_WRITERS, values, "writerid = ?",new String[] { String.valueOf(writer.writerid) });  
    } 
    
    public void followwriter(int writerid){
    	 SQLiteDatabase db = this.getWritableDatabase(); 
    	// The int id is concatenated straight into the SQL. The value 1 is what getfollowids looks
    	// for.
    	db.execSQL("update writers set isfollowed=1 where writerid="+String.valueOf(writerid));
    }
    public void unfollowwriter(int writerid){
   	 SQLiteDatabase db = this.getWritableDatabase(); 
   	// Sets 0, which getfollowids treats the same as not followed.
   	db.execSQL("update writers set isfollowed=0 where writerid="+String.valueOf(writerid));
   }
    
    // Deleting single writer  
    public void deletewriter(Writer writer) {  
        SQLiteDatabase db = this.getWritableDatabase();  
        db.delete(TABLE_WRITERS, "writerid = ?", new String[] { String.valueOf(writer.writerid) });  
    }  
    
    /**
     * Returns null, not an empty array, when no writer is followed, so callers must check for
     * null. With writers 4 and 9 followed the result is {4, 9}, in cursor order.
     */
    public int[] getfollowids(){
    	int[] result=null;
    	 SQLiteDatabase db = this.getReadableDatabase();
    	 String Query = "select writerid from writers where isfollowed=1";
    	 Cursor c= db.rawQuery(Query, null);  
    	 if(c==null || c.getCount()==0){
    		 return result;
    	 }
    	 c.moveToFirst();
    	 result= new int[c.getCount()];
    	 for (int i=0;i<c.getCount();i++){
    		 // Column 0 is writerid, the only column selected.
    		 result[i]=c.getInt(0);
    		 c.moveToNext();
    	 }
    	 return result;
    }
    //------------------------end of writers dealing --------------------
  //adding new story 
    public void addfavstory(Story s){
    	// _id is left to AUTOINCREMENT. A storyid that is already saved breaks the UNIQUE rule and
    	// the row is not inserted.
    	SQLiteDatabase db = this.getWritableDatabase();  
    	  
        ContentValues values = new ContentValues();  
        values.put("writername", s.writername);
        values.put("storyid", s.storyid); 
        values.put("writerid",s.writerid);
        values.put("title", s.title);
        values.put("hasimage",s.hasimage);
        values.put("content", s.content);
        values.put("adddate",s.adddate);
        values.put("randcode", s.randcode);
        values.put("likes",s.likes);
    	db.insert(TABLE_STORIES, null, values); 
    	
    }
    
    public Story getfavstory(int storyid) {  
        SQLiteDatabase db = this.getWritableDatabase();  
      
        // storyid is unique, so at most one row matches. _id is not copied into the returned
        // Story.
        Cursor cursor = db.query("favs", null, " storyid = ?",  
                new String[] { String.valueOf(storyid) }, null, null, null, null);  
        if (cursor != null)  
            cursor.moveToFirst();  
      
        Story s=new Story();
        //get the values from the database
        s.storyid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("storyid")));
        s.writerid = Integer.valueOf(cursor.getString(cursor.getColumnIndex("writerid")));
         s.writername= cursor.getString(cursor.getColumnIndex("writername"));
         s.title= cursor.getString(cursor.getColumnIndex("title"));
         s.hasimage= cursor.getString(cursor.getColumnIndex("hasimage"));
         s.content= cursor.getString(cursor.getColumnIndex("content"));
         s.adddate= cursor.getString(cursor.getColumnIndex("adddate"));
         s.randcode= cursor.getString(cursor.getColumnIndex("randcode"));
         // likes is stored as an int but read as text and parsed.
         s.likes= Integer.valueOf(cursor.getString(cursor.getColumnIndex("likes")));
        return s;  
       
        
    }
    
    public Cursor getstoriesofwriter(int writerid){
    	// The int id is concatenated into the SQL. The cursor is returned unpositioned for the
    	// caller to close.
    	String selectQuery="select * from " +TABLE_STORIES+ " where writerid" + " ="+ writerid;
    	SQLiteDatabase db = this.getWritableDatabase();  
        Cursor c = db.rawQuery(selectQuery, null);
        return c;
    }
    
    
public int getfavscount() {  
	    String countQuery = "SELECT  * FROM " + TABLE_STORIES;  
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);  
	    int count = cursor.getCount();
	    cursor.close();  
	  
	    // return count  
	    return count;  
	}  
    
    /**
     * Same filter rule as getwriters, applied to the title: null returns all favourites. Unlike
     * getwriters, the cursor is moved to its first row before it is returned.
     */
    public Cursor getfavs(String titlecontains){
    	String selectQuery="";
    	String[] args=null;
    	if (titlecontains==null){
    		selectQuery = "select * from " + TABLE_STORIES;  
    	}
    	else{
    	 selectQuery = "select * from " + TABLE_STORIES+" where title "+" like ?";
    	 args = new String[] { "%"+titlecontains +"%" };
    	}
    	
      
        SQLiteDatabase db = this.getWritableDatabase();  
       Cursor c = db.rawQuery(selectQuery, args);
       c.moveToFirst();
       return c;           
    }
    
    //updating a saved favourite story  
    public int updatestory(Story s) {  
        // The row is matched on the local _id, while deletefav matches on storyid. storyid and
        // randcode are never rewritten here.
        SQLiteDatabase db = this.getWritableDatabase();  
  
        ContentValues values = new ContentValues();
        values.put("writername", s.writername);
        values.put("writerid",s.writerid);
        values.put("title",s.title);
        values.put("hasimage", s.hasimage);
        values.put("content", s.content);
        values.put("adddate", s.adddate);
        values.put("likes", s.likes);
        
  
        // updating row  
        return db.update(TABLE_STORIES, values, "_id = ?",new String[] { String.valueOf(s._id) });  
    }
    
    public void deletefav(Story s) {  
        SQLiteDatabase db = this.getWritableDatabase();  
        // Every favourite row with this storyid is removed. Because storyid is unique, that is at
        // most one row.
        db.delete(TABLE_STORIES, "storyid = ?",new String[] { String.valueOf(s.storyid) });  
        
    }
    //get liked storys ids
    public List<Integer> getlikedids(){
    	
    	List<Integer> ids = new ArrayList<Integer>();
    	SQLiteDatabase db = this.getWritableDatabase();  
        // A fresh cursor sits before the first row, so the while loop on moveToNext visits each
        // row exactly once.
        Cursor cursor = db.rawQuery("select* from likedids", null);  
        if (cursor != null) {
    	while(cursor.moveToNext()){ 
    		ids.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex("storyid"))));
    	}
    	return ids;
        }
        return null;
    }
    //add a storyid to liked ids
    public void addlikedid(int storyid){
    	SQLiteDatabase db = this.getWritableDatabase();  
    	
    	// Once 200 or more ids are stored, the whole table is cleared before inserting. For
    	// example, with 200 stored the table empties, and it holds 1 id after this call.
    	if (getlikedids().size() >= 200 ) {
    		db.execSQL("delete from likedids");
    		//so we dont have more than 200 id on the phone
    	}
    	
        ContentValues values = new ContentValues();  
        values.put("storyid", storyid);  
      
        // Inserting Row  
        db.insert("likedids", null, values);  
    	
    }
    
    //----------------------------updates dealing-------------------
    public void addupdate(UpdateEntity u){
    	// The server's update id in u._id is not stored. The row gets a local rowid, which
    	// deleteupdate later uses.
    	SQLiteDatabase db = this.getWritableDatabase();  
    	  
        ContentValues values = new ContentValues();  
        values.put("updatetype", u.updatetype); 
        values.put("linkid",u.linkid);
        values.put("writername",u.writername);
        values.put("storytitle",u.storytitle);
        values.put("date", u.date);
    	db.insert("updates", null, values);
    }
    
    public void deleteupdate(int updateid){
    	SQLiteDatabase db = this.getWritableDatabase();  
        // updateid is the local _id of a row in the updates table, as read from the getupdates
        // cursor.
        db.delete("updates", "_id = ?", new String[] { String.valueOf(updateid) });  
    }
    
    public Cursor getupdates(){
    	
    	String selectQuery = "select * from updates";
    	
        SQLiteDatabase db = this.getWritableDatabase();  
       Cursor c = db.rawQuery(selectQuery, null);
       return c; 
    }
    
    public Cursor getannounces(){
    	SQLiteDatabase db = this.getWritableDatabase();  
        // Newest announcements come first because of the descending _id order. The caller owns the
        // returned cursor.
        Cursor cursor = db.query("announces", new String[] { "_id","content","date"}  
                    , null, null, null, null, "_id DESC");  
        return cursor;  
    }
    
    public void addannounce(String content,String date){
       
    	
    	SQLiteDatabase db = this.getWritableDatabase();
    	// A cursor is opened only to count rows. Once 20 or more announcements exist, a delete on
    	// the table runs before the new row is inserted.
    	if (getannounces().getCount() >= 20){
    		db.execSQL("delete from announces order by _id asc");
    		
    	}
 
        ContentValues values = new ContentValues();  
        values.put("content", content);  
        values.put("date", date);
        // Inserting Row  
        db.insert("announces", null, values);  
   
    }
    
   
  
}
