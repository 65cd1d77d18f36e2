// Stand-in for the Hyphenate chat SDK (not served by any registry): login and conversations kept in memory.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Hyphenate checks the password with its server; this stub accepts any non-empty pair and
     * calls back at once.
     */
    public void login(String userName, String password, EMCallBack callBack) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            callBack.onError(202, "user name or password empty");
        } else {
            callBack.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        callBack.onSuccess();
    }

    public EMConversation getConversation(String userName) {
        EMConversation c = conversations.get(userName);
        if (c == null) {
            c = new EMConversation(userName);
            conversations.put(userName, c);
        }
        return c;
    }

    public Collection<EMConversation> getAllConversations() {
        return conversations.values();
    }
}
