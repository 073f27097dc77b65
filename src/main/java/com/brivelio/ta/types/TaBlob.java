package com.brivelio.ta.types;

import java.io.Serializable;

/**
 * TaBlob is the super type for all Blob classes, it extends java.io.Serializable and doesn't force
 * the implementation of any java.sql.Blob methods.
 *
 */
public interface TaBlob extends Serializable
{

    /**
     * Determines whether two Blobs are equal
     * @param obj TaBlob to compare to 
     * @return true if two TaBlobs are equal
     */
    public boolean equals(Object obj);

    /**override hashCode*/
    public int hashCode();

    /**
     * Returns the Blob's size in byte array size.
     * @return length of byte array
     */
    public long length();
    
    /**
     * Returns the Blob's byte array. 
     * @return copy of Blob's byte array
     */
    public byte[] getByteArray();
}
