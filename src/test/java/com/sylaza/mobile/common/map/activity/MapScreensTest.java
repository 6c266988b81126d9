package com.sylaza.mobile.common.map.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.GeocoderService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderService.class)
public class MapScreensTest {

	@Before
	public void geocoder() {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("四川省");
		address.setLocality("成都市");
		address.setSubLocality("青羊区");
		address.setThoroughfare("人民南路");
		GeocoderService.addresses = Arrays.asList(address);
		GeocoderService.offline = false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the geocoder's thread to answer on the main thread, which closes the progress dialog. */
	private static void awaitAnswer() throws InterruptedException {
		// The answer comes from another thread, so the main looper is idled and real time passes
		// between checks. It stops when the latest dialog is not a showing progress dialog. After
		// 300 rounds, about 3 s of sleep, it returns anyway and the assertions that follow fail.
		for (int i = 0; i < 300; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog) || !dialog.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	private static MapView mapView(Activity activity) {
		// The MapView is the first child of the content view.
		MapView mapView = (MapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// the first drawing, after which the map reports itself loaded
		mapView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		idle();
		return mapView;
	}

	/** A finger pressed at one point, moved in steps and lifted at another, as a touch screen sends it. */
	private static void touch(View view, float fromX, float fromY, float toX, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// There are ten moves 20 ms apart, then the lift at 220 ms. From 20,20 to 120,120 the
		// fifth move is at 70,70. Equal start and end points make a tap.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	private static void assertTarget(AMap map, double latitude, double longitude) {
		LatLng target = map.getCameraPosition().target;
		// The tolerance is 1e-4 degrees, about eleven metres of latitude.
		assertEquals(latitude, target.latitude, 1e-4);
		assertEquals(longitude, target.longitude, 1e-4);
	}

	private static SelectLocationActivity select(Intent intent) {
		return Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
	}

	@Test
	public void selectScreenLocatesOnceStoresItAndConfirmsTheAddress() throws Exception {
		SelectLocationActivity activity = select(new Intent());
		MapView mapView = mapView(activity);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.66);
		fix.setLongitude(104.06);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		idle();
		assertTarget(mapView.getMap(), 30.66, 104.06);

		ActivityController<SelectLocationActivity> laterScreen = Robolectric.buildActivity(SelectLocationActivity.class).setup();
		SelectLocationActivity later = laterScreen.get();
		MapView laterMap = mapView(later);
		// A second screen opens at the location the first one stored, before any fix of its own.
		assertTarget(laterMap.getMap(), 30.66, 104.06);
		// The pin is the map view's last child.
		View pin = laterMap.getChildAt(laterMap.getChildCount() - 1);
		float x = (pin.getLeft() + pin.getRight()) / 2f, y = (pin.getTop() + pin.getBottom()) / 2f;
		touch(laterMap, x, y, x, y);
		awaitAnswer();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认地址", shadowOf(confirm).getTitle().toString());
		// The admin area, locality, sub-locality and thoroughfare are joined with nothing between
		// them.
		assertEquals("四川省成都市青羊区人民南路", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Result code 1 carries CALLBACK_RESULT, a JSON object with the pin's place and its
		// address.
		assertEquals(1, shadowOf(later).getResultCode());
		JSONObject result = new JSONObject(shadowOf(later).getResultIntent().getStringExtra("CALLBACK_RESULT"));
		assertEquals(30.66, result.getDouble("Latitude"), 1e-4);
		assertEquals(104.06, result.getDouble("Longitude"), 1e-4);
		assertEquals("四川省成都市青羊区人民南路", result.getString("LocationDesc"));
		// closed before its first fix, the screen leaves no location updates behind
		ShadowLocationManager locations = shadowOf(later.getSystemService(LocationManager.class));
		assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		laterScreen.destroy();
		assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void selectScreenOpensAtTheGivenPlaceAndTipsFailedLookups() throws Exception {
		// With IS_LOCATION false, no fix is awaited and the map opens at INIT_LATITUDE and
		// INIT_LONGITUDE, given here as ints.
		Intent intent = new Intent().putExtra("IS_LOCATION", false).putExtra("INIT_LATITUDE", 34).putExtra("INIT_LONGITUDE", 108);
		SelectLocationActivity activity = select(intent);
		MapView mapView = mapView(activity);
		assertTarget(mapView.getMap(), 34, 108);
		View pin = mapView.getChildAt(mapView.getChildCount() - 1);
		// the pin keeps its image's size, centred, with its tip at the map's centre
		assertEquals(((ImageView) pin).getDrawable().getIntrinsicWidth(), pin.getWidth());
		assertEquals(((ImageView) pin).getDrawable().getIntrinsicHeight(), pin.getHeight());
		assertEquals(mapView.getWidth() / 2, (pin.getLeft() + pin.getRight()) / 2);
		assertEquals(mapView.getHeight() / 2, pin.getBottom());
		// a drag down and right away from the pin pans the map north-west
		touch(mapView, 20, 20, 120, 120);
		LatLng target = mapView.getMap().getCameraPosition().target;
		assertTrue(target.latitude > 34 && target.longitude < 108);

		GeocoderService.offline = true;
		// Clicking the pin looks up the address of the map's centre.
		pin.performClick();
		awaitAnswer();
		// A geocoder IOException gives the error_network toast.
		assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		GeocoderService.offline = false;
		GeocoderService.addresses = Collections.emptyList();
		pin.performClick();
		awaitAnswer();
		assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// ProgressDialog is an AlertDialog, so this shows that no confirm dialog was made after
		// the empty answer.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	private static MarkMapActivity mark(boolean select, boolean jump, String data) {
		Intent intent = new Intent().putExtra("MARK_DATA", data).putExtra("MARK_IS_SELECT", select)
				.putExtra("MARK_IS_JUMP", jump);
		return Robolectric.buildActivity(MarkMapActivity.class, intent).setup().get();
	}

	@Test
	public void markScreenLooksUpUnresolvedMarkersAndTogglesResolvedOnes() throws Exception {
		// Three markers: one with no title, one with a title only, one with a title and a snippet.
		MarkMapActivity activity = mark(false, false, "[{\"Latitude\":30.66,\"Longitude\":104.06},"
				+ "{\"Latitude\":30.70,\"Longitude\":104.10,\"Title\":\"公司\"},"
				+ "{\"Latitude\":30.60,\"Longitude\":104.00,\"Title\":\"家\",\"Snippet\":\"门口\"}]");
		List<Marker> markers = mapView(activity).getMap().getMapScreenMarkers();
		assertEquals(3, markers.size());

		GeocoderService.addresses = Collections.emptyList();
		// The click listener and the info window adapter are reached as fields of the screen.
		activity.markerClickListener.onMarkerClick(markers.get(0));
		awaitAnswer();
		assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// An empty answer tips no_result and leaves the info window closed.
		assertFalse(markers.get(0).isInfoWindowShown());
		geocoder();
		activity.markerClickListener.onMarkerClick(markers.get(0));
		awaitAnswer();
		// An untitled marker takes admin area and locality as title, and sub-locality and
		// thoroughfare as snippet.
		assertEquals("四川省成都市", markers.get(0).getTitle());
		assertEquals("青羊区人民南路", markers.get(0).getSnippet());
		assertTrue(markers.get(0).isInfoWindowShown());

		activity.markerClickListener.onMarkerClick(markers.get(1));
		awaitAnswer();
		assertEquals("公司", markers.get(1).getTitle());
		// A titled marker keeps its title and gets the whole address as snippet.
		assertEquals("四川省成都市青羊区人民南路", markers.get(1).getSnippet());

		// The geocoder is offline, yet the marker with a title and a snippet shows its own text. A
		// second click hides its window.
		GeocoderService.offline = true;
		activity.markerClickListener.onMarkerClick(markers.get(2));
		idle();
		assertTrue(markers.get(2).isInfoWindowShown());
		activity.markerClickListener.onMarkerClick(markers.get(2));
		assertFalse(markers.get(2).isInfoWindowShown());
		assertEquals("门口", markers.get(2).getSnippet());
		View window = activity.infoWindowAdapter.getInfoWindow(markers.get(2));
		// On a screen that is not for selecting, the confirm button and its divider line are
		// hidden.
		assertEquals(View.GONE, window.findViewById(R.id.mapComfirmBtn).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.map_line).getVisibility());
	}

	@Test
	public void markScreenWithOneSelectableRowCentresItAndConfirmsIt() throws Exception {
		MarkMapActivity activity = mark(true, true, "[{\"Latitude\":30.66,\"Longitude\":104.06,\"Title\":\"家\",\"Snippet\":\"门口\"}]");
		AMap map = mapView(activity).getMap();
		assertTarget(map, 30.66, 104.06);
		// A single selectable row with MARK_IS_JUMP opens centred on it at zoom 16.
		assertEquals(16, map.getCameraPosition().zoom, 0);
		Marker marker = map.getMapScreenMarkers().get(0);
		View window = activity.infoWindowAdapter.getInfoWindow(marker);
		assertEquals("家", ((TextView) window.findViewById(R.id.map_title)).getText().toString());
		// the marker jumps from above and lands exactly where it was
		idle();
		// Mid-jump the marker stands north of its spot. 1.6 s later it is exactly back on it.
		assertTrue(marker.getPosition().latitude > 30.6601);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(30.66, marker.getPosition().latitude, 1e-9);
		assertEquals(104.06, marker.getPosition().longitude, 1e-9);
		View confirm = window.findViewById(R.id.mapComfirmBtn);
		long now = SystemClock.uptimeMillis();
		confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		// Result code 1, with the row's title, snippet and position as extras.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("家", result.getStringExtra("Title"));
		assertEquals("门口", result.getStringExtra("Snippet"));
		assertEquals(30.66, result.getDoubleExtra("Latitude", 0), 1e-6);
		assertEquals(104.06, result.getDoubleExtra("Longitude", 0), 1e-6);
	}

}
