/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule that permutes a 256-byte
 * state, and rc4 XORs its input with the keystream. The state and the x and y indices persist, so
 * successive calls continue one keystream. Decrypting therefore needs a fresh instance with the
 * same key, fed the same byte sequence.
 */
package com.zalvovan.util;

public class RC4 {
    private byte[] state;
    private int x,y;

    public RC4(byte[] key) {
        state = new byte[256];

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        x = 0;
        y = 0;

        int index1 = 0;
        int index2 = 0;

        // A null or empty key is rejected with NullPointerException.
        if (null == key || key.length == 0) {
            throw new NullPointerException();
        }

        for (int i = 0; i < 256; i++) {
            index2 = ((key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;
            byte tmp = state[i];
            state[i] = state[index2];
            state[index2] = tmp;
            index1 = (index1 + 1) % key.length;
        }
    }

    public RC4(String seed) {
        this(seed.getBytes());
    }

    public byte[] rc4(String input) {
        byte[] result = null;

        if (null == input) {
            result = null;
        } else {
            // The string is converted with the platform default charset, so both sides must use
            // the same one.
            result = rc4(input.getBytes());
        }

        return result;
    }

    public byte[] rc4(byte[] input) {
        byte[] result = null;

        if (null == input) {
            result = null;
        } else {
            result = new byte[input.length];
            for (int i = 0; i < input.length; i++) {
                x = ((x + 1) & 0xff);
                y = (((state[x] & 0xff) + y) & 0xff);
                byte tmp = state[x];
                state[x] = state[y];
                state[y] = tmp;
                int xorIndex = ((state[x] & 0xff) + (state[y] & 0xff)) & 0xff;
                result[i] = (byte) (input[i] ^ state[xorIndex]);
            }
        }

        return result;
    }
}
