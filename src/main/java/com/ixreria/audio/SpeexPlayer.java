/*
 * Plays a Speex-encoded file. The constructor opens a SpeexDecoder for it, and startPlay runs
 * decoding on a new thread. setPlay pauses or resumes that decoder, while isPlay reports the last
 * setting.
 */
package com.ixreria.audio;

import com.ixreria.audio.coder.SpeexDecoder;

public class SpeexPlayer {
	private String fileName = null;
	private SpeexDecoder speexdec = null;
	boolean isPlay = true;

	public SpeexPlayer(String fileName) {
		this.fileName = fileName;
		try {
			speexdec = new SpeexDecoder(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startPlay() {
		RecordPlayThread rpt = new RecordPlayThread();
		Thread th = new Thread(rpt);
		th.start();
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
		speexdec.setPaused(!this.isPlay);
	}

	class RecordPlayThread extends Thread {
		public void run() {
			try {
				if (speexdec != null) {
					// Clears any earlier pause before decoding starts.
					speexdec.setPaused(false);
					speexdec.decode();
				}

			} catch (Exception t) {
				t.printStackTrace();
			}
		}
	};
}
