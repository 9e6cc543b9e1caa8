/*
 * Supplies fixed strings through one shared instance. Each string is held as an int array and
 * turned into text by decode. Two getters let a JVM system property override the decoded value,
 * and the rest return the decoded value directly.
 */
package id.norvoto.proxy;

import kotlin.text.Charsets;

public final class Secrets {
    private static final int KEY = 90;
    public static final Secrets INSTANCE = new Secrets();

    private Secrets() {
    }

    // Each value is stored XOR-ed with KEY.
    private final String decode(int... codes) {
        byte[] bytes = new byte[codes.length];
        int length = codes.length;
        for (int i = 0; i < length; i++) {
            // Each int is narrowed to a byte before the XOR, so only its low 8 bits count; the
            // resulting bytes are then read as UTF-8.
            bytes[i] = (byte) (((byte) codes[i]) ^ 90);
        }
        return new String(bytes, Charsets.UTF_8);
    }

    // The norvoto.baseUrl / norvoto.ipApiHost settings point the app at another panel or lookup host.
    public final String getBaseUrl() {
        // The decoded default is built on every call, even when the property is set, because it is
        // evaluated as an argument.
        return System.getProperty("norvoto.baseUrl", decode(50, 46, 46, 42, 41, 96, 117, 117, 51, 55, 42, 47, 54, 41, 63, 46, 53, 53, 54, 41, 116, 56, 51, 32, 116, 51, 62));
    }

    public final String getIpApiHost() {
        return System.getProperty("norvoto.ipApiHost", decode(51, 42, 119, 59, 42, 51, 116, 57, 53, 55));
    }

    public final String getIpifyHost() {
        return decode(59, 42, 51, 116, 51, 42, 51, 60, 35, 116, 53, 40, 61);
    }

    public final String getPanelHost() {
        return decode(51, 55, 42, 47, 54, 41, 63, 46, 53, 53, 54, 41, 116, 56, 51, 32, 116, 51, 62);
    }

    /**
     * SignatureCheck compares this value against a hex SHA-256 digest, ignoring case.
     */
    public final String getReleaseCertSha256() {
        return decode(107, 111, 111, 56, 109, 59, 57, 107, 98, 62, 99, 111, 56, 57, 63, 56, 104, 105, 62, 99, 57, 110, 107, 108, 106, 98, 111, 57, 98, 108, 63, 106, 105, 107, 63, 60, 107, 105, 99, 107, 111, 62, 108, 56, 62, 57, 104, 107, 105, 109, 57, 110, 99, 60, 60, 106, 63, 56, 57, 98, 59, 110, 111, 60);
    }

    public final String getUserAgent() {
        return decode(30, 59, 46, 59, 19, 55, 42, 47, 54, 41, 63, 10, 40, 53, 34, 35, 117, 107, 116, 106, 122, 114, 27, 52, 62, 40, 53, 51, 62, 97, 122, 51, 62, 116, 62, 59, 46, 59, 51, 55, 42, 47, 54, 41, 63, 116, 42, 40, 53, 34, 35, 115);
    }
}
