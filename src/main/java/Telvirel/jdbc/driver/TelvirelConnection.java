package Telvirel.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Connection の実装です。
 * SQL文をネイティブSQLに変換したい場合には
 * TelvirelConnection.nativeSQL(String sql)を使用してください。
 */
public class TelvirelConnection implements Connection, Constants {

  /** Communication Working Connection */
  cmProtocol mCm = null;

  /* TYPE MAPを記憶しておくHashTable。*/
  protected static Map typeMap;

  // 0 mode [normal commit mode]
  public static final int TX_NC_MODE = 0;

  // 1 mode [Auto commit mode]
  public static final int TX_AC_MODE = 1;

  // -1 mode [XA mode]
  public static final int TX_XA_MODE = -1;

  /**
   * 通信インターフェースへの参照 通信手段はTCP/IP、IPCがあります。
   */
  cmProtocol cm;

  protected int connectionType = TCP_CM;

  /**
   * TCP/IPでの接続を表す接続種別です。
   */
  public static final int TCP_CM = 1;

  /**
   * UNIXドメインでの接続を表す接続種別です。
   */
  public static final int UNIX_CM = 2;

  /**
   * IPCでの接続を表す接続種別です。
   */
  public static final int IPC_CM = 3;

  protected String database = null;

  /**
   * 例外。 普段は使用しません。
   */
  protected SQLException se = null;

  /**   user change 여부  */
  private boolean isUserChange = false;

  // Holding connection properties.
  protected Properties prop;

  // Specify transaction Isolation level.
  protected int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;

  // mode 1 : Auto commit Mode
  // mode 0 : Normal Mode
  // mode -1 : XA Mode.
  protected int txMode = TX_AC_MODE;

  // Statementを記憶しておくHashMap。 SQL文をキーに、prepareStatement、prepareCallの結果を格納している。
  protected HashMap hashStmt = null;

  // Server Version Type
  public int version = 3;

  // 最近発行された警告のリスト
  protected SQLWarning warnings = null;

  /**
   * コネクションがアクティブな状態かを判定します。
   */
  protected boolean isConnected = false;

  /**
   * While open, the hash follows cm. After a non-pooled close cm is null and Object's hash is used
   * instead.
   */
  public int hashCode() {

    if (cm == null)
      return super.hashCode();

    return cm.hashCode();
  }

  /**
   * 未サポートです。 常に例外を投げます。
   */
  public TelvirelConnection() throws SQLException {
    throw new SQLException("Unsupported by Telvirel JDBC !");
  }

  /**
   * 入力値を元にAltibaseConnectionを 初期化します。
   */
  public TelvirelConnection(Properties p) throws SQLException {
    prop = p;

    // An explicit CONNTYPE wins. Otherwise a serverName of "IPC", in any case, selects IPC and
    // anything else selects TCP.
    if (prop.containsKey("CONNTYPE"))
      connectionType = Integer.parseInt(prop.getProperty("CONNTYPE"));
    else
      connectionType = (prop.getProperty("serverName").equalsIgnoreCase("IPC") ? IPC_CM : TCP_CM);

    // Only TCP_CM and IPC_CM are built. UNIX_CM and any other value reach the default branch and
    // throw.
    switch (connectionType) {
      case TCP_CM :

            cm = new cmProtocolTCP(prop);

        break;

      case IPC_CM :

            cm = new cmProtocolIPC(prop);            

        break;

      default :
        throw new SQLException("Telvirel JDBC $Revision: 14502 $"
            +" ERROR:Telvirel does not support  CONNTYPE= "
            + connectionType);
    } // switch end

    hashStmt = new HashMap();

    // Default is Auto Commit.
    try {
      // The session is forced to autocommit so it matches the initial txMode of TX_AC_MODE, and
      // any failure is ignored. setAutoCommit below returns early when the value is unchanged, so
      // it only contacts the server when autocommit is being turned off.
      cm.execDirect("alter session set autocommit=true");
    } catch (Exception e) {
      // Do nothing
    }

    // "0", "F" and "FALSE" in any case turn autocommit off. Any other value, or a missing
    // property, keeps it on.
    String sautocommit = p.getProperty("AUTO_COMMIT", "1").toUpperCase();

    try {
      this.setAutoCommit (!sautocommit.equals("0") && !sautocommit.equals("F") && !sautocommit.equals("FALSE"));
    } catch (SQLException e) {
      cm.disconnect();
      throw e;
    }
    isConnected = true;
  }

  // 警告を追加します。
  void addWarning(SQLWarning warn) {
    if (warnings != null) {
      warnings.setNextWarning(warn);
    } else {
      warnings = warn;
    }
  }

  // 文字列の警告を追加します。
  synchronized void addWarning(String warn) {
    if (warnings != null)
      warnings.setNextWarning(new SQLWarning(warn));
    else
      warnings = new SQLWarning(warn);
  }

  /**
   * 該当のコネクションに所属する、SQLWarningをクリアします。
   */
  public void clearWarnings() throws SQLException {
    warnings = null;
  }

  /**
   * 該当のコネクションをクローズします。
   * プールされたコネクションでAUTOCOMMITでない場合、 ロールバックが呼ばれます。
   */
  public synchronized void close() throws SQLException {
    if (cm == null)
      return;
    
    // Without a pool the link is closed and cm is cleared, so a second close returns at the check
    // above. With a pool, cm is kept so the connection can be reused, and only the close of a
    // handed-out connection hands it back.
    if (cm.pooledConnection == null) { // normal Connection
      cm.disconnect();
      cm = null;
    } else if (isConnected) {
      // ready connection reuse
      try {
        // A pooled connection is handed back without an open local transaction. Errors from the
        // rollback are swallowed so the pool is still notified.
        if(!this.getAutoCommit()) {
          this.rollback();
          this.clearWarnings();
        }
      } catch (SQLException e) {
      } finally {
        // If setConnect switched to another user, the session reconnects as the user from the
        // properties before the pool gets it back.
        try {
          if (isUserChange) {
            cm.execDirect("connect "
                + prop.getProperty("user") + '/'
                + prop.getProperty("password"));
            isUserChange = false;
          }
        } finally {
          // This tells the pool the logical connection is free. It runs in finally whatever
          // happened during the rollback or the reconnect.
          cm.pooledConnection.fireConnectionClosed();
        }
      }
    }
    
    isConnected = false;
  } // close()

  // StatementIDによる、Statementクローズ
  synchronized void closeStatement(int stmtID, int how, boolean aRetStmt) throws SQLException {
    if (cm == null)
      return;
    // Only these two close codes are passed on; any other value raises SQLSTATE 01S02.
    switch (how) {
      case 1799571780 :
      case 1799637316 :
        // The id goes back to cm before the server close when the caller asks for it.
        if (aRetStmt) {
          cm.returnStatementId(stmtID);
        }
        cm.close(stmtID, how);
        break;
      default :
        throw new SQLException("Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Wrong method of close statement",
            "01S02");
    }
  } // closeStatement() end

  /**
   * まだコミットされていないSQL文をコミットし、 トランザクションを終了します。
   * また、commit以降のロールバックが不可能になります。
   */
  public synchronized void commit() throws SQLException {
    // Local commit, rollback and savepoints are refused while a global XA transaction owns the
    // connection.
    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }
    cm.execDirect("commit");
  } // commit()

  /**
   *   Creates a <code>Statement</code> object for sending SQL
   * statements to the database. SQL statements without parameters are
   * normally executed using <code>Statement</code> objects. If the same SQL
   * statement is executed many times, it is more efficient to use a
   * <code>PreparedStatement</code> object.
   * <P>
   * Result sets created using the returned <code>Statement</code> object will by
   * default be type <code>TYPE_FORWARD_ONLY</code> and have a concurrency
   * level of <code>CONCUR_READ_ONLY</code>.
   *
   * @return a new default <code>Statement</code> object
   * @exception SQLException if a database access error occurs
   */
  public synchronized Statement createStatement() throws SQLException {
    return new TelvirelStatement(this);
  } // createStatement()

  /**
   *   Creates a <code>Statement</code> object that will generate
   * <code>ResultSet</code> objects with the given type and concurrency.
   * This method is the same as the <code>createStatement</code> method
   * above, but it allows the default result set
   * type and result set concurrency type to be overridden.
   * 
   * @param resultSetType a result set type; one of
   *        <code>ResultSet.TYPE_FORWARD_ONLY</code>,
   *        <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
   *        <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
   * @param resultSetConcurrency a concurrency type; one of
   *        <code>ResultSet.CONCUR_READ_ONLY</code> or
   *        <code>ResultSet.CONCUR_UPDATABLE</code>
   * @return a new <code>Statement</code> object that will generate
   *         <code>ResultSet</code> objects with the given type and
   *         concurrency
   * @exception SQLException if a database access error occurs or the given
   *         type is <code>TYPE_SCROLL_SENSITIVE</code> or the given
   *         concurrency is <code>CONCUR_UPDATABLE</code>
   */
  public synchronized Statement createStatement(
    int resultSetType,
    int resultSetConcurrency)
    throws SQLException 
  {

    // Either one is refused with IM001.
    if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE
        || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            +" ERROR:Telvirel driver does not support this Method.",
        "IM001");
    }
    
    return new TelvirelStatement(this, resultSetType, resultSetConcurrency);

  } // createStatement()

  public synchronized Statement createStatement(
    int resultSetType,
    int resultSetConcurrency,
    int resultSetHoldability)
    throws SQLException 
   {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $"
          +" ERROR:Telvirel does not support createStatment + Holdable",
      "IM001");
  }

  /**
   * 他のクラス からdirectに直接実行。
   * 
   */
  synchronized int execDirect(String sql) throws SQLException {
    return cm.execDirect(sql);
  }

  /**
   * Fetchを実行します。
   * 
   * @param rslt
   *            Fetch結果を格納するresultSet
   * @param colCount
   *            カラム数
   * @param id
   *            FetchするStatementのID
   * @exception SQLException
   *                DB Communicationエラー
   */
  synchronized void execFetch(TelvirelResultSet rslt, int colCount, int id) throws SQLException {
    cm.execFetch(rslt, colCount, id);
  } // execFetch()

  synchronized int execPrepareStatement(TelvirelPreparedStatement stmt) throws SQLException {
    return cm.execPrepareStatement(stmt);
  }

  /**
   * これは直接SQLを実行させる命令です。
   * 
   */
  synchronized int execSQL(TelvirelStatement stmt, String sql) throws SQLException {

    return cm.execSQL(stmt, sql);
  } // execSQL()

  /**
   * Closing on collection also hands a pooled connection back through fireConnectionClosed.
   */
  protected void finalize() throws Throwable {
    close();
    super.finalize();
  }

  /**
   * AutoCommitの値を返します。 AutoCommitである場合、 trueの値が返ります。
   */

  public synchronized boolean getAutoCommit() {
    return txMode == TX_AC_MODE;
  } // getAutoCommit()

  /**
   * プロパティ database の値を返します。 未設定の場合は databaseName、それもなければ mydb を返します。
   */
  public String getCatalog() {
    // The URL's databaseName, unless setCatalog wrote the database property; "mydb" when
    // neither is set.
    return prop.getProperty("database", prop.getProperty("databaseName", "mydb"));
  }

  int getCharSetCode() {
    return cm.getCharSetCode();
  }

  /**
   * Returns <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>.
   *
   * @return the holdability of <code>ResultSet</code> objects
   */
  
  public synchronized int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /** 
   * 本コネクションのアイドル時間を返します。
   */
  public synchronized long getIdleTime() {
    return cm.getIdleTime();
  } // getIdleTime

  /**
   * 接続されているDB情報をまとめたDatabaseMetaDataを返却します。
   */
  public synchronized DatabaseMetaData getMetaData() throws SQLException {
    return new TelvirelDatabaseMetaData(this);
  } // getMetaData()

  /**
   * クエリのタイムアウト値を返します。
   */
  synchronized int getQueryTimeout() throws SQLException {
    return cm.getQueryTimeout();
  } // getQueryTimeout()

  /**
   * StatementのIDを取得します。
   * 
   */
  synchronized int getStatementId() throws SQLException {
    return cm.getStatementId();
  } // getStatementId()

  public int getTransactionIsolation() throws SQLException {
    return transactionIsolation;
  } // getTransactionIsolation()

  int getTxMode() {
    return txMode;
  } // getTxMode()

  /**
   * このコネクションに対するデータ型マップを返します。
   */
  public Map getTypeMap() throws SQLException {
    // クラス初期化時にはtypeMapはnullになっているので
    if (typeMap == null) {
      typeMap = new Hashtable(0);
    }
    return typeMap;
  } // getTypeMap()

  // このコネクションに関連するURLを返します。
  String getURL() {
    return aTokenizer.getUrl(prop);
  } // getURL()

  /**
   * DBに接続しているUserNameを取得します。 Propertiesの user の値を返します。
   */
  public synchronized String getUser() throws SQLException {
    return prop.getProperty("user");
  } // getUser()

  /**
   * このコネクションに存在するSQLWarningオブジェクトを返します。
   */
  public SQLWarning getWarnings() throws SQLException {
    return this.warnings;
  } // getWarnings()

  /**
   * コネクションがクローズ済みかチェックします。
   */
  public synchronized boolean isClosed() throws SQLException {
    return !isConnected;
  } // isClosed()

  /**
   * コネクションがReadOnlyか確認します。 常にfalseです。
   */
  public boolean isReadOnly() throws SQLException 
  {
    return false;
  }

  /**
   * SQL文をネイティブSQL文に変換して返します。
   * { call ... } を execute ... に変換します。
   * '}' 以降の文字列は出力されません。
   */
  public String nativeSQL(String sql) throws SQLException 
  {
       int i;
       int sqlLength = sql.length();
       StringBuffer altiSql = new StringBuffer(sqlLength);
       StringBuffer tokenBuf = new StringBuffer(sqlLength);
       char c;
       boolean in_string = false;
 
       // Only leading blanks are skipped; tabs and newlines are copied.
       for(i=0; i< sqlLength;i++) {
         c = sql.charAt(i);
         if (c != ' ' )
           break;
       }
 
       while(i < sqlLength) {
         c = sql.charAt(i);
         // Inside a single-quoted literal every character is copied as is, including braces, until
         // the next quote. A doubled quote closes and reopens the literal, so it is copied
         // unchanged.
         if (in_string) {
           altiSql.append(c);
           if (c == '\'')
             in_string = false;
           i++;
           continue;
         }
 
         if (c == '\'') {
           altiSql.append(c);
           in_string = true;
           i++;
           continue;
         }
 
         // An opening brace starts an escape. Spaces after it are skipped, and only a following
         // "call" keyword is turned into "execute ".
         if ( c =='{') {
           tokenBuf.setLength(0);
           i++;
           for(;i<sqlLength;i++) {
             c = sql.charAt(i);
             if (c != ' ')
               break;
           }
           // Up to four characters are collected. For "{ call p(1) }" they are "call", which
           // becomes "execute ", and the i++ below skips the space, giving "execute p(1) ".
           // Any other escape goes back to its first character, so its text is copied as is.
           for(int j=0; j< 4 && i < sqlLength ;j++, i++) {
             tokenBuf.append(sql.charAt(i));
           }
           if (tokenBuf.toString().equalsIgnoreCase("call")) {
             altiSql.append("execute ") ;
             i++;
           } else {
             i -= tokenBuf.length();
           }
           continue;
         }
         // A closing brace outside a quoted literal ends the output, so nothing after it is kept.
         if (c == '}')
           break;
         altiSql.append(c);
         i++;
       }
 
       return altiSql.toString();
  } // nativeSQL

  /**
   * サーバへの接続を確認します。 通信インターフェースがない場合はfalseを返します。
   */
  public synchronized boolean ping() {
    // Without a communication object ping reports false, and the timed variant returns -1.
    return (cm != null ? cm.ping() : false);
  } // ping()

  /**
   * 指定されたタイムアウトでサーバへの接続を確認します。
   * @param timeout
   *            タイムアウト値
   * @return 通信インターフェースの結果。通信インターフェースがない場合は-1を返します。
   */

  public synchronized int ping(int timeout) {
    return (cm != null) ? cm.ping(timeout) : -1;
  } // ping(int timeout)

  /**
   * CallableStatementのインスタンスを返します。
   * 同じSQL文に対しては、作成済みのインスタンスを返します。
   * 
   * @return TelvirelCallableStatement インスタンス
   * @exception SQLException インスタンスを作成できない場合
   */

  public synchronized CallableStatement prepareCall(String sql) throws SQLException 
  {
    TelvirelCallableStatement ret;

    String psql = sql.trim();

    // Application端で、similarQuery同士は同じものを呼び出させるようにする。
    // もし、登録されていようなら、すでにつかったもののプリペアをそのまま
    // とりだす。そうでなければ、新しくつくり、その参照をかえす。
    // A PreparedStatement cached for the same text is not reused here.
    Object cached = hashStmt.get(psql);
    ret = (cached instanceof TelvirelCallableStatement) ? (TelvirelCallableStatement) cached : null;
    if (ret == null) {
      ret = new TelvirelCallableStatement(this, psql);
      hashStmt.put(psql, ret);
    }
    return ret;
  } // prepareCall(sql)

  public synchronized CallableStatement prepareCall(
    String sql,
    int resultSetType,
    int resultSetConcurrency)
    throws SQLException 
  {

    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $"+
          " ERROR:Telvirel does not support stored procedures with result sets.",
      "IM001");
  }

  public synchronized CallableStatement prepareCall(
    String sql,
    int resultSetType,
    int resultSetConcurrency,
    int resultSetHoldability)
     throws SQLException 
  {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support prepareCall",
      "IM001");
  }

  public synchronized PreparedStatement prepareStatement(String sql) throws SQLException 
  {
    TelvirelPreparedStatement ret;

    String psql = sql.trim();

    // Application端で、similarQuery同士は同じものを呼び出させるようにする。
    // もし、登録されていようなら、すでにつかったもののプリペアをそのまま
    // とりだす。そうでなければ、新しくつくり、その参照をかえす。
    ret = (TelvirelPreparedStatement) hashStmt.get(psql);
    if (ret == null) {
      ret = new TelvirelPreparedStatement(this, psql);
      hashStmt.put(psql, ret);
    }
    return ret;
  } // prepareStatement(sql)

  /**
   * Not supported.
   * Always throws <code>SQLException</code>.
   * 
   * @param sql
   * @param autoGeneratedKeys
   * @return PreparedStatement
   * @exception SQLException
   */
  public PreparedStatement prepareStatement(
    String sql,
    int autoGeneratedKeys)
    throws SQLException 
  {
    throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
        + " ERROR:Telvirel does not support prepareStatement",
      "IM001");
  }

  public synchronized PreparedStatement prepareStatement(
    String sql,
    int resultSetType,
    int resultSetConcurrency)
    throws SQLException 
  {

    // Same refusal as in createStatement.
    if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE
        || resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel driver does not support this Method.",
        "IM001");
    }

    return new TelvirelPreparedStatement(this, sql, resultSetType, resultSetConcurrency);

  } // prepareStatement()

  public synchronized PreparedStatement prepareStatement(
    String sql,
    int resultSetType,
    int resultSetConcurrency,
    int resultSetHoldability)
    throws SQLException {

    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support  prepareStatement",
      "IM001");
  }

  public synchronized PreparedStatement prepareStatement(
    String sql,
    int[] columnIndexes)
    throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $"
        + " ERROR:Telvirel does not support prepareStatement",
      "IM001");
  }

  public synchronized PreparedStatement prepareStatement(
    String sql,
    String[] columnNames)
    throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $"
        + " ERROR:Telvirel does not support prepareStatement",
      "IM001");
  }

  public synchronized void releaseSavepoint(Savepoint savepoint) throws SQLException {

    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }
    // The savepoint id is returned to cm and then closed with the second close code accepted by
    // closeStatement.
    cm.returnStatementId(savepoint.getSavepointId());
    cm.close(savepoint.getSavepointId(),1799637316);
  }

  /** アイドルタイマをりセットします。
   */
  public synchronized void resetIdleTimer() {
    cm.resetIdleTimer();
  } // resetIdleTimer()

  /**
   * 返却したStatementのIDを設定する。
   * @param id
   *            返却するStatementのId
   */
  public synchronized void returnStatementId(int id) throws SQLException {
    cm.returnStatementId(id);
  } // returnStatementId(int id)

  /**
   * まだコミットされていない変更をすべて取り消します。
   */
  public synchronized void rollback() throws SQLException {
    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }

    cm.execDirect("rollback");
  } // rollback()

  public synchronized void rollback(Savepoint savepoint) throws SQLException {
    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }
    cm.execDirect("rollback to savepoint "+savepoint.getSavepointName());
  }

  /**
   * AUTOCOMMITをセットします。
   * @param b true = AUTO_COMMIT
   *          false = AUTO_COMMIT_OFF
   * XAモードでは変更できません。
   */
  public synchronized void setAutoCommit(boolean b) throws SQLException {

    // This returns before the XA check. In XA mode getAutoCommit() is already false, so
    // setAutoCommit(false) succeeds without effect and only setAutoCommit(true) is refused.
    if (getAutoCommit() == b)
      return;

    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }

    // The server session is changed first and txMode only afterwards, so a failing call leaves
    // txMode as it was.
    cm.execDirect("alter session set autocommit=" + b);
    setTxMode(b ? TX_AC_MODE:TX_NC_MODE);

  } // setAutoCommit(boolean b)

  /**
   * プロパティ database に値を設定します。
   * 
   * @param db
   *            データベースの名前
   */
  public synchronized void setCatalog(String db) {
    prop.setProperty("database", db);
  } // setCatalog(String)

  /**
   * 現在のユーザと異なるユーザが指定された場合、 指定されたユーザで接続し直します。
   * 
   * @param user
   *            DBユーザーの名前
   * @param passwd
   *            パスワード
   */
  synchronized void setConnect(String user, String passwd) throws SQLException 
  {
    // The user name is compared case-insensitively, and a reconnect is issued only when it
    // differs. The flag makes close restore the original user.
    if (getUser().equalsIgnoreCase(user) == false) {
      cm.execDirect("connect " + user + '/' + passwd);
      isUserChange = true;
    }
  } // setConnect()

  public synchronized void setHoldability(int holdability) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support setHoldability",
      "IM001");
  }

  /**
   * ConnectionPoolingが管理する、Wrapper Class ( ABPooledConnection ) を設定します。
   */
  synchronized void setPooledConnection(ABPooledConnection pc) {
    cm.pooledConnection = pc;
  } // setPooledConnection()

  synchronized int setPrepareStatement(
    TelvirelPreparedStatement stmt)
    throws SQLException 
  {
    return cm.setPrepareStatement(stmt);
  } // setPrepareStatement(stmt)

  /**
   * クエリのタイムアウト値を設定します。
   */
  public synchronized void setQueryTimeout(int seconds) throws SQLException {
    cm.setQueryTimeout(seconds);
  } // setQueryTimeout()

  /**
   * read-only モードは未サポートです。 trueを指定すると例外を投げます。
   */
  public void setReadOnly(boolean b) throws SQLException {
    if (b) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support read-only mode.",
        "IM001");
    }
  }

  public synchronized Savepoint setSavepoint() throws SQLException {

    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }

    return new TelvirelSavepoint(this,null);
  }

  public synchronized Savepoint setSavepoint(String name) throws SQLException {

    if (txMode == TX_XA_MODE) {
      throw new SQLException(
        "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support Mixed XA GLOBAL and Local Transaction",
        "01S02");
    }

    return new TelvirelSavepoint(this,name);
  }

  public synchronized void setTransactionIsolation(int level) throws SQLException {
    // Autocommit is switched off around the isolation change and then set back to its previous
    // value, also when the change fails.
    boolean mode = getAutoCommit();
    if (mode)
      setAutoCommit(false);
    try {
      switch (level) {
        case Connection.TRANSACTION_READ_UNCOMMITTED :
          throw new SQLException(
            "Telvirel JDBC $Revision: 14502 $"
            + " ERROR:Telvirel does not support TRANSACTION_READ_UNCOMMITTED ",
            "01S02");
        case Connection.TRANSACTION_READ_COMMITTED :
          cm.execDirect("set transaction isolation level READ COMMITTED ");
          break;
        case Connection.TRANSACTION_REPEATABLE_READ :
          cm.execDirect("set transaction isolation level REPEATABLE READ ");
          break;
        case Connection.TRANSACTION_SERIALIZABLE :
          cm.execDirect("set transaction isolation level SERIALIZABLE ");
          break;
        default :
          throw new SQLException(
            "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support this level.",
            "01S02");
      }
      // The level is recorded only after the server accepted the matching statement.
      transactionIsolation = level;
    } finally {
      setAutoCommit(mode);
    }
  } // setTransactionIsolation()

  /**
   * このコネクションのtxModeを変更します。
   */
  void setTxMode(int tx) throws SQLException {
    // This runs while txMode still holds the old mode, so setAutoCommit passes its XA guard. It
    // then sets TX_NC_MODE, which the assignment below overwrites with TX_XA_MODE.
    if (getAutoCommit() && tx == TX_XA_MODE) {
      // XAモードにする場合、
      // AutocommitをOFFにする
      setAutoCommit(false);
    }
    txMode = tx;
  } // setTxMode(int tx)

  void setTxXA() throws SQLException {
    setTxMode(TX_XA_MODE);
  }

  /* データ型マップ。 未サポート*/
  public void setTypeMap(Map m) throws SQLException {
    throw new SQLException("Telvirel JDBC $Revision: 14502 $"
        + " ERROR:Telvirel does not support setTypeMap.", "IM001");
  }

  public java.sql.Clob createClob() throws SQLException {
    return new Clob();
  }

  public java.sql.Blob createBlob() throws SQLException {
    return new Blob();
  }

  public java.sql.NClob createNClob() throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support createNClob",
      "IM001");
  }

  public java.sql.SQLXML createSQLXML() throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support createSQLXML",
      "IM001");
  }

  public synchronized boolean isValid(int timeout) throws SQLException {
    return isConnected && ping(timeout * 1000) >= 0;
  }

  public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
    throw new java.sql.SQLClientInfoException(
      "Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClientInfo",
      "IM001", null);
  }

  public void setClientInfo(Properties properties) throws java.sql.SQLClientInfoException {
    throw new java.sql.SQLClientInfoException(
      "Telvirel JDBC $Revision: 14502 $ ERROR:Telvirel does not support setClientInfo",
      "IM001", null);
  }

  public String getClientInfo(String name) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support getClientInfo",
      "IM001");
  }

  public Properties getClientInfo() throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support getClientInfo",
      "IM001");
  }

  public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support createArrayOf",
      "IM001");
  }

  public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support createStruct",
      "IM001");
  }

  public void setSchema(String schema) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support setSchema",
      "IM001");
  }

  public String getSchema() throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support getSchema",
      "IM001");
  }

  public void abort(java.util.concurrent.Executor executor) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support abort",
      "IM001");
  }

  public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds)
      throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support setNetworkTimeout",
      "IM001");
  }

  public int getNetworkTimeout() throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support getNetworkTimeout",
      "IM001");
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support unwrap",
      "IM001");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw new SQLException(
      "Telvirel JDBC $Revision: 14502 $" + " ERROR:Telvirel does not support isWrapperFor",
      "IM001");
  }
} //end of class
