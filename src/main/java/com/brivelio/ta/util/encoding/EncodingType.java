/*
 * Names the content transfer encodings that EncodingUtility passes to MimeUtility, pairing an int
 * code with the encoding string that getString returns. Six shared constants cover uuencode,
 * base64, binary, 7bit, 8bit and quoted-printable.
 */
package com.brivelio.ta.util.encoding;

/**
 * The Encoding Type object.
 *
 */
public class EncodingType {

    private String encoding;
    private int value;
    
    private static final int UUENCODE_TYPE = 0;
    private static final int BASE64_TYPE = 1;
    private static final int BINARY_TYPE = 2;
    private static final int SEVENBIT_TYPE = 3;
    private static final int EIGHTBIT_TYPE = 4;
    private static final int QUOTEDPRINTABLE_TYPE = 5;
    
    public static final EncodingType UUENCODE = new EncodingType(UUENCODE_TYPE, "uuencode");
    public static final EncodingType BASE64 = new EncodingType(BASE64_TYPE, "base64");
    public static final EncodingType BINARY = new EncodingType(BINARY_TYPE, "binary");
    public static final EncodingType SEVENBIT = new EncodingType(SEVENBIT_TYPE, "7bit");
    public static final EncodingType EIGHTBIT = new EncodingType(EIGHTBIT_TYPE, "8bit");
    public static final EncodingType QUOTEDPRINTABLE = new EncodingType(QUOTEDPRINTABLE_TYPE, "quoted-printable");
    
    public EncodingType(int value, String encoding) {
        this.value = value;
        this.encoding = encoding;
    }
    
    @Override
    public int hashCode(){
        // Hashes only the encoding string; objects that equals treats as equal share that string,
        // so they also share a hash.
        return encoding.hashCode();
    }
    
    @Override
    public boolean equals(final Object obj) {
        boolean equals = false;
        // Comparing class names means a subclass instance never equals a base instance, even when
        // the fields match.
        if (obj != null && obj.getClass().getName().equals(this.getClass().getName())) {
            EncodingType that = (EncodingType) obj;
            // Both fields must match, so new EncodingType(9, "base64") is not equal to BASE64.
            equals = that.encoding.equals(this.encoding) && that.value == this.value;
        }
        return equals;           
    }
    
    @Override
    public String toString() {
        return "Class: " + this.getClass().getName() + ", Encoding: " + encoding;
    }
    
    public String getString() {
        return encoding;
    }
    
}
