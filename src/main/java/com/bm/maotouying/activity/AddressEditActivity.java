/*
 * Edits one saved receiver address. It loads the address by id, lets the user pick province, city
 * and district from three linked wheels in a popup, and posts the result back with region ids.
 * Every server call goes through FastHttpHander with an InternetConfig key, and ok() routes each
 * response by that key: 0 detail, 1 save, 2 provinces, 3 cities, 4 districts. Cities are cached
 * per province name and districts per city name. Name-to-id maps are filled as each list arrives,
 * so saving only needs the chosen names. Wheel changes fetch missing child lists, and each list
 * response refreshes the wheels again.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.wheel.adapter.ArrayWheelAdapter;
import com.bm.maotouying.wheel.wight.OnWheelScrollListener;
import com.bm.maotouying.wheel.wight.WheelView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址编辑页面
 *
 */
public class AddressEditActivity extends AppCompatActivity implements
		View.OnClickListener, OnWheelScrollListener {
	private ImageView itemBack;
	private TextView itemTitle;
	private TextView itemTvRight;
	private TextView tvArea;
	private EditText etPhone;
	private EditText etName;
	private EditText etAddressDetail;
	// 加载的工具类
	private LoadingUtil loadingUtil;
	/**
	 * Null until the province list arrives; a click on the area field checks it before the popup
	 * may open.
	 */
	protected String[] mProvinceDatas;
	// 存所有市县的变量
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Districts keyed by city name, filled by getDis.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	// 存当前省市区
	protected String mCurrentProviceName = "北京";
	protected String mCurrentCityName = "北京";
	protected String mCurrentDistrictName = "朝阳区";

	/**
	 * Name-to-id lookups used when saving. District ids are keyed as "city|district", e.g.
	 * "武汉|洪山区", so districts with the same name under different cities keep separate ids.
	 */
	protected Map<String, String> provinceNameToId = new HashMap<String, String>();
	protected Map<String, String> cityNameToId = new HashMap<String, String>();
	protected Map<String, String> disNameToId = new HashMap<String, String>();
	/**
	 * Address id from the launching intent, sent as receiverAddressId to load and as raId to
	 * update.
	 */
	private String id="";

	private boolean isFirst = true;
	private WheelView wlProvince;
	private WheelView wlCity;
	private WheelView wlDistrict;
	/**
	 * Once the city wheel has been scrolled this becomes true, and the shown code never clears it
	 * again.
	 */
	private boolean scrollCity = false;
	private PopupWindow popupWindow;
	/**
	 * True once the picker was opened; saveAddress uses it to decide whether the working names
	 * must be reset to the loaded address.
	 */
	private boolean isShowPop = false;
	
	/**
	 * Last committed selection: filled by the detail response and by a finished picker, and
	 * restored into the mCurrent fields when the picker is cancelled.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	// 是否点击了完成
	private boolean clickFinish = false;
	// 正在获取城市的省、正在获取区县的市：返回的列表存在它们名下
	private String requestedProvince, requestedCity;

	private void initViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemTvRight = (TextView) findViewById(R.id.item_tv_right);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		tvArea = (TextView) findViewById(R.id.tv_area);
		etAddressDetail = (EditText) findViewById(R.id.et_address_detail);

		itemBack.setOnClickListener(this);
		itemTvRight.setOnClickListener(this);
		tvArea.setOnClickListener(this);

		tvArea.setTextColor(getResources().getColor(R.color.text_black_light));

		itemTitle.setText("编辑地址");
		// Placeholder values, shown until the detail response (key 0) overwrites them.
		etName.setText("测试用户");
		etPhone.setText("156222222");
		etAddressDetail.setText("示例路1号101");
		tvArea.setText("湖北省武汉市洪山区");
		itemTvRight.setText("保存");
		itemTvRight.setVisibility(View.VISIBLE);
		itemTvRight.setTextColor(getResources()
				.getColor(R.color.text_orange));
		
	}

	/**
	 * Reads the address id, then fires the detail and province requests; both run in parallel and
	 * each shows the progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_add);
		loadingUtil = new LoadingUtil();
		Intent intent = getIntent();
		if(intent != null){
			// getStringExtra gives null when the extra is absent, so id may be null here.
			id = intent.getStringExtra("id");
		}
		initViews();
		getAddressDetial();
		getAllProvinces();
	}

	/**
	 * 获取地址详情
	 */
	private void getAddressDetial() {
		// Key 0 marks the response so ok() fills the form from it.
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("receiverAddressId", id);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetReceiverAddressModelById", params, config, this);
	}

	/**
	 * 获取所有省份
	 */
	private void getAllProvinces() {
		loadingUtil.showProgressDialog(this);
		InternetConfig config = new InternetConfig();
		// Key 2; on success ok() keeps the dialog up because the province parse goes on to request
		// the first province's cities.
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetAllProvinceList", config, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			// Provinces are not loaded yet, for example after a failed request, so this retries
			// instead of opening a picker with no data.
			if (mProvinceDatas == null) {
				getAllProvinces();
				break;
			}
			isShowPop = true;
			Tools.hideKeyboard(this);
			showPopupWindow();
			break;
		case R.id.tv_finish:// 收货地址结束按钮
			// Without the city list for the current province the dismiss handler would index a
			// missing array, so Finish is ignored until it arrives.
			if (mCitisDatasMap.get(mCurrentProviceName) == null) {// 城市还没取到
				break;
			}
			// Setting clickFinish before dismiss makes onDismiss commit the wheel positions; the
			// area text is built from the mCurrent names the scroll handlers kept up to date.
			clickFinish = true;
			tvArea.setText(mCurrentProviceName + mCurrentCityName
					+ mCurrentDistrictName);
			popupWindow.dismiss();
			break;
		case R.id.tv_cancle:
			clickFinish = false;
			popupWindow.dismiss();
			break;
		case R.id.item_back:
			finish();
			break;
		case R.id.item_tv_right:
			// Saving needs name, phone, detail and a chosen area; area text equal to the prompt
			// means none was picked.
			if(!Tools.isNull(etName) && !Tools.isNull(etPhone) && !Tools.isNull(etAddressDetail) && !"请选择所在地区".equals(tvArea.getText().toString())){
				if(!Tools.validatePhone(etPhone.getText().toString())){
					ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
					return;
				}
				saveAddress();
			}else{
				ToastUtil.showToast(getApplicationContext(), "请将您的信息填写完整");
			}
			break;
		case R.id.view_null:
			clickFinish = false;
			popupWindow.dismiss();
		default:
			break;
		}
	}

	/**
	 * 保存地址
	 */
	private void saveAddress() {
		// Province and city loading overwrite the mCurrent names with the first list entries. If
		// the picker was never opened, they are reset to the loaded address before the ids are
		// looked up.
		if(!isShowPop){// 未选择
			mCurrentProviceName = province;
			mCurrentCityName = city;
			mCurrentDistrictName = district;
		}
		loadingUtil.showProgressDialog(this, "保存中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", (String) SpUtils.get(this, "userid", ""));
		params.put("receiverName", etName.getText().toString().trim());
		params.put("receiverMobile", etPhone.getText().toString().trim());
		params.put("receiverAddress", etAddressDetail.getText().toString().trim());
		params.put("provinceId", provinceNameToId.get(mCurrentProviceName));
		params.put("cityId", cityNameToId.get(mCurrentCityName));
		// An empty district, as for 澳门, is sent as an empty districtId rather than looked up.
		if(!"".equals(mCurrentDistrictName)){
			params.put("districtId", disNameToId.get(mCurrentCityName + "|" + mCurrentDistrictName));
		}else{
			params.put("districtId", "");
		}
		params.put("raId", id);
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"UpdateReceiverAddress", params, config, this);
	}

	/**
	 * Single callback for all requests: entry.getKey() tells which one answered, and status "0"
	 * counts as success. Any parse error lands in the catch, which only closes the dialog.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if("0".equals(status)){
					JSONObject obj = jsonObj.optJSONObject("data");
					etName.setText(obj.optString("receiverName"));
					etPhone.setText(obj.optString("receiverMobile"));
					etAddressDetail.setText(obj.optString("receiverAddress"));
					if(Tools.isNull(obj.optString("DisName"))){
						tvArea.setText(obj.optString("provinceName") + obj.optString("cityName"));
					}else{
						tvArea.setText(obj.optString("provinceName") + obj.optString("cityName") + obj.optString("DisName"));
					}
					// Store the loaded names and ids so a save without opening the picker can
					// resolve ids from the maps, even before the region lists arrive.
					province = obj.optString("provinceName");
					mCurrentProviceName = obj.optString("provinceName");
					provinceNameToId.put(province, obj.optString("provinceId"));
					city = obj.optString("cityName");
					mCurrentCityName = obj.optString("cityName");
					cityNameToId.put(city, obj.optString("cityId"));
					district = obj.optString("DisName");
					mCurrentDistrictName = obj.optString("DisName");
					disNameToId.put(city + "|" + district, obj.optString("districtId"));
				}else{
					ToastUtil.showToast(getApplicationContext(), "获取地址详情失败");
				}
				break;
			case 1:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					ToastUtil.showToast(getApplicationContext(), "保存成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), "保存失败");
				}
				break;
			case 2:
				// The dialog stays open here on success since the city request follows; it is
				// closed in case 3.
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						getProvince(array);
					} else {
						loadingUtil.dismissProgressDialog();
					}
				} else {
					loadingUtil.dismissProgressDialog();
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(this, "省份获取失败");
					}
				}
				break;
			case 3:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						getCity(array);
					}
				} else {
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(this, "城市获取失败");
					}
				}
				break;
			// District responses do not touch the dialog; it is closed by the city response.
			case 4:
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					getDis(array);
				} else {
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(this, "区获取失败");
					} else {
						// A failure with no message is taken as a city without districts, so the
						// district becomes empty.
						mCurrentDistrictName = "";
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 解析json获取省份
	 * 
	 * @param array
	 */
	private void getProvince(JSONArray array) {
		// Fills the province data and ids, makes the first province current and, while isFirst
		// holds, requests its cities. The caller passes only a non-empty array, so index 0 exists.
		int length = array.length();
		mProvinceDatas = new String[length];
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			mProvinceDatas[i] = obj.optString("RegionName");
			provinceNameToId.put(obj.optString("RegionName"),
					obj.optString("RegionId"));
		}
		mCurrentProviceName = mProvinceDatas[0];
		if (isFirst) {
			getFirstCitys(provinceNameToId.get(mCurrentProviceName));
		}
	}

	/**
	 * 获取默认第一条城市
	 * 
	 * @param id
	 */
	private void getFirstCitys(String id) {
		// Remember which province asked, since mCurrentProviceName may change before the answer
		// comes back; getCity files the list under this name.
		requestedProvince = mCurrentProviceName;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("provinceId", id);
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetAllCityByProvinceId", params, config, this);
	}

	/**
	 * 城市
	 * 
	 * @param array
	 */
	private void getCity(JSONArray array) {
		// Caches the cities under requestedProvince and makes the first city current. It requests
		// that city's districts unless the city wheel has been scrolled, then refreshes the city
		// wheel.
		int length = array.length();
		String[] mCityDatas = new String[length];
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.optJSONObject(i);
			mCityDatas[i] = obj.optString("RegionName");
			cityNameToId.put(obj.optString("RegionName"),
					obj.optString("RegionId"));
		}
		mCitisDatasMap.put(requestedProvince, mCityDatas);
		mCurrentCityName = mCityDatas[0];
		if (!scrollCity) {// 滑动时不默认第一个区县
			getFirstDis(cityNameToId.get(mCurrentCityName));
		}
		// If the province wheel points at this province, updateCities finds the cached list and
		// fills the wheel; otherwise it requests the shown province's cities.
		updateCities();
	}

	/**
	 * 获取默认第一条区县
	 * 
	 * @param id
	 */
	private void getFirstDis(String id) {
		// Same as requestedProvince: getDis keys the districts under the city that was asked for.
		requestedCity = mCurrentCityName;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cityId", id);
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetAllDistrictByCityId", params, config, this);
	}

	/**
	 * 区
	 * 
	 * @param array
	 */
	private void getDis(JSONArray array) {
		// A null or empty list caches nothing and leaves the district wheel as it was.
		if (array != null && array.length() > 0) {
			int length = array.length();
			String[] mDisDatas = new String[length];
			for (int i = 0; i < length; i++) {
				JSONObject obj = array.optJSONObject(i);
				mDisDatas[i] = obj.optString("RegionName");
				disNameToId.put(requestedCity + "|" + obj.optString("RegionName"),
						obj.optString("RegionId"));
			}
			// Caching before updateAreas lets its lookup succeed instead of sending the same
			// request again.
			mDistrictDatasMap.put(requestedCity, mDisDatas);
			updateAreas();
		}
	}

	/**
	 * 所有城市
	 */
	private void getAllCities() {
		// Like getFirstCitys, but the province id comes from the name map for the current
		// province.
		requestedProvince = mCurrentProviceName;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("provinceId", provinceNameToId.get(mCurrentProviceName));
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetAllCityByProvinceId", params, config, this);
	}

	/**
	 * 所有区县
	 */
	private void getAllDis() {
		requestedCity = mCurrentCityName;
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("cityId", cityNameToId.get(mCurrentCityName));
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetAllDistrictByCityId", params, config, this);
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Any failed request closes the dialog and shows the generic error text.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	/**
	 * PopupWindow
	 */
	private void showPopupWindow() {
		// A new popup is built on each open. clickFinish starts false so a dismiss without Finish
		// reverts.
		clickFinish = false;
		View view = getLayoutInflater().inflate(R.layout.popup_address, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.menuShows);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		wlProvince = (WheelView) view.findViewById(R.id.wl_province);
		wlCity = (WheelView) view.findViewById(R.id.wl_city);
		wlDistrict = (WheelView) view.findViewById(R.id.wl_district);
		TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
		TextView tvFinish = (TextView) view.findViewById(R.id.tv_finish);
		View view_null = view.findViewById(R.id.view_null);

		tvCancle.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		view_null.setOnClickListener(this);

		wlProvince
				.setViewAdapter(new ArrayWheelAdapter<String>(this,
						mProvinceDatas));
		wlProvince.setVisibleItems(7);
		wlCity.setVisibleItems(7);
		wlDistrict.setVisibleItems(7);
		// Fill the city and district wheels for the province at wheel position 0, fetching lists
		// not yet cached.
		updateCities();
		updateAreas();
		wlProvince.addScrollingListener(this);
		wlCity.addScrollingListener(this);
		wlDistrict.addScrollingListener(this);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
		    @Override
		    public void onDismiss() {
		    	// Cancel, tapping the empty area or any other dismiss restores the last committed
		    	// names.
		    	if(!clickFinish){
		    		mCurrentProviceName = province;
		    		mCurrentCityName = city;
		    		mCurrentDistrictName = district;
		    	}else{
		    		mCurrentProviceName = mProvinceDatas[wlProvince
								.getCurrentItem()];
			    	mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[wlCity
								.getCurrentItem()];
			    	// 澳门 has no districts, so its single blank wheel item must not be read as a
			    	// district name.
			    	if(!"澳门".equals(mCurrentProviceName)){// 澳门没有区县
			    		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
			    		// With no cached district list the district is left empty, e.g. when the
			    		// district request failed.
			    		mCurrentDistrictName = areas != null ? areas[wlDistrict.getCurrentItem()] : "";
			    	}else{
			    		mCurrentDistrictName = "";
			    	}
			    	province = mCurrentProviceName;
			    	city = mCurrentCityName;
			    	district = mCurrentDistrictName;
		    	}
		    }
		});	
	}

	// 当前城市变化时
	private void updateCities() {
		// Reads the province from the wheel, shows its cached cities from position 0 and cascades
		// to districts. If none are cached it requests them, and getCity calls back here.
		int pCurrent = wlProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			getAllCities();
		} else {
			wlCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
			wlCity.setCurrentItem(0);
			updateAreas();
		}
	}

	// 当前区域变化时
	private void updateAreas() {
		// Reads the city from the wheel and returns if the province's cities are not loaded.
		// Otherwise it shows cached districts with the first one current, or requests them so that
		// getDis calls back here.
		int pCurrent = wlCity.getCurrentItem();
		if (mCitisDatasMap.get(mCurrentProviceName) == null) {// 城市还没取到
			return;
		}
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if ("澳门".equals(mCurrentProviceName)) {
			// 澳门 gets one blank item so the district wheel does not keep showing another city's
			// districts.
			areas = new String[] { " " };
			wlDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
					areas));
		} else {
			if (areas != null && areas.length > 0) {
				wlDistrict
						.setViewAdapter(new ArrayWheelAdapter<String>(this,
								areas));
				wlDistrict.setCurrentItem(0);
				mCurrentDistrictName = areas[0];
			} else {
				getAllDis();
			}
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Province change: cities come from the cache or a request; updateCities also re-reads the
		// province from the wheel.
		if (wheel == wlProvince) {
			int pCurrent = wlProvince.getCurrentItem();
			mCurrentProviceName = mProvinceDatas[pCurrent];
			String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
			if (cityNames == null || cityNames.length == 0) {
				getAllCities();
			} else {
				updateCities();
			}
		} else if (wheel == wlCity) {
			if (mCitisDatasMap.get(mCurrentProviceName) == null) {// 城市还没取到
				return;
			}
			// From here on, new city lists do not auto-request the districts of their first city.
			scrollCity = true;
			int pCurrent = wlCity.getCurrentItem();
			mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
			String[] disNames = mDistrictDatasMap.get(mCurrentCityName);
			if (disNames == null || disNames.length == 0) {
				getAllDis();
			} else {
				updateAreas();
			}
		} else if (wheel == wlDistrict) {
			int pCurrent = wlDistrict.getCurrentItem();
			String[] disNames = mDistrictDatasMap.get(mCurrentCityName);
			// With no district list for the city, the last district name is kept.
			if (disNames != null) {
				mCurrentDistrictName = disNames[pCurrent];
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears clickFinish and closes the screen; the event is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			clickFinish = false;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
