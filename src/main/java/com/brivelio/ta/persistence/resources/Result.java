package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class stores the result set of fetch query
 */
public class Result implements Serializable
{
    /** Class specific logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(Result.class.getName()));

    /**
     * Row i of data and row i of nulls describe the same result row, and both are lists holding
     * one entry per column. toString, the iterator and isNull all rely on this pairing.
     */
    private ArrayList columns;  // Contains names for columns
    private ArrayList data;  // These are actual column values
    private ArrayList nulls;  // List for storing null column values
    /**
     * This cursor is shared by every iterator and by getColumn and isNull. Creating a new iterator
     * resets it to -1, so each new iterator moves the position that the others see.
     */
    private int index=-1;  // Running index for iterator
    /**
     * This field is read only when result is false. For a SELECT the row count is taken from the
     * size of data instead.
     */
    private int rowCount=-1;  // Row count for non SELECT executions
    /**
     * When this is false, the object describes an update, delete or insert. In that case the
     * column, row and null lists are kept empty.
     */
    private boolean result=true;  // Indicator for SELECT or non SELECT execution

    
    /**
     * Result constructor method
     */
    public Result()
    {  
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>Result()");
        }        
        
        this.columns = new ArrayList();
        this.data = new ArrayList();
        this.nulls = new ArrayList();
    }
    
    
    /**
     * Method for returning row count. If
     * statement was an update, delete or insert
     * the number of affected rows is returned.
     * @return The row count of this result
     */
    public int getRowCount()
    { 
        // Non-SELECT results report the affected-row count that was stored through setRowCount. If
        // that setter was never called, this returns -1.
        if (!result)
        {
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<getRowCount(), return:" + this.rowCount);
            }
            return rowCount;
        }

        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getRowCount(), return:" + this.data.size());
        }
        return data.size();        
    }
    
    
    /**
     * Alias for getRowCount()
     * @return The row count of this result
     */
    public int size()
    { 
        int s = getRowCount();
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<size(), return:" + s);
        }
        return s;        
    }        
    
    
    /**
     * Returns the number of columns returned
     * @return The number of columns returned
     */
    public int getColumnCount()
    {
        // A non-SELECT result has no columns, so -1 is returned here instead of 0.
        if (!result)
        {
            LOGGER.info("<<getColumnCount(), return:-1");
            return -1;         
        }
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumnCount(), return:" + this.columns.size());
        }
        return this.columns.size();          
    }
    
        
    /**
     * Indicates whether this result is empty.
     * @return True if this result is empty, false otherwise.
     */
    public boolean isEmpty()
    {
        // A non-SELECT result always reports that it is empty, even when it affected rows.
        if (!result)
        {
            LOGGER.info("<<isEmpty(), return:true");
            return true;                     
        }
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<isEmpty(), return:" + this.data.isEmpty());
        }
        return data.isEmpty();  
    }
    
    /**
     * Get an iterator for iterating rows in this
     * result.
     * @return An iterator for iterating rows.
     */
    public Iterator iterator()
    {
        return listIterator();
    }
    
    
    /**
     * Returns a list iterator of the elements in this Result.
     * @return An iterator for iterating rows
     */
    public ListIterator listIterator()
    {
        // Every call makes a new iterator, and each one resets the shared index to -1.
        return new ResultIterator();
    }	
    
    
    /**
     * Get column name in the specified index.
     * @param col Column index
     * @return Column name as a String.
     */
    public String getColumnName(int col) throws IndexOutOfBoundsException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumnName(int col=" + col + ")");
        }
        
        // Only col greater than the size is rejected here. When col equals the size, or col is
        // negative, the exception comes from ArrayList.get instead.
        if (col > this.columns.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.columns.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + this.columns.size());
        }
        String ret = (String) this.columns.get(col);
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumnName(), return:" + ret);
        }
        return ret;
    }
    
    
    /**
     * Get column class in the specified index. First rows
     * column's class is returned.
     * @param col Column index
     * @return Class of the column or null
     */
    public Class getColumnClass(int col) throws IndexOutOfBoundsException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumnClass(int col=" + col + ")");
        }
        
        if (col > this.columns.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.columns.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + this.columns.size());
        }
        
        // The class is taken from the value in the first row only. If there are no rows, or that
        // first value is SQL null, the method returns null.
        if (this.data.size() > 0)
        {
            ArrayList list = (ArrayList) this.data.get(0);
            Object o = list.get(col);
            
            if (o != null)
            {
                Class c = o.getClass();
                if (LOGGER.isEnabledFor(Level.INFO))
                {
                    LOGGER.info("<<getColumnClass(), return:" + c);
                }
                return c;
            }
        }
        LOGGER.info("<<getColumnClass(), return:null");
        return null;        
    }
    
          
    /**
     * Method returns true if the column in
     * the given index contains SQL null value.
     * @param col Index of the column
     * @return True if the column contains SQL null
     */    
    public boolean isNull(int col) throws IndexOutOfBoundsException, NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>isNull(int col=" + col + ")");
        }
        
        // This method reads the row at the shared cursor, so an iterator must have been advanced
        // with next() before it is called.
        if (this.index == -1)
        {
            LOGGER.error("There is no element at current index:-1");
            throw new NoSuchElementException("Index: -1");
        }
        // Each row in nulls is a list of Boolean flags with one flag per column. A null entry in
        // that list would fail when booleanValue() is called.
        ArrayList list = (ArrayList) this.nulls.get(this.index);
        
        if (col > list.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.columns.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + list.size());
        }        
        
        Boolean b = (Boolean) list.get(col);
        boolean bool = b.booleanValue();
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<isNull(), return:" + bool);
        }
        return bool;
    }    
    
    
    /**
     * Get actual column value in the specified index.
     * @param col Column index
     * @return Value of the column
     */    
    public Object getColumn(int col) throws IndexOutOfBoundsException, NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumn(int col=" + col + ")");
        }

        // The column value is read from the row at the shared cursor. Calling this before next()
        // has been called on an iterator throws an exception.
        if (this.index == -1)
        {
            LOGGER.error("There is no element at current index:-1");
            throw new NoSuchElementException("Index: -1");
        }        
        
        ArrayList list = (ArrayList) this.data.get(this.index);
        
        if (col > list.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.columns.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + list.size());
        }
       
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumn(), return:" + list.get(col));
        } 
        return list.get(col);
    }
    
    
    /**
     * Get actual column value by the specified column name.
     * @param s Column name
     * @return Value of the column
     */
    public Object getColumn(String s) throws NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumn(String s=" + s + ")");
        }        
        
        if (this.index == -1)
        {
            LOGGER.error("There is no element at current index:-1");
            throw new NoSuchElementException("Index: -1");
        }          
        
        // The lookup is an exact, case-sensitive match. If two columns share a name, the first one
        // wins.
        int i = this.columns.indexOf(s);
    
        if (i == -1)
        {
            LOGGER.error("There is no such column:" + s);
            throw new NoSuchElementException("Cannot find column: " + s);
        }        
        
        ArrayList list = (ArrayList) this.data.get(this.index);
          
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumn(), return:" + list.get(i));
        } 
        return list.get(i);
    }
    
    
    /**
     * Method for returning String representation
     * of this Result.
     * @return String representation of this Result
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        try
        {
            sb.append("\nResult");
            sb.append("\n======");
            
            // For an update, delete or insert, only the affected-row count is printed.
            if (!this.result)
            {
                sb.append("\nRows updated = " + this.rowCount);
                return sb.toString();
            }
            
            sb.append("\nCols = " + columns.size());
            sb.append("\nSize = " + data.size());
            sb.append("\nNull = " + nulls.size());
            sb.append("\n\nColumns");
            sb.append("\n=======\n");
       
            for (int i=0; i < columns.size(); i++)
            {
                String colName = (String) this.columns.get(i);
                sb.append(colName);
                sb.append(" Null ");
            
                if (i == this.columns.size()-1)
                {
                    sb.append("\n");	
                } else
                {
                    sb.append("; ");
                }
            }
            
            for (int i=0; i < data.size(); i++)
            {
                ArrayList dataList = (ArrayList) this.data.get(i);
                ArrayList nullList = (ArrayList) this.nulls.get(i);
            
                // Each value is printed followed by its null flag. This assumes the row in data
                // and the row in nulls are the same length.
                for (int j=0; j < dataList.size(); j++)
                {   	
                    sb.append("\t");
                    sb.append(dataList.get(j));
                    sb.append("\t");
                    sb.append(nullList.get(j));
                }
                sb.append("\n");            
            }               
        } catch (Exception e)
        {
            System.out.println(e);
        }
        return sb.toString();
    }
    
        
    /**
     * Method for getting private attribute
     * @return List which contains data of this Result
     */    
    java.util.List getData()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getData(), return:" + this.data);
        } 
        // This returns the live list, not a copy. Any rows added through it must be matched by a
        // parallel entry in nulls.
        return this.data;
    }
    
     
    /**
     * Method for getting private attribute
     * @return List which contains column names of this Result
     */
    java.util.List getColumns()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumns(), return:" + this.columns);
        } 
        return this.columns;
    }  
    

    /**
     * Method for getting private attribute
     * @return List which contains column values
     * which are null
     */
    java.util.List getNulls()
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getNulls(), return:" + this.nulls);
        } 
        return this.nulls;
    }
    

    /**
     * Method for setting private attribute
     * @param b Boolean value to be set
     */
    void setResult(boolean b)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>setResult(boolean flag=" + b + ")");
        } 
        this.result = b;
        
        // Switching to non-SELECT mode clears all three lists. Setting the flag back to true does
        // not bring them back.
        if (b == false)
        {
            this.columns.clear();
            this.data.clear();
            this.nulls.clear();
        }       
    }    
    
    
    /**
     * Method for setting private attribute
     * @param i Row count to be set
     */
    void setRowCount(int i)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>setRowCount(int rowCount=" + i + ")");
        } 
        this.rowCount = i; 
    }
    
    
    /**
     * Inner class which implements ListIterator interface
     * for iterating rows of this Result
     */
    private class ResultIterator implements ListIterator
    {
        /**
         * Constructor method for ResultIterator 
         */
        public ResultIterator()
        {
            LOGGER.info(">>ResultIterator()");
            // The iterator has no position of its own. It moves the outer Result's index field.
            index = -1;
        }
        
        /**
         * Returns true if there are more elements, 
         * false otherwise.
         */
        public boolean hasNext()
        {
            // Example: with index at 2 and 3 rows, 3 < 3 is false, so there is no next row.
            boolean b = (index + 1) < data.size();
            
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<hasNext(), return:" + b);
            }         
            return b;
        }
        
        /**
         * Returns next information row
         */
        public Object next()
        {
            // The index is advanced before the bounds check, so a failed call leaves it one past
            // the end.
            index++;
            
            if (index >= data.size())
            {
                LOGGER.error("There is no element at current index:" + index);
                throw new NoSuchElementException();
            }            
            // The row wraps the stored lists directly rather than copies, so it sees any later
            // changes made to them.
            ResultRow rr = new ResultRow((List) data.get(index), (List) nulls.get(index), columns);
            
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<next(), return:" + rr);
            } 
            return rr;
        }
        
        /**
         * Returns true if there are more previous 
         * elements, false otherwise.
         */        
        public boolean hasPrevious()
        {
            // This is true only when index is 1 or more. At index 0, the current row is the first
            // one, so there is nothing before it.
            boolean b = (index - 1) >= 0;
                
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<hasPrevious(), return:" + b);
            } 
            return b;
        }
        
        /**
         * Returns previous information row
         */        
        public Object previous()
        {
            // The index is decremented before the check, so a failed call leaves it at -1. That
            // resets the cursor used by getColumn.
            index--;
            
            if (index < 0)
            {
                LOGGER.error("There is no element at current index:" + index);
                throw new NoSuchElementException();
            }    
            ResultRow rr = new ResultRow((List) data.get(index), (List) nulls.get(index), columns);
            
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<previous(), return:" + rr);
            }   
            return rr;
        }
        
        /**
         * Returns the index of the next element
         */        
        public int nextIndex()
        {
            int ind = index + 1;
            
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<nextIndex(), return:" + ind);
            }              
            return ind;
        }
        
        /**
         * Returns the index of the previous element
         */        
        public int previousIndex()
        {
            int ind = index - 1;
            
            if (LOGGER.isEnabledFor(Level.INFO))
            {
                LOGGER.info("<<previousIndex(), return:" + ind);
            }              
            return ind;            
        }
        
        /**
         * Not supported
         */
        public void set(Object o)
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Not supported
         */        
        public void add(Object o)
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Not supported
         */        
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }        
}
