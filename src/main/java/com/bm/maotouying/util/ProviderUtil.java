/*
 * Registers an EaseUI profile provider that resolves chat user names to nickname and avatar from
 * values stored through SpUtils. Only the current user's own profile comes from its own keys;
 * other users' profiles come from keys derived from their names.
 */
package com.bm.maotouying.util;

import android.content.Context;

import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.LinkedHashMap;

public class ProviderUtil {
    private Context context;
    public ProviderUtil(Context context){
        this.context = context;
    }

    public void initProvider(final Object object){
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                // 非当前用户时请求其昵称和头像
                if(!(username.equals(SpUtils.get(context,"user_phone","10010")))){
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("mobiles",username);
                    InternetConfig config = new InternetConfig();
                    config.setKey(10);
                    FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetUserNameImgList", params, config,object);
                }
                return getUserInfo(username);
            }

        });
    }

    /**
     * Reads from storage only. For another user, the keys are the name plus "avatar" and the name
     * plus "nickname". When no nickname is stored, the user name itself is used.
     */
    public EaseUser getUserInfo(String username){
        EaseUser user = new EaseUser(username);
        if(username.equals(SpUtils.get(context,"user_phone","10010"))){
            user.setAvatar((String) SpUtils.get(context,"user_avatar","null++"));//等待赋值为URL
            user.setNick((String)SpUtils.get(context,"user_name",username));//等待赋值为nickname
        }else{
            user.setAvatar((String) SpUtils.get(context,username+"avatar","null++"));//等待赋值为URL
            user.setNick((String)SpUtils.get(context,username+"nickname",username));//等待赋值为nickname
        }
        return user;
    }
}
