/*
 * Keeps a client's stack of PageSpace pages, with positions counted from the top starting at 1.
 * Lookups record the position found in currentPosition, and most operations refresh lastAccessed.
 * Pages pushed get sequential ids "P0", "P1" and so on from this stack's counter. popToSavePoint
 * unwinds pages down to the nearest page flagged as a save point.
 */
package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

import org.apache.log4j.Logger;

public class PageStack implements Serializable
{
	static final Logger logger = Logger.getLogger(LogUtils.loggerName(PageStack.class.getName()));

	public PageStack()
	{
		pageStack = new Stack();
	}

	public boolean isEmpty()
	{
		return pageStack.empty();
	}

	public final void clearStack()
	{
		lastAccessed = System.currentTimeMillis();
		pageStack.removeAllElements();
	}

	public final void pushStack(PageSpace ps)
	{
		lastAccessed = System.currentTimeMillis();
		pageStack.push(ps);
		// The id is assigned after the push, in push order.
		ps.setPageID(this);
	}

	public final PageSpace peekStack()
	{
		lastAccessed = System.currentTimeMillis();
		currentPosition = 1;
		return (PageSpace)pageStack.peek();
	}

	public final PageSpace peekStack(int position)
	{
		lastAccessed = System.currentTimeMillis();
		currentPosition = position;
		// Position 1 is the top. For example, with 3 pages, position 2 reads index 1. A position
		// outside 1..size throws from Vector.get.
		return (PageSpace)pageStack.get(pageStack.size() - position);
	}

	public final PageSpace peekStackByUrl(String url)
	{
		PageSpace ps = null;
		boolean found = false;
		lastAccessed = System.currentTimeMillis();
		for(Enumeration e = pageStack.elements(); !found && e.hasMoreElements(); )
		{
			// Enumeration runs from the bottom, so the oldest page with a matching url wins.
			// search then gives its 1-based distance from the top, matching the positions used by
			// peekStack(int).
			ps = (PageSpace)e.nextElement();

			if(ps.getUrl().equals(url))
			{
				found = true;
			}
		}

		if(found)
		{
			currentPosition = pageStack.search(ps);
			return ps;
		}
		else
		{
			return null;
		}
	}

	public final PageSpace peekStackByPageID(String id)
	{
		// A null or blank id returns null without touching lastAccessed.
		if(id == null || id.trim().equals(""))
		{
			return null;
		}

		PageSpace ps = null;
		boolean found = false;
		lastAccessed = System.currentTimeMillis();
		for(Enumeration e = pageStack.elements(); !found && e.hasMoreElements(); )
		{
			ps = (PageSpace)e.nextElement();

			if(ps.getPageID().equals(id))
			{
				found = true;
			}
		}

		if(found)
		{
			currentPosition = pageStack.search(ps);
			return ps;
		}
		else
		{
			return null;
		}
	}

	public final PageSpace popStack()
	{
		lastAccessed = System.currentTimeMillis();
		currentPosition = 1;
		return (PageSpace)pageStack.pop();
	}

	public final PageSpace popToSavePoint()
	{
		PageSpace ps = null;
		boolean foundSavePoint = false;
		int numberToRemove = 0;
		int current = 1;

		// Scans from the top down. For example, with A (a save point), B and C from bottom to top:
		// C and B are skipped and numberToRemove becomes 2. Both are popped and A is returned,
		// with currentPosition reset to 1. If no save point is found, nothing is removed and null
		// is returned.
		while(!foundSavePoint && current <= pageStack.size())
		{
			ps = peekStack(current);
			if(ps.isSavePoint() == true)
			{
				foundSavePoint = true;
			}
			else
			{
				numberToRemove++;
				current++;
			}
		}

		if(foundSavePoint)
		{
			for(int i=numberToRemove; i>0; i--)
			{
				pageStack.pop();
			}

			return peekStack();
		}
		else
		{
			return null;
		}
	}

	public final PageSpace[] popStack(int numberToRemove)
	{
		ArrayList al = new ArrayList();

		lastAccessed = System.currentTimeMillis();
		// Pops are made top first, so the array holds the removed pages in that order. Asking for
		// more pages than the stack holds throws EmptyStackException.
		for(int i=numberToRemove; i>0; i--)
		{
			al.add(pageStack.pop());
		}

		currentPosition = 1;
		return (PageSpace[])al.toArray(new PageSpace[al.size()]);
	}

	public final long getLastAccessedTime()
	{
		return this.lastAccessed;
	}

	public final String getCurrentUrl()
	{
		lastAccessed = System.currentTimeMillis();
		return this.currentUrl;
	}

	public final void setCurrentUrl(String url)
	{
		lastAccessed = System.currentTimeMillis();
		currentUrl = url;
	}

	public final int getCurrentPosition()
	{
		lastAccessed = System.currentTimeMillis();
		return this.currentPosition;
	}

	public String getNextID()
	{
		// Post-increment makes the first id "P0".
		return new String("P"+pageID++);
	}

	private long lastAccessed = System.currentTimeMillis();
	private Stack pageStack = null;
	private String currentUrl = null;
	private int currentPosition = 1;
	private int pageID = 0;
}
