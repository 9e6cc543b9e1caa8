/*
 * Holds account data: a list of accounts, the current name, an admin-proxy flag and four own-proxy
 * values. It has value-based equals, hashCode and toString over all seven fields. The fields are
 * final and set once in the constructor.
 */
package app.proxy.ui;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AccountsInfo {
    /**
     * Declared as a raw List, but the constructor only accepts an ArrayList; equals compares it
     * element by element through List.equals.
     */
    public final List accounts;
    public final boolean allowAdminProxy;
    public final String currentName;
    public final boolean ownProxySet;
    public final String ownProxyUserMasked;
    public final String ownProxyLogin;
    public final String ownProxyProto;

    /**
     * Parameters come in a different order from the field declarations, with currentName second;
     * toString lists the fields in this same order.
     */
    public AccountsInfo(ArrayList accounts, String currentName, boolean allowAdminProxy, boolean ownProxySet, String ownProxyUserMasked, String ownProxyLogin, String ownProxyProto) {
        this.accounts = accounts;
        this.currentName = currentName;
        this.allowAdminProxy = allowAdminProxy;
        this.ownProxySet = ownProxySet;
        this.ownProxyUserMasked = ownProxyUserMasked;
        this.ownProxyLogin = ownProxyLogin;
        this.ownProxyProto = ownProxyProto;
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in constructor order and the first difference returns false; the
        // strings and the list use null-safe equality.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountsInfo)) {
            return false;
        }
        AccountsInfo accountsInfo = (AccountsInfo) obj;
        if (!Intrinsics.areEqual(this.accounts, accountsInfo.accounts)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.currentName, accountsInfo.currentName)) {
            return false;
        }
        if (this.allowAdminProxy != accountsInfo.allowAdminProxy) {
            return false;
        }
        if (this.ownProxySet != accountsInfo.ownProxySet) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ownProxyUserMasked, accountsInfo.ownProxyUserMasked)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ownProxyLogin, accountsInfo.ownProxyLogin)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ownProxyProto, accountsInfo.ownProxyProto)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the same seven fields that equals compares, starting from accounts and currentName
        // and multiplying by 31 between steps, so instances equal under equals get the same hash.
        int hash = StringUtils.combineHash(this.currentName, this.accounts.hashCode() * 31, 31);
        return this.ownProxyProto.hashCode() + StringUtils.combineHash(this.ownProxyLogin, StringUtils.combineHash(this.ownProxyUserMasked, (Boolean.hashCode(this.ownProxySet) + ((Boolean.hashCode(this.allowAdminProxy) + hash) * 31)) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("AccountsInfo(accounts=");
        sb.append(this.accounts);
        sb.append(", currentName=");
        sb.append(this.currentName);
        sb.append(", allowAdminProxy=");
        sb.append(this.allowAdminProxy);
        sb.append(", ownProxySet=");
        sb.append(this.ownProxySet);
        sb.append(", ownProxyUserMasked=");
        sb.append(this.ownProxyUserMasked);
        sb.append(", ownProxyLogin=");
        sb.append(this.ownProxyLogin);
        sb.append(", ownProxyProto=");
        return StringUtils.appendAndBuild(sb, this.ownProxyProto, ")");
    }
}
