/*
 * Declares the Java entry points of a native beat-rate library: the static block loads the FBRLib
 * library when the class is first initialized, and each native method is bound to it. The byte
 * constants give two beat type values and a run of state codes numbered 0 to 6, of the same byte
 * type that GetState returns.
 */
package com.brivatia.FBRLib;

public class JNIFBRLib {
	public static final byte FBRL_BT_FETAL = 0; // 胎心
	public static final byte FBRL_BT_ADULT = FBRL_BT_FETAL + 1; // 成人
	public static final byte FBRL_BT_NUMBER = FBRL_BT_ADULT + 1; // 类型总数
	
	public static final byte FBRL_ST_BR_VALID = 0; // 心率稳定
	public static final byte FBRL_ST_BR_UNSTABLE = FBRL_ST_BR_VALID + 1; // 心率不稳定
	public static final byte FBRL_ST_BR_DETECT = FBRL_ST_BR_VALID + 2; // 检测中
	public static final byte FBRL_ST_BR_WEAK_SIGNAL = FBRL_ST_BR_VALID + 3; // 接收到的信号不足
	public static final byte FBRL_ST_BR_INTERFERE_SIGNAL = FBRL_ST_BR_VALID + 4; // 接收到杂音信号
	public static final byte FBRL_ST_BR_OUT_RANGE = FBRL_ST_BR_VALID + 5; // 其他心率
	public static final byte FBRL_ST_BR_NO_SIGNAL = FBRL_ST_BR_VALID + 6; // 当前检测不到信号

	public native int Version();

	public native boolean Init(byte type);

	public native boolean SetBeatType(byte type);

	public native boolean Running(short DT);

	public native int GetBeatRate();

	public native int GetAvgBeatRate();

	public native int GetRTBeatRate();

	public native boolean GetWaveform(int ar[]);

	public native int[] GetSCBuf();

	public native boolean GetBeatPulse();

	public native byte GetState();

	public native boolean Reset();

	public native boolean Destroy();

	public JNIFBRLib() {
	}

	static {
		// If the library cannot be found, first use of the class throws UnsatisfiedLinkError, so
		// none of the methods here can be used without it.
		System.loadLibrary("FBRLib");
	}

}
