package com.brivelio.ta.scripting;

import com.brivelio.ta.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * A Threadsafe Parameterset storage engine.
 * A set of ParameterSets are stored on a Stack.
 * There is one such Stack for every Thread, identified by its name.
 * The method currentStack() allows us to get the CallStack for the Thread we
 * are currently in.
 */

public class CallStack
{

	// our Logger
	static final Logger logger = Logger.getLogger(
			LogUtils.loggerName(CallStack.class.getName()));

	/**
	 * A map that stores all the CallStacks we have for all the currently
	 * active Threads.
	 * Each CallStack is identified by a unique Thread id, as returned by 
	 * Thread.currentThread.getName().
	 */
	private static Map threadStackMap = 
		Collections.synchronizedMap(new HashMap());

		
	/**
	 * The actual Stack we are using.
	 */
	private Stack stack = new Stack();

	
	/**
	 * The position we were at when we last accessed the Stack.
	 * This is used to save the position we were at when we peeked to go down 
	 * the Stack, so that we can go up the stack again by the same amount (i.e 
	 * put the stuff we peeked and hasn't been popped back on the Stack).
	 */
	private int currentPosition = 1;
	
	/**
	 * Our constructor. Package-private to stop us being created in odd
	 * places, public constructor requires a ParameterSet argument.
	 */
	CallStack()
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>CallStack()");
		}	
	}

	/**
	 * Public constructor - pushes the ParameterSet param onto the CallStack
	 * of the current Thread.
	 */
	public CallStack(ParameterSet set)
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>CallStack(" + set + ")");
		}	
		// The new object itself is never pushed to or registered in anything; the set lands on the
		// current Thread's CallStack, which may be a different instance.
		CallStack.currentStack().pushStack(set);
	}	

    /**
     * Does the stack have any elements. This allows us to check that there
     * is anything to pop and prevents an EmptyStackException.
     *
     * @return booleanResult (true unless there are elements on the stack).
     */
	public boolean isEmpty()
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>isEmpty()");
		}
		// Unguarded pop or peek on an empty stack throws EmptyStackException, so callers test this
		// first.
		return stack.empty();
	}

    /**
     * Clear the stack, setting the current Thread back to the very beginning
	 * of its stack. Note we need to get a stack using currentStack first.
     */
	public final void clearStack()
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>removeAllElements()");
		}
		stack.removeAllElements();
	}


    /**
     * Push a ParameterSet onto the top of the stack.
     */
	public final void pushStack( ParameterSet set )
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>pushStack(set=" + set + ")");
		}
		stack.push(set);
	}

	/**
	 * Get the element on top of our stack, without removing it (i.e a
	 * "peek")
	 * @return the element on top of our CallStack
	 */
	public final ParameterSet peekStack()
	{
		// Any plain peek or pop resets the saved depth to the top, so a deep peek's position
		// survives only until the next top access.
		currentPosition = 1;
		ParameterSet ret = (ParameterSet)stack.peek();
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>peekStack( pos=1" + " return=" + ret + ")");
		}
		return ret;
	}

	/**
    *
	* Get the element position down our stack, without removing it (i.e a
    * "peek"). 1st element is top of stack, then next etc etc
    * @param position - # of element to get
	* @return the element on the Stack at specified depth.
	*/
	public final ParameterSet peekStack(int position)
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>peekStack( pos=" + position + ")");
		}
		// Stored before the lookup, so an out-of-range position is still recorded even when get
		// throws.
		currentPosition = position;
		// Position 1 maps to index size-1, the top; with 5 elements, position 3 reads index 2.
		// Position 0 or above size throws ArrayIndexOutOfBoundsException.
		ParameterSet ret = (ParameterSet)stack.get(
			stack.size() - position);
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>peekStack( pos=" + position + " return=" + ret + ")");
		}
		return ret;
	}

    /**
     * Pop the top element off the stack
     * @return the top element on the stack.
     */
	public final ParameterSet popStack()
	{
		currentPosition = 1;
		ParameterSet ret = (ParameterSet)stack.pop();
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>popStack( return=" + ret + ")");
		}
		return ret;
	}

	/**
     * Pop elements off the stack.
     * @param numberToRemove how many elements to remove.
     * @return An array holding the elements removed, from top of stack on
     * down.
     */
	public final ParameterSet[] popStack(int numberToRemove)
	{
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>popStack(numberToRemove=" + numberToRemove + ")");
		}
		ArrayList list = new ArrayList();
		// Pops one at a time, so the array runs top first; asking for more than are held throws
		// EmptyStackException part way, with the earlier pops already lost.
		for (int i = numberToRemove; i > 0; i--)
		{
			list.add((ParameterSet)stack.pop());
		}
		// Reset only after every pop succeeded; a failed pop leaves the old position in place.
		currentPosition = 1;
		ParameterSet[] ret = (ParameterSet[])list.toArray(new ParameterSet[list.size()]);
		if ( logger.isInfoEnabled() )
		{
			logger.info(">>popStack( return= " + ret + ")");
		}
		return ret;
	}

	/**
	 * Get the position within the ParameterSet we were at when we last
	 * accessed it.  The next time we peekStack() the ParameterSet file, or
     * popStack the ParameterSet file, the CallStack would use this number
     * to shuffle down the correct number of positions down (example if we
     * peeked at position 4, after popping the CallStack we'd want to pop 3
     * elements off the CallStack to get to position 4 ( and thus peek back
     * at the ParameterSet we started at).
	 *
	 * @return An int indicating the position down the Stack we were at when we
	 * last peeked at the Stack.
	 */
	public final int currentPosition()
	{
		// Logs unconditionally, unlike the other methods, which check isInfoEnabled first.
		logger.info(">>currentPosition( return=" + currentPosition + ")");
		return currentPosition;
	}
	
	
	/**
	 * Return the CallStack we should use.
     * This first gets the name of the current Thread and creates a CallStack
	 * for this Thread if it has none yet.
	 * @return The CallStack we should use for this Thread.
	 */
	public static CallStack currentStack()
	{
		// Stacks are keyed by Thread name, so two Threads with the same name share one stack, and
		// a renamed Thread gets a fresh one.
		String threadId = Thread.currentThread().getName();
		if (logger.isInfoEnabled())
		{
			logger.info(">>currentStack() threadId=" + threadId);
		}
		// The check and put are two separate calls on the synchronized map, so they do not form
		// one atomic step; entries are never removed, so the map grows with each distinct Thread
		// name.
		if (!threadStackMap.containsKey(threadId))
		{
			threadStackMap.put(
				threadId,
				new CallStack());		
		}

		CallStack ret = (CallStack)threadStackMap.get(threadId);
		
		if (logger.isInfoEnabled())
		{
			logger.info(">>currentStack( return= " + ret + ")");
		}
		return ret;
	}
}
