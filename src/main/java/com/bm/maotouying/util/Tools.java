/*
 * Static helpers that work independently of one another: blank checks, a phone-number pattern, dp
 * and screen-size math from display metrics, the version code, money formatting, keyboard hiding,
 * JPEG-to-Base64 and relative time labels. The version, money and time helpers catch any exception
 * and return a fallback value instead of throwing.
 */
package com.bm.maotouying.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public final class Tools {
    /**
     * True for null, for text that is empty after trimming, and for exactly "null"; that last test
     * does not trim, so " null " counts as not null.
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean isNull(TextView tv) {
        return isNull(tv.getText().toString());
    }

    public static String getText(TextView tv) {
        return tv.getText().toString().trim();
    }

    /**
     * Matches the whole string: a 1 followed by exactly ten digits, eleven in all; null gives
     * false.
     */
    public static boolean validatePhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Adding 0.5 before the cast rounds a positive result to the nearest pixel: 15 dp at density
     * 1.5 is 22.5, plus 0.5 is 23.0, cast to 23.
     */
    public static int DPtoPX(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Trims, then rounds half up to two decimals: "12.345" gives "12.35" and " 7 " gives "7.00";
     * null or unparsable text gives "0.00".
     */
    public static String setMoney(String money) {
        try {
            return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /**
     * With nothing focused, the decor view supplies the window token, so the keyboard can still be
     * told to hide.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * JPEG at quality 80 drops any transparency; NO_WRAP keeps the Base64 text on one line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and counts whole minutes up to now:
     * under one minute (including future times) gives "刚刚", 45 gives "45分钟前", 150 gives "2小时前" by
     * integer division, and a day or more gives the first ten characters, the date part.
     * Unparsable text comes back unchanged.
     */
    public static String getShowTime(String time) {
        try {
            long minutes = (System.currentTimeMillis()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            }
            if (minutes < 60) {
                return minutes + "分钟前";
            }
            if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            }
            return time.substring(0, 10);
        } catch (Exception e) {
            return time;
        }
    }
}
