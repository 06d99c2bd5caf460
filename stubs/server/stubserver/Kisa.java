// Part of the stand-in for the app's backend: reads the values the app sends through
// com.brisania.g.util.Kisa.encrypt (SEED, ECB, PKCS7, lowercase hex of the cipher text).
package stubserver;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

public class Kisa {

	private static final byte[] KEY = "brisania.g.seed!".getBytes(StandardCharsets.US_ASCII);

	/** The plain text of a Kisa value, or "" when it is not one. */
	public static String decrypt(String hex) {
		try {
			String h = hex.trim();
			byte[] in = new byte[h.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
			}
			PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SEEDEngine());
			c.init(false, new KeyParameter(KEY));
			byte[] out = new byte[c.getOutputSize(in.length)];
			int n = c.processBytes(in, 0, in.length, out, 0);
			n += c.doFinal(out, n);
			return new String(out, 0, n, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
