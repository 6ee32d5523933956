/*
 * Routes each message, whose obj must be a HandlerMessage, to the Executer registered for its
 * type, passing along type, status and payload. Messages of unregistered types are dropped.
 */
package com.cybelix.activitys.base;

import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;

import java.util.HashMap;

public class BaseHandler extends Handler {
	private HashMap<Integer,Executer> map=new HashMap<Integer,Executer>();
	
	public interface Executer{
		public void execute(int msgType,int msgStatus,Object obj);
	}
	
	public void addExecuter(int msgType,Executer executer){
		// One Executer per type; registering the same type again replaces the earlier one.
		this.map.put(msgType, executer);
	}
	
	@Override
	public void handleMessage(Message msg) {
		HandlerMessage m = (HandlerMessage)msg.obj;
		int msgType=m.getMessageType();
		int msgStatus=m.getMessageStatus();
		Executer executer=map.get(msgType);
		if(executer!=null)
			executer.execute(msgType, msgStatus, m.getObj());
	}
}
