/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: the address found by a
 * reverse geocoding query, whose formatted address is province + city + the rest.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String province;
	private final String city;
	private final String formatAddress;

	RegeocodeAddress(String province, String city, String rest) {
		this.province = province;
		this.city = city;
		this.formatAddress = province + city + rest;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
