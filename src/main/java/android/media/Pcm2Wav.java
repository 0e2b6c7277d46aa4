/*
 * Converts a raw 16-bit PCM file into a WAV file. It builds the 44-byte little-endian RIFF header
 * from the input's length, writes it, then copies the samples with each byte pair swapped.
 */
package android.media;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Wraps the recorded samples (DataOutputStream.writeShort: big-endian 16-bit, 8 kHz mono) into a WAV file
public class Pcm2Wav {

	public void convertAudioFiles(String pcmPath, String wavPath) throws IOException {
		File pcm = new File(pcmPath);
		// Rounds down to whole 16-bit samples; a 10001-byte file gives len 10000 and a RIFF size
		// of 10036.
		int len = (int) pcm.length() & ~1;
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + len).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(len);
		try (InputStream in = new BufferedInputStream(new FileInputStream(pcm));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(wavPath))) {
			out.write(h.array());
			for (int i = 0; i < len; i += 2) {
				// Input is big-endian, so the first byte read is the high byte; the low byte is
				// written first to make each sample little-endian, as WAV needs.
				int high = in.read();
				out.write(in.read());
				out.write(high);
			}
		}
	}
}
