package connectiontest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Decrypter {

  // AES-128 key in hex, the one the README's openssl command takes
  public static final String myKey = "9894622b2af2e07c5a22dd54d7b6c5d7";

  public static String decrypt(String strEncrypted) throws Exception {
    // Password is Base64 text of AES/ECB/PKCS5 ciphertext; a bad value throws
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexFormat.of().parseHex(myKey), "AES"));
    return new String(cipher.doFinal(Base64.getDecoder().decode(strEncrypted)), StandardCharsets.UTF_8);
  }
}
