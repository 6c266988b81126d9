/*
 * Lets the user pick a point on an AMap 2D map and hand it back to the calling screen. A pin image
 * is kept over the map centre. Tapping the pin reverse-geocodes the current camera target. If the
 * user confirms the address in a dialog, the activity returns the coordinates and address with
 * result code 1. When IS_LOCATION is true, the location source takes one network fix, then moves
 * the camera there, caches the fix in shared preferences and unregisters. When the map finishes
 * loading, the camera jumps to the cached fix or to the coordinates passed in the intent, and the
 * pin is laid out over the centre. Every lifecycle callback is forwarded to the MapView.
 */
package com.sylaza.mobile.common.map.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.map.util.AMapUtil;
import com.sylaza.mobile.common.map.util.MapConstant;
import com.sylaza.mobile.helper.SharedPrefHelper;
import com.sylaza.mobile.ui.comp.dialog.ConfirmDialog;
import com.sylaza.mobile.ui.helper.HintHelper;

public class SelectLocationActivity extends Activity {
    private MapView mapView;
    private AMap aMap;

    private LocationSource.OnLocationChangedListener locationChangedListener;
    private LocationManagerProxy mAMapLocationManager;

    private ProgressDialog progDialog = null;// 搜索时进度条

    /**
     * These are passed to requestLocationUpdates as the minimum interval in milliseconds (20 s)
     * and the minimum distance in metres between updates.
     */
    private long minTime = 20000;
    private float minDistance = 50;

    private ImageView centerView;
    private SharedPrefHelper sharedPrefHelper;
    /**
     * When true, the map follows the device location. When false, it opens on
     * initLatitude/initLongitude. The value -1 means that coordinate was not supplied.
     */
    private boolean isLocation = true;
    /**
     * These are read with getIntExtra, so only whole degrees arrive, for example 30 and 104 give
     * LatLng(30.0, 104.0).
     */
    private int initLongitude = -1;
    private int initLatitude = -1;
    private int initScale = 16;
    /* 地址解析（地址转换为经纬度坐标）、逆地址解析地址查询(经纬度转换成地址) */
    private GeocodeSearch geocoderSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefHelper = new SharedPrefHelper(this);
        /**
         * 通过dispatchTouchEvent处理按下/抬起时中心图标的切换
         */
        mapView = new MapView(this) {
            // The pin image is swapped before delegating, and super is still called so the map
            // keeps receiving pan and zoom gestures. Pressing shows map_target and releasing
            // restores map_click.
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    centerView.setImageResource(R.drawable.map_target);
                    break;
                case MotionEvent.ACTION_UP:
                    centerView.setImageResource(R.drawable.map_click);
                    break;
                default:
                    break;
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        setContentView(mapView);
        // This must run before setupMap calls getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra falls back to the same default as its field when absent.
            isLocation = intent.getBooleanExtra("IS_LOCATION", true);
            initLongitude = intent.getIntExtra("INIT_LONGITUDE", -1);
            initLatitude = intent.getIntExtra("INIT_LATITUDE", -1);
            initScale = intent.getIntExtra("INIT_SCALE", 16);
        }
        // The order matters: setupMap assigns aMap, which initView's click handler and addListener
        // both use.
        setupMap();
        initView();
        addListener();
    }

    /**
     * 初始化Map上的控件
     */
    private void setupMap() {
        aMap = mapView.getMap();
        // The custom location source is installed only in location mode. setMyLocationEnabled
        // below is still called in both modes.
        if (isLocation) {
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(AMapUtil.createMarkImageView(this, R.drawable.map_self)));
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(locationSource);// 设置定位监听
        }

        UiSettings uiSettings = aMap.getUiSettings();
        /**
         * 设置此参数true，才会在界面右下角显示myLocation按钮，才能触发位置定位。地图设置不可移动时无效。默认值false。
         */
        uiSettings.setMyLocationButtonEnabled(true);
        /**
         * 控制比例尺控件显示
         */
        uiSettings.setScaleControlsEnabled(true);

        aMap.setMyLocationEnabled(true);
    }


    /**
     * 初始化UI 属性
     */
    private void initView() {
        progDialog = new ProgressDialog(this);

        // This overlay draws an 8 by 2 pixel stroked ellipse at the map's centre, marking the
        // exact point that the camera target refers to.
        View spot = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                Paint p = new Paint();
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.STROKE);
                RectF oval =
                    new RectF(mapView.getWidth() / 2 - 4, mapView.getHeight() / 2 - 1,
                              mapView.getWidth() / 2 + 4, mapView.getHeight() / 2 + 1);
                canvas.drawOval(oval, p);
            }
        };
        mapView.addView(spot);

        // This starts with the released image; the touch override in onCreate switches it while
        // the map is pressed.
        centerView = AMapUtil.createMarkImageView(this, R.drawable.map_click);
        mapView.addView(centerView);
        centerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The camera target is queried rather than the tap position, because the pin is
                // laid out to sit over the map centre.
                LatLng mTarget = aMap.getCameraPosition().target;
                LatLonPoint latLonPoint = new LatLonPoint(mTarget.latitude, mTarget.longitude);
                queryAddress(latLonPoint);
            }
        });
    }

    /**
     * 添加地图加载完成及地理编码监听
     */
    private void addListener() {
        aMap.setOnMapLoadedListener(mapLoadedListener);
        /**
         * 地址解析(地址转换为经纬度坐标)、逆地址解析地址查询(经纬度转换成地址)
         */
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(geocodeSearchListener);
    }


    /**
     * 响应逆地理编码
     */
    public void queryAddress(LatLonPoint latLonPoint) {
        showDialog();
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示坐标系类型
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    public void showDialog() {
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        // Back can cancel the spinner, but a touch outside cannot. Cancelling does not stop the
        // request, and the result callback dismisses the dialog anyway.
        progDialog.setCancelable(true);
        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setMessage("正在获取地址");
        progDialog.show();
    }

    public void dismissDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 方法必须重写
         */
        mapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spinner is closed so no dialog window outlives the activity.
        dismissDialog();
        // 尚未定位成功时注销定位
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            mAMapLocationManager.destory();
        }
        /**
         * 方法必须重写
         */
        mapView.onDestroy();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 缓存定位位置
     */
    private void storageLocation(double lat, double lng) {
        // Both values are stored as strings under "APP_RECORD"; historyLocation reads the same
        // keys back.
        sharedPrefHelper.put("APP_RECORD", "Latitude", String.valueOf(lat));
        sharedPrefHelper.put("APP_RECORD", "Longitude", String.valueOf(lng));
    }

    /**
     * 恢复历史位置
     */
    private LatLng historyLocation() {
        // This returns null until a fix has been stored. A stored value that is not numeric would
        // make parseDouble throw.
        String lat = sharedPrefHelper.get("APP_RECORD", "Latitude", null);
        String lng = sharedPrefHelper.get("APP_RECORD", "Longitude", null);
        if (lat != null && lng != null) {
            return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }
        return null;
    }

    /**
     * The camera is moved here rather than in onCreate. The pin margins also need the laid-out
     * sizes of the map and the pin, which are known once the map has loaded.
     */
    AMap.OnMapLoadedListener mapLoadedListener = new AMap.OnMapLoadedListener() {
        /**
         * 地图加载完成后回调此方法
         */
        public void onMapLoaded() {
            /* 设置zoom缩放级别(镜头缩放成功后的地图大小) */
            if (isLocation) {
                LatLng historyLatLng = historyLocation();
                if (historyLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(historyLatLng, initScale));
                }
            }
            else if (initLongitude != -1 && initLatitude != -1) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(initLatitude, initLongitude), initScale));
            }

            /* 动态设置中心图标的坐标位置(使其位于屏幕正中心位置) */
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)centerView.getLayoutParams();
            // The left margin centres the pin horizontally. The top margin subtracts the pin's
            // full height, so its bottom edge, the pin tip, rests on the centre. For a 1080x1920
            // map and a 60x80 pin, this gives left 510 and top 880, so the bottom edge lands at
            // 960.
            params.leftMargin = mapView.getWidth() / 2 - centerView.getWidth() / 2;
            params.topMargin = mapView.getHeight() / 2 - centerView.getHeight();
            centerView.setLayoutParams(params);
        }
    };


    /**
     * 定位监听器及方法
     */
    LocationSource locationSource = new LocationSource() {
        /**
         * 激活定位 
         */
        public void activate(LocationSource.OnLocationChangedListener listener) {
            // The map's listener is kept so each fix can also be forwarded to draw the my-location
            // icon.
            locationChangedListener = listener;
            // The guard ensures repeated activate calls register only one update request.
            if (mAMapLocationManager == null) {
                mAMapLocationManager = LocationManagerProxy.getInstance(SelectLocationActivity.this);
                /**
                 * 注册定位消息监听器(网络定位)
                 */
                mAMapLocationManager.requestLocationUpdates("lbs", minTime, minDistance, mAMapLocationListener);
            }
        }


        /**
         * 停止定位，不做处理
         */
        public void deactivate() {
        }
    };


    /**
     * 定位监听器
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        // This overload receives plain Android locations and does nothing; all handling is in the
        // AMapLocation overload below.
        public void onLocationChanged(Location location) {}


        public void onProviderDisabled(String provider) {}


        public void onProviderEnabled(String provider) {}


        public void onStatusChanged(String provider, int status, Bundle extras) {}


        /**
         * 定位成功接口回调，定位一次后即停止定位
         *
         * @param aLocation 定位信息
         */
        public void onLocationChanged(AMapLocation aLocation) {
            // The first non-null fix moves the camera, caches the position for the next launch,
            // updates the map's location icon and then unregisters. Later fixes therefore never
            // move the map.
            if (aLocation != null) {
                double lat = aLocation.getLatitude();
                double lng = aLocation.getLongitude();
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), initScale));
                storageLocation(lat, lng);
                // This listener was set in activate before updates were requested, so it is
                // non-null here.
                locationChangedListener.onLocationChanged(aLocation);
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(mAMapLocationListener);
                    mAMapLocationManager.destory();
                }
            }
        }
    };

    /**
     * 地址解析(地址转换为经纬度坐标)、逆地址解析地址查询(经纬度转换成地址)
     */
    GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        /**
         * 逆地址经纬度转化成地址
         */
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // The dialog is dismissed before any early return, so the spinner closes on every
            // outcome.
            dismissDialog();
            // 界面已关闭时不再显示结果
            if (isDestroyed()) {
                return;
            }
            // Code 0 is handled as success. Codes 27 and 32 show the network and key error
            // strings. Any other code is appended to the generic error text.
            if (rCode == 0) {
                if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                    final String addressName = result.getRegeocodeAddress().getFormatAddress();

                    // The formatted address is the dialog message; addressName is final so okEvent
                    // can capture it.
                    ConfirmDialog confirm = new ConfirmDialog(SelectLocationActivity.this, "确认地址", addressName) {
                        @Override
                        protected void okEvent() {
                            IData addressInfo = new DataMap();
                            // okEvent reads the camera target at the moment OK is pressed and
                            // stores both coordinates with the address description.
                            LatLng mTarget = aMap.getCameraPosition().target;
                            addressInfo.put("Longitude", mTarget.longitude);
                            addressInfo.put("Latitude", mTarget.latitude);
                            addressInfo.put("LocationDesc", addressName);

                            Intent result = new Intent();
                            // The caller receives the map's string form under CALLBACK_RESULT
                            // together with result code 1.
                            result.putExtra("CALLBACK_RESULT", addressInfo.toString());
                            SelectLocationActivity.this.setResult(1, result);
                            SelectLocationActivity.this.finish();
                        }
                    };
                    confirm.show();
                }
                else {
                    HintHelper.tip(SelectLocationActivity.this, R.string.no_result);
                }
            }
            else if (rCode == 27) {
                HintHelper.tip(SelectLocationActivity.this, R.string.error_network);
            }
            else if (rCode == 32) {
                HintHelper.tip(SelectLocationActivity.this, R.string.error_key);
            }
            else {
                HintHelper.tip(SelectLocationActivity.this, getString(R.string.error_other) + rCode);
            }
        }


        /**
         * 地址转换为经纬度坐标
        */
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
            dismissDialog();
            if (rCode == 0) {
                // Only the first candidate of a non-empty list is used. The camera animates to it
                // at a fixed zoom of 15, and a hint shows its coordinates and formatted address.
                if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = result.getGeocodeAddressList().get(0);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                    String addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:" + address.getFormatAddress();
                    HintHelper.tip(SelectLocationActivity.this, addressName);
                }
                else {
                    HintHelper.tip(SelectLocationActivity.this, R.string.no_result);
                }
            }
            else if (rCode == 27) {
                HintHelper.tip(SelectLocationActivity.this, R.string.error_network);
            }
            else if (rCode == 32) {
                HintHelper.tip(SelectLocationActivity.this, R.string.error_key);
            }
            else {
                HintHelper.tip(SelectLocationActivity.this, getString(R.string.error_other) + rCode);
            }
        }
    };

    /**
     * 在地图上添加marker
     */
    private void addMarkers() {
        // This adds three draggable markers: the first anchored at its centre, the second with the
        // map_target icon, and the third with a default marker of hue 210.
        aMap.addMarker(new MarkerOptions().anchor(0.5F, 0.5F).position(MapConstant.City.CHENGDU)
                       .title("成都市").snippet("成都市:30.679879, 104.064855").draggable(true));

        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(MapConstant.City.XIAN);
        markerOption.title("西安市").snippet("西安市：34.341568, 108.940174");
        markerOption.draggable(true);//设置Marker可拖动
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_target));
        Marker marker1 = aMap.addMarker(markerOption);
        // marker1 is reassigned here, so the info window below opens on the third marker only.
        marker1 = aMap.addMarker(new MarkerOptions().position(new LatLng(36.061, 103.834)).title("好好学习")
                                 .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                                 .draggable(true/** 设置Marker可拖动 */));
        marker1.showInfoWindow();// 设置默认显示一个infowindow
    }
}
