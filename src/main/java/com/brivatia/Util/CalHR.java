/*
 * Estimates a fetal or adult heart rate from 16-bit audio. After BSALCore_Init, BSALCore_Exec_Fast
 * takes each 8 kHz sample and keeps the absolute value of every eighth one in a 4000-point ring,
 * which holds 4 s at 1 kHz. Alg_Ample_Proc checks each half-second peak and restarts the pipeline
 * when the sound is lost. Once enough valid periods have passed, the ring is autocorrelated at the
 * lag of each rate from 30 to 300 bpm and its peak is picked. HR_Analysis_Proc locks on after
 * three close readings, and BSAL_Analysis_Routine keeps the beat flag, a 2 s timeout and an
 * eight-value average.
 */
package com.brivatia.Util;

public class CalHR {
	// 算法配置
	static final byte BSAL_TYP_FETAL = 0; // 胎心
	static final byte BSAL_TYP_ADULT = 1; // 成人
	static final int BSAL_SMP_RATE = (8 * 1000); // 音频采样率: Hz
	static final int BSAL_ALG_RATE = 1000; // 算法处理率: Hz
	static final int BSAL_AMP_DET_RATE = 500; // 信号检测频率: Hz
	/**
	 * Evaluates to 500 ticks, which is half a second at 1 kHz; the post-increment checks that use
	 * it fire every 501 ticks.
	 */
	static final int BSAL_SIG_DET_TICKS = (1000 * BSAL_AMP_DET_RATE / BSAL_ALG_RATE); // 信号检测计数值:
																						// Ticks
	static final int BSAL_SIG_AMP_MAX = 20000; // 信号检测最大阈值:
												// 无效信号(大于此信号一般为杂音信号)
	static final int BSAL_SIG_AMP_MIN = 160; // 信号检测最小阈值:
												// 无效信号(小于此信号一般为无信号)
	static final int FLT_NUM = 10;
	static final int AMP_FREQ = 2; // 0.5s
	static final int AVG_SCALE_LEN = (4 * AMP_FREQ);
	static final int AVG_AMP_8SEC_LEN = (8 * AMP_FREQ);
	static final int DIF_STEP = 15;
	static final int BSAL_ACORR_N_MAX_LEN = (BSAL_SMP_RATE / 2);
	static final int BSAL_HR_DW_RANGE = 30; // 心率有效范围下值
	static final int BSAL_FHR_DW_LMT = 60; // 胎心心率有效下限
	static final int BSAL_AHR_DW_LMT = 45; // 成人心率有效下限
	static final int BSAL_HR_UP_RANGE = (300); // 心率有效范围上值
	static final int BSAL_FHR_UP_LMT = 240; // 胎心心率有效上限
	static final int BSAL_AHR_UP_LMT = 280; // 成人心率有效上限
	static final int BSAL_HR_INVALID = ((byte) 0); // 无效心率值
	static final int BSAL_HR_BUF_LEN = 272;
	static final int BSAL_ACORR_NORMALIZE = 256;
	static final boolean YES = true;
	static final boolean NO = false;
	static final int MIN_DT_AUDIO = -32768; // 音频最小值(16位)
	static final int MAX_DT_AUDIO = 32767; // 音频最大值(16位)
	static final int RANGE_DEF = 128;
	static final int RANGE_DW_LMT = 64;
	static final int RANGE_UP_LMT = 512;
	static final int MAX_HR_LMT = 25;
	static final int MIN_HR_LMT = 10;
	static final int HR_BUF_LEN = 271;
	static final int HR_AVG_BUF_LEN = 8;
	static final int HR_ANY_BUF_LEN = (HR_AVG_BUF_LEN);

	/**
	 * Ring of kept samples: point is the next write slot and number stops at capacity, so once the
	 * ring is full, point also marks the oldest value.
	 */
	class RESAMPLE {
		public int ticks = 0; // 重采样计数
		public int point = 0; // 当前保存到数据缓冲点数
		public int number = 0; // 当前重采样缓冲区数据数量
		public short buf[] = new short[BSAL_ACORR_N_MAX_LEN]; // 自相关缓存
	}

	class AMPDISPSCALE {
		double buf[] = new double[AVG_SCALE_LEN]; // 显示比例均值缓冲区
		int scale = 0;
		short range = 0; // 波形显示范围
		short max = 0; // 单位时间波形显示大小(经过幅值映射)
		byte point = 0; // 缓冲点数
		byte number = 0; // 波形数量
		byte ticks = 0; // 定时：迭代次数
	}

	class AMPLEPROC {
		short buf[] = new short[AVG_AMP_8SEC_LEN]; // 均幅值缓冲区
		short point = 0;
		short number = 0; // 参与均幅计算的波形数量
		short avg = 0;
		short max = 0; // 一段时间范围内最大值
		short sampleTicks = 0; // 采样定时计数值
		byte invalidTicks = 0; // 无效次数计数
		byte validTicks = 0; // 有效次数计数
	}

	/**
	 * M maps index i to the period in ms of 30 + i bpm, for example 2000 at index 0 and 200 at
	 * index 270; coff weights the lag in the Autocorrelation divisor.
	 */
	class ACORRPROC {
		short xBuf[] = new short[BSAL_ACORR_N_MAX_LEN]; // 数据样本
		long hrACorr[] = new long[HR_BUF_LEN]; // 自相关函数
		short M[] = new short[HR_BUF_LEN]; // M[n]: 自相关延迟时间(ms)
		short hrACorrLen = 0; // hr_acorr的有效长度
		double coff = 0.8;
	}

	class HRANALYSIS {
		short buf[] = new short[HR_ANY_BUF_LEN]; // 心率回传过来的数据：心率：Hz
		short avg[] = new short[HR_AVG_BUF_LEN]; // 8次均心率缓冲区
		byte point; // 心率缓冲点数(均心率需要的量)
		byte number; // 心率次数(均心率需要的量)
		byte avgPoint; // 被分析过的心率缓存点
		byte avgNumber; // 被分析出来的心率次数
		short timer; // 更新心率定时：长时间未收到声音（默认值：2s）
		short HR; // 原始心率
		short calHR; // cal之后心率
		short avgHR; // 8次均值后心率
		boolean beat; // 心跳检测标记
		short beatTicks; // 心跳定时检测计数
		short beatTickNum; // 每次心跳的定时计数值
		short avgTicks; // 8次均：Ticks值到，进行8次均心率更新
		boolean reCalc; // 小于2次数据进行重算位置
	}

	private byte sBeatType = BSAL_TYP_FETAL; // 可配置：胎心或成人
	AMPDISPSCALE sAmpDispScale = new AMPDISPSCALE();
	AMPLEPROC sAmpleProc = new AMPLEPROC();
	ACORRPROC sACorrProc = new ACORRPROC();
	HRANALYSIS hrAnalysis = new HRANALYSIS();
	RESAMPLE sResample = new RESAMPLE();
	short ampMin = BSAL_SIG_AMP_MIN;
	short ampMax = BSAL_SIG_AMP_MAX;
	/**
	 * Last raw rate from ACorr_Calculate, kept between calculations; it is -10 before the first
	 * calculation and after a short copy.
	 */
	int hr = -10;

	//Exec_Fast
	public boolean BSALCore_Exec_Fast(short data) {
		boolean targetTicks = NO;
		RESAMPLE sReSample = sResample;
		++sReSample.ticks;
		if (sReSample.ticks >= (BSAL_SMP_RATE / BSAL_ALG_RATE)) { // 每次8个数据点取1个点
			sReSample.ticks = 0;

			if (data < 0)
				data = (short) (-data);
			sReSample.buf[sReSample.point++] = data; // Resample_Input' data
			if (sReSample.point >= BSAL_ACORR_N_MAX_LEN)
				sReSample.point = 0;
			if (sReSample.number < BSAL_ACORR_N_MAX_LEN)
				++sReSample.number;

			if (Alg_Ample_Proc(data) == YES) { // .1. 幅值处理, 信号有效时计算心率
				int xLen = Get_ACorr_XBuf_Len();
				int len = Copy_Resamples2_Buf(sReSample,
						Get_ACorr_XBuf_Head(), xLen);
				if (len == xLen) {
					byte type = BSALCfg_Get_Beat_Type();
					hr = ACorr_Calculate(type); // .2. ACorr_Calculate: 自相/ACSIF 心率计算
					BSAL_HR_Analysis(hr, type);
				} else
					hr = -10;
			}

			targetTicks = BSAL_Analysis_Routine(); // BSAL 分析模块
		}
		return targetTicks;
	}

	/**
	 * Returns true only at the end of a half-second period: first when validTicks reaches 8, then
	 * every second period, because it climbs 8, 9, 10 and 10 is set back to 8. With a steady
	 * signal, periods 8, 10, 12 and so on return true.
	 */
	public boolean Alg_Ample_Proc(short data) {
		AMPLEPROC sAmpleProcPt = sAmpleProc;
		AMPDISPSCALE sAmpDispScalePt = sAmpDispScale;
		boolean ret = NO;
		// .1. 最大幅值提取;
		if (data > sAmpleProcPt.max)
			sAmpleProcPt.max = data;
		// .2. 每个检测周期取最大幅值, 长时间无有效信号时重新计算;
		if (sAmpleProcPt.sampleTicks++ >= BSAL_SIG_DET_TICKS) { // 计算一个检测周期的最大信号
			short max = sAmpleProcPt.max;
			sAmpleProcPt.sampleTicks = 0;
			sAmpleProcPt.max = MIN_DT_AUDIO; // 清除信号
			// A weak peak before any valid period restarts everything; after a valid period, it
			// only counts toward the loss limit.
			if (max < ampMin) { // 无效信号
				if (0 == sAmpleProcPt.validTicks) { // 尚未出现有效信号时全部复位
					Resample_Reset();
					Alg_Ample_Reset();
					HR_Analysis_Reset();
					return NO;
				} else {
					sAmpleProcPt.invalidTicks++;
				}
			} else {
				sAmpleProcPt.invalidTicks = 0;
			}

			// .3 无效次数超过限定值判断为丢失心音, 心率越高限定值越小
			int validTicks = 6;
			int hr = BSAL_Get_HR();
			if (hr >= 120) {
				validTicks = 1;
			} else if (hr >= 60) {
				validTicks = 2;
			}
			if (sAmpleProcPt.invalidTicks > validTicks) {
				Resample_Reset();
				Alg_Ample_Reset();
				HR_Analysis_Reset();
				ret = NO;
			} else {
				if (sAmpleProcPt.validTicks < 10) {
					sAmpleProcPt.validTicks++;
				}

				if (sAmpleProcPt.validTicks == (AMP_FREQ * 4)
						|| sAmpleProcPt.validTicks == 10) {
					sAmpleProcPt.validTicks = (AMP_FREQ * 4);
					ret = true;
				}

				Alg_Ample_DisplayScale(sAmpDispScalePt, max);
			}
		}

		return ret;
	}

	/**
	 * Only the counters are cleared; stale samples in buf are overwritten before the next full
	 * copy, which needs number to reach 4000.
	 */
	public void Resample_Reset() {
		RESAMPLE sReSample = sResample;
		sReSample.ticks = 0;
		sReSample.point = 0;
		sReSample.number = 0;

		return;
	}

	/**
	 * Needs range set by Alg_Ample_Init: with its initial value of 0, the scale division throws
	 * ArithmeticException, so BSALCore_Init must run before any sample.
	 */
	public void Alg_Ample_Reset() {
		AMPLEPROC sAmpleProcPt = sAmpleProc;
		AMPDISPSCALE sAmpDispScalePt = sAmpDispScale;
		sAmpleProcPt.max = MIN_DT_AUDIO;
		sAmpleProcPt.sampleTicks = 0; // 采样定时计数值清零
		sAmpleProcPt.invalidTicks = 0; // 清无效计数
		sAmpleProcPt.validTicks = 0;

		sAmpDispScalePt.max = MIN_DT_AUDIO;
		sAmpDispScalePt.ticks = 0;
		sAmpDispScalePt.point = 0;
		sAmpDispScalePt.number = 0;
		sAmpDispScalePt.scale = 65535 / sAmpDispScalePt.range;

		return;
	}

	public void Hr_Analysis_Reset() {
	}

	/**
	 * Every fifth call scales the largest peak to 2 * peak / range, with a floor of 16, and sets
	 * scale to the mean of up to eight such values; a peak of 12800 with range 128 gives 200.
	 */
	private void Alg_Ample_DisplayScale(AMPDISPSCALE sAmpDispScalePt, short ample) {
		int tmp;
		if (ample > sAmpDispScalePt.max)
			sAmpDispScalePt.max = ample;
		if (sAmpDispScalePt.ticks++ >= 4) { // 每5个检测周期更新一次显示比例
			tmp = sAmpDispScalePt.max;
			sAmpDispScalePt.ticks = 0;
			sAmpDispScalePt.max = MIN_DT_AUDIO;
			tmp = (tmp / sAmpDispScalePt.range) << 1;
			if (tmp < 16)
				tmp = 16;
			sAmpDispScalePt.buf[sAmpDispScalePt.point++] = tmp;
			if (sAmpDispScalePt.point >= AVG_SCALE_LEN)
				sAmpDispScalePt.point = 0;
			if (sAmpDispScalePt.number < AVG_SCALE_LEN)
				sAmpDispScalePt.number++;
			tmp = (int) sAmpDispScalePt.buf[0];
			for (int ticks = 1; ticks < sAmpDispScalePt.number; ticks++)
				tmp = (int) (tmp + sAmpDispScalePt.buf[ticks]);
			sAmpDispScalePt.scale = tmp / sAmpDispScalePt.number;
		}
	}

	public void HR_Analysis_Reset() {

		HRANALYSIS pAnalysisPt = hrAnalysis;
		pAnalysisPt.point = 0; // 清空心率缓冲点数
		pAnalysisPt.number = 0;
		pAnalysisPt.avgPoint = 0; // 清均心率缓冲点数
		pAnalysisPt.avgNumber = 0;
		pAnalysisPt.timer = 0; // 清除计算心率时间
		pAnalysisPt.HR = 0; // 清除瞬时心率
		pAnalysisPt.calHR = 0; // 清计校准心率值
		pAnalysisPt.avgHR = 0; // 记录均心率值
		pAnalysisPt.beat = false;
		pAnalysisPt.avgTicks = 0; // 清除8秒定时
		pAnalysisPt.beatTicks = 0; // 清除心跳定时
		pAnalysisPt.beatTickNum = 3000;
		pAnalysisPt.reCalc = YES;
	}
	/**
	 * Ignores rates outside the type's limits (fetal 60..240, adult 45..280), so such readings
	 * neither enter the ring nor restart the 2 s timeout; accepted readings go on to
	 * HR_Analysis_Proc.
	 */
	public void BSAL_HR_Analysis(int hr, byte type) {
		HRANALYSIS pAnalysisPt = hrAnalysis;
		int up_hr = ((type == BSAL_TYP_FETAL) ? BSAL_FHR_UP_LMT
				: BSAL_AHR_UP_LMT), dw_hr = ((type == BSAL_TYP_FETAL) ? BSAL_FHR_DW_LMT
				: BSAL_AHR_DW_LMT);
		if (hr >= dw_hr && hr <= up_hr) {
			pAnalysisPt.buf[pAnalysisPt.point++] = (short) hr; // 信号缓存
			if (pAnalysisPt.point >= HR_ANY_BUF_LEN)
				pAnalysisPt.point = 0;
			if (pAnalysisPt.number < HR_ANY_BUF_LEN)
				pAnalysisPt.number++;
			// .1. 未到设置频率就进行均和并标记刷新时间
			// .2. 如果连续三次心率值容差小于等于十, 生成二次调整时间, 并更新容差
			boolean flag = HR_Analysis_Proc(pAnalysisPt, type);
			if (flag)
				pAnalysisPt.timer = 0;
		}
	}

	/**
	 * Works in two modes, chosen by reCalc. While locking on, it reads slots 0..2: if all are
	 * within 10 of the middle one, their mean is locked, so 138, 142, 145 locks at 141. A bad
	 * first value is dropped and the others shifted down; a bad third value empties the ring. Once
	 * locked, a newest value within 25 of HR refreshes the mean; otherwise the last two values
	 * start a new lock-on.
	 */
	public boolean HR_Analysis_Proc(HRANALYSIS pAnalysis, byte type) {
		boolean ret = YES;
		short hr_buf[] = pAnalysis.buf;
		// 如果第二组数据稳定继续, 否则进行分析
		if (pAnalysis.reCalc) {
			if (pAnalysis.number >= 3) { // 保持三个数才开始处理
				if (hr_buf[2] <= hr_buf[1] + MIN_HR_LMT
						&& hr_buf[2] >= hr_buf[1] - MIN_HR_LMT) {
					if (hr_buf[0] <= hr_buf[1] + MIN_HR_LMT
							&& hr_buf[0] >= hr_buf[1] - MIN_HR_LMT) {
						pAnalysis.calHR = HR_Calibration_Calc(pAnalysis); // 均后预心率
						pAnalysis.beatTickNum = Calc_Beat_TicksNumber(pAnalysis.calHR);
						pAnalysis.reCalc = NO;
						return true; // 取3个均上报
					} else {
						hr_buf[0] = hr_buf[1];
						hr_buf[1] = hr_buf[2];
						ret = NO;
						pAnalysis.number--;
						pAnalysis.point--;
					}

				} else {
					ret = NO;
					pAnalysis.number = 0;
					pAnalysis.point = 0;
				}
			} else
				return NO;
		} else {
			int end = ((pAnalysis.point + HR_ANY_BUF_LEN - 1) % HR_ANY_BUF_LEN);
			if (hr_buf[end] <= pAnalysis.HR + MAX_HR_LMT
					&& hr_buf[end] >= pAnalysis.HR - MAX_HR_LMT) {
				pAnalysis.calHR = HR_Calibration_Calc(pAnalysis); // 均后预心率
				pAnalysis.beatTickNum = Calc_Beat_TicksNumber(pAnalysis.calHR);
			} else {
				short tmp_hr_buf[] = new short[2];
				pAnalysis.reCalc = YES;
				end = ((pAnalysis.point + HR_ANY_BUF_LEN - 2) % HR_ANY_BUF_LEN);
				tmp_hr_buf[0] = hr_buf[end];
				end = ((pAnalysis.point + HR_ANY_BUF_LEN - 1) % HR_ANY_BUF_LEN);
				tmp_hr_buf[1] = hr_buf[end];

				hr_buf[0] = tmp_hr_buf[0];
				hr_buf[1] = tmp_hr_buf[1];
				pAnalysis.number = 2;
				pAnalysis.point = 2;
			}
		}

		return ret;
	}

	/**
	 * Integer mean of the stored readings, up to eight, also saved as HR; 138, 140, 142 gives 140.
	 */
	private short HR_Calibration_Calc(HRANALYSIS pAnalysis) {
		int sum = pAnalysis.buf[0];
		for (int ticks = 1; ticks < pAnalysis.number; ticks++) {
			sum += pAnalysis.buf[ticks];
		}
		pAnalysis.HR = (short) (sum / pAnalysis.number);

		return pAnalysis.HR;
	}

	/**
	 * Beat period in 1 kHz ticks, computed as 60000 / hr, so 140 bpm gives 428; hr is a mean of
	 * in-range readings, at least 45, so it is never 0.
	 */
	private short Calc_Beat_TicksNumber(int hr) {
		return (short) (60 * BSAL_ALG_RATE / hr);
	}

	/**
	 * Called every 1 kHz tick; returns true only on the tick where the eight-value average is
	 * refreshed, one tick in every 501.
	 */
	public boolean BSAL_Analysis_Routine() {
		boolean ret = YES;
		HRANALYSIS pAnalysisPt = hrAnalysis;
		if (false == pAnalysisPt.reCalc) {
			if (pAnalysisPt.timer++ >= 2000) {
				pAnalysisPt.timer = 0;
				HR_Analysis_Reset();
			}
		}

		if (pAnalysisPt.HR > 0) {
			// beat is only set here and is cleared only by HR_Analysis_Reset.
			if (pAnalysisPt.beatTicks++ >= pAnalysisPt.beatTickNum) {
				pAnalysisPt.beat = true;
				pAnalysisPt.beatTicks = 0;
			}
		}

		if (pAnalysisPt.avgTicks++ >= BSAL_SIG_DET_TICKS) {
			pAnalysisPt.avgTicks = 0;
			pAnalysisPt.avgHR = HR_Average_Calc(pAnalysisPt);
		} else {
			ret = NO;
		}

		return ret;
	}

	/**
	 * Pushes calHR into an eight-slot ring and returns the integer mean of the filled slots; with
	 * no locked rate (calHR 0), nothing is pushed and 0 is returned.
	 */
	private short HR_Average_Calc(HRANALYSIS pAnalysis) {
		short outPut = 0;
		int sum;
		if (pAnalysis.calHR != 0) {
			pAnalysis.avg[pAnalysis.avgPoint++] = pAnalysis.calHR;
			if (pAnalysis.avgPoint >= HR_AVG_BUF_LEN)
				pAnalysis.avgPoint = 0;
			if (pAnalysis.avgNumber < HR_AVG_BUF_LEN)
				pAnalysis.avgNumber++;
			sum = pAnalysis.avg[0];
			for (int ticks = 1; ticks < pAnalysis.avgNumber; ticks++)
				sum += pAnalysis.avg[ticks];
			outPut = (short) (sum / pAnalysis.avgNumber);
		}

		return outPut;
	}
	public int BSAL_Get_HR() {
		HRANALYSIS pAnalysis = hrAnalysis;

		return (pAnalysis.calHR);
	}

	public void BSALCfg_Set_Beat_Type(byte type) {
		if (BSAL_TYP_FETAL == type) {
			sBeatType = BSAL_TYP_FETAL;
		} else {
			sBeatType = BSAL_TYP_ADULT;
		}
	}

	public byte BSALCfg_Get_Beat_Type() {
		byte type;

		if (BSAL_TYP_FETAL == sBeatType) {
			type = BSAL_TYP_FETAL;
		} else {
			type = BSAL_TYP_ADULT;
		}

		return type;
	}
	public int getHR(){
		return hr;
	}
	/**
	 * Must run before the first sample, because it sets the display range that Alg_Ample_Reset
	 * divides by and fills the lag table; a range outside 64..512 becomes 128.
	 */
	public void BSALCore_Init(int range, byte type) {
		BSALCfg_Set_Beat_Type(type);
		Alg_Ample_Init(range);
		Resample_Reset();
		ACorr_Init();
		HR_Analysis_Init();

	}

	public void Alg_Ample_Init(int range) {
		AMPDISPSCALE sAmpDispScalePt = sAmpDispScale;

		if (range < RANGE_DW_LMT || range > RANGE_UP_LMT)
			sAmpDispScalePt.range = RANGE_DEF;
		else
			sAmpDispScalePt.range = (short) range;
		sAmpDispScalePt.scale = 65535 / sAmpDispScalePt.range;
		Alg_Ample_Reset();
	}

	public void ACorr_Init() {
		ACORRPROC sACorrProcPt = sACorrProc;
		int i = 0;
		for (int hr = BSAL_HR_DW_RANGE; hr <= BSAL_HR_UP_RANGE; hr++, i++)
			sACorrProcPt.M[i] = (short) (60 * BSAL_ALG_RATE / hr); // 心率对应的自相关延迟时间(ms)
	}

	public void HR_Analysis_Init() {
		HR_Analysis_Reset();
	}

	public short Get_ACorr_XBuf_Len() {
		return BSAL_ACORR_N_MAX_LEN;
	}

	public short[] Get_ACorr_XBuf_Head() {

		ACORRPROC sACorrProcPt = sACorrProc;
		return (sACorrProcPt.xBuf);
	}

	/**
	 * Copies min(number, requestLen) values starting at the write pointer, which in a full ring is
	 * the oldest sample, so pBuf ends up in time order.
	 */
	private int Copy_Resamples2_Buf(RESAMPLE resample, short[] pBuf, int requestLen) {
		int readLen = (resample.number < requestLen) ? resample.number : requestLen;

		int start = 0;
		int ticks = 0;
		int point = resample.point;

		while (ticks < readLen) {
			pBuf[start++] = resample.buf[point++];
			if (point >= BSAL_ACORR_N_MAX_LEN)
				point = 0;
			ticks++;
		}

		return readLen;
	}

	/**
	 * Both types share normalization and 10-point smoothing; adult also runs the difference step,
	 * which writes over tmp_acorr. coff is 1 for fetal and 0.6 for adult, so adult lags get a
	 * larger divisor.
	 */
	public short ACorr_Calculate(int type) {
		ACORRPROC pACorrPt = sACorrProc;
		long tmp_acorr[] = new long[HR_BUF_LEN];
		long sACorrIF[] = new long[HR_BUF_LEN];
		if (type == BSAL_TYP_ADULT)
			pACorrPt.coff = 0.6;
		else
			pACorrPt.coff = 1;
		HR_ACorr_Normalize(pACorrPt, tmp_acorr, HR_BUF_LEN);
		ACorr_Filter(tmp_acorr, sACorrIF, pACorrPt.hrACorrLen);
		if (type == BSAL_TYP_ADULT) { // 成人，使用ACSIF
		ACorr_Difference(sACorrIF, tmp_acorr, pACorrPt.hrACorrLen);
		}
		return (short) ACorr_Calc_HR(type == BSAL_TYP_ADULT ? tmp_acorr : sACorrIF, pACorrPt.hrACorrLen);
	}

	/**
	 * Computes a raw value only at even indices and reuses it at the next odd index, so 136
	 * correlations cover 271 lags. Each output is the value minus the minimum, divided by (max -
	 * min) / 256 with a floor of 1: min 1000 and max 6120 give a step of 20, so 3560 maps to 128.
	 */
	private short HR_ACorr_Normalize(ACORRPROC pACorr, long[] psAcorrIF, int requestLen) {
		short M = 0;
		long acorr = 0;
		long minAcorr = 0, maxAcorr = 0;
		int m;
		short i = 0; // 第i个自相关值
		for (m = BSAL_HR_DW_RANGE; m <= BSAL_HR_UP_RANGE; m++, i++) {
			if ((i & 1) == 0)
				acorr = Autocorrelation(pACorr.xBuf, pACorr.coff,
						pACorr.M[i]);
			if (i == 0) {
				minAcorr = acorr;
				maxAcorr = acorr;
				M = 0;
			} else {
				if (minAcorr > acorr)
					minAcorr = acorr;
				if (maxAcorr < acorr) {
					maxAcorr = acorr;
					M = i;
				}
			}
			pACorr.hrACorr[i] = acorr;
		}
		pACorr.hrACorrLen = i;
		acorr = maxAcorr - minAcorr;
		acorr /= BSAL_ACORR_NORMALIZE; // 归一化处理
		if(acorr <= 0)
			acorr = 1;
		if (requestLen > pACorr.hrACorrLen)
			requestLen = pACorr.hrACorrLen;
		m = 0;
		while (m < requestLen) {
			psAcorrIF[m] = pACorr.hrACorr[m] - minAcorr;
			if (psAcorrIF[m] < 0)
				psAcorrIF[m] = 0;
			else {
				psAcorrIF[m] /= acorr;
			}
			m++;
		}

		return M; // 返回最大自相关值的位置
	}

	/**
	 * Sums x[n] * x[n + M] over the 4000 - M overlapping points and divides by 4000 - M * coff:
	 * for M 2000, the divisor is 2000 with coff 1 and 2800 with coff 0.6.
	 */
	private long Autocorrelation(short sw_tmp[], double coff, short M) {
		int n;
		long acorr = 0;
		for (n = 0; n < BSAL_ACORR_N_MAX_LEN - M; n++)
			acorr += sw_tmp[n] * sw_tmp[n + M]; // 自相关性计算
		acorr = (long) (acorr / (BSAL_ACORR_N_MAX_LEN - M * coff));

		return (acorr); // 返回自相关函数
	}

	/**
	 * Each output is the mean of the ten values ending at its index; near the start, negative
	 * indices fold to 2i - step + 10, so index 0 averages indices 0 to 9.
	 */
	private boolean ACorr_Filter(long[] pAcorr, long[] pDataOut, short acorrLen) {
		long tmp = 0;
		int i;
		int step;

		if (acorrLen < BSAL_HR_BUF_LEN) {
			i = 0;
			while (i < acorrLen) {
				tmp = 0;
				step = 0;
				while (step < FLT_NUM) {
					int end = i - step;
					int start = 0;
					if (end < 0) {
						start = i;
						end += start + FLT_NUM;
					}

					tmp += pAcorr[end];
					step++;
				}
				tmp /= step;
				pDataOut[i] = tmp; // 校准后
				i++;
			}
			return YES;
		}
		return NO;
	}

	/**
	 * Adds the rise over the values 15 lags away on each side, then multiplies by the value
	 * itself, so narrow peaks stand out. Neighbours past either end are reflected: with len 271,
	 * index 5 uses 10 on the left and index 260 uses 266 on the right.
	 */
	private boolean ACorr_Difference(long[] pDataIn, long[] pDataOut,
			short acorrLen) {
		int i;
		if (acorrLen < BSAL_HR_BUF_LEN) {
			i = 0;
			while (i < acorrLen) {
				int step = i - DIF_STEP;
				int start = 0;
				if (step < 0) {
					start = i;
					step += start + DIF_STEP;
				}
				long tmp1 = pDataIn[i] - pDataIn[step];

				step = i + DIF_STEP;
				if (step >= acorrLen) {
					start = acorrLen;
					step = start - (step - start + 1);
				}

				tmp1 += pDataIn[i] - pDataIn[step];
				pDataOut[i] = tmp1 * pDataIn[i];
				i++;
			}

			return YES;
		}
		return NO;
	}

	/**
	 * Returns 30 plus the index of the largest value, taking the first one on ties, so a peak at
	 * index 110 gives 140 bpm; returns 0 when the length check fails.
	 */
	private int ACorr_Calc_HR(long[] pACorr, short acorrLen) {
		int i;
		long maxACorr;
		int M = 0;

		if (acorrLen < BSAL_HR_BUF_LEN) {
			maxACorr = pACorr[0];
			for (i = 1; i < acorrLen; i++) {
				if (maxACorr < pACorr[i]) {
					maxACorr = pACorr[i];
					M = i;
				}
			}
			return (BSAL_HR_DW_RANGE + M);
		} else {
			return 0;
		}
	}

}
