/*
 * Decrypts hex-encoded text with an eight-round block cipher on 16-bit words, using a 16-byte key
 * that padKey stores. padKey must run before decrypt. decrypt hex-decodes the input and hands it
 * with the key to cryptBlocks, which pads the data to eight-byte blocks, expands the key into 52
 * subkeys, converts them into decryption subkeys, and runs each block through the rounds. mulMod
 * and mulInverse work modulo 65537 with 0 standing for 65536, and the short helpers read and write
 * big-endian.
 */
package unnamed;

public final class BlockCipher {
   /**
    * Set by padKey and read by decrypt. It is null until padKey runs; decrypt then catches the
    * resulting exception and returns an empty string.
    */
   private byte[] key;

   /**
    * Shorter text is right-filled with '0' characters to length 16 and longer text is cut to its
    * first 16, so "abc" becomes "abc" followed by thirteen zeros.
    */
   public final byte[] padKey(String text) {
      int length;
      if ((length = text.length()) < 16) {
         for (int i = 0; i < 16 - length; i++) {
            text = text.concat("0");
         }
      } else {
         text = text.substring(0, 16);
      }

      // The characters are converted with the platform default charset.
      this.key = text.getBytes();
      return this.key;
   }

   public final String decrypt(String hex) {
      String result = "";

      try {
         String plain;
         // Any failure, such as odd-length input or a non-hex digit, is caught below and yields an
         // empty string. On success the last six characters of the decrypted text are dropped.
         int end = (plain = new String(
                 cryptBlocks(this.key, fromHex(hex.getBytes()))
            ))
            .length()
            - 6;
         result = plain.substring(0, end);
      } catch (Exception e) {
         e.printStackTrace();
         return result;
      }

      return result;
   }

   private static int readUnsignedShort(byte[] data, int offset) {
      // The masks stop sign extension, so bytes 0xFF and 0x01 give 65281 rather than a negative
      // value.
      return (data[offset] << 8 & 65280) + (data[offset + 1] & 255);
   }

   private static void writeShort(int value, byte[] data, int offset) {
      // The byte casts drop bits above 16, so callers may pass sums without masking them.
      data[offset] = (byte)(value >>> 8);
      data[offset + 1] = (byte)value;
   }

   // multiplication modulo 65537, where 0 stands for 65536
   private static int mulMod(int a, int b) {
      int result;
      if (a == 0) {
         // Zero stands for 65536, which is -1 modulo 65537, so the product is -b. For a=0 and b=0
         // this gives 65537, which the final mask turns into 1.
         result = 65537 - b;
      } else if (b == 0) {
         result = 65537 - a;
      } else {
         // Both operands are below 65536, so the product can overflow into a negative int. The
         // unsigned shift and the mask still split it into correct 16-bit halves.
         int product = a * b;
         int low = product & '\uffff';
         int high = product >>> 16;
         // Since 65536 ≡ -1 mod 65537, the product is congruent to low - high. When that is
         // negative, adding 1 and then masking equals adding 65537.
         result = low - high + (low < high ? 1 : 0);
      }

      return result & '\uffff';
   }

   // multiplicative inverse modulo 65537 (extended Euclid)
   private static int mulInverse(int x) {
      // 0, standing for 65536 or -1, and 1 are their own inverses.
      if (x < 2) {
         return x;
      } else {
         int t0 = 1;
         // Extended Euclid on 65537 and x, keeping coefficients mod 65536. For x=2 this gives
         // t1=32768 and y=1, so the loop is skipped and 1-32768 masked returns 32769; 2*32769 =
         // 65538 ≡ 1.
         int t1 = 65537 / x;
         int y = 65537 % x;

         while (y != 1) {
            int quotient = x / y;
            x %= y;
            t0 = t0 + t1 * quotient & '\uffff';
            if (x == 1) {
               return t0;
            }

            quotient = y / x;
            y %= x;
            t1 = t1 + t0 * quotient & '\uffff';
         }

         return 1 - t1 & '\uffff';
      }
   }

   private static byte[] padToBlock(byte[] data, int blockSize) {
      int length = data.length;
      // Padding always adds 1 to blockSize bytes, each holding the pad count. Five bytes with
      // blockSize 8 gain three bytes of 3, while eight bytes gain a full block of eight 8s.
      byte padLength = (byte)(blockSize - length % blockSize);
      byte[] padded = new byte[length + padLength];
      System.arraycopy(data, 0, padded, 0, length);

      for (int i = length; i < padded.length; i++) {
         padded[i] = padLength;
      }

      return padded;
   }

   private byte[] cryptBlocks(byte[] keyData, byte[] input) {
      // The 16-byte key grows to 32 bytes here, but only the first 16 are copied into blockKey.
      byte[] paddedKey = padToBlock(keyData, 16);
      byte[] data;
      int length;
      // The output has the padded length, so it also holds the decrypted padding block.
      int blockCount = (length = (data = padToBlock(input, 8)).length) / 8;
      byte[] output = new byte[length];

      for (int block = 0; block < blockCount; block++) {
         byte[] blockKey = new byte[16];
         byte[] cipherBlock = new byte[8];
         System.arraycopy(paddedKey, 0, blockKey, 0, 16);
         System.arraycopy(data, block << 3, cipherBlock, 0, 8);
         byte[] plainBlock = new byte[8];
         byte[] keyBytes = blockKey;
         int[] encKeys = new int[52];
         if (keyBytes.length < 16) {
            byte[] widened = new byte[16];
            System.arraycopy(keyBytes, 0, widened, widened.length - keyBytes.length, keyBytes.length);
            keyBytes = widened;
         }

         // expand the key into 52 16-bit encryption subkeys
         for (int i = 0; i < 8; i++) {
            encKeys[i] = readUnsignedShort(keyBytes, i << 1);
         }

         // Each group of eight subkeys is the previous group's 128 bits rotated left by 25. A
         // subkey joins the low 7 bits of one word with the high 9 bits of the next, and positions
         // 6 and 7 wrap to the start of the previous group.
         for (int i = 8; i < 52; i++) {
            if ((i & 7) < 6) {
               encKeys[i] = ((encKeys[i - 7] & 127) << 9 | encKeys[i - 6] >> 7) & '\uffff';
            } else if ((i & 7) == 6) {
               encKeys[i] = ((encKeys[i - 7] & 127) << 9 | encKeys[i - 14] >> 7) & '\uffff';
            } else {
               encKeys[i] = ((encKeys[i - 15] & 127) << 9 | encKeys[i - 14] >> 7) & '\uffff';
            }
         }

         // derive the decryption subkeys in reverse order
         int dst = 52;
         int src = 0;
         int[] decKeys = new int[52];
         // decKeys is filled from its end. Multiplicative keys become inverses, additive keys
         // become negations mod 65536, and each round's two mixing keys are copied unchanged.
         int inv1 = mulInverse(encKeys[src++]);
         int neg2 = -encKeys[src++] & '\uffff';
         int neg3 = -encKeys[src++] & '\uffff';
         int inv4 = mulInverse(encKeys[src++]);
         decKeys[--dst] = inv4;
         decKeys[--dst] = neg3;
         decKeys[--dst] = neg2;
         decKeys[--dst] = inv1;

         for (int round = 1; round < 8; round++) {
            int mix1 = encKeys[src++];
            int mix2 = encKeys[src++];
            decKeys[--dst] = mix2;
            decKeys[--dst] = mix1;
            inv1 = mulInverse(encKeys[src++]);
            neg2 = -encKeys[src++] & '\uffff';
            neg3 = -encKeys[src++] & '\uffff';
            inv4 = mulInverse(encKeys[src++]);
            // In the inner rounds the two additive keys trade places to match the middle-word swap
            // between rounds. The first and last groups keep their order.
            decKeys[--dst] = inv4;
            decKeys[--dst] = neg2;
            decKeys[--dst] = neg3;
            decKeys[--dst] = inv1;
         }

         int mix1 = encKeys[src++];
         int mix2 = encKeys[src++];
         decKeys[--dst] = mix2;
         decKeys[--dst] = mix1;
         inv1 = mulInverse(encKeys[src++]);
         neg2 = -encKeys[src++] & '\uffff';
         neg3 = -encKeys[src++] & '\uffff';
         inv4 = mulInverse(encKeys[src]);
         decKeys[--dst] = inv4;
         decKeys[--dst] = neg3;
         decKeys[--dst] = neg2;
         decKeys[--dst] = inv1;

         int k = 0;
         int x1 = readUnsignedShort(cipherBlock, 0);
         int x2 = readUnsignedShort(cipherBlock, 2);
         int x3 = readUnsignedShort(cipherBlock, 4);
         int x4 = readUnsignedShort(cipherBlock, 6);

         // Each round mixes the four words through a multiply-add step driven by two keys, then
         // swaps the middle words.
         for (int round = 0; round < 8; round++) {
            int y1 = mulMod(x1, decKeys[k++]);
            int y2 = x2 + decKeys[k++] & '\uffff';
            int y3 = x3 + decKeys[k++] & '\uffff';
            int y4 = mulMod(x4, decKeys[k++]);
            int t1 = y3 ^ y1;
            int t2 = y2 ^ y4;
            int m1 = mulMod(t1, decKeys[k++]);
            int m2 = mulMod(t2 + m1 & '\uffff', decKeys[k++]);
            int m3 = m1 + m2 & '\uffff';
            x1 = y1 ^ m2;
            x4 = y4 ^ m3;
            x2 = m2 ^ y3;
            x3 = m3 ^ y2;
         }

         // Taking x3 before x2 undoes the swap made by the last round.
         writeShort(mulMod(x1, decKeys[k++]), plainBlock, 0);
         writeShort(x3 + decKeys[k++], plainBlock, 2);
         writeShort(x2 + decKeys[k++], plainBlock, 4);
         writeShort(mulMod(x4, decKeys[k]), plainBlock, 6);
         System.arraycopy(plainBlock, 0, output, block << 3, 8);
      }

      return output;
   }

   private static byte[] fromHex(byte[] hex) {
      if (hex.length % 2 != 0) {
         throw new IllegalArgumentException("Length Not Double Num");
      } else {
         byte[] result = new byte[hex.length / 2];

         for (int i = 0; i < hex.length; i += 2) {
            String pair = new String(hex, i, 2);
            // parseInt rejects non-hex digits with NumberFormatException. Values above 127 wrap in
            // the byte cast, so "ff" becomes -1.
            result[i / 2] = (byte)Integer.parseInt(pair, 16);
         }

         return result;
      }
   }
}
