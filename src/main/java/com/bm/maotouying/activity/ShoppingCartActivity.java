/*
 * Shows the user's shopping cart from a web service, tracks which rows are selected, keeps a
 * running total, and either deletes the selection or hands it to the order screen. onResume clears
 * the list and requests it again; the key 0 response fills cartList, sizes chooseIds by
 * initChooseIds and calls clikAllChoose, so a fresh load starts with every row selected. chooseIds
 * is indexed like cartList and holds a selected row's id or "" otherwise, and the selection
 * helpers read it to build the comma list and the checkout list. Quantity taps from the adapter
 * change the row at once and restart a one-second Handler delay, so a quick burst sends one
 * request; isOver stays false until that request answers, and checkout is ignored meanwhile. Edit
 * mode turns the checkout button into delete and hides the price area.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.ShoppingCartAdapter;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartActivity extends AppCompatActivity implements View.OnClickListener, ShoppingCartAdapter.CartCallBack {
    private ImageView ivBack;
    private TextView tvTopTitle;
    private TextView tvFinish;
    private ImageView ivEdit;

    private boolean isChooseAll = false;    //是否全选
    private boolean isEdit = false; //是否是编辑模式
    /**
     * Kept in step with the selection by clikAllChoose, isChooseAll, isChoose and delete, and
     * printed by setJiesuanBtn.
     */
    private int jiesuanNum = 0; //结算数量

    private ListView lvGoods;

    /**
     * Set only by getSelectPrice from its BigDecimal total, where it decides whether to print
     * "￥0".
     */
    private double selectPrice = 0;//选择商品之后计算的总费用

    /**
     * Built by initChooseIds after each list response and each delete; same length and order as
     * cartList.
     */
    private String[] chooseIds;//选中的结算数据
    private String chooseIdsStr;//选中的结算数据(拼接之后)

    private LinearLayout llAll;
    private ImageView ivAll;
    private Button btnJiesuan;
    private TextView tvTotalMoney;
    private LinearLayout llPrice;

    private ArrayList<CartBean> cartList;
    private ShoppingCartAdapter adapter;

    private ArrayList<CartBean> selectCartList;

    private LoadingUtil loadingUtil;

    /**
     * Time of the first tap in a quantity burst, recorded while isChangeNum is false.
     */
    private long currentTimeMillis = 0;
    private long lastTimeMillis = 0;

    /**
     * True from the first quantity tap until MyChangeNumRunnable runs.
     */
    private boolean isChangeNum = false;

    private Handler handeler = null;
    private MyChangeNumRunnable myRun = null;
    /**
     * cartGoodsNum and cartId are what the runnable sends; each tap overwrites them, so one burst
     * across two rows sends only the last row tapped.
     */
    private int cartGoodsNum = 1;
    private String cartId = "";
    /**
     * False from a quantity tap until its request returns; set back to true by the key 1 response,
     * by err, or by a parse failure on key 1.
     */
    private boolean isOver = true;
    /**
     * Binds the views and sends all five clickable ones to onClick.
     */
    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        ivEdit = (ImageView) findViewById(R.id.iv_edit);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        ivAll = (ImageView) findViewById(R.id.iv_all);
        btnJiesuan = (Button) findViewById(R.id.btn_jiesuan);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        llPrice = (LinearLayout) findViewById(R.id.ll_price);
        lvGoods = (ListView) findViewById(R.id.lv_goods);

        ivBack.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        llAll.setOnClickListener(this);
        btnJiesuan.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        loadingUtil = new LoadingUtil();
        cartList = new ArrayList<CartBean>();
        selectCartList = new ArrayList<CartBean>();

        assignViews();

        // The adapter gets cartList itself, so later changes to the list only need
        // notifyDataSetChanged.
        adapter = new ShoppingCartAdapter(this, cartList, this);
        lvGoods.setAdapter(adapter);

        // Created on the main thread, so the runnable also runs there and may touch views.
        handeler = new Handler();
        myRun = new MyChangeNumRunnable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingUtil.showProgressDialog(this);
        cartList.clear();
        selectCartList.clear();
        adapter.notifyDataSetChanged();
        initData();

        ivAll.setImageResource(R.drawable.xuanzekuangweixuanzhong);
        isChooseAll = false;
        jiesuanNum = 0;
        btnJiesuan.setText(isEdit ? "删除" : "结算(" + 0 + ")");
        tvTotalMoney.setText("￥0");
    }

    private void initData() {
        //获取购物车列表
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        paramsMap.put("pageSize", "10000");
        paramsMap.put("pageIndex", "1");

        // Key 0 routes the answer to the first case in ok; page size 10000 with page 1 fetches the
        // whole cart in one call.
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "GetShoppingCarList", paramsMap, config, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_all:
                clikAllChoose();
                break;
            // setView restores the rows first, then setJiesuanBtn puts back the count text, which
            // setView does not write in normal mode.
            case R.id.tv_finish: //完成
                isEdit = false;

                tvFinish.setVisibility(View.GONE);
                ivEdit.setVisibility(View.VISIBLE);
                setView();
                setJiesuanBtn();
                tvTopTitle.setText("购物车");
                break;
            case R.id.iv_edit: //修改
                isEdit = true;

                tvFinish.setVisibility(View.VISIBLE);
                ivEdit.setVisibility(View.GONE);
                setView();
                tvTopTitle.setText("购物车整理");
                break;
            case R.id.btn_jiesuan:
                if(cartList.size() > 0){
                    // Rebuilds chooseIdsStr from chooseIds; both branches below only test it for
                    // emptiness.
                    getChooseIdsStr();
                    if (isEdit) {//删除操作
                        if(chooseIdsStr.equals("")){
                            ToastUtil.showToast(getApplicationContext(), "您还没有选中商品");
                        }else{
                            deleteRequest();
                        }
                    } else {//结算
                        if(chooseIdsStr.equals("")){
                            ToastUtil.showToast(getApplicationContext(), "您还没有选中商品");
                        }else{
                            // While a quantity change is waiting or in flight the tap does
                            // nothing.
                            if(isOver) {
                                getSelectCartList();
                                //跳转下订单界面
                                Intent intent = new Intent(getApplicationContext(), OrderSubmitActivity.class);
                                intent.putParcelableArrayListExtra("cart_list", selectCartList);
                                startActivityForResult(intent, 0);
                            }
                        }
                    }
                }else{
                    ToastUtil.showToast(getApplicationContext(), "您的购物车没有商品");
                }
                break;
        }
    }

    /**
     * Toggles the select-all state and writes it to every row and to the matching chooseIds slot,
     * relying on chooseIds being sized for the current list. After a load isChooseAll is false, so
     * this call selects all: three rows give jiesuanNum 3.
     */
    private void clikAllChoose(){
        if(cartList.size() > 0) {
            if (isChooseAll) {
                ivAll.setImageResource(R.drawable.xuanzekuangweixuanzhong);
                isChooseAll = false;
                jiesuanNum = 0;
            } else {
                ivAll.setImageResource(R.drawable.xuanzekuangxuanzhong);
                isChooseAll = true;
                jiesuanNum = cartList.size();
            }

            for (int i = 0; i < cartList.size(); i++) {
                cartList.get(i).setIsChoose(isChooseAll);
                if(isChooseAll){//全选
                    chooseIds[i] = cartList.get(i).getId();
                }else{//取消全选
                    chooseIds[i] = "";
                }
            }
            adapter.notifyDataSetChanged();
            getSelectPrice();
        }
        // Runs even for an empty cart so the button text is refreshed in normal mode.
        if (!isEdit) {
            setJiesuanBtn();
        }
    }

    /**
     * 获取选中的商品列表
     */
    private void getSelectCartList(){
        selectCartList = new ArrayList<CartBean>();

        int count = cartList.size();
        for (int i = 0; i < count; i++) {
            int length = chooseIds.length;
            for (int j = 0; j < length; j++) {
                if (!Tools.isNull(chooseIds[j])) {
                    if (cartList.get(i).getId().equals(chooseIds[j])) {
                        selectCartList.add(cartList.get(i));
                    }
                }
            }
        }
    }

    /**
     * The local list is changed only after the server reports success, in ok key 2.
     */
    private void deleteRequest(){
        loadingUtil.showProgressDialog(this, "删除中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("shoppingCarIds", chooseIdsStr);

        InternetConfig config = new InternetConfig();
        config.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "DeleteShoppingCarById", params, config, this);
    }

    /**
     * Removes every row whose id is in chooseIds; j-- after remove makes the row shifted into slot
     * j get checked. With rows a,b,c and chooseIds "a","b","" the result is c and jiesuanNum drops
     * by 2. chooseIds is then rebuilt at the new size, so it starts all empty.
     */
    private void delete(){
        for (int i = 0; i < chooseIds.length; i++) {//遍历chooseIds，把商品删除
            if (!"".equals(chooseIds[i])) {
                for (int j = 0; j < cartList.size(); j++) {
                    if (cartList.get(j).getId().equals(chooseIds[i])) {
                        cartList.remove(j);
                        j--;
                        jiesuanNum--;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The select-all flag is cleared only when nothing is left.
        if(cartList.size() == 0){
            isChooseAll = false;
            ivAll.setImageResource(R.drawable.xuanzekuangweixuanzhong);
        }
        initChooseIds();//重置chooseIds
        getSelectPrice();
    }

    @Override
    public void addNum(int position) {
        if("1".equals(cartList.get(position).getCartGoodsType())){
            ToastUtil.showToast(getApplicationContext(), "该商品为寄卖商品，禁止修改数量");
        }else {
            isOver = false;
            adapter.setIsOver(false);
            adapter.setCurrPosition(position);
            cartId = cartList.get(position).getId();
            long jiangeMillis = 0;
            if (!isChangeNum) {
                currentTimeMillis = System.currentTimeMillis();
                isChangeNum = true;
            } else {
                jiangeMillis = System.currentTimeMillis() - currentTimeMillis;
            }
            if (jiangeMillis < 1000) {
                handeler.removeCallbacks(myRun);
            }

            //数量增加
            int currNum = Integer.parseInt(cartList.get(position).getNum());
            // The count changes locally at once; cartGoodsNum carries the same value to the
            // runnable.
            cartList.get(position).setNum("" + (currNum+1));
            cartGoodsNum = currNum+1;
            handeler.postDelayed(myRun, 1000);
            adapter.notifyDataSetChanged();
            // The total only moves when the row is selected.
            if (cartList.get(position).isChoose()) {
                getSelectPrice();
            }
        }
    }

    @Override
    public void reduceNum(int position) {
        if("1".equals(cartList.get(position).getCartGoodsType())){
            ToastUtil.showToast(getApplicationContext(), "该商品为寄卖商品，禁止修改数量");
        }else {
            isOver = false;
            adapter.setIsOver(false);
            adapter.setCurrPosition(position);
            cartId = cartList.get(position).getId();
            long jiangeMillis = 0;
            if (!isChangeNum) {
                currentTimeMillis = System.currentTimeMillis();
                isChangeNum = true;
            } else {
                jiangeMillis = System.currentTimeMillis() - currentTimeMillis;
            }
            if (jiangeMillis < 1000) {
                handeler.removeCallbacks(myRun);
            }
            int currNum = Integer.parseInt(cartList.get(position).getNum());
            cartGoodsNum = currNum;
            if (currNum > 1) {
                cartList.get(position).setNum("" + (currNum - 1));
                adapter.notifyDataSetChanged();

                cartGoodsNum = currNum-1;
            }
            handeler.postDelayed(myRun, 1000);
            if (cartList.get(position).isChoose()) {
                getSelectPrice();
            }
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            switch (entry.getKey()){
                case 0://获取购物车商品
                    loadingUtil.dismissProgressDialog();
                    if("0".equals(status)){
                        JSONArray dataArray = jsonObj.optJSONArray("data");
                        // A missing or empty data array leaves the list as onResume cleared it.
                        if(dataArray != null && dataArray.length() > 0){
                            getShopCart(dataArray);
                        }
                    }else{
                        // The toast shows fixed text, and only when the server sent a msg.
                        if(!Tools.isNull(jsonObj.optString("msg"))){
                            ToastUtil.showToast(getApplicationContext(), "获取购物车列表失败");
                        }
                    }
                    break;
                case 1://修改购物车数量
                    isOver = true;
                    break;
                case 2://删除
                    loadingUtil.dismissProgressDialog();
                    if("0".equals(status)){
                        ToastUtil.showToast(getApplicationContext(), "删除成功");
                        //刷新购物车
                        delete();
                    }else{
                        ToastUtil.showToast(getApplicationContext(), "删除失败");
                    }
                    break;
            }
        } catch (Exception e) {
            if (entry.getKey() == 1) {
                isOver = true;
            }
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * 获得选中商品的id，逗号分割(用于结算和删除)
     */
    private void getChooseIdsStr(){
        String infoStrIds = "";
        chooseIdsStr = "";
        for (int i = 0; i < chooseIds.length; i++) {
            if (!"".equals(chooseIds[i])) {
                infoStrIds += chooseIds[i] + ",";
            }
        }
        if (!"".equals(infoStrIds)) {
            chooseIdsStr = infoStrIds.substring(0, infoStrIds.length() - 1);
        }
    }

    @Override
    public void isChoose(int position, boolean isChoose) {
        if(isChoose){
            cartList.get(position).setIsChoose(true);
            chooseIds[position] = cartList.get(position).getId();
            isChooseAll();
        }else{
            ivAll.setImageResource(R.drawable.xuanzekuangweixuanzhong);
            cartList.get(position).setIsChoose(false);
            chooseIds[position] = "";
            isChooseAll = false;
            jiesuanNum --;
        }
        getSelectPrice();
        if (!isEdit) {
            setJiesuanBtn();
        }
    }

    /**
     * 按列表长度重置选中的id数组
     */
    private void initChooseIds(){
        // The size comes from the adapter, so this must run after the adapter has seen the new
        // list.
        int size = adapter.getCount();
        chooseIds = new String[size];//选中的结算数据
        for (int i = 0; i < size; i++) {
            chooseIds[i] = "";
        }

        chooseIdsStr = "";
    }

    /**
     * 根据是否编辑模式切换数量和价格的显示
     */
    private void setView(){
        for(int i=0;i<cartList.size();i++){
            cartList.get(i).setShowNum(!isEdit);
        }
        adapter.notifyDataSetChanged();
        if (!isEdit) {
            llPrice.setVisibility(View.VISIBLE);
        } else {
            llPrice.setVisibility(View.INVISIBLE);
            btnJiesuan.setText("删除");
        }
    }

    private void setJiesuanBtn(){

        btnJiesuan.setText("结算 (" + jiesuanNum + ")");
    }


    /**
     * Recounts selected rows into jiesuanNum and sets the select-all icon only when all are
     * selected: 2 of 3 gives 2 and the empty icon.
     */
    private void isChooseAll(){
        int chooseNum = 0;
        for (int i = 0; i < cartList.size(); i++) {
            if(cartList.get(i).isChoose()){
                chooseNum += 1;
            }
        }
        jiesuanNum = chooseNum;
        if(chooseNum == cartList.size()){
            isChooseAll = true;
            ivAll.setImageResource(R.drawable.xuanzekuangxuanzhong);
        }else{
            isChooseAll = false;
            ivAll.setImageResource(R.drawable.xuanzekuangweixuanzhong);
        }
    }

    /**
     * 获取选中的商品总价格
     */
    private void getSelectPrice(){
        selectPrice = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < cartList.size(); i++) {

            CartBean cartBean = cartList.get(i);
            if(cartBean.isChoose()){
                BigDecimal onePrice = new BigDecimal(cartBean.getPrice().trim());
                int num = Integer.parseInt(cartBean.getNum());
                total = total.add(onePrice.multiply(BigDecimal.valueOf(num)));
            }
        }
        selectPrice = total.doubleValue();
        if(selectPrice == 0){
            tvTotalMoney.setText("￥0");
        }else{
            tvTotalMoney.setText("￥" + total.toPlainString());
        }
    }

    /**
     * Maps each JSON object to a CartBean, keeps only the first of comma-separated image URLs, and
     * uses "0" when price or count is empty per Tools.isNull. It then sizes chooseIds and selects
     * all rows.
     */
    private void getShopCart(JSONArray array){
        cartList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject infoObject = array.optJSONObject(i);
            CartBean cartBean = new CartBean();

            cartBean.setId(infoObject.optString("Id"));
            cartBean.setIsChoose(false);
            cartBean.setCartGoodsType(infoObject.optString("sellType"));

            String imgurl = infoObject.optString("goodsImg");
            if(imgurl.contains(",")){
                String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                cartBean.setImageUrl(goodsImg);
            }else{
                cartBean.setImageUrl(imgurl);
            }
            cartBean.setName(infoObject.optString("goodsName"));
            cartBean.setChengse(infoObject.optString("chengse"));
            cartBean.setPrice(Tools.isNull(infoObject.optString("sellingPrice"))?"0":infoObject.optString("sellingPrice"));
            cartBean.setNum(Tools.isNull(infoObject.optString("goodsCount"))?"0":infoObject.optString("goodsCount"));

            cartBean.setShowNum(true);

            cartList.add(cartBean);
        }
        adapter.notifyDataSetChanged();
        btnJiesuan.setText(isEdit ? "删除" : "结算(0)");
        initChooseIds();
        clikAllChoose();
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        isOver = true;
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * 修改购物车 商品数量
     */
    private void changeCartNum(){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        params.put("shoppingCarId", cartId);
        params.put("goodsCount", ""+cartGoodsNum);

        InternetConfig config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "ChangeShoppingCarGoodsCount", params, config, this);
    }

    /**
     * Ends a burst: isChangeNum goes false so the next tap starts new timing, the adapter is told,
     * then the count is sent.
     */
    class MyChangeNumRunnable implements Runnable {
        public void run() {
            isChangeNum = false;
            adapter.setIsOver(true);
            changeCartNum();
        }
    }
}
