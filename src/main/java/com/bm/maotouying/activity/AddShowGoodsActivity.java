/*
 * Builds and publishes a post of text plus photos in one of two categories, which map to type "0"
 * or "1". imgList holds the chosen bitmaps and ends with an add-picture placeholder, so new images
 * are inserted at size()-1. The grid adapter calls back into deletePic and showPicPopup.
 * Publishing is two chained requests. First the images are Base64-encoded, comma-joined and
 * uploaded with key 1. If that upload succeeds, ok joins the returned image strings and
 * saveShowGoods sends them with the user id, type and text under key 0. Album and camera picks are
 * both queued in Bimp.selectedPaths, which onResume drains into imgList; gallery results with
 * request code 3 are decoded directly instead.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.AddShowPictrueAdapter;
import com.bm.maotouying.adapter.PopupListAdapter;
import com.bm.maotouying.app.App;
import com.bm.maotouying.pic.Bimp;
import com.bm.maotouying.pic.TestPicActivity;
import com.bm.maotouying.util.GetImg;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 晒货
 */
public class AddShowGoodsActivity extends AppCompatActivity implements View.OnClickListener,AddShowPictrueAdapter.PicCallBack {
    private ImageView itemBack;
    private TextView itemTitle;
    private TextView itemTvRight;
    private TextView tvTypeChoose;  // 分类选择
    private EditText etShowWords;   // 晒货文字
    private MyGridView gvImages;    // 晒货图片
    private AddShowPictrueAdapter adapter;
    /**
     * Launches the camera and resolves gallery paths; its file_save field is read in
     * onActivityResult for camera shots.
     */
    private GetImg getImage;
    /**
     * A new popup is built on each showPicPopupWindow call and dismissed from onClick.
     */
    private PopupWindow picPopup;
    /**
     * These are the two category labels shown in the dropdown; the chosen label decides showType.
     */
    private List<String> contents;
    private LoadingUtil loadingUtil;
    /**
     * The real images are followed by addBm, so the number of photos is size()-1.
     */
    private List<Bitmap> imgList;
    private Bitmap addBm;       // 最后添加照片的图片
    private String showType = "0";    // 0-买家秀，1-求购

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTvRight = (TextView) findViewById(R.id.item_tv_right);
        tvTypeChoose = (TextView) findViewById(R.id.tv_type_choose);
        etShowWords = (EditText) findViewById(R.id.et_show_words);
        gvImages = (MyGridView) findViewById(R.id.gv_images);

        itemBack.setOnClickListener(this);
        tvTypeChoose.setOnClickListener(this);
        itemTvRight.setOnClickListener(this);

        itemTitle.setText("晒货");
        itemTvRight.setVisibility(View.VISIBLE);
        itemTvRight.setText("发布");
        itemTvRight.setTextColor(getResources().getColor(R.color.text_orange));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_show_goods);
        // Sets the app-wide selectPhoto field to 1 before any picker screen can be opened from
        // here.
        App.getInstance().selectPhoto = 1;
        getImage = new GetImg(this);
        contents = new ArrayList<>();
        loadingUtil = new LoadingUtil();
        assignViews();
        imgList = new ArrayList<>();
        addBm = BitmapFactory.decodeResource(getResources(), R.drawable.tianjiatupianicon);
        // The placeholder is added first and every later insert goes at size()-1, so it stays
        // last.
        imgList.add(addBm);
        // Passing this as PicCallBack lets the adapter trigger deletePic and showPicPopup.
        adapter = new AddShowPictrueAdapter(getApplicationContext(), imgList, this);
        gvImages.setAdapter(adapter);
        initContents();
    }
    private void initContents(){
        contents.add("买家秀");
        contents.add("求购");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type_choose:   // 选择晒/求购
                // Switches to the open-arrow background; the popup's dismiss listener restores the
                // closed one.
                tvTypeChoose.setBackgroundResource(R.drawable.addshaihuo_kai);
                showPopupWondow();
                break;
            case R.id.item_back:
                finish();
                break;
            case R.id.item_tv_right:    // 发布
                if (Tools.isNull(etShowWords)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入您的想法");
                    return;
                }
                // A size of 1 means only the placeholder is left, so there are no photos to
                // upload.
                if (imgList == null || imgList.size() == 1) {
                    ToastUtil.showToast(getApplicationContext(), "请上传商品图片");
                    return;
                }
               // This only starts the upload. saveShowGoods runs later, from the key 1 branch of
               // ok.
               updateImg();
                break;

            case R.id.tv_photograph:// 拍照
                getImage.goToCamera();
                picPopup.dismiss();
                break;
            case R.id.tv_album_select:  // 选择相册
                // onResume adds whatever paths Bimp.selectedPaths holds when this screen comes
                // back.
                Intent intent = new Intent(getApplicationContext(), TestPicActivity.class);
                startActivity(intent);
                picPopup.dismiss();
                break;
            case R.id.bt_cancel:
                picPopup.dismiss();
                break;
            case R.id.iv_bg:
                picPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Bimp.selectedPaths != null) {
            for (int i = 0; i < Bimp.selectedPaths.size(); i++) {
                try {
                    // Each path is inserted just before the placeholder. For example, [A, +] with
                    // one new path B becomes [A, B, +]. A path that fails to decode is skipped
                    // with a toast.
                    imgList.add(imgList.size() - 1, (Bimp.revitionImageSize(Bimp.selectedPaths.get(i))));
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(getApplicationContext(), "图片读取失败");
                }
            }
        }
        adapter.notifyDataSetChanged();
        // This records the photo count as the adapter count minus one, excluding the placeholder.
        Bimp.isSelectNum = adapter.getCount() - 1;
        // Clearing stops the same paths from being added again on the next resume. It also
        // consumes the camera path queued in onActivityResult, which runs before onResume.
        Bimp.selectedPaths.clear();
    }

    private void updateImg() {
        loadingUtil.showProgressDialog(this, "提交中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The value is the comma-joined Base64 text of every real image, built by getImg.
        params.put("fileStream", getImg());
        params.put("type", "3");
        InternetConfig config = new InternetConfig();
        // Key 1 routes the reply to the upload branch of ok.
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "AddAppImg",
                params, config, this);
    }
    /**
     * Encodes every bitmap except the trailing placeholder and joins them with commas. Three
     * photos give "a,b,c"; a single photo gives the string with no comma.
     */
    private String getImg() {
        String img="";
        String[] imgs = new String[imgList.size() - 1];
        for (int i = 0; i < imgList.size() - 1; i++) {
            imgs[i] = new String(Tools.bitmapToBase64(imgList.get(i)));
        }
        for (int i = 0; i < imgs.length; i++) {
            if (i == 0) {
                img += imgs[i];
            } else {
                img += "," + imgs[i];
            }
        }
        return img.toString();
    }

    /**
     * This is the second publishing step, called only from ok after a successful upload with the
     * server's image list. The user id comes from shared preferences under "userid", defaulting to
     * an empty string.
     */
    private void saveShowGoods(String img) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", (String) SpUtils.get(this, "userid", ""));
        params.put("type", showType);
        params.put("Img", img);
        params.put("content", etShowWords.getText().toString());
        InternetConfig config = new InternetConfig();
        // Key 0 routes the reply to the save branch of ok.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "AddShowGoods",
                params, config, this);

    }
    // 显示popupwindow
    private void showPopupWondow() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_list, null);
        ListView lv_popup_list = (ListView) view.findViewById(R.id.lv_popup_list);
        // The width is 150 dp converted to pixels; the height wraps the two-row list.
        final PopupWindow popupWindow = new PopupWindow(view, Tools.DPtoPX(150, this), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus focus lets a touch outside the popup or the back key dismiss
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvTypeChoose.setBackgroundResource(R.drawable.addshaihuo_guan);
            }
        });
        final PopupListAdapter adapter = new PopupListAdapter(getApplicationContext(), contents, tvTypeChoose.getText().toString().trim());
        lv_popup_list.setAdapter(adapter);
        lv_popup_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tvTypeChoose.setText((String) adapter.getItem(position));
                // Any label other than the first category maps to type "1".
                if ("买家秀".equals(adapter.getItem(position))) {
                    showType="0";
                }else {
                    showType="1";
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(tvTypeChoose, 0, 0);
    }

    /**
     * Hides the keyboard, then shows a full-screen chooser. Its background, camera, album and
     * cancel views all route to this activity's onClick, where each one dismisses the popup.
     */
    private void showPicPopupWindow() {
        Tools.hideKeyboard(this);
        View	view = getLayoutInflater().inflate(R.layout.popup_camera_select,
        null);
        ImageView iv_bg=(ImageView)view.findViewById(R.id.iv_bg);
        TextView tv_photograph=(TextView)view.findViewById(R.id.tv_photograph);
        TextView tv_album_select=(TextView)view.findViewById(R.id.tv_album_select);
        TextView bt_cancel=(TextView)view.findViewById(R.id.bt_cancel);
        picPopup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        picPopup.setBackgroundDrawable(new BitmapDrawable());
        picPopup.setAnimationStyle(R.style.menuShows);
        picPopup.setFocusable(true);
        picPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        iv_bg.setOnClickListener(this);
        tv_photograph.setOnClickListener(this);
        tv_album_select.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
    }

    @Override
    public void deletePic(int position) {
        // Removes by grid position and refreshes Bimp.isSelectNum so it matches the remaining
        // photo count.
        imgList.remove(position);
        adapter.notifyDataSetChanged();
        Bimp.isSelectNum = adapter.getCount() - 1;

    }

    @Override
    public void showPicPopup() {
        showPicPopupWindow();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed picks are ignored.
        if (-1 == resultCode) {
            // Gallery results are downscaled and inserted at once, while camera shots are queued
            // as paths for onResume to decode.
            if (requestCode == 3) {
                String mPhotoPath = getImage.getGalleryPath(data);
                getSmallBitmap(mPhotoPath);
            }
            else if (requestCode == 1) {
                String mPhotoPath = getImage.file_save.getAbsolutePath();
                Bimp.selectedPaths.add(mPhotoPath);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
     * size so large photos are never loaded at full size.
     */
    public void getSmallBitmap(String filePath) {
        File file = new File(filePath);
        // 获取这个图片的宽和高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 设置了此属性一定要记得将值设置为false
        BitmapFactory.decodeFile(filePath, options);

        // The target is 480 wide by 800 high.
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, options);
        imgList.add(imgList.size() - 1, bitmap1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the smaller of the rounded height and width ratios. For a 1920x2560 image,
     * heightRatio = round(2560/800) = 3 and widthRatio = round(1920/480) = 4, so it returns 3. An
     * image already within 480x800 returns 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        String status;
        try {
            // The body is parsed before the key switch, so a malformed reply to either request
            // goes to the catch block, which closes the dialog and shows the failure toast.
            JSONObject jsonObj = new JSONObject(JSONString);
            status = jsonObj.optString("status");
            switch (entry.getKey()) {
                // 保存晒货
                case 0:
                    // The dialog opened in updateImg stays up through the upload and is closed
                    // here once the save returns.
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        ToastUtil.showToast(getApplicationContext(), "晒货成功");
                        finish();
                    }
                    else {
                        ToastUtil.showToast(getApplicationContext(), "晒货失败");
                    }
                    break;
                // 上传图片
                case 1:
                    if ("0".equals(status)) {
                        JSONArray array=jsonObj.optJSONArray("data");
                        // Only a non-empty data array continues to the save step.
                        if (array!=null&&array.length()>0){
                            String img="";
                            for (int i = 0; i < array.length(); i++) {
                                img+=array.optString(i) + ",";
                            }
                            // Each entry gets a trailing comma, which the substring then drops:
                            // ["a","b"] gives "a,b," and then "a,b".
                            saveShowGoods(img.substring(0, img.length()-1));
                        }
                    }
                    else {
                        loadingUtil.dismissProgressDialog();
                        ToastUtil.showToast(getApplicationContext(), "晒货失败");
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
            ToastUtil.showToast(getApplicationContext(), "晒货失败");
        }

    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // This handles a transport failure of either request, so it closes the dialog whichever
        // step was running.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

}
