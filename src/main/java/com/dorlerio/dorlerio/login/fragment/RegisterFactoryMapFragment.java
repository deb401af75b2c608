/*
 * Lets the user pick a location on an embedded Baidu map and pass its coordinates to the hosting
 * activity. onCreateView inflates the layout, wires the two buttons and adds a child map fragment
 * centred on the stored longitude and latitude. onResume clears the map, drops a marker at those
 * coordinates and moves it wherever the user taps, updating the fields as it goes. The host must
 * implement OnRegisterActionClickListener, which onAttach checks; the back button sends
 * "backFactoryAddress" and the confirm button sends the current coordinates.
 */
package com.dorlerio.dorlerio.login.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.utils.LogUtils;

public class RegisterFactoryMapFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; both button handlers dereference it, so they rely
     * on the fragment being attached.
     */
    private OnRegisterActionClickListener onRegisterActionClickListener;

    /**
     * Created in setUpMap; onResume reads its BaiduMap, so setUpMap (run from onCreateView) must
     * come before onResume.
     */
    private SupportMapFragment mapFragment;
    private BaiduMap baiduMap;
    /**
     * The one marker currently shown; each map tap removes it and replaces it.
     */
    private Marker marker;
    /**
     * Starting coordinates; setLocation or a map tap overwrite them, and they seed both the camera
     * and the first marker.
     */
    private double longitude = 120.337597;
    private double latitude = 30.31222;

    /**
     * Returns one shared instance, built by the holder class on first access, so coordinates
     * stored on it carry over between uses.
     */
    public static RegisterFactoryMapFragment getInstance() {
        return RegisterFactoryMapFragmentHolder.INSTANCE;
    }
    private static class RegisterFactoryMapFragmentHolder {
        private static RegisterFactoryMapFragment INSTANCE = new RegisterFactoryMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化view
        View view = inflater.inflate(R.layout.fragment_register_factory_map, container, false);

        log("FactoryMapFragment acquires longitude = " + longitude);
        log("FactoryMapFragment acquires latitude = " + latitude);

        setUpButton(view);
        setUpMap();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        baiduMap = mapFragment.getBaiduMap();
        // Clearing drops overlays left from an earlier resume, so only the marker added next is
        // shown.
        baiduMap.clear();
        setUpMarker(longitude, latitude);
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The marker exists here because onResume placed one before registering this
                // listener.
                marker.remove();
                setUpMarker(latLng.longitude, latLng.latitude);
                // Storing the tap makes it the value the confirm button sends and the marker
                // position on the next resume.
                longitude = latLng.longitude;
                latitude = latLng.latitude;
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI taps do not move the marker or change the stored coordinates.
                return false;
            }
        });
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast with ClassCastException when the host lacks the callback interface.
        if (!(activity instanceof OnRegisterActionClickListener)) {
            throw new ClassCastException("Activity "
                    + activity.getClass().getName()
                    + "must implement OnRegisterActionClickListener interface");
        }
        this.onRegisterActionClickListener = (OnRegisterActionClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onRegisterActionClickListener = null;
    }

    /**
     * Only stores the values; they take effect when setUpMap or onResume next reads them.
     */
    public void setLocation(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void setUpMap() {
        FragmentManager fm = getChildFragmentManager();

        // The camera opens at zoom 15 on the stored point; LatLng takes latitude first, while this
        // class's methods take longitude first.
        MapStatus ms = new MapStatus.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(15f)
                .build();

        BaiduMapOptions options = new BaiduMapOptions().mapStatus(ms);
        mapFragment = SupportMapFragment.newInstance(options);
        // replace swaps out whatever map fragment is already in the container, so recreating the
        // view does not stack a second map.
        fm.beginTransaction()
                .replace(R.id.fragment_register_factory_map_container, mapFragment, "map_fragment")
                .commit();
    }

    private void setUpMarker(double longitude, double latitude) {
        LatLng mlatLng = new LatLng(latitude, longitude);
        OverlayOptions options = new MarkerOptions()
                .position(mlatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.icon_map_marker)));
        // The cast holds because the options passed are MarkerOptions.
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * 日志打印
     * @param msg
     */
    private void log(String msg) {
        LogUtils.log("RegisterFactoryMapFragment : " + msg);
    }

    /**
     * 初始化按钮
     * @param rootView
     */
    private void setUpButton(View rootView) {
        Button previewButton = (Button) rootView.findViewById(R.id.fragment_register_factory_map_button_preview);
        Button sureButton = (Button) rootView.findViewById(R.id.fragment_register_factory_map_button_sure);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重选回到FactoryAddress
                onRegisterActionClickListener.doAction("backFactoryAddress");
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取地址完毕，回传选定的经纬度
                onRegisterActionClickListener.doSureAction(longitude, latitude);
            }
        });
    }

    /**
     * Host callbacks: doAction carries a navigation command by string name, doSureAction the
     * confirmed coordinates.
     */
    public interface OnRegisterActionClickListener {
        /**
         * 显示选择地址而跳转
         * @param action
         */
        void doAction(String action);

        /**
         * 用户确认地图位置后回调
         * @param longitude
         * @param latitude
         */
        void doSureAction(double longitude, double latitude);
    }
}
