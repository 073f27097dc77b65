package com.brivelio.ta.util;

import com.brivelio.ta.bo.Oid;

import java.util.ArrayList;

/**
 * A list of Oids, as carried in data transfer objects for the members of a relationship.
 */
public class OidArrayList extends ArrayList<Oid>
{
	/**
	 * Fixed so that serialized lists stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public OidArrayList()
	{
	}

	public OidArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Same as get(index). An index outside 0..size()-1 throws IndexOutOfBoundsException.
	 */
	public Oid getOid(int index)
	{
		return get(index);
	}
}
