/*
 * Stand-in for org.mozilla.javascript.PropertyException of old Rhino releases, gone from
 * org.mozilla:rhino 1.7.x (which reports a bad property definition with an EvaluatorException).
 * Only caught by scripting/engines/rhinoextensions/GlobalImporter.
 */
package org.mozilla.javascript;

public class PropertyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PropertyException(String message) {
        super(message);
    }
}
