/*
 * One form publishes a new item, consigns one, or edits an existing one, depending on the "key"
 * extra; for editing, getGoods loads the item first and showGoods fills the form. Pictures live in
 * imgList: local Bitmaps from the album picker (handed over through Bimp in onResume) and URL
 * strings already on the server, all placed before an add tile that always stays last. Submitting
 * uploads only the Bitmaps as one comma-joined base64 string, and saveGoods then merges the
 * returned URLs back in list order and calls AddGoods or UpdateGoods. Category and brand come back
 * either through onActivityResult or through the static fields and onNewIntent, and ok tells the
 * three requests apart by their config keys 0, 1 and 2.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.ImgUploadingShaiFaAdapter;
import com.bm.maotouying.pic.Bimp;
import com.bm.maotouying.pic.TestPicActivity;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布商品（key "fabu"）、寄售（key "jishou"）、编辑（key "xiangqing" + goodsid）
 */
public class FaBuShangpinActivity extends AppCompatActivity implements View.OnClickListener,
        ImgUploadingShaiFaAdapter.ImgDeleteCallback {

    /**
     * The category chain of IssueShoppingChoose2 (sorts → InsideSorts → brand) writes these, then
     * starts this screen again with the brand; FabuListviewActivity reads sortsId for its brand list.
     */
    public static String sortsId, inSideId, sortName, insideSortName;

    private ImageView itemBack;
    private TextView itemTitle;
    private MyGridView gvImg;//商品图片
    private EditText etName, etPrice, etMiaoshu;
    private TextView tvSaleType, tvFenlei, tvPinpai, tvChengse, tvRenqun;
    private Button btSubmit;
    private LoadingUtil loadingUtil;
    /** Local Bitmaps and the URL Strings of images already on the server; the last item is the add tile. */
    private List<Object> imgList;
    /**
     * Shares imgList with this screen, so each change to the list is followed by
     * notifyDataSetChanged, as onResume, delete and showGoods do.
     */
    private ImgUploadingShaiFaAdapter adapter;
    /**
     * Stays "" unless the starter passes a key; any value other than "jishou" or "xiangqing" gives
     * the plain publish form.
     */
    private String key = "";
    /**
     * Used only when key is "xiangqing": sent to GetGoodsModelByGoodsId and, in saveGoods, to
     * UpdateGoods.
     */
    private String goodsId = "";
    /**
     * "0" by default; "1" for consignment, and otherwise set by the sale-type chooser (request 1)
     * or by the loaded goods.
     */
    private String sellType = "0";
    /**
     * Filled by the chooser screens or by showGoods; submit requires goodsTypeId and chengse, and
     * the others may go out as "".
     */
    private String goodsTypeId = "", goodsTypeDetailsId = "", brandId = "", chengse = "", forPeople = "";

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        gvImg = (MyGridView) findViewById(R.id.gv_img);
        etName = (EditText) findViewById(R.id.et_name);
        etPrice = (EditText) findViewById(R.id.et_price);
        etMiaoshu = (EditText) findViewById(R.id.et_miaoshu);
        tvSaleType = (TextView) findViewById(R.id.tv_sale_type);
        tvFenlei = (TextView) findViewById(R.id.tv_fenlei);
        tvPinpai = (TextView) findViewById(R.id.tv_pinpai);
        tvChengse = (TextView) findViewById(R.id.tv_chengse);
        tvRenqun = (TextView) findViewById(R.id.tv_renqun);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        itemBack.setOnClickListener(this);
        tvFenlei.setOnClickListener(this);
        tvPinpai.setOnClickListener(this);
        tvChengse.setOnClickListener(this);
        tvRenqun.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fabu_shangpin);
        loadingUtil = new LoadingUtil();
        assignViews();
        // A new form starts without the choices of an earlier one, unless it is the end of the
        // category chain (see onNewIntent).
        if (getIntent().getStringExtra("pinpai_id") == null) {
            sortsId = null;
            inSideId = null;
            sortName = null;
            insideSortName = null;
        }
        imgList = new ArrayList<Object>();
        // The add tile is a Bitmap too, which is why every loop over the pictures stops at size()
        // - 1 and the tile has to stay last.
        imgList.add(BitmapFactory.decodeResource(getResources(), R.drawable.tianjiatupianicon));
        adapter = new ImgUploadingShaiFaAdapter(this, imgList, this);
        gvImg.setAdapter(adapter);
        gvImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the album.
                if (position == imgList.size() - 1) {
                    Tools.hideKeyboard(FaBuShangpinActivity.this);
                    // The picker returns no result; its choices are read back in onResume when
                    // this screen comes to the front again.
                    startActivity(new Intent(FaBuShangpinActivity.this, TestPicActivity.class));
                }
            }
        });
        Intent intent = getIntent();
        // Both extras default to "", so a start without extras gives the publish form with goodsId
        // "".
        if (intent != null && intent.getExtras() != null) {
            key = intent.getExtras().getString("key", "");
            goodsId = intent.getExtras().getString("goodsid", "");
        }
        if ("jishou".equals(key)) {
            itemTitle.setText("寄售商品");
            // Consignment is always 中心寄卖.
            sellType = "1";
            tvSaleType.setText("中心寄卖");
            btSubmit.setText("提交寄售");
        } else if ("xiangqing".equals(key)) {
            itemTitle.setText("编辑商品");
            tvSaleType.setOnClickListener(this);
            btSubmit.setText("保存");
            // Runs after the views and imgList exist, because showGoods writes into both when the
            // reply arrives.
            getGoods();
        } else {
            itemTitle.setText("发布商品");
            tvSaleType.setText("个人售卖");
            tvSaleType.setOnClickListener(this);
        }
        // Handles a first launch that already carries a brand, which onNewIntent would not see.
        setPinpai(getIntent());
    }

    /**
     * The end of the IssueShoppingChoose2 chain starts this screen again (launchMode singleTask) with
     * the brand as extras; the category and its detail arrive in the static fields.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setPinpai(intent);
    }

    /**
     * Does nothing without pinpai_id. Otherwise it takes the brand from the intent and, when the
     * chain left a category in sortsId, copies the category and detail ids from the static fields.
     * For example, sortName "A" with insideSortName "B" shows "A/B", and with no detail it shows
     * only "A".
     */
    private void setPinpai(Intent intent) {
        if (intent == null || intent.getStringExtra("pinpai_id") == null) {
            return;
        }
        brandId = intent.getStringExtra("pinpai_id");
        tvPinpai.setText(intent.getStringExtra("pinpai_name"));
        if (!Tools.isNull(sortsId)) {
            goodsTypeId = sortsId;
            goodsTypeDetailsId = inSideId == null ? "" : inSideId;
            tvFenlei.setText(sortName + (Tools.isNull(insideSortName) ? "" : "/" + insideSortName));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The album picker leaves the chosen paths in Bimp.selectedPaths.
        for (int i = 0; i < Bimp.selectedPaths.size(); i++) {
            try {
                imgList.add(imgList.size() - 1, Bimp.revitionImageSize(Bimp.selectedPaths.get(i)));
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showToast(getApplicationContext(), "图片读取失败");
            }
        }
        // Clearing keeps a later onResume, for example after a chooser returns, from adding the
        // same pictures twice.
        Bimp.selectedPaths.clear();
        // Kept equal to the number of pictures without the tile, e.g. 3 pictures plus the tile
        // gives 4 - 1 = 3.
        Bimp.isSelectNum = imgList.size() - 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter with a list position; that position has to be a picture, since
     * removing the tile would break the size() - 1 rule the loops rely on.
     */
    @Override
    public void delete(int positon) {
        imgList.remove(positon);
        Bimp.isSelectNum = imgList.size() - 1;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
            case R.id.tv_sale_type:// 售卖类型
                intent = new Intent(this, IssueShoppingChoose1.class);
                intent.putExtra("type", "salet_ype");
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_fenlei:// 分类 → 详情分类 → 品牌，结果由onNewIntent收到
                intent = new Intent(this, IssueShoppingChoose2.class);
                intent.putExtra("type", "sorts");
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_pinpai:// 品牌（当前分类下）
                if (Tools.isNull(goodsTypeId)) {
                    ToastUtil.showToast(getApplicationContext(), "请先选择商品分类");
                    return;
                }
                // FabuListviewActivity reads the category from the static sortsId, so the current
                // form value is copied in right before it starts.
                sortsId = goodsTypeId;
                intent = new Intent(this, FabuListviewActivity.class);
                intent.putExtra("type", "3");
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_chengse:// 成色
                intent = new Intent(this, FabuListviewActivity.class);
                intent.putExtra("type", "4");
                startActivityForResult(intent, 4);
                break;
            case R.id.tv_renqun:// 使用人群
                intent = new Intent(this, FabuListviewActivity.class);
                intent.putExtra("type", "5");
                startActivityForResult(intent, 5);
                break;
            case R.id.bt_submit:
                if (Tools.isNull(etName)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入商品名称");
                    return;
                }
                if (Tools.isNull(etPrice)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入商品价格");
                    return;
                }
                if (Tools.isNull(goodsTypeId)) {
                    ToastUtil.showToast(getApplicationContext(), "请选择商品分类");
                    return;
                }
                if (Tools.isNull(chengse)) {
                    ToastUtil.showToast(getApplicationContext(), "请选择商品成色");
                    return;
                }
                // A size of 1 means only the add tile is left.
                if (imgList.size() == 1) {
                    ToastUtil.showToast(getApplicationContext(), "请添加商品图片");
                    return;
                }
                // The dialog stays open across the upload and the save call; ok or err closes it.
                loadingUtil.showProgressDialog(this, "提交中...");
                String img = getImg();
                if ("".equals(img)) {
                    // Only images already on the server: nothing to upload.
                    saveGoods(new JSONArray());
                } else {
                    updateImg(img);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returns no data, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String id = data.getStringExtra("id");
        String content = data.getStringExtra("content");
        // Sale type and brand keep the returned id, while condition and people keep the display
        // text, which is what saveGoods sends.
        switch (requestCode) {
            case 1:
                sellType = id;
                tvSaleType.setText(content);
                break;
            case 3:
                brandId = id;
                tvPinpai.setText(content);
                break;
            case 4:
                chengse = content;
                tvChengse.setText(content);
                break;
            case 5:
                forPeople = content;
                tvRenqun.setText(content);
                break;
        }
    }

    /**
     * 编辑时获取商品详情
     */
    private void getGoods() {
        // Closed again in ok under key 0, or in err.
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("goodsId", goodsId);
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsModelByGoodsId",
                params, config, this);
    }

    /**
     * The new (Bitmap) images as base64, joined with ","; "" when there are none.
     */
    private String getImg() {
        String img = "";
        for (int i = 0; i < imgList.size() - 1; i++) {
            if (imgList.get(i) instanceof Bitmap) {
                img += ("".equals(img) ? "" : ",") + Tools.bitmapToBase64((Bitmap) imgList.get(i));
            }
        }
        return img;
    }

    /**
     * 上传图片
     */
    private void updateImg(String img) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("fileStream", img);
        params.put("type", "1");
        InternetConfig config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "AddAppImg",
                params, config, this);
    }

    /**
     * 保存商品。uploaded holds the URLs of the new images in their order in imgList.
     */
    private void saveGoods(JSONArray uploaded) {
        String goodsImg = "";
        int n = 0;
        for (int i = 0; i < imgList.size() - 1; i++) {
            Object obj = imgList.get(i);
            String url = obj instanceof String ? (String) obj : uploaded.optString(n++);
            goodsImg += ("".equals(goodsImg) ? "" : ",") + url;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // AddGoods and UpdateGoods take the same parameters; only the edit form adds goodsId.
        if ("xiangqing".equals(key)) {
            params.put("goodsId", goodsId);
        }
        params.put("userId", (String) SpUtils.get(this, "userid", ""));
        params.put("goodsName", Tools.getText(etName));
        params.put("sellingPrice", Tools.getText(etPrice));
        params.put("description", Tools.getText(etMiaoshu));
        params.put("goodsImg", goodsImg);
        params.put("sellType", sellType);
        if ("1".equals(sellType)) {
            // 寄卖详情 shows originalPrice as the price the owner expects.
            params.put("originalPrice", Tools.getText(etPrice));
        }
        params.put("goodsTypeId", goodsTypeId);
        params.put("goodsTypeDetailsId", goodsTypeDetailsId);
        params.put("brandId", brandId);
        params.put("chengse", chengse);
        params.put("forPeople", forPeople);
        InternetConfig config = new InternetConfig();
        // Key 2 sends the reply to the save case in ok.
        config.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "xiangqing".equals(key) ? "UpdateGoods" : "AddGoods", params, config, this);
    }

    /**
     * Routes by entry.getKey(). Key 0 fills the form, key 1 chains into saveGoods and keeps the
     * dialog open, and key 2 ends the screen on status "0". Any parse error closes the dialog and
     * is logged, so the form stays usable.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        try {
            JSONObject jo = new JSONObject(entry.getContentAsString());
            String status = jo.optString("status");
            String msg = jo.optString("msg");
            switch (entry.getKey()) {
                case 0:// 商品详情
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        showGoods(jo.optJSONObject("data"));
                    } else if (!Tools.isNull(msg)) {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                    break;
                case 1:// 上传图片
                    JSONArray array = jo.optJSONArray("data");
                    // The upload counts as failed unless the status is "0" and data is a non-empty
                    // array; in that case no goods request is sent.
                    if ("0".equals(status) && array != null && array.length() > 0) {
                        saveGoods(array);
                    } else {
                        loadingUtil.dismissProgressDialog();
                        ToastUtil.showToast(getApplicationContext(), "图片上传失败");
                    }
                    break;
                case 2:// 保存商品
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(getApplicationContext(), Tools.isNull(msg) ? "提交成功" : msg);
                        finish();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), Tools.isNull(msg) ? "提交失败" : msg);
                    }
                    break;
            }
        } catch (Exception e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
            Ioc.getIoc().getLogger().d("解析异常！");
        }
    }

    /**
     * Fills the form from GetGoodsModelByGoodsId.
     */
    private void showGoods(JSONObject data) {
        etName.setText(data.optString("goodsName"));
        etPrice.setText(data.optString("sellingPrice"));
        etMiaoshu.setText(data.optString("description"));
        // Falls back to "0", personal sale, when the field is missing.
        sellType = data.optString("sellType", "0");
        tvSaleType.setText("1".equals(sellType) ? "中心寄卖" : "个人售卖");
        goodsTypeId = data.optString("goodsTypeId");
        goodsTypeDetailsId = data.optString("goodsTypeDetailsId");
        sortsId = goodsTypeId;
        String typeName = data.optString("goodsTypeName");
        if (!Tools.isNull(data.optString("goodsTypeDetailsName"))) {
            typeName += "/" + data.optString("goodsTypeDetailsName");
        }
        tvFenlei.setText(typeName);
        brandId = data.optString("brandId");
        tvPinpai.setText(Tools.isNull(data.optString("brandEnglishName")) ? "" : data.optString("brandEnglishName"));
        chengse = data.optString("chengse");
        tvChengse.setText(chengse);
        forPeople = data.optString("forPeople");
        tvRenqun.setText(Tools.isNull(forPeople) ? "" : forPeople);
        String goodsImg = data.optString("goodsImg");
        if (!Tools.isNull(goodsImg)) {
            for (String url : goodsImg.split(",")) {
                imgList.add(imgList.size() - 1, url);
            }
        }
        Bimp.isSelectNum = imgList.size() - 1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by all three requests. After a failed upload the pictures are still Bitmaps, so the
     * next submit uploads them again.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }
}
