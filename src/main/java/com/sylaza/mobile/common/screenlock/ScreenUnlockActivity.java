/*
 * Asks the user to draw the unlock pattern and returns a result to the caller. A pattern accepted
 * by lockView.verifyPassword finishes with SCREEN_UNLOCK and the "dataParam" string kept in the
 * LoginUtil.passfileName preferences. The forget button removes the stored pattern and finishes
 * with SCREEN_UNLOCK_FORGET, passing back the forgetPageAction extra the activity was started
 * with.
 */
package com.sylaza.mobile.common.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.sylaza.mobile.R;
import com.sylaza.mobile.common.screenlock.util.LoginUtil;
import com.sylaza.mobile.common.screenlock.view.LocusPassWordView;

 /**
  *  解锁
  */
 public class ScreenUnlockActivity extends Activity implements LocusPassWordView.OnCompleteListener ,View.OnClickListener{
	 private LocusPassWordView lockView;			// 密码锁控件
	 private Button forgetBtn;
	 private String forgetPageAction;
	 
	 /**
	  * 解锁成功
	  */
	 public static final int SCREEN_UNLOCK = 2;
	 /**
	  * 忘记密码
	  */
	 public static final int SCREEN_UNLOCK_FORGET = 3;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.screenlock_login_layout2);
		 lockView=(LocusPassWordView)this.findViewById(R.id.lock_view);
		 forgetBtn =(Button)this.findViewById(R.id.forget_btn);
		 lockView.setOnCompleteListener(this);
		 forgetBtn.setOnClickListener(this);
		 
		 Intent intent = getIntent();
		 // This is null when the starting intent lacks the extra, and it is passed back unchanged
		 // on forget.
		 forgetPageAction=intent.getStringExtra("forgetPageAction");
	 }

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.forget_btn){
			lockView.removePassWord();
			//目标跳转
			Intent intent = new Intent();
			intent.putExtra("forgetPageAction", forgetPageAction);
			setResult(ScreenUnlockActivity.SCREEN_UNLOCK_FORGET,intent);
			finish();
		}
		
	}
	
	@Override
	public void onComplete(String mPassWord) {
		if(lockView.verifyPassword(mPassWord)){
			SharedPreferences sprefer=getSharedPreferences(LoginUtil.passfileName, MODE_PRIVATE);
			// Falls back to an empty string when nothing was saved under dataParam.
			String dataParam=sprefer.getString("dataParam", "");
			//解锁成功至目标页面
			Intent intent = new Intent();
			intent.putExtra("dataParam", dataParam);
			setResult(ScreenUnlockActivity.SCREEN_UNLOCK,intent);
			finish();
		}else{
			Toast.makeText(this, "解锁图案错误，请重新输入！", Toast.LENGTH_SHORT).show();
			// The activity stays open so the user can draw again.
			lockView.markError();
		}
	}
}
