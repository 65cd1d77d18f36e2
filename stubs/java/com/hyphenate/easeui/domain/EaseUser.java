// Stand-in for the EaseUI chat kit (not served by any registry): a chat user's nick and avatar.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;
    private String avatar;

    public EaseUser(String username) {
        this.username = username;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNick() {
        return nick == null ? username : nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
