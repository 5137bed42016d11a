/*
 * Keeps per-column metadata as a list of ColumnMetaData entries and answers JDBC-style queries
 * that number columns from 1, turning each number into the 0-based list position. Each getter
 * reports a bad column number as an SQLException with SQLState 07009 rather than an index error.
 * Callers must size the list, through the int constructor or ensureSize, before the getters and
 * setters run, since they only read or change entries that already exist.
 */
package Telvirel.jdbc.driver;

import java.sql.SQLException;
import java.util.ArrayList;

public class TableMetaData extends ArrayList
{
    TableMetaData() { super(); }
    /**
     * Pre-fills the list with empty entries, so a metadata object built with size 3 answers
     * getColumnCount() with 3 straight away.
     */
    TableMetaData( int size ) { super(size); ensureSize(size); }

    /**
     * Only grows the list by appending fresh ColumnMetaData entries; a size at or below the
     * current count leaves the list unchanged.
     */
    public void ensureSize( int size )
    {
        while ( this.size() < size )
        {
            this.add( new ColumnMetaData() );
        }
    }
    
    /**
     * Scans from the last column to the first, so when two columns share a name the
     * higher-numbered one wins. Matching ignores case, the result is 1-based, and -1 means no
     * match.
     */
    public int findColumn( String aName )
    {
        for ( int i = this.size() - 1; i >= 0; i -- )
        {
            if ( aName.equalsIgnoreCase( ((ColumnMetaData)this.get(i)).getColumnName() ) )
            {
                return i + 1;
            }
        }
        return -1;
    }

    public int getColumnCount()
    {
        return this.size();
    }

    public int getColumnDisplaySize( int column ) throws SQLException
    {
        try
        {
            // Column 1 reads list position 0; column 0 or a number past the end raises
            // IndexOutOfBoundsException, which becomes the 07009 error.
            return ((ColumnMetaData)this.get( column - 1 )).getDisplaySize();
        }
        catch( IndexOutOfBoundsException e )
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }

    }    
    
    public String getColumnName( int column ) throws SQLException
    {
        try {
            return ((ColumnMetaData)this.get( column - 1 )).getColumnName();
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    public int getColumnType( int column ) throws SQLException
    {
        try {
            // Unlike getColumnDisplaySize, this catches every Exception, so any failure while
            // reading the entry surfaces as the same invalid-index SQLException.
            return ((ColumnMetaData)this.get( column - 1 )).getColumnType();
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    public int getPrecision( int column ) throws SQLException 
    { 
        try {
            return ((ColumnMetaData)this.get( column - 1 )).getPrecision();
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    public int getScale( int column ) throws SQLException 
    { 
        try {
            return ((ColumnMetaData)this.get( column - 1 )).getScale();
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    public String getTableName( int column ) throws SQLException 
    { 
        try {
            return ((ColumnMetaData)this.get( column - 1 )).getTableName();
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    public int isNullable( int column ) throws SQLException 
    { 
        try {
            return ((ColumnMetaData)this.get( column - 1 )).isNullable();
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }

    /**
     * The index goes to get() unchanged, so position 0 is the first entry here. An out-of-range
     * index throws IndexOutOfBoundsException directly instead of an SQLException.
     */
    public void setColumnName(int index, String colName)
    {
        ((ColumnMetaData)this.get( index )).setColumnName( colName );
    }

    public void setColumnType( int index, int aType ) throws SQLException
    {
        // Takes a 1-based column number like the getters; setting column 2 changes list position
        // 1.
        try {
            ((ColumnMetaData)this.get( index - 1 )).setColumnType( aType );
        }
        catch (Exception e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Invalid column index",
                                    "07009" );
        }
    }
}
