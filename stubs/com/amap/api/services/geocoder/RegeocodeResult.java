/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: a query and its address,
 * which is null when none was found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
