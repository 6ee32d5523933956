/*
 * Central helper for Speex voice messages, used as a lazily created singleton whose constructor
 * opens a shared Speex codec that destoryService closes. It runs a SpeexRecorder on its own thread
 * and drives a SpeexPlayer. It also converts audio files to and from bytes and estimates a clip's
 * length from its Speex header, and startPlay uses that estimate to decide whether to play.
 */
package com.cybelix.services;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.activitys.base.BaseHandler;
import com.ixreria.audio.SpeexPlayer;
import com.ixreria.audio.SpeexRecorder;
import com.ixreria.audio.coder.Speex;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioService {

	/**
	 * 播音器变量
	 */
	private SpeexPlayer speexPlayer;
	/**
	 * 录音器变量
	 */
	private SpeexRecorder speexRecorder;
	
	/**
	 *  	服务内部消息处理对象
	 */
	public static BaseHandler playHandler;
	private static final String TAG=  "=====AudioService=====";
	/**
	 * 固定语音频率 8000
	 */
	public final static int frequency = 8000;
	
	/**
	 * 固定语音输入通道：CHANNEL_IN_MONO
	 */
	public final static int inChannel = AudioFormat.CHANNEL_IN_MONO;
	
	/**
	 * 固定语音输出通道：CHANNEL_OUT_MONO
	 */
	public final static int outChannel = AudioFormat.CHANNEL_OUT_MONO;
	
	/**
	 * 固定语音算法格式 ENCODING_PCM_16BIT
	 */
	public final static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	
	public final static int SPEEX_HEADER_TYPE_DEFAULT = 1;
	
	/**
	 * Returns a streaming AudioTrack at 8000 Hz, mono, 16-bit PCM, using the platform's minimum
	 * buffer and full volume on both channels. The caller owns the track and must release it.
	 */
	public AudioTrack initPlayer() {
		int mPlayBufSize = AudioTrack.getMinBufferSize(frequency, outChannel,
				audioEncoding);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				frequency, outChannel, audioEncoding, mPlayBufSize,
				AudioTrack.MODE_STREAM);
		audioTrack.setStereoVolume(1.0f, 1.0f);
		return audioTrack;
	}

	/**
	 * Returns a microphone AudioRecord in the same 8000 Hz mono 16-bit format with a minimum-sized
	 * buffer. The caller must start and release it.
	 */
	public AudioRecord initRecorder() {
		
		int mRecBufSize = AudioRecord.getMinBufferSize(frequency, inChannel,
				audioEncoding);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				frequency, inChannel, audioEncoding, mRecBufSize);
		return audioRecord;
	}
	
	/**
	 * The constructor is private, so instances come only from getInstance. The Speex codec is
	 * initialized here and kept in a static field.
	 */
	private AudioService() {
		speex = new Speex();
		speex.init();
	}
	
	private static AudioService instance;
	private static Speex speex;
	
	public static AudioService getInstance() {
		if (instance == null) {
			instance = new AudioService();
		}
		return instance;
	}
	/**
	 * 开始录音
	 */
	public void startRecord(String uri) {
		// Each call replaces the current recorder. The recorder runs on a new thread, and
		// recording is enabled after that thread starts.
		speexRecorder = new SpeexRecorder(uri);
		Thread th = new Thread(speexRecorder);
		th.start();
		speexRecorder.setRecording(true);
	}

	/**
	 * 停止录音
	 */
	public void stopRecord() {
		if (speexRecorder != null) {
			speexRecorder.setRecording(false);
		}
		speexRecorder = null;
	}
	
	/**
	 * 开始播音
	 */
	public void startPlay(String uri,BaseHandler handler) {
		playHandler= handler;
		// A result of 0 covers a missing or unreadable file, a missing header, or a zero reserved1
		// value. In those cases the handler receives HandlerMessage(17) with status 2 and nothing
		// plays.
		int seconds = AudioService.getInstance().getSeconds(uri);
		if(seconds==0){
			HandlerMessage resPonseHandlerMessage = new HandlerMessage(17);
			Message msg = playHandler.obtainMessage();
			resPonseHandlerMessage.setMessageStatus(2);
			msg.obj = resPonseHandlerMessage;
			playHandler.sendMessage(msg);
			return;
		}else{
			speexPlayer = new SpeexPlayer(uri);
			speexPlayer.setPlay(true);
			speexPlayer.startPlay();
		}
	}
	/**
	 * 停止播音
	 */
	public void stopPlay() {
		if (speexPlayer != null) {
			speexPlayer.setPlay(false);
		}
		speexPlayer = null;
	}
	/***
	 * 		服务终止，释放Speex算法
	 */
	public void destoryService() {
		if(speex!=null){
			speex.close();
		}
	}
	
	/***
	 * 返回Speex算法对象
	 */
	public Speex getSpeex() {
		return speex;
	}
	
	/*****
	 * 流数据转文件
	 * 
	 * @param body 流数据
	 * @param uri 文件路径
	 */
	public static void bytes2audioFile(byte[] body, String uri) {
		DataOutputStream dos = null;
		try {
			// Any existing file at uri is deleted and recreated, so the write replaces the old
			// content. Failures are logged, not thrown.
			File file = new File(uri);
			if (file.exists())
				file.delete();
			file.createNewFile();
			dos = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			dos.write(body);
		} catch (FileNotFoundException fileE) {
			Log.e(TAG, "bytes2audioFile = "+fileE.toString());
		} catch (IOException ioe) {
			Log.e(TAG, "bytes2audioFile = "+ioe.toString());
		} finally {
			if (dos != null)
				try {
					dos.close();
				} catch (IOException e) {
					Log.e(TAG, "bytes2picFile close file = "+e.toString());
				}
		}
	}
	
	/**
	 * 音频文件转流数据
	 * 
	 * @param audioUri
	 *            音频文件路径
	 * @return
	 */
	public static byte[] audioUri2bytes(String audioUri) {
		byte[] data = null;
		try {
			// Returns null for a null or empty path, a missing file, or an I/O error.
			if (audioUri != null && !audioUri.equals("")) {
				File audio = new File(audioUri);
				if (!audio.exists()) {
					Log.e(TAG, "audio not exist[" + audio + "]");
					return data;
				}
				int fileLen = (int) audio.length();
				data = new byte[fileLen];
				DataInputStream dis = new DataInputStream(
						new BufferedInputStream(new FileInputStream(audio)));
				int ret = 0;
				int readcount = 0;
				// read may return fewer bytes than requested, so this loops until fileLen bytes
				// are read or the stream ends.
				while (true) {
					ret = dis.read(data, readcount, fileLen - readcount);
					if (ret == -1) {
						break;
					}
					readcount += ret;
					if (readcount >= fileLen) {
						break;
					}
				}
				dis.close();
			}
		} catch (FileNotFoundException fe) {
			Log.e(TAG, fe.toString());
			data = null;
		} catch (IOException ioe) {
			Log.e(TAG, ioe.toString());
			data = null;
		}
		return data;
	}

	/**
	 * 获取录音时间长度
	 * 
	 * @param audioUri
	 *            音频文件路径
	 * @return
	 */
	public int getSeconds(String audioUri) {
		int total = 0;
		byte[] srcData = audioUri2bytes(audioUri);
		if (srcData != null) {
			AudioFileProcess fileProcess = new AudioFileProcess(audioUri);
			fileProcess.openFile();
			byte[] header = fileProcess.readHeader();

			if (header == null) {
				fileProcess.closeFile();
				return total;
			}
			speex.initSpeexHeader(header, header.length);
			// The payload size excludes the header. For example, a frame size of 160 and reserved1
			// of 20 give a factor of 8 (integer division), so 4000 payload bytes become 32000, and
			// 32000 / 8000 = 4.0 seconds.
			int byteLen = srcData.length - header.length;
			int rate = AudioService.frequency;
			int eRate = speex.getReserved1();
			if (eRate != 0) {
				int oLen = byteLen * (speex.getFrameSize() / eRate);
				float secs = (float) oLen / rate;
				fileProcess.closeFile();
				// The value is rounded up, then clamped to the range 1..60, so a clip with a
				// usable header always reports at least one second.
				total = (int) Math.ceil(secs);
				if (total == 0) {
					total = 1;
				}
				if (total > 60)
					total = 60;
			}
		}
		return total;
	}
}
