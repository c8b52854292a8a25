/*
 * Derives DES key material from a digest of one string XORed with a second string, and uses it to
 * encrypt text into Base64, optionally URL-encoded, for log fields. md5 produces the key material,
 * encryptDESBase64 trims it to 8 characters and passes it to encryptDES, and getSign exposes the
 * same digest string directly. Failures in digesting, encoding or encrypting are printed and
 * turned into null, so callers must check for null.
 */
package us.renbenix.bigdata.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BDSigner {

    /**
     * DES加密
     *
     * @return 加密后的base64数据
     */
    private static String encryptDES(String data, byte[] key, byte[] iv) {
        // The IV is used as given; CBC mode needs it to be exactly 8 bytes, the DES block size,
        // otherwise init throws and the method returns null.
        IvParameterSpec ips = new IvParameterSpec(iv);
        SecretKeySpec sks = new SecretKeySpec(key, "DES");
        byte[] ciphertext;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, ips);
            // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
            ciphertext = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Base64.DEFAULT inserts line breaks into long output, which encryptDESBase64 strips
        // afterwards.
        return Base64.encodeToString(ciphertext, Base64.DEFAULT);
    }

    public static String encryptDESBase64(String data, String appSecret,
                                          String deviceId, boolean urlEncode) {
        try {
            String sign = md5(appSecret, deviceId);
            if (sign==null || sign.isEmpty()) {
                return null;
            }

            // The same first 8 characters of the signature serve as both key and IV, so identical
            // inputs always produce identical ciphertext. substring throws if the signature is
            // shorter than 8 characters.
            String tmp = encryptDES(data, sign.substring(0, 8).getBytes("UTF-8"),
                    sign.substring(0, 8).getBytes("UTF-8"));
            if (tmp != null) {
                tmp = tmp.replace("\n", "");
            }

            if (urlEncode && tmp != null) {
                // The one-argument URLEncoder.encode uses the platform default charset; since
                // Base64 output is ASCII, only '+', '/' and '=' change, becoming percent escapes.
                return URLEncoder.encode(tmp);
            }
            return tmp;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 签名：plaintext 的摘要与 key 逐字节异或
     *
     * @return 签名字符串
     */
    public static String getSign(String plaintext, String key) {
        return md5(plaintext, key);
    }

    /**
     * Each digest byte is XORed with a key byte, and the key repeats cyclically: with a 3-byte
     * key, digest byte 4 pairs with key byte 1 (4 % 3). Each result byte is formatted to text and
     * concatenated. A null argument returns null, and a key that encodes to zero bytes makes the
     * modulo divide by zero.
     */
    private static String md5(String mText, String key) {
        if (mText == null || key == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("");
            md.reset();

            byte[] data = md.digest(mText.getBytes("UTF-8"));
            byte[] bKey = key.getBytes("UTF-8");
            for (int i = 0; i < data.length; i++) {
                byte b = (byte) (data[i] ^ bKey[i % bKey.length]);
                sb.append(String.format("", b));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
