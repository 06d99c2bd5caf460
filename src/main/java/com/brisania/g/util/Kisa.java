/*
 * Encrypts a string to hex for sending; null input and any cipher error both give "". The 16 ASCII
 * characters of KEY form the 128-bit SEED key.
 */
package com.brisania.g.util;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SEED-128 (KISA) in ECB mode with PKCS7 padding. The result is lowercase hex, so it passes
 * unchanged through form and multipart bodies. The server decrypts with the same key.
 */
public class Kisa {
	public static final String KEY = "brisania.g.seed!";

	public static String encrypt(String plain) {
		if (plain == null)
			return "";
		try {
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
			cipher.init(true, new KeyParameter(KEY.getBytes("US-ASCII")));
			byte[] in = plain.getBytes("UTF-8");
			// getOutputSize allows for padding: 5 UTF-8 bytes give 16 bytes, or 32 hex characters.
			// 16 bytes give 32 bytes, or 64 hex characters, because a full block gets a whole
			// extra padding block.
			byte[] out = new byte[cipher.getOutputSize(in.length)];
			int len = cipher.processBytes(in, 0, in.length, out, 0);
			len += cipher.doFinal(out, len);
			return Hex.toHexString(out, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
