/*
 * Posts an UpdatePassword request with the stored user id, the type and both passwords, handing
 * the response to object. The method returns at once and does not wait for the outcome.
 */
package com.bm.maotouying.util;

import android.content.Context;

import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;

import java.util.LinkedHashMap;

public class PwdUtil {
    public static void requestChangePwd(Context context,String type,String oldPwd,String newPwd,
                                        Object object){
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type",type);
        params.put("userId",(String)SpUtils.get(context,"userid",""));
        params.put("oldPwd",oldPwd);
        params.put("newPwd",newPwd);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "UpdatePassword", params, config,object);
    }
}
