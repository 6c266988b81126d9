package com.sylaza.mobile.common.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylaza.mobile.common.screenlock.util.LoginUtil;
import com.sylaza.mobile.common.screenlock.util.RoundUtil;
import com.sylaza.mobile.util.cipher.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图案密码控件
 * <p>手指划过的点依次连接，每点一次；抬起手指时以点的序号(0-8)组成的文本回调OnCompleteListener</p>
 */
public class LocusPassWordView extends View {

	/** 错误图案显示时长(毫秒) */
	private static final long ERROR_DURATION = 1000;

	/** 已连接的点序号 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener onCompleteListener;
	/** 是否显示错误状态 */
	private boolean error;
	/** 手指当前位置 */
	private float moveX, moveY;
	private boolean touching;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			reset();
		}
	};

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 绘制完成监听
	 */
	public interface OnCompleteListener {
		/**
		 * @param password 点序号组成的文本
		 */
		void onComplete(String password);
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/** 每格边长 */
	private float cellSize() {
		// Square grid fitted to the shorter side, e.g. a 300x400 view gives 100-pixel cells.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/** 点半径 */
	private float radius() {
		return cellSize() / 4;
	}

	private float centerX(int index) {
		// Centres the grid. In 300x400, index 4 sits at (150, 200) after a 50-pixel vertical
		// offset.
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (index % 3 + 0.5f);
	}

	private float centerY(int index) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (index / 3 + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels a pending error clear so it can't wipe the new pattern.
			removeCallbacks(clearTask);
			error = false;
			selected.clear();
			touching = true;
			// fall through: 按下的点也要连接
		case MotionEvent.ACTION_MOVE:
			// Each dot joins once, when the finger enters its circle. Dots entered in one event
			// join in index order, not path order.
			for (int i = 0; i < 9; i++) {
				if (!selected.contains(i) && RoundUtil.checkInRound(centerX(i), centerY(i), radius(), x, y)) {
					selected.add(i);
				}
			}
			moveX = x;
			moveY = y;
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// An empty pattern triggers no callback. Digits are single, e.g. the top row then the
			// centre gives "0124".
			if (!selected.isEmpty() && onCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int index : selected) {
					password.append(index);
				}
				onCompleteListener.onComplete(password.toString());
			}
			break;
		default:
			// Other actions, including ACTION_CANCEL, are not consumed and leave the state as it
			// is.
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : Color.rgb(0x19, 0x76, 0xD2);
		paint.setStrokeWidth(radius() / 3);
		paint.setColor(color);
		// Lines are drawn before circles so the dots cover the line ends.
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
		}
		if (touching && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			// The line to the finger is drawn only while touching.
			canvas.drawLine(centerX(last), centerY(last), moveX, moveY, paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(selected.contains(i) ? color : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius(), paint);
		}
	}

	/**
	 * 清除图案
	 */
	public void reset() {
		removeCallbacks(clearTask);
		error = false;
		touching = false;
		selected.clear();
		invalidate();
	}

	/**
	 * 以错误颜色显示图案，稍后清除
	 */
	public void markError() {
		error = true;
		invalidate();
		// Clears after ERROR_DURATION unless a new touch or reset removes clearTask first.
		postDelayed(clearTask, ERROR_DURATION);
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(LoginUtil.passfileName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存密码
	 * @param md5Password 图案的MD5
	 * @param dataParam 解锁后返回的参数
	 */
	public void resetPassWord(String md5Password, String dataParam) {
		// Stores the value as given; verifyPassword compares against MD5.hexDigest of the drawn
		// text, so pass that form. commit writes synchronously.
		getPreferences().edit().putString("password", md5Password)
				.putString("dataParam", dataParam).commit();
	}

	/**
	 * 校验图案
	 * @param password 绘制的点序号文本
	 * @return 与保存的密码一致
	 */
	public boolean verifyPassword(String password) {
		// The lowercase hex MD5 of the digit string is compared with LoginUtil.getPassword.
		return MD5.hexDigest(password).equals(LoginUtil.getPassword(getContext()));
	}

	/**
	 * 清除保存的密码
	 */
	public void removePassWord() {
		LoginUtil.resetPassword(getContext());
	}

}
