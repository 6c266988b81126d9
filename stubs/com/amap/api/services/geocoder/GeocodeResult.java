/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: the addresses of a forward
 * geocoding query, which this project never starts.
 */
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

public class GeocodeResult {

	private final List<GeocodeAddress> geocodeAddressList = new ArrayList<GeocodeAddress>();

	public List<GeocodeAddress> getGeocodeAddressList() {
		return geocodeAddressList;
	}
}
