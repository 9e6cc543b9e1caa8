/*
 * Account entry made of a display name, a login and an isOwn flag. All three take part in equals
 * and hashCode. The account spinner listener relies on this when it compares a pick with the
 * current account, so the same login with a different isOwn counts as a different account.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class MyAccount {
    public final boolean isOwn;
    public final String login;
    public final String name;

    public MyAccount(String str, String str2, boolean z) {
        this.name = str;
        this.login = str2;
        this.isOwn = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MyAccount)) {
            return false;
        }
        MyAccount myAccount = (MyAccount) obj;
        if (Intrinsics.areEqual(this.name, myAccount.name) && Intrinsics.areEqual(this.login, myAccount.login) && this.isOwn == myAccount.isOwn) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The hash starts from name times 31 and combines login, then adds the isOwn hash last.
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return Boolean.hashCode(this.isOwn) + StringUtils.combineHash(this.login, this.name.hashCode() * 31, 31);
    }

    public final String toString() {
        return "MyAccount(name=" + this.name + ", login=" + this.login + ", isOwn=" + this.isOwn + ")";
    }
}
