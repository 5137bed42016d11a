/*
 * Holds the parameters of one statement row as ColumnData entries that are created up front, all
 * in the connection's character set. at is the one bounds check, and every per-parameter accessor
 * goes through it, so a bad index raises SQLState 07009 rather than IndexOutOfBoundsException.
 * Metadata answers are derived from the stored driver type code. registerOutParameter folds OUT
 * registration into the mode that ColumnData.set already tracks.
 */
package Telvirel.jdbc.driver;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One row of bound parameters, a ColumnData each; indexes here are 0-based.
 */
public class ColumnDataRow extends ArrayList
{
    ColumnDataRow(int count, int charSetCode)
    {
        // Presizing avoids regrowth, and the loop fills the list so that size() equals count.
        super(count);
        for (int i = 0; i < count; i++)
        {
            add(new ColumnData(charSetCode));
        }
    }

    ColumnData at(int i) throws SQLException
    {
        if (i < 0 || i >= size())
        {
            throw new SQLException("Telvirel JDBC $Revision: 14502 $ ERROR:Invalid parameter index", "07009");
        }
        return (ColumnData) get(i);
    }

    int getParameterType(int i) throws SQLException
    {
        return at(i).getParameterType();
    }

    int getParameterMode(int i) throws SQLException
    {
        return at(i).getParameterMode();
    }

    int getPrecision(int i) throws SQLException
    {
        return at(i).getPrecision();
    }

    int getScale(int i) throws SQLException
    {
        return at(i).getScale();
    }

    String getParameterTypeName(int i) throws SQLException
    {
        return TelvirelTypes.getTelvirelTypeNameForTelvirel(getParameterType(i));
    }

    /**
     * The class of what a parameter of this type holds once bound.
     */
    String getParameterClassName(int i) throws SQLException
    {
        return TelvirelResultSetMetaData.toClassName(getParameterType(i));
    }

    int isNullable(int i) throws SQLException
    {
        // This call is made only for its index check; nullability is never known.
        at(i);
        return ParameterMetaData.parameterNullableUnknown;
    }

    boolean isSigned(int i) throws SQLException
    {
        return TelvirelResultSetMetaData.isNumeric(getParameterType(i));
    }

    /**
     * paramIndex is 1-based, as TelvirelCallableStatement gets it. A parameter with no IN value
     * takes sqlType as its type.
     */
    void registerOutParameter(int paramIndex, int sqlType) throws SQLException
    {
        // The 1-based index becomes 0-based here: parameter 1 is entry 0, and parameter 0 fails
        // the check.
        ColumnData cd = at(paramIndex - 1);
        // Mode 0 or OUT means no IN value has been bound, so the registered type defines the
        // parameter. A parameter that already holds an IN value keeps its bound type and only
        // becomes INOUT.
        if (cd.mode == 0 || cd.mode == ParameterMetaData.parameterModeOut)
        {
            cd._COL_TYPE_ID = TelvirelTypes.getSQLTypeForTelvirel(sqlType);
            cd.mode = ParameterMetaData.parameterModeOut;
        }
        else
        {
            cd.mode = ParameterMetaData.parameterModeInOut;
        }
    }
}
