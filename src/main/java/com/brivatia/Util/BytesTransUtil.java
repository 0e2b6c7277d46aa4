/*
 * Provides one lazily created shared instance whose Ints2Bytes lays an int array out as bytes.
 */
package com.brivatia.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Turns int arrays into bytes, 4 little-endian bytes an int (share.data)
public class BytesTransUtil {
	private static BytesTransUtil instance;

	private BytesTransUtil() {
	}

	public static synchronized BytesTransUtil getInstance() {
		if (instance == null)
			instance = new BytesTransUtil();
		return instance;
	}

	public byte[] Ints2Bytes(int[] data) {
		ByteBuffer b = ByteBuffer.allocate(data.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		// The int view inherits little-endian order, so the int 1 becomes bytes 01 00 00 00.
		b.asIntBuffer().put(data);
		return b.array();
	}
}
