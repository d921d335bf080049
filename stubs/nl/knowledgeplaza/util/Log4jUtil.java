// Stand-in for the vendor's log4j helper.
package nl.knowledgeplaza.util;

import org.apache.log4j.Logger;

public class Log4jUtil {
  /** A logger named after the class that calls this. */
  public static Logger createLogger() {
    return Logger.getLogger(new Throwable().getStackTrace()[1].getClassName());
  }
}
