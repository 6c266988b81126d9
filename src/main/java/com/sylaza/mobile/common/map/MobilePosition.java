/*
 * Gets one position from the platform LocationManager: position() uses the best provider's last
 * known fix if there is one, else registers a listener, and callback turns the fix into a
 * LocationInfo, passes it to the overridable position(LocationInfo) hook, then unregisters.
 * stopPosition cancels a request that has not yet produced a fix.
 */
package com.sylaza.mobile.common.map;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;

/**
 * LBS定位
 * 
 */
public class MobilePosition {

	// 上下文
	private Activity context;

	// 时间间隔,默认5s
	private long minTime = 5 * 1000;

	// 距离差,默认10m
	private float minDistance = 10;

	private LocationManager locationManager;

	private LocationListener locationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		public void onLocationChanged(Location location) {
			callback(location);
		}
	};

	/**
	 * 初始化
	 * 
	 * @param context 上下文
	 */
	public MobilePosition(Activity context) {
		this.context = context;
	}

	/**
	 * 定位成功处理程序
	 * 
	 * @param locationInfo
	 */
	protected void position(LocationInfo locationInfo) {
		System.out.println("locationInfo : " + locationInfo);
	}

	/**
	 * 定位
	 * 
	 * @throws Exception
	 */
	public void position() throws Exception {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// 获取定位方式
		String currentProvider = MobilePosition.getBestProvider(context);
		// 获取最后一次定位成功信息
		Location bestLocation = locationManager.getLastKnownLocation(currentProvider);
		// 第一次定位的时候没有信息
		if (bestLocation == null) {
			// 向定位APP注册对应的位置提供者和所对应的时间及距离,请注册完之后记得在合适时机取消注册位置提供者
			locationManager.requestLocationUpdates(currentProvider, minTime, minDistance,
					locationListener);
		}
		else {
			// A cached fix is delivered before position() returns, and no listener is registered.
			callback(bestLocation);
		}
	}

	/**
	 * 停止定位: 尚未收到定位信息时取消位置更新的注册
	 */
	public void stopPosition() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * 回调
	 * 
	 * @param location 定位信息
	 */
	private void callback(Location location) {
		Geocoder geoCoder = new Geocoder(context);
		try {
			// Building LocationInfo runs the reverse-geocode; if it throws, the hook is skipped
			// for this fix but updates are still removed below.
			position(new LocationInfo(location, geoCoder));
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Unregistering after the first fix makes each request one-shot; on the cached-fix path
		// nothing was registered.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * 获取最合适的位置提供者
	 * 
	 * @param activity
	 * @return 最合适的位置提供者
	 * @throws Exception
	 */
	public static String getBestProvider(Activity activity) throws Exception {
		LocationManager locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// 设置相应的标准
		Criteria criteria = new Criteria();
		// Coarse accuracy, no cost, high power allowed and speed required; the true passed below
		// limits the choice to enabled providers.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 设置定位的精确度
		criteria.setCostAllowed(false);// 设置是否允许产生费用
		criteria.setAltitudeRequired(false); // 设置是否要求海拔
		criteria.setBearingRequired(false);// 设置是否要求方位
		criteria.setPowerRequirement(Criteria.POWER_HIGH);// 设置耗电量标准
		criteria.setSpeedRequired(true);// 设置是否要求速度
		// 最佳的位置提供者
		String currentProvider = locationManager.getBestProvider(criteria, true);

		return currentProvider;
	}
}
