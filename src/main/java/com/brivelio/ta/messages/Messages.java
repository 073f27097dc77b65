package com.brivelio.ta.messages;

import com.brivelio.ta.session.SessionManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class will store, and remove all messages associated with the session.
 * 
 * 
 */
public class Messages {

	/**
	 * Session attribute that holds the map from message context to message list.
	 */
	public static final String MESSAGES_SESSION_PARAM_NAME = "MESSAGES"; //$NON-NLS-1$
	/**
	 * Key in the per-request context data that holds the context new messages are raised into.
	 */
	public static final String MESSAGES_SESSION_CONTEXT_NAME = "MESSAGE.CONTEXT"; //$NON-NLS-1$
	/**
	 * Used whenever the request has no context set, so messages always have a context key.
	 */
	private static final MessageContext DEFAULT_CONTEXT = new DefaultContext("DEFAULT_CONTEXT"); //$NON-NLS-1$

	// ----------------------------------------------------
	//
	// Begin: Add messages.
	//
	// ----------------------------------------------------

	/**
	 * Raises a message
	 * 
	 * @param message
	 */
	public static void raiseMessage(Message message) {
		// Do not allow null messages
		if (message == null)
			return;

		// This map is a working copy, but its lists are the same objects as in the session, so
		// adding to an existing list takes effect without a save.
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();

		//
		// Get the list of messages for the current context
		//
		MessageContext messageContext = getMessageContext();
		// Raising and lookup both use the same current context, so the message lands under the key
		// that getMessageContext returns.
		MessageList<Message> messageList = messageMap
				.get(messageContext);

		//
		// Associate the message with the message context.
		//
		message.setContext(messageContext);

		//
		// If there is not a list then we will make one and add it to the map.
		//
		if (messageList == null) {
			//
			// Make sure we have a list.
			//
			messageList = new MessageList();
			//
			// Add the list to the map.
			//
			messageMap.put(messageContext, messageList);

			//
			// Save the message map to the session.
			//
			save(messageMap);
		} // If, there is not a current list.

		// Added after save, which is fine because the saved map holds this same list object.
		messageList.add(message);
	}

	/**
	 * Raises all the messages in the set.
	 * 
	 * @param messageSet
	 */
	public static void raiseMessages(Set<Message> messageSet) {
		// don't loop through a null set.
		if (messageSet == null) {
			return;
		}

		Iterator<Message> iterator = messageSet.iterator();
		// Loop through the set of messages and raise each one.
		while (iterator.hasNext()) {
			//
			// Get the next message from the set.
			//
			Message message = iterator.next();

			//
			// Use the single raise message call to do this work.
			//
			raiseMessage(message);
		} // While there are messages to raise.
	}

	/**
	 * Change the context on a message.
	 * 
	 * @param message
	 * @param context
	 */
	public static void updateMessageContext(Message message,
			MessageContext context) {
		//
		// If the message was already associated to a context then we need to
		// remove it from that context.
		//
		if (message != null && context != null && message.getContext() != null) {
			//
			// Get the old context.
			//
			MessageContext contextFromMessage = message.getContext();
			//
			// Get the map from the session
			//
			Map<MessageContext, MessageList<Message>> messagesFromSession = getMessageMap();
			//
			// Get the message list for the current context
			//
			MessageList<Message> messagesForContext = messagesFromSession
					.get(contextFromMessage);
			//
			// If there was a list we will want to remove the message from that
			// list.
			//
			if (messagesForContext != null) {
				messagesForContext.removeMessage(message);
			}

			//
			// Clear out the old context.
			//
			message.setContext(null);

			//
			// Save the message list back to the session.
			//
			save(messagesFromSession);
		}

		// Runs after any removal from the old context, so raiseMessage below cannot leave the
		// message under two contexts when it had one before. The request's context is switched
		// only for the raise and then restored; callers' later raises keep their own context.
		if (message != null && context != null) {
			//
			// Remember the context that we were in before we saved this message
			// to
			// the new context.
			//
			MessageContext oldMessageContext = getMessageContext();
			//
			// Set the new message context
			//
			setMessageContext(context);
			//
			// Now Re-save the message do this to make sure that this message is
			// associated to the new context. (The old one was cleared out.)
			//
			raiseMessage(message);

			//
			// Reset back to the old message context
			//
			setMessageContext(oldMessageContext);
		}
	}

	// ----------------------------------------------------
	//
	// End: Add a message.
	//
	// ----------------------------------------------------

	// ----------------------------------------------------
	//
	// Begin: Retrieve messages.
	//
	// ----------------------------------------------------

	/**
	 * Retrieve all the information messages. This method will return a copy of
	 * the current messages. It will filter the messages by the
	 * MessageSeverity.INFO values. So the message list returned will only
	 * contain information messages.
	 * 
	 * @return the copy of the information messages.
	 */
	public static MessageList<Message> getInfoMessages(MessageContext context) {
		MessageList<Message> messageList = copyMessageList(context);
		messageList.filterSeverity(MessageSeverity.INFO);
		return messageList;
	}

	/**
	 * Retrieve all the error messages. This method will return a copy of the
	 * current messages. It will filter the messages by the MessageSeverity.ERROR
	 * values. So the message list returned will only contain error messages.
	 * 
	 * @return the copy of the error messages.
	 */
	public static MessageList<Message> getErrorMessages(MessageContext context) {
		MessageList<Message> messageList = copyMessageList(context);
		messageList.filterSeverity(MessageSeverity.ERROR);
		return messageList;
	}

	/**
	 * Removes duplicate error messages in one context and returns the remaining errors. Two errors
	 * are duplicates when they share a validation type and a lower-cased attribute name. Messages
	 * with no validation type, or without exactly one reference, or with no attribute name are
	 * never removed.
	 */
	public static MessageList<Message> removeDuplicateErrorMessagesByValidationType(
			MessageContext messageContext) {
		// Get the list of errors
		MessageList<Message> errorMessages = getErrorMessages(messageContext);

		// If there are no errors, there is nothing to clean up
		if (errorMessages.size() == 0) {
			return new MessageList<Message>();
		}

		TreeMap<String, Message> mapOfErrorMessages = new TreeMap<String, Message>();
		MessageList<Message> duplicateErrorMessages = new MessageList<Message>();

		// Put the errors with a validation type into the Map using the validation type as the key
		for (Message errorMessage : errorMessages.getMessages()) {
			// Ignore messages where a validation type does not exist.
			if (errorMessage.getValidationType() == null
					|| errorMessage.getValidationType().isEmpty()) {
				continue;
			}

			// Get the MessageReference object from the Message
			MessageReference[] messageReferencesArray = errorMessage
					.getMessageReferences();

			// There should only be one message reference
			// Messages without exactly one message reference are skipped
			if (messageReferencesArray == null
					|| messageReferencesArray.length == 0) {
				continue;
			}
			if (messageReferencesArray.length > 1) {
				continue;
			}

			// Obtain the element / bo attribute name on the MessageReference so that it can be used as the
			// key for the map
			// If there is no element / bo attribute name, there isn't any point in adding it to the
			// map.

			String boAttributeName = null;
			// Any reference that is not a BeanMessageReference is cast to EntityMessageReference.
			if (messageReferencesArray[0] instanceof BeanMessageReference) {
				BeanMessageReference beanMessage = (BeanMessageReference) messageReferencesArray[0];
				boAttributeName = beanMessage.getBoAttributeName();
			} else {
				EntityMessageReference entityMessageReference = (EntityMessageReference) messageReferencesArray[0];
				boAttributeName = entityMessageReference.getElement();
			}

			// If there is no bo attribute name, there is no point in adding it to the map
			// since it can't be used as a key
			if (boAttributeName == null) {
				continue;
			}

			// Example: attribute "FirstName" with validation type "REQUIRED" gives the key
			// "firstname:REQUIRED", so attribute names differing only in case collide.
			String mapKey = boAttributeName.toLowerCase() + ":" + errorMessage.getValidationType(); //$NON-NLS-1$

			// If map already contains an error message for the map key
			if (mapOfErrorMessages.containsKey(mapKey)) {
				// The current error message is from a bean message reference
				// and the error message already in the map is from an entity message reference
				if ((messageReferencesArray[0] instanceof BeanMessageReference)
						&& (mapOfErrorMessages.get(mapKey)
								.getMessageReferences()[0] instanceof EntityMessageReference)) {
					// Add the existing error message to the duplicate error list
					duplicateErrorMessages.add(mapOfErrorMessages.get(mapKey));
					// Remove the existing message from the map
					mapOfErrorMessages.remove(mapKey);
					// Add the current error message to the map
					mapOfErrorMessages.put(mapKey, errorMessage);
				}
				// Add the current error to the duplicate list
				else if ((messageReferencesArray[0] instanceof EntityMessageReference)
						&& (mapOfErrorMessages.get(mapKey)
								.getMessageReferences()[0] instanceof BeanMessageReference)) {
					// The entity-based message loses to the bean-based one already kept.
					duplicateErrorMessages.add(errorMessage);
				}
				// Otherwise replace the existing message in the map
				else {
					mapOfErrorMessages.put(mapKey, errorMessage);
				}
			} else {
				mapOfErrorMessages.put(mapKey, errorMessage);
			}
		}

		// Created temporarily used map now released
		mapOfErrorMessages = null;

		// For every error marked as a duplicate, clear it from being available in the
		// session messages.
		for (Message errorMessage : duplicateErrorMessages.getMessages()) {
			// Only messages collected as duplicates are removed from the session; the context's
			// other errors stay.
			Messages.clearMessage(errorMessage, messageContext);
		}

		// Return the list of error messages that now have no duplicates.

		return getErrorMessages(messageContext);

	}

	/**
	 * Retrieve all the warn messages. This method will return a copy of the
	 * current messages. It will filter the messages by the MessageSeverity.WARN
	 * values. So the message list returned will only contain warn messages.
	 * 
	 * @return the copy of the warning messages.
	 */
	public static MessageList<Message> getWarnMessages(MessageContext context) {
		MessageList<Message> messageList = copyMessageList(context);
		messageList.filterSeverity(MessageSeverity.WARN);
		return messageList;
	}

	public static MessageList<Message> getInfoMessages() {
		MessageList<Message> messageList = copyMessageList();
		messageList.filterSeverity(MessageSeverity.INFO);
		return messageList;
	}

	public static MessageList<Message> getErrorMessages() {
		MessageList<Message> messageList = copyMessageList();
		messageList.filterSeverity(MessageSeverity.ERROR);
		return messageList;
	}

	public static MessageList<Message> getWarnMessages() {
		MessageList<Message> messageList = copyMessageList();
		messageList.filterSeverity(MessageSeverity.WARN);
		return messageList;
	}

	public static MessageList<Message> getDeferredMessages() {
		MessageList<Message> messageList = copyMessageList();
		messageList.filterSeverity(MessageSeverity.DEFERRED);
		return messageList;
	}

	public static MessageList<Message> getDeferredMessages(MessageContext context) {
		MessageList<Message> messageList = copyMessageList(context);
		messageList.filterSeverity(MessageSeverity.DEFERRED);
		return messageList;
	}

	public static MessageList<Message> getMessages(MessageContext context) {
		return copyMessageList(context);
	}

	/**
	 * Retrieves a coppy of the messages.
	 * 
	 * @return The copy of the messages.
	 */
	public static Map<MessageContext, MessageList<Message>> getMessages() {
		// New map and new lists, so callers may change the result without touching the session.
		Map<MessageContext, MessageList<Message>> coppyOfMap = new HashMap<MessageContext, MessageList<Message>>();
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();

		// Create the coppy of the map.
		for (MessageContext messageContext : messageMap.keySet()) {
			// Copy the list for the context.
			MessageList<Message> messageList = messageMap.get(messageContext);
			// Save the copy into the map under the same context.
			coppyOfMap.put(messageContext, messageList.createCopy());
		}

		return coppyOfMap;
	}

	/**
	 * Works on the session map itself, so the removal persists; a null or unknown context changes
	 * nothing.
	 */
	public static void clearMessages(MessageContext context) {

		Map<MessageContext, MessageList<Message>> messagesFromSession = getMessagesFromSession();

		messagesFromSession.remove(context);
	}

	/**
	 * Clears messages from all contexts with the specified severity.
	 * 
	 * @param severity
	 *            - The severity of messages to clear.
	 */
	public static void clearMessages(MessageSeverity severity) {
		// Iterates the working copy's keys. The nested call removes empty contexts only from the
		// session map, so this loop sees no concurrent modification.
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();
		for (MessageContext context : messageMap.keySet()) {
			clearMessages(context, severity);
		}
	}

	/**
	 * I clear out a specific message from the messages collection. If
	 * necessary, I will search the collection of contexts and remove the
	 * message from each one.
	 * 
	 * @param message
	 *            The message to remove.
	 */
	public static void clearMessage(Message message) {

		// Get the messages map from the session.
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();

		// The list of messages in the current context.
		MessageList<Message> messageList = null;

		// Go through and clear out the message from all possible contexts.
		for (MessageContext context : messageMap.keySet()) {
			// Matches against every context, so the message is removed even if its own context
			// field is out of date.
			messageList = messageMap.get(context);

			// If there is a list for the context then search for the message in
			// that list.
			if (messageList != null) {
				messageList.removeMessage(message);

			}
		}

		//
		// Now clean out all the empty contexts.
		//
		clearEmptyContexts();
	}

	/**
	 * I clear out a specific message from the messages collection.
	 * 
	 * @param message
	 *            The message to remove.
	 * @param messageContext
	 *            The context to clear the message from.
	 */
	public static void clearMessage(Message message, MessageContext messageContext) {

		// Get the messages map from the session.
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();

		// Lookup the list in the map.
		MessageList<Message> messageList = messageMap.get(messageContext);

		//
		// If there is no list, there is nothing to remove.
		//
		if (messageList == null) {
			// We won't create an empty list.
			return;
		} // If, there is no list.

		// Remove the message.
		messageList.removeMessage(message);

		//
		// Now clean out all the empty contexts.
		//
		clearEmptyContexts();
	}

	/**
	 * Clear messages based upon severity and context.
	 * 
	 * @param context
	 * @param severity
	 */
	public static void clearMessages(MessageContext context,
			MessageSeverity severity) {

		//
		// Get the messages from the session.
		//
		Map<MessageContext, MessageList<Message>> messageMap = getMessageMap();

		//
		// Get the list of messages for the context.
		//
		MessageList<Message> messageList = messageMap.get(context);

		// If there is a list, clear the messages
		if (messageList != null)
			messageList.removeSeverity(severity);

		//
		// Now clean out all the empty contexts.
		//
		clearEmptyContexts();
	}

	/**
	 * Uses the session map directly so empty or null lists are dropped for good. The removal goes
	 * through the iterator to avoid a ConcurrentModificationException.
	 */
	public static void clearEmptyContexts() {
		//
		// First retrieve the messages.
		//
		Map<MessageContext, MessageList<Message>> messagesFromSession = getMessagesFromSession();

		//
		// Now loop through the messages and clean out all the empty message
		// lists.
		//
		for (Iterator<MessageContext> contextIterator = messagesFromSession
				.keySet().iterator(); contextIterator.hasNext();) {
			MessageContext context = contextIterator.next();
			if (messagesFromSession.get(context) == null
					|| messagesFromSession.get(context).isEmpty()) {
				contextIterator.remove();
			}
		}
	}

	/**
	 * Never returns null: an unknown context yields an empty list, and a known one yields a copy.
	 */
	private static MessageList<Message> copyMessageList(
			MessageContext context) {
		MessageList<Message> messageList = getMessageMap()
				.get(context);

		MessageList<Message> messageListToReturn = null;

		if (messageList == null) {
			messageListToReturn = new MessageList<Message>();
		} else {
			messageListToReturn = messageList.createCopy();
		}

		return messageListToReturn;
	}

	/**
	 * Merges copies from all contexts; the order follows the HashMap key order and is not fixed.
	 */
	private static MessageList<Message> copyMessageList() {
		MessageList<Message> messageList = new MessageList<Message>();

		Set<MessageContext> allContexts = getAllContexts();

		for (MessageContext messageContext : allContexts) {
			messageList.addAll(copyMessageList(messageContext));
		}

		return messageList;
	}

	/**
	 * Keys of a working copy, so removing from this set does not change the session.
	 */
	public static Set<MessageContext> getAllContexts() {
		return getMessageMap().keySet();
	}

	// ----------------------------------------------------
	//
	// End: Retrieve messages.
	//
	// ----------------------------------------------------

	// ----------------------------------------------------
	//
	// Begin: Message context methods.
	//
	// ----------------------------------------------------
	public static MessageContext getMessageContext() {

		//
		// Retrieve the message context from the request context data.
		//
		MessageContext messageContext = (MessageContext) SessionManager.getInstance()
				.getTaRequestContext().getContextData()
				.get(MESSAGES_SESSION_CONTEXT_NAME);

		// The context is per request, so each request starts in the default context unless set.
		if (messageContext == null) {
			messageContext = DEFAULT_CONTEXT;
		}

		return messageContext;
	}

	/**
	 * Passing null makes getMessageContext fall back to the default context.
	 */
	public static void setMessageContext(MessageContext context) {
		SessionManager.getInstance().getTaRequestContext().getContextData()
				.put(MESSAGES_SESSION_CONTEXT_NAME, context);
	}

	// ----------------------------------------------------
	//
	// End: Message context methods.
	//
	// ----------------------------------------------------

	// ----------------------------------------------------
	//
	// Begin: Save / Retrieve messages.
	//
	// ----------------------------------------------------

	private static void save(Map<MessageContext, MessageList<Message>> messageMap) {
		// Replaces the session attribute with the working copy, which then becomes the stored map.
		saveMessagesToSession(messageMap);
	}

	/**
	 * Returns a new HashMap over the session's lists, with null lists replaced by empty ones.
	 * Adding or removing keys here needs save to reach the session; changing a list does not.
	 */
	@SuppressWarnings("unchecked")
	private static Map<MessageContext, MessageList<Message>> getMessageMap() {

		Map<MessageContext, MessageList<Message>> messageMap = getMessagesFromSession();

		// Working copy of the session map, with an empty list for contexts that have none.
		Map<MessageContext, MessageList<Message>> allMessages = new HashMap<MessageContext, MessageList<Message>>();

		// Get all the contexts
		Iterator<MessageContext> contextSet = messageMap.keySet().iterator();

		while (contextSet.hasNext()) {
			MessageContext context = contextSet.next();

			// See if there are multiple messages for the context, and consolidate them.
			if (allMessages.containsKey(context)) {
				MessageList<Message> messageList = allMessages.get(context);
				messageList.addAll(messageMap.get(context));
			} else {
				MessageList<Message> messageList = messageMap.get(context);
				allMessages.put(context, (messageList == null) ? new MessageList<Message>()
						: messageList);
			}
		}

		return allMessages;
	}

	/** 
	 * Gets the MessageList Map from the session. If no map exists, an empty one is
	 * created and stored in the session.
	 * @return A MessageList map from the session.
	 */
	@SuppressWarnings("unchecked")
	private static Map<MessageContext, MessageList<Message>> getMessagesFromSession() {

		//Get the messages map from the session.
		Map<MessageContext, MessageList<Message>> messageMap = (Map<MessageContext, MessageList<Message>>) SessionManager
				.getInstance().getSession().getAttribute(MESSAGES_SESSION_PARAM_NAME);

		// If there is not a map, then create an empty one and add it to the session.
		if (messageMap == null) {
			// Created and stored at once, so later callers get this same map from the session.
			messageMap = new HashMap<MessageContext, MessageList<Message>>();

			SessionManager.getInstance().getSession()
					.putValue(MESSAGES_SESSION_PARAM_NAME, messageMap);
		}

		return messageMap;
	}

	private static void saveMessagesToSession(
			Map<MessageContext, MessageList<Message>> messageMap) {
		SessionManager.getInstance().getSession()
				.putValue(MESSAGES_SESSION_PARAM_NAME, messageMap);
	}

	// ----------------------------------------------------
	//
	// End: Save / Retrieve messages.
	//
	// ----------------------------------------------------

	// ----------------------------------------------------
	//
	// Begin: Clear messages.
	//
	// ----------------------------------------------------

	/**
	 * Clear out all the messages from the session.
	 * 
	 */

	public static void clearMessages() {
		// Drops every context; the next read creates a new empty map.
		SessionManager.getInstance().getSession()
				.removeAttribute(MESSAGES_SESSION_PARAM_NAME);
	}

	// ----------------------------------------------------
	//
	// End: Clear messages.
	//
	// ----------------------------------------------------

	public static MessageContext getDefaultcontext() {
		return DEFAULT_CONTEXT;
	}
}
