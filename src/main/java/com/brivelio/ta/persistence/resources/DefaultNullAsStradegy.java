/*
 * Gives the fixed prefix "NULL AS " for every field, ignoring the field passed in.
 */
package com.brivelio.ta.persistence.resources;

public class DefaultNullAsStradegy implements NullAsStradegy
{
    DefaultNullAsStradegy() { }

    public String getNullAsName(SqlField sqlField)
    {
        return "NULL AS ";
    }
}
