/*
 * Turns an encrypted platform session string back into text. A single instance is built lazily,
 * with a key read from the string resource of the running game, so IF.onCreate must have run
 * before the first getInstance. decrypt splits the Base64-decoded bytes into an IV and ciphertext,
 * then decrypts them.
 */
package org.dalvaria.util;

import android.util.Base64;

import com.fenranix.zle.R;

import org.dalvaria.IF.IF;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the platform session: Base64 of a 16-byte IV followed by the AES/CBC ciphertext, keyed
 * with the string resource security_core_key.
 */
public class SecurityCore {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static SecurityCore instance;
	private final byte[] key;

	private SecurityCore(byte[] key) {
		this.key = key;
	}

	public static synchronized SecurityCore getInstance() {
		if (instance == null) {
			// AES accepts only 16, 24 or 32 key bytes, so the resource's UTF-8 encoding must have
			// one of these lengths or cipher.init throws.
			instance = new SecurityCore(IF.getInstance().getString(R.string.security_core_key).getBytes(UTF_8));
		}
		return instance;
	}

	public String decrypt(String data) throws Exception {
		byte[] raw = Base64.decode(data, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is the first 16 decoded bytes. For example, 48 decoded bytes give an IV from
		// bytes 0 to 15 and 32 bytes of ciphertext, which is two blocks.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(raw, 16)));
		// A wrong key, bad padding or input shorter than 16 bytes throws, and decrypt passes the
		// exception to its caller.
		return new String(cipher.doFinal(raw, 16, raw.length - 16), UTF_8);
	}
}
