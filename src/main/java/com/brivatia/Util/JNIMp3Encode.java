/*
 * Java bindings to MP3 encoding functions in the native mp3lame library, loaded at class
 * initialization.
 */
package com.brivatia.Util;

public class JNIMp3Encode {
	public native void init(int inputSamplerate, int outputSamplerate,int brate);

	public native byte[] encode(short[] buffer_l, int samples);

	public native void destroy();

	static {
		System.loadLibrary("mp3lame");
	}

}
