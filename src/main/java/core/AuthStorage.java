package core;

import android.content.Context;

/**
 * Keeps the service's last answer to an auth check in the app's preferences.
 */
public final class AuthStorage {
    private AuthStorage() {
    }

    public static void store(String responseData, Context context) {
        context.getSharedPreferences("youdao_auth", Context.MODE_PRIVATE).edit()
                .putString("auth", responseData).apply();
    }
}
