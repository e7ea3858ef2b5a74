/*
 * Stores downloaded albums and story download tasks in SQLite through FileDowloaderDBOpenHelper,
 * with methods to insert, update, delete, list and count rows. Album rows sit in one table and are
 * matched by ablumid. Task rows sit in another and are matched by storyid and voicetype, by a hash
 * of the bean's id-type key, or by ablumid. Most write methods lock on the controller instance and
 * fetch the writable database on every call, while the read and count queries run without that
 * lock. Albums whose type is 3, 100 or 101 are counted as course albums when listing and counting.
 */
package cn.finalteam.filedownloaderfinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.finalteam.toolsfinal.StringUtils;

import com.ks.kaishustory.bean.AblumBean;
import com.ks.kaishustory.bean.CommonProductsBean;
import com.ks.kaishustory.bean.StoryBean;
import com.ks.kaishustory.utils.KaishuDownUtils;
import com.ks.kaishustory.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloaderDBController {

    protected static final String TABLE_NAME_STORY = "StoryDownloaderItems";

    protected static final String TABLE_NAME_ABLUM = "Ablums";
    
    /**
     * Filter selectors for getAllAblums: ALL returns every album row, WEIKE returns only course
     * types 3, 100 and 101, and STORY returns every other type; any other value yields an empty
     * list.
     */
    public final static int DB_ABLUM_ALL = 487;

	public final static int DB_ABLUM_WEIKE = 488;

	public final static int DB_ABLUM_STORY = 489;
    
    /**
     * Table of story download task rows; every task insert, delete, progress update and listing in
     * this class, plus the story deletes inside deleteAlbumStorys and deleteAlbum, goes to this
     * table.
     */
    protected static final String TABLE_Story_Encode = "downitemforencode";
    
    protected static final String NEWSTORYHASHITEMS = "NewStoryHashItems";
    
    private FileDowloaderDBOpenHelper mDBHelper;

    public FileDownloaderDBController(Context ctxt,int type) {

        mDBHelper = new FileDowloaderDBOpenHelper(ctxt,type);
        // Opens the database once at construction so it is ready before the first query; the
        // returned handle is not kept, and each method asks the helper again.
        mDBHelper.getReadableDatabase();
    }

    /**
     * Inserts one album row built from the bean and its story list, and returns the same bean on
     * success; it returns null when the name is empty, the id is negative (0 is accepted), the
     * database is not open, or the insert fails or throws.
     */
    public AblumBean addAblum(AblumBean AblumBean,List<StoryBean> items){
    	
    	synchronized(this){
    		String name = AblumBean.getAblumname();
	    	int ablumid = AblumBean.getAblumid();
	    	
	    	if(StringUtils.isEmpty(name)||ablumid < 0){
	    		return null;
	    	}
	    	
	    	boolean success = false;
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					long rc = db.insert(TABLE_NAME_ABLUM, null, AblumBean.toContentValues(items,0));
					// SQLiteDatabase.insert returns -1 on failure, so any other row id counts as
					// success.
					success = (rc != (-1));
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(e.toString());
				}
			}
			
			return (success==false)?null:AblumBean;
    	}
    }
    
    /**
     * Same checks and return rule as addAblum, but the row values come from
     * toContentValuesForCourse and no story list is passed.
     */
    public AblumBean addAblumCourse(AblumBean AblumBean){
    	
    	synchronized(this){
    		String name = AblumBean.getAblumname();
	    	int ablumid = AblumBean.getAblumid();
	    	
	    	if(StringUtils.isEmpty(name)||ablumid < 0){
	    		return null;
	    	}
	    	
	    	boolean success = false;
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					long rc = db.insert(TABLE_NAME_ABLUM, null, AblumBean.toContentValuesForCourse());
					success = (rc != (-1));
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(e.toString());
				}
			}
			
			return (success==false)?null:AblumBean;
    	}
    }
    
    /**
     * Replaces the liststory column of the album rows whose ablumid matches with the caller's
     * string as given; the name must still be non-empty even though it is not written, and errors
     * are logged and not reported, so a caller cannot tell whether any row changed.
     */
    public void updateInAblumCourseInfo(AblumBean AblumBean,String list){
    	
    	synchronized(this){
    		
    		String name = AblumBean.getAblumname();
	    	int ablumid = AblumBean.getAblumid();
	    	
	    	if(StringUtils.isEmpty(name)||ablumid < 0){
	    		return;
	    	}
	    	
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					
					ContentValues cv= new ContentValues();
					cv.put("liststory", list);
					
					db.update(TABLE_NAME_ABLUM, cv, "ablumid = ?", new String[] { String.valueOf(ablumid)});
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(e.toString());
				}
			}
    	}
    }
    
	/**
	 * Like updateInAblumCourseInfo, except the stored liststory text is built from the story list
	 * by AblumBean.listStoryString.
	 */
	public void updateInAblumStorysInfo(AblumBean AblumBean,List<StoryBean> list){
    	
    	synchronized(this){
    		
    		String name = AblumBean.getAblumname();
	    	int ablumid = AblumBean.getAblumid();
	    	
	    	if(StringUtils.isEmpty(name)||ablumid < 0){
	    		return;
	    	}
	    	
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					
					ContentValues cv= new ContentValues();
					cv.put("liststory", AblumBean.listStoryString(list));
					
					db.update(TABLE_NAME_ABLUM, cv, "ablumid = ?", new String[] { String.valueOf(ablumid)});
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(e.toString());
				}
			}
    	}
    }
    
	
    /**
     * Removes all task rows of one album; delete returns a row count of zero or more, so the
     * result is true even when nothing matched and false only when the database is not open or the
     * delete throws.
     */
    public boolean deleteAlbumStorys(int ablumid){
    	
    	synchronized(this){
			boolean success = false;
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					int rc = db.delete(TABLE_Story_Encode, "ablumid=?", new String[] { String.valueOf(ablumid)});
					success = (rc != (-1));
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
			return success;
		}
    }
	
	/**
	 * Deletes the album row and, when has_delete_story is set, its task rows too, both inside one
	 * transaction.
	 */
	public boolean deleteAlbum(int ablumid,boolean has_delete_story){
    	
    	synchronized(this){
			boolean success = false;
			boolean success_story = false;
			String[] param = new String[] { String.valueOf(ablumid)};
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// The transaction starts before the open check, so endTransaction in the finally block
			// always has a matching begin.
			db.beginTransaction();//手动设置开始事务
			try {
				if (db.isOpen()) {
					int rc = db.delete(TABLE_NAME_ABLUM, "ablumid=?", param);
					success = (rc != (-1));
					if(success && has_delete_story){
						
						int rc_story = db.delete(TABLE_Story_Encode, "ablumid=?", param);
						success_story = (rc_story != (-1));
					}
				}
				// Reached only when neither delete threw; if either throws, this is skipped and
				// endTransaction rolls both deletes back. For example, with has_delete_story true
				// and the story delete throwing, the album row is kept and the method returns
				// false.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
			}
			// With has_delete_story the result needs both flags; success_story stays false
			// whenever the story delete did not run.
			if(has_delete_story){
				return success && success_story;
			}
			return success;
		}
    }
    

    /**
     * Reads every album row, newest downloadtimestamp first, and keeps each row that the filter
     * type selects; for example, with DB_ABLUM_WEIKE a row of type 100 is kept and a row of type 2
     * is skipped, while DB_ABLUM_ALL keeps both.
     */
    public ArrayList<AblumBean> getAllAblums(int type) {
    	
    	Cursor c = mDBHelper.getReadableDatabase().rawQuery("SELECT * FROM " +TABLE_NAME_ABLUM +" ORDER BY downloadtimestamp DESC", null);
    	
    	ArrayList<AblumBean> items = new ArrayList<AblumBean>();
        
        try {
            while (c.moveToNext()) {
            	
            	boolean use = false;
            	
            	int col_type = c.getInt(c.getColumnIndex("ablumType"));
            	// A row counts as a course album only for these three type values; every other
            	// value, including a NULL read back as 0, counts as a story album.
            	if(col_type==3||col_type==100||col_type==101){// course album types
            		use = true;
            	}
            	
            	if(type==DB_ABLUM_WEIKE&&use){
            		int ablumid = c.getInt(c.getColumnIndex("ablumid"));
		            String ablumname = c.getString(c.getColumnIndex("ablumname"));
		            String subhead = c.getString(c.getColumnIndex("subhead"));
		            String playcount = c.getString(c.getColumnIndex("playcount"));
		            String coverurl = c.getString(c.getColumnIndex("coverurl"));
		            String iconurl = c.getString(c.getColumnIndex("iconurl"));
		            int storycount = c.getInt(c.getColumnIndex("storycount"));
		            String feetype = c.getString(c.getColumnIndex("feetype"));
		            String liststory = c.getString(c.getColumnIndex("liststory"));
		            int alreadybuy = c.getInt(c.getColumnIndex("alreadybuy"));
		            int productid = c.getInt(c.getColumnIndex("productid"));
		            int havedownloadcount = c.getInt(c.getColumnIndex("havedownloadcount"));
		            
		            String listallsubids = c.getString(c.getColumnIndex("listallsubids"));
		            
	            	AblumBean item = new AblumBean();
	            	
	            	item.setAblumid(ablumid);
	            	item.setAblumname(ablumname);
		            item.setSubhead(subhead);
		            item.setPlaycount(playcount);
		            item.setCoverurl(coverurl);
	            	item.setIconurl(iconurl);
	            	item.setStorycount(storycount);
	            	item.setFeetype(feetype);
	            	item.liststory = liststory;
	            	item.setAlreadybuy(alreadybuy);
	            	// Only the stored productid is read from the row to build the product object.
	            	CommonProductsBean product = new CommonProductsBean(productid);
	            	item.setProduct(product);
	            	item.setAblumtype(col_type);
	            	item.havedownloadcount=havedownloadcount;
	            	
	            	item.listallsubids = listallsubids;
	            	
	            	items.add(item);
            	}else if(type==DB_ABLUM_STORY&&!use){
            		
            		int ablumid = c.getInt(c.getColumnIndex("ablumid"));
		            String ablumname = c.getString(c.getColumnIndex("ablumname"));
		            String subhead = c.getString(c.getColumnIndex("subhead"));
		            String playcount = c.getString(c.getColumnIndex("playcount"));
		            String coverurl = c.getString(c.getColumnIndex("coverurl"));
		            String iconurl = c.getString(c.getColumnIndex("iconurl"));
		            int storycount = c.getInt(c.getColumnIndex("storycount"));
		            String feetype = c.getString(c.getColumnIndex("feetype"));
		            String liststory = c.getString(c.getColumnIndex("liststory"));
		            int alreadybuy = c.getInt(c.getColumnIndex("alreadybuy"));
		            int productid = c.getInt(c.getColumnIndex("productid"));
		            int havedownloadcount = c.getInt(c.getColumnIndex("havedownloadcount"));
		            
		            String listallsubids = c.getString(c.getColumnIndex("listallsubids"));
		            
	            	AblumBean item = new AblumBean();
	            	
	            	item.setAblumid(ablumid);
	            	item.setAblumname(ablumname);
		            item.setSubhead(subhead);
		            item.setPlaycount(playcount);
		            item.setCoverurl(coverurl);
	            	item.setIconurl(iconurl);
	            	item.setStorycount(storycount);
	            	item.setFeetype(feetype);
	            	item.liststory = liststory;
	            	item.setAlreadybuy(alreadybuy);
	            	CommonProductsBean product = new CommonProductsBean(productid);
	            	item.setProduct(product);
	            	item.setAblumtype(col_type);
	            	item.havedownloadcount=havedownloadcount;
	            	
	            	item.listallsubids = listallsubids;
	            	
	            	items.add(item);
            	}else if(type==DB_ABLUM_ALL){
            		
            		int ablumid = c.getInt(c.getColumnIndex("ablumid"));
		            String ablumname = c.getString(c.getColumnIndex("ablumname"));
		            String subhead = c.getString(c.getColumnIndex("subhead"));
		            String playcount = c.getString(c.getColumnIndex("playcount"));
		            String coverurl = c.getString(c.getColumnIndex("coverurl"));
		            String iconurl = c.getString(c.getColumnIndex("iconurl"));
		            int storycount = c.getInt(c.getColumnIndex("storycount"));
		            String feetype = c.getString(c.getColumnIndex("feetype"));
		            String liststory = c.getString(c.getColumnIndex("liststory"));
		            int alreadybuy = c.getInt(c.getColumnIndex("alreadybuy"));
		            int productid = c.getInt(c.getColumnIndex("productid"));
		            int havedownloadcount = c.getInt(c.getColumnIndex("havedownloadcount"));
		            
		            String listallsubids = c.getString(c.getColumnIndex("listallsubids"));
		            
	            	AblumBean item = new AblumBean();
	            	
	            	item.setAblumid(ablumid);
	            	item.setAblumname(ablumname);
		            item.setSubhead(subhead);
		            item.setPlaycount(playcount);
		            item.setCoverurl(coverurl);
	            	item.setIconurl(iconurl);
	            	item.setStorycount(storycount);
	            	item.setFeetype(feetype);
	            	item.liststory = liststory;
	            	item.setAlreadybuy(alreadybuy);
	            	CommonProductsBean product = new CommonProductsBean(productid);
	            	item.setProduct(product);
	            	item.setAblumtype(col_type);
	            	item.havedownloadcount=havedownloadcount;
	            	
	            	item.listallsubids = listallsubids;
	            	
	            	items.add(item);
            	}
            }
            
        } catch (Exception e) {
        	// An exception partway through stops the loop, and the albums built so far are still
        	// returned.
        	LogUtil.e(e.toString());
        	e.printStackTrace();
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
		return items;
    }
    
    
    public int getStoryAblumsCounts(){
    	// SQL NULL fails both != and =, so an album row with a NULL ablumtype is counted neither
    	// here nor in getWeikeAblumsCounts.
    	Cursor c = mDBHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " +TABLE_NAME_ABLUM +" WHERE ablumtype!=3" +
    			" AND ablumtype!=100" +
    			" AND ablumtype!=101",null);
		try {
			
			// COUNT(*) yields exactly one row, so the loop body runs once and returns the count; 0
			// comes back only if no row is read or the query throws.
			while(c.moveToNext()) {
				int count = c.getInt(0);
				if(c!=null){
				   c.close();
				}
				return count;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
    	return 0;
    }
    

    public int getWeikeAblumsCounts(){
    	
    	// Counts course albums with the same three type values that getAllAblums uses for
    	// DB_ABLUM_WEIKE.
    	Cursor c = mDBHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " +TABLE_NAME_ABLUM +" WHERE ablumtype=3" +
    			" OR ablumtype=100" +
    			" OR ablumtype=101",null);
		try {
			
			while(c.moveToNext()) {
				int count = c.getInt(0);
				if(c!=null){
				   c.close();
				}
				return count;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
		}
    	return 0;
    }
   
    
    /**
     * Writes the bean's current progress into its task row and returns true unless the database
     * was not open or the update threw; an update that matched zero rows still returns true.
     */
    public boolean updateStoryDownloadProgress(StoryBean item){
    	
    	synchronized(this){
    		
    		int num = -1;
    		
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			if (db.isOpen()) {
				try {
					
					ContentValues cv= new ContentValues();
					cv.put("downloadprogress", item.getDownloadProgress());
					
					// The row is found by the Java String hashCode of the id-type key, so it only
					// matches rows whose downloadhashid column holds that same hash.
					num = db.update(TABLE_Story_Encode, cv, "downloadhashid = ?",
							new String[] { String.valueOf(item.getIdTypeKey().hashCode())});
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
			return num<0?false:true;
    	}
    }
    
    
    /**
     * Deletes the task row named by a storyid@voicetype key and returns true only when at least
     * one row was removed.
     */
    public boolean deleteTask(String storyid_type) {
    	
    	synchronized(this){
			boolean success = false;
			if(TextUtils.isEmpty(storyid_type)){
				  return success;
			}
			
			// expected format: storyid@voicetype
			String[] param = storyid_type.split("@");
			
			// The two parts bind in order to storyid and voicetype; for example, "123@2" deletes
			// storyid 123 with voicetype 2, while "123", "1@2@3" or "123@" (split drops the
			// trailing empty part) give a length other than 2 and delete nothing.
			if(param!=null&&param.length==2){
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				if (db.isOpen()) {
					try {
						int rc = db.delete(TABLE_Story_Encode, "storyid=? and voicetype=? ", param);
						success = (rc > 0);
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e(e.toString());
					}
				}
				
			}
			
			return success;
    	}
    }

    /**
     * Reads every task row, oldest downloadtimestamp first, into a new list that is returned;
     * tasks whose local file is absent are also appended to the caller's items list, which must
     * therefore be non-null whenever such a row exists.
     */
    public ArrayList<StoryBean> getAllTasksInThread(ArrayList<StoryBean> items) {
    	
    	Cursor c = mDBHelper.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_Story_Encode +" ORDER BY downloadtimestamp ASC", null);
    	
    	ArrayList<StoryBean> all = new ArrayList<StoryBean>();
    	StoryBean item = null;
        try {
            while (c.moveToNext()) {
            	
                @SuppressWarnings("unused")
				int downloadhasid = c.getInt(c.getColumnIndex("downloadhashid"));
                String url = c.getString(c.getColumnIndex("url"));
                int storyid = c.getInt(c.getColumnIndex("storyid"));
                String storyicon = c.getString(c.getColumnIndex("storyicon"));
                String storycover = c.getString(c.getColumnIndex("storycover"));
                String path = c.getString(c.getColumnIndex("path"));
                String storyname = c.getString(c.getColumnIndex("name"));
                int ablumid = c.getInt(c.getColumnIndex("ablumid"));
                String ablumname = c.getString(c.getColumnIndex("ablumname"));
                String subhead = c.getString(c.getColumnIndex("subhead"));
                String timestamp = c.getString(c.getColumnIndex("downloadtimestamp"));
                int voicetype = c.getInt(c.getColumnIndex("voicetype"));
                String feetype = c.getString(c.getColumnIndex("feetype"));
                int banduid = c.getInt(c.getColumnIndex("banduid"));
                int articleid = c.getInt(c.getColumnIndex("articleid"));
                int duration = c.getInt(c.getColumnIndex("duration"));
                int alreadybuy = c.getInt(c.getColumnIndex("alreadybuy"));
                int productid  = c.getInt(c.getColumnIndex("productid"));
                int playcount  = c.getInt(c.getColumnIndex("playcount"));
                int downloadprogress = c.getInt(c.getColumnIndex("downloadprogress"));
                
            	item = new StoryBean();
                
                item.setStoryid(storyid);
                item.setStoryname(storyname);
            	item.setIconurl(storyicon);
            	item.setCoverurl(storycover);
            	item.setVoiceurl(url);
            	item.setPath(path);
            	item.setAblumId(ablumid);
            	item.setAblumname(ablumname);
            	item.setSubhead(subhead);
            	item.setDownloadtimestamp(timestamp);
            	item.setVoicetype(voicetype);
            	item.setFeetype(feetype);
            	item.setBanduid(banduid);
            	item.setArticleid(articleid);
            	item.setDuration(duration);
            	item.setAlreadybuy(alreadybuy);
            	
            	CommonProductsBean product = new CommonProductsBean(productid);
            	item.setProduct(product);
            	item.setPlaycount(playcount);
            	
            	// a stored progress of 0 is treated as finished
            	if(downloadprogress==0){
            	    item.setDownloadProgress(100);
            	}else{
            		item.setDownloadProgress(downloadprogress);
            	}
            	
            	// stories whose local file is missing are also collected into items
            	if(path!=null){
            		File file = new File(path);
            		// A task counts as present when either the file at path exists or
            		// KaishuDownUtils.isJiamiExis reports true for it; only when both fail is it
            		// added to items. A row with a null path is never added to items and keeps the
            		// bean's default existLocalFile value.
            		if(!file.exists()&&!KaishuDownUtils.isJiamiExis(file)){
                		items.add(item);
                		item.setExistLocalFile(false);
                	}else{
                		item.setExistLocalFile(true);
                	}
            	}
            	all.add(item);
            }
            
        } catch (Exception e) {
        	// On an exception the loop stops, and the tasks read so far are returned; items may
        	// already hold some of them.
        	LogUtil.e(e.toString());
        } finally {
        	if (c != null) {
        		c.close();
        	}
        }
		return all;
    }

    

    /**
     * Insert a new StoryBean into the database.
     *
     * @param item the description of item
     * @return a valid and filled StoryBean if stores in database and null else
     */
    public StoryBean addTask(StoryBean item) {
    	
    	synchronized(this){
    		String idkey = item.getIdTypeKey();
	        String targetpath = item.getPath();
	
	        // Both the id-type key and the target path must be non-empty before the database is
	        // touched; otherwise null is returned and no row is written.
	        if (StringUtils.isEmpty(idkey) || StringUtils.isEmpty(targetpath)) {
	            return null;
	        }
	
	        boolean success = false;
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	
	        if (db.isOpen()) {
	
	            try {
	                // addTasks passes each item's list index in place of the 0 used here.
	                long rc = db.insert(TABLE_Story_Encode, null, item.toDownloadContentValues(0));
	                success = rc != -1;
	            } catch (Exception e) {
	            	LogUtil.e(e.toString());
	            }
	        }
	        return success ? item : null;
    	}
    }
 
    
    /**
     * Validates every bean first and then inserts all of them in one transaction; the validated
     * list is the result when the transaction commits.
     */
    public List<StoryBean> addTasks(List<StoryBean> downlist) {
    	
    	synchronized(this){
    		
    		ArrayList<StoryBean> sucitems = new ArrayList<StoryBean>();
    		
    		for(StoryBean item:downlist){
    			String idkey = item.getIdTypeKey();
    	        String targetpath = item.getPath();
    			
    	        // One bean with an empty key or path rejects the whole batch before any write, so
    	        // a partly valid list inserts nothing.
    	        if (StringUtils.isEmpty(idkey) || StringUtils.isEmpty(targetpath)) {
    	        	sucitems.clear();
    	        	return null;
    	        }else{
    	        	sucitems.add(item);
    	        }
    		}
    		
	        // Starts false, so an empty downlist or a database that is not open makes the method
	        // return null without inserting anything.
	        boolean success = false;
	        SQLiteDatabase db = mDBHelper.getWritableDatabase();
	        if (db.isOpen()) {
	        	db.beginTransaction();
	        	
	    		for(int i=0;i<sucitems.size();i++){
	    			
	    			StoryBean item = sucitems.get(i);
	    			
	    			try {
		                long rc = db.insert(TABLE_Story_Encode, null, item.toDownloadContentValues(i));
		                success = rc != -1;
		                // Stopping at the first -1 leaves success false, so the transaction is
		                // never marked and every insert made so far in this call is rolled back.
		                if(!success){
		                	break;
		                }
		            } catch (Exception e) {
		            	e.printStackTrace();
		            	LogUtil.e(e.toString());
		            }
	    		}
		
	    		if(success){
	    			db.setTransactionSuccessful();
	    		}
	    		// endTransaction commits only when setTransactionSuccessful was called above;
	    		// otherwise it discards all inserts of this batch.
	    		db.endTransaction();
	        }
	        
	        // The validated list is returned only when the transaction was committed, else null.
	        return success ? sucitems : null;
    	}
    }

    /**
     * Marks every album row with this productid as bought; a productId of zero or less, a database
     * locked by any thread, or one that is not open makes the call do nothing. It does not take
     * the controller lock and reports nothing back.
     */
    public void setAblumAlreadBuyedInProduct(int productId){
        if (productId > 0) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if(!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()&& db != null && db.isOpen()) {
                try {
                    // productId is an int, so the built statement holds only digits in its WHERE
                    // clause.
                    String sql = "UPDATE " + TABLE_NAME_ABLUM + " SET alreadybuy=1 WHERE productid=" + productId + " ";
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Same rules as setAblumAlreadBuyedInProduct, applied to the task rows of the product instead
     * of the album rows.
     */
    public void setStoryAlreadBuyedInProduct(int productId){
        if (productId > 0) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if(!db.isDbLockedByOtherThreads() && !db.isDbLockedByCurrentThread()&& db != null && db.isOpen()) {
                try {
                    String sql = "UPDATE " + TABLE_Story_Encode + " SET alreadybuy=1 WHERE productid=" + productId + " ";
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
