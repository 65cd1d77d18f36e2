/*
 * Shows a single-choice picker for one field of a goods listing and returns the chosen row's id
 * and content through setResult. The "type" extra picks the list: "1" builds two sale types
 * locally, while "2" to "5" send a web-service request whose config key tells ok() how to parse
 * the reply into ls or fenleiLs. Category mode has three steps: a category tap loads its
 * sub-categories, a sub-category tap loads brands, and a brand tap returns. The chosen ids go into
 * static fields of FaBuShangpinActivity, and w_id lets Back step back instead of closing.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabuListviewActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{


	/**
	 * Rows for lv_xuanze. It is reused for sale types, categories, brands, user groups and
	 * conditions, so it must be cleared before another list's rows are appended.
	 */
	private List<FabuListBean> ls;


	/**
	 * Rows for the sub-category list. Only setQita fills it, and it is cleared before each
	 * sub-category request.
	 */
	private List<FabuListBean> fenleiLs;


	private FabuListViewAdapter adapter;

	private FabuListViewAdapter fenleiadapter;


	private ListView lv_xuanze;

	private ListView lv_xuanze_fenlei;


	private LoadingUtil loadingUtil;


	/**
	 * After launch this field also tracks the current step: a sub-category tap switches it to "3"
	 * and Back switches it to "2", so onItemClick reads the step rather than only the launch mode.
	 */
	private String type = "";//1表示选择售卖类型，2表示选择商品分类，3表示选择商品品牌，4表示选择成色，5表示选择使用人群


	private ImageView itemBack;

	private TextView itemTitle;


	/**
	 * Id of the opened top-level category. An empty value means no category is open, and both Back
	 * handlers then finish instead of returning to the category list.
	 */
	private String w_id = "";
	/**
	 * Name of the opened category, compared against each goodsTypeName in the sub-category reply.
	 */
	private String typename = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fblistview);
		loadingUtil = new LoadingUtil();
		// showTitle must run before init, because init sets adapters and the title on the views
		// that showTitle looks up.
		showTitle();
		init();
	}


	private void showTitle() {
		lv_xuanze = (ListView) findViewById(R.id.lv_xuanze);
		lv_xuanze_fenlei = (ListView) findViewById(R.id.lv_xuanze_fenlei);

		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);

		itemBack.setOnClickListener(new View.OnClickListener() {//返回按钮监听器

			@Override
			public void onClick(View v) {
				// These steps are the same as in onKeyDown, so the two must be kept in sync.
				// Clearing ls before setfenlei stops the categories from being appended after the
				// brand rows.
				if(Tools.isNull(w_id)) {
					finish();
				}else{
					w_id = "";
					type = "2";
					itemTitle.setText("请选择分类");
					lv_xuanze_fenlei.setVisibility(View.GONE);
					lv_xuanze.setVisibility(View.VISIBLE);
					ls.clear();
					setfenlei();
				}
			}
		});
	}



	//获取发布商品的品牌列表
	private void setbrand() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// Reads the static category id that onItemClick stores when a category is tapped. If this
		// screen is opened directly in brand mode, it sends whatever value is already stored
		// there.
		params.put("ID", FaBuShangpinActivity.sortsId);
		InternetConfig config = new InternetConfig();
		// The key comes back on the ResponseEntity and selects the brand branch in ok().
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GoodTypeBrandList", params, config, this);
	}

	//获取发布商品的分类列表
	private void setfenlei() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsTypeList", params, config, this);
	}

	//获取发布商品的二级分类列表
	private void setLcfenlei() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		// Sends no parameters and calls a different service than setfenlei. The whole tree comes
		// back, and ok() keeps only the details of the opened category.
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/ClassWebService.asmx", "GetGoodsTypeList", params, config, this);
	}
	//获取发布商品的使用人群列表
	private void setshiyongrenqun() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsForPeopleList", params, config, this);
	}
	//获取发布商品的成色列表
	private void setchengse() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsChengseList", params, config, this);
	}



	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		int resultStatus = re.getStatus();
		switch (resultStatus) {
			case 0:
				int key = re.getKey();
				String content = re.getContentAsString();//获取返回的数据
				switch (key) {
					case 0://品牌
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if(("0").equals(status)) {
								JSONArray jsonArray = jo.optJSONArray("data");
								// Only the brand branch checks for an empty data array and shows a
								// no-data toast. The other branches simply add no rows.
								if(jsonArray.length()>0){
									int count = jsonArray.length();
									for (int i = 0; i < count; i++) {
										FabuListBean bean = new FabuListBean();
										JSONObject obj = jsonArray.optJSONObject(i);
										String Id = obj.optString("Id");
										String brandEnglishName = obj.optString("brandEnglishName");
										String brandChineseName = obj.optString("brandChineseName");
										bean.setId(Id);
										// The row text joins both names with a slash; for example,
										// names "Abc" and "Xyz" show as "Abc/Xyz".
										bean.setContent(brandEnglishName+"/"+brandChineseName);
										bean.setType("0");
										ls.add(bean);
									}
									adapter.notifyDataSetChanged();
								}else{
									ToastUtil.showToast(getApplicationContext(), "暂无数据");
								}
							} else { //status不为0时，提示msg错误信息
								if(!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;
					case 1://商品分类
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if(("0").equals(status)) {
								JSONArray jsonArray = jo.optJSONArray("data");
								int count = jsonArray.length();
								for (int i = 0; i < count; i++) {
									FabuListBean bean = new FabuListBean();
									JSONObject obj = jsonArray.optJSONObject(i);
									String Id_w = obj.optString("Id");
									String goodsTypeName = obj.optString("goodsTypeName");
									bean.setId(Id_w);
									bean.setContent(goodsTypeName);
									bean.setType("0");
									ls.add(bean);
								}



								adapter.notifyDataSetChanged();
							} else { //status不为0时，提示msg错误信息
								if(!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;
					case 2://二级分类
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if(("0").equals(status)) {
								JSONArray jsonArray = jo.optJSONArray("data");
								int count = jsonArray.length();
								for (int i = 0; i < count; i++) {
									JSONObject obj = jsonArray.optJSONObject(i);
									obj.optString("Id");
									String goodsTypeName = obj.optString("goodsTypeName");
									JSONArray ja = obj.optJSONArray("goodsTypeDetails");

									// Details are added only when typename is one of four fixed
									// names and this entry's goodsTypeName matches it. Any other
									// opened category leaves fenleiLs empty.
									if(("包袋").equals(typename)) {
										if(("包袋").equals(goodsTypeName)) {
											setQita(ja);
										}
									}
									if(("腕表").equals(typename)) {
										if(("腕表").equals(goodsTypeName)) {
											setQita(ja);
										}
									}
									if(("配饰").equals(typename)) {
										if(("配饰").equals(goodsTypeName)) {
											setQita(ja);
										}
									}
									if(("首饰").equals(typename)) {
										if(("首饰").equals(goodsTypeName)) {
											setQita(ja);
										}
									}
								}
								fenleiadapter.notifyDataSetChanged();
							} else { //status不为0时，提示msg错误信息
								if(!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;
					case 3://使用人群
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if(("0").equals(status)) {
								JSONArray jsonArray = jo.optJSONArray("data");
								int count = jsonArray.length();
								for (int i = 0; i < count; i++) {
									FabuListBean bean = new FabuListBean();
									JSONObject obj = jsonArray.optJSONObject(i);
									bean.setId(obj.optString("Id"));
									bean.setContent(obj.optString("goodsAttributeDetailsName"));
									bean.setType("0");
									ls.add(bean);
								}

								adapter.notifyDataSetChanged();
							} else { //status不为0时，提示msg错误信息
								if(!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;
					case 4://成色
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if(("0").equals(status)) {
								JSONArray jsonArray = jo.optJSONArray("data");
								int count = jsonArray.length();
								for (int i = 0; i < count; i++) {
									FabuListBean bean = new FabuListBean();
									JSONObject obj = jsonArray.optJSONObject(i);
									bean.setId(obj.optString("Id"));
									bean.setContent(obj.optString("goodsAttributeDetailsName"));
									bean.setMiaoshu(obj.optString("description"));
									// Condition rows carry type "1" plus a description, while
									// every other list here uses "0".
									bean.setType("1");
									ls.add(bean);
								}

								adapter.notifyDataSetChanged();
							} else { //status不为0时，提示msg错误信息
								if(!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}


	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(),R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}



	/**
	 * Appends one fenleiLs row per detail entry, built from its Id and goodsTypeDetailsName; the
	 * other fields are read but not stored. The caller notifies fenleiadapter after all entries
	 * are added.
	 */
	private void setQita(JSONArray array) {
		int counts = array.length();
		for (int j = 0; j < counts; j++) {
			FabuListBean bean = new FabuListBean();
			JSONObject jdata = array.optJSONObject(j);
			String Id_l = jdata.optString("Id");
			jdata.optString("goodsTypeId");
			String goodsTypeDetailsName = jdata.optString("goodsTypeDetailsName");
			jdata.optString("goodsTypeDetailsImg");
			bean.setId(Id_l);
			bean.setContent(goodsTypeDetailsName);
			bean.setType("0");
			fenleiLs.add(bean);
		}
	}


	//初始化
	private void init() {
		// Both lists use this activity as their click listener, and onItemClick tells them apart
		// by the parent view id.
		ls = new ArrayList<>();
		adapter = new FabuListViewAdapter(this,ls);
		lv_xuanze.setAdapter(adapter);
		lv_xuanze.setOnItemClickListener(this);

		fenleiLs = new ArrayList<>();
		fenleiadapter = new FabuListViewAdapter(this,fenleiLs);
		lv_xuanze_fenlei.setAdapter(fenleiadapter);
		lv_xuanze_fenlei.setOnItemClickListener(this);

		//获取传递过来的数据
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// If the extra is missing, type stays empty or becomes null. No branch below then
			// matches, so the list stays empty.
			type = intent.getExtras().getString("type");
		}


		if(("1").equals(type)) {
			itemTitle.setText("请选择售卖类型");

			// Sale types are built locally, with no request.
			ls.add(new FabuListBean("个人售卖","0"));
			ls.add(new FabuListBean("中心寄卖","0"));
			adapter.notifyDataSetChanged();
		}else if(("2").equals(type)) {
			itemTitle.setText("请选择分类");
			setfenlei();
		}else if(("3").equals(type)) {
			itemTitle.setText("请选择品牌");
			setbrand();
		}else if(("4").equals(type)) {
			itemTitle.setText("请选择成色（必填）");
			setchengse();
			adapter.notifyDataSetChanged();
		}else if(("5").equals(type)) {
			itemTitle.setText("请选择使用人群");
			setshiyongrenqun();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()){
			case R.id.lv_xuanze://售卖类型，商品分类，品牌

				// In category mode a tap opens the sub-category step instead of returning. In
				// every other mode, including brands after the sub-category step has set type to
				// "3", the tapped row's id and content are returned.
				if(("2").equals(type)) {
					itemTitle.setText("请选择详细分类");
					lv_xuanze.setVisibility(View.GONE);
					lv_xuanze_fenlei.setVisibility(View.VISIBLE);
					w_id = ls.get(position).getId();
					// Stored in a static field so that setbrand and the publishing screen can both
					// read the chosen category id.
					FaBuShangpinActivity.sortsId = w_id;
					typename = ls.get(position).getContent();
					fenleiLs.clear();
					setLcfenlei();
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", ls.get(position).getId());
					intent.putExtra("content", ls.get(position).getContent());
					setResult(RESULT_OK, intent);
					finish();
				}

				break;
			case R.id.lv_xuanze_fenlei://商品分类

				// Switching type to "3" makes the next tap on lv_xuanze return a brand rather than
				// open sub-categories.
				type = "3";
				itemTitle.setText("请选择品牌");
				lv_xuanze.setVisibility(View.VISIBLE);
				lv_xuanze_fenlei.setVisibility(View.GONE);

				ls.clear();
				FaBuShangpinActivity.inSideId = fenleiLs.get(position).getId();
				// The brand request uses sortsId, which still holds the top-level category id. The
				// tapped sub-category is kept in inSideId. w_id stays set, so back still returns
				// to the category list.
				setbrand();
				break;

		}


	}




	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not step back repeatedly.
		// Returning true consumes the event while a category is open.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			if(Tools.isNull(w_id)) {
				finish();
			}else{
				w_id = "";
				type = "2";
				itemTitle.setText("请选择分类");
				lv_xuanze_fenlei.setVisibility(View.GONE);
				lv_xuanze.setVisibility(View.VISIBLE);
				ls.clear();
				setfenlei();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
