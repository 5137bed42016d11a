/*
 * Runs a small end-to-end check of the driver. It loads the driver class so DriverManager can find
 * it and opens a connection, closed by try-with-resources. It then makes sure the fruit table
 * exists and is empty, inserts three rows through one reused prepared statement, and prints them
 * back in id order.
 */
package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to the URL given, creates a table, inserts rows through a PreparedStatement, queries
 * them and prints them.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // The first command-line argument, when given, replaces the built-in URL.
        String url = args.length > 0 ? args[0] : "jdbc:Telvirel://localhost:20300/mydb";
        Class.forName("Telvirel.jdbc.driver.TelvirelDriver");
        try (Connection c = DriverManager.getConnection(url, "SYS", "MANAGER"))
        {
            Statement s = c.createStatement();
            s.executeUpdate("create table if not exists fruit (id int primary key, name varchar(20), price numeric(6,2))");
            // Emptying the table lets reruns insert ids 1 to 3 again without primary-key
            // conflicts.
            s.executeUpdate("delete from fruit");
            PreparedStatement ins = c.prepareStatement("insert into fruit values (?, ?, ?)");
            String[] names = {"apple", "banana", "cherry"};
            for (int i = 0; i < names.length; i++)
            {
                ins.setInt(1, i + 1);
                ins.setString(2, names[i]);
                // Row i gets the price (i+1).25, so i=0 gives 1.25 and i=2 gives 3.25, both within
                // numeric(6,2).
                ins.setBigDecimal(3, new java.math.BigDecimal((i + 1) + ".25"));
                ins.executeUpdate();
            }
            ResultSet rs = s.executeQuery("select id, name, price from fruit order by id");
            while (rs.next())
            {
                System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
            }
        }
    }
}
