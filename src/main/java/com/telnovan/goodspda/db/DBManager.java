/*
 * Opens one SQLite database file kept in a fixed folder on external storage and runs SQL against
 * it. When built with a Context, it first copies a bundled raw resource to that path if the file
 * is missing. When built without one, it opens or creates the file directly. The open handle lives
 * in the public db field: ExecSQL and ExecSQLForCursor use it, closeDatabase releases it, and
 * ExecSQLForCursor reopens it when it is null.
 */
package com.telnovan.goodspda.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.telnovan.bg.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	/**
	 * Folder on the external storage root that holds the database; the full file path is this
	 * folder, then a slash, then DB_NAME.
	 */
	public static final String DB_PATH = Environment.getExternalStorageDirectory().getPath()+"/HankookBG" + "/" + "com.telnovan.bg";
	public static final String PACKAGE_NAME = "com.telnovan.bg"; //系统环境下存放的名字              
	public static final String DB_NAME = "hankooktire_bg.db"; //数据库的名字
	
	public SQLiteDatabase db;
	/**
	 * Chunk size in bytes for each read and write while copying the raw resource into the database
	 * file.
	 */
	private final int BUFFER_SIZE = 400000;

	
	private static final String tag = "DBManager";
	
	public Context  context;
	
	/**
	 * With no Context the raw-resource import cannot run, so a missing file is created as an empty
	 * database instead.
	 */
	public DBManager(){
		
		openDatabase(true);
		
	}
	public DBManager(Context c){
		
		this.context = c; 
        
        openDatabase(false);
        
	}

	/**
	 * @param iscreated true 直接打开或新建数据库  false 必要时先从资源导入数据库再打开
	 */
	public void openDatabase(boolean iscreated){
		
		try {
			if(!iscreated){
				db = openDatabase(DB_PATH + "/" + DB_NAME);
			}else{
				db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + "/" + DB_NAME, null);
			}
			
		} catch (Exception e) {
			// Failures are only logged. db keeps its previous value if an exception escapes, and
			// becomes null when openDatabase(String) returns null.
			Log.i(tag, String.valueOf(e.getMessage()));
		}
		
	}
	
	/**
	 * 打开数据库，数据库文件不存在时先从raw资源导入
	 * @param dbfile 数据库文件路径
	 * @return 打开的数据库，失败时为null
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
        try {
                if (!(new File(dbfile).exists())) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库          
                		File file = new File(DB_PATH);
                        if (!file.exists()) //如果不存在则创建
                                file.mkdirs();
                        File itemfile = new File(dbfile);						
                        if(!itemfile.exists())
                        	itemfile.createNewFile();
                        else {
                        	itemfile.delete();
                        	itemfile.createNewFile();
                        }
                        
                        // The copy runs only when the file is missing, so an existing file is
                        // opened as it is and never refreshed from the resource. context must be
                        // non-null on this path.
                        InputStream is = context.getResources().openRawResource(R.raw.hankooktire_bg);                       
                        FileOutputStream fos =  new FileOutputStream(dbfile);
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int count = 0;
                        try {
                                while((count = is.read(buffer)) > 0){
                                        fos.write(buffer,0,count);
                                }
                        } catch (IOException e) {
                                //导入失败时删除不完整的文件，下次重新导入
                                new File(dbfile).delete();
                                throw e;
                        } finally {
                                fos.close();
                                is.close();
                        }
                }
                // Reached both after a fresh import and when the file already existed.
                SQLiteDatabase result=SQLiteDatabase.openOrCreateDatabase(dbfile, null);
                return  result;
        } catch (FileNotFoundException e) {
                Log.e("DBManager", "File not found");
                e.printStackTrace();
        } catch (IOException e) {
                Log.e("DBManager", "IO exception");
                e.printStackTrace();
        }
        // null on an IO failure; openDatabase(boolean) stores it in db, so later queries see no
        // open database.
        return null;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase(){
		if(db != null){
			db.close();
		}
	}

	/**
	 * 
	 * @param sql  执行sql语句，需要返回Cursor的除外
	 * @return 执行成功返回true
	 */
	public boolean ExecSQL(String sql){
		// Any exception, including one thrown when db is null, is printed and reported as false.
		boolean ret = false;
		try {
			db.execSQL(sql);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 执行查询，数据库未打开时先重新打开
	 * @param sql 查询语句
	 * @return 查询结果，数据库打不开时为null
	 */
	public Cursor ExecSQLForCursor(String sql){
		Cursor cursor = null;
		if(db != null){
			cursor =  db.rawQuery(sql, null);
		} else {
			Log.i(tag, "数据库为空");
			// Passing context == null picks the direct open when there is no Context, and the
			// import-if-missing path when there is one.
			openDatabase(context == null);
			if (db != null) {
				cursor =  db.rawQuery(sql, null);
			}
		}
	     return cursor;
	}

}
