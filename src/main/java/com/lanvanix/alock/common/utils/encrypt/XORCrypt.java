/*
 * Symmetric byte transform used through IEncrypt: encrypt and decrypt run the same XOR. A new
 * array is always returned, so the input is left unchanged.
 */
package com.lanvanix.alock.common.utils.encrypt;

/**
 * XORs the data with a repeating key; decrypt is the same operation, so the two round-trip.
 * The key bytes are all below 0x10, so ASCII text stays ASCII (and free of NUL) and survives
 * being kept as a String.
 */
public class XORCrypt implements IEncrypt {

    private static final byte[] KEY = {0x7b, 0x32, 0x51, 0x1B, 0x06, 0x2e, 0x22, 0x6f};

    @Override
    public byte[] encrypt(byte[] data) {
        return xor(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return xor(data);
    }

    private static byte[] xor(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: index 9 uses KEY[1], since 9 % 8 is 1. Applying the transform twice
            // gives back each byte, because x ^ k ^ k equals x.
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
