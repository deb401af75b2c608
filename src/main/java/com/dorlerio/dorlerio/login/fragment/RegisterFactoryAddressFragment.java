/*
 * Collects a factory's province, city and district through cascading drop-down lists plus a typed
 * detail line, then geocodes the combined address and hands the text and coordinates to the host
 * activity. Each popup resets the selection fields for the levels below it, so picking a new
 * province clears city and area. The Next button runs searchMap, which checks the selections and
 * the network and then starts an asynchronous geocode whose result arrives in onGetGeoCodeResult.
 * When a lookup fails, that callback shortens the detail text one character at a time and retries,
 * and once the detail is used up it searches the region text alone.
 */
package com.dorlerio.dorlerio.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.utils.AddressUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.widget.AddressPopup;

import java.util.List;
import java.util.Map;

public class RegisterFactoryAddressFragment extends Fragment implements OnGetGeoCoderResultListener, View.OnClickListener {

	private TextView provinceContentView;
	private TextView cityContentView;
	private TextView areaContentView;
	private EditText detailContentView;
	private TextView previewButton;
	private TextView nextButton;
	private TextView cancelButton;

	/**
	 * Codes choose which child list to load (the province code for cities, the city code for
	 * areas). The text fields are concatenated into the geocoded address, and a null text means
	 * that level has not been chosen yet.
	 */
	private String provinceCode;
	private String cityCode;
	private String provinceText;
	private String cityText;
	private String areaText;

	/**
	 * Coordinates from the last successful geocode; they only hold meaningful values after
	 * onGetGeoCodeResult has succeeded.
	 */
	private double longitude;
	private double latitude;

	private GeoCoder search;

	private OnRegisterActionClickListener mListener;

	/**
	 * Detail part of the query being geocoded; searchMap sets it and the retry branch of
	 * onGetGeoCodeResult shortens it on each failed attempt.
	 */
	private String address;

	/**
	 * Returns one shared instance that the holder class creates lazily on the first call, so
	 * selections stored in fields persist for as long as that instance does.
	 */
	public static RegisterFactoryAddressFragment getInstance(){
		return RegisterFactoryAddressFragmentHolder.INSTANCE;
	}

	private static class RegisterFactoryAddressFragmentHolder{
		private static RegisterFactoryAddressFragment INSTANCE = new RegisterFactoryAddressFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The geocoder is created in onCreate and reports back to this fragment's listener
		// methods, so searchMap relies on onCreate having run.
		search = GeoCoder.newInstance();
		search.setOnGetGeoCodeResultListener(this);
		LogUtils.log("FactoryAddressFragment executes onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_factory_address, container,false);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement OnRegisterActionClickListener, because both step
			// navigation and the final address result go through it.
			mListener = (OnRegisterActionClickListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		// A null result or any error code takes the retry branch below.
		if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			longitude = geoCodeResult.getLocation().longitude;
			latitude = geoCodeResult.getLocation().latitude;
			LogUtils.log("longitude = " + longitude);
			LogUtils.log("latitude = " + latitude);

			// Re-reads the full typed detail instead of the possibly shortened query, so the host
			// receives the text the user entered, while the coordinates come from whichever query
			// matched.
			address = detailContentView.getText().toString().trim();
			mListener.doCompleteAddress("factoryMap", provinceText + cityText + areaText + address, longitude, latitude);
		} else {
			// Example: detail "ABC" fails, so "AB" is tried, then "A", then the empty string; only
			// after that does the region-only fallback run.
			if (address.length() > 0) {
				address = address.substring(0, address.length() - 1);
				/**
				 * 详细地址的最后一个字去除掉后重新搜索
				 */
				search.geocode(new GeoCodeOption().city(provinceText + cityText + areaText).address(address));
			} else {
				// With no detail left, the query becomes the province, city and area text alone,
				// with an empty city filter.
				address = "";
				/**
				 * 详细地址输入区域全部去除
				 */
				search.geocode(new GeoCodeOption().city("").address(provinceText + cityText + areaText));
			}
		}
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {}


	private void initView(View view) {
		provinceContentView = (TextView)view.findViewById(R.id.fragment_register_factory_address_province_content);
		cityContentView = (TextView)view.findViewById(R.id.fragment_register_factory_address_city_content);
		areaContentView = (TextView)view.findViewById(R.id.fragment_register_factory_address_area_content);
		detailContentView = (EditText)view.findViewById(R.id.fragment_register_factory_address_detail_content);
		previewButton = (TextView)view.findViewById(R.id.fragment_register_factory_address_button_before);
		nextButton = (TextView)view.findViewById(R.id.fragment_register_factory_address_button_next);
		cancelButton = (TextView)view.findViewById(R.id.fragment_register_factory_address_textview_cancel);

		provinceContentView.setOnClickListener(this);
		cityContentView.setOnClickListener(this);
		areaContentView.setOnClickListener(this);
		detailContentView.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.fragment_register_factory_address_province_content:
				showProvincePopup();
				break;
			case R.id.fragment_register_factory_address_city_content:
				showCityPopup();
				break;
			case R.id.fragment_register_factory_address_area_content:
				showAreaPopup();
				break;
			case R.id.fragment_register_factory_address_button_before://上一步
				// Asks the host to switch back to the factory info step.
				mListener.doAction("factoryinfo");
				break;
			case R.id.fragment_register_factory_address_button_next://下一步
				searchMap();
				break;
			case R.id.fragment_register_factory_address_textview_cancel:
				AppManager.getInstance().finishActivity();
				break;
		}
	}

	private void showProvincePopup(){
		// Each entry is a map with address_code and address_name keys, and the clicked position
		// indexes back into this same list.
		final List<Map<String, String>> provinceList = AddressUtils.getProvinceData(getActivity());
		final AddressPopup popup = new AddressPopup(getActivity(), provinceContentView, provinceList);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> province = provinceList.get(position);
				provinceCode = province.get("address_code");
				provinceText = province.get("address_name");
				provinceContentView.setText(provinceText);

				// A new province invalidates the lower levels, so their codes, texts and labels
				// are cleared; searchMap then stops at the city check until they are picked again.
				cityCode = null;
				cityText = null;
				areaText = null;

				cityContentView.setText(null);
				areaContentView.setText(null);

				popup.dismiss();
			}
		});
		popup.showAsDropDown(provinceContentView);
	}

	private void showCityPopup(){
		// The city list is loaded by province code, so nothing opens until a province has been
		// chosen.
		if(provinceCode == null){
			Snackbar.make(cityContentView, "请先选择省份", Snackbar.LENGTH_SHORT).show();
		}else {
			final List<Map<String, String>> cityList = AddressUtils.getCityData(getActivity(), provinceCode);
			final AddressPopup popup = new AddressPopup(getActivity(), cityContentView, cityList);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, String> city = cityList.get(position);
					cityCode = city.get("address_code");
					cityText = city.get("address_name");
					cityContentView.setText(cityText);

					// Changing the city clears only the area; the area keeps no code because no
					// level below it is loaded.
					areaText = null;
					areaContentView.setText(null);

					popup.dismiss();
				}
			});
			popup.showAsDropDown(cityContentView);
		}
	}

	/**
	 * 显示地区的PopupWindow
	 */
	private void showAreaPopup(){
		if(cityCode == null){
			Snackbar.make(areaContentView, "请先选择城市", Snackbar.LENGTH_SHORT).show();
		}else {
			final List<Map<String, String>> areaList = AddressUtils.getAreaData(getActivity(), cityCode);
			final AddressPopup popup = new AddressPopup(getActivity(), areaContentView, areaList);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String, String> area = areaList.get(position);
					areaText = area.get("address_name");
					areaContentView.setText(areaText);
					popup.dismiss();
				}
			});

			popup.showAsDropDown(areaContentView);

		}
	}

	/**
	 * 查询地址对应经纬度
	 */
	private void searchMap(){
		// Checks run in the order province, city, area, network; the first failure shows its own
		// message and stops, and a geocode starts only when all of them pass.
		if (provinceText == null) {
			Snackbar.make(provinceContentView, "请选择公司所在省份",Snackbar.LENGTH_SHORT).show();
		} else if (cityText == null) {
			Snackbar.make(cityContentView, "请选择公司所在城市",Snackbar.LENGTH_SHORT).show();
		} else if (areaText == null) {
			Snackbar.make(areaContentView, "请选择公司所在区县",Snackbar.LENGTH_SHORT).show();
		} else if (!DeviceUtils.isNetConnected(getActivity())) {
			Snackbar.make(areaContentView, "没有可用的网络连接",Snackbar.LENGTH_SHORT).show();
		} else {
			// When the city entry reads 市辖区 or 县 it is blanked, so the region sent to the geocoder
			// is just province plus area; this overwrites cityText, so the concatenation in
			// onGetGeoCodeResult also omits it.
			if (cityText.equals("市辖区") || cityText.equals("县")) {
				cityText = "";
			}
			address = detailContentView.getText().toString().trim();

			// The lookup is asynchronous; the address reaches the host only through
			// onGetGeoCodeResult.
			search.geocode(new GeoCodeOption().city(provinceText + cityText + areaText).address(address));
		}
	}

	/**
	 * The host implements this: doAction switches registration steps by code, and
	 * doCompleteAddress receives the full address text and coordinates.
	 */
	public interface OnRegisterActionClickListener {
		void doAction(String code);
		void doCompleteAddress(String code, String address, double longitude, double latitude);
	}
}
