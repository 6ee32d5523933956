/*
 * Stores and reads the per-pair status of business-circle join requests in the t_bo_verify table,
 * keyed by the local user and the requesting sender. The inner classes decode notification
 * payloads, given as raw bytes or as a database string converted by DbManager, and build the
 * user-facing notice text, falling back to a generic name when no nickname is known. The outer
 * class is a singleton mainly so those non-static inner classes can be instantiated.
 */
package com.cybelix.model.business;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvolin.util.NetBits;
import com.ixvolin.util.OffSet;
import com.cybelix.db.DbManager;
import com.cybelix.model.UserInfoVO;

import java.io.Serializable;

/**
 * 用户提请加入BO，BO处理结果的通知
 */
public class BONotifyVO implements Serializable {
    public static final String T_NAME="t_bo_verify";
    /**
     * status defaults to 0, which matches STATUS_TO_OWNER_UNDO, so a freshly inserted row counts
     * as undone.
     */
    public static final String CREATE_SQL="CREATE TABLE IF NOT EXISTS t_bo_verify (me text, sender text, status integer DEFAULT 0);";
    
    /**
     * Result codes decoded from ToUserVerifyResult payloads; any other value gets the
     * outdated-version notice.
     */
    public static final int VERIFY_AGREE =1;
    public static final int VERIFY_REFUSED=2;
    
    public static final int STATUS_TO_OWNER_UNDO=0;
    public static final int STATUS_TO_OWNER_AGREE=1;
    public static final int STATUS_TO_OWNER_REFUSED=2;
    
    public static boolean isDBExists(String me ,String sender){
        String sql = "select count(me) from t_bo_verify where me=? and sender=?";
        return DbManager.getInstance().isExist(sql, new String[]{me ,sender});
    }
    
    /**
     * A repeated request from the same sender resets the existing row to undone instead of adding
     * a duplicate row.
     */
    public static void add2DB(String me ,String sender){
        if(isDBExists(me ,sender)==true){
            update2DB(me ,sender,STATUS_TO_OWNER_UNDO);
        }
        else{
            ContentValues args = new ContentValues();
            args.put("me", me);
            args.put("sender", sender);
            
            DbManager.getInstance().insertValues(T_NAME, args);
        }
    }
    
    /**
     * Returns STATUS_TO_OWNER_UNDO when no row matches, so a missing record and an undone request
     * look the same to callers.
     */
    public static int getStatusFromDB(String me ,String sender){
        int status=STATUS_TO_OWNER_UNDO;
        String sql ="select status from t_bo_verify where me=? and sender=?";
        Cursor cursor = DbManager.getInstance().getMyDb().rawQuery(sql, new String[]{me ,sender});
        cursor.moveToFirst();
        // An empty result leaves the cursor after the last row; the cursor is closed on both
        // branches.
        if(cursor.isAfterLast()==true){
            cursor.close();
        }
        else {
            status=cursor.getInt(0);
            cursor.close();
        }
        
        return status;
    }
    
    /**
     * Updates every row matching the pair; if none exists, nothing is written and no row is
     * created.
     */
    public static void update2DB(String me ,String sender,int status){
        ContentValues args = new ContentValues();
        args.put("status", status);
        
        DbManager.getInstance().getMyDb().update(T_NAME, args, "me=? and sender=?", new String[]{me ,sender});
    }
    
    private static BONotifyVO instance;
    public static synchronized BONotifyVO getInstance(){
        if(instance==null){
            instance= new BONotifyVO();
            
        }
        
        return instance;
    }
    private BONotifyVO(){
        
    }
    
    
    
    public class ToOwnerVerify implements Serializable {
		private static final long serialVersionUID = -8406118063530587001L;
		
		private String userName;
        
		/**
		 * Uses the nickname when one is found, otherwise a generic word for "a user", and formats
		 * a "requests to join your business circle" message.
		 */
		public String getNotice(){
    		String nick = UserInfoVO.getNickByName(userName);
    		if (nick == null || nick.equals("")) {
    			nick = "有用户";
    		}
    		return String.format("%s请求加入您的商圈",nick);
    	}
		
        public ToOwnerVerify(String value) {
            this(DbManager.dbString2bytes(value));
        }
        
        public ToOwnerVerify(byte[] bytes){
            decode(bytes);
        }
        
        /**
         * Layout: byte 0 holds the name length n, and the name occupies the n bytes that start at
         * offset 1.
         */
        private void decode(byte[] body){
            userName=NetBits.getString(body, 1, NetBits.getInt1(body, 0));
        }

		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
        
        
    }
    
    public class ToUserVerifyResult implements Serializable{
		private static final long serialVersionUID = -1250485128081383976L;

		private int result;
		
		private String boName;
		
		/**
		 * Uses the business nickname, or a generic word for "merchant", in an accepted or refused
		 * message; unknown result codes give a message asking the user to upgrade.
		 */
		public String getNotice(){
			String boNick = UserInfoVO.getNickByName(boName);
    		if (boNick == null || boNick.equals("")) {
    			boNick = "商户";
    		}
    		String notice;
    		switch (result) {
			case VERIFY_AGREE:
				notice = String.format("%s通过了您的加入请求", boNick);
				break;
			case VERIFY_REFUSED:
				notice = String.format("%s拒绝了您的加入请求", boNick);
				break;
			default:
				notice = "您的版本过低，还无法支持当前状态";
				break;
			}
    		return notice;
		}
		
        public ToUserVerifyResult(String value) {
            this(DbManager.dbString2bytes(value));
        }
        
        public ToUserVerifyResult(byte[] bytes){
            decode(bytes);
        }
        
        /**
         * One OffSet object is passed to every read, so their order fixes the layout: a length
         * byte, the name, then one result byte.
         */
        private void decode(byte[] body){
            OffSet off = new OffSet(0);
            
            // Java evaluates the length argument before getString runs, so the length byte is read
            // ahead of the name.
            boName=NetBits.getString(body, off, NetBits.getInt1(body, off));
            result = NetBits.getInt1(body, off);
        }
        
		public String getBoName() {
			return boName;
		}

		public void setBoName(String boName) {
			this.boName = boName;
		}

		public int getResult() {
			return result;
		}

		public void setResult(int result) {
			this.result = result;
		}
        
        
    }
    
    public class ToUserKicked implements Serializable{
		private static final long serialVersionUID = 8058269666502355174L;

		private String boName;
		
		/**
		 * Builds a "removed you from the business circle" notice, falling back to the generic
		 * merchant word when no nickname exists.
		 */
		public String getNotice(){
			String boNick = UserInfoVO.getNickByName(boName);
    		if (boNick == null || boNick.equals("")) {
    			boNick = "商户";
    		}
    		String notice = String.format("%s将您请出了商圈",boNick);
    		return notice;
		}
		
        public ToUserKicked(String value) {
            this(DbManager.dbString2bytes(value));
        }
        
        public ToUserKicked(byte[] bytes){
            decode(bytes);
        }
        
        /**
         * Same layout as ToOwnerVerify: a length byte at 0, then the name from offset 1.
         */
        private void decode(byte[] body){
            boName=NetBits.getString(body, 1, NetBits.getInt1(body, 0));
        }
        
		public String getBoName() {
			return boName;
		}

		public void setBoName(String boName) {
			this.boName = boName;
		}
        
        
    }
}
