/*
 * Lets the user set an unlock pattern by drawing it twice. The first drawing is kept in
 * firstPassword. A matching second drawing is hashed with MD5.hexDigest and saved through
 * lockView.resetPassWord together with dataParam, and the activity finishes with SCREEN_LOCK. The
 * reset button goes back to the first step.
 */
package com.sylaza.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.screenlock.view.LocusPassWordView;
import com.sylaza.mobile.util.cipher.MD5;

 /**
  *  设定锁屏页面
  */
 public class SetScreenLockActivity extends Activity implements LocusPassWordView.OnCompleteListener ,View.OnClickListener{
	 private TextView notifyView;		// 信息提示
	 private LocusPassWordView lockView;			// 密码锁控件
	 private Button resetBtn;		// 重绘按钮
	 private boolean isFirstTime=true;		// 是否首次绘制
	 private String firstPassword=null;
	 
	 String dataParam="";
	 /**
	  * 锁屏
	  */
	 public static final int SCREEN_LOCK = 1;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.screenlock_reset_lock_layout);
		 notifyView=(TextView)this.findViewById(R.id.notify);
		 lockView=(LocusPassWordView)this.findViewById(R.id.lock_view);
		 resetBtn = (Button)this.findViewById(R.id.reset_btn);
		 lockView.setOnCompleteListener(this);
		 resetBtn.setOnClickListener(this);
		 notifyView.setText("绘制解锁图案！");
		 Intent intent= this.getIntent();
		 // Replaces the empty default, and is null if the starting intent has no such extra.
		 dataParam=intent.getStringExtra("dataParam");
	 }

	@Override
	public void onComplete(String mPassWord) {
		if(isFirstTime){
			//是首次绘制
			this.firstPassword=mPassWord;
			lockView.reset();
			notifyView.setText("再次绘制解锁图案！");
			resetBtn.setVisibility(View.VISIBLE);
			this.isFirstTime=false;
		}else{
			//不是首次绘制
			if(firstPassword.equals(mPassWord)){
				//两次绘制一致
				//重置密码
				try {
					// If hashing or saving throws, the exception is only printed and no result is
					// set, so the activity stays on the second step.
					String lockPassword=MD5.hexDigest(firstPassword);
					lockView.resetPassWord(lockPassword,dataParam);
					//锁屏完毕，绑定成功，去目标页面
					Intent intent = new Intent();
					intent.putExtra("dataParam", dataParam);
					setResult(SetScreenLockActivity.SCREEN_LOCK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//与上次绘制不一致
				notifyView.setText("与上次绘制不一致，请重新绘制！");
				// firstPassword is kept, so the next drawing is again compared with the first one
				// until reset clears it.
				lockView.markError();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.reset_btn){
			// 重置绘制
			isFirstTime = true;
			notifyView.setText("绘制解锁图案！");
			resetBtn.setVisibility(View.INVISIBLE);
			firstPassword = null;
		}
		
	}
}
