package com.sylaza.mobile.common.map.util;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 高德地图工具
 */
public class AMapUtil {

	/**
	 * 时间转为文本
	 * @param time 毫秒
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String convertToTime(long time) {
		// A new SimpleDateFormat is built per call because the class isn't thread-safe. It uses
		// the device time zone, e.g. 0 gives 1970-01-01 08:00:00 in UTC+8.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 创建显示标记图片的控件
	 * @param context 上下文
	 * @param drawableId 图片资源
	 * @return 图片控件
	 */
	public static ImageView createMarkImageView(Context context, int drawableId) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableId);
		// Wrap-content FrameLayout params, so the view is sized by the drawable.
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return imageView;
	}

	/**
	 * 搜索坐标转为地图坐标
	 * @param point 搜索坐标
	 * @return 地图坐标
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		// Copies latitude and longitude only; point must not be null.
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
