/*
 * Implements a JDBC prepared statement whose parameters are held as rows of typed column values
 * and run through the connection. The constructor registers the trimmed SQL with the connection,
 * which reports whether it is a SELECT. Setters need setParamsCount to have created the current
 * row first. Each setter resolves its column into the shared cd field through validateIndex,
 * converts the Java value to a bindable value and type code, and ORs the column's result into
 * isMetaChange. The execute methods and addBatch append rows to a queue that getBatchRow drains
 * from the front, and update counts are read back from the inherited list with size() and
 * remove(0).
 */
package Telvirel.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class TelvirelPreparedStatement extends TelvirelStatement implements PreparedStatement
{
    /**
     * Queue of parameter rows waiting to be sent: addBatch adds one per batch entry, each execute
     * method adds the current row, and getBatchRow removes rows from the front.
     */
    protected ArrayList bind_ins_forbatch = new ArrayList();// Array of ColumnDataRows
    
    /**
     * Column resolved by the last validateIndex call; every setter writes through it, so a setter
     * must call validateIndex before cd.set.
     */
    ColumnData cd = null;
    /**
     * Row the setters currently fill; created by setParamsCount and replaced by addBatch, so later
     * binds cannot change a row already queued.
     */
    ColumnDataRow cData = null;
    /**
     * Only set and read through its accessor pair in this class.
     */
    protected int estmateBufSize = 0;
    /**
     * Sticky flag: each setter ORs in the result of cd.set, so once true it stays true through
     * later binds; clearParameters also sets it to true.
     */
    boolean    isMetaChange = true;
    /**
     * Parameters per row, from setParamsCount; zero makes addBatch throw and getRowsCount report
     * 0.
     */
    protected  int   paramsCount = 0;
    String sqlStmt = null;
    /**
     * Created on first use by getTableMetaData and reused afterwards.
     */
    private TableMetaData tMetaData = null;
    
    //---------------------------
    // constructor
    //---------------------------
    TelvirelPreparedStatement(TelvirelConnection c, String sql) throws SQLException
    {
        super(c);
        sqlStmt = sql.trim();
        // If registration fails, the statement id the parent constructor obtained is given back to
        // the connection before the error is rethrown.
        try
        {
            // The connection answers 1 for a SELECT; any other code marks the statement as a
            // non-query, which executeQuery later rejects.
            isSelect = (1 == ispConn.setPrepareStatement(this));
        }
        catch (SQLException e)
        {
            ispConn.returnStatementId(currentStatementId);
            throw e;
        }
    }
    
    /**
     * Same registration and error handling as the two-argument constructor, with result set type
     * and concurrency passed to the parent.
     */
    TelvirelPreparedStatement(TelvirelConnection c, String sql, int resultSetType,int resultSetConcurrency) throws SQLException
    {
        super(c,resultSetType,resultSetConcurrency);
        sqlStmt = sql.trim();
        try
        {
            isSelect = (1 == ispConn.setPrepareStatement(this));
        }
        catch (SQLException e)
        {
            ispConn.returnStatementId(currentStatementId);
            throw e;
        }
    }
    
    public void addBatch() throws SQLException
    {
        if( 0 == paramsCount )
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Yuor can't use Batch for 0 parametr cout .", "IM001");
        }
        // The current row object itself is queued, not a copy, so a new ColumnDataRow follows for
        // the next batch entry and its parameters must be bound again.
        bind_ins_forbatch.add( cData );
        
        cData = new ColumnDataRow(paramsCount, ispConn.getCharSetCode());
    }
    
    /**
     * Runs before every execution: clears the inherited list that executeUpdate and executeBatch
     * read counts from, and replaces the current result set with its clone.
     */
    public void cancel() throws SQLException
    {
        super.clear();
        if( cRS != null )
        {
            cRS = (TelvirelResultSet)cRS.clone();
        }
    }
    
    public void clearBatch() throws SQLException
    {
        // Drops the queued rows, then the parent's batch state.
        bind_ins_forbatch.clear();
        super.clearBatch();
    }
    
    public void clearParameters() throws SQLException
    {
        isMetaChange = true;
        // Walks the current row from its last column down to the first, setting each value to null
        // while keeping the column objects, so cd ends on the first column; rows already queued by
        // addBatch are untouched.
        for (int ind = cData.size();  ind > 0; ind--)
        {
            cd = cData.at(ind - 1);
            cd.data = null;
        }
    }
    
    public void close() throws SQLException
    {
        // A closed statement returns at once on repeated calls.
        if(state == STMT_STATE_CLOSE) return ;
        // close  TelvirelResultSet
        state = STMT_STATE_CLOSE;
        if(cRS != null) 
        {
            cRS.close();
        }
    }
    
    public boolean execute() throws SQLException
    {
        // Clearing first keeps counts from an earlier run out of this one.
        cancel();
        // Unlike addBatch, the row is queued and also kept as cData, so the bound values remain
        // for the next execution.
        bind_ins_forbatch.add( cData );
        
        // The connection answers 1 when a result set was produced and 0 for an update count; any
        // other code empties the queue before the error so the row is not sent again.
        switch( ispConn.execPrepareStatement(this) )
        {
            case 1:return true;
            case 0:return false;
            default:
                bind_ins_forbatch.clear();
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid Execution", "HY000");
        } 
    }
    
    public int[] executeBatch() throws SQLException
    {
        cancel();
        // One count slot per queued row; with nothing queued the empty array is returned without
        // calling the connection.
        int[] counts = new int[bind_ins_forbatch.size()];
        if( bind_ins_forbatch.size() == 0 ) return counts;
        
        // A batch must answer 0; any other code discards the queued rows before the error.
        if( 0 != ispConn.execPrepareStatement(this) )
        {
            clearBatch();
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid executeBatch", "HY000");
        }
        
        // Takes one Integer per queued row from the front of the inherited list, in queue order:
        // three queued rows mean three remove(0) calls.
        for (int i = 0; i < counts.length; i++)
            counts[ i ] = ((Integer)remove(0)).intValue();
        
        // A successful run also leaves the row queue and the parent's batch state empty.
        clearBatch();
        
        return counts;
    }
    
    public synchronized ResultSet executeQuery() throws SQLException
    {
        // Rejected before anything is queued when the constructor's registration did not report a
        // SELECT.
        if( !isSelect ) throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:It's not a SQL SELECT statement", "HY000");
        cancel();
        bind_ins_forbatch.add( cData );
        // The return code is ignored; the caller gets cRS as the connection left it.
        ispConn.execPrepareStatement(this);
        
        return cRS;
    }
    
    public int executeUpdate() throws SQLException
    {
        cancel();
        bind_ins_forbatch.add( cData );
        
        // Any nonzero code, including 1, which execute treats as a result set, is reported as not
        // being an update.
        if( 0 != ispConn.execPrepareStatement(this) )
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Query must be a SQL INSERT, UPDATE , DELETE or SQL DDL", "HY000");
        
        // The first Integer in the inherited list is the update count, or 0 when the list is
        // empty.
        return ( size() > 0 ) ? ((Integer)remove(0)).intValue() : 0;
    }
    
    protected void finalize() throws Throwable
    {
        // Errors from close are swallowed so the parent finalizer still runs.
        try
        {
            close();
        }
        catch(Exception ignore)
        {
        }
        super.finalize();
    }
    
    /**
     * Pops the oldest queued row and makes it cData; on an empty queue it returns cData unchanged,
     * which is then the last row popped.
     */
    ColumnDataRow getBatchRow()
    {
        if( bind_ins_forbatch.size() > 0 )
            cData = (ColumnDataRow) bind_ins_forbatch.remove(0);
        return cData;
    }
    
    public int getEstmateBufSize()
    {
        return estmateBufSize;
    }
    
    /**
     * Returns the front of the queue, the oldest queued row, without removing it; on an empty
     * queue ArrayList.get throws IndexOutOfBoundsException.
     */
    ColumnDataRow getLastBindRow()
    {
        return (ColumnDataRow) bind_ins_forbatch.get(0);
    }
    
    /**
     * Finds the queued row whose column param has the largest precision and returns that column;
     * param is used as given, without the -1 the public accessors apply. Only a strictly larger
     * value moves sPos, so ties keep the earliest row: precisions 5, 9, 9 give sPos 1. With an
     * empty queue sPos stays 0 and the final get throws IndexOutOfBoundsException.
     */
    ColumnData getMaxPrecisionColumn(int param) throws SQLException
    {
        int sCur = 0, sMax = 0, sPos = 0;
        
        if( bind_ins_forbatch.size() > 0 )
        {
            sMax = ((ColumnDataRow)bind_ins_forbatch.get(0)).getPrecision(param);
            for( int i = 0; i < bind_ins_forbatch.size(); i++)
            {
                sCur = ((ColumnDataRow)bind_ins_forbatch.get(i)).getPrecision(param);
                if( sCur > sMax )
                {
                    sMax = sCur;
                    sPos = i;
                }
            }
        }
        return (ColumnData) ( (ColumnDataRow) bind_ins_forbatch.get(sPos)).get(param);
    }   
    
    public ResultSetMetaData getMetaData() throws SQLException 
    {
        // Available only once an execution has left a result set in cRS.
        if( this.cRS != null ) 	return this.cRS.getMetaData();
        else		throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not supported that before execute.", "IM001");
    }
    
    public String getParameterClassName(int param) throws SQLException
    {
        // The parameter accessors take JDBC's 1-based index and pass index - 1 to the current row,
        // so parameter 1 is column 0.
        return cData.getParameterClassName( param -1 );
    }
    
    public int getParameterCount() throws SQLException
    {
        return paramsCount;
    }
    
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getParameterMetaData()", "IM001");
    }
    
    public int getParameterMode(int param) throws SQLException
    {
        return cData.getParameterMode(param-1);
    }
    
    public int getParameterType(int param) throws SQLException
    {
        return cData.getParameterType( param - 1 );
    }
    
    public String getParameterTypeName(int param) throws SQLException
    {
        return cData.getParameterTypeName( param - 1 );
    }
    
    public short getParamsCount()
    {
        // Narrowed to short, so counts above 32767 wrap: 40000 would read as -25536.
        return (short) paramsCount;
    }
    
    public int getPrecision(int param) throws SQLException
    {
        return cData.getPrecision( param - 1 );
    }
    
    int getRowsCount()
    {
        // Rows waiting to be sent; a statement without parameters reports 0 even when execute has
        // queued a row.
        return (paramsCount==0) ? 0 : bind_ins_forbatch.size();
    }
    
    public int getScale(int param) throws SQLException
    {
        return cData.getScale( param - 1 );
    }
    
    TableMetaData getTableMetaData(int count)
    {
        // The first call creates the metadata; later calls reuse the same object and pass count to
        // ensureSize.
        if( null == tMetaData )
        {
            tMetaData = new TableMetaData( count );
        }
        else
        {
            tMetaData.ensureSize( count );
        }
        return tMetaData;
    }
    
    public int isNullable(int param) throws SQLException
    {
        return cData.isNullable( param - 1 );
    }
    
    public boolean isSigned(int param) throws SQLException
    {
        return cData.isSigned( param - 1 );
    }
    
    private int parseParamsCount()
    {
        int ret = 0;
        for (int i = 0; i > 0 ; i = sqlStmt.indexOf("?",++i))   ret++;
        return	ret;
    }
 
    void returnResultSetId(int id) throws SQLException
    {
        //Intentionally Blank
    }
    
    public void setArray(int idx, Array x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported DataType : Array", "07006");
    }
    
    public void setAsciiStream(int idx, InputStream in, int len)throws SQLException
    {
        validateIndex(idx);
        try
        {
            // Reads len bytes, or fewer if the stream ends first.
            byte[] data = new byte[len];
            int size = 0, n;
            while (size < len && (n = in.read(data, size, len - size)) > 0) size += n;
            // Bound as raw bytes under SQL_BYTES, not as text; copyOf trims the buffer to the
            // count read, so len 10 with a 4-byte stream binds 4 bytes.
            isMetaChange |= cd.set( java.util.Arrays.copyOf(data, size) , TelvirelTypes.SQL_BYTES );
        }
        catch(IOException e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage() );
        }
    }
    
    public void setBigDecimal(int idx, BigDecimal d) throws SQLException
    {
        validateIndex(idx);
        // The decimal is sent as its toString() text, as CHAR.
        isMetaChange |= cd.set( (d == null) ? null : d.toString() , Types.CHAR );
    }
    
    public void setBinaryStream(int idx, InputStream in, int len) throws SQLException 
    {
        validateIndex(idx);
        try
        {
            byte[] data = new byte[len];
            int size = 0, n;
            while (size < len && (n = in.read(data, size, len - size)) > 0) size += n;
            // Same read-and-trim loop as setAsciiStream, but bound as BLOB.
            isMetaChange |= cd.set( java.util.Arrays.copyOf(data, size) ,Types.BLOB );
        }
        catch(IOException e) 
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage() );
        }
    }
    
    public void setBlob(int idx, java.sql.Blob x) throws SQLException
    {
        validateIndex(idx);
        // A null Blob is stored as a null value of Types.BLOB.
        byte [] b = (x == null)? null : Blob.bytesOf(x);
        isMetaChange |= cd.set(b, Types.BLOB);
    }
    
    public void setBoolean(int idx, boolean b) throws SQLException
    {
        validateIndex(idx);
        // Booleans travel as the CHAR text "1" or "0".
        if( b == true ) isMetaChange |= cd.set("1",Types.CHAR);
        else            isMetaChange |= cd.set("0",Types.CHAR);
    }
    
    public void setByte(int idx, byte b) throws SQLException
    {
        validateIndex(idx);
        // Widened to a Short and bound as SMALLINT; the value is kept, so -5 stays -5.
        isMetaChange |= cd.set(new Short(b),Types.SMALLINT);
    }
    
    public void setBytes(int idx, byte[] data) throws SQLException 
    {
        validateIndex(idx);
        // The array goes to the column as given; null passes through as the value.
        isMetaChange |= cd.set(data,TelvirelTypes.SQL_BYTES);
    }
    
    public void setCharacterStream(int idx, Reader in, int len) throws SQLException 
    {
        validateIndex(idx);
        // The buffer is sized to len before reading; fewer characters are kept when the reader
        // ends early.
        char [] str = new char[len];
        try
        {
            int size = 0, n;
            while (size < len && (n = in.read(str, size, len - size)) > 0) size += n;
            String s = new String(str, 0, size);
            // Bound as VARCHAR, while setString uses CHAR.
            isMetaChange |= cd.set(s, Types.VARCHAR);
        }
        catch(IOException e)
        {
            throw new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:" + e.getMessage() );
        }
    }
    
    public void setClob(int idx, java.sql.Clob x) throws SQLException
    {
        validateIndex(idx);
        String b = (x == null)? null : Clob.textOf(x);
        // Binds the text from Clob.textOf under SQL_CLOB; a null Clob stays null.
        isMetaChange |= cd.set(b , TelvirelTypes.SQL_CLOB);
    }
    
    public void setDate(int idx, java.sql.Date d) throws SQLException
    {
        validateIndex(idx);
        // Rebuilt as a Timestamp with the same millisecond value and bound as SQL_DATE, the same
        // code setTime and setTimestamp use.
        isMetaChange |= cd.set((d == null) ? null : new java.sql.Timestamp(d.getTime()),TelvirelTypes.SQL_DATE);
    }
    
    public void setDate(int idx, java.sql.Date d, Calendar cal)throws SQLException
    {
        // The index is resolved before the error, so cd moves to this parameter although nothing
        // is bound; the Calendar forms of setTime and setTimestamp do the same.
        validateIndex(idx);
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported Method with parametr Calendar", "IM001");
    }
    
    public void setDouble(int idx, double d) throws SQLException 
    {
        validateIndex(idx);
        isMetaChange |= cd.set(new Double(d),Types.DOUBLE);
    }
    
    public void setEstmateBufSize(int estmateBufSize)
    {
        this.estmateBufSize = estmateBufSize;
    }
    
    public void setFloat(int idx, float f) throws SQLException 
    {
        validateIndex(idx);
        // float binds as REAL and double as DOUBLE, the same codes setObject picks for Float and
        // Double.
        isMetaChange |= cd.set(new Float(f),Types.REAL);
    }
    
    public void setInt(int idx, int x) throws SQLException 
    {
        validateIndex(idx);
        isMetaChange |= cd.set(new Integer(x),Types.INTEGER);
    }
    
    public void setLong(int idx, long l) throws SQLException
    {
        validateIndex(idx);
        isMetaChange |= cd.set(new Long(l),Types.BIGINT);
    }
    
    public void setNull(int idx, int type) throws SQLException
    {
        validateIndex(idx);		
        // NUMERIC, DECIMAL, BINARY and SQL_NIBBLE are bound as Types.NULL; other codes pass
        // through.
        switch( type )
        {
            case Types.BINARY:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case TelvirelTypes.SQL_NIBBLE:
                isMetaChange |= cd.set( null, Types.NULL );
                break;
                
            default:
                isMetaChange |= cd.set( null, type );
                break;
        }
    }
    
    public void setNull(int idx, int type, String tname) throws SQLException 
    { 
        validateIndex(idx);
        // The type name is ignored, and setNull resolves the index a second time.
        this.setNull(idx, type);
    }
    
    /**
     * Dispatches on the runtime class. Classes not listed, such as Boolean, go to Types.BINARY,
     * which accepts only byte[], Blob or String and so throws.
     */
    public void setObject(int idx, Object ob) throws SQLException
    {	
        validateIndex(idx);
        
        if( ob == null )
        {
            // Null is stored as Types.NULL.
            setObject(idx, ob, Types.NULL);
        }
        else if (ob instanceof StringBuffer)
        {
            // A StringBuffer is bound as its text through setString, that is as CHAR.
            setString(idx, ob.toString());
        }
        else if (ob instanceof Short)
        {
            setObject(idx, ob, Types.SMALLINT);
        }
        else if (ob instanceof Integer)
        {
            setObject(idx, ob, Types.INTEGER);
        }
        else if (ob instanceof Long)
        {
            setObject(idx, ob, Types.BIGINT);
        }
        else if (ob instanceof Float)
        {
            setObject(idx, ob,Types.REAL);
        }   
        else if (ob instanceof Double)
        {
            setObject(idx, ob, Types.DOUBLE);
        }
        else if (ob instanceof byte[])
        {
            setBytes(idx,(byte[]) ob);
        }
        else if (ob instanceof java.sql.Blob)
        {
            setBlob(idx,(java.sql.Blob) ob);
        }
        else if (ob instanceof BigDecimal)
        {
            setBigDecimal(idx,(BigDecimal) ob);
        }
        else if (ob instanceof Geometry)
        {
            // Checked again by the typed overload, which accepts Geometry only under SQL_GEOMETRY.
            setObject(idx,ob, TelvirelTypes.SQL_GEOMETRY);
        }
        else if (ob instanceof Date)
        {
            // java.sql.Date, Time and Timestamp are sibling subclasses of java.util.Date, so the
            // order of these three tests does not change which branch runs.
            setDate(idx,(Date) ob);
        }
        else if (ob instanceof Time)
        {
            setTime(idx,(Time) ob);
        }
        else if (ob instanceof Timestamp)
        {
            setTimestamp(idx,(Timestamp) ob);
        }
        else  if (ob instanceof String)
        {
            setString(idx,ob.toString());
        }
        else 
        {
            setObject(idx,ob,Types.BINARY);
        }
    }
    
    public void setObject(int idx, Object o, int type) throws SQLException
    {
        // Delegates with a scale of 0.
        setObject(idx, o, type, 0);
    }
    
    public void setObject(int idx, Object o, int type, int scale) throws SQLException 
    {
        validateIndex(idx);
        
        // A null value is stored with the caller's type code and scale and skips every conversion
        // check below.
        if (o == null) 
        {
            isMetaChange |= cd.set(o,type,scale);
            return;
        }
        
        switch (type) 
        {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                // A Number keeps its own class, so an Integer stays an Integer under BIGINT; text
                // is parsed as a Long, and non-numeric text throws NumberFormatException, not
                // SQLException.
                if (o instanceof Number) 	break;
                if (o instanceof String) 	o = new Long((String) o);
                else 				throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not support that convertion", "IM001", 0);
                
                break;                          
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
            case TelvirelTypes.SQL_NIBBLE:
                if (o instanceof byte[]) 	break;
                // byte[] is kept, a Blob is read into bytes, and a String becomes bytes in the
                // platform's default charset.
                if (o instanceof java.sql.Blob)	o = Blob.bytesOf((java.sql.Blob) o);
                else if (o instanceof String) o = ((String) o).getBytes();
                else 				throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not support that convertion", "IM001", 0);
                
                break;                  
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.CLOB:
                if (o instanceof String)        break;
                // A Clob gives its text; any other non-String object becomes its toString() text.
                o = (o instanceof java.sql.Clob) ? Clob.textOf((java.sql.Clob) o) : o.toString();
                break;                          
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The type code itself is rewritten, so cd.set receives CHAR instead of NUMERIC or
                // DECIMAL.
                type = Types.CHAR;
                // NUMERIC and DECIMAL travel as CHAR text, so 12.50 is stored as "12.50".
                if (o instanceof Number)        o = o.toString();
                else if (o instanceof String)   break;
                else                            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not support that convertion", "IM001", 0);
                
                break;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // A Number keeps its class; text is parsed with Double's constructor, so "1.5"
                // becomes 1.5.
                if (o instanceof Number)  		break;
                if (o instanceof String) 		o = new Double((String) o);
                else 					throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not support that convertion", "IM001", 0);
                
                break;  
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // A Timestamp is kept; any other java.util.Date, including java.sql.Date and Time,
                // is rebuilt as a Timestamp with the same milliseconds.
                if (o instanceof java.sql.Timestamp) 		break;
                if (o instanceof java.util.Date)
                {
                    o = new java.sql.Timestamp(((java.util.Date)o).getTime());
                    break;
                }
                if (o instanceof String)
                {
                    // Text is padded to a full timestamp before parsing: for DATE, text t becomes
                    // t + " 00:00:00", for TIME it becomes "0001-01-01 " + t, and TIMESTAMP text
                    // is parsed unchanged.
                    switch (type)
                    {
                        case Types.DATE:
                            o = o + " 00:00:00";
                            break;
                        case Types.TIME:
                            o = "0001-01-01 "+ o;
                            break;
                    }
                }
                try
                {
                    // TIMESTAMP_FORMAT is tried first and TIMESTAMP_FORMAT1 second; when both fail
                    // the SQLException carries state 08S01.
                    o = new Timestamp(Constants.TIMESTAMP_FORMAT.parse((String) o).getTime());
                }
                catch (ParseException e)
                {
                    try
                    {
                        o = new Timestamp(Constants.TIMESTAMP_FORMAT1.parse((String) o).getTime());
                    }
                    catch(ParseException pe)
                    {
                        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Current String TIMESTAMP format FAULT", "08S01", 0);
                    }
                }
                break;
            case TelvirelTypes.SQL_GEOMETRY:
                // A value that is not a Geometry falls through into default and is rejected, like
                // any type code not listed, such as BOOLEAN.
                if( o instanceof Geometry ) break;
            default:
                throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel not support that convertion", "IM001", 0);
        }
        // The converted value goes to cd.set with the final type code; for date types that is the
        // caller's DATE, TIME or TIMESTAMP, not the SQL_DATE used by setDate.
        isMetaChange |= cd.set(o,type,scale);
    }
    
    public void setParamsCount(int count) throws SQLException
    {
        this.paramsCount = count;
        // Replaces the current row with a new one of count columns using the connection's charset
        // code, so bindings made on the old row are dropped; queued rows stay.
        cData = new ColumnDataRow( count , ispConn.getCharSetCode());
    }
    
    public void setRef(int idx, Ref x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported Method : setRef", "IM001");
    }
    
    public void setShort(int idx, short s) throws SQLException
    {
        validateIndex(idx);
        isMetaChange |= cd.set(new Short(s),Types.SMALLINT);
    }
    
    public void setString(int idx, String str) throws SQLException
    {
        validateIndex(idx);
        // Strings bind as CHAR; null passes through as the value.
        isMetaChange |= cd.set(str,Types.CHAR);
    }
    
    public void setTime(int idx, Time t) throws SQLException
    {
        validateIndex(idx);
        // A Time also becomes a Timestamp under SQL_DATE, so the date part of its millisecond
        // value is sent along.
        isMetaChange |= cd.set((t == null) ? null : new java.sql.Timestamp(t.getTime()), TelvirelTypes.SQL_DATE);
    }
    
    public void setTime(int idx, Time t, Calendar cal) throws SQLException
    {
        validateIndex(idx);
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported Method with parametr Calendar", "IM001");
    }
    
    public void setTimestamp(int idx, Timestamp t) throws SQLException
    {
        validateIndex(idx);
        // Bound as given, null included, under SQL_DATE.
        isMetaChange |= cd.set(t,TelvirelTypes.SQL_DATE);
    }
    
    public void setTimestamp(int idx, Timestamp t, Calendar cal) throws SQLException
    {
        validateIndex(idx);
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported Method with parametr Calendar", "IM001");
    }
    
    public void setUnicodeStream(int idx, InputStream in, int c) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Unsupported depricate function", "07006");
    }
    
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setURL", "IM001");
    }
    
    private void validateIndex(int ind) throws SQLException
    {
        // Turns the 1-based JDBC index into the row's 0-based slot and keeps that column in cd;
        // there is no range check here, so a bad index fails however cData.at fails.
        cd = cData.at(ind - 1);
    }
    
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setRowId", "IM001");
    }
    
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNString", "IM001");
    }
    
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }
    
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
    
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClob", "IM001");
    }
    
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBlob", "IM001");
    }
    
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
    
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setSQLXML", "IM001");
    }
    
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }
    
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }
    
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }
    
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setAsciiStream", "IM001");
    }
    
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBinaryStream", "IM001");
    }
    
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setCharacterStream", "IM001");
    }
    
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNCharacterStream", "IM001");
    }
    
    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClob", "IM001");
    }
    
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setBlob", "IM001");
    }
    
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setNClob", "IM001");
    }
}
