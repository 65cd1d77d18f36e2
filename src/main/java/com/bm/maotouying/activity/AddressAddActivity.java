/*
 * Collects a receiver name, phone, detail address and a province/city/district choice, then posts
 * them to a web service as a new receiving address. Region lists are fetched on demand from the
 * same service: provinces on create, then cities per province and districts per city. Every
 * response comes back through ok(), which dispatches on the request key (1 provinces, 2 cities, 3
 * districts, 0 save). Fetched names are cached in maps together with name-to-id maps, so
 * saveAddress can turn the chosen names back into ids. A popup with three wheels drives the
 * choice, and cancelling it restores the last confirmed choice.
 */
package com.bm.maotouying.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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

@SuppressWarnings("all")
public class AddressAddActivity extends AppCompatActivity implements View.OnClickListener, OnWheelScrollListener {
    /**
     * Every request in this class goes to this endpoint; the method name passed to ajaxWebServer
     * selects the operation.
     */
    private static final String SERVER_BASE = "http://203.0.113.10:8011/UserWebService.asmx";

    // item title
    private ImageView itemBack;
    private TextView itemTitle, itemTvRight;
    private EditText etName;
    private EditText etPhone;
    private TextView tvArea;
    private EditText etAddressDetail;

    private LoadingUtil loadingUtil;

    // popupwindow
    private PopupWindow popupWindow;

    private WheelView wlProvince;
    private WheelView wlCity;
    private WheelView wlDistrict;

    /**
     * Stays null until the first province response arrives; the area click checks it to decide
     * whether to refetch.
     */
    protected String[] mProvinceDatas; // 省
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>(); // 每个省的城市
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>(); // 每个城市中的地区
    /**
     * These starting values hold only until getProvince sets mCurrentProviceName to the first
     * province. After that, the wheels and responses keep all three updated, and saveAddress sends
     * their ids.
     */
    protected String mCurrentProviceName = "北京";
    protected String mCurrentCityName = "北京市";
    protected String mCurrentDistrictName = "东城区";

    // 名字与id对应的map
    protected Map<String, String> provinceNameToId = new HashMap<String, String>();
    /**
     * Cities are keyed by name alone. Districts are keyed as "city|district", for example "A|B"
     * for district B of city A, as built in getDis and rebuilt in saveAddress.
     */
    protected Map<String, String> cityNameToId = new HashMap<String, String>();
    protected Map<String, String> disNameToId = new HashMap<String, String>();

    // 是否是第一次进入
    private boolean isFirst = true;

    /**
     * Becomes true the first time the city wheel is scrolled and is never reset. From then on,
     * getCity no longer chains a district fetch for the first city.
     */
    private boolean scrollCity = false;

    // 判断是否点击完成
    private boolean clickFinish = false;
    // 正在获取城市的省、正在获取区县的市：返回的列表存在它们名下
    private String requestedProvince, requestedCity;

    // 保存选中的省市区
    private String province = "";
    /**
     * These hold the last values picked by scrolling, or the first entries of freshly fetched
     * lists. onDismiss restores from them when nothing has been confirmed yet.
     */
    private String city = "";
    private String district = "";

    // 点击完成时确认的省市区
    private String confirmedProvince = null;
    /**
     * Null means Finish has never been pressed; onDismiss uses it to choose between confirmed
     * values and the scroll-tracked ones.
     */
    private String confirmedCity = "";
    private String confirmedDistrict = "";

    /**
     * Binds the form views and makes this activity the click handler for back, save and the area
     * field.
     */
    private void assignViews() {
        // item title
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

        // 初始化item_title
        itemTitle.setText("添加地址");
        itemTvRight.setText("保存");
        itemTvRight.setVisibility(View.VISIBLE);
        itemTvRight.setTextColor(getResources().getColor(R.color.text_orange));
    }

    /**
     * The province fetch starts immediately, so the wheels have data by the time the area field is
     * tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        assignViews();

        loadingUtil = new LoadingUtil();

        getAllProvinces();
    }

    /**
     * Key 1 routes the response to the province branch of ok(); the progress dialog shown here is
     * dismissed there or in err.
     */
    private void getAllProvinces() {
        loadingUtil.showProgressDialog(this);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(1);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "GetAllProvinceList", internetConfig, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // item_back
            case R.id.item_back:
                finish();
                break;
            case R.id.item_tv_right: // 保存
                // If tvArea still shows the placeholder text, Finish was never pressed in the
                // popup.
                if (Tools.isNull(etName) || Tools.isNull(etPhone) || Tools.isNull(etAddressDetail) || "请选择所在地区".equals(tvArea.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "请将您的信息填写完整");
                } else if (!Tools.validatePhone(etPhone.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "手机号码格式不正确");
                } else {
                    // 请求保存地址接口
                    saveAddress();
                }
                break;
            case R.id.tv_area: // 地址
                // If the province load failed, tapping the area retries it instead of opening a
                // popup with no data.
                if (mProvinceDatas == null) {
                    getAllProvinces();
                    break;
                }
                Tools.hideKeyboard(this);
                showPopupWindow();
                // Cleared only once the popup has opened; getProvince chains the first city fetch
                // only while this is true.
                isFirst = false;
                break;
            // Closing through the blank area or the cancel button leaves clickFinish false, so
            // onDismiss restores the previous selection.
            case R.id.view_null:
                clickFinish = false;
                popupWindow.dismiss();
                break;
            case R.id.tv_cancle:
                clickFinish = false;
                popupWindow.dismiss();
                break;
            case R.id.tv_finish:
                // Finish is ignored while the current province's cities are still loading, so
                // onDismiss never indexes a missing city array.
                if (mCitisDatasMap.get(mCurrentProviceName) == null) { // 城市还没取到
                    break;
                }
                // This must be set before dismiss(), because onDismiss reads it to decide between
                // committing and restoring.
                clickFinish = true;
                // The district part can be empty, for example for the province handled specially
                // in onDismiss.
                tvArea.setText(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
                tvArea.setTextColor(getResources().getColor(R.color.text_black_light));
                popupWindow.dismiss();
                break;
        }
    }

    // 保存地址
    private void saveAddress() {
        loadingUtil.showProgressDialog(this, "保存中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The user id comes from shared preferences and defaults to "".
        params.put("userId", (String) SpUtils.get(this, "userid", ""));
        params.put("receiverName", etName.getText().toString().trim());
        params.put("receiverMobile", etPhone.getText().toString().trim());
        params.put("receiverAddress", etAddressDetail.getText().toString().trim());
        // Ids are looked up from the current names, so they match the last committed or restored
        // selection.
        params.put("provinceId", provinceNameToId.get(mCurrentProviceName));
        params.put("cityId", cityNameToId.get(mCurrentCityName));
        // districtId is omitted when there is no district name. The lookup key uses the same
        // "city|district" form that getDis stores.
        if (!"".equals(mCurrentDistrictName)) {
            params.put("districtId", disNameToId.get(mCurrentCityName + "|" + mCurrentDistrictName));
        }
        InternetConfig internetConfig = new InternetConfig();
        // Key 0 routes the response to the save branch of ok().
        internetConfig.setKey(0);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "AddReceiverAddress", params, internetConfig, this);
    }

    /**
     * Each call inflates a new popup and new wheels, so wlProvince, wlCity and wlDistrict are
     * replaced every time the area field is opened.
     */
    private void showPopupWindow() {
        clickFinish = false;
        // 初始化省市区弹出框
        View view = this.getLayoutInflater().inflate(R.layout.popup_address, null);
        // 创建弹出框
        popupWindow = new PopupWindow(view, -1, -1);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.menuShows);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // 找到对应得轮子，初始化
        wlProvince = (WheelView) view.findViewById(R.id.wl_province);
        wlCity = (WheelView) view.findViewById(R.id.wl_city);
        wlDistrict = (WheelView) view.findViewById(R.id.wl_district);

        // 得到取消和完成，监听
        TextView tvCancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tvFinish = (TextView) view.findViewById(R.id.tv_finish);
        View view_null = view.findViewById(R.id.view_null);

        tvCancle.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        view_null.setOnClickListener(this);

        // 设置popupwindow被关闭时候的监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 完成设值
                if (!clickFinish) { // 是取消
                    mCurrentProviceName = confirmedProvince != null ? confirmedProvince : province;
                    mCurrentCityName = confirmedProvince != null ? confirmedCity : city;
                    mCurrentDistrictName = confirmedProvince != null ? confirmedDistrict : district;
                } else {
                    // Commit path: names are read straight from the wheel positions, so they match
                    // what is shown even if a scroll callback was skipped.
                    mCurrentProviceName = mProvinceDatas[wlProvince.getCurrentItem()];
                    mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[wlCity.getCurrentItem()];
                    // The district list is never fetched for this province, so the district is
                    // forced to "" and saveAddress leaves out districtId.
                    if (!"澳门".equals(mCurrentProviceName)) {
                        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
                        mCurrentDistrictName = areas != null ? areas[wlDistrict.getCurrentItem()] : "";
                    } else {
                        mCurrentDistrictName = "";
                    }
                    // The committed values become the restore point for later cancels.
                    confirmedProvince = mCurrentProviceName;
                    confirmedCity = mCurrentCityName;
                    confirmedDistrict = mCurrentDistrictName;
                }
            }
        });

        // The province adapter must be set before updateCities reads the province wheel position.
        // updateAreas is called again because updateCities skips it when it has to fetch.
        wlProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        // 设置可见条目数量
        wlProvince.setVisibleItems(7);
        wlCity.setVisibleItems(7);
        wlDistrict.setVisibleItems(7);
        updateCities();
        updateAreas();
        // Listeners are attached only after the initial fill, so that fill does not trigger
        // onScrollingFinished.
        wlProvince.addScrollingListener(this);
        wlCity.addScrollingListener(this);
        wlDistrict.addScrollingListener(this);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        // On a cache miss it fetches, and getCity calls this method again once the list is stored.
        // On a hit it resets the city wheel to its first entry and refreshes the districts.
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

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // It returns early while the current province's cities are missing. The city name is taken
        // from the city wheel position, for example index 1 of [C1, C2] gives C2.
        int pCurrent = wlCity.getCurrentItem();
        if (mCitisDatasMap.get(mCurrentProviceName) == null) { // 城市还没取到
            return;
        }
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);
        // This province gets a single blank district entry and no request.
        if ("澳门".equals(mCurrentProviceName)) {
            areas = new String[]{" "};
            wlDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        } else {
            // An absent or empty list triggers a fetch; getDis calls this method again after
            // caching the result.
            if (areas == null || areas.length <= 0) {
                getAllDis();
            } else {
                wlDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
                wlDistrict.setCurrentItem(0);
                mCurrentDistrictName = areas[0];
            }
        }
    }

    // 得到所有的省，并选中第一个省
    private void getProvince(JSONArray jArray) {
        // Called only with a non-empty array, as ok() checks. If a name appears twice, the later
        // id overwrites the earlier one.
        int length = jArray.length();
        mProvinceDatas = new String[length];
        for (int i = 0; i < length; i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            mProvinceDatas[i] = jObj.optString("RegionName");
            provinceNameToId.put(jObj.optString("RegionName"), jObj.optString("RegionId"));
        }
        // The first province becomes both the current name and the cancel fallback.
        mCurrentProviceName = mProvinceDatas[0];
        province = mProvinceDatas[0];
        if (isFirst) {
            // 第一次进入，默认初始化第一个省的城市
            getFirstCitys(provinceNameToId.get(mCurrentProviceName));
        }
    }

    private void getFirstCitys(String proId) {
        // The response does not say which province it answers, so getCity files the list under
        // this recorded name.
        requestedProvince = mCurrentProviceName;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("provinceId", proId);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(2);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "GetAllCityByProvinceId", params, internetConfig, this);
    }

    /**
     * Example: the response for province P with [C1, C2] stores P→[C1, C2] and makes C1 current.
     * Unless the city wheel has been scrolled, it then requests C1's districts before refreshing
     * the city wheel.
     */
    private void getCity(JSONArray jArray) {
        int length = jArray.length();
        String[] mCityDatas = new String[length];
        for (int i = 0; i < length; i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            mCityDatas[i] = jObj.optString("RegionName");
            cityNameToId.put(jObj.optString("RegionName"), jObj.optString("RegionId"));
        }
        mCitisDatasMap.put(requestedProvince, mCityDatas);
        mCurrentCityName = mCityDatas[0];
        city = mCityDatas[0];
        if (!scrollCity) {
            getFirstDis(cityNameToId.get(mCurrentCityName));
        }
        updateCities();
    }

    private void getFirstDis(String cityId) {
        // The district list is filed in getDis under this recorded city name.
        requestedCity = mCurrentCityName;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cityId", cityId);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(3);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "GetAllDistrictByCityId", params, internetConfig, this);

    }

    /**
     * The district list is stored under requestedCity and its ids under "city|name", so equal
     * district names in different cities keep separate ids.
     */
    private void getDis(JSONArray jArray) {
        int length = jArray.length();
        String[] mDisDatas = new String[length];
        for (int i = 0; i < length; i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            mDisDatas[i] = jObj.optString("RegionName");
            disNameToId.put(requestedCity + "|" + jObj.optString("RegionName"), jObj.optString("RegionId"));
        }
        mDistrictDatasMap.put(requestedCity, mDisDatas);
        updateAreas();
    }

    /**
     * Same request as getFirstCitys, except the id is looked up from the current province name.
     */
    private void getAllCities() {
        requestedProvince = mCurrentProviceName;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("provinceId", provinceNameToId.get(mCurrentProviceName));
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(2);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "GetAllCityByProvinceId", params, internetConfig, this);
    }

    /**
     * Same request as getFirstDis, except the id is looked up from the current city name.
     */
    private void getAllDis() {
        requestedCity = mCurrentCityName;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("cityId", cityNameToId.get(mCurrentCityName));
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(3);
        FastHttpHander.ajaxWebServer(SERVER_BASE, "GetAllDistrictByCityId", params, internetConfig, this);
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    /**
     * Only a wheel's final resting position updates the selection. Each branch either refreshes
     * from the cache or fetches, and the fetch response later refreshes the wheels.
     */
    @Override
    public void onScrollingFinished(WheelView wheel) {
        if (wheel == wlProvince) { // 滑动的是省
            int pCurrent = wlProvince.getCurrentItem();
            mCurrentProviceName = mProvinceDatas[pCurrent];
            province = mProvinceDatas[pCurrent];
            String[] cityNames = mCitisDatasMap.get(mCurrentProviceName);
            if (cityNames == null || cityNames.length == 0) {
                getAllCities();
            } else {
                updateCities();
            }
        } else if (wheel == wlCity) {
            // City scrolls are ignored until the current province's cities have arrived, because
            // the city wheel may still show another province's list.
            if (mCitisDatasMap.get(mCurrentProviceName) == null) { // 城市还没取到
                return;
            }
            scrollCity = true;
            int pCurrent = wlCity.getCurrentItem();
            mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
            city = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
            String[] disNames = mDistrictDatasMap.get(mCurrentCityName);
            if (disNames == null || disNames.length == 0) {
                getAllDis();
            } else {
                updateAreas();
            }
        } else if (wheel == wlDistrict) {
            int pCurrent = wlDistrict.getCurrentItem();
            String[] disNames = mDistrictDatasMap.get(mCurrentCityName);
            // If the district list is not cached yet, the selection is left unchanged.
            if (disNames != null) {
                mCurrentDistrictName = disNames[pCurrent];
                district = disNames[pCurrent];
            }
        }
    }

    /**
     * Status "0" means success, and empty or absent data arrays are ignored. The dialog is
     * dismissed only for keys 1 and 0, the requests that show it. Any exception, such as malformed
     * JSON, dismisses the dialog and is logged.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            switch (entry.getKey()) {
                case 1: // 获取省
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONArray jArray = jsonObj.optJSONArray("data");
                        if (jArray != null && jArray.length() > 0) {
                            getProvince(jArray);
                        }
                    } else {
                        // The toast appears only when the server sent a non-empty msg, and it
                        // shows fixed text rather than that msg.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(this, "省份获取失败");
                        }
                    }
                    break;
                case 2: // 获取市
                    if ("0".equals(status)) {
                        JSONArray jArray = jsonObj.optJSONArray("data");
                        if (jArray != null && jArray.length() > 0) {
                            getCity(jArray);
                        }
                    } else {
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(this, "城市获取失败");
                        }
                    }
                    break;
                case 3: // 获取区
                    if ("0".equals(status)) {
                        JSONArray jArray = jsonObj.optJSONArray("data");
                        if (jArray != null && jArray.length() > 0) {
                            getDis(jArray);
                        }
                    } else {
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(this, "区获取失败");
                        } else {
                            // A failed district load with no message clears the district, so
                            // saveAddress omits districtId.
                            mCurrentDistrictName = "";
                        }
                    }
                    break;
                case 0: // 保存地址
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(this, "添加成功");
                        // The activity closes only after a successful save; on failure the form
                        // stays open for another try.
                        finish();
                    } else {
                        ToastUtil.showToast(this, "添加失败");
                    }
                    break;
            }
        } catch (Exception e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Any transport failure, whatever its request key, dismisses the dialog and shows the generic
     * error text.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(this, R.string.error_text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back key-down with clickFinish cleared, and still passes the event to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            clickFinish = false;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
