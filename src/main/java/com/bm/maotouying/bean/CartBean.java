/*
 * Carries one cart or order line between components as a Parcelable: goods id, name, image, price,
 * quantity, several status strings and two boolean flags. The private Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. CREATOR hands that constructor to Android
 * when an instance is rebuilt from a Parcel. Price and quantity stay strings, so no parsing
 * happens here.
 */
package com.bm.maotouying.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CartBean implements Parcelable {
    private String id;
    private String name;
    private String imageUrl;
    private String price;
    private String num;
    private String chengse;
    private String cartGoodsType;
    private String goodsType;
    private String status;
    private String orderStatus;
    private String retunStatus;
    private String resultUrl;
    /**
     * A boolean that crosses the parcel as int 1 or 0.
     */
    private boolean choose;
    /**
     * Only a setter is declared, yet the value still survives parceling alongside choose.
     */
    private boolean showNum;

    /**
     * Used when filling fields through setters; every field starts as null or false.
     */
    public CartBean() {
    }

    /**
     * The sequence must mirror writeToParcel: twelve strings, then two ints. A new field must be
     * added at the same position in both methods, or later fields shift and receive each other's
     * values.
     */
    private CartBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        price = in.readString();
        num = in.readString();
        chengse = in.readString();
        cartGoodsType = in.readString();
        goodsType = in.readString();
        status = in.readString();
        orderStatus = in.readString();
        retunStatus = in.readString();
        resultUrl = in.readString();
        // Any int other than 1 reads as false, which matches the 1 or 0 written below.
        choose = in.readInt() == 1;
        showNum = in.readInt() == 1;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted. Every field is written unconditionally, and null strings are allowed
     * by writeString and come back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(price);
        dest.writeString(num);
        dest.writeString(chengse);
        dest.writeString(cartGoodsType);
        dest.writeString(goodsType);
        dest.writeString(status);
        dest.writeString(orderStatus);
        dest.writeString(retunStatus);
        dest.writeString(resultUrl);
        dest.writeInt(choose ? 1 : 0);
        dest.writeInt(showNum ? 1 : 0);
    }

    /**
     * Android looks this public static field up by name to rebuild a CartBean; createFromParcel
     * delegates to the private constructor.
     */
    public static final Parcelable.Creator<CartBean> CREATOR = new Parcelable.Creator<CartBean>() {
        @Override
        public CartBean createFromParcel(Parcel in) {
            return new CartBean(in);
        }

        // Returns an array of the requested size with every slot null.
        @Override
        public CartBean[] newArray(int size) {
            return new CartBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getChengse() {
        return chengse;
    }

    public void setChengse(String chengse) {
        this.chengse = chengse;
    }

    public String getCartGoodsType() {
        return cartGoodsType;
    }

    public void setCartGoodsType(String cartGoodsType) {
        this.cartGoodsType = cartGoodsType;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRetunStatus() {
        return retunStatus;
    }

    public void setRetunStatus(String retunStatus) {
        this.retunStatus = retunStatus;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Named setIsChoose to pair with isChoose.
     */
    public void setIsChoose(boolean choose) {
        this.choose = choose;
    }
}
