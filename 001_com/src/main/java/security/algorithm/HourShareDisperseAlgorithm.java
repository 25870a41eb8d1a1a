package security.algorithm;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Spreads callers over the hour: the hour is shared into blockSize equal slots and the input
 * (hashed rounds times with seed and salt) picks one slot. The check passes while the current time
 * is in that slot; otherwise delayMillis says how long until the slot starts.
 */
public class HourShareDisperseAlgorithm implements Algorithm {
    private static final long HOUR_MILLIS = 60L * 60L * 1000L;

    @Override
    public CheckResult process(Params parms) {
        // A blockSize of 0 or below is taken as 1, the whole hour as one slot.
        int blocks = Math.max(1, parms.blockSize);
        // Example: blockSize 4 gives 900000 ms, 15 minutes, per slot. Any remainder at the end of
        // the hour falls into no slot.
        long shareMillis = HOUR_MILLIS / blocks;
        // floorMod keeps the slot in 0..blocks-1, even for a negative hash.
        int slot = (int) Math.floorMod(hash(parms), (long) blocks);
        // The position within the current hour of the epoch clock.
        long inHour = Math.floorMod(System.currentTimeMillis(), HOUR_MILLIS);
        long slotStart = slot * shareMillis;
        if (inHour >= slotStart && inHour < slotStart + shareMillis) {
            return CheckResult.of(true, 0L);
        }
        // Example: the slot starts at 15:00, and it is now 40:00 into the hour. That gives a wait
        // of 35 minutes (2100000 ms).
        return CheckResult.of(false, Math.floorMod(slotStart - inHour, HOUR_MILLIS));
    }

    private static long hash(Params parms) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = (parms.seed + ":" + parms.input + ":" + parms.salt).getBytes(StandardCharsets.UTF_8);
            // At least one round, even when rounds is 0 or below.
            for (int i = 0; i < Math.max(1, parms.rounds); i++) {
                bytes = digest.digest(bytes);
            }
            long value = 0L;
            for (int i = 0; i < Long.BYTES; i++) {
                // The first 8 digest bytes, big-endian, make a signed long.
                value = (value << 8) | (bytes[i] & 0xFF);
            }
            return value;
        } catch (NoSuchAlgorithmException e) {
            // The fallback hashes the input alone, without seed, salt or rounds.
            return String.valueOf(parms.input).hashCode();
        }
    }
}
