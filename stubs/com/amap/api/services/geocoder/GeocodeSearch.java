/*
 * Stand-in for AMap's 2.x search SDK, which needs AMap's web service: reverse geocoding handed on
 * to android.location.Geocoder, answering with the 2.x result codes (0 success, 27 network
 * failure). The asynchronous lookup runs on its own thread and answers on the main thread.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

	/** Coordinates in AMap's own system. */
	public static final String AMAP = "autonavi";

	private static final int SUCCESS = 0;
	private static final int ERROR_NETWORK = 27;

	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** The address at the query's point, null when there is none. */
	public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
		LatLonPoint point = query.getPoint();
		List<Address> addresses;
		try {
			addresses = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
		} catch (IOException e) {
			throw new AMapException(e.getMessage());
		}
		if (addresses == null || addresses.isEmpty()) {
			return null;
		}
		Address address = addresses.get(0);
		StringBuilder rest = new StringBuilder();
		for (String part : new String[] { address.getSubLocality(), address.getThoroughfare(), address.getSubThoroughfare() }) {
			if (part != null) {
				rest.append(part);
			}
		}
		return new RegeocodeAddress(text(address.getAdminArea()), text(address.getLocality()), rest.toString());
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code = SUCCESS;
				try {
					result = new RegeocodeResult(query, getFromLocation(query));
				} catch (AMapException e) {
					code = ERROR_NETWORK;
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRegeocodeSearched(answer, rCode);
					}
				});
			}
		}).start();
	}
}
