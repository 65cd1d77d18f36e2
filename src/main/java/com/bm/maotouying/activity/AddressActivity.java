/*
 * Shows the user's receiver addresses from the GetMyReceiverAddress web service and lets the user
 * add, edit, delete or set a default one. The list is reloaded in onResume, so returning from the
 * add or edit screen shows fresh data. Row actions arrive through the
 * AddressAdapter.AddressCallback methods, which record the affected row position in a field before
 * sending a request. ok() then switches on the InternetConfig key (0 load, 1 delete, 2 set
 * default) and uses that stored position to update ls in place without reloading.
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
import com.bm.maotouying.adapter.AddressAdapter;
import com.bm.maotouying.bean.AddressBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.DialogView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends AppCompatActivity implements View.OnClickListener,AddressAdapter.AddressCallback {

	private ImageView itemBack;
	private TextView itemTitle;
	private TextView itemTvRight;
	private ListView lvAddress;
	
	private LoadingUtil loadingUtil;
	private AddressAdapter adapter;
	/**
	 * Shared with the adapter; every change to it here is followed by notifyDataSetChanged.
	 */
	private List<AddressBean> ls;
	
	/**
	 * Never changed in this class, so every load asks for page 1 with a page size of 1000.
	 */
	private int currentPage = 1;// 当前页面
	
	/**
	 * Row positions saved by delete() and setMoren() for use when the matching reply arrives; the
	 * starting values are not valid indexes.
	 */
	private int deletePosition = -1;
	private int morenPosition = -2;

	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemTvRight = (TextView) findViewById(R.id.item_tv_right);
		lvAddress = (ListView) findViewById(R.id.lv_address);
		itemBack.setOnClickListener(this);
		itemTvRight.setOnClickListener(this);
		itemTitle.setText("地址管理");
		itemTvRight.setText("添加");
		itemTvRight.setVisibility(View.VISIBLE);
		itemTvRight.setTextColor(getResources().getColor(R.color.text_orange));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_address);
		assignViews();

		loadingUtil = new LoadingUtil();
		ls = new ArrayList<>();
		adapter = new AddressAdapter(getApplicationContext(), ls, this);
		lvAddress.setAdapter(adapter);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and on every return to this screen, replacing the list each time.
		initData();
	}

	private void initData() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// The user id is read through SpUtils under "userid", with an empty string as the default.
		params.put("userId", (String) SpUtils.get(AddressActivity.this, "userid", ""));
		params.put("pageSize", "1000");
		params.put("pageIndex", "" + currentPage);

		InternetConfig config = new InternetConfig();
		config.setKey(0);
		
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyReceiverAddress",
				params, config, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_back:
			finish();
			break;
		case R.id.item_tv_right:
			startActivity(new Intent(getApplicationContext(), AddressAddActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void setMoren(int position) {
		// The position is stored before the request because the reply handler has no other way to
		// know which row was chosen.
		morenPosition = position;
		loadingUtil.showProgressDialog(AddressActivity.this, "设置中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("userId", (String) SpUtils.get(AddressActivity.this, "userid", ""));
		params.put("receiverAddressId", ls.get(position).getId());

		InternetConfig config = new InternetConfig();
		config.setKey(2);
		
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "SetDafaultAddress",
				params, config, this);
	}
	
	@Override
	public void edit(String id) {
		Intent intent = new Intent(getApplicationContext(), AddressEditActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	@Override
	public void delete(int position,final String id) {
		// The position is saved now, but the request is sent only if the dialog's confirm action
		// runs; a cancelled dialog leaves deletePosition set with no effect.
		deletePosition = position;
		new DialogView(AddressActivity.this , "提示", "确认删除地址？", true) {
			@Override
			protected void setQrClick() {
				deleteAddress(id);
			}
		};
	}

	private void deleteAddress(String id){
		loadingUtil.showProgressDialog(AddressActivity.this, "删除中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("userId", (String) SpUtils.get(AddressActivity.this, "userid", ""));
		params.put("raId", id);

		InternetConfig config = new InternetConfig();
		config.setKey(1);
		
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "DeleteReceiverAddress",
				params, config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		// Parsing happens before the key switch, so a malformed body in any branch lands in the
		// catch, which only dismisses the dialog and prints the trace.
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				// The old list is cleared and redrawn even when the load fails, so a failed load
				// leaves the screen empty rather than stale.
				ls.clear();
				adapter.notifyDataSetChanged();
				if ("0".equals(status)) {
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						getAllAddress(array);
					}
				} else {
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(AddressActivity.this, jsonObj.optString("msg"));
					}
				}
				break;
			case 1:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// Removes by the saved position rather than by id, and the list is not
					// reloaded.
					ls.remove(deletePosition);
					adapter.notifyDataSetChanged();
					ToastUtil.showToast(getApplicationContext(), "删除成功");
				} else {
					ToastUtil.showToast(AddressActivity.this, "删除失败");
				}
				break;
			case 2:
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// Marks only the chosen index as default ("1") and all others as "0"; rows
					// keep their order, so the new default moves to the top only on the next load.
					for(int i=0;i<ls.size();i++){
						if(i == morenPosition){
							ls.get(i).setStatus("1");
						}else{
							ls.get(i).setStatus("0");
						}
					}
					adapter.notifyDataSetChanged();
					ToastUtil.showToast(getApplicationContext(), "设置成功");
				} else {
					ToastUtil.showToast(getApplicationContext(), "设置失败");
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
	 * Builds one AddressBean per JSON object, copying the id, contact details, region ids and
	 * names, and the IsDefault flag, which is stored as the status.
	 */
	private void getAllAddress(JSONArray array){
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
			String isDefault = obj.optString("IsDefault");
			bean.setStatus(isDefault);
			// 默认地址排在最前
			if("1".equals(isDefault)){
				// With IsDefault values 0, 1, 0 for A, B and C, the list becomes B, A, C; if
				// several entries are flagged, the last one read ends up first.
				ls.add(0,bean);
			}else{
				ls.add(bean);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Dismisses the dialog and shows the generic error string; the list is left as it was.
		ToastUtil.showToast(AddressActivity.this , R.string.error_text);
	}
	

}
