package com.sylaza.mobile.common.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderService.class)
public class PositionTest {

	private Activity activity;
	private ShadowLocationManager locations;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void device() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		locations = shadowOf(activity.getSystemService(LocationManager.class));
		Address address = new Address(Locale.CHINA);
		address.setCountryName("中国");
		address.setAdminArea("四川省");
		address.setLocality("成都市");
		address.setFeatureName("天府广场");
		// The first address is null, so the fields asserted below can only come from the second
		// one.
		GeocoderService.addresses = Arrays.asList(null, address);
	}

	static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(1700000000000L);
		return location;
	}

	private MobilePosition mobilePosition() {
		return new MobilePosition(activity) {
			@Override
			protected void position(LocationInfo info) {
				results.add(info.toString());
				results.add(info.getCity());
			}
		};
	}

	@Test
	public void positionUsesTheLastKnownLocationOrWaitsForTheFirstFix() throws Exception {
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 30.66, 104.06));
		// A last known GPS location is reported at once, without idling the looper.
		mobilePosition().position();
		assertEquals(2, results.size());
		JSONObject info = new JSONObject(results.get(0));
		assertEquals(30.66, info.getDouble("Latitude"), 0);
		assertEquals(104.06, info.getDouble("Longitude"), 0);
		assertEquals("中国", info.getString("CountryName"));
		assertEquals("四川省", info.getString("AdminArea"));
		assertEquals("天府广场", info.getString("FeatureName"));
		assertEquals("成都市", results.get(1));

		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		GeocoderService.addresses = Collections.emptyList();
		// With no last known location, nothing is reported until a fix arrives.
		mobilePosition().position();
		assertEquals(2, results.size());
		locations.simulateLocation(fix("gps", 34.34, 108.94));
		idle(1);
		locations.simulateLocation(fix("gps", 34.35, 108.95));
		idle(1);
		// Two fixes give one report: only the first fix is used.
		assertEquals(4, results.size());
		info = new JSONObject(results.get(2));
		assertEquals(34.34, info.getDouble("Latitude"), 0);
		// An empty address list still gives the location, with empty address fields and a null
		// city.
		assertEquals("", info.getString("CountryName"));
		assertEquals("", info.getString("Locality"));
		assertNull(results.get(3));

		// a geocoder without a backend answers null: the fix still comes, with no address
		GeocoderService.addresses = null;
		mobilePosition().position();
		locations.simulateLocation(fix("gps", 34.36, 108.96));
		idle(1);
		assertEquals(6, results.size());
		assertEquals("", new JSONObject(results.get(4)).getString("Locality"));
	}

	@Test
	public void positionCanBeStoppedBeforeTheFirstFix() throws Exception {
		MobilePosition position = mobilePosition();
		position.position();
		// position() registers one GPS listener. stopPosition() must remove it, or the fix below
		// would be reported.
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		position.stopPosition();
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		locations.simulateLocation(fix("gps", 34.34, 108.94));
		idle(1);
		assertTrue(results.isEmpty());
	}

	private AMapMobilePosition aMapPosition() {
		return new AMapMobilePosition(activity) {
			@Override
			protected void locationSuccess(AMapLocationInfo info) {
				results.add(info.toString());
			}

			@Override
			protected void locationFailed(String message) {
				results.add(message);
			}
		};
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock, so timeouts posted with a delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void aMapLocationReportsTheFirstFixAndStops() throws Exception {
		aMapPosition().location();
		locations.simulateLocation(fix("gps", 30.66, 104.06));
		idle(1);
		locations.simulateLocation(fix("gps", 30.67, 104.07));
		// Thirty seconds after a success, no failure is reported: the first fix ends the attempt.
		idle(30);
		assertEquals(1, results.size());
		JSONObject info = new JSONObject(results.get(0));
		assertEquals(30.66, info.getDouble("Latitude"), 0);
		assertEquals("gps", info.getString("Provider"));
		// Time is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(info.getString("Time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void aMapLocationFallsBackFromGpsToLbsThenFails() throws Exception {
		aMapPosition().location();
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// After 12 s without a fix, GPS is dropped for the network provider, and a toast says so.
		idle(12);
		assertEquals("切换模式再次尝试定位", ShadowToast.getTextOfLatestToast());
		assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(results.isEmpty());
		// Another 12 s without a fix ends the attempt with one failure message and no listener
		// left.
		idle(12);
		assertEquals(Arrays.asList("12秒内还没有定位成功,停止定位"), results);
		assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

}
