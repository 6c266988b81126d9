/*
 * Runs a one-shot AMap location request with a timeout and one fallback: GPS when the best system
 * provider is GPS, otherwise LBS, with the first fix sent to the subclass's success hook. The
 * aMapLocManager field doubles as a running flag: the listener and each timeout call stopLocation,
 * which nulls it, so whichever fires first wins and a later timeout sees false.
 */
package com.sylaza.mobile.common.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.sylaza.mobile.ui.helper.HintHelper;

/**
 * 高德地图定位<br>
 * <br>
 * <br>
 * 定位流程gps-lbs，12秒内定位不到则停止定位<br>
 * 
 * 
 */
public abstract class AMapMobilePosition {

	// 上下文
	private Activity context;

	// 时间间隔,默认20s
	private long minTime = 20 * 1000;

	// 距离差,默认50m
	private float minDistance = 50;

	// 延迟时间
	private long delayTime = 12 * 1000;

	private Handler handler = new Handler();
	private LocationManagerProxy aMapLocManager;

	private AMapLocationListener aMapLocListener = new AMapLocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		public void onLocationChanged(Location location) {

		}

		public void onLocationChanged(AMapLocation location) {
			AMapLocationInfo locationInfo = null;
			// 定位成功
			if (location != null) {
				locationInfo = new AMapLocationInfo(location);
			}

			// 回调定位结果并关闭地图定位
			locationSuccess(locationInfo);
			stopLocation();
		}
	};

	/**
	 * 初始化高德地图定位<br>
	 * 时间:20秒,距离差:50米,超时时间:12秒
	 * 
	 * @param context 上下文
	 */
	public AMapMobilePosition(Activity context) {
		this.context = context;
	}

	/**
	 * 定位流程gps-lbs，12秒内定位不到则停止定位
	 * 
	 * @throws Exception
	 */
	public void location() throws Exception {
		// 获取定位方式,gps优先,否则使用lbs
		String provider = MobilePosition.getBestProvider(context);
		// Any answer other than exactly "gps", including a null from getBestProvider, becomes
		// "lbs".
		provider = "gps".equals(provider) ? "gps" : "lbs";
		final String currentProvider = provider;

		aMapLocManager = LocationManagerProxy.getInstance(context);
		aMapLocManager.requestLocationUpdates(currentProvider, minTime, minDistance,
				aMapLocListener);

		// 12秒内定位不到则关闭地图定位
		handler.postDelayed(new Runnable() {

			public void run() {
				// 关闭地图
				if (!stopLocation())
					return;

				// 调用失败处理程序
				if (currentProvider == "lbs") {
					locationFailed("12秒内还没有定位成功,停止定位");
				}
				else {
					// A GPS attempt that times out gets one LBS retry with its own 12-second
					// timeout, while a timed-out LBS attempt fails at once, so at most 24 seconds
					// pass before locationFailed.
					HintHelper.tip(context, "切换模式再次尝试定位");

					// 切换为lbs再次定位
					aMapLocManager = LocationManagerProxy.getInstance(context);
					aMapLocManager.requestLocationUpdates("lbs",

					minTime, minDistance, aMapLocListener);

					// 12秒内定位不到则关闭地图定位
					handler.postDelayed(new Runnable() {

						public void run() {
							// 关闭地图
							if (!stopLocation())
								return;

							// 调用失败处理程序
							locationFailed("12秒内还没有定位成功,停止定位");
						}
					}, delayTime);
				}
			}
		}, delayTime);
	}

	/**
	 * 定位成功处理程序
	 * 
	 * @param locationInfo
	 */
	protected abstract void locationSuccess(AMapLocationInfo locationInfo);

	/**
	 * 定位失败处理程序
	 * 
	 * @param message
	 */
	protected abstract void locationFailed(String message);

	/**
	 * 停止定位
	 * 
	 * @return
	 */
	public boolean stopLocation() {
		boolean stopped = false;
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(aMapLocListener);
			aMapLocManager.destory();
			stopped = true;
		}
		// Nulling the manager is what marks the request as finished for any pending timeout.
		aMapLocManager = null;
		return stopped;
	}
}
