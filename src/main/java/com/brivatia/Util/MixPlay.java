/*
 * Runs as a thread that mixes a 16-bit mono recording with a music track at 8000 Hz, looping the
 * music under it, from a chosen time offset. run loads both files whole and decodes them to
 * samples. It then averages them pair by pair in 200-sample blocks, and either plays each block
 * through an AudioTrack or, when saveflag is set, writes it to a timestamped PCM file that is then
 * converted to WAV and AMR. Callers set the offset, handler and saveflag before start, and the
 * thread sends message 2 to the handler when it finishes without error.
 */
package com.brivatia.Util;

import android.media.AmrInputStream;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Pcm2Wav;
import android.os.Handler;
import android.util.Log;

import com.example.brivatia.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 混音播放類別
 */
public class MixPlay extends Thread {
	String TAG = "MixPlay";
	Handler handle;
	public AudioTrack audioTrack;
	/**
	 * Number of equal time units the recording is divided into; setOffset counts in these units.
	 */
	int timeLength;
	int Offset = 0;
	/**
	 * Set true once both files are decoded, even when no block ends up mixed, and never reset
	 * here.
	 */
	public boolean playFlag = false;
	String fileMusic;
	String fileRecord;
	/**
	 * When true, run writes mixed blocks to a file instead of playing them; run clears it before
	 * notifying the handler.
	 */
	public boolean saveflag=false;

	String Name;
	public boolean BigorLittle;

	public MixPlay(String musicName, int time, String fileMusic,
			String fileRecord) {
		this.Name = musicName;
		this.timeLength = time;
		this.BigorLittle = isBigendian();
		this.fileMusic = fileMusic;
		this.fileRecord = fileRecord;
	}

	public void setOffset(int time) {
		this.Offset = time;
	}

	/**
	 * Must be called before start, because run ends by sending message 2 to this handler.
	 */
	public void setHandle(Handler handle) {
		this.handle = handle;
	}

	/**
	 * Always false, so run decodes the recording big-endian and the music little-endian.
	 */
	public static boolean isBigendian() {
		return false;
	}

	/**
	 * Reads byte 2i as the high byte and 2i+1 as the low byte, so 0x01,0x02 gives 0x0102 = 258;
	 * data needs at least 2*items bytes.
	 */
	public short[] byteArray2ShortArrayBig(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2 + 1] & 0xff) | (data[i * 2] & 0xff) << 8);
		return retVal;
	}

	/**
	 * Reads byte 2i as the low byte, so the same pair 0x01,0x02 gives 0x0201 = 513.
	 */
	public short[] byteArray2ShortArrayLittle(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
		return retVal;
	}

	@Override
	public void run() {
		try {
			File FileRecord = new File(fileRecord);
			File FileMusic = new File(fileMusic);
			int bufferSize = 0;// Buffer大小
			int RBufferSize = 0;//錄音buffer大小
			int MBufferSize = 0;//音樂buffer大小
			byte[] TmpRecord;//錄音檔
			byte[] TmpMusic;//音樂檔
			
			DataOutputStream dos=null;
			DataInputStream disMusic;
			DataInputStream disRecord;
			short[] Music;
			short[] Record;
			String timestamp = null;
			// The name is the current time to the second, so two saves within one second target
			// the same file.
			if (this.saveflag == true) {
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy_MM_dd_HH_mm_ss");
				Date curDate = new Date();
				timestamp = formatter.format(curDate);
				File file = new File(MainActivity.mixMusicPath +timestamp+".pcm");
				file.createNewFile();
				OutputStream os = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(os);
				dos = new DataOutputStream(bos);
			}
			// Sizes count 16-bit samples, so an odd trailing byte is ignored.
			RBufferSize = (int) (FileRecord.length() / 2);
			MBufferSize = (int) (FileMusic.length() / 2);
			// Samples per time unit: 16000 samples over timeLength 10 gives 1600, while a
			// timeLength of zero or less gives 0, so any offset then starts at sample 0.
			int AVbuffer = (timeLength > 0) ? RBufferSize / timeLength : 0;
			boolean playnow = true;
			short[] Mix = new short[200];

			TmpMusic = new byte[(int) FileMusic.length()];
			TmpRecord = new byte[(int) FileRecord.length()];
			InputStream isMusic = new FileInputStream(FileMusic);
			BufferedInputStream bisMusic = new BufferedInputStream(isMusic);
			disMusic = new DataInputStream(bisMusic);
			InputStream isRecord = new FileInputStream(FileRecord);
			BufferedInputStream bisRecord = new BufferedInputStream(isRecord);
			disRecord = new DataInputStream(bisRecord);
			bufferSize = AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize,
					AudioTrack.MODE_STREAM);
			// The track is started even when saving, though nothing is written to it then.
			audioTrack.play();
			disRecord.read(TmpRecord);
			disMusic.read(TmpMusic);
			if (BigorLittle) {
				Record = byteArray2ShortArrayLittle(TmpRecord, RBufferSize);

			} else {
				Record = byteArray2ShortArrayBig(TmpRecord, RBufferSize);
			}
			if (BigorLittle == false) {
				Music = byteArray2ShortArrayLittle(TmpMusic, MBufferSize);
			} else {
				Music = byteArray2ShortArrayBig(TmpMusic, MBufferSize);
			}

			// Offset 3 with AVbuffer 1600 starts mixing at sample 4800.
			int Bufferoffset = Offset * AVbuffer;//計算起始點
			int j = 0;
			// The music index starts at the same sample as the recording and advances only for
			// samples actually mixed.
			int k = Bufferoffset;
			// With fewer than 200 samples left, nothing is mixed, but playFlag is still set and
			// the handler is still notified.
			if ((RBufferSize - Bufferoffset) < 200) {

				playnow = false;
			}
			playFlag = true;

			if (playnow) {
				for (j = Bufferoffset; j < RBufferSize; j += 200) {
					for (int i = 0; i < 200; i++) {
						// Wraps the music back to its start so a shorter track loops under the
						// recording.
						if (k >= Music.length) {
							k = 0;
						}
						if ((j + i) < RBufferSize) {
							Mix[i] = mixCalc(Record[j + i], Music[k]);
							k++;
						} else {
							// Pads the last block past the recording's end with silence so every
							// block stays 200 samples long.
							Mix[i] = 0;
						}

					}                            
    
					if (this.saveflag == true) {
						for (int i = 0; i < Mix.length; i++) {
							// writeShort emits each sample high byte first.
							dos.writeShort(Mix[i]);
						}
					} else {
						audioTrack.write(Mix, 0, 200);
					}
				}
			}
			disRecord.close();
			disMusic.close();
			if (dos != null) {
				dos.close();
				if (this.saveflag == true) {
					// pcm2wav logs and swallows its own errors, so wav2amr still runs and any
					// IOException it throws is logged here.
					pcm2wav(MainActivity.mixMusicPath +timestamp+".pcm", MainActivity.mixMusicPath+timestamp+".wav");
					try {
						wav2amr(MainActivity.mixMusicPath+timestamp+".wav");
					} catch (IOException e) {
						Log.e(TAG + "WavToAmr", "Failed to convert amr File:"
								+ e.getMessage());
					}
				}
			}
			audioTrack.stop();
			this.saveflag = false;
			handle.sendEmptyMessage(2);
		} catch (Throwable t) {
			// A failure skips the stop call and the handler message, leaving only this log line.
			Log.e(TAG, "Playback Failed" + t.toString());
		}
	}

	/**
	 * 音訊混音計算
	 * 將兩個取樣值相加再除以2，用於模擬混音
	 */
	public short mixCalc(short s_record, short s_music) {
		// Summing in int keeps the total from wrapping, and half of two 16-bit values stays in
		// short range: 30000 and 20000 give 25000.
		int sint = s_record + s_music;
		sint = sint / 2;
		short sresult = (short) sint;
		if (sresult > Short.MAX_VALUE)
			sresult = Short.MAX_VALUE;
		else if (sresult < Short.MIN_VALUE)
			sresult = Short.MIN_VALUE;
		return sresult;

	}

	/**
	 * PCM 轉 WAV 檔案
	 */
	public void pcm2wav(String pcmFilePath, String wavFilePath) {
		Pcm2Wav tool = new Pcm2Wav();
		try {
			tool.convertAudioFiles(pcmFilePath, wavFilePath);
		} catch (Exception e) {
			Log.e(TAG + "PcmToWav", "pcm failed to convert into wav File:"
					+ e.getMessage());
		}
	}

	/**
	 * Wav 轉 amr 檔案
	 */
	public void wav2amr(String wavFileName) throws IOException {
		InputStream inStream = new FileInputStream(wavFileName);
		AmrInputStream aStream = new AmrInputStream(inStream);

		// The AMR file is written beside the WAV, named by replacing ".wav" with ".amr".
		File file = new File(wavFileName.replace(".wav", ".amr"));
		file.createNewFile();

		OutputStream out = new FileOutputStream(file);

		byte[] buffer = new byte[1024];
		int len = 0;
		// Written before any encoded frame, since the header must lead the file.
		out.write('#');// .amr檔頭#!AMR
		out.write('!');
		out.write('A');
		out.write('M');
		out.write('R');
		out.write('\n');
		// read answers 0 while the encoder has no frame ready; only -1 ends the stream.
		while ((len = aStream.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		aStream.close();
	}

}
