package com.brivelio.ta.persistence.resources;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class stores one row of Result
 */
public class ResultRow implements Serializable
{
    /** Class specific logger. */
    private static final Logger LOGGER = Logger.getLogger(LogUtils.loggerName(ResultRow.class.getName()));

    /**
     * These lists are shared with the owning Result. The columns list is the same object for every
     * row.
     */
    private List columns;  // Collection of column names of this row
    private List nulls;  // Collection of column values of this row which data is null
    private List data;  // Collection of column values of this row

            
    /**
     * ResultRow constructor method
     * @param data Data of the row
     * @param nulls Data which value is null of the row
     * @param columns Collection of column names of the row 
     */
    public ResultRow(List data, List nulls, List columns)
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>ResultRow(List data=" + data + ", List nulls=" + nulls + ", List columns=" +  columns + ")");
        }
        // The references are stored as given, so changes made through the Result are visible in
        // this row.
        this.data = data;  
        this.nulls = nulls;
        this.columns = columns;
    }

    
    /**
     * Returns object in the specified column index
     * @param col Column index
     * @return Object in the specified column index
     */
    public Object getColumn(int col) throws IndexOutOfBoundsException, NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumn(int col=" + col + ")");
        }
        
        // Only col greater than the size is rejected here. When col equals the size, or col is
        // negative, the exception comes from List.get.
        if (col > this.data.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.data.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + this.data.size());
        }        
        
        Object o = this.data.get(col);
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumn(), return:" + o);
        }
        return o;
    }
    
    
    /**
     * Returns object by specified column name
     * @param s Column name
     * @return Object by specified column name
     */
    public Object getColumn(String s) throws NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumn(String s=" + s + ")");
        }
        // The index is taken from the shared column-name list and used against this row's data.
        // Both lists must be in the same column order.
        int i = this.columns.indexOf(s);
        
        if (i == -1)
        {
            LOGGER.error("There is no element at current index:-1");
            throw new NoSuchElementException("Cannot find column: " + s);
        }
        Object o = this.data.get(i);
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumn(), return:" + o);
        }
        return o;
    }

    
    /**
     * Returns String representation of the column 
     * name that is specified index.
     * @param col Column index
     * @return Column name of the specified index 
     */
    public String getColumnName(int col) throws IndexOutOfBoundsException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>getColumnName(int col=" + col + ")");
        }    
           
        // The same bound rule applies: an index equal to the size falls through to List.get, which
        // throws.
        if (col > this.columns.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.columns.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + this.columns.size());
        }        

        String cn = (String) this.columns.get(col);
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<getColumnName(), return:" + cn);
        }
        return cn;
    }

    
    /**
     * Returns true if the data in the specified column index
     * is SQL null value.
     * @param col Column index
     * @return True if the data in the specified index is 
     * SQL null value.
     */
    public boolean isNull(int col) throws IndexOutOfBoundsException, NoSuchElementException
    {
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info(">>isNull(int col=" + col + ")");
        }            
        
        if (col > this.nulls.size())
        {
            if (LOGGER.isEnabledFor(Level.ERROR))
            {
                LOGGER.error("Column index is out of bounds(" + col + "). Number of columns is " + this.nulls.size());
            }
            throw new IndexOutOfBoundsException("Index: " + col + "; Size: " + this.nulls.size());
        }          
        
        // A stored Boolean flag is expected at this position. A null entry would throw when it is
        // unboxed.
        Boolean b = (Boolean) this.nulls.get(col);
        boolean bool = b.booleanValue();
        
        if (LOGGER.isEnabledFor(Level.INFO))
        {
            LOGGER.info("<<isNull(), return:" + bool);
        }         
        return bool;
    }
    
        
    /**
     * String representation of this row
     * @return String representation of this row
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        try
        {  
            sb.append("\nResultRow");
            sb.append("\n=========");
            sb.append("\nColumns = " + columns.size());
            sb.append("\n\nColumns");
            sb.append("\n=======\n");

            for (int i=0; i < columns.size(); i++)
            {
                String colName = (String) this.columns.get(i);
                sb.append(colName);
                sb.append("; ");
            }

            sb.append("\n");

            for (int i=0; i < data.size(); i++)
            {
                sb.append("\t");
                sb.append(data.get(i));
                sb.append("\t");
                sb.append(nulls.get(i));
                sb.append("\n");
            }

        } catch (Exception e)
        {
            System.out.println(e);
        }	              				
        return sb.toString();
    }        
}
