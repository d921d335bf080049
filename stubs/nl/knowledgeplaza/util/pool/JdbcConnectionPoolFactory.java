// Stand-in for the vendor's pool factory: one pool kept for each pool id.
package nl.knowledgeplaza.util.pool;

import java.util.HashMap;
import java.util.Map;

public class JdbcConnectionPoolFactory {
  private static final Map<String, JdbcConnectionPool> iPools = new HashMap<>();

  public static synchronized JdbcConnectionPool createConnectionPool(String pId) {
    return iPools.computeIfAbsent(pId, JdbcConnectionPool::new);
  }
}
