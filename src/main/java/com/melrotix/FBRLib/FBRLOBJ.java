package com.melrotix.FBRLib;

public class FBRLOBJ {

	// for local function private methods
	private final static long FBRL_VERSION = 0x01000002;	//	Version Numbers ,major.minor.bn
	private final static short FBRL_SAMPLE_RATE = 500;			// the sample rate for FBRL
	static final short FBRL_AUDIO_RATE	= 8000;			// the sample rate of input audio. it's the parameters from coder. 
				// so we must support the sample rate 
	private final static short FBRL_SAMPLE_BUF_LEN = 1500;	// the length of sample buffer
	/**
	 * 300 - 40 + 1 bins; bin i stands for 40 + i bpm.
	 */
	private final static short FBRL_BR_CALC_LEN = 261;	// the number of beat rates checked, FBRL_CALC_LLMT..FBRL_CALC_HLMT
	private final static short FBRL_BRCALC_RATE	= 2;			// the rate of beat rate calc
	private final static short FBRL_SCORR_AMPLE_MIN = 20;	
	private final static short FBRL_SCORR_WIDTH_NOR = 60;	
	private final static short FBRL_SCORR_WIDTH_MAX = 80;	
	private final static short FBRL_SCORR_NORMALIZE = 0x100;
	private final static short MAX_DAUDIO = 32767;

	// the measure of fetal beat rate
	static final short  FBRL_BR_INVALID = -1;

	// the limit of fetal beat rate
	static final short  FBRL_FET_HLMT = 240;					//	the highest of fetal beat rate. 
	private final static short  FBRL_FET_HNOR =	 170;				//	the very normal highest of fetal beat rate. 
	private final static short	FBRL_FET_LNOR = 100;				//	the very normal lowest of fetal beat rate. 
	static final short  FBRL_FET_LLMT = 60;					//	the lowest of fetal beat rate. 
	static final short  FBRL_CALC_HLMT = 300;					//	the highest of fetal beat rate that can be processed. 
	static final short  FBRL_CALC_LLMT = 40;					//	the lowest of fetal beat rate that can be processed. 
	// the limit of adult beat rate
	static final short  FBRL_ADU_HLMT =	280;				//	the highest of adult beat rate. 
	private final static short	FBRL_ADU_HNOR =	130;				//	the very normal highest of adult beat rate. 
	private final static short	FBRL_ADU_LNOR =	60;				//	the very normal lowest of adult beat rate. 
	static final short  FBRL_ADU_LLMT =	50;				//	the lowest of adult  beat rate. 
	
	// the state machine of the object 
	private final static byte	FBRL_SM_INIT = 0;
	private final static byte	FBRL_SM_RESET =	1;
	private final static byte	FBRL_SM_USER = 2;

	// the type of the beat object 
	static final byte	FBRL_BT_FETAL =	0;	// the object is working on detect the beat rate of fetal
	static final byte	FBRL_BT_ADULT =	1;	// the object is working on detect the beat rate of adult 
	static final byte	FBRL_BT_NUMBER =	2;	// the number of the type of beat rate  
	
	// the state of the beat object 
	static final byte	FBRL_ST_BR_DETECT =0;	// the object is calculate the beat rate 
	static final byte	FBRL_ST_BR_INVALID=1;	// the object can't detect the stable beat rate. 
	static final byte	FBRL_ST_BR_UNSTABLE=2; // the object can't detect the precision beat rate
	static final byte	FBRL_ST_BR_OK =	3;	// the object detected the beat rate 

	// type of the preprocession
	class FBRL_PREPROC {
		public FBRL_PREPROC() {
			point = 0;
			number = 0;
		}
		int resample;
		int avg;
		int point;
		int number;
		short last;
		// data buffer
		short buf[]= new short[FBRL_SAMPLE_BUF_LEN];
	}
	
	class FBRL_ANALYS {
		private static final short PEAK_BUF_LEN = 16;
		private static final short BR_BUF_LEN = 4;

		public FBRL_ANALYS() {
			// init the lag (in samples) of every beat rate
			int i = 0;
			int j = FBRL_CALC_LLMT;
			while (j <= FBRL_CALC_HLMT) {
				// Lag in 500 Hz samples for 40 + i bpm: index 0 gives 30000/40 = 750, index 260
				// gives 30000/300 = 100.
				brM[i++] = 60 * FBRL_SAMPLE_RATE / j;
				j++;
			}
		}

		// the state of the beat object 
		private final static byte ANY_START = 2;
		/**
		 * These share the values 2 and 3 with FBRL_ST_BR_UNSTABLE and FBRL_ST_BR_OK, so the state
		 * handed to callers reads as those.
		 */
		private final static byte	ANY_STABLE = 3;
		
		double coeff;
		int lmtLow;
		int lmtHigh;
		int normalHigh;
		int normalLow;

		int sm;
		
		// peak manage
		int peakPoint;
		int peakNum;

		// beat rate
		int beatRate;
		int brPoint;
		int brNumber;

		// beat rate average
		long avgBeatRate;
		long avgCount;
		long avgBRSum;

		int unstableTicks;
		int invalidTicks;
		int peakAvg;

		int [] peakBuf = new int [PEAK_BUF_LEN];
		short [] brBuf = new short [BR_BUF_LEN];

		/**
		 * Each product is at most 32767 squared and fits an int.
		 */
		private double BR_SelfCorrelation(short[] x, int N, int m, double coeff) {
			int SCStop = N - m;
			double corr = 0;
			for (int i = 0; i < SCStop; i++)
				corr += x[i] * x[i + m];
			// The divisor is the term count N - m with m scaled by coeff: with coeff 0.8 and m =
			// 750 it is 900 instead of 750, so long lags (low rates) are damped more than short
			// ones.
			return corr / (N - m * coeff);
		}

		// filter
		private short[] SCBuf = new short[FBRL_BR_CALC_LEN];
		private int[] brM = new int[FBRL_BR_CALC_LEN];

		private int BR_SCorr_Filter() {
			short[] buf = new short[FBRL_BR_CALC_LEN];
			int i, j, k;
			int brMax;

			// Three-tap moving average over neighbouring rates, repeating the edge bin at both
			// ends.
			for (i = 0; i < FBRL_BR_CALC_LEN; i++) {
				k = SCBuf[i];
				j = i - 1;
				if (j < 0)
					j = 0;
				k += SCBuf[j];
				j = i + 1;
				if (j >= FBRL_BR_CALC_LEN)
					j = FBRL_BR_CALC_LEN - 1;
				k += SCBuf[j];
				buf[i] = (short)(k / 3);
			}
			j = brMax = 0;
			// Strict comparison keeps the lowest index on ties; an all-zero buffer gives 0.
			for (i = 0; i < FBRL_BR_CALC_LEN; i++) {
				if (j < buf[i]) {
					j = buf[i];
					brMax = i;
				}
				SCBuf[i] = buf[i];
			}
			return brMax;
		}

		private int BR_SCorr_Normalize(short[] buf) {
			int m, brMax;
			double sc, max, min, valTmp;
			long avg, aLow, aNor;
			int N = FBRL_SAMPLE_BUF_LEN;
			double[] sctmp = new double[FBRL_BR_CALC_LEN];

			brMax = 0;
			int ndx = 0;
			m = brM [ndx++];
			sc = BR_SelfCorrelation(buf, N, m, coeff);

			max = min = sc;
			sctmp[ndx - 1] = sc;
			while (ndx < FBRL_BR_CALC_LEN) {
				// Lags are truncated by integer division, so neighbouring rates can share one lag
				// (30000/299 and 30000/300 are both 100); the previous correlation is reused then.
				if (brM [ndx - 1] != brM [ndx]) { // recalculate only when the lag changes
					m = brM [ndx];
					sc = BR_SelfCorrelation(buf, N, m, coeff);
				}
				ndx++;
				if (min > sc) min = sc;
				if (max < sc) {
					max = sc;
					// update beat 
					brMax = ndx - 1;
				}
				sctmp[ndx - 1] = sc;
			}
			// Scales the correlation range to about 256 steps; aNor is at least 1 so a flat
			// correlation does not divide by zero.
			aNor = (long) (max - min) / FBRL_SCORR_NORMALIZE;
			if (aNor <= 0L) aNor = 1L;
			// normalize
			long sum = 0;
			for (ndx = 0; ndx < FBRL_BR_CALC_LEN; ndx++) {
				sc = sctmp[ndx] - min;
				valTmp = sc/aNor;
				sum = (long) (sum + valTmp);
				sctmp[ndx] = valTmp;
			}
			
			avg = sum/FBRL_BR_CALC_LEN;
			// Threshold halfway between average and peak; only bins above it stay nonzero.
			aLow = (long) (sctmp[brMax] - avg) / 2;		// normalize

			// normalize
			for (ndx = 0; ndx < FBRL_BR_CALC_LEN; ndx++) {
				short daTmp = (short) sctmp[ndx];
				daTmp = (short) (daTmp - (avg + aLow));
				if (daTmp <= 0)
					daTmp = 0;
				SCBuf[ndx] = daTmp;
			}

			return this.BR_SCorr_Filter();
		}

		private int BR_Max_Analysis(int brMax, int stableMax) {
			int frange = 15;
			int valFilter = FBRL_SCORR_AMPLE_MIN;
			int maxSC = SCBuf[brMax];
			int tmpMax = maxSC/2;
			
			// Index 0 (40 bpm) is below lmtLow for both types, so 0 serves as the no-peak result.
			if (brMax < lmtLow || brMax > lmtHigh) {
				if (stableMax > 0) {
					int stmp = stableMax;
					// stableMax averages accepted indices, at most lmtHigh (200 fetal, 240 adult),
					// so stableMax + 15 stays inside the 261 bins.
					int val = SCBuf[stmp];
					// search the beat rate in range beside the stable beat rate
					for (int i = Math.max(stableMax - frange, 0); i <= stableMax + frange; i++) {
						if (SCBuf[i] > val) {
							val = SCBuf[i];
							stmp = i;
						}
					}
					if (SCBuf[stmp] > valFilter)  {
						brMax = stmp;
					} else {
						brMax = 0;
					}
				} else
					brMax = 0;
			} else {
				if (maxSC < valFilter) {
					brMax = 0;
				} else if (stableMax <= 0) {
					// Count contiguous nonzero bins on each side of the peak; a lobe lopsided by
					// more than 60 bins or wider than 80 in total is rejected.
					int fLow = 0;
					int fHigh = 0;
					for (int i = brMax - 1; i > 0; i--) {
						if (SCBuf[i] > 0)
							fLow++;
						else
							break;
					}
					for (int i = brMax + 1; i < FBRL_BR_CALC_LEN; i++) {
						if (SCBuf[i] > 0)
							fHigh++;
						else
							break;
					}
					int fDiff = fHigh - fLow;
					if (fDiff < 0)
						fDiff = -fDiff;
					if (fDiff > FBRL_SCORR_WIDTH_NOR || (fHigh + fLow) > FBRL_SCORR_WIDTH_MAX) {
						brMax = 0;
					}
				} else { // analysis the precision beat rate
					if ((brMax - frange) <= stableMax || (brMax + frange) >= stableMax) {
						int stmp = stableMax;
						int val = SCBuf[stmp];

						for (int i = stableMax; i <= stableMax + frange; i++) {
							if (SCBuf[i] > val) {
								val = SCBuf[i];
								stmp = i;
							}
						}

						for (int i = stableMax - 1; i >= stableMax - frange && i >= 0; i--) {
							if (SCBuf[i] > val) {
								val = SCBuf[i];
								stmp = i;
							}
						}
						// The strongest bin within 15 of the stable rate wins if it reaches half
						// the peak height.
						if (SCBuf[stmp] >= tmpMax) {
							brMax = stmp;
						}
					}
				}
			}
			// add the beat rate to peak buf
			peakBuf[peakPoint++] = brMax;
			// Every result, including 0 for a rejected block, enters the 16-entry ring.
			if (peakPoint >= PEAK_BUF_LEN)
				peakPoint = 0;
			if (peakNum < PEAK_BUF_LEN)
				peakNum++;
			return brMax;
		}

		/**
		 * Sorts the stored peaks, groups runs whose neighbours differ by at most 8 and takes the
		 * largest group whose mean is in lmtLow..lmtHigh. It needs 11 members inside the normal
		 * range and 14 outside, so it cannot succeed before 11 blocks are stored.
		 */
		private int BR_SCBuf_Analysis() {
			int[] tmpBuf = new int[PEAK_BUF_LEN];
			int n = peakNum;
			// copy the peak buf
			for (int i = 0; i < n; i++)
				tmpBuf[i] = peakBuf[i];
			n--;
			// sort the data
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < n - i; j++) {
					if (tmpBuf[j] > tmpBuf[j + 1]) {
						int tmp = tmpBuf[j];
						tmpBuf[j] = tmpBuf[j + 1];
						tmpBuf[j + 1] = tmp;
					}
				}
			}

			// caclulate the most stabile beat rate

			n = peakNum;
			int brMax;
			int count = 1;
			int maxVal = tmpBuf[0];
			int maxCount = 0;
			brMax = maxVal;
			int maxTmp = 0;
			for (int i = 1; i <= n; i++) {
				// A value far above any index closes the last group.
				int val = (i < n) ? tmpBuf[i] : 10000;		// max after the last peak, for easy calc
				// Each value is compared with its predecessor, so one group can span more than 8
				// in total.
				if ((val - maxVal) <= 8) {
					count++;
					brMax += val;
				} else {
					brMax = brMax/count;
					if (brMax >= lmtLow && brMax <= lmtHigh) {
						// On equal counts the lower group is kept. Zeros from rejected blocks
						// average 0 and are never chosen.
						if (maxCount < count) {
							maxTmp = brMax;
							maxCount = count;
						}
					}
					brMax =val;
					count = 1;
				}
				maxVal = val;
			}
			brMax = 0;
			if (maxTmp > normalLow && maxTmp < normalHigh) {
				if (maxCount >= 11)	
					brMax = maxTmp;
			} else {
				if (maxCount >= 14)
					brMax = maxTmp;
			}
			return brMax;
		}

		/**
		 * Clears both tick counters and reports the mean of up to 4 indices plus 40; e.g. 80, 82,
		 * 81, 81 give 81 + 40 = 121 bpm.
		 */
		private void BR_Add_Valid_BeatRate(int brMax) {
			invalidTicks = unstableTicks = 0;
			brBuf[brPoint] = (short)brMax;
			brPoint++;
			if (brPoint >= BR_BUF_LEN)
				brPoint = 0;
			if (brNumber < BR_BUF_LEN)
				brNumber++;
			int brSum = 0;

			for (int i = 0; i < brNumber; i++)
				brSum += brBuf[i];

			brSum = brSum/brNumber;
			peakAvg = brSum;
			beatRate = brSum + FBRL_CALC_LLMT;

			avgBRSum += beatRate;
			avgCount++;
			if (avgCount > 0L)
				avgBeatRate = avgBRSum/avgCount;
		}

		private byte BR_Analysis_Continue(int brMax) {
			byte type = ANY_STABLE;
			int ti = BR_Max_Analysis(brMax, peakAvg);
			if (ti > 0) {
				// An outlier counts as unstable without clearing any counter; at two blocks per
				// second 12 ticks take 6 s.
				if (ti < lmtLow || ti > lmtHigh 
						|| ti < (peakAvg - 15) || ti > (peakAvg + 15)) {
					unstableTicks++;
					if (unstableTicks >= 12)
						type = FBRL_ST_BR_INVALID;
					else
						type = ANY_START;
				} else {					// the beat rate is stabile
					BR_Add_Valid_BeatRate(ti);
				}
			}else {
				// A rejected block continues from the unstable count, so mixed failures reach the
				// limit of 6 (3 s) sooner.
				if (invalidTicks < unstableTicks)
					invalidTicks = unstableTicks;
				invalidTicks++;
				if (invalidTicks >= 6)
					type = FBRL_ST_BR_INVALID;
				else
					type = ANY_START;
			}
			return type;
		}
		
		private byte BR_Analysis_Start(int brMax) {
			byte type = FBRL_ST_BR_DETECT;

			// if the last peaks are all close to the new one, take it as the beat rate
			int ti = BR_Max_Analysis(brMax, 0);
			int stabile = 6;
			if (peakNum >= stabile) {
				int i = 1;

				while (i < stabile) {
					// peakPoint was already advanced past the peak just stored, so i = 1 is ti
					// itself and the loop compares ti with the four peaks before it; all five must
					// lie within 10 bpm of ti.
					int tindex =  peakPoint - i;
					if (tindex < 0)	
						tindex += PEAK_BUF_LEN;
					int tmpbs = peakBuf[tindex] ;
					if (tmpbs > ti + 10 || tmpbs < ti - 10)
						break;
					i++;
				}
				if (i >= stabile && ti <= normalHigh && ti >= normalLow) {
					BR_Add_Valid_BeatRate(ti);
					type = ANY_STABLE;
				} else {
					// ok, let's figure out the "real" result by comparing
					// all the peaks we have so far.
					int x = BR_SCBuf_Analysis();
					if (x > 0) {
						BR_Add_Valid_BeatRate(x);
						type = ANY_STABLE;
					}
				}
			}
			return type;
		}

		/**
		 * BR_SCorr_Reset() - resets the beat-rate calculation system
		 */
		public void BR_SCorr_Reset(byte beatType) {

			// the limits are indexes into SCBuf, i.e. the beat rate minus FBRL_CALC_LLMT
			switch (beatType) {
				case FBRL_BT_FETAL :				// the Fetal
					coeff = 0.8;
					// Fetal 60..240 bpm becomes bins 20..200.
					lmtHigh = FBRL_FET_HLMT - FBRL_CALC_LLMT;		//	the highest of fetal beat rate. 
					lmtLow = FBRL_FET_LLMT - FBRL_CALC_LLMT;		//	the lowest of fetal beat rate. 
					normalHigh = FBRL_FET_HNOR - FBRL_CALC_LLMT;
					normalLow = FBRL_FET_LNOR - FBRL_CALC_LLMT;
					break;
				case FBRL_BT_ADULT :				// the Adult beat type
					coeff = 1;			
					lmtHigh = FBRL_ADU_HLMT - FBRL_CALC_LLMT;		//	the highest of adult beat rate. 
					lmtLow = FBRL_ADU_LLMT - FBRL_CALC_LLMT;		//	the lowest of adult  beat rate. 
					normalHigh = FBRL_ADU_HNOR - FBRL_CALC_LLMT;
					normalLow = FBRL_ADU_LNOR - FBRL_CALC_LLMT;
					break;
				// Unknown types use the fetal limits.
				default:
					coeff = 0.8;
					lmtHigh = FBRL_FET_HLMT - FBRL_CALC_LLMT;		//	the highest of fetal beat rate. 
					lmtLow = FBRL_FET_LLMT - FBRL_CALC_LLMT;		//	the lowest of fetal beat rate. 
					normalHigh = FBRL_FET_HNOR - FBRL_CALC_LLMT;
					normalLow = FBRL_FET_LNOR - FBRL_CALC_LLMT;
					break;
			}
			
			peakAvg = peakPoint = peakNum = 0;

			beatRate = FBRL_BR_INVALID;

			brNumber = brPoint = 0;

			avgBeatRate = FBRL_BR_INVALID;
			avgCount = avgBRSum = 0L;

			sm  = ANY_START;				// next analysis
		}

		/**
		 * BR_SCorr_Process() - takes a block of 1500 samples and updates the beat rate.
		 */
		 public  byte BR_SCorr_Process(short sampleBuf[], byte beatType) {
			int brPulseMax = BR_SCorr_Normalize(sampleBuf);
			byte state = 0;

			switch (sm) {
				case ANY_STABLE:					// has calced the beat rate
					state = BR_Analysis_Continue(brPulseMax);
					// Reset returns sm to ANY_START and sets both rates back to FBRL_BR_INVALID
					// until a rate is found again.
					if (state == FBRL_ST_BR_INVALID) { // if the beat rate is invalid we need reset
						this.BR_SCorr_Reset(beatType);
					}
					break;
				case ANY_START:					// analysis the beat rate
				default:
					state = BR_Analysis_Start(brPulseMax);
					if (state == ANY_STABLE)	// has calc out the beat rate
						sm = ANY_STABLE;
					else
						sm = ANY_START;
			}
			return state;
		}
	}

	// manage the pulse out
	class FBRL_BRPROC {
		int pulseCycle = 50000;
		int pulseTicks = 0;
		boolean pulse = false;
		
		int sm;
		
		public FBRL_BRPROC() {
			sm = FBRL_SM_USER;
		}

		private void BR_Pulse_Update(byte state, int brVal) {
			switch (state) {
				// The states BR_SCorr_Process returns.
				case FBRL_ANALYS.ANY_START:
					pulse = false;
					break;
				case FBRL_ANALYS.ANY_STABLE:
					// Period in 500 Hz ticks: 120 bpm gives 30000/120 = 250. FBRL_BR_INVALID
					// leaves the cycle unchanged.
					if (brVal >= FBRL_CALC_LLMT)
						pulseCycle = 60 * FBRL_SAMPLE_RATE / brVal;
					break;
				default:
					pulseCycle = 50000;
					pulseTicks = 0;
					pulse = false;
					break;
			}
		}
		
		private void BR_Pulse_Process(byte state) {
			switch (sm) {
				// After init sets sm to 0, the default branch leads here on
				// the next call.
				case FBRL_SM_RESET:
					pulseCycle = 50000;
					pulseTicks = 0;
					pulse = false;
					sm = FBRL_SM_USER;
					break;
				case FBRL_SM_USER:
					if (state == FBRL_ANALYS.ANY_STABLE) {
						pulseTicks++;
						if (pulseTicks >= pulseCycle) {
							pulseTicks = 0;
							pulse = true;
						}
					} else {
						pulse = false;
						pulseTicks = 0;
					}
					break;
				default:
					sm = FBRL_SM_RESET;
					break;
			}
		}
	}
	
	// create the private instance
	private FBRL_PREPROC pre = new FBRL_PREPROC(); 
	private FBRL_ANALYS any = new FBRL_ANALYS();
	private FBRL_BRPROC brp = new FBRL_BRPROC();

	private byte beatType;							// beat rate process object type 
	private byte state;
	
	// state machine
	private byte sm = FBRL_SM_INIT;						// state machine, call reset before use

	//	private function
	/*
	 * Function: Copy_RingQue_2Buf
	 * Input:
	 *	*pRQ: Address of Ring-Queue buf,short 
	 *	headRQ: Header of RQ
	 *	lenRQ: Length of RQ
	 *	*pBuf: Address of buffer to hold data,short
	 *	length: number of data to copy from RQ to Buf
	 * return:
	 *	the ture number copied from RQ
	 * Describe:
	 * 	This function helps to copy data from the Ring Queue to the buffer
	 */
	private int Copy_RingQue_2Buf(short pRQ[], int headRQ, int lenRQ, short pBuf[], int length){
		for (int i=0; i<length; i++)	{
			pBuf[i] = pRQ[headRQ];
			if(++headRQ >= lenRQ)	
				headRQ = 0;
		}
		return length;
	}

	
	/*
	 * Function: LowPassFilter
	 * Input:
	 *	Dat: Data to Filter
	 * LastDat: Last filtered data
	 * return:
	 *	the new filtered data,int
	 * Describe:
	 * 	the low pass filter use the Coeff F_0275 defaultly
	 */
	private static final double	F_0275	= 0.00392699081698625;
	private int LowPassFilter(int Dat,int LastDat){
  		// First-order low pass y += k(x - y) with k about 1/255, clamped to 0..32767 to fit the
  		// short buffers.
  		int Value = LastDat + (int)(F_0275*(Dat-LastDat));
  		if		(Value < 0)         
			Value = 0;
  		else if	(Value > MAX_DAUDIO)   
			Value = MAX_DAUDIO;

  		return Value;	
	}


// BeatRate Public Function
	/*
	 * Function: Object running
	 * Input:
	 *	audioIn: Single sample of audio input
	 * return:
	 *	true if a new beat rate is calculated or the object was reset
	 * Describe:
	 * 	The function will add the audio to sample buffer, and if the buffer is filled the function 
	 *  will call BR_SCorr_Process() to calculate the new beat rate. 
	 */
	public boolean FBRL_Object_Running(short audioIn){
		boolean isUpdate = false;
		// use the magnitude of the sample
		int audio;
		// audio is an int, so -32768 becomes 32768 and the filter clamps it.
		if (audioIn < 0)
			audio = -audioIn;
		else
			audio = audioIn;
 
		switch (sm) {
			case FBRL_SM_USER:			
				audio = LowPassFilter(audio,pre.last);		// low pass filter 
				pre.last = (short) audio;
				pre.avg += audio;
				// 8000 / 500 = 16 filtered audio samples are averaged into one stored sample.
				pre.resample++;
				// if the sample don't added the sample need re sample
				if (pre.resample < (FBRL_AUDIO_RATE/FBRL_SAMPLE_RATE)) 		// audio rate ---->FBRL_SAMPLE_RATE
					return isUpdate;
	
				pre.avg /= pre.resample;
			 	audio = pre.avg;								// resample at 500 Hz
				pre.avg = 0;
				pre.resample = 0;

				pre.buf[pre.point] = (short) audio;
				if	(++pre.point >= FBRL_SAMPLE_BUF_LEN)  
					pre.point = 0;
				if (++pre.number >= FBRL_SAMPLE_BUF_LEN) { // is 3s sample collected
					short dat[]= new short[FBRL_SAMPLE_BUF_LEN];
					// pre.point holds the oldest sample once the ring is full, so dat is in time
					// order.
					this.Copy_RingQue_2Buf(pre.buf, pre.point, FBRL_SAMPLE_BUF_LEN, dat, FBRL_SAMPLE_BUF_LEN);
					state = any.BR_SCorr_Process(dat,beatType);
					brp.BR_Pulse_Update(state,any.beatRate);
					// Keeps 1250 of 1500 counted, so the next calculation follows 250 new samples
					// (0.5 s); successive 3 s windows overlap by 2.5 s.
					pre.number = FBRL_SAMPLE_BUF_LEN - FBRL_SAMPLE_RATE/FBRL_BRCALC_RATE;	// calc again after the next new samples
					isUpdate = true;
				}
				// Runs once per stored sample, so pulse ticks count at 500 Hz using the last
				// calculated state.
				brp.BR_Pulse_Process(state);
				break;
			case FBRL_SM_RESET:
				// The first sample after reset only seeds the filter; the call still returns true.
				pre.last = (short) audio;
				pre.resample = pre.avg = pre.point = pre.number = 0;
				state = FBRL_ST_BR_DETECT;
				any.BR_SCorr_Reset(beatType);
				isUpdate = true;
				sm = FBRL_SM_USER;
				break;
			// The first call only sets up and drops its sample; the zeroed sub-machines take their
			// start and default branches.
			case FBRL_SM_INIT:
			default:
				any.sm = 0;
				brp.sm = 0;
				beatType = FBRL_BT_FETAL;
				sm = FBRL_SM_RESET;
				break;
		}

		return isUpdate;
	}

	/*
	 * Function: Object_Version
	 * Input:
	 *	none
	 * return:
	 *	the version of the object.
	 * Describe:
	 * 
	 */
	public long FBRL_Object_Version(){
		return FBRL_VERSION;
	}
	
	/*
	 * Function: Set Bea Rate type
	 * Input:
	 *	newBeatType new beat type, the type define as follows: 
	 *	0 the object is working on get the beat rate of Fetal
	 *	1 the object is working on get the beat rate of Adult
	 * return:
	 *	true last type is not the same as new
	 *	false last type is the same as new or the type is unknown
	 * Describe: if the type changed the object is reset
	 */
	public boolean FBRL_Set_BeatType(byte newBeatType){
		boolean update = false;
		// Unknown types return false without a reset.
		switch (newBeatType) {
			case FBRL_BT_FETAL :            
			case FBRL_BT_ADULT :
				if (beatType == newBeatType)
					break;
				beatType = newBeatType;
				update = FBRL_Object_Reset();
				break;
		}
		return update;
	}

	/*
	 * Function: Get Beat rate
	 * Input:
	 * return:
	 *	the current beat rate, FBRL_BR_INVALID if there is none
	 * Describe:
	 */
	public int FBRL_Get_BeatRate(){
		return any.beatRate;
	}
	
	/*
	 * Function: Get average Beat rate
	 * Input:
	 * return:
	 *	the average of the beat rates since the last reset, FBRL_BR_INVALID if there is none
	 * Describe:
	 */
	public int FBRL_Get_AvgBeatRate(){
		return (int)any.avgBeatRate;
	}


	/*
	 * Function: Get state
	 * Input:
	 * return:
	 *	the state of FBRL instance
	 * Describe:
	 */
	public byte FBRL_Get_State(){
		return state;
	}

	
	/*
	 * Function: Get pulse
	 * Input:
	 * return:
	 *	true if a beat pulse is out since the last call
	 * Describe: the pulse is cleared by this call
	 */
	public boolean FBRL_Get_BeatPulse(){
		// Reading clears the flag, so each pulse is reported once.
		boolean p = brp.pulse;
		brp.pulse = false;
		return p;
	}

	/*
	 * Function: Object_Reset
	 * Input:
	 * return:
	 *	always true
	 * Describe:
	 * 	the next call of FBRL_Object_Running resets the system
	 */
	public boolean FBRL_Object_Reset(){
		// Moving straight to reset skips init, so a type set before the first sample is kept.
		sm = FBRL_SM_RESET;
		// Getters return FBRL_BR_INVALID at once; the sample buffers are cleared on the next
		// FBRL_Object_Running call.
		any.BR_SCorr_Reset(beatType);
		return true;
	}

	// JNIFBRLib's calls, as WaveView and MainActivity make them
	public boolean Init(byte type) { FBRL_Set_BeatType(type); return FBRL_Object_Reset(); }
	public boolean SetBeatType(byte type) { return FBRL_Set_BeatType(type); }
	public boolean Reset() { return FBRL_Object_Reset(); }
	public boolean Running(short DT) { return FBRL_Object_Running(DT); }
	public int GetBeatRate() { return FBRL_Get_BeatRate(); }
	public boolean GetBeatPulse() { return FBRL_Get_BeatPulse(); }
}
