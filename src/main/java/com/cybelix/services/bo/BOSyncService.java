/*
 * This singleton keeps the local copy of a default broadcast (BO) channel up to date. resume()
 * records a timestamp and, if the user is logged in, starts a two-thread scheduler running DoTask
 * every second and CheckTask every minute. DoTask calls call(defaultBO), which compares the last
 * synced seq in map with the server's latest seq. It then fetches each missing message from the
 * file cache or the server, writes new bodies to files and advances map. CheckTask stops syncing
 * once resume() has not been called for more than five minutes.
 */
package com.cybelix.services.bo;

import android.content.SharedPreferences;

import com.cybelix.model.UserVO;
import com.cybelix.net.messages.mb.GetBOMessageRequest;
import com.cybelix.net.messages.mb.GetBOMessageResponse;
import com.cybelix.net.messages.mb.GetBOSeqRequest;
import com.cybelix.net.messages.mb.GetBOSeqResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.application.MyApp;
import com.ixreria.util.Log;
import com.ixreria.util.SerializeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 广播号数据同步服务
 */
public class BOSyncService {

	private static final String TAG = "=====BOSyncService=====";
	
	/**
	 * Produces one preference key per BO. For example, boName "news" gives "boCurSeq_news".
	 */
	private static final String BO_CUR_SEQ = "boCurSeq_%s";
	
	private ScheduledFuture<?> doTask;
	private ScheduledFuture<?> checkTask;
	
	
	/**
	 * Maps each BO name to its last synced seq. A value of -1 means never synced, or reset by
	 * stop.
	 */
	private Map<String, Long> map = new HashMap<String, Long>();
	
    /**
     * getSeq, addBO, removeBO, updateBO, stop and clearMap lock on this object before touching
     * map.
     */
    private static Object mapLock = new Object();
	
	//默认BO
	private String defaultBO;
	
	//唯一实例
	private static BOSyncService instance;
	
	private static ScheduledExecutorService exec;

	public void putCurBOSeq(long seq,String boName){
		SharedPreferences prefUserInfo = MyApp.getInstance().getSharedPreferences("com.pengim.userInfo",
				MyApp.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefUserInfo.edit();

		editor.putLong(String.format(BO_CUR_SEQ, boName), seq);

		editor.commit();
	}
	/**
	 * Returns true only when the synced seq is greater than the stored seen seq. For example, map
	 * 12 and preference 10 gives true. A missing preference reads as -1, and a BO missing from map
	 * gives false.
	 */
	public boolean hasNew(String boName){
		SharedPreferences prefUserInfo = MyApp.getInstance().getSharedPreferences("com.pengim.userInfo",
				MyApp.MODE_PRIVATE);
		long curSeq = prefUserInfo.getLong(String.format(BO_CUR_SEQ, boName),-1);
		Long mySeq = map.get(boName);
		if(mySeq== null){
			return false;
		}
		if(mySeq<=curSeq){
			return false;
		}else{
			return true;
		}
	}

	public static synchronized BOSyncService getInstance() {
		if (instance == null)
			instance = new BOSyncService();
		return instance;
	}

	private static long resumeTime;//最近一次恢复服务的时间
	
	public synchronized void resume() {
		try {
			//更新状态时间
			resumeTime = System.currentTimeMillis();
			
			//未登录启动, 不作用
			if (ConnectionService.connection != null && ConnectionService.connection.isLogined())
				start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void start() {
		
		// stop() shuts the executor down, and a shut-down executor rejects new tasks, so a fresh
		// one is created here.
		if(exec == null || exec.isShutdown())
			exec = Executors.newScheduledThreadPool(2);
		
		// A task is scheduled only when no live one exists, so repeated resume() calls do not
		// stack duplicate pollers.
		if (doTask == null || doTask.isDone() || doTask.isCancelled())
			doTask = exec.scheduleWithFixedDelay(new DoTask(), 0, 1000, TimeUnit.MILLISECONDS);
		
		//每分钟检查一次, 超过5分钟未恢复, 停止工作任务
		if (checkTask == null || checkTask.isDone() || checkTask.isCancelled())
			checkTask = exec.scheduleWithFixedDelay(new CheckTask(), 1, 1, TimeUnit.MINUTES);
	}

	/**
	 * 停止同步任务
	 */
	public void stop(boolean isCleanMap) {
		
		// shutdown() cancels the pending periodic runs of both tasks, and the future fields are
		// dropped so start() can schedule again.
		if(exec != null)
			exec.shutdown();
		
		doTask = null;
		checkTask = null;
		
		// With isCleanMap false, the BO keys are kept but every seq becomes -1, so the next sync
		// of each BO behaves like a first sync.
		if (!isCleanMap) {
		    //置空所有BO序列号
			synchronized (mapLock) {
				for (String bo : map.keySet()) {
					map.put(bo, Long.valueOf(-1));
				}
			}
		} else {
			clearMap();
		}
	}
	
	/**
	 * 清除序列号MAP
	 */
	private void clearMap() {
		synchronized (mapLock) {
			map.clear();
		}
	}
	
	/**
	 * 设置默认BO
	 * 
	 * @param boName BO名称
	 */
	public void setDefaultBO(String boName) {
		this.defaultBO = boName;
	}
	
	private BOSyncService() {

	}
	
	private void call(String boName) throws Exception {
		
	    if (ConnectionService.connection.isLogined()) {
	    	// An unknown BO returns -1 here and is also registered in map by getSeq.
	    	long cSeq = getSeq(boName);
	    	
	    	GetBOSeqResponse seqResp = (GetBOSeqResponse) ConnectionService.sendNoLogicMessage(new GetBOSeqRequest(boName));
	    	
	    	// Stops when the server has nothing newer than the local seq, or when the request
	    	// returned null.
	    	if (seqResp == null || cSeq >= seqResp.getSeq())
	    		return;

			//第一次同步, 拉取最新seq及之前的10条消息
			long bSeq, eSeq; 
			
			// On a first sync with server seq 50, this fetches 40..50. With server seq 5, bSeq
			// becomes -5, which is clamped to 1, giving 1..5.
			if (cSeq == -1) {
				cSeq = seqResp.getSeq();
				bSeq = cSeq - 10;
				eSeq = cSeq;
			} else {
				bSeq = cSeq + 1;
				eSeq = seqResp.getSeq();
			}

			if (bSeq <= 0)
				bSeq = 1;

			if (bSeq > eSeq)
				return;
			
			// map is advanced after each seq, so an exception in the middle of the loop keeps the
			// earlier progress.
			for (long i = bSeq; i <= eSeq; i++) {
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				GetBOMessageResponse resp = getMessageAnd2Local(boName, i);
				
				// A null result advances the seq only while still logged in, so a seq that failed
				// because of logout is fetched again later. While logged in, a message that is
				// missing or marked EXIST_NO is skipped for good.
				if (resp == null) {
					if (ConnectionService.connection.isLogined()) {
					    updateBO(boName, i);
					}
				} else {
					updateBO(boName, i);
				}
			}
	    }
	}
	
	public GetBOMessageResponse getMessageAnd2Local(String boName, long seq) {
		
		if (!ConnectionService.connection.isLogined())
			return null;
		
		GetBOMessageResponse resp = getRespClass(boName, seq);
		
		boolean isToLocal = true;
		
		if (resp == null) {
			resp = (GetBOMessageResponse) ConnectionService.sendNoLogicMessage(new GetBOMessageRequest(boName, seq));
		} else {
			// A message found in the file cache is returned without being written again.
			isToLocal = false;
		}
		
		if (resp == null)
			return null;
		
		// EXIST_NO is treated as no message, and nothing is cached.
		if (resp.getExists() == GetBOMessageResponse.EXIST_NO)
			return null;
		
      	// Makes sure the at-name user and the sender exist locally, fetching each one from the
      	// network if it is absent.
      	if (resp.getAtName() != null && !resp.getAtName().equals(""))
      	    if (!UserVO.isNameExists(resp.getAtName()))
      	        UserVO.getUserFromNet(resp.getAtName(), true);
      	    
        if (!UserVO.isNameExists(resp.getSender()))
            UserVO.getUserFromNet(resp.getSender(), true);
		
		if (isToLocal)
			toLocal(resp.getBody(), boName, seq);
		
		return resp;
	}
	
	private void toLocal(byte[] bytes, String boName, long seq) {
		SerializeManager.writeObject(bytes, getPath(boName, seq));
	}
	
	public byte[] getLocal(String boName, long seq) {
		return (byte[]) SerializeManager.readObject(getPath(boName, seq));
	}
	
	public GetBOMessageResponse getMessageFromLocal(String boName, long seq) {
		byte[] bytes = getLocal(boName, seq);
		if(bytes == null) return null;
		GetBOMessageResponse resp = new GetBOMessageResponse(bytes);
			
		if (resp.getAtName() != null && !resp.getAtName().equals(""))
			if (!UserVO.isNameExists(resp.getAtName()))
				UserVO.getUserFromNet(resp.getAtName(), true);
			
		if (!UserVO.isNameExists(resp.getSender()))
			UserVO.getUserFromNet(resp.getSender(), true);
		
		return resp;
	}
	
	private GetBOMessageResponse getRespClass(String boName, long seq) {
		
		byte[] bytes = getLocal(boName, seq);
		
		return bytes == null ? null : new GetBOMessageResponse(bytes);
	}
	
	public static String getPath(String boName, long seq) {
		// For example, BO "news" with seq 42 maps to BOMSG_DATA_PATH/news_42.
		return String.format("%s/%s_%d", ConnectionService.BOMSG_DATA_PATH, boName, seq);
	}

	/**
	 * 获取BO seq
	 * 
	 * @param bo bo名字
	 * @return 如果bo存在, 返回当前seq, 否则, 返回-1
	 */
	public long getSeq(String bo) {
	    synchronized (mapLock) {
	        Long seq = map.get(bo);
	        if (seq == null) {
	            map.put(bo, Long.valueOf(-1));
	            return -1;
	        }
	        return seq;
	    }
	}
	
	/**
	 * 增加BO
	 * 
	 * @param bo bo名称
	 */
	public void addBO(String bo) {
		Log.d(TAG, "add sync map [%s]", bo);
		
		synchronized (mapLock) {
			if (!map.containsKey(bo))
				map.put(bo, Long.valueOf(-1));
		}
	}
	
	public void removeBO(String bo) {
		Log.d(TAG, "remove sync map [%s]", bo);
		
		synchronized (mapLock) {
			map.remove(bo);
		}
	}
	
	public void updateBO(String bo, long seq) {
	    synchronized (mapLock) {
	        map.put(bo, seq);
	    }
	}
	
	private class DoTask implements Runnable {

		@Override
		public void run() {
			// Only defaultBO is polled. Other BOs in map are synced only when something else calls
			// into this class.
			if (defaultBO != null) {
				Log.d(TAG, "add sync task [%s]", defaultBO);
				
				//每隔1秒, get一次消息内容
		            try {
			        call(defaultBO);
		            } catch (Exception e) {
			      e.printStackTrace();
		            }
			}
		}
	}
	
	private class CheckTask implements Runnable {

		/**
		 * 超过5分钟未恢复, 停止同步并重置序列号
		 */
		@Override
		public void run() {
			long dis = System.currentTimeMillis() - resumeTime;
			
			// For example, a resumeTime six minutes ago gives dis = 360000, which is over 300000,
			// so sync stops and the seqs reset to -1.
			if (dis > 1000 * 60 * 5 && instance != null)
				instance.stop(false);
		}
	}
}
