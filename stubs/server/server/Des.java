/* The stand-in server's side of the registration page's DES fields (the app decrypts them with DesUtil). */
package server;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Des {

    /** DES/ECB with the key derived from the app's personal_key, Base64 without line breaks. */
    static String encrypt(String text) throws Exception {
        Properties p = new Properties();
        p.load(new InputStreamReader(new FileInputStream("src/main/assets/@chinaacc.com.properties"), "UTF-8"));
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(p.getProperty("personal_key").getBytes("UTF-8")), 8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"));
        return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
    }
}
