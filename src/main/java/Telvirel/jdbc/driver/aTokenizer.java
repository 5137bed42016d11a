package Telvirel.jdbc.driver;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Splits text at a separator that stands outside parentheses, so "(1 2,3 4),(5 6)" split at ','
 * gives "(1 2,3 4)" and "(5 6)". Also reads and writes the URL's option text.
 */
public class aTokenizer
{
    private ArrayList tokens = new ArrayList();

    public aTokenizer(String str, char sep)
    {
        int depth = 0, start = 0;
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == sep && depth == 0)
            {
                tokens.add(str.substring(start, i).trim());
                start = i + 1;
            }
        }
        if (str.trim().length() > 0) tokens.add(str.substring(start).trim());
    }

    public int size()
    {
        return tokens.size();
    }

    public String getToken(int i)
    {
        return (String) tokens.get(i);
    }

    /**
     * Drops one pair of parentheses that encloses the whole text: "((1 2))" gives "(1 2)", while
     * "(1 2),(3 4)" stays as it is.
     */
    public static String removePara(String str)
    {
        String s = str.trim();
        if (!s.startsWith("(") || !s.endsWith(")")) return s;
        int depth = 0;
        for (int i = 0; i < s.length() - 1; i++)
        {
            if (s.charAt(i) == '(') depth++;
            else if (s.charAt(i) == ')') depth--;
            if (depth == 0) return s;
        }
        return s.substring(1, s.length() - 1).trim();
    }

    /**
     * Puts each label=value of "label1=value1&label2=value2" into p; the value runs from the first
     * '=' to the next '&'.
     */
    public static void setProperties(String opts, Properties p)
    {
        aTokenizer tk = new aTokenizer(opts, '&');
        for (int i = 0; i < tk.size(); i++)
        {
            String pair = tk.getToken(i);
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    /**
     * The connection's URL, jdbc:Telvirel://serverName:portNumber/databaseName.
     */
    public static String getUrl(Properties p)
    {
        return "jdbc:Telvirel://" + p.getProperty("serverName", "localhost") + ":"
            + p.getProperty("portNumber", "20300") + "/" + p.getProperty("databaseName", "mydb");
    }
}
