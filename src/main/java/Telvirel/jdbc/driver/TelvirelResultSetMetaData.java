/*
 * Answers JDBC column questions for a result set by passing each 1-based column number to the
 * TableMetaData, then translating the driver type code it returns. Four static switches keyed on
 * TelvirelTypes codes supply the java.sql.Types value, the Java class name and the signed and
 * case-sensitive flags. Answers that need no per-column data still look up the column type first,
 * so a bad column number fails the same way in every method. Both fields are set once in the
 * constructor, and the two wrapper methods always throw.
 */
package Telvirel.jdbc.driver;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Column information of a TelvirelResultSet, answered from its TableMetaData. Column numbers are
 * 1-based; a bad one gives SQLException 07009.
 */
public class TelvirelResultSetMetaData implements ResultSetMetaData
{
    private final String catalog;
    private final TableMetaData tMetaData;

    TelvirelResultSetMetaData( String catalog, TableMetaData tMetaData )
    {
        this.catalog = catalog;
        // A null TableMetaData is replaced by a new one, so the column methods never need a null
        // check.
        this.tMetaData = ( tMetaData == null ) ? new TableMetaData() : tMetaData;
    }

    /**
     * Maps a driver type code to java.sql.Types; codes equal to java.sql.Types pass unchanged.
     */
    static int toSQLType( int code )
    {
        // Driver codes with no java.sql.Types equal are folded onto the nearest kind: SQL_NIBBLE,
        // like SQL_BYTES, reports Types.BINARY, and SQL_DATE reports TIMESTAMP because getObject
        // gives a java.sql.Timestamp for it.
        switch ( code )
        {
            case TelvirelTypes.SQL_DATE: return Types.TIMESTAMP;
            case TelvirelTypes.SQL_BLOB: return Types.BLOB;
            case TelvirelTypes.SQL_CLOB: return Types.CLOB;
            case TelvirelTypes.SQL_BYTES: return Types.BINARY;
            case TelvirelTypes.SQL_NIBBLE: return Types.BINARY;
            case TelvirelTypes.SQL_GEOMETRY: return Types.OTHER;
            default: return code;
        }
    }

    /**
     * Name of the class TelvirelResultSet.getObject returns for a driver type code.
     */
    static String toClassName( int code )
    {
        switch ( code )
        {
            case TelvirelTypes.SQL_BIGINT: return "java.lang.Long";
            case TelvirelTypes.SQL_NUMERIC:
            case TelvirelTypes.SQL_DECIMAL:
            case TelvirelTypes.SQL_FLOAT: return "java.math.BigDecimal";
            case TelvirelTypes.SQL_INTEGER: return "java.lang.Integer";
            case TelvirelTypes.SQL_SMALLINT: return "java.lang.Short";
            case TelvirelTypes.SQL_REAL: return "java.lang.Float";
            case TelvirelTypes.SQL_DOUBLE:
            // A time interval is read off the wire as a double, so its column class is Double.
            case TelvirelTypes.SQL_TIMEINTERVAL: return "java.lang.Double";
            case TelvirelTypes.SQL_DATE: return "java.sql.Timestamp";
            case TelvirelTypes.SQL_CHAR:
            case TelvirelTypes.SQL_VARCHAR:
            case TelvirelTypes.SQL_CLOB: return "java.lang.String";
            case TelvirelTypes.SQL_BLOB:
            case TelvirelTypes.SQL_BYTES:
            // [B is the runtime class name of byte[], so Class.forName on the result gives the
            // byte-array class for BLOB, BYTES and NIBBLE columns.
            case TelvirelTypes.SQL_NIBBLE: return "[B";
            case TelvirelTypes.SQL_GEOMETRY: return "Telvirel.jdbc.driver.Geometry";
            default: return "java.lang.Object";
        }
    }

    /**
     * Feeds isSigned: every numeric code, TIMEINTERVAL included, reports signed, and a column of
     * any other type reports unsigned.
     */
    static boolean isNumeric( int code )
    {
        switch ( code )
        {
            case TelvirelTypes.SQL_BIGINT:
            case TelvirelTypes.SQL_NUMERIC:
            case TelvirelTypes.SQL_DECIMAL:
            case TelvirelTypes.SQL_INTEGER:
            case TelvirelTypes.SQL_SMALLINT:
            case TelvirelTypes.SQL_FLOAT:
            case TelvirelTypes.SQL_REAL:
            case TelvirelTypes.SQL_DOUBLE:
            case TelvirelTypes.SQL_TIMEINTERVAL: return true;
            default: return false;
        }
    }

    /**
     * Feeds isCaseSensitive: only these three character types report true; binary, date and
     * numeric columns report false.
     */
    static boolean isCharacter( int code )
    {
        return code == TelvirelTypes.SQL_CHAR || code == TelvirelTypes.SQL_VARCHAR || code == TelvirelTypes.SQL_CLOB;
    }

    /** Driver type code of the column; also the index check for the answers that need no data. */
    private int code( int column ) throws SQLException { return tMetaData.getColumnType( column ); }

    private static SQLException notSupported( String name )
    {
        // SQLState IM001 marks a driver feature that is not supported; unwrap and isWrapperFor
        // raise it for every interface.
        return new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support " + name, "IM001" );
    }

    public int getColumnCount() throws SQLException { return tMetaData.getColumnCount(); }
    /**
     * Where the result of code( column ) is dropped, the call only checks the index; a fixed
     * answer follows: never auto-increment, always searchable, never currency.
     */
    public boolean isAutoIncrement( int column ) throws SQLException { code( column ); return false; }
    public boolean isCaseSensitive( int column ) throws SQLException { return isCharacter( code( column ) ); }
    public boolean isSearchable( int column ) throws SQLException { code( column ); return true; }
    public boolean isCurrency( int column ) throws SQLException { code( column ); return false; }
    public int isNullable( int column ) throws SQLException { return tMetaData.isNullable( column ); }
    public boolean isSigned( int column ) throws SQLException { return isNumeric( code( column ) ); }
    public int getColumnDisplaySize( int column ) throws SQLException { return tMetaData.getColumnDisplaySize( column ); }
    /**
     * The label is the same string getColumnName returns.
     */
    public String getColumnLabel( int column ) throws SQLException { return tMetaData.getColumnName( column ); }
    public String getColumnName( int column ) throws SQLException { return tMetaData.getColumnName( column ); }
    public String getSchemaName( int column ) throws SQLException { code( column ); return ""; }
    public int getPrecision( int column ) throws SQLException { return tMetaData.getPrecision( column ); }
    public int getScale( int column ) throws SQLException { return tMetaData.getScale( column ); }
    public String getTableName( int column ) throws SQLException { return tMetaData.getTableName( column ); }
    /**
     * The catalog is the one given to the constructor, the same for every column, while
     * getSchemaName always answers an empty string.
     */
    public String getCatalogName( int column ) throws SQLException { code( column ); return catalog; }
    /**
     * Two steps: the driver code from TableMetaData, then toSQLType, so SQL_GEOMETRY becomes
     * Types.OTHER; getColumnTypeName instead keeps the driver's own name for the same code.
     */
    public int getColumnType( int column ) throws SQLException { return toSQLType( code( column ) ); }
    public String getColumnTypeName( int column ) throws SQLException { return TelvirelTypes.getTelvirelTypeNameForTelvirel( code( column ) ); }
    /**
     * Every column is reported read-only: isWritable and isDefinitelyWritable answer false after
     * the same index check.
     */
    public boolean isReadOnly( int column ) throws SQLException { code( column ); return true; }
    public boolean isWritable( int column ) throws SQLException { code( column ); return false; }
    public boolean isDefinitelyWritable( int column ) throws SQLException { code( column ); return false; }
    public String getColumnClassName( int column ) throws SQLException { return toClassName( code( column ) ); }

    public <T> T unwrap( Class<T> iface ) throws SQLException { throw notSupported( "unwrap" ); }
    public boolean isWrapperFor( Class<?> iface ) throws SQLException { throw notSupported( "isWrapperFor" ); }
}
