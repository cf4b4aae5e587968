// Stand-in for SMSSDK (cn.smssdk), not served: makes and checks the verification code itself; no SMS is sent.
package cn.smssdk;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getVerificationCode makes a random 6-digit code for the phone number and keeps it (the newest
 * one counts); submitVerificationCode accepts it once. The registered handlers hear each outcome
 * on the calling thread; an error comes as a Throwable whose message is {"status":..,"detail":..}.
 */
public final class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** tempCode names the SMS template, which has no use here. */
    public static void getVerificationCode(String tempCode, String country, String phone) {
        if (phone == null || !phone.matches("\\d{5,15}")) {
            report(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "Invalid phone number"));
            return;
        }
        codes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = phone == null ? null : codes.get(phone);
        if (expected != null && expected.equals(code)) {
            codes.remove(phone);
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "Wrong verification code"));
        }
    }

    /** The code last made for the phone number and not yet used, or null: what the SMS would carry. */
    public static String lastCodeFor(String phone) {
        return codes.get(phone);
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void report(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
