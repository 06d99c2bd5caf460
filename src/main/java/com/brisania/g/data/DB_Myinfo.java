/*
 * Stores the current user's profile as a single row in its own SQLite file, apart from the chat
 * database. The constructor opens the writable database at once and keeps it in myinfo_db, which
 * every method then uses. insertMyInfo empties the table before inserting, and the update methods
 * have no WHERE clause, so they rewrite every row, relying on there being at most one. Version 2
 * adds the point, level, score and ranking columns; onUpgrade adds them to a table created at
 * version 1.
 */
package com.brisania.g.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brisania.g.bean.User;

public class DB_Myinfo extends SQLiteOpenHelper{
	

	public static final String TABLE_NAME="MYINFO";
	
	private SQLiteDatabase myinfo_db=null;
	
	private static final String DATABASE_NAME = "SBMYINFO.db";
	private static final int DB_VERSION = 2;
	
	public DB_Myinfo(){
		super(MData.getMainContext(),DATABASE_NAME, null, DB_VERSION);
		// Opening here runs onCreate or onUpgrade before any other method touches the table.
		myinfo_db = this.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists "+TABLE_NAME+" (idx INTEGER PRIMARY KEY AUTOINCREMENT," +
				"uid TEXT not null, phonenumber TEXT,nickname TEXT, sex TEXT, age TEXT,photo TEXT,location TEXT," +
				"latitude TEXT,longitude TEXT,photo_cnt integer default 0, visitor_cnt integer default 0," +
				"point integer default 0 ,level integer default 0,score integer default 0,ranking integer default 0);";
		
		db.execSQL(sql);
	}

	/**
	 * Clears the table first so that at most one row exists. level, score and ranking go back to
	 * their default 0.
	 */
	public void insertMyInfo(User info){
		deleteDB();
		
		String sql = "insert into "+TABLE_NAME+" (uid,phonenumber,nickname,sex,age,photo,location, latitude,longitude,photo_cnt,visitor_cnt,point) "+
				" values (?,?,?,?,?,?,?,?,?,?,?,?);";
		
		// Coordinates are stored as text through Float.toString and parsed back in getMyInfo, e.g.
		// 37.5f becomes "37.5" and reads back as 37.5f; the counts and point are bound as numbers.
		myinfo_db.execSQL(sql, new Object[]{String.valueOf(info.get_id()), String.valueOf(info.get_phoneNumber()),
				String.valueOf(info.get_nickname()), String.valueOf(info.get_sex()), String.valueOf(info.get_age()),
				String.valueOf(info.get_photo()), String.valueOf(info.get_location()),
				Float.toString(info.get_latitude()), Float.toString(info.get_longitude()),
				info.get_photo_cnt(), info.get_visitor_cnt(), info.get_tpoint()});
	}
	
	// 내 정보는 한 행만 유지하므로 조건 없이 갱신한다.
	public void updateMyInfo(User info){
		String sql = "update "+TABLE_NAME+" set phonenumber=?, nickname=?,sex=?,age=?,point=?,photo=?,location=?,"+
					"latitude=?, longitude=?,photo_cnt=?,visitor_cnt=?, uid=?;";
		
		// uid is overwritten too, so this can switch the row to another user without inserting.
		myinfo_db.execSQL(sql, new Object[]{String.valueOf(info.get_phoneNumber()), String.valueOf(info.get_nickname()),
				String.valueOf(info.get_sex()), String.valueOf(info.get_age()), info.get_tpoint(),
				String.valueOf(info.get_photo()), String.valueOf(info.get_location()),
				Float.toString(info.get_latitude()), Float.toString(info.get_longitude()),
				info.get_photo_cnt(), info.get_visitor_cnt(), String.valueOf(info.get_id())});
	}
	public void updateMyPhoto(User info){
		// photo_cnt is concatenated as a number while photo is bound.
		String sql="update "+TABLE_NAME+" set photo=?, photo_cnt="+info.get_photo_cnt()+";";

		myinfo_db.execSQL(sql, new Object[]{String.valueOf(info.get_photo())});
	}
	
	public void updatePoint(int point){
		String sql="update "+TABLE_NAME+" set point="+point+";";
		
		myinfo_db.execSQL(sql);
	}
	public boolean isExistMyInfo(){
		String sql = "select count(*) FROM "+TABLE_NAME+";";
		
		Cursor c = myinfo_db.rawQuery(sql, null);
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			// count(*) always returns one row, so the result depends only on whether that count is
			// above 0.
			if(  c.getInt(0) > 0 ){
				c.close();
				return true;
			}
		}
		
		c.close();
		
		return false;
	}
	
	public User getMyInfo(){
		Cursor c = myinfo_db.rawQuery("SELECT * FROM "+TABLE_NAME+";", null);
		
		User myinfo=null;
		
		if(c!=null && c.getCount()>0){
			
			// A new cursor sits before the first row, so moveToNext lands on it; any further rows
			// are ignored.
			c.moveToNext();
			
			String id = c.getString(c.getColumnIndex("uid"));
			String phoneNumber = c.getString(c.getColumnIndex("phonenumber"));
			String nickname = c.getString(c.getColumnIndex("nickname"));
			String sex = c.getString(c.getColumnIndex("sex"));
			String age = c.getString(c.getColumnIndex("age"));
			String photo = c.getString(c.getColumnIndex("photo"));
            int point = c.getInt(c.getColumnIndex("point"));

            String location = c.getString(c.getColumnIndex("location"));

            // Values written by insertMyInfo or updateMyInfo come from Float.toString, so they
            // parse back to the same float.
            float latitude = Float.valueOf(c.getString(c.getColumnIndex("latitude")));
            float longitude = Float.valueOf(c.getString(c.getColumnIndex("longitude")));
			
			myinfo = new User();
			myinfo.set_id(id);
			myinfo.set_phoneNumber(phoneNumber);
			myinfo.set_nickname(nickname);
			myinfo.set_sex(sex);
			myinfo.set_age(age);
			myinfo.set_photo(photo);
            myinfo.set_tpoint(point);

            myinfo.set_location(location);
            myinfo.set_latitude(latitude);
            myinfo.set_longitude(longitude);
            // level, score and ranking are not read, so the User carries no values for them.
            myinfo.set_photo_cnt(c.getInt(c.getColumnIndex("photo_cnt")));
            myinfo.set_visitor_cnt(c.getInt(c.getColumnIndex("visitor_cnt")));
		}
		
		if(c!=null){
			c.close();
		}
		return myinfo;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql="";
		
		// With DB_VERSION at 2, version 1 is the only older version, so this branch covers every
		// upgrade; each ALTER adds one column with default 0.
		if(oldVersion==1){
			
			sql="ALTER TABLE "+TABLE_NAME +" ADD COLUMN 'point' INTEGER DEFAULT 0;";
			db.execSQL(sql);
			
			sql="ALTER TABLE "+TABLE_NAME +" ADD COLUMN 'level' INTEGER DEFAULT 0;";
			db.execSQL(sql);
			
			sql="ALTER TABLE "+TABLE_NAME +" ADD COLUMN 'score' INTEGER DEFAULT 0;";
			db.execSQL(sql);
			
			sql="ALTER TABLE "+TABLE_NAME +" ADD COLUMN 'ranking' INTEGER DEFAULT 0;";
			db.execSQL(sql);
		}
	}
	
	@Override
	public void close(){
		// Closes the handle opened in the constructor.
		if(myinfo_db!=null){
			myinfo_db.close();
		}
	}
	
	public void deleteDB(){
		// Removes all rows but keeps the table, so isExistMyInfo returns false afterwards.
		myinfo_db.execSQL("delete from "+TABLE_NAME+";");
	}

}
