package ble;

/**
 * An OID code read by the pen, split into its low 16 bits and the bytes above them.
 */
public class OidFormat {
    public int lowWord;
    public int byte2;
    public int byte3;
    public int byte4;
    public int byte5;
}
