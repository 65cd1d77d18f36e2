/*
 * Shows one product's detail screen. It reads the product id and flash-sale settings from the
 * launching Intent, then asks a web service for the product details and the first page of
 * comments, and fills the views from the JSON replies. All five requests go through FastHttpHander
 * with an InternetConfig key from 0 to 4, and the shared ok() callback switches on that key, so
 * each key must stay paired with its parser. Taps on the main buttons reach onClick, which checks
 * the stored user id and then sends a cart, favourite or follow request, opens another screen, or
 * sends the user to login. While a flash sale is running, a Timer posts a code every second to a
 * Handler that redraws the countdown, using a remote clock when one has been fetched.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.GoodPinglunAdapter;
import com.bm.maotouying.bean.GoodsPinglunBean;
import com.bm.maotouying.imgshow.ImageShowActivity;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.DateUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.MyPlatformActionListener;
import com.bm.maotouying.util.ShareUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.MyViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GoodsDetailsActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Each request shows a progress dialog through this helper, and both ok() and err() dismiss it
     * as their first step, so any reply that reaches either callback closes the dialog.
     */
    private LoadingUtil loadingUtil;

    private ImageView tv_back; // 返回键
    private ImageView iv_editing; // 编辑按钮
    private TextView tv_title; // 抬头
    private LinearLayout linLianximaijia; // 联系卖家
    private TextView tvJiarugouwuche; // 加入购物车
    private TextView tvLijigoumai; // 立即购买

    private MyViewPager myViewpager;
    private MyListView lv_pinglun;
    private RelativeLayout rl_xsqg_view;
    private LinearLayout lin_fenxiang; // 分享
    private LinearLayout lin_shoucang; // 收藏
    private RelativeLayout rl_pinlun; // 评论
    private ImageView iv_shoucang;
    private TextView tv_shoucang_num;

    private LinearLayout lin_shangjia;
    private TextView tv_guanzhu_bt;
    private TextView tv_shangjia_name;

    private TextView tv_ymoney;
    private TextView tv_shi;
    private TextView tv_fen;
    private TextView tv_miao;
    private TextView tv_qianggou_title; // 倒计时标题
    private LinearLayout lin_time;

    private TextView tv_pinpai1;
    private TextView tv_pinpai2;
    private TextView tv_jichengxin1;
    private TextView tv_jichengxin2;
    private TextView tv_good_name;
    private TextView tv_xmoney;
    private TextView tv_leixing;
    private TextView tv_yanse;
    private TextView tv_caizhi;
    private TextView tv_chicun;
    private TextView tv_shiyongrenqun;
    private TextView tv_goumainianfen;
    private TextView tv_miaoshu;

    private ImageView iv_icon; // 卖家头像
    private TextView tv_fensi_num; // 卖家粉丝数量
    private TextView tv_shangpin_num; // 卖家商品数量
    private TextView tv_chengjiao_num; // 卖家成交数量
    private TextView tv_pinglun_num; // 评论数量

    /**
     * Set from SpUtils in onCreate and read again before each action that needs an account in
     * onClick. An empty string means nobody is logged in.
     */
    private String userid = ""; // 当前登录用户的用户id
    /**
     * Filled from the details reply. It is compared, trimmed, with userid to show the edit icon
     * and to block chatting with oneself, and it is sent as the target of the follow request.
     */
    private String sjuserid = ""; // 卖家的用户id
    /**
     * Read from the Intent on every onResume. It is sent as goodsId in the requests, appended to
     * the share link, and passed to the edit, chat and comment screens.
     */
    private String id = ""; // 商品id
    /**
     * In init(), "0" hides the flash-sale block and "1" shows it. Any other value leaves the
     * visibility the layout gives it.
     */
    private String type = ""; // 0：普通商品 1：限时抢购商品
    private String sjuser_name = ""; // 卖家昵称
    /**
     * Also serves as the seller's chat account. It is passed as "Account" to the chat screen and
     * used as the prefix of the SpUtils keys that getUserInfo reads back.
     */
    private String mobile = ""; // 卖家电话
    private String avatar = ""; // 卖家头像

    /**
     * Set when the cart request succeeds, so a later buy-now tap opens the cart without adding the
     * item twice. onResume clears it.
     */
    private boolean isgouwu; // 是否加入购物车
    /**
     * Mirrors the server's favourite state for this user. The collect reply reads it to tell
     * whether the shared request just added or removed the favourite.
     */
    private boolean isshoucang; // 是否收藏
    /**
     * Mirrors whether the user follows the seller. The follow reply reads it to tell which way the
     * shared request just went.
     */
    private boolean isguanzhu; // 是否关注
    /**
     * Only the buy-now button sets this, just before it adds the item. The cart reply then opens
     * the cart screen instead of showing the server message. onResume clears it.
     */
    private boolean isliji; // 是否点击了立即购买

    /**
     * init() rebuilds this list and its adapter on every resume, so returning to the screen does
     * not pile up old comments. The comments reply appends into it.
     */
    private List<GoodsPinglunBean> plLs; // 评论数据集合
    private GoodPinglunAdapter pladapter;

    /**
     * Holds every URL from the comma-separated goodsImg field, in order. When an image is tapped,
     * the list is handed to the viewer screen through Constants.Char.imageshow.
     */
    private ArrayList<String> imageUrlLs;

    /**
     * Written by the background thread in getTimt, and read and advanced by the timer thread. A
     * value of 0 means no remote time is known, and the device clock is used instead.
     */
    private long Wltime; // 网络时间

    // 分享相关参数
    private String title = "分享";
    /**
     * Replaced by the product name once the details reply is parsed. Before then, the share
     * options use this text.
     */
    private String fxcontent = "优品汇";
    /**
     * Replaced by the first product image once the details load.
     */
    private String fximgurl = "http://img.hoop8.com/1608A/w1C2TWKi.png";
    /**
     * The product id is appended to form the shared link. For example, id 15 gives this prefix
     * followed by 15.
     */
    private String url = "http://www.shop.example/goodsDetail.aspx?id=";
    /**
     * A new popup is created on each share tap. PopupWindowOnClick dismisses it before starting
     * any share.
     */
    private PopupWindow popupWindow; // 分享

    // 限时抢购相关参数
    private long countdown; // 倒计时
    /**
     * Time-of-day text appended to today's date string to build the sale start. The leading space
     * separates it from the date. init() overwrites it with the Intent extra "time1".
     */
    private String time1 = " 00:00:00";
    /**
     * Same as time1, but for the sale end. It is overwritten by the extra "time2".
     */
    private String time2 = " 00:00:00";
    /**
     * Both calendars are created in time() and reset on every tick to today's start and end before
     * the comparisons.
     */
    Calendar c1; // 开始时间
    Calendar c2; // 结束时间

    /**
     * A new Timer is created in time() on each resume while a sale is running, and it is cancelled
     * in onPause. This keeps one tick schedule per visible period.
     */
    private Timer timer;
    // 1：抢购中 0：抢购即将开始
    private String qgtype = "";

    // 咨询时从接口取数据
    private String goodsimg = "";
    /**
     * Taken from the details reply and forwarded to the chat screen together with the product id.
     * goodsimg holds only the first image of the list.
     */
    private String goodsname = "";
    private String goodsmoney = "";

    /**
     * 初始化轮播图监听
     */
    private MyViewPager.ImageCycleViewListener mAdCycleViewListener = new MyViewPager.ImageCycleViewListener() {

        // Publishes the whole URL list and passes the tapped index, so the full-screen viewer can
        // open at the same picture.
        @Override
        public void onImageClick(int position, View imageView) {
            //点击查看大图
            Intent intent = new Intent(GoodsDetailsActivity.this, ImageShowActivity.class);
            intent.putExtra("position", position);
            Constants.Char.imageshow = imageUrlLs;
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Glide caches on disk with the ALL strategy. It shows the loading drawable until the
            // image arrives and the failure drawable if loading fails.
            Glide.with(GoodsDetailsActivity.this).load(imageURL).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(imageView);
        }
    };

    /**
     * 异步获取网络时间
     */
    private void getTimt() {
        // Runs on its own thread because Android forbids network calls on the main thread. The
        // result lands in Wltime some time after onResume has already started the countdown, so
        // the first ticks may use the device clock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL timeUrl = new URL("http://www.baidu.com");
                    URLConnection uc = timeUrl.openConnection();
                    uc.connect();
                    // getDate returns the response's Date header in milliseconds since the epoch,
                    // or 0 when the header is absent. The timer treats 0 as "no remote time".
                    Wltime = uc.getDate();
                } catch (Exception e) {
                    Wltime = 0;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the logged-in user id once here. Loading happens in onResume, so it repeats every
        // time the screen comes back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_goods_details);
        userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
        initView();
    }

    // 每次切换回来的时候刷新
    public void onResume() {
        // Reloads details and comments through init(), fetches the remote time again, and clears
        // the cart flags so a buy-now from an earlier visit does not skip the add step.
        super.onResume();
        init();
        getTimt();
        // 重置参数
        isgouwu = false;
        isliji = false;
        // init() has just read qgtype from the Intent, so the countdown starts only when qgtype is
        // "1". For "0", init() only shows the upcoming-sale label.
        if ("1".equals(qgtype)) {
            time();
        }
    }

    public void onPause() {
        // Stops the per-second ticks while the screen is hidden. onResume builds a new Timer,
        // because a cancelled java.util.Timer cannot schedule tasks again.
        super.onPause();
        // 结束倒计时
        if ("1".equals(qgtype)) {
            timer.cancel();
        }
    }

    /**
     * Looks up each view once and makes the activity the click listener for the header, the bottom
     * bar, the favourite, share, comment and seller areas, and the follow button. The share popup
     * uses its own listener.
     */
    private void initView() {
        loadingUtil = new LoadingUtil();
        tv_back = (ImageView) findViewById(R.id.tv_back);
        iv_editing = (ImageView) findViewById(R.id.iv_editing);
        tv_title = (TextView) findViewById(R.id.tv_title);
        linLianximaijia = (LinearLayout) findViewById(R.id.lin_lianximaijia);
        tvJiarugouwuche = (TextView) findViewById(R.id.tv_jiarugouwuche);
        tvLijigoumai = (TextView) findViewById(R.id.tv_lijigoumai);

        myViewpager = (MyViewPager) findViewById(R.id.customviewpager);
        lv_pinglun = (MyListView) findViewById(R.id.lv_pinglun);
        rl_xsqg_view = (RelativeLayout) findViewById(R.id.rl_xsqg_view);
        lin_fenxiang = (LinearLayout) findViewById(R.id.lin_fenxiang);
        lin_shoucang = (LinearLayout) findViewById(R.id.lin_shoucang);
        rl_pinlun = (RelativeLayout) findViewById(R.id.rl_pinlun);
        iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
        tv_shoucang_num = (TextView) findViewById(R.id.tv_shoucang_num);

        lin_shangjia = (LinearLayout) findViewById(R.id.lin_shangjia);
        tv_guanzhu_bt = (TextView) findViewById(R.id.tv_guanzhu_bt);
        tv_shangjia_name = (TextView) findViewById(R.id.tv_shangjia_name);

        tv_ymoney = (TextView) findViewById(R.id.tv_ymoney);
        tv_shi = (TextView) findViewById(R.id.tv_shi);
        tv_fen = (TextView) findViewById(R.id.tv_fen);
        tv_miao = (TextView) findViewById(R.id.tv_miao);
        tv_qianggou_title = (TextView) findViewById(R.id.tv_qianggou_title);
        lin_time = (LinearLayout) findViewById(R.id.lin_time);

        tv_pinpai1 = (TextView) findViewById(R.id.tv_pinpai1);
        tv_pinpai2 = (TextView) findViewById(R.id.tv_pinpai2);
        tv_jichengxin1 = (TextView) findViewById(R.id.tv_jichengxin1);
        tv_jichengxin2 = (TextView) findViewById(R.id.tv_jichengxin2);
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_xmoney = (TextView) findViewById(R.id.tv_xmoney);
        tv_leixing = (TextView) findViewById(R.id.tv_leixing);
        tv_yanse = (TextView) findViewById(R.id.tv_yanse);
        tv_caizhi = (TextView) findViewById(R.id.tv_caizhi);
        tv_chicun = (TextView) findViewById(R.id.tv_chicun);
        tv_shiyongrenqun = (TextView) findViewById(R.id.tv_shiyongrenqun);
        tv_goumainianfen = (TextView) findViewById(R.id.tv_goumainianfen);
        tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_fensi_num = (TextView) findViewById(R.id.tv_fensi_num);
        tv_shangpin_num = (TextView) findViewById(R.id.tv_shangpin_num);
        tv_chengjiao_num = (TextView) findViewById(R.id.tv_chengjiao_num);
        tv_pinglun_num = (TextView) findViewById(R.id.tv_pinglun_num);

        // All of these taps reach onClick, which branches on the view id.
        linLianximaijia.setOnClickListener(this);
        tvJiarugouwuche.setOnClickListener(this);
        tvLijigoumai.setOnClickListener(this);

        tv_back.setOnClickListener(this);
        iv_editing.setOnClickListener(this);
        lin_fenxiang.setOnClickListener(this);
        lin_shoucang.setOnClickListener(this);
        rl_pinlun.setOnClickListener(this);
        lin_shangjia.setOnClickListener(this);
        tv_guanzhu_bt.setOnClickListener(this);
    }

    private void init() {
        // 获取前页传递过来的参数
        Intent intent = this.getIntent();
        // On each resume, the id, type, start and end times and qgtype are copied from the
        // launching Intent's extras, replacing the field defaults.
        if (intent != null && intent.getExtras() != null) {
            id = intent.getExtras().getString("id");
            type = intent.getExtras().getString("type");
            time1 = intent.getExtras().getString("time1");
            time2 = intent.getExtras().getString("time2");
            qgtype = intent.getExtras().getString("qgtype");
        }
        // Only the values "0" and "1" change the flash-sale block. Other values leave it as the
        // layout defines it.
        if ("0".equals(type)) {
            rl_xsqg_view.setVisibility(View.GONE);
        } else if ("1".equals(type)) {
            rl_xsqg_view.setVisibility(View.VISIBLE);
        }
        // For an upcoming sale, the digits are hidden and the title reads 即将开始. For a running
        // sale, the layout's title and digits remain.
        if ("0".equals(qgtype)) {
            lin_time.setVisibility(View.GONE);
            tv_qianggou_title.setText("即将开始");
        }
        // 原价-画线
        tv_ymoney.getPaint().setFlags(tv_ymoney.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 评论
        plLs = new ArrayList<>();
        // The comment request is sent before the list and adapter below are built. Its reply is
        // handled later in ok() key 4, which appends to plLs and notifies pladapter.
        getpinglun();
        pladapter = new GoodPinglunAdapter(this, plLs);
        // Made unfocusable so the embedded list does not take focus from the rest of the page.
        lv_pinglun.setFocusable(false);
        lv_pinglun.setAdapter(pladapter);
        // 详情接口
        GoodsDetails();
    }

    /**
     * 商品详情
     */
    private void GoodsDetails() {
        // Key 0 routes this reply to the details parser in ok(). loginUserId lets the reply say
        // whether this user has favourited the product and follows the seller.
        loadingUtil.showProgressDialog(GoodsDetailsActivity.this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("goodsId", id);
        params.put("loginUserId", (String) SpUtils.get(GoodsDetailsActivity.this, "userid", ""));
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsModelByGoodsId", params, config, this);
    }

    /**
     * 加入购物车
     */
    private void jiarugouwu() {
        // Key 1 routes the reply to the cart branch of ok(). That branch uses isliji to choose
        // between opening the cart and showing a message.
        loadingUtil.showProgressDialog(GoodsDetailsActivity.this, "加入购物车中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", userid);
        params.put("goodsId", id);
        params.put("type", "0");
        InternetConfig config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "AddToShoppingCar", params, config, this);
    }

    /**
     * 收藏
     */
    private void shoucang(String msg) {
        // Adding and removing a favourite send this same CollectGoods request, and only the dialog
        // text differs. The key 2 reply flips the state according to isshoucang.
        loadingUtil.showProgressDialog(GoodsDetailsActivity.this, msg);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", userid);
        params.put("goodsId", id);
        params.put("type", "0");
        InternetConfig config = new InternetConfig();
        config.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "CollectGoods", params, config, this);
    }

    /**
     * 关注
     */
    private void guanzhu(String msg) {
        // Follow and unfollow share this request under key 3. focusOnUserId is the seller id,
        // which stays empty until the details reply has been parsed.
        loadingUtil.showProgressDialog(GoodsDetailsActivity.this, msg);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", userid);
        params.put("focusOnUserId", sjuserid);
        InternetConfig config = new InternetConfig();
        config.setKey(3);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "focusOnUser", params, config, this);
    }

    /**
     * 评论
     */
    private void getpinglun() {
        // Asks for page 1 with a page size of 1, so only the first comment is requested here.
        // Tapping rl_pinlun opens PinglunActivity with the product id.
        loadingUtil.showProgressDialog(GoodsDetailsActivity.this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("goodsId", id);
        params.put("type", "0");
        params.put("pageSize", "1");
        params.put("pageIndex", "1");
        InternetConfig config = new InternetConfig();
        config.setKey(4);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsCommentList", params, config, this);
    }

    /**
     * Only a ResponseEntity status of 0 reaches the parsers. Any other status just closes the
     * dialog. Inside, each reply body has a "status" field, where "0" means success, and a "msg"
     * field, which is toasted on failure when it is not empty.
     */
    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();

        int resultStatus = re.getStatus();
        switch (resultStatus) {
            case 0:

                // The key set through InternetConfig when the request was sent tells which of the
                // five requests this reply belongs to.
                int key = re.getKey();
                JSONObject jo;
                String status, msg;
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            jo = new JSONObject(content);
                            JSONObject jos;
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                jos = jo.optJSONObject("data");
                                String IsSeckillGoods = jos.optString("IsSeckillGoods"); // 0：普通商品 1：限时抢购商品
                                String goodsName = jos.optString("goodsName");
                                goodsname = jos.optString("goodsName");
                                String originalPrice = jos.optString("originalPrice");
                                String sellingPrice = jos.optString("sellingPrice");
                                goodsmoney = jos.optString("sellingPrice");
                                String collectCount = jos.optString("collectCount");
                                String brandEnglishName = jos.optString("brandEnglishName");
                                String chengse = jos.optString("chengse");
                                String goodsTypeName = jos.optString("goodsTypeName") + "/" + jos.optString("goodsTypeDetailsName");
                                String color = jos.optString("color");
                                // On Android, optString returns the text "null" for a JSON null.
                                // These checks replace that text with 暂无 for colour, material,
                                // size and purchase time.
                                if ("null".equals(jos.optString("color"))) {
                                    color = "暂无";
                                } else {
                                    color = jos.optString("color");
                                }
                                String material = jos.optString("material");
                                if ("null".equals(jos.optString("material"))) {
                                    material = "暂无";
                                } else {
                                    material = jos.optString("material");
                                }
                                String size = jos.optString("size");
                                if ("null".equals(jos.optString("size"))) {
                                    size = "暂无";
                                } else {
                                    size = jos.optString("size");
                                }
                                String forPeople = jos.optString("forPeople");
                                String buyTime = jos.optString("buyTime");
                                if ("null".equals(jos.optString("buyTime"))) {
                                    buyTime = "暂无";
                                } else {
                                    buyTime = jos.optString("buyTime");
                                }
                                String description = jos.optString("description");
                                // 下面是卖家参数
                                avatar = jos.optString("avatar");
                                sjuser_name = jos.optString("user_name");
                                sjuserid = jos.optString("userId");
                                String fansCount = jos.optString("fansCount");
                                String goodsCount = jos.optString("goodsCount");
                                String sellCount = jos.optString("sellCount");
                                mobile = jos.optString("mobile");
                                // 收藏
                                String loginUserIsCollect = jos.optString("loginUserIsCollect");
                                // The favourite count and state are shown only for a logged-in
                                // user. A guest sees the outline icon and the count text from the
                                // layout. If loginUserIsCollect is neither "0" nor "1", the icon
                                // and isshoucang stay as they were.
                                if (!"".equals(SpUtils.get(GoodsDetailsActivity.this, "userid", ""))) {
                                    tv_shoucang_num.setText(collectCount);
                                    if ("0".equals(loginUserIsCollect)) {
                                        iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
                                        isshoucang = false;
                                    } else if ("1".equals(loginUserIsCollect)) {
                                        iv_shoucang.setImageResource(R.drawable.shoucang_fense);
                                        isshoucang = true;
                                    }
                                } else {
                                    iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
                                }
                                // 关注
                                String loginUserIsFocusOnSellUser = jos.optString("loginUserIsFocusOnSellUser");
                                // A guest always sees 关注, with isguanzhu set to false. For a
                                // logged-in user, a value other than "0" or "1" leaves the button
                                // and flag unchanged.
                                if (!"".equals(SpUtils.get(GoodsDetailsActivity.this, "userid", ""))) {
                                    if ("0".equals(loginUserIsFocusOnSellUser)) {
                                        tv_guanzhu_bt.setText("关注");
                                        isguanzhu = false;
                                    } else if ("1".equals(loginUserIsFocusOnSellUser)) {
                                        tv_guanzhu_bt.setText("取消关注");
                                        isguanzhu = true;
                                    }
                                } else {
                                    tv_guanzhu_bt.setText("关注");
                                    isguanzhu = false;
                                }
                                /****************** 判断商品是否为当前账号发布的，如果是显示编辑、否即隐藏 **********************/
                                if (userid.trim().equals(sjuserid.trim())) {
                                    iv_editing.setVisibility(View.VISIBLE);
                                } else {
                                    iv_editing.setVisibility(View.GONE);
                                }
                                /****************** 赋值 **********************/
                                tv_pinpai1.setText("null".equals(brandEnglishName) ? "暂无" : brandEnglishName);
                                tv_pinpai2.setText("品牌：" + ("null".equals(brandEnglishName) ? "暂无" : brandEnglishName));
                                tv_jichengxin1.setText(chengse);
                                tv_jichengxin2.setText("成色：" + chengse);
                                tv_good_name.setText("null".equals(goodsName) ? "暂无" : goodsName);
                                // 现价
                                String y = "￥" + sellingPrice;
                                if (y.endsWith(".0")) {
                                    y += "0";
                                }
                                tv_xmoney.setText(y);
                                // 原价
                                y = "￥" + originalPrice;
                                if (y.endsWith(".0")) {
                                    y += "0";
                                }
                                tv_ymoney.setText(y);
                                tv_leixing.setText("类型：" + goodsTypeName);
                                tv_yanse.setText("颜色：" + color);
                                tv_caizhi.setText("材质：" + material);
                                tv_chicun.setText("尺寸：" + size);
                                tv_shiyongrenqun.setText("适用人群：" + forPeople);
                                // Keeps only the first 10 characters of a longer purchase time.
                                // Values of 10 characters or fewer, including 暂无, are shown in
                                // full.
                                if (buyTime.length() > 10) {
                                    tv_goumainianfen.setText("购买年份：" + buyTime.substring(0, 10));
                                } else {
                                    tv_goumainianfen.setText("购买年份：" + buyTime);
                                }
                                // The description is parsed as HTML, so tags sent by the server
                                // become styled text instead of showing literally.
                                tv_miaoshu.setText(Html.fromHtml(description));
                                tv_shangjia_name.setText(sjuser_name);
                                tv_fensi_num.setText(fansCount);
                                tv_shangpin_num.setText(goodsCount);
                                tv_chengjiao_num.setText(sellCount);
                                Glide.with(this).load(avatar).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_icon);
                                // 分享
                                String imgurl = jos.optString("goodsImg");
                                // goodsImg holds comma-separated URLs. For "a.jpg,b.jpg", the
                                // share and chat image is "a.jpg", and the carousel below gets
                                // both. A value without a comma is used whole.
                                if (imgurl.contains(",")) {
                                    String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                                    goodsimg = goodsImg;
                                } else {
                                    goodsimg = imgurl;
                                }
                                fxcontent = goodsName;
                                fximgurl = goodsimg;
                                // 轮播
                                imageUrlLs = new ArrayList<>();
                                String imgList = jos.optString("goodsImg");
                                String[] imgArray = imgList.split(",");
                                for (int j = 0; j < imgArray.length; j++) {
                                    imageUrlLs.add(imgArray[j]);
                                }
                                // The carousel height is two thirds of the screen width, computed
                                // with integer division. A width of 1080 gives 1080 / 3 * 2 = 720,
                                // and a width of 1000 gives 333 * 2 = 666.
                                int width = getResources().getDisplayMetrics().widthPixels;
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) myViewpager.getLayoutParams();
                                lp.height = width / 3 * 2;
                                myViewpager.setLayoutParams(lp);
                                // 上方图片轮播适配器
                                myViewpager.setIsManualLoop(true); // 设置是否手动轮播
                                myViewpager.setIsZidongLunbo(false);
                                myViewpager.setImageResources(imageUrlLs, mAdCycleViewListener);
                                // The seller's avatar and nickname are stored under keys prefixed
                                // with the seller's mobile. getUserInfo reads them when the chat
                                // UI asks about that account.
                                SpUtils.put(GoodsDetailsActivity.this, mobile + "avatar", avatar);
                                SpUtils.put(GoodsDetailsActivity.this, mobile + "nickname", sjuser_name);
                                // The profile provider is registered only when a user is logged
                                // in.
                                if (!Tools.isNull((String) SpUtils.get(GoodsDetailsActivity.this, "userid", ""))) {
                                    initProvider();
                                }
                            } else {
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only printed and logged. The dialog
                            // is already closed, and the views keep their previous values.
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 1:
                        try {
                            jo = new JSONObject(content);
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            // On success, isgouwu is set. If buy-now started this add, the cart
                            // screen opens. Otherwise the server message is shown.
                            if ("0".equals(status)) {
                                isgouwu = true;
                                if (isliji) {
                                    startActivity(new Intent(GoodsDetailsActivity.this, ShoppingCartActivity.class));
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), msg);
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
                    case 2:
                        try {
                            jo = new JSONObject(content);
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // The shown count is parsed from its TextView and moved by one,
                                // not reloaded. If it shows 7, a successful add shows 8, and a
                                // later removal shows 7 again.
                                if (!isshoucang) {
                                    // 点击收藏
                                    iv_shoucang.setImageResource(R.drawable.shoucang_fense);
                                    int num = Integer.parseInt(Tools.getText(tv_shoucang_num)) + 1;
                                    tv_shoucang_num.setText(num + "");
                                    isshoucang = true;
                                } else {
                                    // 取消收藏
                                    iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
                                    int num = Integer.parseInt(Tools.getText(tv_shoucang_num)) - 1;
                                    tv_shoucang_num.setText(num + "");
                                    isshoucang = false;
                                }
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
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            // A successful reply switches the button text and isguanzhu to the
                            // opposite state, then shows the server message.
                            if ("0".equals(status)) {
                                if (!isguanzhu) {
                                    // 点击关注
                                    tv_guanzhu_bt.setText("取消关注");
                                    isguanzhu = true;
                                } else {
                                    // 点击取关
                                    tv_guanzhu_bt.setText("关注");
                                    isguanzhu = false;
                                }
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
                    case 4:
                        try {
                            jo = new JSONObject(content);
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // "count" is the total number of comments from the reply, shown in
                                // full-width parentheses. For example, 12 shows （12）, even though
                                // only the first page is listed.
                                int counts = jo.optInt("count");
                                tv_pinglun_num.setText("（" + counts + "）");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                // A missing or empty data array leaves the list and adapter as
                                // they are.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    plLs.addAll(GoodsPinglunBean.getpinglun(jsonArray));// 把当前页数据追加到总数据集合
                                    pladapter.notifyDataSetChanged(); // 刷新适配器数据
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
        }
    }

    public void initProvider() {
        // EaseUI's profile lookups are answered by getUserInfo, so chat names and avatars come
        // from values stored in SpUtils.
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                return getUserInfo(username);
            }
        });
    }

    public EaseUser getUserInfo(String username) {
        EaseUser user = new EaseUser(username);
        // The stored user_phone identifies the logged-in user's own account, which gets the stored
        // user avatar and name. Any other account uses the keys written by the details reply, and
        // the nickname falls back to the account name itself.
        if (username.equals(SpUtils.get(GoodsDetailsActivity.this, "user_phone", "10010"))) {
            user.setAvatar((String) SpUtils.get(GoodsDetailsActivity.this, "user_avatar", "null++"));
            user.setNick((String) SpUtils.get(GoodsDetailsActivity.this, "user_name", username));
        } else {
            user.setAvatar((String) SpUtils.get(GoodsDetailsActivity.this, username + "avatar", "null++"));
            user.setNick((String) SpUtils.get(GoodsDetailsActivity.this, username + "nickname", username));
        }
        return user;
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Any failed request closes the dialog, shows the generic error string and logs the entry.
        // The screen keeps what it already shows, and no flag is changed.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    public void onClick(View v) {
        Intent intent;
        // The actions that need an account re-read userid first, because the user may have logged
        // in since onCreate. With no user, they store this class in Constants.Char.cls, open
        // LoginActivity and show a prompt.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.iv_editing:
                // Opens the publish screen with key "xiangqing" and the product id. The icon is
                // visible only to the seller.
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (!"".equals(userid)) {
                    intent = new Intent(GoodsDetailsActivity.this, FaBuShangpinActivity.class);
                    intent.putExtra("key", "xiangqing");
                    intent.putExtra("goodsid", id);
                    startActivity(intent);
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.lin_lianximaijia:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (Tools.isNull(userid)) {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                } else {
                    // Chatting about one's own product is refused. Otherwise, the chat screen
                    // receives the seller's mobile as account, the seller name, and the product
                    // image, name, price and id, with key "spxiangqing" and type "goods".
                    if (userid.trim().equals(sjuserid.trim())) {
                        ToastUtil.showToast(getApplicationContext(), "不能自己和自己聊天！");
                    } else {
                        Intent chatintent = new Intent(GoodsDetailsActivity.this, ChatActivity.class);
                        chatintent.putExtra("Account", mobile);
                        chatintent.putExtra("name", sjuser_name);
                        chatintent.putExtra("key", "spxiangqing");
                        chatintent.putExtra("goodsimg", goodsimg);
                        chatintent.putExtra("goodsname", goodsname);
                        chatintent.putExtra("goodsmoney", goodsmoney);
                        chatintent.putExtra("goodsid", id);
                        chatintent.putExtra("type", "goods");
                        startActivity(chatintent);
                    }
                }
                break;
            case R.id.tv_jiarugouwuche:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (!"".equals(userid)) {
                    // An upcoming sale ("0") cannot be added yet. Any other qgtype, including the
                    // empty value of an ordinary product, sends the add request.
                    if ("0".equals(qgtype)) {
                        ToastUtil.showToast(getApplicationContext(), "此商品还不是抢购商品，请耐心等待");
                    } else {
                        jiarugouwu();
                    }
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.tv_lijigoumai:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (!"".equals(userid)) {
                    if ("0".equals(qgtype)) {
                        ToastUtil.showToast(getApplicationContext(), "此商品还不是抢购商品，请耐心等待");
                    } else {
                        // After a successful add during this visit, buy-now opens the cart
                        // directly. Otherwise it sets isliji and adds first, and the key 1 reply
                        // opens the cart.
                        if (isgouwu) {
                            startActivity(new Intent(GoodsDetailsActivity.this, ShoppingCartActivity.class));
                        } else {
                            isliji = true;
                            jiarugouwu();
                        }
                    }
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.lin_shoucang:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (!"".equals(userid)) {
                    // The current favourite state picks the dialog text. The request itself is the
                    // same either way.
                    if (!isshoucang) {
                        shoucang("收藏中...");
                    } else {
                        shoucang("取消收藏中...");
                    }
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.lin_fenxiang:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                // Sharing is offered only to logged-in users.
                if (!"".equals(userid)) {
                    showPopupWindow();
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
            case R.id.rl_pinlun:
                // The comment list opens for any user, logged in or not.
                intent = new Intent(GoodsDetailsActivity.this, PinglunActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
            case R.id.lin_shangjia:
                // 商家详情
                intent = new Intent(GoodsDetailsActivity.this, ShangjiaXiangqingActivity.class);
                intent.putExtra("id", sjuserid);
                intent.putExtra("name", Tools.getText(tv_shangjia_name));
                startActivity(intent);
                break;
            case R.id.tv_guanzhu_bt:
                userid = (String) SpUtils.get(GoodsDetailsActivity.this, "userid", "");
                if (!"".equals(userid)) {
                    // The current follow state picks the dialog text for the shared follow
                    // request.
                    if (!isguanzhu) {
                        guanzhu("关注中...");
                    } else {
                        guanzhu("取消关注中...");
                    }
                } else {
                    Constants.Char.cls = GoodsDetailsActivity.class;
                    intent = new Intent(GoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                }
                break;
        }
    }

    /**
     * 自定义分享菜单PopupWindow
     */
    @SuppressLint({"InlinedApi", "InflateParams"})
    private void showPopupWindow() {
        // Inflates the share menu, shows it over the whole window anchored at the bottom with the
        // menuShows animation, and gives every option the same listener.
        View view = LayoutInflater.from(GoodsDetailsActivity.this).inflate(R.layout.popupwindow, null);
        ImageView iv = (ImageView) view.findViewById(R.id.popup_dess);
        TextView popup_wx = (TextView) view.findViewById(R.id.popup_wx);
        TextView popup_qq = (TextView) view.findViewById(R.id.popup_qq);
        TextView popup_pyq = (TextView) view.findViewById(R.id.popup_pyq);
        TextView popup_wb = (TextView) view.findViewById(R.id.popup_wb);
        TextView popup_dx = (TextView) view.findViewById(R.id.popup_dx);
        TextView popup_qq_konjian = (TextView) view.findViewById(R.id.popup_qq_konjian);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.menuShows);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PopupWindowOnClick pwClick = new PopupWindowOnClick();
        iv.setOnClickListener(pwClick);
        popup_wx.setOnClickListener(pwClick);
        popup_qq.setOnClickListener(pwClick);
        popup_pyq.setOnClickListener(pwClick);
        popup_wb.setOnClickListener(pwClick);
        popup_dx.setOnClickListener(pwClick);
        popup_qq_konjian.setOnClickListener(pwClick);
    }

    /**
     * Each share option closes the popup, then calls ShareUtil.showShare with that platform's
     * NAME, the title, the product name, the first image and the link built from url plus id.
     * popup_dess only closes the popup.
     */
    class PopupWindowOnClick implements View.OnClickListener {
        @SuppressLint("NewApi")
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popup_dess:
                    popupWindow.dismiss();
                    break;
                case R.id.popup_wx:
                    popupWindow.dismiss();
                    ShareUtil.showShare(GoodsDetailsActivity.this, Wechat.NAME, title, "", fxcontent, fximgurl, url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
                case R.id.popup_qq:
                    popupWindow.dismiss();
                    // QQ and QZone also pass the link as the fourth argument, where the other
                    // options pass an empty string.
                    ShareUtil.showShare(GoodsDetailsActivity.this, QQ.NAME, title, url + id, fxcontent, fximgurl, url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
                case R.id.popup_pyq:
                    popupWindow.dismiss();
                    ShareUtil.showShare(GoodsDetailsActivity.this, WechatMoments.NAME, title, "", fxcontent, fximgurl, url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
                case R.id.popup_wb:
                    popupWindow.dismiss();
                    ShareUtil.showShare(GoodsDetailsActivity.this, SinaWeibo.NAME, title, "", fxcontent, fximgurl, url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
                case R.id.popup_dx:
                    popupWindow.dismiss();
                    // The text-message option joins the name and the link into the text and passes
                    // no image.
                    ShareUtil.showShare(GoodsDetailsActivity.this, ShortMessage.NAME, title, "", fxcontent + url + id, "", url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
                case R.id.popup_qq_konjian:
                    popupWindow.dismiss();
                    ShareUtil.showShare(GoodsDetailsActivity.this, QZone.NAME, title, url + id, fxcontent, fximgurl, url + id, new MyPlatformActionListener(GoodsDetailsActivity.this));
                    break;
            }
        }
    }

    /* 倒计时text */
    private void setCountdown() {
        // Splits the remaining milliseconds into whole hours, minutes and seconds, then pads each
        // to two digits. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01, 02 and
        // 05. Hours above 99 show three digits. This method runs only for code "b", where the
        // countdown is over 500 ms.
        long hour, min, s;
        hour = countdown / (1000 * 60 * 60);
        min = countdown % (1000 * 60 * 60) / (1000 * 60);
        s = countdown % (1000 * 60 * 60) % (1000 * 60) / 1000;
        String shi, fen, miao;
        if (hour > 9) {
            shi = "" + hour;
        } else {
            shi = "0" + hour;
        }
        if (min > 9) {
            fen = "" + min;
        } else {
            fen = "0" + min;
        }
        if (s > 9) {
            miao = "" + s;
        } else {
            miao = "0" + s;
        }
        tv_shi.setText(shi);
        tv_fen.setText(fen);
        tv_miao.setText(miao);
    }

    /* 倒计时 */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        // The Handler is created while the activity is constructed on the main thread, so its
        // messages run there and may touch views. Each message carries a one-letter code in obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String code = (String) msg.obj;
            // Codes "a" and "s" change nothing. Code "b" redraws the digits.
            if (code.equals("a")) {
                // 正好到开始时间
            } else if (code.equals("b")) {
                setCountdown();
            } else if (code.equals("c")) {
                // Code "c" means the sale end has been reached. The handler waits 600 ms, then
                // closes the screen.
                try {
                    Thread.sleep(600);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (code.equals("s")) {
                // 不在抢购时间段内
            }
        }
    };

    /* 倒计时 */
    private void time() {
        // Each tick runs on the Timer's own thread, so it only computes and posts a code. All view
        // changes happen in countdownHandler.
        c1 = Calendar.getInstance();
        c2 = Calendar.getInstance();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 当天的开始、结束时间
                c1.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time1));
                c2.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time2));
                // 倒计时逻辑
                long currentMS = System.currentTimeMillis();
                // Once a remote time exists, each tick uses it as "now" and then adds 1000 ms to
                // match the one-second period, instead of reading the device clock.
                if (Wltime != 0 && Wltime != currentMS) {
                    currentMS = Wltime;
                    Wltime = Wltime + 1000;
                }
                // The time left until today's end, in milliseconds. setCountdown formats it.
                countdown = c2.getTimeInMillis() - currentMS;
                Message msg = new Message();
                // Each test uses a 500 ms margin. With a start of 10:00:00.000, a "now" strictly
                // between 09:59:59.500 and 10:00:00.500 posts "a". From after 10:00:00.500 until
                // 500 ms before the end, it posts "b". Within 500 ms of the end, it posts "c".
                // Anything else, such as before the start or after the end, posts "s".
                if (currentMS < c1.getTimeInMillis() + 500 && currentMS > c1.getTimeInMillis() - 500) {
                    msg.obj = "a";
                    countdownHandler.sendMessage(msg);
                } else if (currentMS > c1.getTimeInMillis() + 500 && currentMS < c2.getTimeInMillis() - 500) {
                    msg.obj = "b";
                    countdownHandler.sendMessage(msg);
                } else if (currentMS < c2.getTimeInMillis() + 500 && currentMS > c2.getTimeInMillis() - 500) {
                    msg.obj = "c";
                    countdownHandler.sendMessage(msg);
                } else {
                    msg.obj = "s";
                    countdownHandler.sendMessage(msg);
                }
            }
        };
        // The first tick runs at once, then one runs every 1000 ms until onPause cancels the
        // timer.
        timer.schedule(task, 0, 1000);
    }
}
