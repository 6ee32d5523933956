/*
 * Keeps, per local user name, the set of BO ids that user subscribes to in the SQLite table
 * t_myBO, and reconciles that set with the server. Each instance is one row, and the static
 * methods do the reads and writes through DbManager. syncMyBO ties them together: it reads local
 * ids with getAllId and fetches the server list in pages. It then registers each confirmed id with
 * BOSyncService, inserts new ones with add and deletes stale ones with delete.
 */
package com.cybelix.model.business;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybelix.db.DbManager;
import com.cybelix.model.UserVO;
import com.cybelix.net.messages.mb.GetMyBOLengthRequest;
import com.cybelix.net.messages.mb.GetMyBOLengthResponse;
import com.cybelix.net.messages.mb.GetMyBORequest;
import com.cybelix.net.messages.mb.GetMyBOResponse;
import com.cybelix.services.ConnectionService;
import com.cybelix.services.bo.BOSyncService;

import java.util.ArrayList;
import java.util.List;

public class MyBOVO {

	public static final String TABLE_NAME = "t_myBO";
	/**
	 * The column order _id, BO, myName is what getAll's positional reads 0, 1 and 2 rely on.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id" + " integer primary key autoincrement, " + "BO" + " text NOT NULL, " + "myName" + " text NOT NULL" + ");";
	
	private String BO;
	private String myName;
	private int _id;
	
	/**
	 * 查询是否存在BO
	 * @param boName BO ID
	 * @param myName 我的个人名称
	 * @return
	 */
	public static boolean isExist(String boName, String myName){
		String sql = "select count(_id) from t_myBO where BO=? and myName=?";
		String[] where = new String[]{boName, myName};
		return DbManager.getInstance().isExist(sql, where);
	}
	
	/**
	 * 添加一个BO 若存在不添加
	 * @param boName BO ID
	 * @param myName 我的个人名称
	 */
	public static void add(String boName, String myName){
		// Checked first so one user never gets two rows for the same BO through this method; a
		// repeated call does nothing.
		if(!isExist(boName, myName)){
			ContentValues cv = new ContentValues();
			cv.put("BO", boName);
			cv.put("myName", myName);
			DbManager.getInstance().insertValues(TABLE_NAME, cv);
		}		
	}
	/**
	 * 删除一个BO
	 * @param boName BO ID
	 * @param myName 我的个人名称
	 */
	public static void delete(String boName, String myName){
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "BO=? and myName=?", new String[]{boName, myName});
	}
	
	/**
	 * 删除我的所有BO
	 * @param myName 我的个人名称
	 */
	public static void deleteMyAll(String myName){
		DbManager.getInstance().getMyDb().delete(TABLE_NAME, "myName=?", new String[]{myName});
	}
	
	/**
	 * 获取所有我订阅的BO
	 * @param myName 我的个人名称
	 * @return 
	 */
	public static List<MyBOVO> getAll(String myName){
		String sql = "select * from t_myBO where myName=?";
		String[] where = new String[]{myName};
		Cursor c = DbManager.getInstance().getData(sql, where);
		List<MyBOVO> list = new ArrayList<MyBOVO>();
		
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		c.moveToFirst(); 
		while(!c.isAfterLast()) { 
			MyBOVO vo = new MyBOVO();
			vo.set_id(c.getInt(0));
			vo.setBo(c.getString(1));
			vo.setMyName(c.getString(2));			
			list.add(vo);
            c.moveToNext();
       }
		
		return list;
		
	}
	
	/**
	 * 获取我订阅的所有BO ID
	 * @param myName 我的个人名称
	 * @return
	 */
	public static List<String> getAllId(String myName){
		String sql = "select BO from t_myBO where myName=?";
		String[] where = new String[]{myName};
		Cursor c = DbManager.getInstance().getData(sql, where);
		List<String> list = new ArrayList<String>();	
		
		c.moveToFirst(); 
		while(!c.isAfterLast()) { 
			list.add(c.getString(0));
            c.moveToNext();
       }		
		return list;
	}
	
	
	/**
	 * Result codes returned by syncMyBO.
	 */
	public static final int SYNC_MYBO_NET_ERROR = 1;
	public static final int SYNC_MYBO_SUC = 2;
	public static final int SYNC_MYBO_ZERO = 3;

	/**
	 * 同步我订阅的所有BO
	 * @param myName 我的个人名称
	 * @param isFromNet 是否从服务器获取
	 * @return 结果
	 */
	public static int syncMyBO(String myName, boolean isFromNet){
		// Snapshot taken before any change. Ids matched below are struck out of it, so what
		// remains at the end is the set to delete.
		List<String> localList = getAllId(myName);
		List<String> netList = new ArrayList<String>();
		if(isFromNet){
			//向服务器请求BO个数
			GetMyBOLengthResponse lenResp = (GetMyBOLengthResponse) 
					ConnectionService.sendNoLogicMessage(new GetMyBOLengthRequest());
			if(lenResp == null){
				return SYNC_MYBO_NET_ERROR;
			}else{
				int len = lenResp.getLen();
				// A server count of zero or less clears every local subscription of this user
				// instead of diffing.
				if(len <= 0){
					deleteMyAll(myName);
					return SYNC_MYBO_ZERO;
				}else{
					// 每次请求20个
					int lastLen = len % 20;
					// Pages of 20 with inclusive bPos..ePos bounds. For len 45, lastLen is 5 and
					// page is 3, giving requests 0-19, 20-39 and 40-44. For len 40, lastLen is 0
					// and page is 3, giving requests 0-19 and 20-39; the third pass breaks because
					// nothing is left.
					int page = len / 20 + 1;
					int bPos;
					int ePos;
					for (int i = 0; i < page; i++) {
						bPos = i * 20;
						if(i == (page -1)){
							if(lastLen == 0){
								break;
							}else{
								ePos = bPos + lastLen - 1;
							}
						}else{
							ePos = bPos + 19;
						}
						
						GetMyBORequest req = new GetMyBORequest();
						req.setbPos(bPos);
						req.setePos(ePos);
						GetMyBOResponse res = (GetMyBOResponse) 
								ConnectionService.sendNoLogicMessage(req);
						if(res == null){
							// Any failed page aborts the whole sync before the local table is
							// touched, so a partial server list never causes deletions.
							return SYNC_MYBO_NET_ERROR;
						}else{
							netList.addAll(res.getIds());
						}
					}
				}
			}
		}else{
			// Offline, the local ids are diffed against themselves, so only the user lookup below
			// can drop entries; the rest are registered again with BOSyncService.
			netList = getAllId(myName);
		}
		
		
		// 添加服务器有而本地没有的订阅
		for (String s : netList) {
			// Ids whose user lookup returns null are skipped entirely. If they were stored locally
			// they stay in localList and are deleted in the next loop.
			UserVO vo = UserVO.getUserFromNet(s, true);
			if(vo == null){
				continue;
			}
			BOSyncService.getInstance().addBO(s);
			
			if(localList.contains(s)){
				// remove(Object) drops one matching entry, which marks the id as kept.
				localList.remove(s);
			}else{
				add(s, myName);
			}
		}
		//删除 本地存在 服务器没有的订阅
		for (String s : localList) {
			delete(s, myName);
			BOSyncService.getInstance().removeBO(s);
		}
		
		return SYNC_MYBO_SUC;		
	}
	

	/**
	 * @return the _id
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * @param _id the _id to set
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * @return the BO
	 */
	public String getBo() {
		return BO;
	}

	/**
	 * @param bo the BO to set
	 */
	public void setBo(String bo) {
		BO = bo;
	}

	/**
	 * @return the myName
	 */
	public String getMyName() {
		return myName;
	}

	/**
	 * @param myName the myName to set
	 */
	public void setMyName(String myName) {
		this.myName = myName;
	}

	
}
