// Stand-in for the EaseUI chat kit (not served by any registry): holds the app's user profile provider.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private EaseUserProfileProvider userProfileProvider;

    public static EaseUI getInstance() {
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public String getNick(String username) {
        return userProfileProvider == null ? username : userProfileProvider.getUser(username).getNick();
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
