package com.sylaza.mobile.common.simplemedia.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 波形控件：以折线显示Visualizer采集的波形
 */
public class VisualizerView extends View {

	/** 采集大小，各设备支持的范围(128-1024)之内 */
	private static final int CAPTURE_SIZE = 512;

	/** 波形数据(8位无符号采样) */
	private byte[] waveform;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public VisualizerView(Context context) {
		super(context);
		paint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
		paint.setStrokeWidth(2f);
	}

	/**
	 * 更新波形
	 * @param bytes 波形数据
	 */
	public void updateVisualizer(byte[] bytes) {
		// Keeps the array as given; onDraw reads it later.
		waveform = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (waveform == null || waveform.length < 2) {
			return;
		}
		// Four floats per segment: 512 samples give 511 segments and 2044 floats.
		float[] points = new float[(waveform.length - 1) * 4];
		for (int i = 0; i < waveform.length - 1; i++) {
			points[i * 4] = getWidth() * i / (float) (waveform.length - 1);
			// 0 maps to the bottom and 255 to the top; 128 is about mid-height.
			points[i * 4 + 1] = getHeight() * (1 - (waveform[i] & 0xFF) / 255f);
			points[i * 4 + 2] = getWidth() * (i + 1) / (float) (waveform.length - 1);
			points[i * 4 + 3] = getHeight() * (1 - (waveform[i + 1] & 0xFF) / 255f);
		}
		canvas.drawLines(points, paint);
	}

	/**
	 * 将控件加入布局，并以Visualizer采集的波形驱动
	 * @param layout 布局
	 * @param view 波形控件
	 * @param visualizer 音频会话的Visualizer
	 * @param heightDip 控件高度(dip)
	 * @param context 上下文
	 */
	public static void setupVisualizerFxAndUi(LinearLayout layout, final VisualizerView view,
			Visualizer visualizer, float heightDip, Context context) {
		// Pixels = dip × density, e.g. 50 dip at density 2 gives 100.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (heightDip * context.getResources().getDisplayMetrics().density)));
		layout.addView(view);
		// Must run while the Visualizer is disabled, because setCaptureSize rejects an enabled
		// one.
		visualizer.setCaptureSize(CAPTURE_SIZE);
		// Requests waveform only. This method never enables the Visualizer; the caller has to.
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
				view.updateVisualizer(bytes);
			}

			@Override
			public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}
}
