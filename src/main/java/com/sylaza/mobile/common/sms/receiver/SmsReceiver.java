package com.sylaza.mobile.common.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.sylaza.mobile.common.sms.listener.OnSmsReceiveListener;

public class SmsReceiver extends BroadcastReceiver {
	private OnSmsReceiveListener listener;

	public SmsReceiver(OnSmsReceiveListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		for (Object pdu : pdus) {
			byte[] data = (byte[]) pdu;
			SmsMessage sms = SmsMessage.createFromPdu(data);
			// 读取短信内容
			String content = sms.getMessageBody();
			// 获取短信息的发信人
			String sender = sms.getOriginatingAddress();
			long time = sms.getTimestampMillis();

			listener.setSmsMessage(sms);

			if (listener.isAbortBroadcast(content, sender, time)) {
				// 终止广播，拦截该短信
				abortBroadcast();
			}

			if (listener.onSmsReceive(content, sender, time)) {
				// 取消注册广播接收器，不再处理该广播的其余短信
				context.unregisterReceiver(this);
				break;
			}
		}
	}
}
