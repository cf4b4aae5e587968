// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), not served: a sign-in platform whose client app is never installed here, so it reports that.
package cn.sharesdk.framework;

public abstract class Platform {

    /** The action code of showUser, as the listener hears it. */
    private static final int ACTION_USER_INFO = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    /** The error that says the platform's client app is missing. */
    protected abstract Throwable clientMissing();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Forgets the signed-in account. */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** Chooses between the client app and a web page for sign-in; neither exists here. */
    public void SSOSetting(boolean disableSso) {
    }

    /** Signs in to fetch the user's profile: the listener hears that the client app is missing. */
    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFO, clientMissing());
        }
    }
}
