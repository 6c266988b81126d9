package com.sylaza.mobile.common.map.util;

import com.amap.api.maps2d.model.LatLng;

/**
 * 地图常量
 */
public class MapConstant {

	/**
	 * 城市坐标
	 */
	public static class City {
		/** 成都市 */
		public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855);
		/** 西安市 */
		public static final LatLng XIAN = new LatLng(34.341568, 108.940174);
	}
}
