package Telvirel.jdbc.driver;

import java.sql.SQLException;

/**
 * The text the server answers with error number -1, as a result set of one VARCHAR column
 * "CHECK", a row per line.
 */
public class ABCheckResultSet extends TelvirelResultSet
{
    ABCheckResultSet(String msg) throws SQLException
    {
        super();
        TableMetaData tm = getTableMetaData(1);
        // Column names count from 0 and types from 1, so both calls address the one column.
        tm.setColumnName(0, "CHECK");
        tm.setColumnType(1, TelvirelTypes.SQL_VARCHAR);
        // An empty message still yields one empty row; trailing newlines add none.
        String[] lines = msg.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            TelvirelRow row = new TelvirelRow(1);
            row.add(lines[i]);
            addRow(row);
        }
        setFetchComplete(true);
    }
}
