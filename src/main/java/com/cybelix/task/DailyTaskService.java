/*
 * Keeps a catalogue of daily tasks loaded from a bundled XML asset and records which ones the
 * server reports as done. Each getInstance call builds a new object. Its constructor fills the
 * static taskMap and taskList once, wipes every persisted status, then blocks on a server query
 * and marks the returned ids completed. doTask runs that construction on an AsyncTask background
 * thread. Back on the UI thread, it stamps a finish time and opens the reward dialog for tasks not
 * yet completed. close() drops the static collections so the next instance reloads the XML.
 */
package com.cybelix.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixvolin.util.DateTimeUtil;
import com.cybelix.activitys.MissionDialog2ButtonActivity;
import com.cybelix.net.messages.task.QueryDailyTaskRequest;
import com.cybelix.net.messages.task.QueryDailyTaskResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DailyTaskService {

	private static final String TAG = "=====DailyTaskService=====";
	
	private Context context;
	
	private static final String DAILY_TASK_DATE_SIGN=",";
	
	private static final String XML_ROOT="tasks";
	private static final String XML_TASK="task";
	private static final String XML_TASK_ID="id";
	private static final String XML_TASK_NAME="name";
	private static final String XML_TASK_MONEY="money";
	private static final String XML_TASK_DESC="desc";
	private static final String XML_TASK_CNAME="cname";
	
	public static final int TASK_SERV_RET_SUCCESS=1;
	public static final int TASK_SERV_RET_FAIL=2;
	
	/**
	 * Status values persisted per task through TaskVO; TASK_UNDO is also what TaskVO returns when
	 * nothing is stored.
	 */
	public static final int TASK_UNDO=1;
	public static final int TASK_COMPLETED=2;
	
	//点蜡烛
	public static final int TASK_ID_CANDLE = 1;
	public static final int TASK_ID_SINA=2;
	public static final int TASK_ID_TWEIBO=3;
	public static final int TASK_ID_QZONE=4;
	public static final int TASK_ID_REN=5;
	public static final int TASK_ID_DOUBAN=6;
	public static final int TASK_ID_WX_TIMELINE=7;
	public static final int TASK_ID_WX_SCENE=8;
	public static final int TASK_ID_QQ=9;
	private static final String XML_TASK_FILE="daily_task.xml";
	
	//点蜡烛任务完成显示
	private static final String NOTE_DEF_CANDLE = "您成功领取了%s根蜡烛";
	
	/**
	 * Filled with the task's cname and then its money string when doTask builds the dialog note.
	 */
	private static final String NOTE_DEF = "您完成了每日任务[%s]，可领取%s金币";
	
	
	private AlertDialog ad;
	
	//xml all daily_task
	//all daily_task with finish status
	private static Map<Integer,TaskVO> taskMap;
	
	//task list 
	private static List<TaskVO> taskList;
	
	private boolean isInitFinish=false;
	
	/**
	 * The collections are static and shared by all instances, so the XML is parsed only when they
	 * are missing or empty; after close() or an empty parse, the next construction reloads it.
	 */
	private DailyTaskService(Context context){
		this.context=context;
		if(taskMap==null || taskMap.size()==0){
			initFromXml();
		}
		// Every stored status is wiped before the query, so only ids in the current reply end up
		// completed; a null reply leaves all tasks undone.
		clearAllStatus();
		// This is a synchronous round trip, which is why doTask builds instances inside
		// doInBackground rather than on the UI thread.
		QueryDailyTaskResponse resp = (QueryDailyTaskResponse)ConnectionService.sendNoLogicMessage(new QueryDailyTaskRequest());
		if(resp==null){
			//complete init
			isInitFinish=true;
		}else{
			if(resp.getList().size()!=0){
				for(int id : resp.getList()){
					Log.d(TAG,String.format("task completed id=%d",id));
					// Ids the server lists that have no entry in the XML catalogue are logged and
					// skipped.
					TaskVO task = taskMap.get(id);
					if(task!=null){
						Log.e("msg", "task  "+task.getTaskDesc());
						task.setTaskStatus(TASK_COMPLETED);
					}
				}
				isInitFinish=true;
				return;
			}else{
				isInitFinish=true;
			}
		}
	}
	
	/**
	 * 每次调用都会新建实例并向服务器查询任务完成状态
	 * @param context
	 * @return
	 */
	public static DailyTaskService getInstance(Context context){
		// There is no caching, so each call repeats the status wipe and the server query.
		DailyTaskService instance = new DailyTaskService(context);
		return instance;
	}
	
	/**
	 * 释放资源
	 */
	public static void close(){
		
		if(taskMap!=null){
			taskMap.clear();
			taskMap=null;
		}
		if(taskList!=null){
			taskList.clear();
			taskList=null;
		}
	}
	
	/**
	 * 清除所有TaskVO实例的状态
	 */
	private void clearAllStatus(){
		// initFromXml creates taskList before parsing, so when reached from the constructor it is
		// at worst empty, not null.
		for(TaskVO task : taskList){
			task.removeTaskStatus();
		}
	}
	
	/**
	 * 从本地获取每日任务的完成时间，没有则返回null
	 * @param task
	 * @return
	 */
	public static String userNameWithDateStr(TaskVO task){
		// TaskVO returns an empty string when no time is stored for the current user, and that
		// case maps to null here; a stored time is returned unchanged.
		String task_finish_date=task.getDtaskFinishTime();
		if(task_finish_date == null || task_finish_date.length() <= 0)
			//没有搜到完成的任务
			return null;
		return task_finish_date;
	}
	
	
	/**
	 * 判断 date1 ： 是否是当天 的 时间
	 * @param date1
	 * @return
	 */
	public static boolean isDailyTask(String date1){
		// Compares calendar year, month and day-of-month with now and ignores the time of day,
		// using the default time zone. A time from late yesterday evening gives false even if it
		// is under an hour old.
		Date curdate = DateTimeUtil.nowDate();
		Date date = DateTimeUtil.toDate(date1);
		if(date.getYear() != curdate.getYear() || date.getMonth() != curdate.getMonth() ||
				date.getDate() != curdate.getDate() ){
			//不是完成的当天的， 过期
			return false;
		}else{
			return true;
		}
	}
	
	public static String getCurrentUsername(){
		return ConnectionService.myInfo().getName();
	}
	
	/**
	 * 异步加载任务状态，任务未完成时记录完成时间并弹出提示
	 * @param taskId
	 * @param activity
	 */
	public static void doTask(final int taskId,final Context activity){
		new AsyncTask<Void,Void,DailyTaskService>(){
			@Override
			protected DailyTaskService doInBackground(Void... params) {
				return getInstance(activity);
			}
			@Override
			protected void onPostExecute(DailyTaskService dts) {
			
				
				// Reads the static map rather than dts, so after close() has nulled it nothing
				// happens.
				if(taskMap!=null){
					TaskVO task = taskMap.get(taskId);
					Log.d(TAG,"doTask[%s]",task.getcName());
					// This branch writes a finish time but never sets TASK_COMPLETED. Completion
					// only comes from the server reply read in the constructor, so each call
					// rechecks against the server.
					if(task.getTaskStatus()!=TASK_COMPLETED){
						// The candle task gets neither a finish time nor a note extra.
						if(taskId != TASK_ID_CANDLE)
							task.setDtaskFinishTime(DateTimeUtil.getDateTimeString(), getCurrentUsername());
						Intent intent = new Intent(activity,MissionDialog2ButtonActivity.class);
						// Required by Android when the context passed in is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(taskId!=TASK_ID_CANDLE){
							intent.putExtra("com.cybelix.note", String.format(NOTE_DEF, task.getcName(),task.getTaskMoney()));
						}
						activity.startActivity(intent);
					}
				}
			}
		}.execute();
	}
	
	private void initFromXml(){
		InputStream inputStream = null;
		DocumentBuilder builder;
		Element root;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Collections are replaced before parsing, so a caught IO or XML error leaves them empty
		// rather than null.
		taskMap=new HashMap<Integer, TaskVO>();
		taskList=new ArrayList<TaskVO>();
		
		try {
			builder = factory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open(XML_TASK_FILE);
			root = builder.parse(inputStream).getDocumentElement();

			// Matches task elements at any depth below the root, in document order.
			NodeList nodes = root.getElementsByTagName(XML_TASK);
			for(int i=0;i<nodes.getLength();i++){
				Element taskElement = (Element)nodes.item(i);
				// The id attribute must parse as an int; NumberFormatException is not among the
				// caught exceptions.
				int id=Integer.parseInt(taskElement.getAttribute(XML_TASK_ID));
				String name=taskElement.getAttribute(XML_TASK_NAME);
				String money=taskElement.getAttribute(XML_TASK_MONEY);
				// desc is itself a format string. For example, "earn %s coins" with money "20"
				// gives "earn 20 coins".
				String desc=String.format(taskElement.getAttribute(XML_TASK_DESC), money);
				String cname=taskElement.getAttribute(XML_TASK_CNAME);
				TaskVO task=new TaskVO();
				Log.d(TAG,String.format("[%d][%s][%s][%s]", id,name,money,desc));
				task.setTaskId(id);
				task.setTaskName(name);
				task.setTaskMoney(money);
				task.setTaskDesc(desc);
				task.setTaskStatus(TASK_UNDO);
				task.setcName(cname);
				// A repeated id replaces the earlier map entry, while both objects stay in
				// taskList.
				taskMap.put(id, task);
				taskList.add(task);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}finally{
			try {
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public List<TaskVO> getTaskList(){
		// Returns the shared static list itself, which initFromXml rebuilds and close() sets to
		// null.
		Log.d(TAG, "taskList=" + taskList.size());
		return taskList;
	
	}
}
