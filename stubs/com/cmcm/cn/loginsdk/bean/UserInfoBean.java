// Stand-in for the sign-in SDK's user bean: the token and nickname the app sets and reads.
package com.cmcm.cn.loginsdk.bean;

public class UserInfoBean {

    private String accessToken;
    private String nickName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
