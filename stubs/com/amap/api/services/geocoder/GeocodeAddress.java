/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: an address and its point,
 * as forward geocoding (which this project never starts) would answer.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

	private LatLonPoint latLonPoint;
	private String formatAddress;

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
