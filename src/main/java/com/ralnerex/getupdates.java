package com.ralnerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

//this class will get the updates from the server, saves them to the database, and notify the user.

public class getupdates extends AsyncTask<Void, Void, String> {

	/**
	 * Fetches updates newer than the saved lastupdateid and stores them. onPostExecute then
	 * notifies once per kind of new item.
	 */
	public String updateurl;
	public UpdateEntity r;
	public int lastid;
	public int tmpid;
	public HelperClass hc;
	Context con;
	
	
	public getupdates(Context context){
		con=context;
		hc= new HelperClass(con);
		updateurl= hc.domain_url + "getuserupdates.php?startid=";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		
		String res="";
		try {
		//get the last updt id we have (to get only the updates after this one)
		int startid= hc.getpref_i("lastupdateid");
		URL link = new URL(updateurl + String.valueOf(startid));
        
        HttpURLConnection urlc = (HttpURLConnection) link.openConnection();

        urlc.connect();
        
        
		InputStream inputStream = urlc.getInputStream();
		if (inputStream == null){
			// "error1" and "error2" are markers that onPostExecute compares against. A response
			// body equal to either one would be taken as an error.
			res="error1";
		}
		else{
    	// This converts inputstream to string using custom function 
			res= hc.streamToString(inputStream);
			//this string contains all the updates in the json format
		}
    
    } catch (IOException e) {
        // MalformedURLException is an IOException, so a bad URL also ends up here.
        hc.logerror(getClass().getSimpleName(), e.getMessage());
        res= "error2";
    }

    return res;      

	}
	
	
	@Override
	protected void onPostExecute(String sJson) {  
	    JSONObject json;
	    int newstory;
	    int newwriter;
	    int newannounce;
	     if(sJson.trim().equals("error1")){
	    	 Toast.makeText(con, "خطأ اثناء التحديث من السيرفر", Toast.LENGTH_SHORT).show();
	     }
	     else if(sJson.trim().equals("error2")){
	    	 Toast.makeText(con, "حطأ أثناء التحديث من الشبكة", Toast.LENGTH_SHORT).show();
	     }else{
	    	 
	    	 //this is the lastid we got last time we processed the updates
	    	 
	    	 lastid=hc.getpref_i("lastupdateid");
	    	
	    
	    	 
	     try {
	    	  dbHelper db=new dbHelper(con);
	    	  JSONArray aJson = new JSONArray(sJson);  
		      // A one-element array means there is nothing new. Returning here leaves lastupdateid
		      // unchanged.
		      if (aJson.length()==1) {return;}
		      //the first entry of the array is not an update, so it is skipped
		      newstory=0;
		      newwriter=0;
		      newannounce=0;
		      // The loop starts at 1 because element 0 is not an update.
		      for(int i=1;i<aJson.length();i++){  
		         
		      
		         json=aJson.getJSONObject(i);
		         r=new UpdateEntity();
		         // r outlives the loop, and lastupdateid is saved from the last element's id.
		         // Updates must therefore arrive in ascending id order, or later fetches repeat or
		         // skip some. Unknown types are skipped but still move this id forward.
		         r._id=Integer.parseInt(json.getString("id"));
		         r.updatetype=json.getString("type");
		         r.linkid=Integer.parseInt(json.getString("linkid"));
		         r.writername=json.getString("writername");
		         r.storytitle=json.getString("storytitle");
		         r.date=json.getString("date");
		         
		         if (r.updatetype.equals("s")){
		        	 // Only stories by followed writers are stored and counted. The follow list is
		        	 // re-read for each update.
		        	 int[] fids=db.getfollowids();	//fids=ids of the writers the user follows
		        	 if(fids!=null){
		        	 for(int fid:fids){
		        		 if (fid==Integer.parseInt(json.getString("writerid")))
		        			 //if this story is from a writer the user follows, then add this update to the database
	        	 {db.addupdate(r); newstory++; break;}
		        		 
		        	 }
		        	 }
		         }
		        else if(r.updatetype.equals("w")){
		        	
		        	Writer w= new Writer();
		        	w.writerid=Integer.parseInt(json.getString("linkid"));
		        	w.name=json.getString("writername");
		        	w.isfollowed=0;
		        	w.datejoined=json.getString("date");
		        	w.haspic=json.getString("newpic");
		        	// The picture is fetched only when newpic is "yes". The writer row is stored
		        	// whether or not that fetch succeeds.
		        	if(w.haspic.trim().equals("yes"))
		        		  {
		        		new DownloadImage().execute(w.writerid);}
		        	newwriter++;
		        	db.addwriter(w);
		        	db.addupdate(r);
		        }
		        else if(r.updatetype.equals("e")){
		        	// getwriter throws for an unknown writer. The catch below then stops the
		        	// batch: updates stored before the failure stay stored, lastupdateid is not
		        	// saved, and the next run asks from the old id again.
		        	Writer w=db.getwriter(Integer.parseInt(json.getString("linkid")));
		        	w.name=json.getString("writername");
		        	w.haspic=json.getString("newpic");
		        	if(w.haspic.trim().equals("yes"))
		        	{new DownloadImage().execute(w.writerid);}
		        	db.updatewriter(w);
		        }
		        else if (r.updatetype.equals("a")){
		        	//this is an announcement
		        	db.addannounce(r.storytitle, r.date);
		        	newannounce++;
		        }
		         
		         
		     }
		     
		     //close database
		     db.close();
		     // One notification per kind of update, whatever the count.
		     if(newstory > 0)
		        {hc.notify("أقلام", "قصة جديدة لأحد  كتابك المفضلين", R.drawable.new_story, MainActivity.class);}
		   if (newwriter >0)
		    {hc.notify("أقلام", "انضم كاتب جديد للقائمة", R.drawable.new_writer, MainActivity.class);}
		   if (newannounce >0)
		    {hc.notify("أقلام", "اعلان هام", R.drawable.bellactive, Announces.class);
		    hc.setpref("newannounces",true);
		    }
		     //after we are done, save the id of the last processed update
		     hc.setpref("lastupdateid", r._id);}
	     
	         
		     
		     catch (Exception e) {
		    	 //log error
		    	 hc.logerror(getClass().getSimpleName(),e.getMessage());
	    	   	 // This also catches JSON parse errors and NumberFormatException from the id
	    	   	 // fields.
	    	   	 Toast.makeText(con, "خطأ أثناء جلب التحديثات", Toast.LENGTH_LONG).show();  
		          }  
	     }
	     
	}  
	
	/**
	 * Saves writerspics/<writerid>.jpg at half size as a JPEG at quality 80. inSampleSize 2 turns
	 * a 400x400 image into 200x200.
	 */
	private class DownloadImage extends AsyncTask<Integer,Void,Void  > {
		  

		      @Override
		      protected void onPreExecute() {
		          super.onPreExecute();
		          
		      }
		      

		      @Override
		      protected Void doInBackground(Integer... params) {
		  
		     		try
		     	    {
		     			  String picUrl= hc.domain_url+ "writerspics/"+ params[0]+".jpg";
	 	     		    URL url = new URL(picUrl);
	 	     		    HttpURLConnection con = (HttpURLConnection)url.openConnection(); 
	 	     		    // Caching is turned off so that a changed picture at the same URL is
	 	     		    // fetched fresh.
	 	     		    con.setUseCaches(false);
	 	     		    con.setRequestMethod("GET"); 

	 	     		    con.setRequestProperty("Pragma", "no-cache");
	 	     		    con.setRequestProperty("Cache-Control", "no-cache");
	 	     		    con.setRequestProperty("Expires","-1");
	 	     		    InputStream is = con.getInputStream();
	 	     		    
	 	                 

	 	                 BitmapFactory.Options options = new BitmapFactory.Options();
	 	                	 options.inSampleSize=2;

	 	           		Bitmap bmp= BitmapFactory.decodeStream(is, null, options);
	 	           		
	 	           		// decodeStream returns null for data that is not an image. In that case
	 	           		// nothing is written and any old file is kept.
	 	           		if (bmp!=null){
	 	           			
	 	                 //write the file
			 		       //define our folder in the external storage of the device
			 		       String file_path =  hc.AppFolderPath + "writerspics/";
			 		       //the object that represent the directory
			 		       File dir = new File(file_path);
			 		       if(!dir.exists())
			 		       {dir.mkdirs();}
			 		       String id=String.valueOf(params[0]);
			 		   	   //our file
			 		       String fileName= id + ".jpg";
			 		       File file = new File (dir, fileName);
			 		       // The old file is removed before the new one is written.
			 		       if(file.exists())
			 		       {file.delete();} // we delete this file, so we can update it
			 		       
			 			   FileOutputStream fOut;
			 			   try {
			 				   fOut = new FileOutputStream(file);
			 				   bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut); // here we write bmp into the file
			 				   fOut.flush();
			 				   fOut.close();}catch (FileNotFoundException e) {
			                	   //log the error
			                	   hc.logerror(getClass().getSimpleName(),e.getMessage());
			 			 
			 				} catch (IOException e) {
			 					   //log the error
			                	   hc.logerror(getClass().getSimpleName(),e.getMessage());
			 				}
	 	                 
	 	           		}
	 	          
					
					
			} catch (Exception e) {
	          
           
	          hc.logerror(getClass().getSimpleName(), e.getMessage());
	      }
		      return null;
		     
		      }
		      
		  
		      
		      @Override
		      protected void onPostExecute(Void result) {
		    	
		    	  
		      }
		  
		  }
}
