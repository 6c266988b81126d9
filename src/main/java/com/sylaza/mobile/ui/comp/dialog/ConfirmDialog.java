package com.sylaza.mobile.ui.comp.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框，用户确认时执行okEvent
 */
public class ConfirmDialog {

	private AlertDialog.Builder builder;

	public ConfirmDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Subclasses override okEvent; "取消" only dismisses.
						okEvent();
					}
				}).setNegativeButton("取消", null);
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		// Each call creates and shows a new dialog from the same builder.
		builder.show();
	}

	/**
	 * 确认事件
	 */
	protected void okEvent() {
	}

}
