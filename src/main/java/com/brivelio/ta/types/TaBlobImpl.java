/*
 * Byte-array-backed blob that keeps all of its content in one private array. The constructors copy
 * the source bytes and getByteArray hands out copies, so those paths never share the array with
 * callers. getInternalByteArray and setInternalByteArray share the array directly. setBytes builds
 * a new array and installs it through setInternalByteArray. Equality and hash code are based on
 * array content, so two instances holding the same bytes act as equal map keys.
 */
package com.brivelio.ta.types;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * TaBlobImpl is the TA representation of a java.sql.Blob used in TA BusinessObjects.
 * 
 *
 */
public final class TaBlobImpl implements MutableTaBlob, TaBlob
{

    static final Logger logger = Logger.getLogger(LogUtils.loggerName(
            TaBlobImpl.class.getName()));

    /**
     * Each constructor leaves this non-null, using an empty array rather than null when there is
     * no data.
     */
    private byte[] byteArray;

    public TaBlobImpl()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>TaBlobImpl()");
        }

        // Off we set the byteArray to be empty
        byteArray = new byte[0];
    }

    /**
     * A null argument is treated as an empty array, so length() then returns 0.
     */
    public TaBlobImpl(byte[] byteArray)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>TaBlobImpl(byte[] byteArray=" + byteArray + ")");
        }

        if (byteArray == null)
        {
            byteArray = new byte[0];
        }

        // The clone keeps later changes to the caller's array out of this blob.
        this.byteArray = byteArray.clone();

    }

    public TaBlobImpl(Blob inBlob)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>TaBlobImpl(java.sql.Blob inBlob=" + inBlob + ")");
        }

        // The length is narrowed to int before the read, and the array returned by the driver is
        // cloned, so this blob owns its own copy.
        try
        {
            // Blob positions start at 1. On SQLException the array is left empty.
            this.byteArray = inBlob.getBytes(1, (int) inBlob.length()).clone();
        }
        catch (SQLException se)
        {
            this.byteArray = new byte[0];
            // Log, but ignore
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error("Exception occurred while getting bytes from Blob object. " +
                        "Ignoring exception...", se);
            }
        }

    }

    /**
     * @see com.brivelio.ta.types.TaBlob#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>equals(Object obj=" + obj + ")");
        }

        // The class must match exactly, so another TaBlob implementation with the same bytes
        // compares unequal. The comparison reads the other blob's copied array.
        if (obj != null && obj.getClass().equals(this.getClass()))
        {
            final TaBlob taBlob = (TaBlob) obj;

            return Arrays.equals(this.byteArray, taBlob.getByteArray());
        }

        return false;

    }

    public int hashCode()
    {
        // Content-based to match equals: equal arrays give equal hashes.
        return Arrays.hashCode(this.byteArray);
    }

    /**
     * @see com.brivelio.ta.types.TaBlob#length()
     */
    public long length()
    {

        if (logger.isInfoEnabled())
        {
            logger.info("<<length(), return=" + this.byteArray.length);
        }

        return this.byteArray.length;
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#getBytes(long, int)
     */
    public byte[] getBytes(long pos, int length) throws SQLException
    {
        throw new UnsupportedOperationException(
                "public byte[] getBytes(long pos, int length) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#position(byte[], long)
     */
    public long position(byte[] pattern, long start) throws SQLException
    {
        throw new UnsupportedOperationException(
                "public long position(byte pattern[], long start) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#position(Blob, long)
     */
    public long position(Blob pattern, long start) throws SQLException
    {
        throw new UnsupportedOperationException(
                "public long position(Blob pattern, long start) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#setBytes(long, byte[])
     */
    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        throw new UnsupportedOperationException(
                "public int setBytes(long pos, byte[] bytes) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#setBytes(long, byte[], int, int)
     */
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>setBytes(long pos=" + pos + ", byte[] bytes=" + bytes + ", int offset=" +
                    offset + ", int len=" + len + ")");
        }

        // Convert pos to int and check for errors
        int iPos = (int) pos;
        // pos is used as a zero-based array index. It may equal the current length, which appends
        // at the end, but it may not exceed the length, so no gap can open.
        if (iPos > this.byteArray.length)
        {
            throw new SQLException("iPos (" + iPos + ") > this.byteArray.length (" +
                    this.byteArray.length + ")");

        }

        // The source slice, from offset up to but not including offset+len, must lie within bytes.
        if ((offset + len) > bytes.length)
        {
            throw new SQLException("offset (" + offset + ") + len(" + len + ") > bytes.length (" +
                    bytes.length + ")");
        }

        boolean extend = false;

        // Determine new length of array
        int newLen = this.byteArray.length;
        // The array grows only when the write runs past the end. With 5 existing bytes, pos 4 and
        // len 3 give newLen 7, while pos 1 and len 2 keep the length at 5.
        if ((iPos + len) > newLen)
        {
            extend = true;
            newLen = iPos + len;
        }

        // Create new byteArray to contain each component of new data -
        // [original bytes array up to specified position] + [new data] + [original bytes
        // up to end of bytes array from new data's end]
        int i;
        // Trace for 5 bytes with pos 1, offset 0 and len 2: index 0 is kept, indexes 1 and 2 take
        // bytes[0] and bytes[1], and the third loop copies original indexes 3 and 4. With pos 4
        // and len 3, the third loop starts at 7 and copies nothing.
        byte[] newByteArray = new byte[newLen];

        // [original byteArray up to specified position]
        for (i = 0; i < iPos; i++)
        {
            newByteArray[i] = this.byteArray[i];
        }

        // [new data]
        for (i = 0; i < len; i++)
        {
            newByteArray[i + iPos] = bytes[i + offset];
        }

        // [original bytes from end of new data to end of original array]
        // Note - If we're extending the byteArray, there are no original bytes left to append
        for (i = iPos + len; i < newLen; i++)
        {
            newByteArray[i] = this.byteArray[i];
        }

        if (newByteArray.length != newLen)
        {
            throw new TaException(new StringBuilder().append("TaBlobImpl.setBytes " +
                    "byteArray length mismatch. newByteArray.length=").append(
                    newByteArray.length).append(", ").append("newLen=").append(
                    newLen).toString());
        }

        // The new array is installed without a copy and replaces the old one as a whole.
        this.setInternalByteArray(newByteArray);

        // Returns the total length after the write, e.g. 7 in the extending case above.
        return newLen;
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#setBinaryStream(long)
     */
    public OutputStream setBinaryStream(long pos) throws SQLException
    {
        throw new UnsupportedOperationException(
                "public java.io.OutputStream setBinaryStream(long pos) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#truncate(long)
     */
    public void truncate(long len) throws SQLException
    {
        throw new UnsupportedOperationException("public void truncate(long len) throws SQLException");
    }

    /**
     * @see com.brivelio.ta.types.TaBlob#getByteArray()
     */
    public byte[] getByteArray()
    {
        // Returns a copy, so callers cannot alter this blob through the result; equals also reads
        // the other instance's bytes through this method.
        final byte[] retVal = this.byteArray.clone();
        
        if (logger.isInfoEnabled())
        {
            logger.info("<<getByteArray(), return=" + retVal);
        }

        return retVal;
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#getInternalByteArray()
     */
    public byte[] getInternalByteArray()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("<<getByteArray(), return=" + this.byteArray);
        }

        // Hands out the live array, so writes by the caller change this blob's content and its
        // hash code.
        return this.byteArray;
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#setInternalByteArray(byte[])
     */
    public void setInternalByteArray(byte[] byteArray)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>setInternalByteArray(byte[] byteArray=" + byteArray + ")");
        }
        // Stores the reference as given without copying, so the caller and this blob then share
        // the array.
        this.byteArray = byteArray;
    }

    /**
     * @see java.sql.Blob#getBinaryStream()
     */
    public InputStream getBinaryStream() throws SQLException
    {
        // Streams over a fresh copy, so the stream keeps its content even if the blob is rewritten
        // later.
        return new ByteArrayInputStream(this.getByteArray());
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Shows only the length and never the bytes, e.g. [TaBlobImpl of length=7].
        return new StringBuilder().append("[TaBlobImpl of length=").append(
                this.length()).append("]").toString();
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#free()
     */
    public void free() throws SQLException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> free()");
        }
        // We asume we just set the byteArray to null
        this.byteArray = null;

        if (logger.isInfoEnabled())
        {
            logger.info("<< free()");
        }
    }

    /**
     * @see com.brivelio.ta.types.MutableTaBlob#getBinaryStream(long, long)
     */
    public InputStream getBinaryStream(long pos, long length) throws SQLException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> getBinaryStream(" + pos + ", " + length + ")");
        }

        InputStream is = new ByteArrayInputStream(this.getBytes(pos, (int) length));

        if (logger.isInfoEnabled())
        {
            logger.info("<< getBinaryStream() Return: " + is);
        }

        return is;
    }
}
