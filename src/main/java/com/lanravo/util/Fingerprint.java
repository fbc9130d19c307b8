/*
 * Builds an identity string for the running app's own APK. It joins the CRCs of the asset and dex
 * entries in name order, appends a hash of the signing certificate's public key, and SHA-1 hashes
 * the combination behind a fixed header. Only a missing package or an APK that cannot be opened
 * yields null. Failures inside the checksum or certificate step yield empty parts, and a
 * fingerprint is still produced from whatever remains. The replayBetaEnabled preference gates the
 * debug logging.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanravo.storage.LanravoPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Fingerprint {
  public static final String TAG = "FINGERPRINT";
  private static final String HEADER = "$android$v0$";

  /**
   * Generates a global fingerprint.
   *
   * @param context of application starting FingerPrint generation
   * @return a fingerprint string if it succeeds, null otherwise
   */
  public static String fingerprint(Context context) {
    String rtval = null;
    ZipFile zf;
    String apkName;
    PackageInfo packageInfo;
    PackageManager packageManager;
    try {
      packageManager = context.getPackageManager();
      packageInfo = packageManager.getPackageInfo(context.getPackageName(),
              PackageManager.GET_SIGNATURES);
      // publicSourceDir is the path of the installed APK file, which is then read as a zip
      // archive.
      apkName = packageInfo.applicationInfo.publicSourceDir;

      zf = new ZipFile(apkName);
      LanravoPreferences prefGlobal = LanravoPreferences.instance(context);
      boolean shouldLog = prefGlobal.replayBetaEnabled();
      String checksum = Fingerprint.checksum(zf, shouldLog);
      String publicKey = Fingerprint.certificate(zf);

      // The parts are joined with no separator, e.g. "20-10" plus the certificate's hex hash.
      String print = checksum + publicKey;

      zf.close();

      // Hashes the platform-default-charset bytes of the joined string, giving the header followed
      // by 40 hex characters.
      rtval = Fingerprint.HEADER + Fingerprint.SHA1(print.getBytes());
      if(shouldLog) {
        ContraUtils.log(TAG, "d", "Fingerprint Checksum: " + checksum);
        ContraUtils.log(TAG, "d", "Fingerprint: " + rtval);
      }

    } catch (PackageManager.NameNotFoundException e) {
      rtval = null;
    } catch (IOException e) {
      rtval = null;
    }

    return rtval;
  }

  /**
   * Joins the CRCs of the dex and asset entries in the apk, sorted by name, into a string.
   *
   * @param apk the application's apk
   * @return a checksum string
   */
  private static String checksum(ZipFile apk, Boolean shouldLog) {
    String ret = "";

    try {
      Comparator<ZipEntry> zipEntryCmp = new Comparator<ZipEntry>() {
        @Override
        public int compare(java.util.zip.ZipEntry zipEntry1, java.util.zip.ZipEntry zipEntry2) {
          return zipEntry1.getName().compareTo(zipEntry2.getName());
        }
      };

      Enumeration<? extends ZipEntry> entries = apk.entries();
      ArrayList<java.util.zip.ZipEntry> sortedEntries = new ArrayList<java.util.zip.ZipEntry>();
      while(entries.hasMoreElements()) {
        sortedEntries.add(entries.nextElement());
      }
      // Sorting by entry name makes the result independent of the order of entries in the zip
      // directory.
      Collections.sort(sortedEntries, zipEntryCmp);

      for (ZipEntry ze : sortedEntries) {
        String name = ze.getName();

        // contains rather than startsWith, so "assets/" or ".dex" anywhere in the path matches,
        // e.g. "classes.dex" or "lib/assets/x".
        if( (name.contains("assets/") || name.contains(".dex") )
            && !ze.isDirectory()) {
          final long CRC = ze.getCrc();
          if (shouldLog) {
            ContraUtils.log(TAG, "d", "File: " + ze.getName() + "-" + ze.getCrc());
          }

          // Worked example: classes.dex with CRC 10 and assets/a with CRC 20 sort to "assets/a",
          // "classes.dex", so this builds "-20-10".
          ret += "-" + String.valueOf(CRC);
        }
      }

    } catch (Exception e) {
      ContraUtils.log(TAG, "d", "Could not open file at: " + apk);
      // Any failure discards the partial result instead of returning an incomplete list.
      ret = "";
    }
    // Drops the leading dash, turning "-20-10" into "20-10". An empty result stays empty.
    if(ret.length() > 0) {
      ret = ret.substring(1);
    }

    return ret;
  }

  /**
   * Parses META-INF/CERT.RSA as an X.509 certificate and takes the SHA-1 digest of its encoded
   * public key. SHA1 then hashes that digest again into hex, so the key is hashed twice. Returns
   * "" on any failure.
   */
  private static String certificate(ZipFile apk) {
    String hash = "";
    InputStream in = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X509");
      ZipEntry ze = apk.getEntry("META-INF/CERT.RSA");
      in = apk.getInputStream(ze);

      X509Certificate c = (X509Certificate) cf.generateCertificate(in);
      byte[] keyDigest = MessageDigest.getInstance("SHA1").digest(
              c.getPublicKey().getEncoded());
      hash = SHA1(keyDigest);
    } catch (Exception e) {
      ContraUtils.log("Fingerprint", "e", e, "Could not get certificate");
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          ContraUtils.log("Fingerprint", "e", e, "Could not close stream");
        }
      }
    }

    return hash;
  }


  private static String SHA1(byte[] input) {
    String rtval = "";
    try {
      MessageDigest crypt = MessageDigest.getInstance("SHA1");
      crypt.update(input);
      byte[] data = crypt.digest();
      for (int i = 0; i < data.length; i++) {
        // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so byte 0x0a
        // gives "10a" and then "0a", keeping each byte at two characters.
        rtval += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
      }
    } catch (Exception e) {
      // On failure the method returns whatever hex was built so far, normally "".
      e.printStackTrace();
    }

    return rtval;
  }
}
