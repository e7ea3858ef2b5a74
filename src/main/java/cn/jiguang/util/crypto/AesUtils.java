/*
 * Derives AES keys from a number by picking a formula from its last decimal digit and digesting
 * the result, and uses keys to encrypt and decrypt. The string pair uses AES/CBC with a
 * 16-character key whose bytes also form the IV, with Base64 text; the ECB pair works on raw
 * bytes. encryptPacket keeps a 24-byte header, encrypts the rest with a key from generateKey, and
 * rewrites the first two bytes with the new length and a flag bit.
 */
package cn.jiguang.util.crypto;

import android.util.Base64;

import cn.jiguang.common.NetworkUtils2;
import cn.jiguang.core.account.AccountInfo;
import cn.jiguang.reflect.ReflectUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

  public static String getCurrentKey() {
    return currentKey;
  }

  /**
   * Last key returned by generateKey; empty until that method runs and replaced by each call.
   */
  private static String currentKey = "";
  /**
   * Passed to generateKey when encryptPacket gets key type 0; set through setKeyMode.
   */
  private static int keyMode = 0;

  public static String buildKey(long timeMillis) {
    // The cast applies before the remainder, so the switch sees the last decimal digit of the
    // truncated int: for 1001 that is 1, giving 1001*5 + 1001%88 = 5005 + 33 = 5038, whose decimal
    // text is then digested.
    int start = (int) timeMillis % 10;
    long beforeKey;
    switch (start) {
      case 1:
        beforeKey = timeMillis * 5 + timeMillis % 88;
        break;
      case 2:
        beforeKey = timeMillis * 23 + timeMillis % 15;
        break;
      case 3:
        beforeKey = timeMillis * 3 + timeMillis % 73;
        break;
      case 4:
        beforeKey = timeMillis * 13 + timeMillis % 96;
        break;
      case 5:
        beforeKey = timeMillis * 17 + timeMillis % 49;
        break;
      case 6:
        beforeKey = timeMillis * 7 + timeMillis % 68;
        break;
      case 7:
        beforeKey = timeMillis * 31 + timeMillis % 39;
        break;
      case 8:
        beforeKey = timeMillis * 29 + timeMillis % 41;
        break;
      case 9:
        beforeKey = timeMillis * 37 + timeMillis % 91;
        break;
      default:
        beforeKey = timeMillis * 8 + timeMillis % 74;
        break;
    }
    String key = String.valueOf(beforeKey);
    return NetworkUtils2.digest(key);
  }

  private static byte[] toKeyBytes(String keyString, String charset)
          throws UnsupportedEncodingException {
    // The array is sized by character count, so each character must encode to one byte; a
    // multi-byte UTF-8 character would overrun it and throw.
    byte[] result = new byte[keyString.length()];
    byte[] keyBytes1 = keyString.substring(0, keyString.length() / 2).getBytes(charset);
    byte[] keyBytes2 = keyString.substring(keyString.length() / 2).getBytes(charset);
    System.arraycopy(keyBytes1, 0, result, 0, keyBytes1.length);
    System.arraycopy(keyBytes2, 0, result, keyBytes1.length, keyBytes2.length);
    return result;
  }

  public static String encrypt(String encString) {
    try {
      String appkey = "";
      if (appkey.length() != 16) {
        return null;
      }

      byte[] keybytes = toKeyBytes(appkey, "ASCII");

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      SecretKeySpec key = new SecretKeySpec(keybytes, "AES");
      // The IV comes from the same bytes as the key, so both directions need only the key to
      // agree.
      IvParameterSpec ivParameterSpec = createIv(keybytes);
      cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
      byte[] encrypted = cipher.doFinal(encString.getBytes());
      String result = Base64.encodeToString(encrypted, Base64.NO_WRAP);
      return result;
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * 对加密后的 content 进行解密
   *
   * @param decryptString 加密后的 content
   * @param appkey        用户的 appkey
   *
   * @return 解密后的 content
   */
  public static String decrypt(String decryptString, String appkey) {
    try {
      // Returns null both for a key that is not 16 characters and, through the catch, for bad
      // Base64, a wrong key or bad padding, so callers cannot tell these apart.
      if (appkey == null || appkey.length() != 16) {
        // appkey is null or length != 16
        return null;
      }
      byte[] keybytes = toKeyBytes(appkey, "ASCII");
      byte[] decodeData;
      Cipher cipher;
      SecretKeySpec key;
      IvParameterSpec ivParameterSpec;
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      key = new SecretKeySpec(keybytes, "AES");
      ivParameterSpec = createIv(keybytes);
      cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
      decodeData = Base64.decode(decryptString, Base64.NO_WRAP);
      // Decodes with the platform default charset, matching getBytes() in encrypt.
      String s = new String(cipher.doFinal(decodeData));
      return s;
    } catch (Exception e) {
      return null;
    }
  }

  private static IvParameterSpec createIv(byte[] keyBytes) {
    try {
      IvParameterSpec ivParameterSpec = ReflectUtils.newInstance(IvParameterSpec.class, new Object[]{keyBytes}, new Class[]{byte[].class});
      return ivParameterSpec;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String decryptOrDefault(String decryptString, String defaultValue) {
    try {
      return decrypt(decryptString, "");
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static void setKeyMode(int mode) {
    keyMode = mode;
  }

  public static byte[] encryptEcb(String appKey, byte[] encContent) throws
          UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
          BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    byte[] keyBytes = toKeyBytes(appKey, "utf-8");
    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    // PKCS7 padding rounds up to the next 16-byte block: a 20-byte body becomes 32 bytes and a
    // 32-byte body becomes 48.
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(encContent);
  }

  public static byte[] decryptEcb(String appKey, byte[] decryptContent) throws
          UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
          InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    byte[] keyBytes = toKeyBytes(appKey, "utf-8");
    SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    // With NoPadding the input must be whole 16-byte blocks, and padding added by encryptEcb stays
    // in the returned array.
    Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, key);
    return cipher.doFinal(decryptContent);
  }

  public static byte[] encryptPacket(byte[] packet, int appKeyType) {
    // A packet shorter than 24 bytes makes the body size negative and throws
    // NegativeArraySizeException before the try block.
    int packetLength = packet.length - 24;
    byte[] frameHeader = new byte[24];
    byte[] body = new byte[packetLength];
    System.arraycopy(packet, 0, frameHeader, 0, 24);
    System.arraycopy(packet, 24, body, 0, packetLength);
    String appKey = "";
    // Type 1 keys off the account uid and type 0 off keyMode; both also update currentKey.
    if (appKeyType == 1) {
      appKey = AesUtils.generateKey(AccountInfo.getUid(null));
    } else if (appKeyType == 0) {
      appKey = AesUtils.generateKey(AesUtils.keyMode);
    }

    byte[] encBody = null;
    byte[] encPacket = null;
    try {
      encBody = encryptEcb(appKey, body);
      int length = frameHeader.length + encBody.length;
      encPacket = new byte[length];
      System.arraycopy(frameHeader, 0, encPacket, 0, frameHeader.length);
      System.arraycopy(encBody, 0, encPacket, frameHeader.length, encBody.length);
      // Bytes 0 and 1 take the new total length, high byte first, then bit 7 of byte 0 is set as a
      // flag: a 24-byte header plus 32-byte body gives 56, so 0x00 0x38, and byte 0 becomes 0x80.
      // Lengths from 32768 up share their top bit with the flag.
      encPacket[0] = (byte) ((length >>> 8) & 0xFF);
      encPacket[1] = (byte) (length & 0xFF);
      encPacket[0] |= 0x80;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Null if encryption threw, because encPacket is assigned only after encryptEcb succeeds.
    return encPacket;
  }

  public static int randomInt() {
    Random random = new SecureRandom();
    // Masking keeps the low 24 bits, so the result lies in 0 to 16777215 whatever sign Math.abs
    // returns.
    return Math.abs(random.nextInt()) & 0xFFFFFF;
  }

  private static String generateKey(long uid) {
    String keyString = String.valueOf(uid);
    int keyEnd = 2;
    // At most the last two characters are kept and reduced mod 10, so the last digit picks the
    // formula: uid 123 gives "23", case 3, and 123*3 + 123%73 = 369 + 50 = 419. For uid -5 the
    // text "-5" gives a negative remainder and the default branch.
    if (keyEnd >= keyString.length()) {
      keyEnd = keyString.length();
    }
    String uuidEnd = keyString.substring(keyString.length() - keyEnd, keyString.length());
    long tempKey = 0;
    switch (Integer.parseInt(uuidEnd) % 10) {
      case 1:
        tempKey = uid * 5 + uid % 88;
        break;
      case 2:
        tempKey = uid * 23 + uid % 15;
        break;
      case 3:
        tempKey = uid * 3 + uid % 73;
        break;
      case 4:
        tempKey = uid * 13 + uid % 96;
        break;
      case 5:
        tempKey = uid * 17 + uid % 49;
        break;
      case 6:
        tempKey = uid * 7 + uid % 68;
        break;
      case 7:
        tempKey = uid * 31 + uid % 39;
        break;
      case 8:
        tempKey = uid * 29 + uid % 41;
        break;
      case 9:
        tempKey = uid * 37 + uid % 91;
        break;
      default:
        tempKey = uid * 8 + uid % 74;
        break;
    }

    keyString = String.valueOf(tempKey);
    String key = NetworkUtils2.digest(keyString);
    AesUtils.currentKey = key;
    return key;
  }
}
