/*
 * Bound service that owns one AudioPlayerBinder for playback and, for its whole life, listens to
 * call state so that a ringing call stops playback. The listener is registered in onCreate and
 * removed in onDestroy, before the player is released.
 */
package com.sylaza.mobile.common.audio.play;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sylaza.mobile.common.audio.play.impl.AudioPlayerBinder;

/**
 * 音频处理服务类.
 */
public class AudioPlayerService extends Service {
	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		setupPhoneListener();
	}
	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanPhoneListener();
		binder.release();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * Created with the service instance, so it exists before onCreate and onBind run.
	 */
	private AudioPlayerBinder binder = new AudioPlayerBinder();
	/** 来电监听 */
	private PhoneStateListener phoneListener;
	/**
	 * 来电响铃时,停止播放
	 */
	private void setupPhoneListener() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// The listener is stored so cleanPhoneListener can pass the same object.
		telMgr.listen(phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				//来电状态, 停止播放
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					binder.stop();
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}
	private void cleanPhoneListener() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// LISTEN_NONE unregisters the listener from all events.
		telMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}
}
