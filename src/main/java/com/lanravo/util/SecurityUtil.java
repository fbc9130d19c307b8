/*
 * Verifies SHA-256 RSA signatures on downloaded JavaScript bundles and on theme JSON, and unwraps
 * theme payloads that may be AES-encrypted. A bundle carries its Base64 signature in a fixed-size
 * trailing section. Theme JSON carries "payload" and "signature" string fields, and the signature
 * covers the decrypted payload text. The theme fields are found with regular expressions rather
 * than a JSON parser, so values that contain a quote cannot be matched.
 */
package com.lanravo.util;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    private static final String SIGNATURE = "/*---SIGNATURE---";
    /**
     * The 17-character marker plus one character after it come before the Base64 text.
     */
    private static final int PREAMBLE_SIZE = 18;
    private static final String SHA256WITH_RSA = "SHA256withRSA";
    private static final String RSA = "RSA";
    /**
     * Characters at the very end of the bundle that follow the signature and are left out of it.
     */
    private static final int POSTAMBLE_SIZE = 3;
    /**
     * Minimum length below which a theme string is never treated as encrypted.
     */
    private static final int ENCRYPTION_SIZE = 20;
    /**
     * Length of the trailing bundle section that holds the marker, the signature and the
     * postamble.
     */
    private static final int SIGNATURE_SECTION_SIZE = 370;

    /**
     * Verify the validity of a JS Bundle.
     *
     * @param jsBundleCode JS Bundle code that needs to be verified.
     * @return True if signature is valid, false otherwise.
     */
    public static boolean verifyJsBundleSignature(@NonNull String jsBundleCode) {
        // A bundle needs at least 371 characters so that the trailing section can be cut out with
        // code left before it.
        if (jsBundleCode.length() < Math.max(SIGNATURE_SECTION_SIZE, POSTAMBLE_SIZE) + 1) {
            return false;
        }

        // Example: for a 1000-character bundle this takes characters 630 to 996, and the signed
        // code is characters 0 to 629. The Base64 signature is then the 349 characters after the
        // preamble.
        String potentialSignature = jsBundleCode.substring(jsBundleCode.length() - SIGNATURE_SECTION_SIZE,
                jsBundleCode.length() - POSTAMBLE_SIZE);

        if (!potentialSignature.startsWith(SIGNATURE)) {
            return false;
        }

        String jsCodeMinusSignatureSection = jsBundleCode.substring(0, jsBundleCode.length() - SIGNATURE_SECTION_SIZE);

        String signature = potentialSignature.substring(PREAMBLE_SIZE);
        try {
            byte[] byteSignature = Base64.decode(signature, Base64.DEFAULT);

            Signature signCheck = Signature.getInstance(SHA256WITH_RSA);
            signCheck.initVerify(getPublicKey());
            // The signed bytes are produced with the platform default charset.
            signCheck.update(jsCodeMinusSignatureSection.getBytes());

            return signCheck.verify(byteSignature);
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isEncrypted(@NonNull String themesJsonString) {
        if (themesJsonString.length() < ENCRYPTION_SIZE) {
            return false;
        }
        // Requires the exact text "encrypted":true with no spaces, so a spaced or pretty-printed
        // flag reads as unencrypted.
        Pattern isEncrypted = Pattern.compile("\"encrypted\":true");
        Matcher isEncryptedMatch = isEncrypted.matcher(themesJsonString);
        return (isEncryptedMatch.find());
    }

    @NonNull
    public static String getDecryptedThemeJson(@NonNull String themesJsonString) {
        // Takes the first "payload" string value. The caller must make sure one exists, because
        // group(1) throws when find found nothing.
        Pattern p = Pattern.compile("\"payload\":\"([^\"]+)\"");
        Matcher m = p.matcher(themesJsonString);
        m.find();
        String contentsToUse = m.group(1);

        boolean isEncrypted = isEncrypted(themesJsonString);
        if (isEncrypted) {
            try {
                // The IV and the key are fixed 16-character strings, which selects AES-128 in CBC
                // mode.
                IvParameterSpec iv = new IvParameterSpec("zRJDVqPxb-NJ*N-0".getBytes("UTF-8"));
                SecretKeySpec skeySpec = new SecretKeySpec("cn05e<z)F6F=zLBd".getBytes("UTF-8"), "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

                // The payload is Base64 text of the ciphertext.
                byte[] base64Decoded = Base64.decode(contentsToUse.getBytes(), Base64.DEFAULT);

                byte[] decryption = cipher.doFinal(base64Decoded);
                return new String(decryption, "UTF-8");
            } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                    NoSuchPaddingException | UnsupportedEncodingException | BadPaddingException |
                    IllegalBlockSizeException e) {
                e.printStackTrace();
                // Any decryption failure gives an empty string instead of an exception.
                return "";
            }
        }
        // Unencrypted payloads are returned as the raw matched text, without JSON unescaping.
        return contentsToUse != null ? contentsToUse : "";
    }

    public static boolean verifyThemeJsonSignature(@NonNull String themesJsonString) {
        try {
            // Strings shorter than the bundle signature section are rejected before any parsing.
            if (themesJsonString.length() < SIGNATURE_SECTION_SIZE) {
                return false;
            }

            Pattern p = Pattern.compile("\"payload\":\"([^\"]+)\"");
            Matcher m = p.matcher(themesJsonString);
            if (!m.find()) {
                return false;
            }
            String contentsToUse = m.group(1);

            boolean isEncrypted = isEncrypted(themesJsonString);
            if (isEncrypted) {
                // For encrypted themes the signature is checked against the decrypted plaintext,
                // not the Base64 ciphertext.
                contentsToUse = getDecryptedThemeJson(themesJsonString);
            }

            Pattern signature = Pattern.compile("\"signature\":\"([^\"]+)\"");
            Matcher signatureMatch = signature.matcher(themesJsonString);
            if (!signatureMatch.find()) {
                return false;
            }
            String signatureString = signatureMatch.group(1);

            Signature signCheck = Signature.getInstance(SHA256WITH_RSA);
            signCheck.initVerify(getPublicKey());
            signCheck.update(contentsToUse.getBytes());

            return signCheck.verify(Base64.decode(signatureString.getBytes(), Base64.DEFAULT));

        } catch (NoSuchAlgorithmException | java.security.SignatureException | InvalidKeyException |
                IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Rebuilds the key from embedded Base64 X.509 data on every call; on failure it logs the error
     * and returns null.
     */
    private static RSAPublicKey getPublicKey() {
        RSAPublicKey publicKey = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3UhslzHjt2IR9/2o0zOhI1VnV6yl8EAkYLWio6WeVEFPMM0WvnfT05gve3jA5zNXyIXjjDQBbnhup2LNdRiQcszSfpYxiLWC3iPmQzXn5mdE/OYOneDzrVXYYDHGin7odRQyxfqzGg9+ikQKc2QQBV4JLHmROys9Yo/1AihHZXJ9XBuDX9rzoUyZYwIDyMhGq/6LrQhQ4A7OeQQXuca1BZZIOuiWw0xUTybRFWe0/iW6Yh1irfcpunfIq/dRwpb7pNA6D+Sne8aAYBjOIcsmvztYPxXdEJaQ0q2Pvhx5tq6pJqcF+rbJ5Zly7uOasYHTOv+D+jhNUFO16XkdJ62ljwIDAQAB".getBytes(),
                    Base64.DEFAULT));
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return publicKey;
    }
}
