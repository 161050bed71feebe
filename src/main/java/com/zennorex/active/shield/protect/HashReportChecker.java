/*
 * Hashes the APK file of each given app with SHA-256, sends all the digests in one JSON request to
 * the server, and turns the JSON array that comes back into HashScanResult objects. checkHashes
 * drives the flow. It fingerprints each file with the static hexDigest, which chains digest and
 * toHex. It keeps a digest-to-package map so each server answer can be tied back to its app. The
 * context, base URL and device id passed to the constructor are the only state kept between calls.
 */
package com.zennorex.active.shield.protect;

import android.content.Context;

import com.zennorex.workspace.lib.appmodel.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectivityHelper;
import unnamed.HttpResponse;
import unnamed.Logger;
import unnamed.PackageUtils;

public class HashReportChecker {

    private Context context;
    private String baseUrl;
    private String udid;

    public HashReportChecker(Context context, String baseUrl, String udid) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.udid = udid;
    }

    /**
     * Returns an empty list when the server gives no response or no body. An app whose APK path is
     * null, or whose file can't be read, is left out of the request: any Throwable in the loop is
     * caught and printed, and the loop moves on to the next app. JSON errors in the response
     * propagate as JSONException.
     */
    public ArrayList<HashScanResult> checkHashes(List<App> apps, String code) throws IOException, JSONException {

        ArrayList<HashScanResult> scanResultList = new ArrayList<HashScanResult>();


        // The request proof is ConnectivityHelper.createHash over the caller's code, the device id
        // and the fixed suffix, joined in that order.
        String detectHash = ConnectivityHelper.createHash(code + udid + "vt_report");
        // baseUrl is a plain prefix, so it must end with a slash. For example, a base ending in
        // "/api/" gives ".../api/workspace/vt_report".
        String reportUrl = String.format(baseUrl + "workspace/vt_report");
        JSONArray shaJsonArray = new JSONArray();
        // Maps each hex digest to its package name. Two apps with identical APK bytes share one
        // digest: the later app overwrites the earlier in the map, while the digest appears twice
        // in the JSON array.
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < apps.size(); i++) {
            try {
                String apkPath = PackageUtils.getApkPath(this.context, apps.get(i).getPackageName());
                if (apkPath != null) {
                    File f = new File(apkPath);
                    // No close is needed here, because digest closes this stream in its finally
                    // block.
                    InputStream fileInputStream = new FileInputStream(f);

                    String digest = HashReportChecker.hexDigest(fileInputStream, "SHA-256");
                    map.put(digest,apps.get(i).getPackageName());

                    shaJsonArray.put(digest);
                }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
            }

                    JSONObject json = new JSONObject();
                    json.put("udid", udid);
                    json.put("hash", detectHash);
                    // The array goes in as its JSON text inside a string field, not as a nested
                    // array, so the value looks like ["<hex>","<hex>"] with the quotes escaped.
                    json.put("sha", shaJsonArray.toString());

                    HttpResponse httpResponse = ConnectivityHelper.post(reportUrl, json.toString(),
                            ConnectivityHelper.contentType);

                    Logger.log(json.toString());
                    if (null != httpResponse && null != httpResponse.body) {
                        Logger.debug("CheckInHouse", httpResponse.body);
                        JSONArray jArray = new JSONArray(httpResponse.body);

                        // Each element needs a status, since getString throws JSONException when
                        // it is missing. Statuses other than success and error, including
                        // error_limit_reached, add nothing to the list.
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jObject = jArray.getJSONObject(j);
                            if (jObject.getString("status").equalsIgnoreCase("success")) {

                                HashScanResult scanres = new HashScanResult(this);

                                scanres.positive = jObject.getInt("positive");
                                scanres.total = jObject.getInt("total");
                                scanres.sha256 = jObject.getString("sha256");
                                // The lookup is an exact string match, so the server must echo the
                                // same lowercase hex that was sent. A digest that is not in the
                                // map leaves packageName null.
                                scanres.packageName = map.get(scanres.sha256);
                                scanResultList.add(scanres);
                            } else if (jObject.getString("status").equalsIgnoreCase("error_limit_reached")) {


                            }else if (jObject.getString("status").equalsIgnoreCase("error")) {

                                // An error entry still yields a result, with both counts set to 0.
                                HashScanResult scanres = new HashScanResult(this);
                                scanres.positive=0;
                                scanres.total=0;

                                scanres.sha256 = jObject.getString("sha256");
                                scanres.packageName = map.get(scanres.sha256);
                                scanResultList.add(scanres);

                            }
                        }

                    }
                    return scanResultList;

    }

    /**
     * Reads the whole stream through a DigestInputStream, 2048 bytes at a time, and each read
     * updates the digest. The input stream is closed in finally even if a read throws. digest()
     * then returns the hash, 32 bytes for SHA-256.
     */
    public static byte[] digest(InputStream is, String algorithm)
            throws IOException, NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance(algorithm);

        try {
            DigestInputStream digestInputStream = new DigestInputStream(is, messageDigest);
            byte[] buffer = new byte[2048];
            while (digestInputStream.read(buffer) != -1) {
                // Just consume the stream. Stream's read method updates digest
            }
            digestInputStream.close();
        } finally {
            is.close();
        }

        return messageDigest.digest();
    }

    public static String hexDigest(InputStream is, String algorithm)
            throws IOException, NoSuchAlgorithmException {
        byte[] digest = digest(is, algorithm);
        return toHex(digest);
    }

    /**
     * Turns each byte into two lowercase hex characters, so a 32-byte SHA-256 hash becomes 64
     * characters.
     */
    private static String toHex(byte[] digest) {
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // The & 0xFF mask maps the signed byte to 0..255. Without it, byte -1 would give
            // "ffffffff"; with it, the result is "ff".
            String hex = Integer.toHexString(digest[i] & 0xFF);  // convert byte to hex
            // Values below 16 give a single digit, so 10 gives "a", which is padded to "0a".
            if (hex.length() == 1) {
                hash.append('0'); // add leading 0
            }
            hash.append(hex);
        }
        return hash.toString();
    }
}
