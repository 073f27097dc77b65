/*
 * Declares the insert kind of save statement; it adds no members to SaveStatement.
 */
package com.brivelio.ta.persistence.resources;

interface InsertStatement extends SaveStatement {

}
