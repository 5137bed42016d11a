/*
 * Stores Point, LineString and Polygon values through setObject in a GEOMETRY column and reads
 * them back with getObject, comparing both equals and toString. A second test binds a Point to an
 * int column and expects the server's refusal.
 */
package Telvirel.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;

/** Point, LineString and Polygon values stored in a GEOMETRY column and read back. */
public class GeometryTest
{
    @Test
    public void shapesReadBackEqual() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table shapes (id int, g geometry, n int)");
            // Each shape type is built both from text and from coordinates. The list also holds a
            // polygon with a hole, a polygon from bare ring text without its keyword, and an empty
            // Polygon.
            Geometry[] shapes = {
                new Point("POINT(1.5 -2)"),
                new Point(3, 4),
                new LineString("LINESTRING(0 0,10 5,20 0)"),
                new LineString(new Point[] {new Point(1, 1), new Point(2, 2)}),
                new Polygon("POLYGON((0 0,4 0,4 3,0 0),(1 1,2 1,1 2,1 1))"),
                new Polygon(new LineString[] {new LineString("(0 0,1 0,0 1,0 0)")}),
                new Polygon(),
            };
            PreparedStatement ps = c.prepareStatement("insert into shapes (id, g) values (?, ?)");
            for (int i = 0; i < shapes.length; i++)
            {
                ps.setInt(1, i);
                ps.setObject(2, shapes[i]);
                ps.executeUpdate();
            }
            ps.setInt(1, shapes.length);
            // The last row, id 7, stores NULL under the driver's TelvirelTypes.SQL_GEOMETRY type.
            ps.setNull(2, TelvirelTypes.SQL_GEOMETRY);
            ps.executeUpdate();

            ResultSet rs = c.createStatement().executeQuery("select g from shapes order by id");
            // The GEOMETRY column is reported as Types.OTHER.
            assertEquals(Types.OTHER, rs.getMetaData().getColumnType(1));
            for (int i = 0; i < shapes.length; i++)
            {
                assertTrue(rs.next());
                Object back = rs.getObject(1);
                // The shape is compared by equals and also by toString, so both the value and its
                // text form have to survive the round trip.
                assertEquals(shapes[i], back);
                assertEquals(shapes[i].toString(), back.toString());
            }
            // The eighth row is the null one: getObject returns null, and wasNull confirms it.
            assertTrue(rs.next());
            assertNull(rs.getObject(1));
            assertTrue(rs.wasNull());
        }
    }

    @Test
    public void geometryInAnotherColumnTypeIsRefused() throws Exception
    {
        try (Connection c = StandIn.connect())
        {
            c.createStatement().executeUpdate("create table shapes (id int, g geometry, n int)");
            // Binds a Point to the int column n. executeUpdate must throw with "incompatible" in
            // its message; fail() catches an insert that goes through.
            PreparedStatement ps = c.prepareStatement("insert into shapes (id, n) values (1, ?)");
            ps.setObject(1, new Point(1, 2));
            ps.executeUpdate();
            fail();
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("incompatible"));
        }
    }
}
