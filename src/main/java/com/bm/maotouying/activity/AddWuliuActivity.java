/*
 * Lets the user pick an express company from a list supplied by the server and enter a tracking
 * number, then posts both to the UpdateExpressInfo web service for either a goods record or an
 * order. The "type" extra of the launching intent decides which; init stores the matching id, and
 * the other id is sent as an empty string. Both requests go through FastHttpHander with this
 * activity as the callback target. The InternetConfig key (0 for the update, 1 for the company
 * list) is what ok() switches on to tell the replies apart. A successful update returns the chosen
 * name and number to the caller and closes the screen.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.PopupWuliuAdapter;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWuliuActivity extends AppCompatActivity implements View.OnClickListener{

	
	private ImageView itemBack;
	private TextView itemTitle;
	private LinearLayout lin_wuliu_name;
	private TextView tv_wuliu_name;
	private EditText etWuliuNo;
	private Button btnSure;
	private LoadingUtil loadingUtil;
	
	/**
	 * Request fields start as empty strings and are sent as they are when nothing sets them, so
	 * type "0" sends an empty orderId and type "1" sends an empty goodsId.
	 */
	private String type = "";
 	private String goodsId = "";
 	private String orderId = "";
 	/**
 	 * Set only when a popup row is picked, so it always comes from the same list entry as the name
 	 * shown in tv_wuliu_name.
 	 */
 	private String expressCompanyCode = "";
 	
 	private PopupWindow popupWindow;// 弹出框
 	private ListView lv_popup_item;// 弹出框内容
 	private PopupWuliuAdapter adapter; // 弹出列表Adapter
 	
 	/**
 	 * Backing list shared by the popup adapter and the key-1 branch of ok(); it is cleared each
 	 * time the popup opens and refilled when the list reply arrives.
 	 */
 	private List<StringBean> popupLs = new ArrayList<StringBean>();

 	/**
 	 * Index of the last picked popup row, used to scroll the refilled list back to that entry.
 	 */
 	private int p = 0;
	
	private void assignViews(){
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		lin_wuliu_name = (LinearLayout) findViewById(R.id.lin_wuliu_name);
		tv_wuliu_name = (TextView) findViewById(R.id.tv_wuliu_name);
		etWuliuNo = (EditText) findViewById(R.id.et_wuliu_no);
		btnSure = (Button)findViewById(R.id.btn_sure);
		
		itemBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		
		itemTitle.setText("物流编辑");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wuliu);
		loadingUtil = new LoadingUtil();
		assignViews();
		init();
	}

	/**
	 * Only types "0" and "1" read an id; any other type leaves both ids empty. The company row's
	 * click listener is attached here rather than in assignViews.
	 */
	private void init() {
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			type = intent.getExtras().getString("type");
			if("0".equals(type)){
				goodsId = intent.getExtras().getString("goodsId");
			}else if("1".equals(type)){
				orderId = intent.getExtras().getString("orderId");
			}
		}
		
		lin_wuliu_name.setOnClickListener(this);
		
	}
	
	/**
	 * Sends the current form values: the company name comes from the displayed text and the code
	 * from expressCompanyCode, so both reflect the last popup pick.
	 */
	private void AddWuliu(){
		loadingUtil.showProgressDialog(AddWuliuActivity.this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", type);
		params.put("orderId", orderId);
		params.put("goodsId", goodsId);
		params.put("expressCompanyName", Tools.getText(tv_wuliu_name));
		params.put("expressCompanyCode", expressCompanyCode);
		params.put("expressNo", Tools.getText(etWuliuNo));
		
		InternetConfig config = new InternetConfig();
		// Key 0 routes the reply to the update branch of ok().
		config.setKey(0);

		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "UpdateExpressInfo",
				params, config, this);
	}
	
	private void getwuliu(){
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		
		InternetConfig config = new InternetConfig();
		// Key 1 routes the reply to the branch of ok() that fills the list; no parameters are
		// sent.
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetKuaiDiCompanyList", params,
				config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		// Outer status 0 is a transport-level success; any other status is ignored here, after the
		// progress dialog has already been dismissed.
		switch (re.getStatus()) {

		// 请求成功
		case 0:
			int resultStatus = re.getKey();
			String content = re.getContentAsString();
			switch (resultStatus) {
			case 0:
				try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					
					// The service reports success with a "status" string of "0"; the caller then
					// gets a Bundle under "result" holding the trimmed "name" and "no".
					if ("0".equals(status)) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("name", tv_wuliu_name.getText().toString().trim());
						bundle.putString("no", etWuliuNo.getText().toString().trim());
						intent.putExtra("result", bundle);
				        setResult(RESULT_OK, intent);
				        finish();
				        ToastUtil.showToast(getApplicationContext(), msg);
					} else {
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;
			case 1:
				try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					
					if ("0".equals(status)) {
						JSONArray jsonArray = jos.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								// Each entry takes "value" as its id, which later becomes the
								// company code, and "name" as its content, with the currently
								// displayed name passed as the third argument.
								popupLs.add(new StringBean(obj.optString("value"), 
										obj.optString("name"), Tools.getText(tv_wuliu_name)));
							}
							// Scrolls to the previously picked row; p starts at 0, so the first
							// open shows the top. An empty data array leaves the popup list empty
							// with no message.
							lv_popup_item.setSelection(p);
							adapter.notifyDataSetChanged();
						} 
					} else {
						if (!Tools.isNull(msg)) {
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
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// Both checks go through Tools.isNull on the views; if either one fails, a toast is
			// shown and nothing is sent.
			if(Tools.isNull(tv_wuliu_name)){
				ToastUtil.showToast(getApplicationContext(), "请您先选择物流公司");
				return;
			}
			if(Tools.isNull(etWuliuNo)){
				ToastUtil.showToast(getApplicationContext(), "请您先填写物流单号");
				return;
			}
			AddWuliu();
			break;
		case R.id.lin_wuliu_name:
			showPopupWindow();
			break;
		case R.id.item_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showPopupWindow() {
		// Fixed width of 200dp for the inner layout, converted to pixels for this screen.
		int popwidth = Tools.DPtoPX(200, this);
		
		View views = LayoutInflater.from(this).inflate(R.layout.popup_wuliu,
				null);
		lv_popup_item = (ListView) views.findViewById(R.id.lv_popup_item);
		
		LinearLayout ll_pop = (LinearLayout) views.findViewById(R.id.ll_pop);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_pop.getLayoutParams();
		params.width = popwidth;
		ll_pop.setLayoutParams(params);
		
		adapter = new PopupWuliuAdapter(this, popupLs);
		lv_popup_item.setAdapter(adapter);
		
		popupLs.clear();
		getwuliu();
		
		lv_popup_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Picking a row copies its content into the name field and its id into
				// expressCompanyCode, remembers the index in p, then closes the popup.
				p = position;
				tv_wuliu_name.setText(popupLs.get(position).getContent());
				expressCompanyCode = popupLs.get(position).getId();
				popupWindow.dismiss();
			}

		});

		// The last argument makes the window focusable, so it takes touches and key events while
		// it is shown.
		popupWindow = new PopupWindow(views, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves touch handling to the window's normal dispatch.
				return false;
			}
		});

		// A non-null background is what lets a PopupWindow dismiss on outside touches on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Anchored directly below the company name view, with no offset.
		popupWindow.showAsDropDown(tv_wuliu_name, 0, 0);
	}
	
	
	
}
