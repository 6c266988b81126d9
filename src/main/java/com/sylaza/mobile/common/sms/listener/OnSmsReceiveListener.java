package com.sylaza.mobile.common.sms.listener;

import android.telephony.SmsMessage;

public abstract class OnSmsReceiveListener {
	private SmsMessage sms;

	/**
	 * 短信接收回调处理方法<br>
	 * 
	 * @param content
	 *            短信文本内容
	 * @param sender
	 *            短信发送人
	 * @param time
	 *            短信接收时间
	 * @return <p>
	 *         返回值的含义：
	 *         <ul>
	 *         <li>true 表示消息处理完毕，取消注册广播监听接收器
	 *         <li>false 表示消息接收处理完毕，不取消广播监听接收器的注册
	 *         </ul>
	 */
	public abstract boolean onSmsReceive(String content, String sender,
			long time);

	/**
	 * 判断是否拦截接收到的该短信<br>
	 * 
	 * @param content
	 *            短信文本内容
	 * @param sender
	 *            短信息发信人
	 * @param time
	 *            短信接收时间
	 * @return <p>
	 *         返回值为true时，拦截该消息，不会在收件箱中看到该短信，否则返回false时，不拦截该消息，该短信正常在收件箱中看到
	 */
	public boolean isAbortBroadcast(String content, String sender, long time) {
		return false;
	}

	/**
	 * 设置当前的短信息对象
	 * 
	 * @param sms
	 *            短信息对象
	 */
	public void setSmsMessage(SmsMessage sms) {
		this.sms = sms;
	}

	/**
	 * 获取当前的短信息对象
	 * 
	 * @return 短信息对象
	 */
	public SmsMessage getSmsMessage() {
		return sms;
	}
}
