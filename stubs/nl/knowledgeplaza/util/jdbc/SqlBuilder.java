// Stand-in for the vendor's SQL builder: collects SQL text and prepares it.
package nl.knowledgeplaza.util.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SqlBuilder {
  private StringBuilder iSql = new StringBuilder();

  public SqlBuilder append(String pSql) {
    iSql.append(pSql);
    return this;
  }

  public PreparedStatement createPreparedStatement(Connection pConn) throws SQLException {
    return pConn.prepareStatement(iSql.toString());
  }
}
