package org.zalmelor.spark.encryptordecrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;

public class AzdgTest {

	/** AzDG 解密：与 md5(key) 异或，再用交错的随机密钥还原明文 */
	private static String decrypt(String s, String key) throws Exception {
		byte[] tmp = Base64.getUrlDecoder().decode(s);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		byte[] k = hex.toString().getBytes(StandardCharsets.US_ASCII);
		byte[] txt = new byte[tmp.length / 2];
		for (int i = 0; i < tmp.length; i += 2) {
			txt[i / 2] = (byte) (tmp[i + 1] ^ k[(i + 1) % k.length] ^ tmp[i] ^ k[i % k.length]);
		}
		return new String(txt, StandardCharsets.UTF_8);
	}

	@Test
	public void encryptedUnpIsUrlSafeAndDecodesWithTheKey() throws Exception {
		String unp = "wangfang&PASSWORD王芳+/=?";
		String unpParam = Azdg.encrypt(unp, Azdg.key);
		assertTrue(unpParam, unpParam.matches("[A-Za-z0-9_-]+"));
		assertEquals(unp, decrypt(unpParam, Azdg.key));
	}
}
