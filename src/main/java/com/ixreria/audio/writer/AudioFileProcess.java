/*
 * Reads and writes Speex audio files. Playback calls openFile, then readHeader once, then readBody
 * for each fixed-size chunk, then closeFile. Recording calls startWriter, queues chunks with
 * putWriterData and calls setWriting(false) to finish. A WriterThread appends the queued chunks to
 * one growing array; once writing has stopped and the queue is empty, it saves a new header plus
 * the data to fileName and reports the result to the static handler.
 */
package com.ixreria.audio.writer;

import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.audio.coder.SpeexHeader;
import com.ixreria.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioFileProcess {
	private static final String TAG = "=====AudioFileProcess=====";
	
	private String fileName;
	private RandomAccessFile file;
	/**
	 * Static, so every instance shares it, and the handler set last receives the save-result
	 * message of every writer thread.
	 */
	private static Handler handler;
	
	private Object writerMutex = new Object(), 
		 		   readerMutex = new Object();
	
	/**
	 * Starts true so the writer thread keeps polling once startWriter runs. The thread ends only
	 * after this is false and the queue is empty.
	 */
	private boolean isWriting = true;
	
	private List<WriterVO> writerList; 
	private WriterThread writerThread;

	private byte [] body = new byte[0];
	/**
	 * Shared by readHeader, which fills and returns this same array, and by the writer thread,
	 * which fills it with a new header before saving.
	 */
	private byte [] head = new byte[SpeexHeader.SPEEX_HEADER_LENGTH];
	
	public AudioFileProcess(String fileName){
		this.file = null;
		this.fileName = fileName;
	}
	
	
	public static void setHandler(Handler handler) {
		AudioFileProcess.handler = handler;
	}


	public static Handler getHandler() {
		return handler;
	}

	
	//文件读取方法
	public void openFile(){
		try {
		    file = new RandomAccessFile(new File(this.fileName), "r");
		  } catch (FileNotFoundException e) {
		  		Log.d(TAG, "open file error="+e.toString());
		  	}
	}
	
	
	//关闭文件方法
	public void closeFile(){
		try {
			if(file != null) file.close();
		} catch (IOException e) {
			Log.d(TAG, "close file error="+e.toString());
		}
	}
	
	//读取头信息
	public byte[] readHeader() {
		try {
			// A file shorter than 80 bytes raises EOFException, an IOException, so null is
			// returned. openFile must have succeeded first.
			file.readFully(head, 0, head.length);
			return head;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "read file error="+e.toString());
		} catch (IOException e) {
			Log.d(TAG, "read file error="+e.toString());
		}
		return null;
	}
	
	//读数据主体
	public boolean readBody(byte [] buffer){
		// Returns true when reading should stop, at end of file or on an I/O error, and false when
		// the buffer was filled. A final chunk shorter than the buffer counts as end of file.
		boolean ret = true;
		try {
			file.readFully(buffer);
			ret = false;
		}catch (EOFException e){
		} catch (IOException e) {
			Log.d(TAG, "read file error="+e.toString());
		}
		return ret;
	}
	
	public void startWriter(){
		// Must run before putWriterData, which adds to this list. The synchronized list lets a
		// recording thread add while the writer thread removes.
		writerList = (List<WriterVO>)Collections.synchronizedList(new LinkedList<WriterVO>());
		writerThread = new WriterThread();
		writerThread.start();
	}
	
	public void putWriterData(byte [] body , int size){
		// Copies the first size bytes, so the caller may reuse its buffer as soon as this returns.
		byte [] newBody = new byte[size];
		System.arraycopy(body, 0, newBody, 0, size);
		writerList.add(new WriterVO(newBody, size));
	}
	
	public boolean isWriting() {
		synchronized(writerMutex){
			return isWriting;
		}
	}

	public void setWriting(boolean isWriting) {
		synchronized(writerMutex){
			this.isWriting = isWriting;
			if(isWriting){
				writerMutex.notify();
			}
		}
	}
	
	//文件保存线程
	private class WriterThread extends Thread{
		public void run() {
			DataOutputStream dos = null;
			boolean saved = false;
			try {
				int curLen = 0;
				while(isWriting || writerList.size() > 0){
					if(writerList.size() > 0){
							synchronized(writerMutex){
								WriterVO vo = writerList.remove(0);
								int last_len = vo.getSize();
								// Each chunk is appended by copying; for example, 320 collected
								// bytes plus a 160-byte chunk give a new 480-byte array.
								curLen = body.length + last_len;
								byte [] temp = new byte[curLen];
								System.arraycopy(body, 0, temp, 0, body.length);
								System.arraycopy(vo.getBody(),0,temp,body.length,vo.getSize());
								body = temp;
							}
					}else{
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							Log.e(TAG, "writer thread sleep error="+e.toString());
						}
					}
				}
				
				 // The header is built only after all data is collected, with fixed arguments. The
				 // saved file is the 80 header bytes followed by the body, and it replaces any
				 // existing content of fileName.
				 AudioService.getInstance().getSpeex().speexHeaderInit(head, 8000, 16);
				 
				 byte [] wavByte = new byte[head.length + body.length];
				 
				 System.arraycopy(head, 0, wavByte, 0, head.length);
				 System.arraycopy(body, 0, wavByte, head.length, body.length);
				
				 dos = new DataOutputStream(new BufferedOutputStream(
						 new FileOutputStream(new File(fileName))));
				 dos.write(wavByte);
				 dos.flush();
				 saved = true;
			} catch (FileNotFoundException e) {
				Log.e(TAG, "writer thread FileNotFoundException error="+e.toString());
			} catch (IOException e) {
				Log.e(TAG, "writer thread IOException error="+e.toString());
			}finally{
				try {
					if(dos != null) dos.close();
					isWriting = false ;
				} catch (IOException e) {
					Log.e(TAG, "writer thread close dos error="+e.toString());
					saved = false;
				}
			}
			// Message 7 has status 1 when the file was written, status 2 when writing it failed.
			if(handler != null){
    			HandlerMessage hMsg = new HandlerMessage(7);
    			Message msg = handler.obtainMessage();
    			hMsg.setMessageStatus(saved ? 1 : 2);
    			msg.obj = hMsg;
    			handler.sendMessage(msg);
        	}
		}
	}
	
	//留存数据列表VO类
	private class WriterVO{
		
		private byte [] body;		//录音数据
		private int size;			//录音数据长度
		
		public WriterVO(byte [] body , int size){
			this.body = body;
			this.size = size;
		}
		
		//阅读录音数据
		public byte[] getBody() {
			return body;
		}

		//阅读录音数据长度
		public int getSize() {
			return size;
		}
		
	}

	 
}
