package ble;

/**
 * Why a BLE operation (scan, descriptor or characteristic write) did not go through.
 */
public class ErrorInfo {
    private final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
