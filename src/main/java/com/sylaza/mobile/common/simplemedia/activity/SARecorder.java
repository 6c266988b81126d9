/*
 * Records while the microphone button is held and returns the recording's path when the take is
 * long enough. Pressing starts the recorder. Releasing stops it and loads the file into a
 * MiniPlayer to read its duration. Only that check sets success and finishes the activity; a
 * too-short take is deleted and the user can press again. A failed start ends the activity with
 * RECORDER_ERR.
 */
package com.sylaza.mobile.common.simplemedia.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.app.MobileAppInfo;
import com.sylaza.mobile.common.simplemedia.media.MiniPlayer;
import com.sylaza.mobile.common.simplemedia.media.SimpleAudioRecorder;
import com.sylaza.mobile.common.simplemedia.media.SimpleMediaConstant;
import com.sylaza.mobile.util.FileUtil;

import java.io.File;

public class SARecorder extends Activity {
	private SimpleAudioRecorder sar;
	private ImageButton imageBtn;
	private TextView textView;
	private Intent data;
	private MiniPlayer miniPlayer;
	private boolean auto;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		miniPlayer = new MiniPlayer();
		data = new Intent();
		Intent intent = getIntent();
		auto = intent.getBooleanExtra(SimpleMediaConstant.RECORDER_RQ_KEY_AUTO, false);
		setContentView(R.layout.audio_recorder);
		init();
	}

	private void init(){
		// Recordings go to an audios folder under the app's sdcard path; the recorder creates the
		// folder if it is missing.
		File dir = new File(MobileAppInfo.getSdcardAppPath(this) + File.separator + "audios");
		sar = new SimpleAudioRecorder(dir);
		// Touch handling is wired only when the auto-start extra is false or absent.
		if(!auto){
			imageBtn = (ImageButton) findViewById(R.id.micButton);     
			textView = (TextView)findViewById(R.id.recordLabel);
			imageBtn.setOnTouchListener(new OnTouchListener() {
					
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						try {
							sar.start();
						} catch (Exception e) {
							e.printStackTrace();
							
							data.putExtra(SimpleMediaConstant.RECORDER_RS_KEY_MSG, SimpleMediaConstant.RECORDER_ERR);
							setResult(SimpleMediaConstant.RECORDER_RS_CODE, data);
							finish();
						}
						imageBtn.setImageResource(R.drawable.record_mic_press);
						textView.setText(getResources().getString(R.string.recording));
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						sar.stop();
						final File file = sar.getCurrentFile();
						miniPlayer.setFile(file);
						miniPlayer.prepare(new OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								Log.i("Test", "时长： "+miniPlayer.getDuration());
								// A duration of 800 is rejected and 801 is kept.
								if(miniPlayer.getDuration() > 800){
									data.putExtra(SimpleMediaConstant.RECORDER_RS_KEY_PATH, file.getAbsolutePath());
									data.putExtra(SimpleMediaConstant.RECORDER_RS_KEY_MSG, SimpleMediaConstant.RECORDER_SUC);
									setResult(SimpleMediaConstant.RECORDER_RS_CODE, data);
									finish();
								}else{
									// The short file and its path are dropped, but the activity
									// stays open for another try.
									data.removeExtra(SimpleMediaConstant.RECORDER_RS_KEY_PATH);
									data.putExtra(SimpleMediaConstant.RECORDER_RS_KEY_MSG, SimpleMediaConstant.RECORDER_ERR);
									setResult(SimpleMediaConstant.RECORDER_RS_CODE, data);
									FileUtil.deleteFile(file.getAbsolutePath());
									Toast.makeText(getApplicationContext(), "时间太短了，再来一次吧！", Toast.LENGTH_SHORT).show();
								}
							}
						});
						// Sets an error result without a path and restores the idle button image
						// and prompt.
						data.removeExtra(SimpleMediaConstant.RECORDER_RS_KEY_PATH);
						data.putExtra(SimpleMediaConstant.RECORDER_RS_KEY_MSG, SimpleMediaConstant.RECORDER_ERR);
						setResult(SimpleMediaConstant.RECORDER_RS_CODE, data);
						imageBtn.setImageResource(R.drawable.record_mic_normal);
						textView.setText(getResources().getString(R.string.pressTip));
					}
					// Returning false leaves the event to the button's own touch handling too.
					return false;
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		sar.release();
		super.onDestroy();
	}
}
