package com.brivelio.ta.dto;

import java.util.ArrayList;

/**
 * A list of DataTransferObjects held as the value of a DTO field (e.g. the instances of an enum,
 * the from, order and join fields of a query).
 */
public class DtoArrayList extends ArrayList<DataTransferObject>
{
	private static final long serialVersionUID = 1L;

	public DtoArrayList()
	{
	}

	public DtoArrayList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Typed alias of get; an index outside 0..size()-1 throws IndexOutOfBoundsException.
	 */
	public DataTransferObject getDataTransferObject(int index)
	{
		return get(index);
	}
}
