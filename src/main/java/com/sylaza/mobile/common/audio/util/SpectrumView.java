package com.sylaza.mobile.common.audio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.view.View;

/**
 * 频谱控件：以柱状图显示音频会话的实时频谱
 */
public class SpectrumView extends View {

	/** 采集大小，各设备支持的范围(128-1024)之内 */
	private static final int CAPTURE_SIZE = 512;
	/** 柱数 */
	private static final int BAR_COUNT = 32;

	/** 频谱采集 */
	private Visualizer visualizer;
	/** 各柱的幅度(0-1) */
	private final float[] magnitudes = new float[BAR_COUNT];
	private final Paint paint = new Paint();

	/**
	 * @param context 上下文
	 * @param audioSessionId 音频会话
	 */
	public SpectrumView(Context context, int audioSessionId) {
		super(context);
		paint.setColor(Color.rgb(0x19, 0x76, 0xD2));
		// Capture starts here at construction, not on attach.
		visualizer = new Visualizer(audioSessionId);
		// Must come before setEnabled(true); Visualizer rejects setCaptureSize while enabled.
		visualizer.setCaptureSize(CAPTURE_SIZE);
		// Only FFT data is requested (waveform false, fft true), at half the maximum capture rate.
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
			}

			@Override
			public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
				updateSpectrum(fft);
			}
		}, Visualizer.getMaxCaptureRate() / 2, false, true);
		visualizer.setEnabled(true);
	}

	/**
	 * FFT数据(实部、虚部交替)换算为各柱的幅度
	 */
	private void updateSpectrum(byte[] fft) {
		// fft holds real and imaginary pairs, so 512 bytes give 256 bins.
		int bins = fft.length / 2;
		for (int bar = 0; bar < BAR_COUNT; bar++) {
			// One bin per bar, evenly spread. With 256 bins, bar 5 reads bin 40 and the bins in
			// between are skipped.
			int bin = bar * bins / BAR_COUNT;
			float magnitude = (float) Math.hypot(fft[2 * bin], fft[2 * bin + 1]);
			// Signed byte parts give at most about 181; dividing by 128 and clamping keeps the
			// value within 0-1.
			magnitudes[bar] = Math.min(magnitude / 128f, 1f);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float barWidth = getWidth() / (float) BAR_COUNT;
		for (int bar = 0; bar < BAR_COUNT; bar++) {
			float top = getHeight() * (1 - magnitudes[bar]);
			// A one-pixel inset on each side leaves a two-pixel gap between bars.
			canvas.drawRect(bar * barWidth + 1, top, (bar + 1) * barWidth - 1, getHeight(), paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The null check makes a second detach a no-op.
		if (visualizer != null) {
			visualizer.setEnabled(false);
			visualizer.release();
			visualizer = null;
		}
	}
}
