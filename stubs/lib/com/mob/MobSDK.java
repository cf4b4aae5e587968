// Stand-in for MobSDK (com.mob), not served: keeps the privacy-policy grant in memory.
package com.mob;

public final class MobSDK {

    /** -1 not asked yet, 0 refused, 1 granted. */
    private static volatile int privacyGrantedStatus = -1;

    private MobSDK() {
    }

    public static int getPrivacyGrantedStatus() {
        return privacyGrantedStatus;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        privacyGrantedStatus = granted ? 1 : 0;
    }
}
