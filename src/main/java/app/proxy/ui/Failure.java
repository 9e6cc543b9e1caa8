/*
 * A ChangePasswordResult variant holding one message, which must not be null or the constructor
 * throws; equality and hash come from that message alone.
 */
package app.proxy.ui;

import kotlin.jvm.internal.Intrinsics;

public final class Failure extends ChangePasswordResult {
    public final String message;

    public Failure(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof Failure) && Intrinsics.areEqual(this.message, ((Failure) obj).message));
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return StringUtils.appendAndBuild(new StringBuilder("Failure(message="), this.message, ")");
    }
}
