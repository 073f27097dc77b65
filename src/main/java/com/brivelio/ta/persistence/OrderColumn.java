package com.brivelio.ta.persistence;

import com.google.common.base.Objects;

/**
 * A helper object that holds one column and the order direction to order by.
 */

public class OrderColumn
{

    /**
     * The name of the column to order by.
     */
    private String columnName;

    /**
     * The order direction.
     */
    private int orderDirection = 0;

    /**
     * Constructor which builds the object in one go.
     *
     * @param columnName The name of the column.
     * @param orderDirection ascending or descending.
     */
    public OrderColumn(String columnName, int orderDirection)
    {
        this.columnName = columnName;
        // The direction is stored as given, with no check of its range, and defaults to 0 only
        // through the field initializer that this constructor overwrites.
        this.orderDirection = orderDirection;

    }

    /**
     * Get the name of the column to order by.
     *
     * @return The name of the column to order by.
     */
    public String getColumnName()
    {
        return this.columnName;
    }

    /**
     * Get the order direction of the column.
     *
     * @return The order direction of the column.
     */
    public int getColumnOrder()
    {

        return this.orderDirection;
    }

    /**
     * Overridden method that returns the hash-code for this object.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.columnName, this.orderDirection);
    }

    /**
     * Overridden basic comparison method to determine equivalence etc.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {

        if (obj instanceof OrderColumn)
        {
            OrderColumn orderColumns = (OrderColumn) obj;
            // Direction is part of equality, so the same column ascending and descending are two
            // different OrderColumns.
            return Objects.equal(this.columnName, orderColumns.columnName) && Objects.equal(this.orderDirection, orderColumns.orderDirection);
        }
        return false;
    }

    /**
     * Overridden toString method to assist in simple debugging.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "OrderColumns [columnName=" + this.columnName + ", orderDirection=" + this.orderDirection + "]";
    }
}
