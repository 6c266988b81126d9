/*
 * A bound service that owns one MediaPlayer and plays one file at a time. Clients reach it only
 * through the MediaIBinder from onBind, and each binder call forwards to a private method here.
 * All clients therefore share the player, the current file, the saved position and the listeners.
 * play reloads the file and starts at a stored position once prepared. pause remembers the
 * position so keepOn can resume, and an optional call-state listener pauses on ringing and can
 * restart after the call.
 */
package com.sylaza.mobile.common.simplemedia.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;

public class SimpleAudioPlayer extends Service{
	private MediaPlayer mediaPlayer;
	private File mediaFile;
	private OnCompletionListener onCompletionListener;
	private OnInterrupedtListener onInterrupedtListener;
	private int position; //停留点
	/**
	 * True from a real pause until keepOn restarts playback or the track completes.
	 */
	private boolean pauseFlg;
	private boolean onPhoneIdlePlay; //是否恢复播放当手机状态更改为空闲时
	private boolean hasOpenPhoneListener;
	private PhoneListener phoneListener; //电话监听
	private boolean phonePaused; //是否因来电暂停

	@Override
	public void onCreate() {
		mediaPlayer = new MediaPlayer();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		Log.i("Test", "服务被销毁！");
		// Unregistering applies only if openPhoneListener ran, since phoneListener is null
		// otherwise.
		if(hasOpenPhoneListener){
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);// 停止监听
		}
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new MediaIBinder();
	}
	
	private final class MediaIBinder extends SAudioPlayer{

		@Override
		public void play() {
			SimpleAudioPlayer.this.play(0);
		}

		@Override
		public void pause() {
			SimpleAudioPlayer.this.pause();
		}
		
		@Override
		public void reset() {
			SimpleAudioPlayer.this.reset();
		}

		@Override
		public void play(int position) {
			SimpleAudioPlayer.this.play(position);
		}

		@Override
		public boolean setFile(File audioFile) {
			return SimpleAudioPlayer.this.setFile(audioFile);
		}

		/**
		 * This always reloads and plays from position, even when the file is unchanged, because
		 * play resets the data source each time.
		 */
		@Override
		public void play(int position, File audioFile) {
			SimpleAudioPlayer.this.setFile(audioFile);
			play(position);
		}

		@Override
		public boolean fileExist() {
			return SimpleAudioPlayer.this.fileExist();
		}

		@Override
		public int getCurrentPosition() {
			return SimpleAudioPlayer.this.getCurrentPosition();
		}
		
		@Override
		public void keepOn(){
			SimpleAudioPlayer.this.keepOn();
		}

		@Override
		public void stop() {
			SimpleAudioPlayer.this.stop();
		}

		@Override
		public void openPhoneListener(boolean onPhoneIdlePlay) {
			SimpleAudioPlayer.this.openPhoneListener(onPhoneIdlePlay);
		}
		
		@Override
		public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
			SimpleAudioPlayer.this.setOnCompletionListener(onCompletionListener);
		}

		@Override
		public int getAudioSessionId() {
			return SimpleAudioPlayer.this.getAudioSessionId();
		}

		@Override
		public void setOnInterruptedListener(OnInterrupedtListener onInterrupedtListener) {
			SimpleAudioPlayer.this.setOnInterruptedListener(onInterrupedtListener);
		}
		
	}
	
	private void setOnInterruptedListener(OnInterrupedtListener onInterrupedtListener) {
		this.onInterrupedtListener = onInterrupedtListener;
	}

	private int getAudioSessionId(){
		return mediaPlayer.getAudioSessionId();
	}
	private int getCurrentPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	private boolean fileExist() {
		return mediaFile.exists();
	}
	
	private boolean setFile(File audioFile) {
		// Returns true when the file equals the one already set, and keeps it. A different file
		// replaces it without touching the player until the next play. The first call compares
		// against null and returns false.
		boolean flg = audioFile.equals(mediaFile);
		if(!flg)
			mediaFile = audioFile;
		return flg;
	}
	private void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}
	
	private void play(int position){
		try {
			// A missing file is skipped silently: the player keeps its previous state and no
			// listener fires.
			if(mediaFile.exists()){
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mediaFile.getAbsolutePath());
				// prepare is synchronous, but its prepared event still goes through the looper, so
				// the listener set afterward starts playback.
				mediaPlayer.prepare();
				// Set before the queued prepared event is handled, so PreparedListener seeks to
				// this value.
				this.position = position;
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						pauseFlg = false;
						if(onInterrupedtListener != null){
							onInterrupedtListener.onInterrupted();
						}
						if(onCompletionListener != null){
							onCompletionListener.onCompletion(mp);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private final class PreparedListener implements OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
			// Position 0 starts at the beginning with no seek; 12000 starts playback and then
			// jumps to 12 s.
			if(position > 0)
				mediaPlayer.seekTo(position);
		}
	}
	
	private void stop(){
		if(onInterrupedtListener != null){
			onInterrupedtListener.onInterrupted();
		}
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
	}
	
	/**
	 * 暂停文件
	 */
	private void pause(){
		// The interrupted listener is told first, even when nothing is playing. The position is
		// saved only when a pause really happens.
		if(onInterrupedtListener != null){
			onInterrupedtListener.onInterrupted();
		}
		if(mediaPlayer.isPlaying()){
			position = getCurrentPosition();
			mediaPlayer.pause();
			pauseFlg = true;
		}
	}
	
	/**
	 * 暂停后继续播放
	 */
	private void keepOn(){
		// Without a preceding pause, such as after completion or before any play, this reloads the
		// file and starts from 0.
		if(pauseFlg){
			mediaPlayer.start();
			pauseFlg = false;
		}else{
			play(0);
		}
	}
	
	/**
	 * 回到起点播放或重新播放
	 */
	private void reset(){
		// While playing, only the position jumps to 0. Otherwise, including while paused, the file
		// is reloaded and played from 0.
		if(mediaPlayer.isPlaying())
			mediaPlayer.seekTo(0);
		else
			play(0);
	}
	
	/**
	 * 开启电话监听
	 */
	private void openPhoneListener(boolean onPhoneIdlePlay){
		// Registers once per service instance; later calls, including their onPhoneIdlePlay value,
		// are ignored.
		if(!hasOpenPhoneListener){
			this.onPhoneIdlePlay = onPhoneIdlePlay;
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneListener = new PhoneListener();
			telMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);// 开始监听事件
			hasOpenPhoneListener = true;
		}
	}
	
	private final class PhoneListener extends PhoneStateListener{
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
	            case TelephonyManager.CALL_STATE_IDLE:
	            	// 只恢复被来电暂停的播放
	            	if(SimpleAudioPlayer.this.onPhoneIdlePlay && phonePaused){
	            		phonePaused = false;
	            		// Reloads the file and seeks to the position saved at ringing, so a call
	            		// at 45 s resumes at 45 s.
	            		play(SimpleAudioPlayer.this.position);
	            	}
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:
	                // Going off-hook does nothing; a call answered while ringing stays paused from
	                // the ringing state.
	                break;
	            case TelephonyManager.CALL_STATE_RINGING:
	                // Only a playing track is paused here, so idle never resumes a track the user
	                // had paused.
	                if (SimpleAudioPlayer.this.mediaPlayer.isPlaying()) {
	                	SimpleAudioPlayer.this.position = SimpleAudioPlayer.this.getCurrentPosition();
	                	SimpleAudioPlayer.this.pause();
	                	phonePaused = true;
	                }
	                break;
	            default:
	                break;
	        }
	    }
	}
	
	public static abstract class OnInterrupedtListener{
		public abstract void onInterrupted();
	}
}
