package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class BlockCipherTest {

	// independent IDEA (8 rounds, 52 subkeys, one 8-byte block): multiplication mod 65537 with 0 for 65536
	private static int mul(int a, int b) {
		long p = (long) (a == 0 ? 65536 : a) * (b == 0 ? 65536 : b) % 65537;
		return (int) p & 0xFFFF;
	}

	private static int[] encryptionKeys(byte[] key) {
		BigInteger k = new BigInteger(1, key);
		int[] z = new int[52];
		for (int i = 0; i < 52; i++) {   // 8 subkeys per 128-bit key, then the key turns left by 25 bits
			z[i] = k.shiftRight(112 - 16 * (i % 8)).intValue() & 0xFFFF;
			if (i % 8 == 7)
				k = k.shiftLeft(25).or(k.shiftRight(103)).and(BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE));
		}
		return z;
	}

	private static int inv(int x) {
		return x < 2 ? x : BigInteger.valueOf(x).modInverse(BigInteger.valueOf(65537)).intValue() & 0xFFFF;
	}

	private static int[] decryptionKeys(int[] z) {
		int[] d = new int[52];
		for (int r = 0; r <= 8; r++) {
			int e = 48 - 6 * r;  // the output keys of round 8-r
			d[6 * r] = inv(z[e]);
			d[6 * r + 1] = -z[e + (r == 0 || r == 8 ? 1 : 2)] & 0xFFFF;
			d[6 * r + 2] = -z[e + (r == 0 || r == 8 ? 2 : 1)] & 0xFFFF;
			d[6 * r + 3] = inv(z[e + 3]);
			if (r < 8) {
				d[6 * r + 4] = z[e - 2];
				d[6 * r + 5] = z[e - 1];
			}
		}
		return d;
	}

	private static byte[] crypt(int[] z, byte[] in) {
		int x1 = (in[0] & 255) << 8 | in[1] & 255, x2 = (in[2] & 255) << 8 | in[3] & 255;
		int x3 = (in[4] & 255) << 8 | in[5] & 255, x4 = (in[6] & 255) << 8 | in[7] & 255;
		for (int r = 0; r < 8; r++) {
			int k = 6 * r;
			x1 = mul(x1, z[k]);
			x2 = x2 + z[k + 1] & 0xFFFF;
			x3 = x3 + z[k + 2] & 0xFFFF;
			x4 = mul(x4, z[k + 3]);
			int t1 = mul(x1 ^ x3, z[k + 4]);
			int t2 = mul((x2 ^ x4) + t1 & 0xFFFF, z[k + 5]);
			t1 = t1 + t2 & 0xFFFF;
			x1 ^= t2;
			x4 ^= t1;
			int s = x2 ^ t1;
			x2 = x3 ^ t2;
			x3 = s;
		}
		int[] y = { mul(x1, z[48]), x3 + z[49] & 0xFFFF, x2 + z[50] & 0xFFFF, mul(x4, z[51]) };
		byte[] out = new byte[8];
		for (int i = 0; i < 4; i++) {
			out[2 * i] = (byte) (y[i] >> 8);
			out[2 * i + 1] = (byte) y[i];
		}
		return out;
	}

	// The SMS text is hex of IDEA/ECB under the key padded with '0' to 16 chars. decrypt() also decrypts one block
	// more (cryptBlocks pads the block-aligned ciphertext with 8 bytes of 8) and then cuts only 6 chars:
	// what is left of that block stays behind the text.
	@Test
	public void decryptsWhatIdeaEncryptedUnderThePaddedKey() {
		String text = "1#10086,KEY12345";
		int[] z = encryptionKeys("sina000000000000".getBytes());
		StringBuffer hex = new StringBuffer();
		for (int b = 0; b < text.length(); b += 8) {
			byte[] c = crypt(z, text.substring(b, b + 8).getBytes());
			for (int i = 0; i < 8; i++)
				hex.append(Integer.toHexString(c[i] & 255 | 256).substring(1));
		}
		byte[] extra = crypt(decryptionKeys(z), new byte[] { 8, 8, 8, 8, 8, 8, 8, 8 });
		String all = text + new String(extra);

		BlockCipher cipher = new BlockCipher();
		cipher.padKey("sina");
		assertEquals(all.substring(0, all.length() - 6), cipher.decrypt(hex.toString()));
	}

	@Test
	public void keysLongerThan16CharsAreCut() {
		assertEquals("0123456789abcdef", new String(new BlockCipher().padKey("0123456789abcdefXYZ")));
	}
}
