/*
 * An immutable point with x and y as final doubles. It can be built directly, from the wire or
 * from text. Its bounding box is the point itself, so resetMBR in a containing list widens the box
 * exactly to it. writeSelf sends x and then y as raw IEEE bit patterns, in the same order that the
 * wire constructor reads them.
 */
package Telvirel.jdbc.driver;

import java.sql.SQLException;

/**
 * A point; its body is x and y as 8-byte doubles. Text form: "x y", optionally as "POINT(x y)".
 */
public class Point implements Geometry
{
    private final double x;
    private final double y;

    public Point(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    Point(cmProtocol iscIn)
    {
        // Java evaluates arguments left to right, so x is read from the stream before y.
        this(iscIn.readDouble(), iscIn.readDouble());
    }

    public Point(String text) throws SQLException
    {
        String str = text.trim().toUpperCase();
        // Only the leading keyword is cut off here; removePara then deals with the parentheses.
        if (str.startsWith("POINT")) str = str.substring(5);
        String[] xy = aTokenizer.removePara(str).trim().split("\\s+");
        try
        {
            x = Double.parseDouble(xy[0]);
            y = Double.parseDouble(xy[1]);
        }
        catch (RuntimeException e)
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid POINT text:" + text, "22018");
        }
    }

    void writeSelf(cmProtocol iscOut)
    {
        iscOut.writeLongE(Double.doubleToLongBits(x));
        iscOut.writeLongE(Double.doubleToLongBits(y));
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public int geometryType()
    {
        return 1;
    }

    public int getSize()
    {
        return 16;
    }

    public double getMinX()
    {
        return x;
    }

    public double getMinY()
    {
        return y;
    }

    public double getMaxX()
    {
        return x;
    }

    public double getMaxY()
    {
        return y;
    }

    public boolean equals(Object o)
    {
        // Coordinates are compared exactly with ==, with no tolerance.
        return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
    }

    public int hashCode()
    {
        return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode();
    }

    public String toString()
    {
        // Point(1, 2) gives "1.0 2.0", the form that the text constructor parses and
        // LineString.toString joins with commas.
        return x + " " + y;
    }
}
