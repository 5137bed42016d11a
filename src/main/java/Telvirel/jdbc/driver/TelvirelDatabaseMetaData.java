/*
 * Answers DatabaseMetaData for one connection. Fixed capabilities return constants, and version
 * calls read a new driver object or the version text held statically on the protocol class.
 * Catalog calls build SQL over INFORMATION_SCHEMA: where adds each condition together with its
 * argument, so placeholders and bound values stay aligned. query then runs the SQL as a prepared
 * statement on the same connection. getTypeInfo assembles a local result set row by row through
 * typeRow, and calls the server cannot answer throw SQLState IM001.
 */
package Telvirel.jdbc.driver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes the driver and its server. Catalog calls query the server's INFORMATION_SCHEMA with
 * bound parameters; a null argument drops its condition. getTypeInfo is built locally.
 */
public class TelvirelDatabaseMetaData implements DatabaseMetaData
{
    /**
     * Every catalog query runs on this connection and so shares its session and transaction.
     */
    private final TelvirelConnection conn;

    TelvirelDatabaseMetaData( TelvirelConnection conn )
    {
        this.conn = conn;
    }

    private static SQLException notSupported( String name )
    {
        // IM001 is the SQLState for a function the driver does not support.
        return new SQLException( "Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support " + name, "IM001" );
    }

    private static int driverVersion( boolean major )
    {
        // A new driver object is made on each call; if making it throws SQLException, the version
        // reads as 0.
        try
        {
            TelvirelDriver d = new TelvirelDriver();
            return major ? d.getMajorVersion() : d.getMinorVersion();
        }
        catch ( SQLException e )
        {
            return 0;
        }
    }

    /**
     * Part n of cmProtocol.versionString ("a.b.c"), or 0 before login or if it is not a number.
     */
    private static int databaseVersion( int n )
    {
        // versionString is a static field, shared by all connections rather than kept per
        // connection.
        String v = cmProtocol.versionString;
        if ( v == null ) return 0;
        String[] parts = v.split( "\\." );
        try
        {
            // For "5.2.1", n=0 gives 5 and n=1 gives 2; "5" gives 0 for n=1, and a part such as
            // "2beta" fails to parse and gives 0.
            return n < parts.length ? Integer.parseInt( parts[n].trim() ) : 0;
        }
        catch ( NumberFormatException e )
        {
            return 0;
        }
    }

    /**
     * Appends " AND column LIKE ?" (or "= ?" for exact names) and records the value, unless the
     * value is null, which means any.
     */
    private static void where( StringBuffer sql, List<String> args, String column, String value, boolean pattern )
    {
        if ( value == null ) return;
        // Patterns use backslash as the LIKE escape, the same character getSearchStringEscape
        // reports. The value is always bound as a parameter and never written into the SQL text.
        sql.append( " AND " ).append( column ).append( pattern ? " LIKE ? ESCAPE '\\'" : " = ?" );
        args.add( value );
    }

    /**
     * Arguments are bound as strings in the order where added them, list entry i at position i+1.
     * The result set is handed to the caller as the server returns it.
     */
    private ResultSet query( String sql, List<String> args ) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement( sql );
        for ( int i = 0; i < args.size(); i++ )
        {
            ps.setString( i + 1, args.get( i ) );
        }
        return ps.executeQuery();
    }

    /**
     * Reports the SQL-standard BASE TABLE as the JDBC name TABLE and passes other types such as
     * VIEW through unchanged.
     */
    private static final String TABLE_TYPE = "CASE TABLE_TYPE WHEN 'BASE TABLE' THEN 'TABLE' ELSE TABLE_TYPE END";
    /**
     * Typed NULLs give a fixed column type to JDBC columns that the server has no data for.
     */
    private static final String NULL_STRING = "CAST(NULL AS VARCHAR(1))";
    private static final String NULL_INT = "CAST(NULL AS INTEGER)";

    // ---------------- identity ----------------

    public boolean allProceduresAreCallable() throws SQLException { return true; }
    public boolean allTablesAreSelectable() throws SQLException { return true; }
    public String getURL() throws SQLException { return conn.getURL(); }
    public String getUserName() throws SQLException { return conn.getUser(); }
    public boolean isReadOnly() throws SQLException { return false; }
    public String getDatabaseProductName() throws SQLException { return "Telvirel"; }
    /**
     * This returns null until the protocol class has a version string.
     */
    public String getDatabaseProductVersion() throws SQLException { return cmProtocol.versionString; }
    public String getDriverName() throws SQLException { return "Telvirel JDBC"; }
    /**
     * Major 1 and minor 2 give "1.2"; if creating the driver fails, both parts read 0 and the
     * result is "0.0".
     */
    public String getDriverVersion() throws SQLException { return getDriverMajorVersion() + "." + getDriverMinorVersion(); }
    public int getDriverMajorVersion() { return driverVersion( true ); }
    public int getDriverMinorVersion() { return driverVersion( false ); }
    public int getDatabaseMajorVersion() throws SQLException { return databaseVersion( 0 ); }
    public int getDatabaseMinorVersion() throws SQLException { return databaseVersion( 1 ); }
    /**
     * Reported as JDBC 4.0.
     */
    public int getJDBCMajorVersion() throws SQLException { return 4; }
    public int getJDBCMinorVersion() throws SQLException { return 0; }
    public Connection getConnection() throws SQLException { return conn; }
    /**
     * sqlStateSQL tells callers that SQLState values follow the SQL standard.
     */
    public int getSQLStateType() throws SQLException { return sqlStateSQL; }

    // ---------------- SQL dialect ----------------

    public boolean nullsAreSortedHigh() throws SQLException { return false; }
    /**
     * Nulls sort as the lowest values: first in ascending order and last in descending order.
     */
    public boolean nullsAreSortedLow() throws SQLException { return true; }
    public boolean nullsAreSortedAtStart() throws SQLException { return false; }
    public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
    public boolean usesLocalFiles() throws SQLException { return false; }
    public boolean usesLocalFilePerTable() throws SQLException { return false; }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
    /**
     * Unquoted identifiers are stored upper-case, while quoted ones keep their exact case (see
     * supportsMixedCaseQuotedIdentifiers).
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException { return true; }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return true; }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
    public String getIdentifierQuoteString() throws SQLException { return "\""; }
    public String getSQLKeywords() throws SQLException { return ""; }
    public String getNumericFunctions() throws SQLException { return ""; }
    public String getStringFunctions() throws SQLException { return ""; }
    public String getSystemFunctions() throws SQLException { return ""; }
    public String getTimeDateFunctions() throws SQLException { return ""; }
    /**
     * Callers put this backslash before _ or % in name patterns to match them literally, matching
     * the ESCAPE clause that where writes.
     */
    public String getSearchStringEscape() throws SQLException { return "\\"; }
    public String getExtraNameCharacters() throws SQLException { return ""; }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return true; }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return true; }
    public boolean supportsColumnAliasing() throws SQLException { return true; }
    public boolean nullPlusNonNullIsNull() throws SQLException { return true; }
    /**
     * No CONVERT support is claimed for any pair of types.
     */
    public boolean supportsConvert() throws SQLException { return false; }
    public boolean supportsConvert( int fromType, int toType ) throws SQLException { return false; }
    public boolean supportsTableCorrelationNames() throws SQLException { return true; }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return true; }
    public boolean supportsOrderByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupBy() throws SQLException { return true; }
    public boolean supportsGroupByUnrelated() throws SQLException { return true; }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return true; }
    public boolean supportsLikeEscapeClause() throws SQLException { return true; }
    public boolean supportsMultipleResultSets() throws SQLException { return false; }
    public boolean supportsMultipleTransactions() throws SQLException { return true; }
    public boolean supportsNonNullableColumns() throws SQLException { return true; }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return true; }
    public boolean supportsCoreSQLGrammar() throws SQLException { return true; }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return true; }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
    public boolean supportsANSI92FullSQL() throws SQLException { return false; }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
    public boolean supportsOuterJoins() throws SQLException { return true; }
    public boolean supportsFullOuterJoins() throws SQLException { return true; }
    public boolean supportsLimitedOuterJoins() throws SQLException { return true; }
    public String getSchemaTerm() throws SQLException { return "schema"; }
    public String getProcedureTerm() throws SQLException { return "procedure"; }
    /**
     * Catalogs are called "database" and written before the schema with a dot, but the answers
     * below say they cannot be used in statements.
     */
    public String getCatalogTerm() throws SQLException { return "database"; }
    public boolean isCatalogAtStart() throws SQLException { return true; }
    public String getCatalogSeparator() throws SQLException { return "."; }
    public boolean supportsSchemasInDataManipulation() throws SQLException { return true; }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return true; }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return true; }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return true; }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
    /**
     * Positioned update and delete and SELECT FOR UPDATE are all reported as unsupported.
     */
    public boolean supportsPositionedDelete() throws SQLException { return false; }
    public boolean supportsPositionedUpdate() throws SQLException { return false; }
    public boolean supportsSelectForUpdate() throws SQLException { return false; }
    public boolean supportsStoredProcedures() throws SQLException { return true; }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return true; }
    public boolean supportsSubqueriesInExists() throws SQLException { return true; }
    public boolean supportsSubqueriesInIns() throws SQLException { return true; }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return true; }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return true; }
    public boolean supportsUnion() throws SQLException { return true; }
    public boolean supportsUnionAll() throws SQLException { return true; }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }

    // ---------------- limits: 0 means none known ----------------

    public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
    public int getMaxCharLiteralLength() throws SQLException { return 0; }
    public int getMaxColumnNameLength() throws SQLException { return 0; }
    public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
    public int getMaxColumnsInIndex() throws SQLException { return 0; }
    public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
    public int getMaxColumnsInSelect() throws SQLException { return 0; }
    public int getMaxColumnsInTable() throws SQLException { return 0; }
    public int getMaxConnections() throws SQLException { return 0; }
    public int getMaxCursorNameLength() throws SQLException { return 0; }
    public int getMaxIndexLength() throws SQLException { return 0; }
    public int getMaxSchemaNameLength() throws SQLException { return 0; }
    public int getMaxProcedureNameLength() throws SQLException { return 0; }
    public int getMaxCatalogNameLength() throws SQLException { return 0; }
    public int getMaxRowSize() throws SQLException { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
    public int getMaxStatementLength() throws SQLException { return 0; }
    public int getMaxStatements() throws SQLException { return 0; }
    public int getMaxTableNameLength() throws SQLException { return 0; }
    public int getMaxTablesInSelect() throws SQLException { return 0; }
    public int getMaxUserNameLength() throws SQLException { return 0; }

    // ---------------- transactions, statements, result sets ----------------

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return true; }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return true; }
    /**
     * READ_COMMITTED is the default, one of the three levels accepted below.
     */
    public int getDefaultTransactionIsolation() throws SQLException { return Connection.TRANSACTION_READ_COMMITTED; }
    public boolean supportsTransactions() throws SQLException { return true; }

    /** The levels TelvirelConnection.setTransactionIsolation accepts. */
    public boolean supportsTransactionIsolationLevel( int level ) throws SQLException
    {
        // READ_UNCOMMITTED and TRANSACTION_NONE answer false.
        return level == Connection.TRANSACTION_READ_COMMITTED || level == Connection.TRANSACTION_REPEATABLE_READ
            || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return true; }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
    /**
     * Only forward-only and scroll-insensitive result sets are claimed, and the next line adds
     * read-only concurrency to them.
     */
    public boolean supportsResultSetType( int type ) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE; }
    public boolean supportsResultSetConcurrency( int type, int concurrency ) throws SQLException { return supportsResultSetType( type ) && concurrency == ResultSet.CONCUR_READ_ONLY; }
    public boolean ownUpdatesAreVisible( int type ) throws SQLException { return false; }
    public boolean ownDeletesAreVisible( int type ) throws SQLException { return false; }
    public boolean ownInsertsAreVisible( int type ) throws SQLException { return false; }
    public boolean othersUpdatesAreVisible( int type ) throws SQLException { return false; }
    public boolean othersDeletesAreVisible( int type ) throws SQLException { return false; }
    public boolean othersInsertsAreVisible( int type ) throws SQLException { return false; }
    public boolean updatesAreDetected( int type ) throws SQLException { return false; }
    public boolean deletesAreDetected( int type ) throws SQLException { return false; }
    public boolean insertsAreDetected( int type ) throws SQLException { return false; }
    /**
     * Batches and savepoints are claimed; named parameters, several open results and generated
     * keys are not.
     */
    public boolean supportsBatchUpdates() throws SQLException { return true; }
    public boolean supportsSavepoints() throws SQLException { return true; }
    public boolean supportsNamedParameters() throws SQLException { return false; }
    public boolean supportsMultipleOpenResults() throws SQLException { return false; }
    public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
    /**
     * Only CLOSE_CURSORS_AT_COMMIT is accepted, which agrees with supportsOpenCursorsAcrossCommit
     * being false.
     */
    public boolean supportsResultSetHoldability( int holdability ) throws SQLException { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
    public boolean locatorsUpdateCopy() throws SQLException { return false; }
    public boolean supportsStatementPooling() throws SQLException { return false; }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }

    // ---------------- catalog queries ----------------

    public ResultSet getTables( String catalog, String schemaPattern, String tableNamePattern, String[] types ) throws SQLException
    {
        // The argument list grows with the SQL, in order: catalog (exact match), then schema and
        // table patterns, then any types.
        List<String> args = new ArrayList<String>();
        StringBuffer sql = new StringBuffer( "SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME, " )
            .append( TABLE_TYPE ).append( " AS TABLE_TYPE, " ).append( NULL_STRING ).append( " AS REMARKS, " )
            .append( NULL_STRING ).append( " AS TYPE_CAT, " ).append( NULL_STRING ).append( " AS TYPE_SCHEM, " )
            .append( NULL_STRING ).append( " AS TYPE_NAME, " ).append( NULL_STRING ).append( " AS SELF_REFERENCING_COL_NAME, " )
            .append( NULL_STRING ).append( " AS REF_GENERATION FROM INFORMATION_SCHEMA.TABLES WHERE 1 = 1" );
        where( sql, args, "TABLE_CATALOG", catalog, false );
        where( sql, args, "TABLE_SCHEMA", schemaPattern, true );
        where( sql, args, "TABLE_NAME", tableNamePattern, true );
        // A null or empty types array means every type. TABLE is translated back to BASE TABLE to
        // match the stored values, so {"TABLE","VIEW"} binds "BASE TABLE" and "VIEW" to "IN (?,
        // ?)".
        if ( types != null && types.length > 0 )
        {
            sql.append( " AND TABLE_TYPE IN (" );
            for ( int i = 0; i < types.length; i++ )
            {
                sql.append( i == 0 ? "?" : ", ?" );
                args.add( "TABLE".equals( types[i] ) ? "BASE TABLE" : types[i] );
            }
            sql.append( ")" );
        }
        // The ordering uses column 4, TABLE_TYPE, and then catalog, schema and name, the order
        // JDBC prescribes for getTables.
        return query( sql.append( " ORDER BY 4, 1, 2, 3" ).toString(), args );
    }

    public ResultSet getColumns( String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern ) throws SQLException
    {
        List<String> args = new ArrayList<String>();
        // Type names are mapped to java.sql.Types numbers; for example 'VARCHAR' gives 12,
        // 'BIGINT' -5, 'NIBBLE' -2 and 'BLOB' 2004, and any unlisted name gives 1111 (OTHER).
        // COLUMN_SIZE takes the character length and falls back to numeric precision.
        StringBuffer sql = new StringBuffer( "SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, " )
            .append( "CASE DATA_TYPE WHEN 'INTEGER' THEN 4 WHEN 'INT' THEN 4 WHEN 'VARCHAR' THEN 12 WHEN 'CHARACTER VARYING' THEN 12" )
            .append( " WHEN 'CHARACTER' THEN 1 WHEN 'CHAR' THEN 1 WHEN 'SMALLINT' THEN 5 WHEN 'BIGINT' THEN -5" )
            .append( " WHEN 'DOUBLE' THEN 8 WHEN 'DOUBLE PRECISION' THEN 8 WHEN 'REAL' THEN 7 WHEN 'FLOAT' THEN 6" )
            .append( " WHEN 'NUMERIC' THEN 2 WHEN 'DECIMAL' THEN 3 WHEN 'DATE' THEN 91 WHEN 'TIME' THEN 92 WHEN 'TIMESTAMP' THEN 93" )
            .append( " WHEN 'BYTE' THEN -2 WHEN 'NIBBLE' THEN -2 WHEN 'BLOB' THEN 2004 WHEN 'CLOB' THEN 2005 ELSE 1111 END AS DATA_TYPE, " )
            .append( "DATA_TYPE AS TYPE_NAME, CAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION) AS INTEGER) AS COLUMN_SIZE, " )
            .append( NULL_INT ).append( " AS BUFFER_LENGTH, CAST(NUMERIC_SCALE AS INTEGER) AS DECIMAL_DIGITS, " )
            .append( "CAST(NUMERIC_PRECISION_RADIX AS INTEGER) AS NUM_PREC_RADIX, " )
            .append( "CASE IS_NULLABLE WHEN 'YES' THEN 1 ELSE 0 END AS NULLABLE, " ).append( NULL_STRING ).append( " AS REMARKS, " )
            .append( "COLUMN_DEFAULT AS COLUMN_DEF, " ).append( NULL_INT ).append( " AS SQL_DATA_TYPE, " )
            .append( NULL_INT ).append( " AS SQL_DATETIME_SUB, CAST(CHARACTER_OCTET_LENGTH AS INTEGER) AS CHAR_OCTET_LENGTH, " )
            .append( "CAST(ORDINAL_POSITION AS INTEGER) AS ORDINAL_POSITION, IS_NULLABLE " )
            .append( "FROM INFORMATION_SCHEMA.COLUMNS WHERE 1 = 1" );
        where( sql, args, "TABLE_CATALOG", catalog, false );
        where( sql, args, "TABLE_SCHEMA", schemaPattern, true );
        where( sql, args, "TABLE_NAME", tableNamePattern, true );
        where( sql, args, "COLUMN_NAME", columnNamePattern, true );
        // Column 17 is ORDINAL_POSITION, so each table's columns come out in their defined order.
        return query( sql.append( " ORDER BY 1, 2, 3, 17" ).toString(), args );
    }

    public ResultSet getPrimaryKeys( String catalog, String schema, String table ) throws SQLException
    {
        List<String> args = new ArrayList<String>();
        // The join keeps only the key columns of PRIMARY KEY constraints, and KEY_SEQ is the
        // column's position within the key. Here catalog, schema and table are exact matches, not
        // patterns.
        StringBuffer sql = new StringBuffer( "SELECT K.TABLE_CATALOG AS TABLE_CAT, K.TABLE_SCHEMA AS TABLE_SCHEM, K.TABLE_NAME, " )
            .append( "K.COLUMN_NAME, CAST(K.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ, K.CONSTRAINT_NAME AS PK_NAME " )
            .append( "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE K " )
            .append( "ON T.CONSTRAINT_CATALOG = K.CONSTRAINT_CATALOG AND T.CONSTRAINT_SCHEMA = K.CONSTRAINT_SCHEMA " )
            .append( "AND T.CONSTRAINT_NAME = K.CONSTRAINT_NAME WHERE T.CONSTRAINT_TYPE = 'PRIMARY KEY'" );
        where( sql, args, "K.TABLE_CATALOG", catalog, false );
        where( sql, args, "K.TABLE_SCHEMA", schema, false );
        where( sql, args, "K.TABLE_NAME", table, false );
        // Column 4 is COLUMN_NAME.
        return query( sql.append( " ORDER BY 4" ).toString(), args );
    }

    public ResultSet getSchemas() throws SQLException
    {
        // There are no filters, so the argument list is empty.
        return query( "SELECT SCHEMA_NAME AS TABLE_SCHEM, CATALOG_NAME AS TABLE_CATALOG FROM INFORMATION_SCHEMA.SCHEMATA ORDER BY 2, 1",
                      new ArrayList<String>() );
    }

    public ResultSet getTableTypes() throws SQLException
    {
        // DISTINCT applies after the translation, so BASE TABLE appears once, as TABLE.
        return query( "SELECT DISTINCT " + TABLE_TYPE + " AS TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES ORDER BY 1",
                      new ArrayList<String>() );
    }

    public ResultSet getProcedures( String catalog, String schemaPattern, String procedureNamePattern ) throws SQLException
    {
        List<String> args = new ArrayList<String>();
        // Only rows with ROUTINE_TYPE PROCEDURE are listed, each reported as procedureNoResult.
        // Ordering column 9 is SPECIFIC_NAME.
        StringBuffer sql = new StringBuffer( "SELECT ROUTINE_CATALOG AS PROCEDURE_CAT, ROUTINE_SCHEMA AS PROCEDURE_SCHEM, " )
            .append( "ROUTINE_NAME AS PROCEDURE_NAME, " ).append( NULL_STRING ).append( " AS RESERVED1, " )
            .append( NULL_STRING ).append( " AS RESERVED2, " ).append( NULL_STRING ).append( " AS RESERVED3, " )
            .append( NULL_STRING ).append( " AS REMARKS, CAST(" ).append( procedureNoResult ).append( " AS SMALLINT) AS PROCEDURE_TYPE, " )
            .append( "SPECIFIC_NAME FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'PROCEDURE'" );
        where( sql, args, "ROUTINE_CATALOG", catalog, false );
        where( sql, args, "ROUTINE_SCHEMA", schemaPattern, true );
        where( sql, args, "ROUTINE_NAME", procedureNamePattern, true );
        return query( sql.append( " ORDER BY 1, 2, 3, 9" ).toString(), args );
    }

    // ---------------- getTypeInfo, built without the server ----------------

    private static final String[] TYPE_INFO_NAMES = { "TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX",
        "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE", "UNSIGNED_ATTRIBUTE",
        "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME", "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE",
        "SQL_DATETIME_SUB", "NUM_PREC_RADIX" };
    /**
     * java.sql.Types codes running parallel to TYPE_INFO_NAMES (12 VARCHAR, 4 INTEGER, 5
     * SMALLINT); both arrays hold 18 entries, and the two must keep the same length and order.
     */
    private static final int[] TYPE_INFO_TYPES = { 12, 4, 4, 12, 12, 12, 5, 5, 5, 5, 5, 5, 12, 5, 5, 4, 4, 4 };

    /**
     * JDBC boolean-like SMALLINT columns: 1 for true, 0 for false.
     */
    private static Short bool( boolean b ) { return Short.valueOf( (short) ( b ? 1 : 0 ) ); }

    /**
     * One getTypeInfo row for a driver type code; precision 0 means unknown.
     */
    private static TelvirelRow typeRow( int code, int precision, String literal, String createParams, int searchable )
    {
        // Numeric types get UNSIGNED_ATTRIBUTE false, MINIMUM_SCALE 0 and NUM_PREC_RADIX 10; all
        // other types get null in those columns.
        boolean numeric = TelvirelResultSetMetaData.isNumeric( code );
        TelvirelRow row = new TelvirelRow( TYPE_INFO_NAMES.length );
        // Values must be added in TYPE_INFO_NAMES order, one per column, 18 in all.
        row.add( TelvirelTypes.getTelvirelTypeNameForTelvirel( code ) );
        row.add( Integer.valueOf( TelvirelResultSetMetaData.toSQLType( code ) ) );
        row.add( Integer.valueOf( precision ) );
        // The same text serves as prefix and suffix, so "'" quotes both ends of a character
        // literal.
        row.add( literal );
        row.add( literal );
        row.add( createParams );
        // Every type is reported as nullable.
        row.add( Short.valueOf( (short) typeNullable ) );
        // CASE_SENSITIVE is true only for character types.
        row.add( bool( TelvirelResultSetMetaData.isCharacter( code ) ) );
        row.add( Short.valueOf( (short) searchable ) );
        row.add( numeric ? bool( false ) : null );
        row.add( bool( false ) );
        row.add( bool( false ) );
        row.add( null );
        row.add( numeric ? Short.valueOf( (short) 0 ) : null );
        row.add( null );
        row.add( null );
        row.add( null );
        row.add( numeric ? Integer.valueOf( 10 ) : null );
        return row;
    }

    public ResultSet getTypeInfo() throws SQLException
    {
        TelvirelResultSet rs = new TelvirelResultSet();
        // The loop passes the 0-based index to setColumnName and the 1-based index to
        // setColumnType.
        TableMetaData tm = rs.getTableMetaData( TYPE_INFO_NAMES.length );
        for ( int i = 0; i < TYPE_INFO_NAMES.length; i++ )
        {
            tm.setColumnName( i, TYPE_INFO_NAMES[i] );
            tm.setColumnType( i + 1, TYPE_INFO_TYPES[i] );
        }
        // Ordered by the DATA_TYPE they report.
        rs.addRow( typeRow( TelvirelTypes.SQL_BIGINT, 19, null, null, typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_BYTES, 0, null, "length", typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_NIBBLE, 0, null, "length", typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_CHAR, 0, "'", "length", typeSearchable ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_NUMERIC, 0, null, "precision,scale", typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_DECIMAL, 0, null, "precision,scale", typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_INTEGER, 10, null, null, typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_SMALLINT, 5, null, null, typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_REAL, 7, null, null, typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_DOUBLE, 15, null, null, typePredBasic ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_VARCHAR, 0, "'", "length", typeSearchable ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_DATE, 0, "'", null, typePredBasic ) );
        // Geometry, BLOB and CLOB rows use typePredNone, so they are reported as unusable in WHERE
        // clauses, while CHAR and VARCHAR are fully searchable.
        rs.addRow( typeRow( TelvirelTypes.SQL_GEOMETRY, 0, null, null, typePredNone ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_BLOB, 0, null, null, typePredNone ) );
        rs.addRow( typeRow( TelvirelTypes.SQL_CLOB, 0, "'", null, typePredNone ) );
        // Marks the locally built rows as the whole result.
        rs.setFetchComplete( true );
        return rs;
    }

    // ---------------- not supported ----------------

    public ResultSet getProcedureColumns( String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern ) throws SQLException { throw notSupported( "getProcedureColumns" ); }
    /**
     * Catalogs are named by getCatalogTerm, but they cannot be listed.
     */
    public ResultSet getCatalogs() throws SQLException { throw notSupported( "getCatalogs" ); }
    public ResultSet getColumnPrivileges( String catalog, String schema, String table, String columnNamePattern ) throws SQLException { throw notSupported( "getColumnPrivileges" ); }
    public ResultSet getTablePrivileges( String catalog, String schemaPattern, String tableNamePattern ) throws SQLException { throw notSupported( "getTablePrivileges" ); }
    public ResultSet getBestRowIdentifier( String catalog, String schema, String table, int scope, boolean nullable ) throws SQLException { throw notSupported( "getBestRowIdentifier" ); }
    public ResultSet getVersionColumns( String catalog, String schema, String table ) throws SQLException { throw notSupported( "getVersionColumns" ); }
    public ResultSet getImportedKeys( String catalog, String schema, String table ) throws SQLException { throw notSupported( "getImportedKeys" ); }
    public ResultSet getExportedKeys( String catalog, String schema, String table ) throws SQLException { throw notSupported( "getExportedKeys" ); }
    public ResultSet getCrossReference( String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable ) throws SQLException { throw notSupported( "getCrossReference" ); }
    public ResultSet getIndexInfo( String catalog, String schema, String table, boolean unique, boolean approximate ) throws SQLException { throw notSupported( "getIndexInfo" ); }
    public ResultSet getUDTs( String catalog, String schemaPattern, String typeNamePattern, int[] types ) throws SQLException { throw notSupported( "getUDTs" ); }
    public ResultSet getSuperTypes( String catalog, String schemaPattern, String typeNamePattern ) throws SQLException { throw notSupported( "getSuperTypes" ); }
    public ResultSet getSuperTables( String catalog, String schemaPattern, String tableNamePattern ) throws SQLException { throw notSupported( "getSuperTables" ); }
    public ResultSet getAttributes( String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern ) throws SQLException { throw notSupported( "getAttributes" ); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { throw notSupported( "getRowIdLifetime" ); }
    /**
     * Only this two-argument form throws; the no-argument getSchemas queries the server.
     */
    public ResultSet getSchemas( String catalog, String schemaPattern ) throws SQLException { throw notSupported( "getSchemas" ); }
    public ResultSet getClientInfoProperties() throws SQLException { throw notSupported( "getClientInfoProperties" ); }
    public ResultSet getFunctions( String catalog, String schemaPattern, String functionNamePattern ) throws SQLException { throw notSupported( "getFunctions" ); }
    public ResultSet getFunctionColumns( String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern ) throws SQLException { throw notSupported( "getFunctionColumns" ); }
    public ResultSet getPseudoColumns( String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern ) throws SQLException { throw notSupported( "getPseudoColumns" ); }
    /**
     * unwrap and isWrapperFor throw rather than answer, whatever interface is given.
     */
    public <T> T unwrap( Class<T> iface ) throws SQLException { throw notSupported( "unwrap" ); }
    public boolean isWrapperFor( Class<?> iface ) throws SQLException { throw notSupported( "isWrapperFor" ); }
}
