package core;

import com.youdao.sdk.app.HttpErrorCode;

public final class AuthRequest {
    private AuthRequest() {
    }

    /** How a request to the service ends: the answer's text, or why there is none. */
    public interface AuthCallback {
        void onError(HttpErrorCode httpErrorCode);

        void onSuccess(String responseData);
    }
}
