/*
 * Decides whether the installed package is signed by the expected certificate. Debuggable builds
 * pass at once. Otherwise each current signer certificate is hashed with SHA-256 and its hex
 * digest is compared with the value from Secrets. Missing data or any thrown exception gives
 * false.
 */
package id.norvoto.proxy;

import okio.ByteString;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;

public final class SignatureCheck {

    public static final SignatureCheck INSTANCE = new SignatureCheck();

    private SignatureCheck() {
    }

    public final boolean isSignatureOk(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Debuggable builds skip the check.
        if ((context.getApplicationInfo().flags & 2) != 0) {
            return true;
        }
        String releaseCertSha256 = Secrets.INSTANCE.getReleaseCertSha256();
        // With no expected digest to compare against, the check fails straight away.
        if (releaseCertSha256.length() == 0) {
            return false;
        }
        try {
            // GET_SIGNING_CERTIFICATES and signingInfo need API 28 or later.
            SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
            if (signingInfo == null) {
                return false;
            }
            Signature[] apkContentsSigners = signingInfo.getApkContentsSigners();
            Signature[] signatureArr = apkContentsSigners;
            if (signatureArr != null) {
                // getApkContentsSigners gives the current signers only, and one matching signer is
                // enough to pass.
                for (Signature signature : signatureArr) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                    // okio's hex() yields lowercase, and equalsIgnoreCase lets an uppercase
                    // expected value match too.
                    if (ByteString.of(digest).hex().equalsIgnoreCase(releaseCertSha256)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }
}
