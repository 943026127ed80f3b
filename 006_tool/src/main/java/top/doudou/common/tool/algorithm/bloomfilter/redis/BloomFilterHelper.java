/*
 * Sizes a Bloom filter from the expected element count and the false-positive rate, and maps each
 * value to its bit positions. It stores no bits itself, so callers apply the offsets to their own
 * bit array. The constructor fixes bitSize and numHashFunctions, and every later offset
 * computation uses both.
 */
package top.doudou.common.tool.algorithm.bloomfilter.redis;

import com.google.common.hash.Funnel;
import com.google.common.hash.Hashing;

/**
 * 本地布隆过滤器助手,按预计元素个数与误判率算出位数与哈希函数个数
 */
public class BloomFilterHelper<T> {

    private final int numHashFunctions;

    private final int bitSize;

    private final Funnel<T> funnel;

    public BloomFilterHelper(Funnel<T> funnel, int expectedInsertions, double fpp) {
        this.funnel = funnel;
        // Example: 1000 insertions at fpp 0.01 give -1000·ln 0.01 / (ln 2)² ≈ 9585 bits, then
        // round(9585 / 1000 · ln 2) = 7 hash functions.
        bitSize = optimalNumOfBits(expectedInsertions, fpp);
        numHashFunctions = optimalNumOfHashFunctions(expectedInsertions, bitSize);
    }

    /**
     * 元素在位数组中的各个偏移量
     */
    public int[] murmurHashOffset(T value) {
        int[] offset = new int[numHashFunctions];
        // One 128-bit Murmur3 hash per value; its first 64 bits are split into two 32-bit halves
        // for double hashing.
        long hash64 = Hashing.murmur3_128().hashObject(value, funnel).asLong();
        int hash1 = (int) hash64;
        int hash2 = (int) (hash64 >>> 32);
        for (int i = 1; i <= numHashFunctions; i++) {
            int nextHash = hash1 + i * hash2;
            if (nextHash < 0) {
                // Bitwise NOT turns any negative sum into a non-negative int, so the remainder
                // below falls between 0 and bitSize − 1.
                nextHash = ~nextHash;
            }
            offset[i - 1] = nextHash % bitSize;
        }
        return offset;
    }

    private int optimalNumOfBits(long n, double p) {
        return (int) (-n * Math.log(p) / (Math.log(2) * Math.log(2)));
    }

    private int optimalNumOfHashFunctions(long n, long m) {
        // Keeps at least one hash function even when the rounded estimate is 0.
        return Math.max(1, (int) Math.round((double) m / n * Math.log(2)));
    }
}
