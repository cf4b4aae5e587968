package app.network;

import java.net.URI;

/**
 * The one setting that points every server address the code names at another machine: the Java
 * system property {@code zytnote.server}, e.g. "http://127.0.0.1:8080/". Unset, each address stays
 * the given one.
 */
public final class ServerSetting {
    public static final String PROPERTY = "zytnote.server";

    private ServerSetting() {
    }

    /**
     * The given address with its scheme, host and port taken from the setting and its path kept,
     * so "https://app-backend.example/aliyun/oss/callback/" becomes
     * "http://127.0.0.1:8080/aliyun/oss/callback/". A bare host name (a mail host) becomes the
     * setting's host.
     */
    public static String address(String given) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return given;
        }
        URI uri = URI.create(server);
        int scheme = given.indexOf("://");
        if (scheme < 0) {
            return uri.getHost();
        }
        int path = given.indexOf('/', scheme + 3);
        String origin = uri.getScheme() + "://" + uri.getRawAuthority();
        return path < 0 ? origin : origin + given.substring(path);
    }
}
