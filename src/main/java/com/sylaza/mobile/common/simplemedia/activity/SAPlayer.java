/*
 * Plays the audio file named by the path extra through the bound player service, shows a
 * visualizer for it, and reports back through a result Intent. The player binder, its connection
 * and the application context are static, so every instance shares them; release clears the
 * binder. Playback can start only once the binder exists: on a first bind inside the onInited
 * callback, otherwise directly in onCreate. Pause, stop or the end of the track then finishes the
 * activity.
 */
package com.sylaza.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.sylaza.mobile.common.simplemedia.media.SAudioPlayer;
import com.sylaza.mobile.common.simplemedia.media.SAudioPlayer.InitListener;
import com.sylaza.mobile.common.simplemedia.media.SAudioPlayer.MediaConnection;
import com.sylaza.mobile.common.simplemedia.media.SimpleAudioPlayer;
import com.sylaza.mobile.common.simplemedia.media.SimpleMediaConstant;
import com.sylaza.mobile.common.simplemedia.media.VisualizerView;

import java.io.File;

public class SAPlayer extends Activity {
	private File audioFile;
	/**
	 * Null until a bind completes, and null again after release; setPlay must not run while it is
	 * null.
	 */
	private static SAudioPlayer sap;
	private static MediaConnection mediaConn;
	private static Context context;
	
	private Visualizer mVisualizer;
    private VisualizerView mVisualizerView;
    private LinearLayout mLayout;
    private Intent data;
	
	private static final float VISUALIZER_HEIGHT_DIP = 100f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        
        context = getApplicationContext();
        
        setContentView(mLayout);
        
        // The result starts as PLAYER_ERR, so leaving without a path, or before playback is wired
        // up, reports an error.
        data = new Intent();
        data.putExtra(SimpleMediaConstant.PLAYER_RS_KEY_MSG, SimpleMediaConstant.PLAYER_ERR);
        setResult(SimpleMediaConstant.PLAYER_RS_CODE, data);
        
        Intent intent = getIntent();
        String path = intent.getStringExtra(SimpleMediaConstant.PLAYER_RQ_KEY_PATH);
        if(null != path){
        	audioFile = new File(path);
        }
        
        if(null != audioFile){
        	// Binding is asynchronous, so setPlay and play wait for onInited, where sap is known
        	// to be set.
        	if(null == sap){
        		mediaConn = SAudioPlayer.init(getApplicationContext(), new InitListener() {
            		
            		@Override
            		public void onInited(SAudioPlayer sap) {
            			SAPlayer.sap = sap;
            			sap.openPhoneListener(true);
            			setPlay();
            			sap.play(0, audioFile);
            		}
            	});
        	}else{
        		setPlay();
        		// setFile returns true when the same file is already loaded: keepOn then resumes
        		// it after a pause or restarts it from 0. A different file plays from the start.
        		if(sap.setFile(audioFile)){
        			sap.keepOn();
        		}else{
        			sap.play();
        		}
        	}
        }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// If sap is null because the bind has not finished, there is nothing to pause, but the
			// connection is still released.
			if (null != sap) {
				sap.pause();
			}
			release();
		} catch (Exception e) {
			//Nothing
		}
		// mVisualizer is null when no path was given or setPlay never ran; the catch absorbs that
		// case.
		try {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
		} catch (Exception e) {
			//Nothing
		}
		super.onDestroy();
	}
	
	/**
	 * Nulls the shared binder so the next launch binds again, then unbinds with the stored
	 * application context, which is the same context init was given.
	 */
	public static void release(){
		try {
			sap = null;
			SAudioPlayer.relese(context, mediaConn);
		} catch (Exception e) {
			//Nothing
		}
	}
	
	private void setPlay(){
		// The player calls this listener on pause, stop and completion, so any of them closes the
		// activity with PLAYER_SUC in the result Intent.
		sap.setOnInterruptedListener(new SimpleAudioPlayer.OnInterrupedtListener() {
			
			@Override
			public void onInterrupted() {
				Log.i("Test", "播放中断");
				data.putExtra(SimpleMediaConstant.PLAYER_RS_KEY_MSG, SimpleMediaConstant.PLAYER_SUC);
				finish();
			}
		});
		mVisualizerView = new VisualizerView(this);
        // A new Visualizer is attached to the player's session on every launch, and it is
        // disabled and released in onDestroy.
        mVisualizer = new Visualizer(sap.getAudioSessionId());
		VisualizerView.setupVisualizerFxAndUi(mLayout, mVisualizerView, mVisualizer, VISUALIZER_HEIGHT_DIP, getApplicationContext());
		mVisualizer.setEnabled(true);
	}
}
