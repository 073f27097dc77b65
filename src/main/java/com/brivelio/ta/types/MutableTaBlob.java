package com.brivelio.ta.types;

import java.sql.Blob;

/**
 * MutableTaBlob extends the java.sql.Blob interface and allows changes to the internal byte array.
 *
 */
public interface MutableTaBlob extends TaBlob, Blob
{

    /**
     * Returns the Blob's internal array
     * @return byte[]
     */
    public byte[] getInternalByteArray();

    /**
     * Sets the Blob's byte array
     * @param byteArray to set
     */
    public void setInternalByteArray(byte[] byteArray);
}
