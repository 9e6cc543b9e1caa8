/*
 * One scan finding for a port: the IP, country, ISP, a URL and an ASN. Equality compares all six
 * fields.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class ScanResult {
    public final String asn;
    public final String country;
    public final String ip;
    public final String isp;
    public final int port;
    public final String url;

    public ScanResult(int i, String str, String str2, String str3, String str4, String str5) {
        this.port = i;
        this.ip = str;
        this.country = str2;
        this.isp = str3;
        this.url = str4;
        this.asn = str5;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanResult)) {
            return false;
        }
        ScanResult scanResult = (ScanResult) obj;
        // The port is compared first with ==. The five strings use null-tolerant comparison.
        if (this.port != scanResult.port || !Intrinsics.areEqual(this.ip, scanResult.ip) || !Intrinsics.areEqual(this.country, scanResult.country) || !Intrinsics.areEqual(this.isp, scanResult.isp) || !Intrinsics.areEqual(this.url, scanResult.url) || !Intrinsics.areEqual(this.asn, scanResult.asn)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash starts from port times 31 and folds ip, country, isp and url through
        // combineHash before adding asn's hash. This matches the order equals checks them in.
        return this.asn.hashCode() + StringUtils.combineHash(this.url, StringUtils.combineHash(this.isp, StringUtils.combineHash(this.country, StringUtils.combineHash(this.ip, Integer.hashCode(this.port) * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        return "ScanResult(port=" + this.port + ", ip=" + this.ip + ", country=" + this.country + ", isp=" + this.isp + ", url=" + this.url + ", asn=" + this.asn + ")";
    }
}
