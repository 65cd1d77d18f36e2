/*
 * Shows the signed-in user's receiver addresses and returns the one the user taps to the calling
 * screen. Each time the screen resumes, initData asks the web service for the addresses. ok then
 * checks the reply, and getAllAddress rebuilds the shared list ls, marking the entry whose Id
 * matches the id passed in. The adapter calls back into select or edit: select packs the chosen
 * address into a result Bundle and closes the screen, while edit and the "添加" header button open
 * the edit and add screens.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.AddressSelectAdapter;
import com.bm.maotouying.bean.AddressBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressSelectActivity extends AppCompatActivity implements
		AddressSelectAdapter.AddressCallback, View.OnClickListener {
	private ImageView itemBack;
	private TextView itemTitle;
	private TextView item_tv_right;
	// 初始化加载窗体
	private LoadingUtil loadingUtil;
	private ListView lvAddress;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled in place, never replaced,
	 * so the adapter built in onCreate keeps showing the current data.
	 */
	private List<AddressBean> ls;
	private AddressSelectAdapter adapter;

	/**
	 * Id of the address to show as selected. onCreate turns a missing extra into an empty string,
	 * so the equals check in getAllAddress never meets null.
	 */
	private String selectId = "";

	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		lvAddress = (ListView) findViewById(R.id.lv_address);

		item_tv_right = (TextView) findViewById(R.id.item_tv_right);
		item_tv_right.setOnClickListener(this);

		itemBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		item_tv_right.setText("添加");
		item_tv_right.setTextColor(getResources().getColor(R.color.text_orange));
		itemTitle.setText("选择地址");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		assignViews();
		loadingUtil = new LoadingUtil();
		selectId = getIntent().getStringExtra("id");
		if (selectId == null) {
			selectId = "";
		}

		ls = new ArrayList<>();
		adapter = new AddressSelectAdapter(this, ls, this);
		lvAddress.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate means coming back from the add or edit screens
		// fetches the list again, so new or changed addresses appear.
		initData();
	}

	private void initData() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("userId", (String) SpUtils.get(this, "userid", ""));
		// One page of up to 1000 entries is requested, which in effect loads every address at
		// once; this screen does no paging.
		params.put("pageSize", "1000");
		params.put("pageIndex", "1");
		InternetConfig config = new InternetConfig();
		// 通过key值区分调用不同的接口方法
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetMyReceiverAddress", params, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			// 转换json对象
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			// Only key 0, set in initData, is handled. The dialog is dismissed here on a parsed
			// reply, or in the catch block when the JSON cannot be parsed.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				// Status "0" means success; any other status shows the server's msg, or nothing
				// when msg is empty.
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null) {
						getAllAddress(array);
					}
				} else {
					if (!Tools.isNull(jsonObj.optString("msg")))
						ToastUtil.showToast(getApplicationContext(),
								jsonObj.optString("msg"));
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

	private void getAllAddress(JSONArray array) {
		// Clearing first makes each reload replace the list instead of appending duplicates.
		ls.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			AddressBean bean = new AddressBean();
			bean.setId(obj.optString("Id"));
			bean.setName(obj.optString("receiverName"));
			bean.setPhone(obj.optString("receiverMobile"));
			bean.setAddress(obj.optString("receiverAddress"));
			bean.setProvinceName(obj.optString("provinceName"));
			bean.setProvinceId(obj.optString("provinceId"));
			bean.setCityId(obj.optString("cityId"));
			bean.setCityName(obj.optString("cityName"));
			bean.setDistrictId(obj.optString("districtId"));
			bean.setDisName(obj.optString("DisName"));
			bean.setStatus(obj.optString("IsDefault"));
			// With selectId "12", only the row whose Id is "12" is flagged as selected.
			if (selectId.equals(obj.optString("Id"))) {
				bean.setIsSelect(true);
			} else {
				bean.setIsSelect(false);
			}
			ls.add(bean);
		}
		adapter.notifyDataSetChanged();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	@Override
	public void select(int position, boolean isSelect) {
		// Keeps a single selection: the tapped row takes the isSelect flag passed by the adapter,
		// and every other row is cleared.
		for (int i = 0; i < ls.size(); i++) {
			if (i == position) {
				ls.get(i).setIsSelect(isSelect);
			} else {
				ls.get(i).setIsSelect(false);
			}
		}
		adapter.notifyDataSetChanged();
		AddressBean bean = ls.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("id", bean.getId());
		bundle.putString("name", bean.getName());
		// The district is inserted only when present. For example, province P, city C, district D
		// and street S give "PCDS", while an empty district gives "PCS".
		if (Tools.isNull(bean.getDisName())) {
			bundle.putString("address", bean.getProvinceName()
					+ bean.getCityName() + bean.getAddress());
		} else {
			bundle.putString("address", bean.getProvinceName()
					+ bean.getCityName() + bean.getDisName()
					+ bean.getAddress());
		}
		bundle.putString("phone", bean.getPhone());
		// The caller must read the values from the Bundle stored under the "result" extra, not
		// from top-level extras.
		intent.putExtra("result", bundle);
		// -1 is Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
	}

	@Override
	public void edit(String id) {
		// 编辑地址
		Intent intent = new Intent(getApplicationContext(),
				AddressEditActivity.class);
		// The edit screen receives only the address id and must look up the rest itself.
		intent.putExtra("id", id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_tv_right:
			// 添加地址
			startActivity(new Intent(getApplicationContext(),
					AddressAddActivity.class));
			break;

		default:
			break;
		}
	}
}
