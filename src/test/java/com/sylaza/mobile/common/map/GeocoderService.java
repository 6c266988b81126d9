package com.sylaza.mobile.common.map;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The geocoding service's part: every Geocoder answers with these addresses, or fails when offline. */
@Implements(Geocoder.class)
public class GeocoderService {
	public static List<Address> addresses = Collections.emptyList();
	public static boolean offline;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		if (offline) {
			throw new IOException("offline");
		}
		return addresses;
	}
}
