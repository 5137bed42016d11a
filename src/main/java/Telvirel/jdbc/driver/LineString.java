/*
 * Builds a line string from an array, from the wire or from text, always through addPoint, which
 * keeps the list, the body size and the bounding box in step. The wire constructor reads the same
 * layout that writeSelf writes: a point count, 4 skipped bytes, then 16 bytes per point. For three
 * points that makes a size of 8 + 3·16 = 56.
 */
package Telvirel.jdbc.driver;

import java.sql.SQLException;

/**
 * A line string made of Points. Text form: "(x y,x y,...)", optionally led by LINESTRING.
 */
public class LineString extends GeometryList
{
    public LineString(Point[] points)
    {
        super(2, points.length);
        for (int i = 0; i < points.length; i++)
        {
            addPoint(points[i]);
        }
    }

    LineString(cmProtocol iscIn)
    {
        // capacity is set from the count read first, and the loop reads exactly that many points.
        super(2, iscIn.readIntE());
        iscIn.rSkip(4);
        for (int i = 0; i < capacity; i++)
        {
            addPoint(new Point(iscIn));
        }
    }

    public LineString(String geometryAsString) throws SQLException
    {
        super(2);
        String str = geometryAsString.trim().toUpperCase();
        // After upper-casing, a leading type name is dropped, so "linestring(1 2,3 4)" and "(1 2,3
        // 4)" parse alike.
        if (str.startsWith(mGeometryName)) str = str.substring(mGeometryName.length()).trim();
        aTokenizer aTk = new aTokenizer(aTokenizer.removePara(str), ',');
        // There is one point per comma-separated token, so the capacity matches the token count.
        setSize(aTk.size());
        for (int i = 0; i < capacity; i++)
        {
            addPoint(new Point(aTk.getToken(i)));
        }
    }

    private void addPoint(Point p)
    {
        add(p);
        mGeometrySize += p.getSize();
        resetMBR(p);
    }

    void writeSelf(cmProtocol iscOut)
    {
        iscOut.writeIntE(size());
        iscOut.wSkip(4);
        for (int i = 0; i < size(); i++)
        {
            ((Point) get(i)).writeSelf(iscOut);
        }
    }

    public Object clone()
    {
        // Rebuilding through the array constructor recomputes the size and bounding box; the
        // Points, whose fields are final, are shared with the copy.
        return new LineString((Point[]) toArray(new Point[size()]));
    }

    public String toString()
    {
        StringBuffer ret = new StringBuffer("(");
        for (int i = 0; i < size(); i++)
        {
            if (i > 0) ret.append(',');
            ret.append(get(i));
        }
        return ret.append(')').toString();
    }
}
