/*
 * Records microphone audio for up to 60 seconds and feeds it to a SpeexEncoder running on its own
 * thread. run starts the encoder, then blocks until setRecording(true) is called. It reads
 * frame-sized chunks from the AudioRecord, posts a volume level to the AudioFileProcess handler
 * for each chunk, and queues the samples for encoding. setRecording(false) ends the loop, after
 * which the recorder is stopped, the encoder is told to finish and the AudioRecord is released. If
 * the recorder fails to initialize, a failure message goes to the handler instead.
 */
package com.ixreria.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;

import com.cybelix.HandlerMessage;
import com.cybelix.services.AudioService;
import com.ixreria.audio.coder.SpeexEncoder;
import com.ixreria.audio.writer.AudioFileProcess;
import com.ixreria.util.Log;

/**
 * 类说明：录音线程，读取麦克风数据并交给SpeexEncoder编码
 */
public class SpeexRecorder implements Runnable {
	private static final String TAG = "=====SpeexRecorder=====";
	/**
	 * The flag is written under mutex by setRecording, but the recording loop reads it without the
	 * lock, hence volatile.
	 */
	private volatile boolean isRecording;// volatile 断定将被写入得到其它线程中可见
	private final Object mutex = new Object();
	private String fileName = null;
	private static long startTime;

	public SpeexRecorder(String fileName) {
		this.fileName = fileName;
	}

	public void run() {
		// 开始运行的时候，首先要初始化用于编码的 SpeexEncoder对象，然后启动编码线程
		SpeexEncoder encoder = new SpeexEncoder(fileName);
		Thread encodeThread = new Thread(encoder);

		// 启动编码线程时，程序正常情况下应该处于执行记录情况，所以我们需要将它初始化为正常的启动状态
		encoder.setRecording(true);
		encodeThread.start();

		// 阻塞直到setRecording(true)被调用
		synchronized (mutex) {
			// The loop guards against spurious wakeups; if setRecording(true) ran before run
			// reached this point, the wait is skipped.
			while (!this.isRecording) {
				try {
					// 等待开始录音
					mutex.wait();
				} catch (InterruptedException e) {
					throw new IllegalStateException("Wait() interrupted!", e);
				}
			}

		}
		// 设置线程的优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// 按编码帧大小分配buffer，用于保存读取的语音数据
		final short[] buffer = new short[AudioService.getInstance().getSpeex().getFrameSize()];
		Log.d(TAG, "init audio record[%d]", System.currentTimeMillis());
		AudioRecord audioRecord = AudioService.getInstance().initRecorder();
		Log.d(TAG, "init audio record stop[%d]", System.currentTimeMillis());
		boolean isInit = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
		// isRecording is checked again because setRecording(false) may have been called while the
		// recorder was being initialized.
		if (isInit && isRecording) {
			// 初始化audioRecord开始读取操作
			Log.d(TAG, "start record");
			audioRecord.startRecording();
			startTime = System.currentTimeMillis();
			try {
			// 启动了audioRecord的读取后，如果没有手动中断，需要进入编码循环--读取语音，放到编码队列
			while (this.isRecording && System.currentTimeMillis() - startTime < 60000L) {

				// 读取内存中语音数据 （第一个参数保存，第二个写入的起始下标，第三个写入数量）
				int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);

				// 新建一数组用于保存读取了的语音数据
				short[] tmpBuf = new short[bufferReadResult];

				// 第一个参数代表源数组，第二个参数代表源数组的起始下标，第三个参数代表目标数组，第四个参数代表目标数组的起始下标，第五个参数代表复制长度
				System.arraycopy(buffer, 0, tmpBuf, 0, bufferReadResult);
				int ss = tmpBuf.length;
				int sum = 0;
				for (int i = 0; i < tmpBuf.length; i++) {
					sum += tmpBuf[i] * tmpBuf[i];
				}
				// 根据平均能量计算音量，用于显示波形
				int volume = Math.abs(((int) ((float) sum / ss)) / 10000) >> 1;

				// Message code 18 with status 1 carries the volume for the waveform display.
				HandlerMessage message = new HandlerMessage(18);
				Message msg = AudioFileProcess.getHandler().obtainMessage();
				message.setMessageStatus(1);
				message.setObj(volume);
				msg.obj = message;
				AudioFileProcess.getHandler().sendMessage(msg);

				// 读取判断
				if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
				} else if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
				} else if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION) {
					throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
				}
				// 将数据存入编码队列等待编码
				encoder.putData(buffer, bufferReadResult);
			}
			} finally {
			// 退出了编码逻辑，代表着(1)已经超过最长录音时间;(2)已经手动暂停;(3)录音过程中出现异常
			audioRecord.stop();// 停止读取逻辑

			encoder.setRecording(false);// 这里是对SpeexEncoder对象中的对应进行设置，告知上面的编码线程已经准备退出
			audioRecord.release();// 关闭读取操作
			}
		} else {
			// 执行到这里代表初始化失败，可能被占用 resource busy
			Log.d(TAG, "failed record");
			Handler handler = AudioFileProcess.getHandler();
			// The failure message (code 7, status 2) goes out only when initialization failed; a
			// recording cancelled during setup sends nothing.
			if (handler != null && !isInit) {
				HandlerMessage message = new HandlerMessage(7);
				Message msg = handler.obtainMessage();
				message.setMessageStatus(2);
				msg.obj = message;
				handler.sendMessage(msg);
			}
			AudioFileProcess.setHandler(null);
			encoder.setRecording(false);
			audioRecord.release();
		}
	}

	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (this.isRecording) {
				// Only a start wakes run; a stop needs no notify because the loop reads the
				// volatile flag on every pass.
				mutex.notify();
			}
		}
	}

	public boolean isRecording() {
		synchronized (mutex) {
			return isRecording;
		}
	}
}
