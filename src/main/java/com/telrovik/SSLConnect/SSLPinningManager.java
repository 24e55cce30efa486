/*
 * Trust manager that accepts a server only when the public key of the first certificate in its
 * chain, hex-encoded like the keys SSLMatrix produces, matches the key given through setLocalKey.
 * setLocalKey must therefore be called before the handshake.
 */
package com.telrovik.SSLConnect;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

public class SSLPinningManager implements X509TrustManager{

    private String localKey;

    public void setLocalKey(String aKey){
        localKey = aKey;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        }

        if (!(chain.length > 0)) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is empty");
        }

        RSAPublicKey pubkey = (RSAPublicKey) chain[0].getPublicKey();
        String encoded = new BigInteger(1 /* positive */, pubkey.getEncoded()).toString(16);

        // A null localKey makes equalsIgnoreCase return false, so the check then fails with
        // CertificateException. Case is ignored in the hex comparison.
        boolean expected = encoded.equalsIgnoreCase(localKey);

        if (!expected) {
            throw new CertificateException("Cannot get expected key");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
