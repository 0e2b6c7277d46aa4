package com.brivatia.Util;

import java.util.Random;

// The demo fetal heart sound: 16-bit samples at 8 kHz, 7 beats at 140 bpm (3 s), computed once
public class Demo {
	static final int RATE = 8000;
	static final int BPM = 140;
	static final int BEATS = 7;
	static short[] data;

	public short[] getDemoData() {
		if (data == null) {
			short[] d = new short[RATE * 60 * BEATS / BPM];
			Random rnd = new Random(BPM);
			for (int i = 0; i < d.length; i++) {
				// two Doppler bursts a beat: 80 ms gliding 320 to 220 Hz, then a softer 60 ms one 150 ms later
				double t = (double) (i * BEATS % d.length) / BEATS / RATE;
				double env = burst(t, 0, 0.08) + 0.6 * burst(t, 0.15, 0.06);
				double a = t < 0.15 ? t : t - 0.15;
				double tone = Math.sin(2 * Math.PI * (320 * a - 625 * a * a)) + 0.4 * (rnd.nextDouble() - 0.5);
				d[i] = (short) (12000 * env * tone + 300 * (rnd.nextDouble() - 0.5));
			}
			data = d;
		}
		return data;
	}

	// a sin² envelope of the given length starting at start (seconds)
	private static double burst(double t, double start, double len) {
		t -= start;
		return t < 0 || t > len ? 0 : Math.pow(Math.sin(Math.PI * t / len), 2);
	}
}
