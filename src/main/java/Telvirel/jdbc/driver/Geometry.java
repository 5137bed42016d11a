package Telvirel.jdbc.driver;

/**
 * A geometry value: its type (1 point, 2 line string, 3 polygon), the size of the body that
 * writeSelf writes, and its bounding box.
 */
public interface Geometry
{
    /**
     * 1 point, 2 line string, 3 polygon.
     */
    int geometryType();

    /**
     * Bytes of the body, e.g. 16 for a Point.
     */
    int getSize();

    double getMinX();

    double getMinY();

    double getMaxX();

    double getMaxY();
}
