/*
 * Formats collections, maps, properties and arrays into a caller's StringBuffer as indexed entries
 * of the form "[i] value", joined by a separator. Every Collection, Map and Properties overload
 * first turns its input into an Object[] and then passes it to print(StringBuffer, Object[],
 * String), sorting first when asked. Maps and properties contribute their values only, never their
 * keys. Overloads without a separator use the platform line separator and add one more separator
 * at the end. Primitive int and byte arrays have their own loops that always sort a copy, and the
 * workspace methods write into a StringBuilder under a heading indented by tabString.
 */
package com.brivelio.ta.util;

import com.brivelio.ta.bo.Oid;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.common.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/** This is a utility class used to print out the contents of arrays and arraylists.    
 */

public class PrintArrayList 
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(PrintArrayList.class.getName()));

    /**
     * A null collection appends nothing at all. This differs from the Map, Properties and array
     * wrappers, which still append their trailing line separator when the inner call returns
     * early, so a null map gives a lone line break.
     */
    public static void print(StringBuffer sb, Collection collection)
    {
    	if(collection == null)
    	{
    		return;
    	}
    	print(sb, collection.toArray());
    }
    
    public static void print(StringBuffer sb, Collection collection, boolean sort)
    {
    	if(collection == null)
    	{
    		return;
    	}
    	print(sb, collection.toArray(), sort);
    }
    
    public static void print(StringBuffer sb, Collection collection, String separator)
    {
    	if(collection == null)
    	{
    		return;
    	}
    	print(sb, collection.toArray(), separator);
    }
    
    public static void print(StringBuffer sb, Map map)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, map, newLine);
    	sb.append(newLine);
    }
    
    public static void print(StringBuffer sb, Map map, boolean sort)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, map, newLine, sort);
    	sb.append(newLine);
    }
    
    public static void print(StringBuffer sb, Map map, String separator)
    {
    	print(sb, map, separator, false);
    }
    
    public static void print(StringBuffer sb, Map map, String separator, boolean sort)
    {
    	if (map == null)
    	{
    		return;
    	}
    	
    	// Values are collected in the key set's iteration order, so the output follows the map's
    	// own ordering. Keys are not printed, duplicate values each get their own entry, and a
    	// null value prints as "(null)".
    	ArrayList keySet = new ArrayList(map.keySet());
    	ArrayList collection = new ArrayList();
    	int size = keySet.size();
    	for (int i = 0; i < size; i++)
    	{
    		collection.add(map.get(keySet.get(i)));
    	}

    	// Both branches print the same values. The sort branch only adds an in-place sort of the
    	// freshly built value array before printing.
    	if (sort)
    	{
    		print(sb, collection.toArray(), separator, sort);
    	}
    	else
    	{
    		print(sb, collection.toArray(), separator);
    	}
    }
    
    public static void print(StringBuffer sb, Properties props)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, props, newLine);
    	sb.append(newLine);
    }
    public static void print(StringBuffer sb, Properties props, String separator)
    {
    	if(props == null)
    	{
    		return;
    	}	
    	// keySet and get come from Hashtable, so only entries stored directly in props are
    	// printed. Values that props would supply from a defaults Properties object do not appear.
    	ArrayList keySet = new ArrayList(props.keySet());
    	ArrayList collection = new ArrayList();
    	int size = keySet.size();
    	for(int i = 0; i < size; i++)
    	{
    			collection.add(props.get(keySet.get(i)));
    	}
    	
    	print( sb, collection.toArray(), separator);
	}
    
    public static void print(StringBuffer sb, Object[] array, boolean sort)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, array, newLine, sort);
    	sb.append(newLine);
    }
    
    public static void print(StringBuffer sb, Object[] array)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, array, newLine);
    	sb.append(newLine);
    }
    
    public static void print(StringBuffer sb, Object[] array, String separator, boolean sort)
    {
    	if(array == null)
    	{
    		return;
    	}
    	if(sort)
    	{
    		// The sort works in place on the array passed in, so an Object[] caller sees the new
    		// order afterwards. Elements need a mutually comparable natural ordering. Otherwise
    		// Arrays.sort throws ClassCastException, and a null element makes it throw
    		// NullPointerException.
    		Arrays.sort(array);		
    	}
    	
    	print( sb, array, separator);
	}
    
    public static void print(StringBuffer sb, Object[] array, String separator)
    {
    	if(array == null)
    	{
    		return;
    	}
    	int arraySize = array.length;
    	
    	
    	// Example: {"x", null} with ", " gives "[0] x, [1] (null)". An empty array appends
    	// nothing, and the separator is written only between entries.
    	for (int i = 0; i < arraySize; i++)
    	{
    		sb.append("[").append(i).append("] ");
			Object obj = array[i];
			if(obj != null)
			{
    			sb.append(obj);
			}
			else
			{
				sb.append("(null)");
			}
			if(i != arraySize-1)
			{
				sb.append(separator);
			}
		}
	}
    
    public static void print(StringBuffer sb, int[] array)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, array, newLine);
    	sb.append(newLine);
    }
    
    /**
     * Unlike the Object[] version, this always prints a sorted copy of the caller's array, so
     * printed indexes are positions after sorting.
     */
    public static void print(StringBuffer sb, int[] array, String separator)
    {
    	if(array == null)
    	{
    		return;
    	}
    
    	int arraySize = array.length;
    	array = array.clone();
    	Arrays.sort(array);
    	
    	// Indexes count positions after sorting, e.g. {3, 1, 2} with ", " gives "[0] 1, [1] 2, [2]
    	// 3".
    	for (int i = 0; i < arraySize; i++)
    	{
    		sb.append("[").append(i).append("] ").append(array[i]);
			if(i != arraySize-1)
			{
				sb.append(separator);
			}
		}
	}
    
    public static void print(StringBuffer sb, byte[] array)
    {
    	String newLine = System.getProperty ("line.separator");
    	print(sb, array, newLine);
    	sb.append(newLine);
    }
    
    /**
     * Always prints a sorted copy of the caller's byte array, as the int[] version does.
     */
    public static void print(StringBuffer sb, byte[] array, String separator)
    {
    	if(array == null)
    	{
    		return;
    	}
    
    	int arraySize = array.length;
    	array = array.clone();
    	Arrays.sort(array);
    	
    	for (int i = 0; i < arraySize; i++)
    	{
    		// Bytes are signed, so they sort and print as decimals from -128 to 127. For example,
    		// {5, -1} prints "[0] -1" and then "[1] 5".
    		sb.append("[").append(i).append("] ").append(array[i]);
			if(i != arraySize-1)
			{
				sb.append(separator);
			}
		}
	}

    public static void printWorkspaceInfo(StringBuilder sb, int nLevel, String heading, Map<Oid,TaBusinessEntity> entities)
    {
        if(entities == null || entities.size() == 0)
            return;

        // A null or empty map writes nothing, not even the heading. Otherwise the heading sits at
        // nLevel indents and each key one level deeper, followed by a blank line. With nLevel 1,
        // the heading gets 4 spaces and each Oid gets 8.
        String tabStr = PrintArrayList.tabString(nLevel);
        sb.append(tabStr);
        sb.append(heading + TextUtils.LS);
        Iterator itt = entities.keySet().iterator();
        while(itt.hasNext())
        {
            sb.append("    ");
            sb.append(tabStr);
            Oid oid = (Oid)itt.next();
            sb.append(oid.toString());
            sb.append(TextUtils.LS);
        }
        sb.append(TextUtils.LS);
    }

    public static void printWorkspaceMoreInfo(StringBuilder sb, int nLevel, String heading, Map<TaBusinessEntity,TaBusinessEntity> entities)
    {
        if(entities == null || entities.size() == 0)
            return;

        String tabStr = PrintArrayList.tabString(nLevel);
        sb.append(tabStr);
        sb.append(heading + TextUtils.LS);
        Iterator itt = entities.keySet().iterator();
        while(itt.hasNext())
        {
            sb.append("    ");
            sb.append(tabStr);
            // Keys are entities here, and each is printed through its getOid. In both workspace
            // methods the map values are ignored.
            TaBusinessEntity be = (TaBusinessEntity)itt.next();
            sb.append(be.getOid().toString());
            sb.append(TextUtils.LS);
        }
        sb.append(TextUtils.LS);
    }
    public static void printWorkspaceMap(StringBuilder sb, int nLevel, String heading, Map map)
    {
        // map must be non-null here. The map's toString follows the heading directly, with no
        // trailing line separator.
        if(map.size() == 0)
            return;

        String tabStr = PrintArrayList.tabString(nLevel);
        sb.append(tabStr);
        sb.append(heading + TextUtils.LS);
        sb.append(map.toString());

    }

    public static String tabString(int nLevel)
    {
        // Produces four spaces per level, e.g. 2 gives eight spaces and 0 gives "". nLevel must
        // not be negative, because it is also the initial capacity and a negative capacity throws
        // NegativeArraySizeException.
        StringBuffer sb = new StringBuffer(nLevel);
        for(int i = 0; i< nLevel; i++)
        {
            sb.append("    "); //4 spaces
        }
        return sb.toString();
    }

}
