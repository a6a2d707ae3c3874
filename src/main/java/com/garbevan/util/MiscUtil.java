/*
 * Static helpers used across the app: hex encoding of digests, UTC time values, dotted version
 * strings turned into comparable integers, JSON serialization of lists, symlink creation through a
 * shell command, asset lookup and hashing. The MD5, SHA-1 and HMAC-SHA1 methods all pass their raw
 * digest bytes through convertByteArrayToHexString, and getVerifier builds its input string before
 * hashing it with getSHA. No state is kept between calls.
 */
package com.garbevan.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.format.Time;

import com.garbevan.JSONSerializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * Miscellaneous toolkit class
 *
 */
public class MiscUtil {

	/*
	 * convert byte array into hexadecimal string
	 */
	public static String convertByteArrayToHexString(byte[] bytes) {
		// Signum 1 makes BigInteger read the bytes as an unsigned positive number, and the width
		// of two digits per byte restores leading zeros, so {0x00, 0x0f} gives "000f" rather than
		// "f".
		return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
	}

	public static Time convertStringToTime(final String str) {
		Time time = new Time("UTC");
		time.parse3339(str);
		return time;
	}

	/**
	 * Packs the parts into one integer so versions can be compared numerically: "2.3.3" gives
	 * 2*10000 + 3*100 + 3 = 20303, and "2.3" gives 20300. Any other number of parts returns -1,
	 * and a non-numeric part throws NumberFormatException.
	 */
	public static int convertStringVersionToInteger(String version) {
		String[] elements = version.split("\\.");
		int result = -1;
		if (elements.length == 3 || elements.length == 2) {
			int major = Integer.parseInt(elements[0]);
			int minor = Integer.parseInt(elements[1]);
			int patch = 0;
			if (elements.length == 3) {
				patch = Integer.parseInt(elements[2]);
			}
			result = major * 10000 + minor * 100 + patch;
		}
		return result;
	}

	public static JSONArray convertToJSONArray(List serializables) {
		JSONArray jsonArray = new JSONArray();
		// The cast is unchecked, so each element must implement JSONSerializable or the loop
		// throws ClassCastException.
		for (JSONSerializable serializable : (List<JSONSerializable>) serializables) {
			jsonArray.put(serializable.toJSONObject());
		}
		return jsonArray;
	}

	public static boolean createSymbolicLink(final String source, final String target) throws IOException, InterruptedException {
		boolean result = false;

		final File srcFile = new File(source);
		if (srcFile.exists()) {
			final File destFile = new File(target);
			// The old target is removed first because "ln -s" fails when the target path already
			// exists.
			if (destFile.exists()) {
				destFile.delete();
			}

			Runtime runtime = Runtime.getRuntime();
			// pass the paths as separate arguments so they are not split on whitespace
			Process process = runtime.exec(new String[] { "ln", "-s", source, target });
			// Blocks until ln exits and counts only exit code 0 as success; a missing source
			// returns false without running anything.
			int code = process.waitFor();
			if (code == 0) {
				result = true;
			}
		}

		return result;
	}

	public static boolean existsInAssetsDirectory(final Context context, final String fileName) {
		boolean exists = false;
        try {
			final AssetManager assets = context.getAssets();
			// Only top-level asset names are listed, so files inside asset subdirectories are
			// never matched; an IOException leaves the result false.
			final String[] files = assets.list("");
			for (final String f : files) {
				if (f.equals(fileName)) {
					exists = true;
					break;
				}
			}
		} catch (IOException e) {
		}

		return exists;
	}

	public static Time getCurrentTime() {
		Time time = new Time("UTC");
		time.setToNow();
		return time;
	}

	public static String getMD5FromFile(final String filename) throws FileNotFoundException {
		String result = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			return result;
		}
		final InputStream is = new DigestInputStream(new FileInputStream(filename), md5);
        try {
            // Reading drives every byte through the DigestInputStream into md5, so the digest is
            // taken only after the stream is exhausted; a read error returns null.
            while (is.read() != -1) {
            }
            is.close();
        } catch (IOException e) {
        	try {
        		is.close();
        	} catch (IOException e2) {
        	}
        	return result;
        }

        byte[] digest = md5.digest();
		result = convertByteArrayToHexString(digest);
    	return result;
	}

	/*
	 * get OS version like "2.3.3" or "2.3", or "0.0.0" if none is found
	 */
	public static String getOSVersion() {
        // Takes the first three-part number in the release string, falling back to a two-part one,
        // so the result suits convertStringVersionToInteger.
        Matcher matcher = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(android.os.Build.VERSION.RELEASE);
        String result = "";
        if (matcher.find()) {
        	result = matcher.group();
        } else {
            matcher = Pattern.compile("\\d+\\.\\d+").matcher(android.os.Build.VERSION.RELEASE);
            if (matcher.find()) {
            	result = matcher.group();
            } else {
            	result = "0.0.0";
            }
        }
		return result;
	}

	public static String getSHA(final String str) {
 		String result = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			return result;
		}
		// getBytes uses the platform default charset, so the hash depends on it for non-ASCII
		// input.
		md.update(str.getBytes());
		byte[] digest = md.digest();
		result = convertByteArrayToHexString(digest);
		return result;
	}

	public static String getSHA1WithSecret(final String str, final String secret) throws InvalidKeyException, NoSuchAlgorithmException {
 		SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);
		byte[] rawHmac = mac.doFinal(str.getBytes());
		return convertByteArrayToHexString(rawHmac);
	}

	public static long getUnixTime() {
        // Divides by 1000.0 and truncates, giving whole seconds.
        return (long)(System.currentTimeMillis() / 1000.0);
	}

	public static String getVerifier(final String deviceId, final String apiSecret, final int unitTime) {
		// The parts are joined with no separator and unitTime in decimal, so "ab", "s" and 12 hash
		// the string "abs12".
		return getSHA(deviceId + apiSecret + unitTime);
	}

}
