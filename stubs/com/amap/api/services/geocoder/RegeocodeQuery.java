/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: a reverse geocoding query.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	/**
	 * radius and latLonType are ignored in this stub, unlike AMap, which keeps them for getRadius
	 * and getLatLonType.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
