package com.brivelio.ta.transactionevents;

/**
 * TransactionListener is an abstract class which is used internally by the system or optionally by
 * a developer to receive events based on committing the current transaction.
 *
 */
public abstract class TransactionListener extends AbstractListener
{
    public TransactionListener(int priority)
    {
        super(priority);
    }

    /**
     * Uses the parent's default priority.
     */
    public TransactionListener()
    {
        super();
    }

    /**
     * This method is called just before the transaction is committed. This method will be called for all
     * the listeners registered to this transaction.
     *
     */
    public void preCommit()
    {

    }

    /**
     * This method is called just after the transaction is committed. This method will be called for all
     * the listeners registered to this transaction.
     *
     */
    public void postCommit()
    {

    }

}
