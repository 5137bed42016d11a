package Telvirel.jdbc.driver;

import java.util.ArrayList;

/**
 * A geometry made of other geometries. Its body is the element count, 4 padding bytes and the
 * elements, so mGeometrySize starts at 8; the bounding box grows with each resetMBR.
 */
public class GeometryList extends ArrayList implements Geometry
{
    private final int type;
    int capacity;
    /**
     * 4 bytes of element count plus 4 of padding.
     */
    int mGeometrySize = 8;
    /** The type name that may lead the text form. */
    String mGeometryName;
    /**
     * Infinite starts let the first resetMBR set every bound; an empty list keeps them.
     */
    private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;

    GeometryList(int type)
    {
        this(type, 0);
    }

    GeometryList(int type, int capacity)
    {
        super(capacity);
        this.type = type;
        this.capacity = capacity;
        // Any type but 3 takes the LINESTRING prefix.
        mGeometryName = (type == 3) ? "POLYGON" : "LINESTRING";
    }

    void setSize(int n)
    {
        // Only reserves room; capacity is the count the parsing loops read.
        capacity = n;
        ensureCapacity(n);
    }

    void resetMBR(Geometry g)
    {
        minX = Math.min(minX, g.getMinX());
        minY = Math.min(minY, g.getMinY());
        maxX = Math.max(maxX, g.getMaxX());
        maxY = Math.max(maxY, g.getMaxY());
    }

    public int geometryType()
    {
        return type;
    }

    public int getSize()
    {
        return mGeometrySize;
    }

    public double getMinX()
    {
        return minX;
    }

    public double getMinY()
    {
        return minY;
    }

    public double getMaxX()
    {
        return maxX;
    }

    public double getMaxY()
    {
        return maxY;
    }
}
