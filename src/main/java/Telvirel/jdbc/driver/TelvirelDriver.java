package Telvirel.jdbc.driver;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * JDBC Driverを定義するクラスです。
 */
public class TelvirelDriver implements Driver {

  /**
   * ログ用出力。 DriverManagerのログライターを保持します。
   */
  static PrintWriter logger;

  static {
    try {
      // Loading the class registers an instance with DriverManager. A registration failure is
      // ignored, which leaves logger unset.
      java.sql.DriverManager.registerDriver(new TelvirelDriver());
      logger = DriverManager.getLogWriter();
    } catch (SQLException e) {
      // do nothing
    }
  }

  /**
   * @exception SQLException JDBCドライバーインスタンスができない場合
   */
  public TelvirelDriver() throws SQLException {

  }

  /**
   * アクセスしようとしているDBへの接続の可否を調べます。接続可能である場合、true , そうでなければ falseを返します。
   * @param url 接続を試みるDBURL
   * @return boolean 入力されたURLへの接続が可能かを表す
   */
  public boolean acceptsURL(
    String url)
    throws SQLException
  {
    if (url.length() < 13) {
      return false;
    }

    return url.substring(5, 13).equals("Telvirel");
  } // acceptsURL()

  /**
   * 該当のデータベースへの接続を、Propertiesをもとに確立します。
   * URLに含まれる、serverName、portNumber、databaseName の情報を
   * propertiesに格納して 渡します。
   * 
   * 'jdbc:' 'Telvirel:' '//' serverName ':' portNumber '/' databaseName '?' ...
   * 
   * 'jdbc:' 'Telvirel:' '//' serverName '/' databaseName
   * 
   * portNumberが省略された場合は 20300 を使用します。
   * URLの形式が異なる場合は null を返します。
   * 
   * @param url 接続したいDBURL
   * @return 接続したコネクション
   * @exception SQLException
   *                URLが不正な場合、または接続できない場合
   */

  public synchronized Connection connect(
    String url,
    Properties p)
    throws SQLException
  {
    final String orig = url; // エラーの発生時に
    //元のURLをそのまま出力する。

    if (p == null)
      p = new Properties();

    // 'jdbc:'
    if (url.startsWith("jdbc:")) {
      // Null is returned for URLs this driver does not handle, so DriverManager can try other
      // drivers. The "jdbc:" prefix may be omitted.
      if (url.length() < 6) {
        return null;
      }
      url = url.substring(5);
    }

    // 'Telvirel://'
    if (url.startsWith("Telvirel://") == false) {
      return null;
    }

    if (url.length() < 12) {
      return null;
    }

    url = url.substring(11);

    // 'serverName :', a colon before the first '/' only, since the options may hold URLs
    int i = url.indexOf(':');
    if (i == -1 || i > url.indexOf('/')) {
      // 'serverName :' not found, set Default port
      p.put("portNumber", "20300");
      i = url.indexOf('/');
      // '/' also not found, INVALIDURL ERROR
      if (i == -1) {
        throw new SQLException(
          "Invalid Telvirel URL: " + orig,
          "01S00");
      }
      // wrong URL
      if (url.length() < i + 1) {
        throw new SQLException(
          "Invalid Telvirel URL: " + orig,
          "01S00");
      }
      // Get serverName
      p.put("serverName", url.substring(0, i));
    } else {
      // if
      // 'serverName :' is found
      // Get serverName
      p.put("serverName", url.substring(0, i));
      // Rest of url is After "hostname:"
      if (url.length() < ++i) {
        throw new SQLException(
          "Invalid Telvirel URL: " + orig,
          "01S00");
      }
      url = url.substring(i);
      // Try to find '/'
      i = url.indexOf('/');
      // '/' not found, INVALIDURL ERROR
      if (i == -1 || url.length() < i + 1)
        throw new SQLException(
          "Invalid Telvirel URL: " + orig,
          "01S00");

      // 'portNumber /', found.
      // Get port information
      p.put("portNumber", url.substring(0, i));
    }
    // '/' already found
    i++;
    url = url.substring(i);
    i = url.indexOf('?');
    // '?' is not found.
    if (i == -1) {
      // database filed is at startpoint of url
      p.put("databaseName", url.substring(0));
    } else {
      // The name ends at '?'. The post-increment moves i past the '?' so the option text starts
      // right after it.
      p.put("databaseName", url.substring(0, i++));
      // Parse 'label1=value1&label2=value2' into properties
      url = url.substring(i);
      
      aTokenizer.setProperties(url, p);
    }

    // The presence of SLAVE_URL selects ABRConnection instead of TelvirelConnection. The caller's
    // Properties object is the one filled in above.
    if (p.getProperty("SLAVE_URL") == null) {
      return new TelvirelConnection(p);
    } else {
      return new ABRConnection(p);
    }

  } // connect()

  /**
   * このメソッドはJDBCドライバーのメジャーなバージョン。A.B.C中のAを取得します。
   * @return バージョン番号
   */
  public int getMajorVersion() {
    return 4;
  } // getMajorVersion()

  /**
   * このメソッドはJDBCドライバーのマイナーなバージョン。A.B.C中のBを取得します。
   * @return バージョン番号
   */

  public int getMinorVersion() {
    return 5;
  } // getMinorVersion()

  /**
   * デフォルト値を補ったプロパティ情報を返します。
   */
  public 
  java.sql.DriverPropertyInfo[] getPropertyInfo(
    String url,
    Properties info)
    throws SQLException
  {
    // get default information
    info.setProperty("user", info.getProperty("user", "SYS    "));
    info.setProperty("password", info.getProperty("password", "MANAGER"));

    if (info.containsKey("encoding")) {
      info.setProperty("encoding", info.getProperty("encoding"));
    } else {
      // When no encoding is given, the choices are stored as a String[] with put, because
      // setProperty accepts only strings. The loop below turns such a value into
      // DriverPropertyInfo choices.
      final String[] encoding =
        {
          "KSC5601",
          "US7ASCII",
          "KOI8-R",
          "CP1251",
          "GB2312",
          "BIG5",
          "UTF-8" };
      info.put("encoding", encoding);
    }
    
    info.setProperty("AUTO_COMMIT", info.getProperty("AUTO_COMMIT", "1"));
    info.setProperty("CONNTYPE", info.getProperty("CONNTYPE", "1"));
    info.setProperty("FETCH_ENOUGH", info.getProperty("FETCH_ENOUGH", String.valueOf(4096)));    	    

    // The array is sized from info after the defaults were added, so every entry, including the
    // ones added here, gets a slot.
    DriverPropertyInfo
      ret[] = new DriverPropertyInfo[info.size()];

    int i = 0;
    Enumeration e = info.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      Object val = info.get(key);

      if (val instanceof String)
        ret[i] = new DriverPropertyInfo(key, (String) val);
      else {
        ret[i] = new DriverPropertyInfo(key, null);
        ret[i].choices = (String[]) val;
      }
      i++;
    }
    return ret;
  } // getPropertyInfo() end

  /**
   * JDBC準拠のドライバーではないため falseを返します。
   * @return false
   */

  public boolean jdbcCompliant() {
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    throw new java.sql.SQLFeatureNotSupportedException(
      "Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support getParentLogger",
      "IM001");
  }

}
