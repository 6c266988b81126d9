/*
 * The player service hands this binder type to its clients, and the static helpers here bind to
 * and unbind from that service. init starts an asynchronous bind and returns the connection. When
 * the service connects, the connection casts the binder to this type and, if asked, hooks
 * unbinding onto track completion. It then passes the player to the InitListener. The caller keeps
 * the returned connection and passes it to relese with the same context to unbind.
 */
package com.sylaza.mobile.common.simplemedia.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

public abstract class SAudioPlayer extends Binder{

	public abstract void play();
	public abstract void play(int position);
	public abstract void play(int position, File audioFile);
	public abstract void pause();
	public abstract void keepOn();
	public abstract void stop();
	public abstract void reset();
	public abstract boolean setFile(File audioFile);
	public abstract boolean fileExist();
	public abstract int getCurrentPosition();
	public abstract void openPhoneListener(boolean onPhoneIdlePlay);
	@Deprecated
	public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);
	public abstract int getAudioSessionId();
	public abstract void setOnInterruptedListener(SimpleAudioPlayer.OnInterrupedtListener onInterrupedtListener);
	
	/**
	 * Callbacks for a bind started by init. Only onInited is required, and auto-release stays off
	 * unless isAutoRelese is overridden to return true.
	 */
	public static abstract class InitListener{
		public abstract void onInited(SAudioPlayer sap);
		public boolean isAutoRelese(){
			return false;
		}
		public void onReleasing(){}
		
		public void onBindErr(){}
	}
	
	public static final class MediaConnection implements ServiceConnection{
    	InitListener listener;
    	Context context;
    	public MediaConnection(InitListener listener, Context context) {
			this.listener = listener;
			this.context = context;
		}
		
    	@Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because the service's onBind returns a subclass of this type, which
            // arrives unwrapped within the same process.
            SAudioPlayer sap = (SAudioPlayer) service;
            if(listener.isAutoRelese()){
            	//设置自动解绑监听
	            sap.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    			
	    			@Override
	    			public void onCompletion(MediaPlayer mp) {
	    				SAudioPlayer.relese(context, MediaConnection.this);
	    				listener.onReleasing();
	    			}
	    		});
            }
            listener.onInited(sap);
        }
    	
    	@Override
        public void onServiceDisconnected(ComponentName name) {
    		listener.onBindErr();
        }
    }
	
	public static MediaConnection init(Context context, final InitListener listener){
		MediaConnection mediaconn = new MediaConnection(listener, context);
		Intent intent = new Intent(context, SimpleAudioPlayer.class);
		context.bindService(intent, mediaconn, Context.BIND_AUTO_CREATE);
		return mediaconn;
	} 
	public static void relese(Context context, MediaConnection mediaconn){
    	context.unbindService(mediaconn);
    }
}
