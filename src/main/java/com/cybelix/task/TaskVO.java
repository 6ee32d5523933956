/*
 * Holds one task's catalogue fields in memory, while its status and daily finish time live in the
 * shared preferences from ConnectionService. Status is keyed by task name, so setTaskName must run
 * before any status call, and tasks with equal names share one status.
 */
package com.cybelix.task;

import android.content.SharedPreferences;

import com.cybelix.services.ConnectionService;

public class TaskVO {
	
	private int taskId;
	private String taskName;
	private String taskMoney;
	private String taskDesc;
	private String cName;
	private int dtaskStatus;
	private int servRetStatus;
	private String servRetDesc;
	/**
	 * 每日任务完成时间的存储键：任务名 + DAILY_TIME + 用户名
	 */
	private static final String DAILY_TIME="_time_";
	
	public int getServRetStatus() {
		return servRetStatus;
	}
	public void setServRetStatus(int servRetStatus) {
		this.servRetStatus = servRetStatus;
	}
	public String getServRetDesc() {
		return servRetDesc;
	}
	public void setServRetDesc(String servRetDesc) {
		this.servRetDesc = servRetDesc;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public String getTaskMoney() {
		return taskMoney;
	}
	public void setTaskMoney(String taskMoney) {
		this.taskMoney = taskMoney;
	}
	public String getTaskDesc() {
		return taskDesc;
	}
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}
	/**
	 * Not backed by a field: reads the preference under taskName and falls back to TASK_UNDO when
	 * the key is absent.
	 */
	public int getTaskStatus() {
		return ConnectionService.getPreferences().getInt(taskName, DailyTaskService.TASK_UNDO);
	}
	public void setTaskStatus(int taskStatus) {
		SharedPreferences.Editor editor =ConnectionService.getPreferences().edit();
		editor.putInt(taskName, taskStatus);
		editor.commit();
	}
	
	/**
	 * get daily_task finish time
	 * @return
	 */
	public String getDtaskFinishTime(){
		// The key uses the current user: name "share" and user "u1" give "share_time_u1". Returns
		// an empty string when unset.
		return ConnectionService.getPreferences().getString(taskName+ DAILY_TIME + DailyTaskService.getCurrentUsername(), "");
	}
	
	public void setDtaskFinishTime(String dateTime, String username){
		SharedPreferences.Editor editor =ConnectionService.getPreferences().edit();
		// The username comes from the caller, so a time written for one user is not found once
		// another user is current.
		editor.putString(taskName + DAILY_TIME + username, dateTime);
		editor.commit();
	}

	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	
	public void removeTaskStatus(){
		SharedPreferences.Editor editor =ConnectionService.getPreferences().edit();
		// Deleting the key instead of writing a value makes getTaskStatus fall back to TASK_UNDO.
		editor.remove(taskName);
		editor.commit();
	}
}
