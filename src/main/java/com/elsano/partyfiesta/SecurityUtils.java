/*
 * Derives a token by joining a time string and a device string with a fixed salt and hashing the
 * result with MD5.
 */
package com.elsano.partyfiesta;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    private static String stringToMD5(String s) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            md.update(s.getBytes(Charset.forName("UTF-8")));
        } else {
            try {
                md.update(s.getBytes(s));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        byte[] digest = md.digest();
        // Signum 1 keeps the digest non-negative and %032x zero-pads it, so the result is always
        // 32 lowercase hex digits even when leading bytes are zero.
        return String.format("%032x", new BigInteger(1,digest));
    }


    public static String generateToken (String datetime, String device) {
        String token = "";
        try {
            // For inputs X and D the hashed text is "X-/-D-/-TOKEN_SALT-/-app"; if MD5 is
            // unavailable, this unhashed text is returned instead.
            token = datetime + "-/-" + device + "-/-TOKEN_SALT-/-app";
            token = stringToMD5(token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return token;
    }
}
