package Telvirel.jdbc.driver;

import java.nio.charset.Charset;

/**
 * Description of one result column as the server sends it: the name in the connection's
 * character set, then type, language, flag, precision, scale and nullability.
 */
public class ColumnMetaData
{
    /** The column name as the server sent it; decoded on first use. */
    byte[] _COL_NAME_ID;
    /**
     * Used when the no-argument constructor leaves the code unset.
     */
    private int charSetCode = 10000;
    private String name;
    private int type, lang, flag, precision, scale, nullable;

    ColumnMetaData()
    {
    }

    ColumnMetaData(int charSetCode, byte[] name)
    {
        this.charSetCode = charSetCode;
        _COL_NAME_ID = name;
    }

    void setTYPE_ID(int v) { type = v; }
    void setLANG_ID(int v) { lang = v; }
    void setFLAG_ID(int v) { flag = v; }
    void setPREC_ID(int v) { precision = v; }
    void setSCAL_ID(int v) { scale = v; }
    void setNULL_ID(int v) { nullable = v; }

    public String getColumnName()
    {
        // Decoded once and cached; a name given through setColumnName wins and is never replaced.
        // Null when neither is present.
        if (name == null && _COL_NAME_ID != null)
        {
            name = new String(_COL_NAME_ID, Charset.forName(TelvirelTypes.getEncodeString(charSetCode)));
        }
        return name;
    }

    public void setColumnName(String aName)
    {
        name = aName;
    }

    public int getColumnType()
    {
        return type;
    }

    public void setColumnType(int aType)
    {
        type = aType;
    }

    public int getPrecision()
    {
        return precision;
    }

    public int getScale()
    {
        return scale;
    }

    /**
     * The precision, or the name's length when that is longer.
     */
    public int getDisplaySize()
    {
        String n = getColumnName();
        // E.g. precision 4 and name "PRICE" give 5.
        return Math.max(precision, n == null ? 0 : n.length());
    }

    /**
     * The server's column description names no table.
     */
    public String getTableName()
    {
        return "";
    }

    /**
     * java.sql.ResultSetMetaData's code: 0 no nulls, 1 nullable.
     */
    public int isNullable()
    {
        // The server's nullability value, passed on unchanged.
        return nullable;
    }
}
