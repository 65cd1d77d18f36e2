/*
 * Shows a selectable list loaded from a web service, and the same screen is reused for a
 * three-step chain chosen by the "type" extra. On the "sorts" screen the user picks a category,
 * which opens a new instance in detail-category mode. A pick there opens a brand-mode instance,
 * and picking a brand opens FaBuShangpinActivity with the brand in extras and the earlier choices
 * copied into its static fields. Each request carries a key (0 brand, 1 category, 2 detail
 * category), so httpOk knows which JSON shape to parse into the shared list. Choices travel
 * between instances through the static fields.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.FabuListViewAdapter;
import com.bm.maotouying.bean.FabuListBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueShoppingChoose2 extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView itemTitle;
	// 判断是品牌、分类、详情分类中的哪一个（brand代表品牌，sorts代表分类，InsideSorts代表详情分类）
	private String type;
	private FabuListViewAdapter adapter;
	private ArrayList<FabuListBean> list;
	/**
	 * Static fields are shared by every instance in the chain: the category screen writes sortsId
	 * and sortName, the detail screen writes the inside fields, and the brand screen reads them
	 * all.
	 */
	private static String INSIDESORTS = "InsideSorts";
	private static String sortName;
	private static String insideSortName;
	private LoadingUtil loadingUtil;
	private static String sortsId;
	private static String inSideId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fblistview);
		initView();
		initData();
	}

	private void initView() {
		loadingUtil = new LoadingUtil();
		listView = (ListView) findViewById(R.id.lv_xuanze);
		ImageView left = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		left.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		// The adapter keeps this same list, so httpOk only appends to it and calls
		// notifyDataSetChanged; it never replaces the list.
		list = new ArrayList<FabuListBean>();
		adapter = new FabuListViewAdapter(IssueShoppingChoose2.this, list);
		listView.setAdapter(adapter);
		// A missing or unknown type leaves the title unset and sends no request, so the list stays
		// empty.
		type = getIntent().getStringExtra("type");
		if ("brand".equals(type)) {
			itemTitle.setText("请选择品牌");
			setbrand();
		} else if ("sorts".equals(type)) {
			itemTitle.setText("请选择分类");
			setSorts();
		} else if (INSIDESORTS.equals(type)) {
			itemTitle.setText("请选择详情分类");
			setInsideSorts();
		} else if ("brand".equals(type)) {
			itemTitle.setText("请选择品牌");
		}
	}

	/**
	 * 分类选择
	 */
	private void setSorts() {
		// The key set on InternetConfig is echoed back by response.getKey() in httpOk, so key 1
		// routes this reply to the category parser.
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander
				.ajaxWebServer(
						"http://203.0.113.1:8011/HomePageWebService.asmx",
						"GetGoodsTypeList", params, config, this);
	}

	/**
	 * 品牌选择
	 */
	private void setbrand() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Uses the category picked earlier in this chain when there is one; otherwise it takes the
		// category held statically by FaBuShangpinActivity.
		if (TextUtils.isEmpty(sortsId)) {
			params.put("ID", FaBuShangpinActivity.sortsId);
		} else {
			params.put("ID", sortsId);
		}
		InternetConfig config = new InternetConfig();
		// Key 0 selects the brand branch of httpOk.
		config.setKey(0);

		FastHttpHander
				.ajaxWebServer(
						"http://203.0.113.1:8011/HomePageWebService.asmx",
						"GoodTypeBrandList", params, config, this);
	}

	/**
	 * 详情分类选择
	 */
	private void setInsideSorts() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		InternetConfig config = new InternetConfig();
		// No filter parameter is sent, so the whole category tree comes back and case 2 keeps only
		// the entries under sortsId.
		config.setKey(2);
		FastHttpHander
				.ajaxWebServer("http://203.0.113.1:8011/ClassWebService.asmx",
						"GetGoodsTypeList", params, config, this);
	}

	@InjectHttpOk()
	private void httpOk(ResponseEntity response) {
		String str = response.getContentAsString();
		// The dialog is dismissed before parsing, so it closes even when the JSON is malformed and
		// the JSONException is only printed.
		loadingUtil.dismissProgressDialog();
		switch (response.getKey()) {
		case 0:
			try {
				JSONObject obj = new JSONObject(str);
				String status = obj.optString("status");
				String msg = obj.optString("msg");
				// A status of "0" means success; on any other status the server's msg is toasted,
				// and only when it is not empty.
				if ("0".equals(status)) {
					JSONArray array = obj.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						FabuListBean bean = new FabuListBean();
						JSONObject object = array.optJSONObject(i);
						String Id = object.optString("Id");
						String brandEnglishName = object
								.optString("brandEnglishName");
						String brandChineseName = object
								.optString("brandChineseName");
						bean.setId(Id);
						// Each row shows both names joined by a slash, for example "A" and "B"
						// give "A/B".
						bean.setContent(brandEnglishName + "/"
								+ brandChineseName);
						bean.setType("0");
						list.add(bean);
					}
					adapter.notifyDataSetChanged();
				} else {
					if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 1:
			try {
				JSONObject obj = new JSONObject(str);
				String status = obj.optString("status");
				String msg = obj.optString("msg");
				if ("0".equals(status)) {
					JSONArray array = obj.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						FabuListBean bean = new FabuListBean();
						JSONObject object = array.optJSONObject(i);
						String goodsId = object.optString("Id");
						String goodsTypeName = object
								.optString("goodsTypeName");
						bean.setId(goodsId);
						bean.setContent(goodsTypeName);
						bean.setType("0");
						list.add(bean);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Unlike the brand branch, the message here is toasted without checking
					// whether it is empty.
					ToastUtil.showToast(IssueShoppingChoose2.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 2:
			try {
				JSONObject obj = new JSONObject(str);
				String msg = obj.optString("msg");
				// This branch ignores status and walks every category; only a category whose Id
				// equals sortsId adds its goodsTypeDetails, one row each.
				JSONArray array = obj.optJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject optJSONObject = array.optJSONObject(i);
					String id = optJSONObject.optString("Id");
					if (sortsId.equals(id)) {
						JSONArray array2 = optJSONObject
								.optJSONArray("goodsTypeDetails");
						for (int j = 0; j < array2.length(); j++) {
							JSONObject optJSONObject2 = array2
									.optJSONObject(j);
							FabuListBean bean = new FabuListBean();
							bean.setContent(optJSONObject2
									.optString("goodsTypeDetailsName"));
							bean.setId(optJSONObject2.optString("Id"));
							bean.setType("0");
							list.add(bean);
						}
					}
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		}

	}

	@InjectHttpErr()
	private void httpErr(ResponseEntity entity) {
		// Any failed request lands here whatever its key, so the dialog is closed and a generic
		// error is shown.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_back:
			finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly because the adapter displays that list in order.
		if ("brand".equals(type)) {
			Intent intent = new Intent(this, FaBuShangpinActivity.class);
			intent.putExtra("pinpai_id", list.get(position).getId());
			intent.putExtra("pinpai_name", list.get(position).getContent());
			// The static choices are copied into the target before it starts, so the form sees
			// category, detail category and brand together.
			FaBuShangpinActivity.inSideId = inSideId;
			FaBuShangpinActivity.sortsId = sortsId;
			FaBuShangpinActivity.sortName = sortName;
			FaBuShangpinActivity.insideSortName = insideSortName;
			startActivity(intent);
		} else if ("sorts".equals(type)) {
			FabuListBean bean = list.get(position);
			Intent intent = new Intent(this, IssueShoppingChoose2.class);
			// sortsId is stored statically before the next instance starts, because case 2 in that
			// instance filters by it.
			sortsId = bean.getId();
			sortName = bean.getContent();
			intent.putExtra("sortID", sortsId);
			intent.putExtra("type", INSIDESORTS);
			startActivity(intent);
		} else if (INSIDESORTS.equals(type)) {
			Intent intent = new Intent(this, IssueShoppingChoose2.class);
			// These are kept statically so that the brand screen can pass them on when a brand is
			// picked.
			insideSortName = list.get(position).getContent();
			inSideId = list.get(position).getId();
			intent.putExtra("type", "brand");
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// The fields are static, so only the first ("sorts") screen of the chain clears the
		// choices, once no later screen in the chain still needs them.
		super.onDestroy();
		// The fields are static, so only the first ("sorts") screen of the chain clears the
		// choices, once no later screen in the chain still needs them.
		if ("sorts".equals(type)) {
			sortsId = null;
			sortName = null;
			insideSortName = null;
			inSideId = null;
		}
	}
}
