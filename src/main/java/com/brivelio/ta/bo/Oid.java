/*
 * Identifier made of a class id from 0 to 99999, an index id from 0 to 9999999999, and two flags,
 * persistent and entity. toString writes it as two flag letters, a colon, the formatted class id,
 * a colon and the formatted index id, and valueOf parses that shape back. newOid draws index ids
 * from one counter shared by all class ids and guarded by static_lock, and always yields transient
 * oids. equals and compareTo use classId, indexId and persistent but ignore entity; the hash uses
 * only classId and indexId and is cached, so each path that sets those fields recomputes it.
 */
package com.brivelio.ta.bo;

import com.brivelio.ta.common.util.CommonLogUtils;
import com.brivelio.ta.common.util.NumFormatter;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LocalizedRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class Oid
    implements Externalizable, Cloneable, Comparable
{
    private static final Logger LOGGER = 
        Logger.getLogger( CommonLogUtils.loggerName(Oid.class.getName()) );

    //=========================================================================
    // Constant Definitions
    //=========================================================================

    public static final byte CLASSID_LENGTH = 5;        // maximum size of class ID string

    public static final byte INDEXID_LENGTH = 10;        // maximum size of index ID string

    /**
     * 5 class-id digits plus 10 index-id digits plus two flag letters and two colons gives 19,
     * used as the starting StringBuffer capacity in toString.
     */
    public static final byte OID_LENGTH = CLASSID_LENGTH + INDEXID_LENGTH + 4;     // Total size of oid string representation

    public static final int MIN_CLASSID = 0;
    public static final int MAX_CLASSID = 99999; // integer value of CLASSID_LENGTH number of 9 digits

    public static final long MIN_INDEXID = 0;
    public static final long MAX_INDEXID = 9999999999L; // long value of INDEXID_LENGTH number of 9 digits

    //=========================================================================
    // Static Data
    //=========================================================================

    private static final Object static_lock = new int[1];        // used for class locking
    /**
     * Last index id handed out by newOid; since one counter serves every class id, index ids
     * differ across classes until the counter wraps.
     */
    private static long oidCounter = 0;

    //=========================================================================
    // Variables
    //=========================================================================

    int classId;
    /**
     * Cached result of calcHashcode; it must be recomputed whenever classId or indexId is set, as
     * the constructors and readExternal do.
     */
    int hashcode;
    long indexId;

    boolean persistent;
    boolean entity;

    //=========================================================================
    // Constructors
    //=========================================================================

    public Oid()
    {
        // A transient entity oid with class 0 and index 0; both are the range minimums, so no
        // range check is needed.
        classId = 0;
        indexId = 0;
        persistent = false;
        entity = true;
        hashcode = calcHashcode();
    }
    
    public Oid( boolean persistent, boolean entity, int classId, long indexId )
        throws LocalizedRuntimeException
    {
        // The range check runs before any field is set, so a bad classId or indexId produces no
        // object.
        validateRangeOfCandI( classId, indexId );

        this.persistent = persistent;
        this.entity = entity;
        this.classId = classId;
        this.indexId = indexId;
        hashcode = calcHashcode();
    }

    public Oid( String flags, int classId, long indexId )
        throws LocalizedRuntimeException
    {
        // Only the first two characters count: P or p means persistent and any other letter
        // transient; E or e means entity and anything else literal. For example "TL" and "xy" both
        // give a transient literal oid.
        if ((null == flags) || (flags.length() < 2))
            throw new LocalizedRuntimeException( new LocalizedMessage( "BO_CONVERT_OID_INVALID_STRING", flags ) );
        
        this.persistent = ((flags.charAt( 0 ) == 'P') || (flags.charAt( 0 ) == 'p'));
        this.entity = ((flags.charAt( 1 ) == 'E') || (flags.charAt( 1 ) == 'e'));

        validateRangeOfCandI( classId, indexId );

        this.classId = classId;
        this.indexId = indexId;
        hashcode = calcHashcode();
    }

    /**
     * Fields are copied without a range check, and the hash is recomputed from them rather than
     * copied.
     */
    public Oid( Oid oid )
    {
        classId = oid.classId;
        indexId = oid.indexId;
        persistent = oid.persistent;
        entity = oid.entity;
        hashcode = calcHashcode();
    }

    //=========================================================================
    // Interface
    //=========================================================================

    public static Oid newOid( int classId )
        throws LocalizedRuntimeException
    {
        return newOid( classId, true );
    }

    public static Oid newOid( int classId, boolean entity )
        throws LocalizedRuntimeException
    {
        if (LOGGER.isEnabledFor( Level.INFO ))
            LOGGER.info( ">>newOid(int classId=" + classId + ", boolean entity=" + entity + ")" );

        long indexId;
        synchronized (static_lock) {
            // The counter is bumped before use, so the first oid gets index 1; on reaching
            // MAX_INDEXID it drops back to 1, so 9999999999 is never issued and index ids repeat
            // after the wrap.
            oidCounter++;
            if (oidCounter >= MAX_INDEXID)
                oidCounter = 1;
            indexId = oidCounter;
        }

        // New oids always start transient; setPersistent flips that flag later.
        Oid oid = new Oid( false, entity, classId, indexId ); // default is non-persistent

        if (LOGGER.isEnabledFor( Level.INFO ))
            LOGGER.info( ">>newOid(), return=" + oid );

        return oid;
    }

    /**
     * Any failure in the cast or field access, including a null or non-Oid argument, lands in the
     * catch and returns false. Because entity is ignored, PE and PL oids with the same ids are
     * equal.
     */
    public boolean equals( Object obj )
    {
        try {
            Oid oid = (Oid)obj;
            return ((indexId == oid.indexId) &&
                    (classId == oid.classId) &&
                    (persistent == oid.persistent));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public int hashCode()
    {
        return hashcode;
    }

    public int getClassId()
    {
        return classId;
    }

    public long getIndexId()
    {
        return indexId;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public boolean isTransient()
    {
        return (!isPersistent());
    }
    
    public boolean isEntity() {
        return entity;
    }
    
    public boolean isLiteral() {
        return (!isEntity());
    }

    /**
     * The cached hash stays valid because calcHashcode ignores persistent, but equals and
     * compareTo results for this oid change.
     */
    public void setPersistent()
    {
        persistent = true;
    }

    /**
     * Gives the same two letters that begin toString, e.g. "PL" for a persistent literal, a form
     * the String-flags constructor accepts.
     */
    public String getFlags()
    {
        StringBuffer flags = new StringBuffer( 2 );
        
        if (isPersistent())
            flags.append( 'P' );
        else
            flags.append( 'T' );

        if (isEntity())
            flags.append( 'E' );
        else
            flags.append( 'L' );
        
        return flags.toString();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer( OID_LENGTH );

        if (isPersistent())
            sb.append( 'P' );
        else
            sb.append( 'T' );

        if (isEntity())
            sb.append( 'E' );
        else
            sb.append( 'L' );

        sb.append( ':' );
        sb.append( NumFormatter.format( classId, CLASSID_LENGTH ) );
        sb.append( ':' );
        sb.append( NumFormatter.format( indexId, INDEXID_LENGTH ) );

        return sb.toString();
    }
    
    public static Oid valueOf( String oidStr )
        throws LocalizedRuntimeException
    {
        if (LOGGER.isEnabledFor( Level.INFO ))
            LOGGER.info( ">>valueOf(String oidStr=" + oidStr + ")" );

        try {
            StringBuffer sb = new StringBuffer( oidStr );
            
            // Flags must sit at positions 0 and 1 with a colon at 2; a string shorter than three
            // characters, or a null one, throws here or above and is turned into the message in
            // the catch below.
            char colon1 = sb.charAt( 2 );
            
            if (colon1 != ':')
                throw new Exception();
            
            int indexColon2 = oidStr.indexOf( ':', 3 );
            
            if (indexColon2 == -1)
                throw new Exception();
            
            char p = sb.charAt( 0 );
            boolean persistent = ((p == 'P') || (p == 'p'));
            
            char e = sb.charAt( 1 );
            boolean entity = ((e == 'E') || (e == 'e'));
            
            // For "PE:12:345" the class id is the text between index 3 and the second colon, 12,
            // and the index id is everything after it, 345. A third colon makes Long.valueOf fail,
            // and a range error from the constructor is also reported as an invalid string.
            int clsId = Integer.valueOf( sb.substring( 3, indexColon2 ) );
            long id = Long.valueOf( sb.substring( indexColon2 + 1, sb.length() ) );
            return new Oid( persistent, entity, clsId, id );
        }
        catch (Exception e)
        {
            throw new LocalizedRuntimeException( new LocalizedMessage( "BO_CONVERT_OID_INVALID_STRING", oidStr ) );
        }
    }
    
    //=========================================================================
    // Private methods
    //=========================================================================

    private void validateRangeOfCandI( int classId, long indexId )
        throws LocalizedRuntimeException
    {
        // Both bounds are inclusive, so 0 and 99999 are valid class ids and 0 and 9999999999 valid
        // index ids.
        if ((classId > MAX_CLASSID) || (classId < MIN_CLASSID))
            throw new LocalizedRuntimeException( new LocalizedMessage( "BO_SET_BAD_CLASSID", new Integer( classId ) ) );

        if ((indexId > MAX_INDEXID) || (indexId < MIN_INDEXID))
        	throw new LocalizedRuntimeException( new LocalizedMessage( "BO_SET_BAD_INDEXID", new Long( indexId ) ) );
	  	
    }
    
    private int calcHashcode()
    {
        // The cast binds before %, so classId is widened to long, XORed with indexId, cut to its
        // low 32 bits, then reduced mod 1031; results run from -1030 to 1030. Class 3 with index 5
        // gives 3 XOR 5 = 6, hash 6.
        int hcode = (int)(classId ^ indexId) % 1031; // Use a nice prime number near 1K

        if (LOGGER.isEnabledFor(Level.DEBUG))
            LOGGER.debug( "<<calcHashcode(), this=" + this + ", return="+hcode );

        return hcode;
    }

    //=========================================================================
    // Externalizable Interface Methods
    //=========================================================================

    public void writeExternal( ObjectOutput out ) throws IOException
    {
        // The four fields are written in this order and readExternal must read them in the same
        // order; the hash isn't written but recomputed on read.
        out.writeInt( classId );
        out.writeLong( indexId );
        out.writeBoolean( persistent );
        out.writeBoolean( entity );
    }
    /**
     * Values read here skip the range check; the public no-argument constructor supplies the
     * instance that is filled in.
     */
    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        classId = in.readInt();
        indexId = in.readLong();
        persistent = in.readBoolean();
        entity = in.readBoolean();
        hashcode = calcHashcode();
    }

    //=========================================================================
    // Comparable Interface Methods
    //=========================================================================

    // Persistent oids sort first, then by class id, then by index id
    public final int compareTo( Object obj )
    {
        // A non-Oid argument throws ClassCastException and null throws NullPointerException.
        // Ignoring entity keeps compareTo returning 0 exactly when equals returns true.
        Oid objOid = (Oid)obj;
        
        if (persistent && !objOid.persistent)
            return -1;
        if (!persistent && objOid.persistent)
            return 1;
        
        if (classId < objOid.classId)
            return -1;
        if (classId > objOid.classId)
            return 1;
        
        if (indexId < objOid.indexId)
            return -1;
        if (indexId > objOid.indexId)
            return 1;

        return 0;
    }
}
