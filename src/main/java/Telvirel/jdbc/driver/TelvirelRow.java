/*
 * Holds one row of values as a list, prints it as pipe-separated text such as "|a|b|", and
 * remembers whether the last get returned null for wasNull.
 */
package Telvirel.jdbc.driver;

import java.util.ArrayList;
import java.util.Iterator;

public class TelvirelRow extends ArrayList
{
    TelvirelRow(int cap)
    {
        super(cap);
    }
    
    public String toString()
    {
        StringBuffer val = new StringBuffer();
        Iterator sets = super.iterator();
        val.append( "|" );
        while (sets.hasNext()) 
        {
            val.append( sets.next() );
            val.append( "|" );
        }
        return (val.toString());
    }
    
    public Object get(int idx)
    {
        Object obj = super.get( idx );
        lastIsNull = (obj == null);
        return obj;
    }  
    
    boolean wasNull()
    {
        return lastIsNull;
    }
    
    /**
     * Starts true, so wasNull reports null before any get.
     */
    boolean lastIsNull = true;
}
