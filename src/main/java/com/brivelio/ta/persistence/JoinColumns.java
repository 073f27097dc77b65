package com.brivelio.ta.persistence;

import com.google.common.base.Objects;

/**
 * A helper object that holds two columns, the primary and the secondary table columns to join by.
 */
public class JoinColumns
{

    /**
     * The name of the column from the "from table".
     */
    private String fromColumn;


    /**
     * The name of the column from the "to table".
     */
    private String toColumn;


    /**
     * Constructor which builds the object in one go.
     *
     * @param fromJoinColumn The name of the column from the "from table".
     * @param aliasedToJoinColumn The name of the column from the "to table".
     */
    public JoinColumns (String fromJoinColumn, String aliasedToJoinColumn)
    {

        // Either column may be null; equals and hashCode treat null values as equal to each other.
        this.fromColumn = fromJoinColumn;
        this.toColumn = aliasedToJoinColumn;
    }


    /**
     * Get the name of the column that refers to the "from table".
     *
     * @return The name of the column that refers to the "from table".
     */
    public String getFromColumn ()
    {
        return this.fromColumn;
    }


    /**
     * Get the name of the column that refers to the "to table".
     *
     * @return The name of the column that refers to the "to table".
     */
    public String getToColumn ()
    {

        return this.toColumn;
    }

    /**
     * Overridden method that returns the hash-code for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode ()
    {

        // Both columns feed the hash, consistent with equals, so instances can serve as map keys
        // or set members.
        return Objects.hashCode(this.fromColumn, this.toColumn);
    }

    /**
     * Overridden basic comparison method to determine equivalence etc.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object obj)
    {

        // instanceof lets subclass instances compare equal to a JoinColumns with the same columns.
        if (obj instanceof JoinColumns)
        {

            JoinColumns joinColumns = (JoinColumns) obj;
            return Objects.equal(this.fromColumn, joinColumns.fromColumn)
                    && Objects.equal(this.toColumn, joinColumns.toColumn);
        }

        return false;
    }

    /**
     * Overridden toString method to assist in simple debugging.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString ()
    {

        return "JoinColumns [fromColumn=" + this.fromColumn + ", toColumn=" + this.toColumn + "]";
    }
}
