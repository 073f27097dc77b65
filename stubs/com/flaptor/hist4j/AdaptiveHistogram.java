// Stand-in for hist4j's AdaptiveHistogram (com.flaptor.hist4j, not on Maven Central), written from the calls
// in stats/Statistics and servlet/TaServlet.
package com.flaptor.hist4j;

import java.util.Map;
import java.util.TreeMap;

/**
 * A histogram of long values in bounded memory, giving percentiles. Values up to 2048 are counted exactly;
 * larger ones in buckets keeping their 11 highest bits (under 0.1% error). Results are clamped to the
 * smallest and largest value added.
 */
public class AdaptiveHistogram {

    private static final int EXACT_BITS = 11;

    private final TreeMap<Long, Long> counts = new TreeMap<>();
    private long total;
    private long min;
    private long max;

    public AdaptiveHistogram() {
    }

    public synchronized void addValue(long value) {
        long key = value;
        if (value > (1L << EXACT_BITS)) {
            int shift = 64 - Long.numberOfLeadingZeros(value) - EXACT_BITS;
            key = (value >> shift) << shift;
        }
        counts.merge(key, 1L, Long::sum);
        min = total == 0 ? value : Math.min(min, value);
        max = total == 0 ? value : Math.max(max, value);
        total++;
    }

    public synchronized void reset() {
        counts.clear();
        total = 0;
    }

    /** The value below or at which the given percent (0-100) of the values lie (nearest rank); 0 when empty. */
    public synchronized float getValueForPercentile(int percentile) {
        if (total == 0) {
            return 0;
        }
        long rank = Math.max(1, (long) Math.ceil(total * Math.min(Math.max(percentile, 0), 100) / 100.0));
        long seen = 0;
        for (Map.Entry<Long, Long> e : counts.entrySet()) {
            seen += e.getValue();
            if (seen >= rank) {
                long key = e.getKey();
                long width = key > (1L << EXACT_BITS) ? Long.lowestOneBit(key) : 1;
                // the middle of a bucket, kept within the values seen
                return Math.min(max, Math.max(min, key + width / 2));
            }
        }
        return max;
    }
}
