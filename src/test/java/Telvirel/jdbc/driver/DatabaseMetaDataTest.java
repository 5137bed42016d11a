/*
 * Creates two tables in a fresh database from StandIn.newDb and reads them back through
 * DatabaseMetaData. Some checks cover values the driver reports itself, such as the URL, versions
 * and supported levels; others cover catalog queries such as tables, columns, keys and types. A
 * fresh database keeps other tests' tables out of the ORD% match and the column lists.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

/** DatabaseMetaData: what the driver does, and the server's catalog through INFORMATION_SCHEMA. */
public class DatabaseMetaDataTest
{
    @Test
    public void identityAndCatalog() throws Exception
    {
        String db = StandIn.newDb();
        try (Connection c = StandIn.connect(db))
        {
            c.createStatement().executeUpdate("create table orders (id int primary key, note varchar(30) not null)");
            c.createStatement().executeUpdate("create table other (x int)");
            DatabaseMetaData md = c.getMetaData();
            // getURL must equal the URL StandIn built for this database, and getCatalog must equal
            // the database name.
            assertEquals(StandIn.url(db), md.getURL());
            assertEquals(db, c.getCatalog());
            assertEquals("SYS", md.getUserName());
            assertEquals("4.5.1", md.getDatabaseProductVersion());
            assertEquals(4, md.getDriverMajorVersion());
            // Of the isolation levels, SERIALIZABLE is supported and READ_UNCOMMITTED is not; of
            // the scroll types, INSENSITIVE is supported and SENSITIVE is not.
            assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
            assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED));
            assertTrue(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
            assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
            assertTrue(md.supportsSavepoints());

            // "ORD%" matches ORDERS but not OTHER, so exactly one row comes back. The name is
            // upper case although the table was created in lower case.
            ResultSet rs = md.getTables(null, null, "ORD%", new String[] {"TABLE"});
            assertTrue(rs.next());
            assertEquals("ORDERS", rs.getString("TABLE_NAME"));
            assertEquals("TABLE", rs.getString("TABLE_TYPE"));
            assertFalse(rs.next());

            // Columns come in declaration order. varchar(30) gives COLUMN_SIZE 30, and not null
            // gives IS_NULLABLE "NO".
            rs = md.getColumns(null, null, "ORDERS", "%");
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
            assertTrue(rs.next());
            assertEquals("NOTE", rs.getString("COLUMN_NAME"));
            assertEquals(30, rs.getInt("COLUMN_SIZE"));
            assertEquals("NO", rs.getString("IS_NULLABLE"));
            assertFalse(rs.next());

            // The single-column primary key gives one row, with KEY_SEQ 1.
            rs = md.getPrimaryKeys(null, null, "ORDERS");
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertEquals(1, rs.getInt("KEY_SEQ"));
            assertFalse(rs.next());

            // The loop scans every type row for GEOMETRY; |= keeps the flag true once it has been
            // found.
            rs = md.getTypeInfo();
            boolean geometry = false;
            while (rs.next()) geometry |= "GEOMETRY".equals(rs.getString("TYPE_NAME"));
            assertTrue(geometry);
        }
    }
}
