/*
 * Checks a purchase signature using an RSA public key given as base64 X.509 data and the
 * SHA1withRSA algorithm over the signed text. Empty inputs and signatures that fail to verify give
 * false. A bad key spec throws IOException, and a missing algorithm throws RuntimeException.
 * Failures are logged through the billing library's logger.
 */
package com.velderia.interceptor.subscription;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
    public static PublicKey decodePublicKey(String publicKeyBase64) throws IOException {
        try {
            final byte[] decodedKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            final KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            final String msg = "Invalid key specification: " + e;
            com.android.billingclient.a.a.b("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signatureBase64) throws IOException {
        // Any null or empty argument fails the check before the key is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signatureBase64)) {
            com.android.billingclient.a.a.b("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        final PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signatureBase64);
    }

    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        boolean result = false;
        final byte[] signatureBytes;
        try {
            // Signature text that cannot be base64-decoded gives false instead of throwing.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            com.android.billingclient.a.a.b("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }

        try {
            final Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // The signed text is encoded with the platform's default charset before verifying.
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(signatureBytes)) {
                com.android.billingclient.a.a.b("IABUtil/Security", "Signature verification failed.");
            } else {
                result = true;
            }
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // An unusable key or a signature error leaves result false, so the method returns
            // false rather than throwing.
            com.android.billingclient.a.a.b("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            com.android.billingclient.a.a.b("IABUtil/Security", "Signature exception.");
        }

        return result;
    }
}
