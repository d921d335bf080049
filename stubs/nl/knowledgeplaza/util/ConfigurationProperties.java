// Stand-in for the vendor's settings class: reads configuration.properties from the class path.
package nl.knowledgeplaza.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationProperties {
  private static ConfigurationProperties iInstance = null;

  private Properties iProperties = new Properties();

  public static synchronized ConfigurationProperties get() {
    if (iInstance == null) {
      iInstance = new ConfigurationProperties();
      try (InputStream lIn = ConfigurationProperties.class.getResourceAsStream("/configuration.properties")) {
        iInstance.iProperties.load(lIn);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return iInstance;
  }

  public String get(String pKey) {
    return iProperties.getProperty(pKey);
  }
}
