// Stand-in for the ShareSDK sign-in and share service: the account a Platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userId;
    private final String tokenSecret;
    private final String userName;
    private final String userIcon;

    PlatformDb(String userId, String tokenSecret, String userName, String userIcon) {
        this.userId = userId;
        this.tokenSecret = tokenSecret;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
