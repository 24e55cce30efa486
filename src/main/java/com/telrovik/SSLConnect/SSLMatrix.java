/*
 * Derives pinning keys from server certificates bundled in the app's assets, and reads whether
 * pinning is switched on. getSSLStatus reads a boolean flag from the manifest's meta-data. initKey
 * picks a certificate asset by the URL's prefix, and for some package names also by the package.
 * initLocalKey reads one fixed asset. Each key is the certificate's encoded public key written as
 * hex, the same form SSLPinningManager computes from the server's first certificate, so the two
 * strings can be compared directly.
 */
package com.telrovik.SSLConnect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class SSLMatrix {

    /**
     * Returns true only when the application meta-data holds a boolean entry named SSLPinning set
     * to true. A missing bundle, a missing or false entry, or an unknown package name all yield
     * false.
     */
    public static boolean getSSLStatus(Context context){
        ApplicationInfo ai;
        boolean SSLStatus = false;
        try {
            // GET_META_DATA is needed for ai.metaData to be filled in; without the flag the
            // meta-data bundle is not populated.
            ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // The null check comes first because an app with no meta-data entries has a null
            // bundle; Bundle.getBoolean returns false when the key is absent.
            SSLStatus = aBundle != null && aBundle.getBoolean("SSLPinning");
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();

        }
        return SSLStatus;

    }

    /**
     * Returns the hex key for the certificate matching newURL, or null when no prefix matches. The
     * general chain of URL prefixes runs first. The package-specific blocks run after it and
     * overwrite RsaPub when they match, so a package block's result replaces the general one.
     */
    public static String initKey(Context context,String newURL){

            // Stays null when nothing matches. If a later branch throws, the value set by an
            // earlier matching branch is returned instead.
            String RsaPub = null;
            String packageName = context.getPackageName();

            AssetManager assetManager = context.getAssets();
            // A null newURL makes the first startsWith throw NullPointerException, which neither
            // catch block below handles.
            String url = newURL;
            try {
                // A single X.509 factory is shared by all branches below.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // The general chain is an if/else-if, so only the first matching prefix loads a
                // certificate; the order of prefixes matters when one prefix begins another.
                if (url.startsWith("https://alpha.example")) {
                    InputStream caInput = assetManager.open("dev-telrovik-com-cert.pem");
                    // getEncoded returns the whole encoded public-key structure, not only the RSA
                    // modulus. BigInteger with signum 1 reads those bytes as a positive number,
                    // and toString(16) writes it as lowercase hex without leading zeros, e.g.
                    // bytes 0x30 0x82 become "3082".
                    Certificate ca = cf.generateCertificate(caInput); PublicKey key =
                           ca.getPublicKey(); byte[] modulus = key.getEncoded(); BigInteger bigIntModulus =
                           new BigInteger(1, modulus); RsaPub = bigIntModulus.toString(16);

                }else if (url.startsWith("https://bravo.example")) {
                    // Several prefixes here and below load this same asset, so their servers share
                    // one pinned key.
                    InputStream caInput = assetManager.open("telrovik.eu.crt");
                    Certificate ca = cf.generateCertificate(caInput);
                    PublicKey key = ca.getPublicKey();
                    byte[] modulus = key.getEncoded();
                    BigInteger bigIntModulus = new BigInteger(1, modulus);
                    RsaPub = bigIntModulus.toString(16);
                }else if (url.startsWith("https://charlie.example")) {
                    InputStream caInput = assetManager.open("qa-gwr-telrovik-eu-cert.pem");
                    Certificate ca = cf.generateCertificate(caInput);
                    PublicKey key = ca.getPublicKey();
                    byte[] modulus = key.getEncoded();
                    BigInteger bigIntModulus = new BigInteger(1, modulus);
                    RsaPub = bigIntModulus.toString(16);
                }else if (url.startsWith("https://delta.example")) {
                    InputStream caInput = assetManager.open("trial-telrovik-com-cert.pem");
                    Certificate ca = cf.generateCertificate(caInput);
                    PublicKey key = ca.getPublicKey();
                    byte[] modulus = key.getEncoded();
                    BigInteger bigIntModulus = new BigInteger(1, modulus);
                    RsaPub = bigIntModulus.toString(16);
                }else if (url.startsWith("https://echo.example")) {
                    InputStream caInput = assetManager.open("telrovik.eu.crt");
                    Certificate ca = cf.generateCertificate(caInput);
                    PublicKey key = ca.getPublicKey();
                    byte[] modulus = key.getEncoded();
                    BigInteger bigIntModulus = new BigInteger(1, modulus);
                    RsaPub = bigIntModulus.toString(16);
                }else if (url.startsWith("https://foxtrot.example")) {
                    InputStream caInput = assetManager.open("telrovik.eu.crt");
                    Certificate ca = cf.generateCertificate(caInput);
                    PublicKey key = ca.getPublicKey();
                    byte[] modulus = key.getEncoded();
                    BigInteger bigIntModulus = new BigInteger(1, modulus);
                    RsaPub = bigIntModulus.toString(16);
                }

                // The package-specific blocks are separate if statements that run after the
                // general chain, and equalsIgnoreCase makes the package match case-insensitive. At
                // most one block can match, since each tests a different name.
                if (packageName.equalsIgnoreCase("com.telrovik.dong")) {

                    if (url.startsWith("https://golf.example")) {
                        InputStream caInput = assetManager.open("www-minbolig-dongenergy-dk-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://foxtrot.example")) {
                        InputStream caInput = assetManager.open("telrovik.eu.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }
                }



                // Matches only under its own package name; for other packages these prefixes fall
                // through, and initKey returns null unless the general chain matched.
                if (packageName.equalsIgnoreCase("com.telrovik.spausnet")) {
                    if (url.startsWith("https://hotel.example")) {
                        InputStream caInput = assetManager.open("spausnet-dev-telrovik-com-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://india.example")) {
                        InputStream caInput = assetManager.open("myhomeenergy-com-au-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }

                }

                if (packageName.equalsIgnoreCase("com.telrovik.nuon")) {
                    if (url.startsWith("https://juliet.example")) {
                        InputStream caInput = assetManager.open("nuon-telrovik-com-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://kilo.example")) {
                        InputStream caInput = assetManager.open("stage-telrovik-com-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }

                }
                // Three of this block's prefixes load the same asset that several general prefixes
                // use, so those hosts share one key.
                if (packageName.equalsIgnoreCase("com.telrovik.eon")) {
                    if (url.startsWith("https://lima.example")) {
                        InputStream caInput = assetManager.open("qa-gwr-telrovik-eu-cert.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://mike.example")) {
                        InputStream caInput = assetManager.open("telrovik.eu.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://november.example")) {
                        InputStream caInput = assetManager.open("telrovik.eu.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if (url.startsWith("https://oscar.example")) {
                        InputStream caInput = assetManager.open("telrovik.eu.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }
                }

                if (packageName.equalsIgnoreCase("com.telrovik.ecogrid")) {
                    if (url.startsWith("https://papa.example")) {
                        InputStream caInput = assetManager.open("gwr1-ecogridbornholm-dk.pem");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }
                }

                // Two prefixes each load their own asset here; for this package, initLocalKey
                // supplies a further key from a fixed asset.
                if (packageName.equalsIgnoreCase("com.telrovik.tcp")) {
                    if (url.startsWith("https://quebec.example")) {
                        InputStream caInput = assetManager.open("tcp-dev-telrovik-com-cert.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }else if(url.startsWith("https://romeo.example")){
                        InputStream caInput = assetManager.open("tcp-telrovik-com-cert.crt");
                        Certificate ca = cf.generateCertificate(caInput);
                        PublicKey key = ca.getPublicKey();
                        byte[] modulus = key.getEncoded();
                        BigInteger bigIntModulus = new BigInteger(1, modulus);
                        RsaPub = bigIntModulus.toString(16);
                    }

                }
            } catch (CertificateException e) {
                // Parse and asset-open failures are logged and swallowed, so the method returns
                // whatever RsaPub held when the failure happened.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        return RsaPub;
    }

    /**
     * Returns the hex key of the bundled localCertificate.crt asset, but only for one package
     * name. Every other package, and any load or parse failure, yields an empty string rather than
     * the null that initKey uses.
     */
    public static String initLocalKey(Context context)
    {
        AssetManager assetManager;
        String packageName = context.getPackageName();
        String RsaPublic = "";
        if (packageName.equalsIgnoreCase("com.telrovik.tcp"))
        {
            assetManager = context.getAssets();
            try {
                // Uses the same derivation as initKey, so the result can be compared with the keys
                // SSLPinningManager computes.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream caInput = assetManager.open("localCertificate.crt");
                Certificate ca = cf.generateCertificate(caInput);
                PublicKey key = ca.getPublicKey();
                byte[] modulus = key.getEncoded();
                BigInteger bigIntModulus = new BigInteger(1, modulus);
                RsaPublic = bigIntModulus.toString(16);
            }
            catch (CertificateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return RsaPublic;
    }

}
