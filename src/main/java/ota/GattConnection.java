package ota;

/**
 * A GATT connection to a pen in Telink OTA, as OtaController reports it.
 */
public class GattConnection {
}
