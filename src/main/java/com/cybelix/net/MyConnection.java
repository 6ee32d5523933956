/*
 * Runs a client connection over TCP that frames messages, pairs replies with requests and keeps
 * the link alive. MyCoder reads a 10-byte header and a body, and turns them into a BaseMessage.
 * ConnectionImpl.onRead either forwards server-pushed commands, after an acknowledgement where
 * required, to ReceiverThread, or passes everything else to onResponse, which wakes the send call
 * waiting on that sequence number. The constructor connects and starts the receiver thread, but
 * the heartbeat and reconnect loop in run() only begins when the caller calls start().
 * Reconnection replaces tcp and keeps the same receiver thread and request map.
 */
package com.cybelix.net;

import android.util.SparseArray;

import com.ixvolin.net.ProtocolException;
import com.ixvolin.net.StreamCoder;
import com.ixvolin.net.TcpConnection;
import com.ixvolin.net.message.BaseMessage;
import com.ixvolin.net.message.BaseMessageMapping;
import com.ixvolin.util.MessageQueue;
import com.ixvolin.util.NetBits;
import com.cybelix.net.messages.AddFollowingResponse;
import com.cybelix.net.messages.CancelFollowingResponse;
import com.cybelix.net.messages.LoginResponse;
import com.cybelix.net.messages.NotifyMessageResponse;
import com.cybelix.net.messages.NotifyNewsRequest;
import com.cybelix.net.messages.ReadedRequest;
import com.cybelix.net.messages.RedbagRequest;
import com.cybelix.net.messages.SendMessageRequest;
import com.cybelix.net.messages.ShakeHandRequest;
import com.cybelix.net.messages.news.n.NotifyChildCommentRequest;
import com.cybelix.net.messages.news.n.NotifyCommentRequest;
import com.cybelix.net.messages.news.n.NotifyPraiseRequest;
import com.cybelix.services.ConnectionService;
import com.ixreria.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

public class MyConnection extends Thread{
	/**
	 * Hands out message sequence numbers from the counter held in ConnectionService, so numbering
	 * carries over across MyConnection instances and reconnects.
	 */
	public static class GenSequenceId{
		public static int sequenceId=0;
        /**
         * Static synchronized, so two threads in this class never read the same stored value. It
         * returns the advanced value, not the one read: a stored 41 gives 42 and stores 42, and a
         * stored Integer.MAX_VALUE wraps, storing and returning 1.
         */
        public static synchronized int getSequenceId(){
        	sequenceId=ConnectionService.getSeq();
        	int seq=sequenceId;
        	if(sequenceId<Integer.MAX_VALUE){
        		sequenceId++;
        	}else{
        		sequenceId=1;
        	}
        	ConnectionService.setSeq(sequenceId);
        	return sequenceId;
        } 
	}
	/**
	 * Socket wrapper whose callbacks run on TcpConnection's reading side and route decoded objects
	 * into this connection's state.
	 */
	private class ConnectionImpl extends TcpConnection{
		public ConnectionImpl(String ip, int port, StreamCoder coder, int connectTimeout) {
			super(ip, port, coder, connectTimeout);
		}
		/**
		 * Any object that is not a BaseMessage, null included, is ignored. Each listed command is
		 * either forwarded straight to the receiver thread or first acknowledged with a
		 * NotifyMessageResponse carrying its id and then forwarded. A failed acknowledgement is
		 * only logged, and the message is still forwarded. Each cast depends on BaseMessageMapping
		 * decoding that command into the named class; a different class would throw
		 * ClassCastException here.
		 */
		@Override
		public void onRead(Object obj) {
			if(obj instanceof BaseMessage){
				BaseMessage fromServerMsg=(BaseMessage)obj;
				String commandId=fromServerMsg.getMessageCommand();
				Log.d(TAG, "on Read commangId=[%s] time[%d]", 
						commandId, System.currentTimeMillis());
				// These comparisons need the exact command string, so a command missing from this
				// chain falls through to onResponse and is treated as a reply.
				if (commandId.equals("99,99")) {
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("250,1")) {
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("12,3")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((AddFollowingResponse)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "AddFollowingResponse",
								e.toString()));
					}
					
					// The acknowledgement is sent on the reading thread before the message is
					// queued, so the server is acknowledged even if later handling is slow or
					// ConnectionService is not set.
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("12,7")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((CancelFollowingResponse)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "CancelFollowingResponse",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,1")||commandId.equals("16,2")||commandId.equals("16,3")
						||commandId.equals("16,4")||commandId.equals("16,225")||commandId.equals("16,224")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,6")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((RedbagRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,229")||commandId.equals("16,230")) {
					NotifyMessageResponse resp = new NotifyMessageResponse();
					// This branch takes the acknowledgement id from getMyId, not getMsgId as the
					// others do.
					resp.setMsgId(((ReadedRequest)fromServerMsg).getMyId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,227")) {
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("74,15")||commandId.equals("74,16")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((NotifyNewsRequest)fromServerMsg).getMsgId());
					try {
					send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "NotifyNewsRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("74,14")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((NotifyCommentRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "NotifyCommentRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("75,75")){
					
					receiverThread.doPost(fromServerMsg);
					
				}else if(commandId.equals("16,44")||commandId.equals("16,43")||commandId.equals("16,45")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,76")||commandId.equals("16,78")||commandId.equals("16,77")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,79")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,81")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,80")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,210")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
					
				}else if(commandId.equals("16,90")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
					
				}else if(commandId.equals("16,111")||commandId.equals("16,112")) {
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,20")) {
					//send the Notify message response to server immediately
					NotifyMessageResponse resp = new NotifyMessageResponse();
					resp.setMsgId(((SendMessageRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(resp);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "SendMessageRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("16,21")) {
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("74,74")) {
					NotifyMessageResponse response = new NotifyMessageResponse();
					response.setMsgId(((NotifyChildCommentRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(response);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "NotifyChildCommentRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
					
				}else if(commandId.equals("90,25")){
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("90,32")){
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("90,10")){
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("74,81")) {
					NotifyMessageResponse response = new NotifyMessageResponse();
					response.setMsgId(((NotifyPraiseRequest)fromServerMsg).getMsgId());
					try {
						send4NoResponse(response);
					} catch (ClientException e) {
						Log.e(TAG, String.format("send message ack error[%s]=%s", "NotifyChildCommentRequest",
								e.toString()));
					}
					receiverThread.doPost(fromServerMsg);
				}else if(commandId.equals("200,1")){
					receiverThread.doPost(fromServerMsg);
				}else{
					Log.d(TAG, "on Read to onResponse commangId=[%s] time[%d]", 
							commandId, System.currentTimeMillis());
					// Everything not listed above is treated as a reply and matched to a waiting
					// request by its sequence number.
					onResponse((BaseMessage)obj);
				}
			}
		}
		/**
		 * Runs on connection failure. Clearing isConnected makes the run() loop reconnect on its
		 * next tick, as long as close() has not cleared canReconnect.
		 */
		@Override
		public void onException(Exception e) {
			isConnected=false;
			isLogined=false;
			Log.i("MyConnection-onException()", tcp.toString()+"\u8fde\u63a5\u65ad\u8fde\uff0c\u8be6\u7ec6\u4fe1\u606f\uff1a"+e.toString());
			// Wakes every blocked send call before the socket is closed. They find no response and
			// fail with code -2 instead of waiting out the full timeout.
			notifyAllRequest();
			try {
				super.close();
			} catch (IOException ex) {
			}
		}
	}
	/**
	 * Frame format: a 10-byte header, then a body whose length comes from the integer at header
	 * offset 0. encode writes whatever writeObject returns, so each message builds its own header.
	 */
	private class MyCoder implements StreamCoder{
		@Override
		public String getProtocol() {
			return "XXTalk Coder";
		}
		@Override
		public Object decode(InputStream input) throws IOException {
			// The read loops below are needed because InputStream.read may return fewer bytes than
			// asked for. End of stream (-1) part way through a header or body becomes an
			// IOException.
			int current=0;
			try{
				byte[] head=new byte[10];
				while(current<10){
					int ret=input.read(head, current, 10-current);
					if(-1==ret){
						throw new IOException("\u8bfb\u5934\u6570\u636e\u5f02\u5e38\u3002");
					}else{
						current+=ret;
					}
				}
				Log.d("MyConnection-time", "rec head time[%d]", System.currentTimeMillis());
				
				// Example: a header integer of 30 gives a 24-byte body and a 34-byte frame. A
				// value below 6 gives a negative body length and so a frame shorter than the
				// header.
				int bodyLength=NetBits.getInt(head, 0)-4-2;
				int packSize=10+bodyLength;
				Log.d(TAG, String.format("body.len=[%d]\npack.len=[%d]", bodyLength, packSize));
				// This test passes exactly when bodyLength is zero or more, so a negative length
				// never reaches the array allocation.
				if(packSize>=10){
					byte[] body=new byte[bodyLength];
					current=0;
					while(current<bodyLength){
						int ret=input.read(body, current, bodyLength-current);
						if(-1==ret){
							throw new IOException("\u8bfb\u5305\u4f53\u6570\u636e\u5f02\u5e38\u3002");
						}else{
							current+=ret;
						}
					}
					Log.d("MyConnection-time", "rec body time[%d]", System.currentTimeMillis());
					// Header and body are passed together, so the mapping can choose the message
					// class from header fields.
					BaseMessage message=BaseMessageMapping.getInstance().decode(head, body);
					Log.d("MyConnection-time", "rec body to msg time[%d]", System.currentTimeMillis());
					
					return message;
				}else{
					Log.e(TAG, "\u6570\u636e\u957f\u5ea6\u5f02\u5e38\uff0c\u6570\u636e\u5305\u957f\u5ea6\u5c0f\u4e8e\u5934\u7ed3\u6784\u7684\u5927\u5c0f\u3002");
					return null;
				}
			}catch(Exception e){
				Log.e(TAG, "\u89e3\u5305\u5931\u8d25:%s",e.toString());
				e.printStackTrace();
				throw new IOException("\u89e3\u5305\u5931\u8d25:"+e.toString());
			}
		}
		@Override
		public void encode(Object obj, OutputStream output) throws IOException {
			BaseMessage msg=(BaseMessage)obj;
			byte[] data=msg.writeObject();
			output.write(data);
		}
	}
	/**
	 * Moves pushed messages off the socket's reading thread, so a slow ConnectionService.doPost
	 * does not hold up decoding or acknowledgements.
	 */
	private class ReceiverThread extends Thread{
		private MessageQueue postList=new MessageQueue();
		public void doPost(BaseMessage msg){
			postList.postMessage(msg);
		}
		public void run(){
			while(!isExit){
				// The 5000 ms wait bounds how long this thread takes to notice isExit after
				// close().
				BaseMessage msg=(BaseMessage)postList.waitForNormalMessage(5000);
				if(msg!=null){
					// Messages taken from the queue while no service is registered are dropped.
					if(connectionService!=null){
						connectionService.doPost(msg);
					}
				}
			}
		}
	}
	private static final String TAG="=====MyConnection=====";
	/**
	 * Static, so every MyConnection instance forwards to the same service. It must be set before
	 * pushed messages arrive.
	 */
	private static ConnectionService connectionService=null;
	private ConnectionConfig config;
	private MyCoder coder=new MyCoder();
	private ConnectionImpl tcp=null;
	private ReceiverThread receiverThread=null;
	private boolean isExit=false;
	private boolean isConnected=false;
	private boolean isLogined=false;
	private boolean canReconnect=true;
	/**
	 * Reply timeout in milliseconds, converted from the configured seconds.
	 */
	private int waitResponseTime;
	/**
	 * Pending requests keyed by sequence number. Every access synchronizes on the map itself,
	 * because the reading thread, send callers and notifyAllRequest all touch it.
	 */
	private SparseArray<BaseMessage> requestMap=new SparseArray<BaseMessage>();
	/**
	 * Connects synchronously, so a failed first connection throws to the caller and no receiver
	 * thread is started.
	 */
	public MyConnection(ConnectionConfig config) throws UnknownHostException, IOException{
		this.config=config;
		waitResponseTime=config.getWaitTime()*1000;
		tcp=new ConnectionImpl(config.getServerIp(), config.getPort(), coder, config.getConnectTimeout()*1000);
		tcp.connect();
		isConnected=true;
		receiverThread=new ReceiverThread();
		receiverThread.start();
	}
	public boolean isConnected(){
		return this.isConnected;
	}
	public boolean isRun(){
		return !isExit;
	}
	
	/**
	 * Sends with whatever sequence number the message already carries and registers nothing, so no
	 * reply is awaited. Error code -3 means not connected or a write failure.
	 */
	public void sendResponse(BaseMessage response) throws ClientException{
		try {
			response.checkValid();
		} catch (ProtocolException protocolError) {
			throw new ClientException(protocolError.getErrorCode());
		}
		if(!isConnected){
			throw new ClientException(-3);
		}
		try{
			if(tcp!=null){
				tcp.send(response);
			}
		}catch(IOException e){
			Log.e("MyConnection-sendResponse()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}
	}
	
	/**
	 * Fire-and-forget sending: it takes a fresh sequence number and returns it, but never
	 * registers the request, so any reply to it reaches onResponse unmatched.
	 */
	public int send4NoResponse(BaseMessage request) throws ClientException{
		try {
			request.checkValid();
		} catch (ProtocolException protocolError) {
			throw new ClientException(protocolError.getErrorCode());
		}
		if(!isConnected){
			throw new ClientException(-3);
		}
		int mySeq=GenSequenceId.getSequenceId();
		request.setMessageSequence(mySeq);
		
		try{
			if(tcp!=null){
				tcp.send(request);
				
			}
		}catch(IOException e){
			Log.e("MyConnection-send()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}
		
		return request.getMessageSequence();
		
	}
	
	/**
	 * Request-reply sending: a new sequence number, registration, sending, then a wait of up to
	 * waitResponseTime. It returns the reply, or throws -3 on a write failure or interrupt and -2
	 * on timeout.
	 */
	public BaseMessage send(BaseMessage request) throws ClientException{
		try {
			request.checkValid();
		} catch (ProtocolException protocolError) {
			throw new ClientException(protocolError.getErrorCode());
		}
		if(!isConnected){
			throw new ClientException(-3);
		}
		request.setMessageSequence(GenSequenceId.getSequenceId());
		// Registered before the bytes go out, so a reply that arrives at once can still be found
		// by onResponse.
		synchronized (requestMap) {
			requestMap.put(request.getMessageSequence(), request);
		}
		try{
			if(tcp!=null){
				Log.d("MyConnection-time", "message[%s][%d] seq[%d] push to queue", request.getMessageCommand(), System.currentTimeMillis(), request.getMessageSequence());
				tcp.send(request);
				// getResponse is checked while holding the request's lock, and onResponse notifies
				// under the same lock. A reply set just before the wait therefore skips the wait
				// instead of being missed.
				synchronized (request) {
					if(request.getResponse()==null){
						Log.d("MyConnection-time", "message[%s][%d] seq[%d] wait begin", request.getMessageCommand(), System.currentTimeMillis(), request.getMessageSequence());
						request.waitForResponse(waitResponseTime);
						Log.d("MyConnection-time", "message[%s][%d] seq[%d] wait over", request.getMessageCommand(), System.currentTimeMillis(), request.getMessageSequence());
					}
				}
			}
		}catch(IOException e){
			Log.e("MyConnection-send()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}catch(InterruptedException e){
			Log.e("MyConnection-send()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}finally{
			synchronized (requestMap) {
				requestMap.remove(request.getMessageSequence());
			}
		}
		Log.d("MyConnection-time", "message[%s][%d] reponse return\n================================================", request.getMessageCommand(),
				System.currentTimeMillis());
		BaseMessage response=request.getResponse();
		// A null response means a timeout or a wake-up from notifyAllRequest. Both are reported as
		// -2.
		if(response==null){
			Log.e("MyConnection-send()", "\u53d1\u9001\u8d85\u65f6");
			ClientException e=new ClientException(-2);
			tcp.onException(2, e);
			throw e;
		}
		return response;
	}
	
	/**
	 * Sends the request with its current sequence number and waits for the response.
	 */
	public BaseMessage sendNoSeq(BaseMessage request) throws ClientException{
		try {
			request.checkValid();
		} catch (ProtocolException protocolError) {
			throw new ClientException(protocolError.getErrorCode());
		}
		if(!isConnected){
			throw new ClientException(-3);
		}
		// The caller supplies the sequence number. If it matches a request already pending,
		// SparseArray.put replaces that entry, and the earlier waiter can then only end by
		// timeout.
		synchronized (requestMap) {
			requestMap.put(request.getMessageSequence(), request);
		}
		try{
			if(tcp!=null){
				tcp.send(request);
				synchronized (request) {
					if(request.getResponse()==null){
						request.waitForResponse(waitResponseTime);
					}
				}
			}
		}catch(IOException e){
			Log.e("MyConnection-send()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}catch(InterruptedException e){
			Log.e("MyConnection-send()", "send\u65f6\u5f02\u5e38,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
			throw new ClientException(-3);
		}finally{
			synchronized (requestMap) {
				requestMap.remove(request.getMessageSequence());
			}
		}
		BaseMessage response=request.getResponse();
		if(response==null){
			Log.e("MyConnection-send()", "\u53d1\u9001\u8d85\u65f6");
			ClientException e=new ClientException(-2);
			tcp.onException(2, e);
			throw e;
		}
		return response;
	}

	/**
	 * Shuts down for good. canReconnect and isExit stop the run() loop from reconnecting, and
	 * interrupt() cuts short its one-second sleep.
	 */
	public void close(){
		try{
			canReconnect=false;
			isExit=true;
			isConnected=false;
			this.isLogined=false;
			this.interrupt();
			if(tcp!=null)
				tcp.close();
		}catch(IOException e){		
		}
	}
	/**
	 * Heartbeat message sent without validation or a new sequence number. A failure is only
	 * logged; a dead socket is left for onException to report.
	 */
	private void shakeHand(){
		try{
			ShakeHandRequest request=new ShakeHandRequest();
			if(tcp!=null)
				tcp.send(request);
			Log.d(TAG, "\u53d1\u9001\u63e1\u624b\u6d88\u606f"+System.currentTimeMillis());
		}catch(IOException e){
			Log.e("MyConnection", "\u63e1\u624b\u6d88\u606f\u5904\u7406\u5931\u8d25,\u8be6\u7ec6\u539f\u56e0:"+e.getMessage());
		}
	}
	/**
	 * Claims the pending request and removes it under the map lock, so the reply goes to one
	 * waiter only. Notification happens afterwards under the request's own lock, which keeps the
	 * two locks from being held together.
	 */
	private void onResponse(BaseMessage response){
		Integer sequence=response.getMessageSequence();
		Log.d("MyConnection-time", "seq[%d][%d] onResponse", sequence, System.currentTimeMillis());
		BaseMessage request=null;
		synchronized (requestMap) {
			request=requestMap.get(sequence);
			if(request!=null){
				request.setResponse(response);
			}
			requestMap.remove(sequence);
		}
		if(request!=null){
			try {
				synchronized (request) {
					Log.d("MyConnection-time", "message[%s][%d] notify", request.getMessageCommand(), System.currentTimeMillis());
					request.notifyWaitThread();
					Log.d("MyConnection-time", "message[%s][%d] notify over", request.getMessageCommand(), System.currentTimeMillis());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}else{
			// A reply whose request already timed out, or was never registered, is logged and
			// dropped.
			Log.i("MyConnection-onResponse()", response.toString()+"\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u8bf7\u6c42\u3002");
		}
	}
	/**
	 * Wakes every waiter without setting a response, then empties the map. Each waiting send then
	 * sees null and fails with -2.
	 */
	private void notifyAllRequest(){
		synchronized (requestMap) {
			for (int i = 0; i < requestMap.size(); i++) {
				BaseMessage request = requestMap.valueAt(i);
				try {
					request.notifyWaitThread();
				} catch (InterruptedException e) {}
			}
			requestMap.clear();
		}
	}
	/**
	 * Builds a new ConnectionImpl each time; receiverThread and requestMap are kept. Any
	 * exception, from connecting or from the login step, closes the socket and leaves isConnected
	 * false, so the next tick of run() tries again.
	 */
	private void reConnect(){
		tcp=new ConnectionImpl(config.getServerIp(), config.getPort(), coder, config.getConnectTimeout()*1000);
		try {
			tcp.connect();
			isConnected=true;
			// Automatic login only runs when ConnectionService reports auto-login and not kicked.
			// Otherwise the socket is up but isLogined stays as it was.
			if(!ConnectionService.isKicked()&&ConnectionService.isAutoLogin()){
				LoginResponse resp=ConnectionService.login(null, null);
				boolean result = false;
				if(resp!=null){
					// Only these two return codes count as a successful login. Re-entering the
					// chatroom runs only after one of them.
					if(resp.getRet() == LoginResponse.RET_SUC||resp.getRet() == LoginResponse.RET_SUC_DEVICE){
						result=true;
						this.isLogined=true;
						ConnectionService.reEnterChatroom();
					}
				}
				Log.i("MyConnection-reConnect()", "\u91cd\u65b0\u8fde\u63a5\u670d\u52a1\u5668\u7aef\u6210\u529f\u3002[login:"+result+"][ret:"+((resp==null)?"null":resp.getRet())+"]");
			}else{
				Log.i("MyConnection-reConnect()", "\u91cd\u65b0\u8fde\u63a5\u670d\u52a1\u5668\u7aef\u6210\u529f\u3002[login:isKicked");
			}
			
		} catch (Exception e) {
			Log.i("MyConnection-reConnect()", "\u91cd\u65b0\u8fde\u63a5\u670d\u52a1\u5668\u7aef\u5931\u8d25,\u8be6\u7ec6\u539f\u56e0:"+e.toString());
			try {
				tcp.close();
			} catch (IOException e1) {
			}
			isConnected=false;
		}
	}

	public boolean isLogined() {
		return isLogined;
	}
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	/**
	 * One-second tick loop. Each tick either retries the connection or, every SHAKEHAND_TIME+1
	 * ticks, sends a heartbeat. With SHAKEHAND_TIME 30, i reaches 31 on the 31st tick, a heartbeat
	 * goes out and i resets.
	 */
	public void run(){
		int i=0;
		int SHAKEHAND_TIME=config.getShakeHandTime();
		while(!isExit){
			i++;
			try{
				// An interrupt, such as the one from close(), only shortens this sleep; the loop
				// condition then sees isExit.
				this.sleep(1000);
			}catch(InterruptedException e){}
			// i is not reset while reconnecting. After a long outage, the first connected tick
			// sends a heartbeat at once.
			if(!isConnected&&canReconnect){
				Log.d(TAG, "\u51c6\u5907\u8fdb\u884c\u91cd\u8fde");
				reConnect();
			}else{
				if (i > SHAKEHAND_TIME) {
					shakeHand();
					i = 0;
				}
			}
		}
		Log.i("MyConnection", "\u63e1\u624b\u76d1\u542c\u7ebf\u7a0b\u9000\u51fa\uff01");
	}
	public static ConnectionService getConnectionService() {
		return connectionService;
	}
	/**
	 * Sets the target for every instance's receiver thread. Messages queued while it is null are
	 * discarded.
	 */
	public static void setConnectionService(ConnectionService connectionService) {
		MyConnection.connectionService = connectionService;
	}
	
	
	
	

}
