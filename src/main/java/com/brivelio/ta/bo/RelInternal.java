package com.brivelio.ta.bo;

import java.lang.reflect.Field;

/**
 * This is a class that provides access to selected <code>Rel</code>
 * internal operations, such as performing a reset on a Rel, without
 * making them part of the public Rel interface.
 * 
 *
 */

 
public final class RelInternal
{

	/**
	 * Each method only passes the call on to RelImpl, so those internal operations stay out of the
	 * public Rel interface.
	 */
	public static void resetAndAdd(RelImpl< ? extends BusinessEntity> theRel, Oid relOid)
	{
		theRel.resetAndAdd(relOid);
	}

	public static void resetAndRead(RelImpl< ? extends BusinessEntity> theRel, BusinessEntity ownerBoImpl, 
      boolean resetRelsAdditionsDeletions, boolean readBoesInRel)
	{
		theRel.resetAndRead(ownerBoImpl, resetRelsAdditionsDeletions, readBoesInRel);
	}
    public static void addToDeletions(RelImpl< ? extends BusinessEntity> theRel, TaBusinessEntity businessEntity)
    {
        theRel.addToDeletions(businessEntity);
    }

    /**
     * Passes through to RelImpl so that callers outside it can reach its field helpers.
     */
    public static Field getPrivateField(Class<?> type, String fieldName)
    {
        return RelImpl.getPrivateField(type, fieldName);
    }
    
    public static boolean isSingleFieldObject(Field relField)
    {
        return RelImpl.isSingleFieldObject(relField);

    }
}
