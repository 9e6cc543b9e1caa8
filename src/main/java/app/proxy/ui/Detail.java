/*
 * Scan event holding an IP address together with its country and ISP, compared by value over all
 * three.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Detail extends ScanEvent {
    public final String country;
    public final String ip;
    public final String isp;

    public Detail(String str, String str2, String str3) {
        this.ip = str;
        this.country = str2;
        this.isp = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Detail)) {
            return false;
        }
        Detail detail = (Detail) obj;
        // A mismatch in any one of the three strings makes the objects unequal.
        if (!Intrinsics.areEqual(this.ip, detail.ip) || !Intrinsics.areEqual(this.country, detail.country) || !Intrinsics.areEqual(this.isp, detail.isp)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash folds the fields in constructor order: ip times 31 first, then country through
        // combineHash, with isp's hash added last.
        return this.isp.hashCode() + StringUtils.combineHash(this.country, this.ip.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Detail(ip=");
        sb.append(this.ip);
        sb.append(", country=");
        sb.append(this.country);
        sb.append(", isp=");
        return StringUtils.appendAndBuild(sb, this.isp, ")");
    }
}
