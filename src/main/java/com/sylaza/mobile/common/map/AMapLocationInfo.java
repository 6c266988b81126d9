/*
 * Wraps an AMap location fix and renders it, on demand, as the text of a key-value map of region
 * names, time, coordinates, accuracy, provider and altitude; AMapMobilePosition hands one of these
 * to its success hook.
 */
package com.sylaza.mobile.common.map;

import android.os.Bundle;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.sylaza.mobile.common.map.util.AMapUtil;

/**
 * 高德定位信息
 * 
 */
public class AMapLocationInfo {

	/** 定位信息 */
	private AMapLocation location;

	/** 定位信息文本,用于toString */
	private String toString;

	/**
	 * 初始化
	 * 
	 * @param location 定位信息
	 */
	public AMapLocationInfo(AMapLocation location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// The text is built on the first call and reused after that; the wrapped fix is never
		// reassigned, so the cached text stays valid.
		if (this.toString == null) {
			IData data = new DataMap();
			data.put("Province", location.getProvince());
			data.put("City", location.getCity());
			data.put("District", location.getDistrict());
			data.put("AdCode", location.getAdCode());
			data.put("Time", AMapUtil.convertToTime(location.getTime()));
			Bundle locBundle = location.getExtras();
			// City code and description come only from the optional extras bundle; without it
			// those two keys are left out of the map.
			if (locBundle != null) {
				data.put("CityCode", locBundle.getString("citycode"));
				data.put("LocationDesc", locBundle.getString("desc"));
			}
			data.put("Longitude", location.getLongitude());
			data.put("Latitude", location.getLatitude());
			data.put("Accuracy", location.getAccuracy());
			data.put("Provider", location.getProvider());
			data.put("Altitude", location.getAltitude());
			this.toString = data.toString();
		}
		return this.toString;
	}
}
