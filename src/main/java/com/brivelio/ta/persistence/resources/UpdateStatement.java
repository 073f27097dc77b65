package com.brivelio.ta.persistence.resources;

/**
 * A marker interface for update style statements.
 */
interface UpdateStatement extends SaveStatement
{

}
