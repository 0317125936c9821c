/*
 * Lets the user pick a service address and hands it back to the caller through setResult with code
 * 19. Location fixes from LocationService replace the single "current place" row of the list; the
 * service runs from onStart to onStop. Tapping that row returns its address and coordinates. The
 * confirm button returns the typed text together with the current place's coordinates once a fix
 * has arrived. Both paths end in back(), which finishes the activity.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.adapter.BaiDuAddressAdapter;
import com.brivevex.com.brivevex.util.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务地址：当前位置或手动输入，结果码 19 返回 address / latitude / longitude
 */
public class BaiDuMapActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Result code the caller must match in onActivityResult; it is not RESULT_OK.
     */
    public static final int RESULT_ADDRESS = 19;
    /**
     * Shared with the adapter, which draws this same list; it holds at most one entry because each
     * location fix clears it first.
     */
    private final List<PoiInfo> places = new ArrayList<PoiInfo>();
    private BaiDuAddressAdapter adapter;
    private EditText et_map_address;
    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        tvBaseTitle.setText(R.string.map_address_title);
        btnBaseLeftLayout.setOnClickListener(this);

        et_map_address = (EditText) findViewById(R.id.et_map_address);
        findViewById(R.id.btn_map_confirm).setOnClickListener(this);
        ListView lv_map_place = (ListView) findViewById(R.id.lv_map_place);
        adapter = new BaiDuAddressAdapter(this, places);
        lv_map_place.setAdapter(adapter);
        lv_map_place.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new service is built on each start and released in onStop, so the listener is
        // registered only while the activity is visible.
        locationService = new LocationService(this);
        locationService.registerListener(mListener);
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();
    }

    @Override
    protected void onStop() {
        locationService.unregisterListener(mListener);
        locationService.stop();
        super.onStop();
    }

    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            PoiInfo current = new PoiInfo();
            current.name = getString(R.string.map_current_place);
            current.address = location.getAddrStr();
            current.location = new LatLng(location.getLatitude(), location.getLongitude());
            // Clearing before adding keeps one row, the latest fix, instead of appending a row per
            // update.
            places.clear();
            places.add(current);
            adapter.notifyDataSetChanged();
        }
    };

    private void back(String address, LatLng location) {
        Intent data = new Intent();
        data.putExtra("address", address);
        // Latitude and longitude extras are written only with a location, so the caller must check
        // for them before reading the doubles.
        if (location != null) {
            data.putExtra("latitude", location.latitude);
            data.putExtra("longitude", location.longitude);
        }
        setResult(RESULT_ADDRESS, data);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo place = places.get(position);
        back(place.address, place.location);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBaseLeftLayout:
                finish();
                break;
            case R.id.btn_map_confirm:
                String address = et_map_address.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    toast(this, getString(R.string.placeorder_address));
                } else {
                    // 手动输入的地址沿用当前位置的坐标（尚未定位则为 0）
                    back(address, places.isEmpty() ? null : places.get(0).location);
                }
                break;
        }
    }
}
