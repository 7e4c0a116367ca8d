// Stand-in for the QQ connect SDK's QQToken: the app id, open id, access token (with expiry) and the
// nickname the QQ app returned with the login.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireAtMillis;
    private String nickname;

    public QQToken(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }
    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }
    public String getAccessToken() { return accessToken; }

    /** expiresIn is in seconds, as a decimal string; an unreadable value leaves the token already expired. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        long seconds;
        try { seconds = Long.parseLong(expiresIn == null ? "" : expiresIn.trim()); } catch (NumberFormatException e) { seconds = 0; }
        expireAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expireAtMillis;
    }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
}
