// Stand-in for the handwriting engine's vendor certificate: it holds no key, so the engine refuses it.
package certificate;

public final class IinkCertificate {
    private IinkCertificate() {
    }

    public static byte[] getBytes() {
        return new byte[0];
    }
}
