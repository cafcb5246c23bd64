package com.branoro.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * The "Crypto" provider: supplies a SHA1PRNG SecureRandom that is fully deterministic once seeded
 * before the first output, so a seed always derives the same key (see AESUtil.deriveKey).
 */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "SHA1PRNG SecureRandom");
        put("SecureRandom.SHA1PRNG", SHA1PRNG.class.getName());
        put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
    }

    /** SHA-1 based generator: state = SHA1(seed); each block = SHA1(state), then state += block + 1. */
    public static final class SHA1PRNG extends SecureRandomSpi {
        private static final int DIGEST_SIZE = 20;
        private final MessageDigest digest;
        private byte[] state;
        private byte[] remainder;
        private int remCount;

        public SHA1PRNG() {
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            if (state != null) {
                digest.update(state);
            }
            state = digest.digest(seed);
            remCount = 0;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] result) {
            if (state == null) {
                engineSetSeed(new java.security.SecureRandom().generateSeed(DIGEST_SIZE));
            }
            int index = 0;
            byte[] output = remainder;
            int r = remCount;
            if (r > 0) {
                int todo = Math.min(result.length, DIGEST_SIZE - r);
                for (int i = 0; i < todo; i++) {
                    result[i] = output[r];
                    output[r++] = 0;
                }
                remCount += todo;
                index += todo;
            }
            while (index < result.length) {
                digest.update(state);
                output = digest.digest();
                updateState(state, output);
                int todo = Math.min(result.length - index, DIGEST_SIZE);
                for (int i = 0; i < todo; i++) {
                    result[index++] = output[i];
                    output[i] = 0;
                }
                remCount += todo;
            }
            remainder = output;
            remCount %= DIGEST_SIZE;
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new java.security.SecureRandom().generateSeed(numBytes);
        }

        private static void updateState(byte[] state, byte[] output) {
            int last = 1;
            boolean changed = false;
            for (int i = 0; i < state.length; i++) {
                int v = (int) state[i] + (int) output[i] + last;
                byte t = (byte) v;
                changed |= state[i] != t;
                state[i] = t;
                last = v >> 8;
            }
            if (!changed) {
                state[0]++;
            }
        }
    }
}
