package com.brivelio.ta.messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Ordered message list that keeps at most one equal copy of each message added through add or
 * addAll; the most recent addition moves to the end.
 */
public class MessageList<E extends Message> {
    private final List<E> messageList;

    public MessageList(List<E> messageList) {
        // The given list is used directly, not copied, so changes made through either handle are
        // seen by both; it must be mutable for add or remove to work.
        this.messageList = messageList;
    }

    public MessageList(E message) {
        this();
        this.messageList.add(message);
    }

    public MessageList() {
        this.messageList = new ArrayList<>();
    }

    public List<E> getMessages() {
        return Collections.unmodifiableList(messageList);
    }

    /**
     * Adds a single Message to the end of the list.  If the Message is already in the list, then remove it and add it
     * at the end.
     * @param message the message to add
     */
    public void add(E message) {
        // Removing first keeps the element unique and moves an equal message to the end instead of
        // duplicating it; remove drops only the first match.
        messageList.remove(message);
        messageList.add(message);
    }

    /**
     * Adds all of the items in the specified MessageList to the end of the list.  If an item is already in the list,
     * then it will be deleted from the list and re-added.
     * @param messageListToAdd the messages to add
     */
    public void addAll(MessageList<E> messageListToAdd) {
        List<E> messagesToAdd = messageListToAdd.getMessages();
        // removeAll clears every equal copy before the re-add; duplicates inside messagesToAdd
        // itself are still added twice.
        this.messageList.removeAll(messagesToAdd);
        this.messageList.addAll(messagesToAdd);
    }

    /**
     * Adds all of the items in the specified Set to the end of the list.  If an item is already in the list,
     * then it will be deleted from the list and re-added.
     * @param messageListToAdd the messages to add
     */
    public void addAll(Set<E> messageListToAdd) {
        // Iteration order of the set decides the order of the appended messages.
        this.messageList.removeAll(messageListToAdd);
        this.messageList.addAll(messageListToAdd);
    }

    /**
     * Keeps only the messages of a certain severity level.
     * @param severityLevel Remove all messages not of this severity.
     */
    public void filterSeverity(MessageSeverity severityLevel) {
        ListIterator<E> itt = this.messageList.listIterator();
        while (itt.hasNext()) {
            E item = itt.next();
            // Throws NullPointerException for a message with a null severity.
            if (!item.getSeverity().equals(severityLevel)) {
                itt.remove();
            }
        }
    }

    /**
     * Removes all messages of certain severity level.
     * @param severityLevel Remove all messages of this severity.
     */
    public void removeSeverity(MessageSeverity severityLevel) {
        ListIterator<E> itt = this.messageList.listIterator();
        while (itt.hasNext()) {
            E item = itt.next();
            if (item.getSeverity().equals(severityLevel)) {
                itt.remove();
            }
        }
    }

    /**
     * Remove message from the list. If the message is not present in the list, does nothing.
     * @param message the message to remove
     */
    public void removeMessage(Message message) {
        ListIterator<E> itt = this.messageList.listIterator();
        while (itt.hasNext()) {
            E item = itt.next();
            // Removes every equal copy, not just the first one.
            if (item.equals(message)) {
                itt.remove();
            }
        }
    }

    /**
     * Creates a new MessageList entity containing the same messages as this object
     * @return MessageList copy
     */
    public MessageList<E> createCopy() {
        MessageList<E> messageListCopy = new MessageList<>();
        // The copy is shallow, so the messages themselves are shared with the original list.
        messageListCopy.addAll(this);
        return messageListCopy;
    }

    public boolean isEmpty() {
       return this.messageList.isEmpty();
    }

    public int size() {
       // The null check cannot be reached through the no-arg or single-message constructors;
       // isEmpty has no such check.
       return (this.messageList != null) ? this.messageList.size() : 0;
    }

    public void clear() {
        this.messageList.clear();
    }
}
