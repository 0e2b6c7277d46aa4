/*
 * Wraps the output stream during writeTo so each byte the multipart body writes is counted. After
 * every write the listener gets the running total, which lets callers show upload progress.
 */
package com.brivatia.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

// Multipart entity that reports the bytes written so far while it is sent.
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Starts at 0 on each writeTo call, so a second send counts from zero again.
			long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Writes to the wrapped stream directly; FilterOutputStream's array write would
				// otherwise go through write(int) one byte at a time.
				out.write(b, off, len);
				// Passes the running total, not the size of this chunk.
				listener.transferred(transferred += len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				listener.transferred(++transferred);
			}
		});
	}

	public static interface ProgressListener {
		void transferred(long num);
	}
}
