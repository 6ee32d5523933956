/*
 * Keeps static, process-wide progress for eight tasks indexed 0 to 7 plus one integer flag, and
 * can fetch task status from the server in the background. goLoadTasksStatus starts an AsyncTask
 * whose doInBackground sends GetNewBeeTasksStatusRequest through
 * ConnectionService.sendNoLogicMessage and casts the reply to GetNewBeeTasksStatusResponse.
 */
package com.cybelix.data;

import android.os.AsyncTask;

import com.ralrilia.util.Util;
import com.cybelix.net.messages.GetNewBeeTasksStatusRequest;
import com.cybelix.net.messages.GetNewBeeTasksStatusResponse;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.ThreadPoolUtil;

public class NewBeeTasksRecord {

	public static final int ID_0 = 0;
	public static final int ID_1 = 1;
	public static final int ID_2 = 2;
	public static final int ID_3 = 3;
	public static final int ID_4 = 4;
	public static final int ID_5 = 5;
	public static final int ID_6 = 6;
	public static final int ID_7 = 7;

	/**
	 * Default state: task 0 starts at 2 and tasks 1 to 7 at 1; initTaskStatus replaces the array
	 * with a fresh copy of this pattern.
	 */
	private static int[] taskStatus = new int[] { 2, 1, 1, 1, 1, 1, 1, 1 };
	private static int isOldUser = 0;

	public static void initTaskStatus() {
		taskStatus = new int[] { 2, 1, 1, 1, 1, 1, 1, 1 };
	}

	public static int getIsNewBee() {
		return isOldUser;
	}

	public static void setIsNewBee(int isNewBee) {
		NewBeeTasksRecord.isOldUser = isNewBee;
	}

	/**
	 * Ids outside 0 to 7 throw ArrayIndexOutOfBoundsException in both this getter and the setter.
	 */
	public static int getTaskStatus(int id) {
		return taskStatus[id];
	}

	public static void setTaskStatus(int id, int status) {
		taskStatus[id] = status;
	}

	private static class LoadTasksStatusTask extends AsyncTask<Void, Void, GetNewBeeTasksStatusResponse> {

		@Override
		protected GetNewBeeTasksStatusResponse doInBackground(Void... params) {
			GetNewBeeTasksStatusRequest request = new GetNewBeeTasksStatusRequest();
			GetNewBeeTasksStatusResponse response = (GetNewBeeTasksStatusResponse) ConnectionService
					.sendNoLogicMessage(request);
			return response;
		}

		@Override
		protected void onPostExecute(GetNewBeeTasksStatusResponse response) {

		}
	}

	public static void goLoadTasksStatus() {
		LoadTasksStatusTask obj = new LoadTasksStatusTask();

		// When the custom executor is allowed, each call creates a new cached pool so loads can
		// run in parallel; otherwise execute() uses the platform's default executor.
		if (Util.isCanUseCustomExecutor()) {
			// 使用自定义任务线程池并行执行
			obj.executeOnExecutor(ThreadPoolUtil.newCachedThreadPool());
		} else {
			// 使用系统默认的线程池
			obj.execute();
		}
	}
}
