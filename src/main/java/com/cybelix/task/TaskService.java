/*
 * Keeps a catalogue of one-time tasks from a bundled XML asset as a lazily created singleton and
 * reports completions to the server. The constructor starts a thread that reloads the XML, wipes
 * persisted statuses, queries the server and marks the returned ids completed, then sets
 * isInitFinish. doTask does nothing until that flag is set. Afterwards, for a task not yet
 * completed, it sends a completion request on another thread; on a reply it persists the status
 * and opens the reward dialog. The static lock serialises replacing and clearing the shared
 * collections between the init thread and close().
 */
package com.cybelix.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.cybelix.activitys.MissionDialogActivity;
import com.cybelix.net.messages.task.QueryTaskRequest;
import com.cybelix.net.messages.task.QueryTaskResponse;
import com.cybelix.net.messages.task.TaskCompleteRequest;
import com.cybelix.net.messages.task.TaskCompleteResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TaskService {

	private static final String TAG = "=====TaskService=====";
	
	private Context context;
	
	private static final String XML_ROOT="tasks";
	private static final String XML_TASK="task";
	private static final String XML_TASK_ID="id";
	private static final String XML_TASK_NAME="name";
	private static final String XML_TASK_MONEY="money";
	private static final String XML_TASK_DESC="desc";
	private static final String XML_TASK_CNAME="cname";
	
	/**
	 * Status values stored per task through TaskVO, whose default is DailyTaskService's TASK_UNDO,
	 * the same number.
	 */
	public static final int TASK_UNDO=1;
	public static final int TASK_COMPLETED=2;
	
	public static final int TASK_ID_HEAD=1;
	public static final int TASK_ID_SIGN=2;
	public static final int TASK_ID_EMAIL=3;
	public static final int TASK_ID_NEAR=4;
	public static final int TASK_ID_ONLINE=5;
	public static final int TASK_ID_FOLLOWING=6;
	public static final int TASK_ID_FOLLOWER=7;
	public static final int TASK_ID_SEND_TEXT=8;
	public static final int TASK_ID_SEND_PIC=9;
	public static final int TASK_ID_SEND_AUDIO=10;
	public static final int TASK_ID_NEWS=11;
	public static final int TASK_ID_COMMENT=12;
	public static final int TASK_ID_SEND_GIFT=13;
	public static final int TASK_ID_REC_GIFT=14;
	
	private static final String XML_TASK_FILE="task.xml";
	
	private static final String NOTE_DEF = "您完成了任务[%s]，奖励%s金币";
	
	private AlertDialog ad;
	
	//xml all task
	//all task with finish status
	private static Map<Integer,TaskVO> taskMap;
	
	//task list 
	private static List<TaskVO> taskList;
	
	/**
	 * Written by the init thread and read by doTask; it stays false until the server query has
	 * returned, whether with a reply or null.
	 */
	private boolean isInitFinish=false;
	
	private static TaskService instance;
	
	/**
	 * Returns at once, since all loading happens on the started thread; getTaskList may still give
	 * old, empty or null collections right after construction.
	 */
	private TaskService(Context context){
		this.context=context;
		new Thread(){
			@Override
			public void run() {
				synchronized (lock) {
					// The XML is reparsed on every construction. The static collections are
					// replaced under the lock so close() cannot clear them mid-build.
					initFromXml();
				}
				// Wiping stored statuses first means only ids in this server reply stay completed.
				clearAllStatus();
				QueryTaskResponse resp = (QueryTaskResponse)ConnectionService.sendNoLogicMessage(new QueryTaskRequest());
				if(resp==null){
					//complete init
					isInitFinish=true;
				}else{
					if(resp.getList().size()!=0){
						for(int id : resp.getList()){
							Log.d(TAG,String.format("task completed id=%d",id));
							TaskVO task;
							synchronized (lock) {
								// close() may have nulled the map since loading, so the lookup is
								// guarded; unknown ids are skipped.
								task = taskMap!=null ? taskMap.get(id) : null;
							}
							if(task!=null){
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
		}.start();
	}
	
	/**
	 * 只用此方法来获取单例
	 * @param context
	 * @return
	 */
	public static TaskService getInstance(Context context){
		// The first caller's context is kept for reading assets, and later contexts are ignored
		// until close() resets the instance.
		if(instance==null){
			instance = new TaskService(context);
		}
		return instance;
	}
	
	/**
	 * 释放资源
	 */
	public static void close(){
		// Clearing the instance makes the next getInstance start a fresh load.
		instance=null;
		synchronized (lock) {
			if(taskMap!=null){
				taskMap.clear();
				taskMap=null;
			}
			if(taskList!=null){
				taskList.clear();
				taskList=null;
			}
		}
	}
	
	private void clearAllStatus(){
		synchronized (lock) {
			// close() can null taskList between the load and this call.
			if(taskList==null){
				return;
			}
			for(TaskVO task : taskList){
				task.removeTaskStatus();
			}
		}
	}
	
	/**
	 * Static so one monitor covers the static collections across instances; it is initialised with
	 * the class, so it exists before any constructor thread uses it.
	 */
	private static Object lock = new Object(); 
	public void doTask(final int taskId,final Context activity){
		Log.d(TAG,"doTask init [%b]",isInitFinish);
		// Calls made before initialisation completes are dropped, not queued.
		if(isInitFinish){
			final TaskVO task = taskMap.get(taskId);
			Log.d(TAG,"doTask[%s]",task.getcName());
			// Completed tasks are not resubmitted. A null reply leaves the task undone, so a later
			// call retries.
			if(task.getTaskStatus()!=TASK_COMPLETED){
				//没有完成才向服务器提交任务
				new Thread(){
					@Override
					public void run() {
						TaskCompleteRequest req = new TaskCompleteRequest();
						req.setId(task.getTaskId());
						TaskCompleteResponse resp = (TaskCompleteResponse)ConnectionService.sendNoLogicMessage(req);
						if(resp!=null){
							task.setTaskStatus(TASK_COMPLETED);
							Intent intent = new Intent(activity,MissionDialogActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The note gets the task's cname and money; NEW_TASK is needed if the
							// context is not an Activity.
							intent.putExtra("com.cybelix.note", String.format(NOTE_DEF, task.getcName(),task.getTaskMoney()));
							activity.startActivity(intent);
						}
					}
				}.start();
			}
		}
	}
	
	private void initFromXml(){
		InputStream inputStream = null;
		DocumentBuilder builder;
		Element root;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Collections are replaced before parsing, so a caught IO or XML error leaves them empty;
		// desc's %s is filled with money as in the daily file.
		taskMap=new HashMap<Integer, TaskVO>();
		taskList=new ArrayList<TaskVO>();
		
		try {
			builder = factory.newDocumentBuilder();
			inputStream = context.getResources().getAssets().open(XML_TASK_FILE);
			root = builder.parse(inputStream).getDocumentElement();

			NodeList nodes = root.getElementsByTagName(XML_TASK);
			for(int i=0;i<nodes.getLength();i++){
				Element taskElement = (Element)nodes.item(i);
				int id=Integer.parseInt(taskElement.getAttribute(XML_TASK_ID));
				String name=taskElement.getAttribute(XML_TASK_NAME);
				String money=taskElement.getAttribute(XML_TASK_MONEY);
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
				taskMap.put(id, task);
				// A duplicate id keeps only the last entry in the map but both objects in the
				// list.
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
		// Returns the shared static list, which is null after close() until the next load.
		return taskList;
	}
}
