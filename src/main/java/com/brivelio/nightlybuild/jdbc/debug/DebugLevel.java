package com.brivelio.nightlybuild.jdbc.debug;

/**
 * How much a statement from {@link StatementFactory} tells about itself.
 */
public enum DebugLevel {
    /** A plain statement of the driver. */
    OFF,
    /** A statement whose toString() shows the SQL with the values bound so far. */
    ON
}
