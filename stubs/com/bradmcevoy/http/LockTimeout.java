// Stand-in for the milton 1.x WebDAV library (not on Maven Central), written from the calls in dms/webdav.
package com.bradmcevoy.http;

/** A lock's time-out in seconds; null seconds means infinite. */
public class LockTimeout {
    private final Long seconds;

    public LockTimeout(Long seconds) {
        this.seconds = seconds;
    }

    public Long getSeconds() {
        return seconds;
    }

    /** Reads a Timeout header such as "Second-120, Infinite": the first value counts; null when absent. */
    public static LockTimeout parseTimeout(String header) {
        if (header == null || header.trim().isEmpty()) {
            return null;
        }
        String first = header.split(",")[0].trim();
        if (first.regionMatches(true, 0, "Second-", 0, 7)) {
            try {
                return new LockTimeout(Long.valueOf(first.substring(7).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return new LockTimeout(null);
    }

    /** The value as written in a Timeout header or a lockdiscovery timeout element. */
    @Override
    public String toString() {
        return seconds == null ? "Infinite" : "Second-" + seconds;
    }
}
