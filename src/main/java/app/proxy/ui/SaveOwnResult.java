/*
 * Outcome of saving an own proxy: a success flag, an optional error text, and a test IP and
 * country. Unlike most types in this package, all three strings may be null and are handled as
 * such in the hash.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class SaveOwnResult {
    public final String error;
    public final boolean ok;
    public final String testCountry;
    public final String testIp;

    public SaveOwnResult(boolean z, String str, String str2, String str3) {
        this.ok = z;
        this.error = str;
        this.testIp = str2;
        this.testCountry = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SaveOwnResult)) {
            return false;
        }
        SaveOwnResult saveOwnResult = (SaveOwnResult) obj;
        if (this.ok != saveOwnResult.ok || !Intrinsics.areEqual(this.error, saveOwnResult.error) || !Intrinsics.areEqual(this.testIp, saveOwnResult.testIp) || !Intrinsics.areEqual(this.testCountry, saveOwnResult.testCountry)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Each null string contributes 0. For example, ok=true with all strings null gives 1231*31
        // = 38161, then *31 = 1182991, then *31 = 36672721.
        int hashCode = Boolean.hashCode(this.ok) * 31;
        int i = 0;
        String str = this.error;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.testIp;
        int hashCode3 = (hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.testCountry;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode3 + i;
    }

    /**
     * Null strings print as "null" through string concatenation.
     */
    public final String toString() {
        return "SaveOwnResult(ok=" + this.ok + ", error=" + this.error + ", testIp=" + this.testIp + ", testCountry=" + this.testCountry + ")";
    }
}
