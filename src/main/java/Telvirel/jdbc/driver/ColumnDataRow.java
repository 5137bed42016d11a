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
        switch (getParameterType(i))
        {
            case 5: return "java.lang.Short";
            case 4: return "java.lang.Integer";
            case -5: return "java.lang.Long";
            case 7: return "java.lang.Float";
            case 8: return "java.lang.Double";
            case 2:
            case 3: return "java.math.BigDecimal";
            case 1:
            case 12:
            case 40: return "java.lang.String";
            case 9: return "java.sql.Timestamp";
            case 30:
            case 20001:
            case 20002: return "[B";
            case 10003: return "Telvirel.jdbc.driver.Geometry";
            default: return "java.lang.Object";
        }
    }

    int isNullable(int i) throws SQLException
    {
        at(i);
        return ParameterMetaData.parameterNullableUnknown;
    }

    boolean isSigned(int i) throws SQLException
    {
        switch (getParameterType(i))
        {
            case 2: case 3: case 4: case 5: case 6: case 7: case 8: case -5:
                return true;
            default:
                return false;
        }
    }

    /**
     * paramIndex is 1-based, as TelvirelCallableStatement gets it. A parameter with no IN value
     * takes sqlType as its type.
     */
    void registerOutParameter(int paramIndex, int sqlType) throws SQLException
    {
        ColumnData cd = at(paramIndex - 1);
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
