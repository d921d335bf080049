// Stand-in for the vendor's sign-in principal: only the name is kept.
package nl.knowledgeplaza.securityfilter;

import java.security.Principal;

public class SecurityFilterPrincipal implements Principal {
  private String iName = null;

  public SecurityFilterPrincipal(String pName, String pSecond) {
    iName = pName;
  }

  public String getName() {
    return iName;
  }
}
