package ota;

/**
 * Runs a Telink OTA over a GattConnection and reports through an OtaStatusCallback.
 */
public class OtaController {

    public interface OtaStatusCallback {

        void onConnectionStateChanged(int status, GattConnection connection, OtaController controller);

        void onOtaStatusChanged(int status, String message, GattConnection connection, OtaController controller);
    }
}
