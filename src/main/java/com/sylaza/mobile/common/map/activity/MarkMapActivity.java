/*
 * Shows a full-screen 2D map with markers built from the MARK_DATA string extra, frames them on
 * start, and shows a custom info window for each marker. onCreate sets up the map and registers
 * every listener, then adds the markers and moves the camera. The listeners share currentMarker,
 * allMarkerId and currentZoom. Clicking a marker whose id is in allMarkerId toggles its window.
 * Otherwise an async reverse-geocode fills its text, records the id and then shows the window. In
 * select mode, a tap released without moving on the confirm button returns the marker's data with
 * result code 1 and closes the screen.
 */
package com.sylaza.mobile.common.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DatasetList;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.util.AMapUtil;
import com.sylaza.mobile.ui.helper.HintHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 标记地图
 */
public class MarkMapActivity extends Activity {
	private AMap aMap;
	private MapView mapView;
	/**
	 * Passed as the radius of every RegeocodeQuery, both the async one in getAddressAsyn and the
	 * blocking one in getAddress.
	 */
	private static final int radius = 1000;// 逆编码查询时的搜索半径

	private GeocodeSearch geocodeSearch;// 逆编码内部类
	/**
	 * Holds ids of markers that already have a snippet, from the input data or from a finished
	 * geocode. Membership decides whether a click shows the window at once or runs a query first.
	 */
	private Set<String> allMarkerId = new HashSet<String>();// 存储所有标记的ID
	/**
	 * Set on each marker click and read by the geocode callback and the map click listener. It
	 * stays null until the first click.
	 */
	private Marker currentMarker; // 当前点击Marker
	/**
	 * addMarkers sets exactly one of bounds or singlePoint. resetVisualArea picks between them by
	 * checking whether singlePoint is null.
	 */
	private LatLngBounds bounds;// 拥有多个坐标情况下的可视边界
	private LatLng singlePoint;// 只有一个坐标时
	/**
	 * Zoom for the one-marker case; resetVisualArea also copies it into currentZoom.
	 */
	private int defaultScale = 16;// 可视的默认级别
	private ProgressDialog progDialog;// 搜索时进度条
	private boolean isSelect;// 是否可选择标记点
	private boolean isJump;// 是否跳跃标记点
	/**
	 * Kept up to date by cameraChangeListener so transferVisualArea can recentre on a marker
	 * without changing the zoom.
	 */
	private float currentZoom;// 当前级别
	/**
	 * Reused by render to measure the title and snippet widths.
	 */
	private Paint paint = new Paint();
	/**
	 * render caps the info window content at two thirds of this width.
	 */
	private int screenWidth;// 屏幕宽

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		// The MapView must receive the saved state before setupMap reads its map. addListener then
		// needs aMap to be set, so these calls stay in this order.
		mapView.onCreate(savedInstanceState);
		progDialog = new ProgressDialog(this);
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽
		screenWidth = display.getWidth();
		setupMap();// 设置地图控件

		addListener();// 增加监听

		// 取出数据进行标记
		Intent intent = getIntent();
		// MARK_IS_JUMP makes a marker bounce each time its window is built. MARK_IS_SELECT shows
		// the confirm button.
		isJump = intent.getBooleanExtra("MARK_IS_JUMP", false);
		isSelect = intent.getBooleanExtra("MARK_IS_SELECT", false);
		IDataset markDatas = new DatasetList(intent.getStringExtra("MARK_DATA"));
		// Must run before resetVisualArea, because it sets the singlePoint or bounds that the
		// camera move reads.
		addMarkers(markDatas);
		resetVisualArea();
	}

	/**
	 * 设置地图的一些属性
	 */
	private void setupMap() {
		aMap = mapView.getMap();
		// 设置比例尺、指南针和定位按钮
		UiSettings settings = aMap.getUiSettings();
		settings.setScaleControlsEnabled(false);
		settings.setCompassEnabled(true);
		settings.setMyLocationButtonEnabled(true);
	}

	/**
	 * 监听视角变化,记录当前级别
	 */
	AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {

		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {

		}

		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			currentZoom = cameraPosition.zoom;
		}
	};

	private void addListener() {
		aMap.setOnCameraChangeListener(cameraChangeListener);
		// 监听标记窗口呈现
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		// 监听标记点击事件
		aMap.setOnMarkerClickListener(markerClickListener);
		// 监听地图点击事件
		aMap.setOnMapClickListener(mapClickListener);
		// 监听地图定位事件
		aMap.setLocationSource(locationSource);
		// 初始化地址逆编码工具
		geocodeSearch = new GeocodeSearch(this);
		// 绑定监听
		geocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
	}

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {
			// Inflated fresh on every show. Because a full view is returned here, getInfoContents
			// returning null is never used for the window.
			View infoWindow = getLayoutInflater().inflate(R.layout.map_custom_info_window, null);
			// 渲染内容
			render(marker, infoWindow);
			// Every time a window is built, the marker may bounce and the camera recentres on it
			// at the current zoom.
			if (isJump)
				jumpPoint(marker);
			// 转至合适视图
			transferVisualArea(marker);
			// 返回渲染
			return infoWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			currentMarker = marker;
			// Markers without a snippet are geocoded first; the callback then shows the window
			// once the address is known.
			if (allMarkerId.contains(marker.getId())) {
				showInfoWindow(marker);
			} else {
				getAddressAsyn();
			}
			// Returning true consumes the click so the SDK's default marker handling is skipped;
			// the window is shown only through the paths above.
			return true;
		}
	};

	AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng point) {
			// Only the last clicked marker's window is hidden; windows of other markers are left
			// alone.
			if (currentMarker != null) {
				if (currentMarker.isInfoWindowShown())
					currentMarker.hideInfoWindow();
			}
		}
	};

	/**
	 * 返回初始可视区域
	 */
	LocationSource locationSource = new LocationSource() {

		@Override
		public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
			// No location is started. Activating this source just puts the camera back to the
			// initial framing.
			resetVisualArea();
		}

		@Override
		public void deactivate() {
		}
	};

	GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		/**
		 * 逆编码查询结果回调函数
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Dismissed before any checks so the spinner closes for every result code.
			dismissDialog();
			if (rCode == 0 && currentMarker != null) {
				RegeocodeQuery query = result.getRegeocodeQuery();
				LatLonPoint regeocodePoint = query.getPoint();// 获取查询时的地址
				LatLng currentLatlng = currentMarker.getPosition();// 获取查询后当前Marker点
				LatLng tempLatlng = new LatLng(regeocodePoint.getLatitude(), regeocodePoint.getLongitude());// 查询点坐标
				// Drops results for a marker clicked earlier, by matching the query point against
				// the current marker's position.
				if (tempLatlng.equals(currentLatlng)) {// 只处理与当前Marker一致的结果
					RegeocodeAddress rAddress = result.getRegeocodeAddress();
					// 查询成功但没有找到地址
					if (rAddress == null) {
						HintHelper.tip(MarkMapActivity.this, R.string.no_result);
						return;
					}
					final String shortAddr = rAddress.getProvince() + rAddress.getCity();
					// When the formatted address begins with province plus city, substring drops
					// that prefix so the snippet holds only the rest, e.g. a 12-char format address
					// with a 5-char prefix keeps the last 7 chars; otherwise it is kept whole.
					final String formatAddr = rAddress.getFormatAddress();
					// When the formatted address begins with province plus city, substring drops
					// that prefix so the snippet holds only the rest. For example, a 12-char
					// format address with a 5-char prefix keeps the last 7 chars; otherwise it is
					// kept whole.
					final String detailAddr = formatAddr.startsWith(shortAddr) ? formatAddr.substring(shortAddr.length()) : formatAddr;
					// A marker with no title gets province plus city as its title and the
					// remainder as its snippet. A titled marker keeps its title and gets the full
					// formatted address.
					if (currentMarker.getTitle() == null) {
						currentMarker.setSnippet(detailAddr);
						currentMarker.setTitle(shortAddr);
					} else {
						currentMarker.setSnippet(formatAddr);
					}
					// Recording the id means later clicks only toggle the window and send no new
					// query.
					allMarkerId.add(currentMarker.getId());
					showInfoWindow(currentMarker);
				}
			} else if (rCode == 27) {
				HintHelper.tip(MarkMapActivity.this, R.string.error_network);
			} else if (rCode == 32) {
				HintHelper.tip(MarkMapActivity.this, R.string.error_key);
			} else {
				HintHelper.tip(MarkMapActivity.this, getString(R.string.error_other) + rCode);
			}
		}

		/**
		 * 地址查询
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int code) {

		}
	};

	/**
	 * 添加标记点并计算可视范围
	 */
	private void addMarkers(IDataset markDatas) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();// 获取范围
		int len = markDatas.size();
		for (int i = 0; i < len; i++) {
			IData markData = markDatas.getData(i);
			MarkerOptions markerOption = new MarkerOptions();
			// Centres the icon on the coordinate, so the bounce and recentring act on the icon's
			// middle.
			markerOption.anchor(0.5f, 0.5f);
			markerOption.draggable(false);
			LatLng markLatlng = new LatLng(markData.getDouble("Latitude"), markData.getDouble("Longitude"));
			markerOption.position(markLatlng);
			int id = markData.getInt("Icon");
			// An Icon of 0 falls back to a view built from map_target.
			if (id != 0) {
				markerOption.icon(BitmapDescriptorFactory.fromResource(id));
			} else {
				markerOption.icon(BitmapDescriptorFactory.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_target)));
			}
			Marker marker = aMap.addMarker(markerOption);
			// 获取提示内容
			String snippet = markData.getString("Snippet");
			String title = markData.getString("Title");

			if (title != null)
				marker.setTitle(title);
			// Only a snippet marks the marker as resolved; a marker with just a title is still
			// geocoded on its first click.
			if (snippet != null) {
				marker.setSnippet(snippet);
				allMarkerId.add(marker.getId());
			}
			builder.include(markLatlng);
		}
		// One item gets a fixed-zoom centre point; two or more are framed by the bounds of all
		// their positions.
		if (markDatas.size() == 1) {
			IData data = markDatas.getData(0);
			singlePoint = new LatLng(data.getDouble("Latitude"), data.getDouble("Longitude"));
		} else {
			bounds = builder.build();
		}
	}

	/**
	 * 异步获取当前Marker地址
	 */
	public void getAddressAsyn() {
		// The dialog opened here is closed in onRegeocodeSearched. currentMarker must be non-null,
		// which the click listener ensures by setting it first.
		showDialog();
		LatLng latLng = currentMarker.getPosition();
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), radius, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);
	}

	/**
	 * 设置InfoWindow显示情况
	 */
	public void showInfoWindow(Marker marker) {
		// A second click on a resolved marker closes its open window.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
	}

	/**
	 * 重置到初始可视区域和级别
	 */
	private void resetVisualArea() {
		// 判断只有一个标记时的情况,设置默认级别
		if (singlePoint != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(singlePoint, defaultScale));
			currentZoom = defaultScale;
		} else {
			// Fits every marker into view, with 8 pixels of padding at the edges.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 8));
		}
	}

	/**
	 * 单击标记将Map转至合适视域
	 * 
	 * @param marker
	 */
	private void transferVisualArea(Marker marker) {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), currentZoom));
	}

	/**
	 * 单独呈现InfoWindow信息渲染
	 */
	public void render(final Marker marker, View view) {
		String title = marker.getTitle();
		String snippet = marker.getSnippet();
		TextView titleTv = ((TextView) view.findViewById(R.id.map_title));
		// A null title or snippet leaves the layout's own text in place, and that text is what
		// gets measured below.
		if (title != null) {
			titleTv.setText(title);
		}
		TextView snippetTv = ((TextView) view.findViewById(R.id.map_snippet));
		if (snippet != null) {
			snippetTv.setText(snippet);
		}
		paint.setTextSize(titleTv.getTextSize());
		float titleLength = paint.measureText(titleTv.getText().toString());
		paint.setTextSize(snippetTv.getTextSize());
		float snippetLength = paint.measureText(snippetTv.getText().toString());
		// Integer maths: for a 1080-pixel screen the limit is 1080*2/3 = 720. If either text is
		// wider than that, the content is fixed at 720 pixels so the text wraps.
		if (titleLength > screenWidth * 2 / 3 || snippetLength > screenWidth * 2 / 3) {
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.map_content);
			linearLayout.getLayoutParams().width = screenWidth * 2 / 3;
		}
		final ImageView comfirmBtn = (ImageView) view.findViewById(R.id.mapComfirmBtn);// 确定按钮
		LinearLayout map_layout = (LinearLayout) view.findViewById(R.id.map_layout);// 布局
		View map_line = view.findViewById(R.id.map_line);// 分割线
		// 判断是否可选择标记点
		if (isSelect) {
			map_layout.setBackgroundResource(R.drawable.map_info_window_bg);
			comfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			comfirmBtn.setOnTouchListener(new View.OnTouchListener() {
				// Set by any ACTION_MOVE, so a drag that ends on the button does not count as a
				// confirm.
				private boolean moveFlag;// 是否移动出去

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						moveFlag = false;
						comfirmBtn.setBackgroundResource(R.drawable.map_info_window_btn_bg);
						break;
					case MotionEvent.ACTION_MOVE:
						moveFlag = true;
						break;
					case MotionEvent.ACTION_UP:
						if (moveFlag) {
							comfirmBtn.setBackgroundResource(0);
						} else {// 结束返回
							LatLng latlng = marker.getPosition();
							Intent intent = new Intent();
							intent.putExtra("Title", marker.getTitle());
							intent.putExtra("Snippet", marker.getSnippet());
							intent.putExtra("Longitude", latlng.longitude);
							intent.putExtra("Latitude", latlng.latitude);
							// Result code 1 carries Title, Snippet, Longitude and Latitude back to
							// the caller.
							setResult(1, intent);
							finish();
						}
						break;
					}
					// Consumes every touch event on the button, so the press and release are
					// handled only here.
					return true;
				}
			});
		} else {
			// Without select mode the button and its divider are removed from the layout.
			comfirmBtn.setVisibility(View.GONE);
			map_line.setVisibility(View.GONE);
		}
	}

	/**
	 * 标记点跳动动画
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		final LatLng latLng = marker.getPosition();
		Point startPoint = proj.toScreenLocation(latLng);
		// The start point is 100 pixels above the marker on screen, converted back to a LatLng at
		// the current projection.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed time over 1500 ms gives progress; the bounce interpolator passes 1 at the
				// end, so it is capped at 1, which puts the marker back exactly and stops the loop.
				float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));
				// t = 0 places the marker at the raised point and t = 1 at its real spot; at t =
				// 0.5 it sits midway in both latitude and longitude.
				double lng = t * latLng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();// 刷新地图
				if (t < 1.0) {
					// Re-posts roughly every 16 ms until the 1500 ms bounce ends.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 显示进度条对话框
	 */
	public void showDialog() {
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Back can cancel the spinner, but a touch outside cannot.
		progDialog.setCancelable(true);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("正在获取地址");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	public void dismissDialog() {
		// progDialog is created in onCreate; this check only matters if that has not happened yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each lifecycle call is passed on to the MapView, which needs these to save state, pause,
		// resume and release its resources.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a spinner still open from an unfinished query before the map is destroyed.
		dismissDialog();
		mapView.onDestroy();
	}

	/**
	 * 同步执行逆编码,获取标记地址
	 * 
	 * @param marker
	 */
	private void getAddress(final Marker marker) {
		LatLng latLng = marker.getPosition();
		LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, radius, GeocodeSearch.AMAP);
		RegeocodeAddress rAddress = null;
		// Markers already resolved are skipped. This variant blocks the calling thread until the
		// query returns, and sets only the snippet, never the title.
		if (!allMarkerId.contains(marker.getId())) {
			try {
				rAddress = geocodeSearch.getFromLocation(query);
				marker.setSnippet(rAddress.getFormatAddress());
				// 记录已标记位置的标记
				allMarkerId.add(marker.getId());
			} catch (AMapException e) {
				e.printStackTrace();
				// On failure no id is recorded, so a later call retries the query.
				Toast.makeText(getApplicationContext(), "街道信息获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
