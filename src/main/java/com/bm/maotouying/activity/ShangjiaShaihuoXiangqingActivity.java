/*
 * Shows one posted goods showcase entry with its author, text, time, photos, the users who liked
 * it and its comments. A signed-in user can like it or comment on it, and its author can delete
 * it. onCreate wires the views and reads the entry id from the Intent, then init builds the three
 * lists with their adapters and getXiangqing fetches the details. Each web call tags its
 * InternetConfig with a key from 0 to 3, and the single ok callback switches on that key: 0 fills
 * the screen, 1 and 2 clear the lists and fetch again, and 3 returns RESULT_OK and closes.
 * Comments are typed in a bottom PopupWindow with an emoji panel from SelectFaceHelper.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.GoodsImgAdapter;
import com.bm.maotouying.adapter.PinglunAdapter;
import com.bm.maotouying.adapter.TouxiangImgAdapter;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.imgshow.ImageShowActivity;
import com.bm.maotouying.sendimg.SelectFaceHelper;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.DialogView;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the like row, comment row, delete text, author name and author
 * avatar, all registered in initView.
 */
public class ShangjiaShaihuoXiangqingActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private LoadingUtil loadingUtil;
    /**
     * Logged-in user id, read once in onCreate; an empty string means nobody is logged in and
     * blocks liking and commenting.
     */
    private String userid = "";
    private String position = "";
    private MyGridView gv_img;
    private GoodsImgAdapter spadapter;
    /**
     * Photo URLs for the grid, padded with "null" strings to a multiple of three, and also handed
     * to the image viewer.
     */
    private List<String> spls;
    private MyGridView gv_touxiang;
    /**
     * Users who liked the entry: each StringBean holds the liker's user id as id and their avatar
     * URL as content.
     */
    private List<StringBean> touxianLs;
    private TouxiangImgAdapter imgadapter;
    private MyListView lv_pinglun;
    /**
     * Comments: each StringBean holds the comment id as id and "user_name:comment" as content.
     */
    private List<StringBean> pinglunLs;
    private PinglunAdapter pladapter;
    private TextView tv_dian, tv_biaoji, tv_time, tv_zan_num, tv_msg_num, tv_name;
    private TextView tv_content, tv_delete;
    private LinearLayout lin_zan, lin_msg;
    private String name;
    /**
     * "0" or "1" picks the badge text in initView; any other value leaves the badge as the layout
     * defines it.
     */
    private String type;
    /**
     * Entry id from the Intent, sent as showGoodsId in all four requests.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shangjiashaihuo_xiangqing);
        loadingUtil = new LoadingUtil();
        // The request builders read the user id from SpUtils again instead of using this field.
        userid = (String) SpUtils.get(this, "userid", "");
        // showTitle must run before initView, because initView writes the page title into
        // itemTitle; init comes last because it needs the grids and list found by initView.
        showTitle();
        initView();
        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private ImageView iv_img;

    private void initView() {
        gv_img = (MyGridView) findViewById(R.id.gv_img);
        gv_touxiang = (MyGridView) findViewById(R.id.gv_touxiang);
        lv_pinglun = (MyListView) findViewById(R.id.lv_pinglun);
        tv_dian = (TextView) findViewById(R.id.tv_dian);
        tv_biaoji = (TextView) findViewById(R.id.tv_biaoji);
        lin_zan = (LinearLayout) findViewById(R.id.lin_zan);
        lin_msg = (LinearLayout) findViewById(R.id.lin_msg);
        tv_zan_num = (TextView) findViewById(R.id.tv_zan_num);
        tv_msg_num = (TextView) findViewById(R.id.tv_msg_num);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        lin_zan.setOnClickListener(this);
        lin_msg.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_img.setOnClickListener(this);

        // The page title comes from the "time" extra, which is stored in name.
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            position = intent.getExtras().getString("position");
            name = intent.getExtras().getString("time");
            type = intent.getExtras().getString("type");
            id = intent.getExtras().getString("id");
            itemTitle.setText(name);
        }
        if ("0".equals(type)) {//买家秀
            tv_biaoji.setText("买家秀");
        } else if ("1".equals(type)) {//求购
            tv_biaoji.setText("求购");
        }
    }

    private void init() {
        // init also runs again after a successful comment; each run replaces the lists and
        // adapters with new ones and fetches again.
        spls = new ArrayList<>();
        spadapter = new GoodsImgAdapter(this, spls);
        gv_img.setAdapter(spadapter);
        gv_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's own position parameter hides the field of that name, so the viewer
                // gets the tapped index.
                Intent intent = new Intent(ShangjiaShaihuoXiangqingActivity.this, ImageShowActivity.class);
                intent.putExtra("position", position);
                // The viewer receives the whole photo list through the static
                // Constants.Char.imageshow, padding entries included, while only the index travels
                // in the Intent.
                Constants.Char.imageshow = spls;
                startActivity(intent);
            }
        });

        touxianLs = new ArrayList<>();
        imgadapter = new TouxiangImgAdapter(this, touxianLs);
        gv_touxiang.setAdapter(imgadapter);

        pinglunLs = new ArrayList<>();
        // The comment adapter gets mImageGetter so it can turn image names in comment text into
        // drawables.
        pladapter = new PinglunAdapter(this, pinglunLs, mImageGetter);
        lv_pinglun.setAdapter(pladapter);
        // The fetch runs last so the lists and adapters exist before ok writes into them.
        getXiangqing();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_name://名称
            case R.id.iv_img://头像
                // sjuserId is only set by the details response, so before that arrives the extra
                // is null.
                intent = new Intent(this, ShangjiaXiangqingActivity.class);
                intent.putExtra("id", sjuserId);
                startActivity(intent);
                break;
            case R.id.tv_delete://删除晒单
                // The overridden setQrClick calls deleteSaidan, so the delete request is sent only
                // after the user confirms.
                new DialogView(this, "提示", "确认删除该晒单？", true) {
                    @Override
                    protected void setQrClick() {
                        deleteSaidan();
                    }
                };
                break;
            case R.id.lin_msg://评论
                // The login check uses the userid field captured in onCreate.
                if (!"".equals(userid)) {
                    // Resets the panel flag so the popup opens as the 50 dp input row without the
                    // emoji panel.
                    isVisbilityFace = false;
                    showPopupWindow();
                } else {
                    // Stores this activity class in Constants.Char.cls before opening
                    // LoginActivity.
                    Constants.Char.cls = ShangjiaShaihuoXiangqingActivity.class;
                    Intent tointent = new Intent(this, LoginActivity.class);
                    startActivity(tointent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.lin_zan://赞
                if (!"".equals(userid)) {
                    dianzan();
                } else {
                    Constants.Char.cls = ShangjiaShaihuoXiangqingActivity.class;
                    Intent tointent = new Intent(this, LoginActivity.class);
                    startActivity(tointent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
        }
    }

    /**
     * Turns an image source name into a drawable by looking up a field with that name in
     * R.drawable by reflection; a null or unknown name falls back to img_1.
     */
    Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String str) {
            int id = R.drawable.img_1;
            if (str != null) { //判断子字符串是否为资源图片文件名
                Class drawable = R.drawable.class;

                Field field = null;
                try {
                    field = drawable.getDeclaredField(str);
                    // R.drawable fields are static, so the object passed to getInt is ignored and
                    // the field's resource id is returned.
                    id = field.getInt(str);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            Drawable d = getResources().getDrawable(id);
            // Sets bounds to the drawable's natural size, since a drawable with empty bounds draws
            // nothing inside a text span.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    private void getXiangqing() {
        // The dialog is dismissed by ok or err, whichever handles the response.
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("showGoodsId", id);
        // A huge page size on page 1 lets one response carry the whole entry, since this screen
        // has no paging.
        linkedHashMap.put("pageSize", "1000000");
        linkedHashMap.put("pageIndex", "1");
        InternetConfig internetConfig = new InternetConfig();
        // Key 0 sends the response to the branch of ok that fills the screen.
        internetConfig.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetUserShowGoodsModel", linkedHashMap, internetConfig, this);
    }

    /**
     * Sends a like for the logged-in user with key 1. No progress dialog is shown, and a success
     * fetches the details again to refresh counts and avatars.
     */
    private void dianzan() {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        linkedHashMap.put("showGoodsId", id);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "PraiseShowGoods", linkedHashMap, internetConfig, this);
    }

    /**
     * Posts the comment text with key 2 and an empty Img value, so no picture is attached.
     */
    private void pinglun(String comment) {
        loadingUtil.showProgressDialog(this, "评论中...");
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        linkedHashMap.put("showGoodsId", id);
        linkedHashMap.put("comment", comment);
        linkedHashMap.put("Img", "");
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "CommentShowGoods", linkedHashMap, internetConfig, this);
    }

    /**
     * Asks the server to delete this entry with key 3; on success ok closes the screen with
     * RESULT_OK.
     */
    private void deleteSaidan() {
        loadingUtil.showProgressDialog(this, "删除中...");
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        linkedHashMap.put("showGoodsId", id);
        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(3);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "DeleteShowGoodsModel", linkedHashMap, internetConfig, this);
    }

    /**
     * Author's user id from the key 0 response. It opens the author's page and is compared with
     * userid to decide whether delete is shown.
     */
    private String sjuserId;

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // Runs for every key, including key 1, whose request showed no dialog.
        loadingUtil.dismissProgressDialog();
        switch (re.getStatus()) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                JSONObject jo;
                switch (key) {
                    case 0:
                        try {
                            jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                JSONObject jso = jo.optJSONObject("data");
                                jso.optString("Id");
                                String avatar = jso.optString("avatar");//头像
                                sjuserId = jso.optString("userId");//用户id
                                String user_name = jso.optString("user_name");//用户名
                                String content1 = jso.optString("content");//内容
                                // The delete text appears only when the logged-in user is the
                                // entry's author.
                                if (userid.equals(sjuserId)) {
                                    tv_delete.setVisibility(View.VISIBLE);
                                } else {
                                    tv_delete.setVisibility(View.GONE);
                                }
                                String showGoodsPraiseCount = jso.optString("showGoodsPraiseCount");//点赞数量
                                String showGoodsCommentCount = jso.optString("showGoodsCommentCount");//评论数量
                                tv_zan_num.setText(showGoodsPraiseCount);
                                tv_msg_num.setText(showGoodsCommentCount);
                                tv_name.setText(user_name);
                                tv_content.setText(content1);
                                String time = jso.optString("addTime");
                                // addTime has a "T" between date and time; replacing it and
                                // keeping 19 characters gives "yyyy-MM-dd HH:mm:ss" and drops any
                                // fraction. substring needs at least 19 characters.
                                time = time.replace("T", " ");
                                time = time.substring(0, 19);
                                tv_time.setText(time);
                                String shangpinImg = jso.optString("Img");//商品图片
                                // Img is a comma-separated URL list; an empty string still splits
                                // into one empty element.
                                String[] split = shangpinImg.split(",");
                                for (int j = 0; j < split.length; j++) {
                                    spls.add(split[j]);
                                }
                                // Pads to a full row of three: 4 photos (4 % 3 = 1) gain two
                                // "null" entries to make 6, and 5 photos gain one. After the first
                                // pad the size is a multiple of three, so the second check does
                                // not fire.
                                if (spls.size() % 3 == 1) {
                                    spls.add("null");
                                    spls.add("null");
                                }
                                if (spls.size() % 3 == 2) {
                                    spls.add("null");
                                }
                                spadapter.setData(spls);
                                spadapter.notifyDataSetChanged();
                                // Glide caches the avatar on disk and shows placeholder and error
                                // images while loading or on failure.
                                Glide.with(this).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_img);
                                JSONArray txJa = jso.optJSONArray("praiseUserList");//点赞头像
                                if (txJa != null && txJa.length() > 0) {
                                    StringBean bean;
                                    int count = txJa.length();
                                    for (int i = 0; i < count; i++) {
                                        bean = new StringBean();
                                        JSONObject obj = txJa.optJSONObject(i);
                                        bean.setId(obj.optString("userId"));//点赞用户id
                                        bean.setContent(obj.optString("avatar"));//头像
                                        touxianLs.add(bean);
                                    }
                                }
                                // The extra marker appears when there are five or more likers.
                                if (touxianLs.size() >= 5) {
                                    tv_dian.setVisibility(View.VISIBLE);
                                } else {
                                    tv_dian.setVisibility(View.GONE);
                                }
                                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv_touxiang.getLayoutParams(); //取头像列表当前的布局参数
                                // Each avatar cell takes 50 dp minus 10 dp for the last gap, so 5
                                // likers give 5 * 50 - 10 = 240 dp.
                                linearParams.width = Tools.DPtoPX(touxianLs.size() * 50 - 10, this);// 宽度按头像个数计算
                                gv_touxiang.setLayoutParams(linearParams); //使设置好的布局参数应用到头像列表
                                // One column per liker keeps all avatars in a single row.
                                gv_touxiang.setNumColumns(touxianLs.size());
                                imgadapter.notifyDataSetChanged();
                                JSONArray plJa = jso.optJSONArray("commentList");//评论内容
                                if (plJa != null && plJa.length() > 0) {
                                    StringBean bean;
                                    int count = plJa.length();
                                    for (int i = 0; i < count; i++) {
                                        bean = new StringBean();
                                        JSONObject obj = plJa.optJSONObject(i);
                                        bean.setId(obj.optString("Id"));
                                        bean.setContent(obj.optString("user_name") + ":" + obj.optString("comment"));
                                        pinglunLs.add(bean);
                                    }
                                }
                                pladapter.notifyDataSetChanged();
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
                            jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // The lists are cleared first because the key 0 branch appends to
                                // them; without this, each photo, liker and comment would appear
                                // twice after the refresh.
                                spls.clear();
                                touxianLs.clear();
                                pinglunLs.clear();
                                getXiangqing();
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
                    case 2:
                        try {
                            jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                spls.clear();
                                touxianLs.clear();
                                pinglunLs.clear();
                                // init builds new lists and adapters and fetches again, so the
                                // clears only empty the lists being replaced.
                                init();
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
                    case 3:
                        try {
                            jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                Intent intent = new Intent();
                                // setResult must come before finish for the caller to receive
                                // RESULT_OK; the toast uses the application context, so it still
                                // shows after the activity closes.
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
                }
                break;
        }
    }

    @InjectHttpErr
    public void err(final ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    //添加表情相关
    private SelectFaceHelper mFaceHelper;
    /**
     * True while the popup is expanded to 210 dp with the emoji panel, false at the 50 dp input
     * height.
     */
    private boolean isVisbilityFace = false;
    PopupWindow popupWindow;
    InputMethodManager imm;
    private EditText mEditMessageEt;

    /**
     * Builds a new popup, input field and SelectFaceHelper every time it is called; mEditMessageEt
     * and popupWindow then refer to the latest one.
     */
    private void showPopupWindow() {
        View view = this.getLayoutInflater().inflate(R.layout.sendimg_pop, null);
        View addFaceToolView = view.findViewById(R.id.add_tool);
        mEditMessageEt = (EditText) view.findViewById(R.id.txtMessage);
        Button mSentBtn = (Button) view.findViewById(R.id.btnSend);
        ImageView mFaceBtn = (ImageView) view.findViewById(R.id.btn_to_face);
        View view_bg = view.findViewById(R.id.view_bg);
        mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mEditMessageEt.setText("");
        mEditMessageEt.setFocusable(true);
        // Toggles the soft keyboard so it comes up as the popup opens.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        mEditMessageEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isVisbilityFace = false;
                // Touching the input collapses the emoji panel back to 50 dp. A width of -1 keeps
                // the current width, and returning false lets the EditText still handle the touch.
                popupWindow.update(0, 0, -1, Tools.DPtoPX(50, getApplicationContext()));
                return false;
            }
        });
        popupWindow = new PopupWindow(view, -1, Tools.DPtoPX(50, getApplicationContext()));
        // Gives the focusable popup a background so touches outside it and the back key can
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.menuShows);
        // The popup resizes above the keyboard instead of being covered by it.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        mFaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper gets its listener only when the face button is first pressed, so
                // emoji picks take effect after that.
                mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                if (!isVisbilityFace) {
                    isVisbilityFace = true;
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // Hides the keyboard and grows the popup to 210 dp so the emoji panel shows
                    // under the input row; a second press shrinks it back to 50 dp.
                    popupWindow.update(0, 0, -1, Tools.DPtoPX(210, getApplicationContext()));
                } else {
                    isVisbilityFace = false;
                    popupWindow.update(0, 0, -1, Tools.DPtoPX(50, getApplicationContext()));
                }
            }
        });

        mSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = Tools.getText(mEditMessageEt);
                // Input that Tools.isNull rejects only shows a hint, and the popup stays open.
                if (Tools.isNull(msg)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入您想说的话");
                } else {
                    // The popup closes right after the request is sent; the comment list refreshes
                    // when key 2 succeeds.
                    pinglun(msg);
                    popupWindow.dismiss();
                }
            }
        });

        view_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background closes the popup without sending and hides the keyboard.
                isVisbilityFace = false;
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                popupWindow.dismiss();
            }
        });
    }

    SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (null != spanEmojiStr) {
                // append always adds the emoji at the end of the text, wherever the cursor is.
                mEditMessageEt.append(spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            // Deletes one character before the cursor, or a whole emoji tag ending at the cursor.
            // For "ab{[#%x%#]}" with the cursor at 11, the last four characters are "%#]}", the
            // opening "{[#%" is found at 2, and 2 to 11 is deleted, leaving "ab".
            int selection = mEditMessageEt.getSelectionStart();
            String text = mEditMessageEt.getText().toString();
            if (selection > 0) {
                // The tag check needs the text longer than four characters and the cursor at least
                // four in.
                if (text.length() > 4 && selection >= 4) {
                    String text2 = text.substring(selection - 4, selection);
                    if ("%#]}".equals(text2)) {
                        int start = text.lastIndexOf("{[#%", selection - 4);
                        int end = selection;
                        mEditMessageEt.getText().delete(start, end);
                        return;
                    }
                }
                // Without a tag, a single character is removed; with the cursor at 0 nothing is
                // deleted.
                mEditMessageEt.getText().delete(selection - 1, selection);
            }
        }
    };
}
