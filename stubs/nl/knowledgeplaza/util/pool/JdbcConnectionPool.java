// Stand-in for the vendor's connection pool, handing the pooling on to commons-dbcp2.
// Settings: pool.<id>.url, pool.<id>.user and pool.<id>.password in configuration.properties.
package nl.knowledgeplaza.util.pool;

import java.sql.Connection;
import java.sql.SQLException;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.Logger;

public class JdbcConnectionPool {
  private Logger log4j = Log4jUtil.createLogger();

  private BasicDataSource iDataSource = new BasicDataSource();

  JdbcConnectionPool(String pId) {
    ConfigurationProperties lConfig = ConfigurationProperties.get();
    iDataSource.setUrl(lConfig.get("pool." + pId + ".url"));
    iDataSource.setUsername(lConfig.get("pool." + pId + ".user"));
    iDataSource.setPassword(lConfig.get("pool." + pId + ".password"));
    // The callers commit themselves.
    iDataSource.setDefaultAutoCommit(false);
  }

  public Connection borrowConnection() throws SQLException {
    return iDataSource.getConnection();
  }

  public void returnConnection(Connection pConn) {
    if (pConn == null) {
      return;
    }
    try {
      pConn.close();
    } catch (SQLException e) {
      log4j.error(e);
    }
  }
}
