/*
 * Pairs a platform Location fix with the first address the Geocoder reverse-resolves for it, doing
 * the lookup in the constructor, and renders both once as key-value map text; MobilePosition
 * builds one per fix for its position hook.
 */
package com.sylaza.mobile.common.map;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.IOException;
import java.util.List;

/**
 * 定位信息
 * 
 * 
 */
public class LocationInfo {

	/** 定位信息 */
	private Location location;

	/** 地址信息 */
	private Address address;

	/** 最大返回结果数 */
	private int maxResults = 3;

	/** 定位信息文本,用于toString */
	private String toString;

	/**
	 * 初始化
	 * 
	 * @param location 定位信息
	 * @param geoCoder 地址解析器
	 * @throws IOException
	 */
	public LocationInfo(Location location, Geocoder geoCoder) throws IOException {
		this.location = location;

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// 获得地址
		List<Address> addressList = geoCoder.getFromLocation(latitude, longitude, maxResults);
		// 无匹配或无后台服务时返回null,此时没有地址
		if (addressList == null) {
			return;
		}

		// 获取第一个不为空的地址项
		for (Address address : addressList) {
			if (address != null) {
				this.address = address;
				break;
			}
		}
	}

	/**
	 * 获取城市
	 */
	public String getCity() {
		// Null when no address was found; toString uses empty strings in that case.
		return address == null ? null : address.getLocality();
	}

	@Override
	public String toString() {
		// Built once and cached; without an address the four address keys still appear with empty
		// strings, so the output always has the same keys.
		if (this.toString == null) {
			IData data = new DataMap();
			data.put("Longitude", location.getLongitude());
			data.put("Latitude", location.getLatitude());
			data.put("Time", location.getTime());
			data.put("Accuracy", location.getAccuracy());
			data.put("Altitude", location.getAltitude());
			data.put("Provider", location.getProvider());
			if (address == null) {
				data.put("CountryName", "");
				data.put("AdminArea", "");
				data.put("Locality", "");
				data.put("FeatureName", "");
			}
			else {
				data.put("CountryName", address.getCountryName());
				data.put("AdminArea", address.getAdminArea());
				data.put("Locality", address.getLocality());
				data.put("FeatureName", address.getFeatureName());
			}
			this.toString = data.toString();
		}
		return this.toString;
	}
}
