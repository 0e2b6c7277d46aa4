/*
 * Runs as a thread that plays one 16-bit mono sound file from the user's sound folder on external
 * storage at 8000 Hz, starting at a time offset. run reads the whole file, decodes it into samples
 * and streams them to an AudioTrack at full volume in blocks of up to 200. Callers set the offset
 * before start, and failures are only logged.
 */
package com.brivatia.Util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import com.example.brivatia.MainActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/*
 * 音訊播放類別
 */
public class Play extends Thread {
	String TAG = "Play";
	public AudioTrack audioTrack;
	/**
	 * Must be nonzero: run divides by it, and a zero ends in an ArithmeticException that is only
	 * logged.
	 */
	int timeLength;
	int Offset = 0;
	public boolean playFlag = false;

	String Name;
	public boolean BigorLittle;

	public Play(String musicName, int time) {
		this.Name = musicName;
		this.timeLength = time;
		this.BigorLittle = isBigendian();
	}

	public void setOffset(int time) {
		this.Offset = time;
	}

	/**
	 * Always false, so run decodes the file big-endian.
	 */
	public static boolean isBigendian() {
		return false;
	}

	public short[] byteArray2ShortArrayBig(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2 + 1] & 0xff) | (data[i * 2] & 0xff) << 8);
		return retVal;
	}

	public short[] byteArray2ShortArrayLittle(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
		return retVal;
	}

	@Override
	public void run() {
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/dodo/"
					+ MainActivity.USERNAME
					+ "/sound/" + Name);
			// Counts 16-bit samples; 8000 samples over timeLength 4 gives AVbuffer 2000, so Offset
			// 2 starts at sample 4000.
			int BufferSize = (int) (file.length() / 2);
			int AVbuffer = BufferSize / timeLength;
			int bufferSize = 0;
			byte[] TmpBuffer = new byte[(int) file.length()];
			InputStream is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO ,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO 
					, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
					AudioTrack.getMaxVolume());
			audioTrack.play();
			boolean playnow = true;
			dis.read(TmpBuffer);
			short[] audio;
			
			if (BigorLittle == true) {
				audio = byteArray2ShortArrayLittle(TmpBuffer, BufferSize);
			} else {
				audio = byteArray2ShortArrayBig(TmpBuffer, BufferSize);
			}
			
			int Bufferoffset = Offset * AVbuffer;
			// With fewer than 200 samples past the start nothing is written, though playFlag is
			// still set.
			if ((BufferSize - Bufferoffset) < 200) {
				playnow = false;
			}
			playFlag = true;
			if (playnow) {
				for (int j = Bufferoffset; j < BufferSize; j += 200) {
					// Math.min trims the last block: with 1050 samples from 0, the final write at
					// 1000 sends 50.
					audioTrack.write(audio, j, Math.min(200, BufferSize - j));

				}
			}
			dis.close();
			// No handler is told when playback ends; playFlag stays true.
			audioTrack.stop();

		} catch (Throwable t) {
			Log.e(TAG, "Playback Failed");
		}
	}

}
