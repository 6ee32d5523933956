/*
 * Plays a Speex-encoded file through an AudioTrack. decode() passes the 80-byte header to the
 * shared coder from AudioService, then reads, decodes and writes fixed-size chunks until it is
 * paused, interrupted or out of data. Afterwards it releases the track and the file and sends
 * message 17 with status 1 to AudioService.playHandler. After an exception it does the same, and
 * rethrows the exception only when that handler exists.
 */
package com.ixreria.audio.coder;

import android.media.AudioTrack;
import android.os.Message;
import android.os.RecoverySystem;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.audio.writer.AudioFileProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpeexDecoder {
	 private static final String TAG = "=====SpeexDecoder=====";
	
	 protected String srcFile;
	
	 protected boolean enhanced = false;
	 private boolean paused = false;
	 private List<RecoverySystem.ProgressListener> listenerList;
	 
	 private String fileName;

	 public SpeexDecoder(String fileName) throws Exception {
		 listenerList = new ArrayList<RecoverySystem.ProgressListener>();
		 this.fileName = fileName;
	}
	
	public void addOnMetadataListener(RecoverySystem.ProgressListener metadataListener){
		listenerList.add(metadataListener);
	}

	/**
	 * Setting true from another thread stops decode() before its next chunk read. decode() sets it
	 * to true itself when it finishes, so a reused instance needs setPaused(false) before decoding
	 * again.
	 */
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	 }
	 
	 public synchronized boolean isPaused() {
	    return paused;
	 }

	 public void decode() {
		  AudioFileProcess afp = new AudioFileProcess(fileName);
		  afp.openFile();
	      //读取文件头信息
		  byte[] head = afp.readHeader();
		  if(head == null) return;
		 
		  AudioService.getInstance().getSpeex().initSpeexHeader(head, head.length);
		  // reserved1 gives the byte length of one encoded chunk, which sizes byteBuffer;
		  // frame_size gives the sample count per chunk, which sizes each decode output.
		  int byteLen = AudioService.getInstance().getSpeex().getReserved1();
		  int frameSize = AudioService.getInstance().getSpeex().getFrameSizeHeader();
		  long bodyLen = new File(fileName).length() - head.length;
		  // Rejects a chunk length that is zero, negative or longer than the data after the
		  // header. For example, a 1080-byte file leaves 1000 body bytes, so a reserved1 of 1200
		  // ends decoding here.
		  if(byteLen <= 0 || byteLen > bodyLen || frameSize <= 0){
			  afp.closeFile();
			  return;
		  }
		  byte[] byteBuffer = new byte[byteLen];
	      int len;
	 
	      AudioTrack track = AudioService.getInstance().initPlayer();
	 
	      try{
		      while(!isPaused()){
			    //读取固定长度字节（byteLen）
				boolean b = afp.readBody(byteBuffer);
				if(b) break;
				if(Thread.interrupted()) break;
	 
		        short[] share = new short[frameSize];
		        len = AudioService.getInstance().getSpeex().decode(byteBuffer, share, byteBuffer.length);
	 
		        if(len > 0){
		            // Writes at most frameSize samples, even if the coder reports more.
		            track.write(share, 0, Math.min(len, share.length));
		            track.play();
		        }
		      }
	      }catch(Throwable e){
	    	  setPaused(true);
	    	  track.stop();
	    	  track.release();
	    	  afp.closeFile();
	    	  if(AudioService.playHandler != null){
		    	   HandlerMessage hMsg = new HandlerMessage(17);
		    	   Message msg = AudioService.playHandler.obtainMessage();
		    	   hMsg.setMessageStatus(1);
		    	   msg.obj = hMsg;
		    	   AudioService.playHandler.sendMessage(msg);
		    	   throw e;
	       	  }
	    	  return;
	      }

	      setPaused(true);
	      track.stop();
	      track.release();
	      afp.closeFile();
	      
	      if(AudioService.playHandler != null){
	    	   HandlerMessage hMsg = new HandlerMessage(17);
	    	   Message msg = AudioService.playHandler.obtainMessage();
	    	   hMsg.setMessageStatus(1);
	    	   msg.obj = hMsg;
	    	   AudioService.playHandler.sendMessage(msg);
	      }
    }
}
