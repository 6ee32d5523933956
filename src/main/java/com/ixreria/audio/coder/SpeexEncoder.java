/*
 * Runs on its own thread and drains a queue that putData fills from the recording thread: each
 * queued buffer is encoded as one frame by the codec shared through AudioService, then handed to
 * an AudioFileProcess writer. setRecording(true) must come before the thread starts, because run
 * stops as soon as recording is off and the queue is empty.
 */
package com.ixreria.audio.coder;

import com.cybelix.services.AudioService;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类说明：编码线程，把录音线程交来的语音数据逐帧编码为Speex，交给AudioFileProcess保存到文件
 */
public class SpeexEncoder implements Runnable {
	private static final String TAG = "=====SpeexEncoder=====";

	private final Object mutex = new Object();
	private volatile boolean isRecording;
	private String fileName;
	/**
	 * Synchronized because putData and run use it from different threads.
	 */
	private List<ReadData> list = Collections.synchronizedList(new LinkedList<ReadData>());

	public SpeexEncoder(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Encodes queued frames until recording stops and the queue is empty, then lets the writer
	 * save the header and body to the file.
	 */
	public void run() {
		AudioFileProcess fileWriter = new AudioFileProcess(fileName);
		fileWriter.startWriter();

		int frameSize = AudioService.getInstance().getSpeex().getFrameSize();
		// A frame never encodes to more bytes than its 16-bit PCM.
		byte[] encoded = new byte[frameSize * 2];
		// An empty queue is polled every 20 ms, and queued buffers are still encoded after
		// recording stops.
		while (isRecording() || list.size() > 0) {
			if (list.size() == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Log.e(TAG, "encoder thread sleep error=" + e.toString());
				}
				continue;
			}
			ReadData rd = list.remove(0);
			// Each buffer becomes at most one frame: encode drops samples beyond the frame size
			// and pads a short buffer with silence.
			int len = AudioService.getInstance().getSpeex().encode(rd.data, 0, encoded, rd.size);
			// Frames that fail or do not fit give 0 and are skipped.
			if (len > 0) {
				fileWriter.putWriterData(encoded, len);
			}
		}
		fileWriter.setWriting(false);
	}

	/**
	 * Queues a copy of the first size samples, since the recorder reuses its buffer.
	 */
	public void putData(short[] data, int size) {
		if (size <= 0) {
			return;
		}
		ReadData rd = new ReadData();
		rd.size = size;
		rd.data = new short[size];
		System.arraycopy(data, 0, rd.data, 0, size);
		list.add(rd);
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
		}
	}

	public boolean isRecording() {
		synchronized (mutex) {
			return isRecording;
		}
	}

	private class ReadData {
		private int size;
		private short[] data;
	}
}
