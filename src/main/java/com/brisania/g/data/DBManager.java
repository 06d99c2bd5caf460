/*
 * Keeps a local SQLite store of chat friends, messages and notices (alim), each in its own table
 * of one database. Every method gets the database from the shared helper, runs one SQL statement
 * with bound or concatenated values, and for queries copies cursor rows into MMessage, User or
 * Alim beans. Messages link to friends only through id strings: deleting a friend also deletes the
 * messages exchanged with them, and fetching a conversation first marks it read. Read state lives
 * in a text view_flag column that defaults to 'N', and the unread counts test it against 'Y'. The
 * schema is created once, in DataBaseHelper.onCreate, at version 1.
 */
package com.brisania.g.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brisania.g.bean.Alim;
import com.brisania.g.bean.MMessage;
import com.brisania.g.bean.User;
import com.brisania.g.util.EscapeChars;

import java.util.ArrayList;

public class DBManager {
	public static final String TAG="DBManager";
	public static final String DATABASE_NAME = "SINGLEBOOk.db";
	
	private static final String TABLE_MSG = "mess_log";
	private static final String TABLE_USER = "user_info";
	private static final String TABLE_ALIM = "alim_log";
	private static final int DB_VERSION = 1;
	
	/**
	 * Created in the constructor, and every method below obtains its SQLiteDatabase from it.
	 */
	DataBaseHelper openHelper=null;
	
	public DBManager(){
		openHelper = new DataBaseHelper();
	}

	 //채팅 친구를 추가한다.
	public void insertChatUser(User user){
		// Both lastjoin and regdate take get_regdate(), so a new friend starts with a join time
		// equal to its registration time. Object-valued fields pass through String.valueOf, so a
		// null field is stored as the text "null" rather than SQL NULL.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// The schema has no unique constraint on id, so inserting the same id twice adds a second
		// row; isExistChatUser is the way to test first.
		String sql = "insert into "+TABLE_USER+" (id,nickname,sex,age,photo,lastjoin,regdate) "+
				" values (?,?,?,?,?,?,?);";
	    db.execSQL(sql, new Object[]{String.valueOf(user.get_id()), String.valueOf(user.get_nickname()),
	    		String.valueOf(user.get_sex()), String.valueOf(user.get_age()), String.valueOf(user.get_photo()),
	    		String.valueOf(user.get_regdate()), String.valueOf(user.get_regdate())});
	}
	
	//채팅 친구를 추가한다.
	public void insertChatUser(MMessage user){
		// Same insert as the User overload, filled from the sender fields of a message, with the
		// message's regdate as both lastjoin and regdate.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "insert into "+TABLE_USER+" (id,nickname,sex,age,photo,lastjoin,regdate) "+
				" values (?,?,?,?,?,?,?)";
	    db.execSQL(sql, new Object[]{String.valueOf(user.getSender_id()), String.valueOf(user.getSender()),
	    		String.valueOf(user.getSex()), String.valueOf(user.getAge()), String.valueOf(user.getPhoto()),
	    		String.valueOf(user.getRegdate()), String.valueOf(user.getRegdate())});
	}
	
	//채팅 친구를 삭제한다.
	public void deleteChatUser(String uid,String id){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// Removes every row with this id, then deleteMsgAll clears the conversation, so the friend
		// and their messages go together.
		String sql = "delete from "+TABLE_USER+" where id=?";
	    db.execSQL(sql, new Object[]{String.valueOf(id)});
	    deleteMsgAll(uid,id);
	}
	
	//채팅 친구를 업데이트한다.
	public void updateChatUser(MMessage user){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// lastjoin takes the message's regdate, which moves this friend in getChatList's ordering;
		// all rows with the id are updated.
		String sql = "update "+TABLE_USER+" set nickname=?,sex=?,age=?,photo=?,lastjoin=?  where id=?;";
	    db.execSQL(sql, new Object[]{String.valueOf(user.getSender()), String.valueOf(user.getSex()),
	    		String.valueOf(user.getAge()), String.valueOf(user.getPhoto()), String.valueOf(user.getRegdate()),
	    		String.valueOf(user.getSender_id())});
	}
	
	//채팅 친구를 업데이트한다.
	public void updateChatUser(User user){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "update "+TABLE_USER+" set nickname=?,sex=?,age=?,photo=?,lastjoin=?  where id=?;";
	    db.execSQL(sql, new Object[]{String.valueOf(user.get_nickname()), String.valueOf(user.get_sex()),
	    		String.valueOf(user.get_age()), String.valueOf(user.get_photo()), String.valueOf(user.get_regdate()),
	    		String.valueOf(user.get_id())});
	}
	
	//채팅 친구의 존재유무를 체크한다.
	public boolean isExistChatUser(String id){
		boolean isExist = false;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "select id FROM "+TABLE_USER+" where id=?";
		
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(id)});
		// Any matching row counts, so duplicate rows for one id still give true.
		if(c!=null && c.getCount()>0){
			isExist = true;
		}else{
			isExist = false;
		}
		if(c!=null){
			c.close();
		}
		
		return isExist;
	}
	
	//채팅 친구의 리스트를 가져온다.
	public ArrayList<MMessage> getChatList(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// datetime() yields NULL for text SQLite cannot parse as a date, and NULLs sort last under
		// DESC, so friends with such lastjoin values end up at the bottom.
		String sql = "select id,nickname,sex,age,photo,lastjoin  from "+TABLE_USER+"  order by datetime(lastjoin) desc";
		
		ArrayList<MMessage> msgList = new ArrayList<MMessage>();
		
		Cursor c = db.rawQuery(sql, null);
		// Each row becomes one MMessage whose sender fields hold the friend's data and whose
		// regdate holds lastjoin; an empty table gives an empty list.
		if(c!=null && c.getCount()!=0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				MMessage msg = new MMessage();
				msg.setSender_id(c.getString(c.getColumnIndex("id")));
				msg.setSender(c.getString(c.getColumnIndex("nickname")));
				msg.setSex(c.getString(c.getColumnIndex("sex")));
				msg.setAge(c.getString(c.getColumnIndex("age")));
				msg.setPhoto(c.getString(c.getColumnIndex("photo")));
				msg.setRegdate(c.getString(c.getColumnIndex("lastjoin")));
				msgList.add(msg);
				c.moveToNext();
			}
		}
		c.close();
		return msgList;
	}
	
	//채팅 친구의 수를 가져온다.
	public int getChatUserCount(){
		int cnt=0;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "select count(id) as cnt FROM "+TABLE_USER;
		
		Cursor c = db.rawQuery(sql, null);
		
		// count() always returns one row, so cnt is the number of rows, duplicates included.
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			cnt = c.getInt(0);
		}
		c.close();
		
		return cnt;
	}
	//메세지 추가
	public synchronized void insertMessage(MMessage msg){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// idx is assigned by AUTOINCREMENT and view_flag is left to its default 'N', so every new
		// message starts unread.
		String sql = "insert into "+TABLE_MSG+" (message,mtype,senddate,regdate,sender_id,photo,receive_id) "+
				" values (?,?,?,?,?,?,?);";
	    // The text is escaped with EscapeChars.forXML before storage, so reads return the escaped
	    // form.
	    db.execSQL(sql, new Object[]{String.valueOf(EscapeChars.forXML(msg.getMessage())),
	    		String.valueOf(msg.getMtype()), String.valueOf(msg.getSenddate()), String.valueOf(msg.getRegdate()),
	    		String.valueOf(msg.getSender_id()), String.valueOf(msg.getPhoto()), String.valueOf(msg.getReceive_id())});
	}
	
	//한명의 친구와의 메세지 삭제
	public synchronized void deleteMsgAll(String uid,String id){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// The first pair binds messages sent by id to uid; the second binds messages sent to id by
		// DataManager.getMyInfo().get_id(), so uid only takes part in the first pair.
		String sql = "DELETE FROM "+TABLE_MSG+" where "+
							"(sender_id = ? and receive_id=?) or "+
							"(receive_id = ? and sender_id=?);";
		
		db.execSQL(sql, new Object[]{String.valueOf(id), String.valueOf(uid), String.valueOf(id),
				String.valueOf(DataManager.getMyInfo().get_id())});
	}
	
	//전체 메세지 삭제
	public synchronized void deleteMsgAll(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "DELETE FROM "+TABLE_MSG;
		
		db.execSQL(sql);
	}
	//메세지 삭제
	public synchronized void deleteMsg(int idx){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// idx is an int, so concatenating it yields a plain number literal; a missing idx deletes
		// nothing.
		String sql = "DELETE FROM "+TABLE_MSG+" where idx = "+idx;
		
		db.execSQL(sql);
	}
	//메세지 가져오기
	public synchronized MMessage getMessage(int idx){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// The sender's nickname, sex, age and photo come from the chat user table.
		String sql = "SELECT m.sender_id,m.receive_id,u.nickname as sender,m.message,m.mtype,";
		sql += " m.senddate,m.regdate, ";
		sql += "u.sex,u.age,m.photo,u.photo as photo1 from "+TABLE_MSG+" m left join "+TABLE_USER+" u on u.id=m.sender_id where m.idx="+idx;
		
		Cursor c = db.rawQuery(sql, null);
		MMessage msg = new MMessage();
		// idx is the primary key, so at most one row is read; with no match the method returns a
		// blank MMessage rather than null.
		if(c.getCount() != 0){
			c.moveToFirst();
			
			while(!c.isAfterLast()){
				msg.setIdx(idx);
				msg.setSender_id(c.getString(c.getColumnIndex("sender_id")));
				msg.setReceive_id(c.getString(c.getColumnIndex("receive_id")));
				msg.setSender(c.getString(c.getColumnIndex("sender")));
				msg.setMessage(c.getString(c.getColumnIndex("message")));
				msg.setMtype(c.getString(c.getColumnIndex("mtype")));
				msg.setSenddate(c.getString(c.getColumnIndex("senddate")));
				msg.setRegdate(c.getString(c.getColumnIndex("regdate")));
				msg.setSex(c.getString(c.getColumnIndex("sex")));
				msg.setAge(c.getString(c.getColumnIndex("age")));
				msg.setPhoto(c.getString(c.getColumnIndex("photo")));
				msg.setPhoto1(c.getString(c.getColumnIndex("photo1")));
				c.moveToNext();
			}
		}
		
		c.close();
		return msg;
	}
	
	//메세지 리스트 가져오기
	public synchronized ArrayList<MMessage> getMessageList(String uid,String sender_id){
		// Marks the conversation read before reading it, so callers see the view_flag change
		// before the list arrives.
		updateViewFlag(uid,sender_id);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// Filters on sender_id alone: any message that id sent or received is returned, whatever
		// the other party; uid only reaches updateViewFlag. senddate is text, so ASC is a lexical
		// order.
		String sql = "SELECT idx,sender_id,receive_id,message,mtype,senddate,regdate,photo from "+TABLE_MSG+" where sender_id=? or "+
				"receive_id=? order by senddate ASC";
		
		ArrayList<MMessage> msgList = new ArrayList<MMessage>();
		
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sender_id), String.valueOf(sender_id)});
		if(c.getCount() != 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				MMessage msg = new MMessage();
				msg.setIdx( c.getInt(c.getColumnIndex("idx")) );
				msg.setSender_id(c.getString(c.getColumnIndex("sender_id")));
				msg.setReceive_id(c.getString(c.getColumnIndex("receive_id")));
				msg.setMessage(c.getString(c.getColumnIndex("message")));
				msg.setMtype(c.getString(c.getColumnIndex("mtype")));
				msg.setSenddate(c.getString(c.getColumnIndex("senddate")));
				msg.setRegdate(c.getString(c.getColumnIndex("regdate")));
				msg.setPhoto(c.getString(c.getColumnIndex("photo")));
				msgList.add(msg);
				c.moveToNext();
			}
		}
		c.close();
		return msgList;
	}
	
	//특정 친구의 최종 메세지 가져오기
	public synchronized MMessage getMessageWithId(String uid,String id){
		
		// Stays blank when the two ids have no messages, so callers get an empty MMessage, never
		// null.
		MMessage msg = new MMessage();
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "SELECT idx,sender_id,receive_id,message,mtype, senddate,regdate,photo from "+TABLE_MSG+ 
					" where (sender_id=? and receive_id=?) or ( receive_id=? and sender_id=?) order by idx desc limit 1";
		
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(id), String.valueOf(uid),
				String.valueOf(id)});
		if(c!=null && c.getCount() >0){
			c.moveToFirst();
			msg.setIdx(c.getInt(c.getColumnIndex("idx")));
			msg.setSender_id(c.getString(c.getColumnIndex("sender_id")));
			msg.setReceive_id(c.getString(c.getColumnIndex("receive_id")));
			msg.setMessage(c.getString(c.getColumnIndex("message")));
			msg.setMtype(c.getString(c.getColumnIndex("mtype")));
			msg.setSenddate(c.getString(c.getColumnIndex("senddate")));
			msg.setRegdate(c.getString(c.getColumnIndex("regdate")));
			msg.setPhoto(c.getString(c.getColumnIndex("photo")));
		}
		c.close();
		
		return msg;
	}
	
	public void updateViewFlag(String uid,String sender_id){
		try{
			SQLiteDatabase db = openHelper.getWritableDatabase();
			
			// AND binds tighter than OR, so this sets 'Y' on every message uid sent to sender_id,
			// and on unread messages sender_id sent to uid.
			String sql = "update "+TABLE_MSG+" set view_flag='Y'   where (sender_id=? and receive_id=?) or "+
					"(receive_id=? and sender_id=?"+" and view_flag!='Y');";
			db.execSQL(sql, new Object[]{String.valueOf(uid), String.valueOf(sender_id), String.valueOf(uid),
					String.valueOf(sender_id)});
		}catch(Exception e){
			// Errors are printed and swallowed, so getMessageList still runs its query when
			// marking fails.
			e.printStackTrace();
		}
	}
	
	public void updateViewFlag(Integer idx){
		try{
			SQLiteDatabase db = openHelper.getWritableDatabase();
			
			// An unknown idx updates nothing.
			String sql = "update "+TABLE_MSG+" set view_flag='Y'   where idx="+idx;
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//안읽은 메세지 수를 가져온다.
	public int getUnReadMessageCount(String  uid){
		int cnt = 0;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Counts unread messages across all conversations that uid did not send. A NULL view_flag
		// makes != yield NULL, so such rows are not counted; inserts always leave the default 'N'.
		String sql = "select count(*) FROM "+TABLE_MSG+" where view_flag !='Y' and sender_id !=?;";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(uid)});
		
		if(c!=null && c.getCount() >0){
			c.moveToFirst();
			cnt = c.getInt(0);
		}
		
		c.close();
		
		return cnt;
	}
	
	//특정 친구가 보낸 안읽은 메세지 수를 가져온다.
	public int getUnReadMessageCountWithFriend(String sender_id){
		int cnt = 0;
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Counts unread messages from sender_id whatever their receiver.
		String sql = "select count(*) FROM "+TABLE_MSG+" where view_flag !='Y' and sender_id=?;";
		Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sender_id)});
		
		if(c!=null && c.getCount() >0){
			c.moveToFirst();
			cnt = c.getInt(0);
		}
		if(c!=null){
			c.close();
		}
		
		
		return cnt;
	}
	
	//새로운 알림을 추가한다.
	public synchronized void insertAlim(Alim alim){
		SQLiteDatabase db = openHelper.getWritableDatabase();

		// view_flag takes its default 'N', so getUnReadAlimCount includes the new notice.
		String sql = "insert into "+TABLE_ALIM+" (msg,ui_code,regdate) "+
				" values (?,?,?);";
		db.execSQL(sql, new Object[]{String.valueOf(alim.get_msg()), String.valueOf(alim.get_ui_code()),
				String.valueOf(alim.get_regdate())});
	}
	
	//읽지 않은 알림의 수를 가져온다
	public int getUnReadAlimCount(){
		int cnt = 0;
				
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		String sql = "select count(*) FROM "+TABLE_ALIM+" where view_flag !='Y'";
		
		Cursor c = db.rawQuery(sql, null);
		if(c!=null && c.getCount() >0){
			c.moveToFirst();
			cnt = c.getInt(0);
		}
		
		c.close();
		
		return cnt;
	}
	
	//DB를 닫는다.
	public void close(){
		// Delegates to DataBaseHelper.close.
		if(openHelper!=null){
			openHelper.close();
		}
	}
	
	/**
	 * Builds the database with the context from MData.getMainContext(), read when the DBManager is
	 * constructed.
	 */
	public class DataBaseHelper extends SQLiteOpenHelper{
		private SQLiteDatabase myDataBase;
		public DataBaseHelper(){
			super(MData.getMainContext(),DATABASE_NAME,null,DB_VERSION);
		}
		public synchronized void close(){
			if(myDataBase!=null){
				myDataBase.close();
			}
			super.close();
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// idx is a surrogate key; friend and message rows are matched through the text id
			// columns, with no foreign keys.
			String sql = "create table if not exists "+TABLE_USER+" (idx INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"id text not null,nickname text not null,photo text,age text,sex text,lastjoin text,"+
					"regdate text );";
			db.execSQL(sql);
			
			sql = "create table if not exists "+TABLE_MSG+" (idx INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"sender_id text not null,photo text,mtype text,"+
					"message text,senddate text,regdate text,"+
					"receive_id text not null,view_flag text DEFAULT 'N');";
			db.execSQL(sql);
			
			sql = "create table if not exists "+TABLE_ALIM+" (idx INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"msg text,ui_code text, regdate text, view_flag text DEFAULT 'N');";
			db.execSQL(sql);
		}

		/**
		 * Does nothing, so raising DB_VERSION would leave existing tables unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}
	
	public synchronized ArrayList<Alim> getAlimList(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// Newest first, since idx follows insertion order.
		String sql = "SELECT idx,msg,ui_code,regdate,view_flag from "+TABLE_ALIM+" order by idx desc";
		
		ArrayList<Alim> alimList = new ArrayList<Alim>();
		
		Cursor c = db.rawQuery(sql, null);
		// Unlike getMessageList, view_flag is copied into each bean, so callers can tell read from
		// unread notices.
		if(c.getCount() != 0){
			c.moveToFirst();
			while(!c.isAfterLast()){
				Alim alim = new Alim();
				alim.set_idx( c.getInt(c.getColumnIndex("idx")) );
				alim.set_msg(c.getString(c.getColumnIndex("msg")));
				alim.set_ui_code(c.getString(c.getColumnIndex("ui_code")));
				alim.set_regdate(c.getString(c.getColumnIndex("regdate")));
				alim.set_view_flag(c.getString(c.getColumnIndex("view_flag")));
				alimList.add(alim);
				c.moveToNext();
			}
		}
		c.close();
		return alimList;
	}
	
	public synchronized void deleteAlim(int idx){
		SQLiteDatabase db = openHelper.getWritableDatabase();

		// Same int concatenation as deleteMsg; a missing idx deletes nothing.
		String sql = "DELETE FROM "+TABLE_ALIM+" where idx = "+idx;

		db.execSQL(sql);
	}
	
	public synchronized void deleteAlimAll(){
		SQLiteDatabase db = openHelper.getWritableDatabase();

		String sql = "DELETE FROM "+TABLE_ALIM;

		db.execSQL(sql);
	}
	
	public synchronized Alim getAlim(int idx){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// view_flag is not selected here, so the returned Alim leaves it unset; a missing idx
		// yields a blank Alim, not null.
		String sql = "SELECT idx,msg,ui_code,regdate ";
		sql += " from "+TABLE_ALIM+" where idx="+idx;
		
		Cursor c = db.rawQuery(sql, null);
		Alim alim = new Alim();
		if(c.getCount() != 0){
			c.moveToFirst();
			
			while(!c.isAfterLast()){
				alim.set_idx(idx);
				alim.set_msg(c.getString(c.getColumnIndex("msg")));
				alim.set_ui_code(c.getString(c.getColumnIndex("ui_code")));
				alim.set_regdate(c.getString(c.getColumnIndex("regdate")));
				c.moveToNext();
			}
		}
		
		c.close();
		return alim;
	}
	
	public void updateAlimToRead(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// Marks every unread notice, after which getUnReadAlimCount returns 0.
		String sql = "update "+TABLE_ALIM+" set view_flag='Y'   where view_flag !='Y'";
		db.execSQL(sql);
	}
	
	public void updateAlimToRead(int idx){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		// Changes only the notice with this idx, and only if it is still unread.
		String sql = "update "+TABLE_ALIM+" set view_flag='Y'   where view_flag !='Y' and idx="+idx;
		db.execSQL(sql);
	}
	
	/**
	 * Clears the rows of all three tables but keeps them; AUTOINCREMENT does not reuse old idx
	 * values, so new rows continue above the highest idx ever assigned.
	 */
	public void deleteDB(){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		
		db.execSQL("delete from "+TABLE_USER+";");
		db.execSQL("delete from "+TABLE_MSG+";");
		db.execSQL("delete from "+TABLE_ALIM+";");
	}
	
}
