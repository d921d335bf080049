// Plain stand-in for the vendor's sign-in filter: keeps the signed-in user, and when that user
// was last seen, in the session; no login screen and no filtering.
package nl.knowledgeplaza.securityfilter;

import javax.servlet.http.HttpSession;

public class SecurityFilter {
  public static void storePrincipal(HttpSession pSession, SecurityFilterPrincipal pPrincipal) {
    pSession.setAttribute("SECURITYFILTER_PRINCIPAL", pPrincipal);
  }

  public static void updateTimestamp(HttpSession pSession) {
    pSession.setAttribute("SECURITYFILTER_TIMESTAMP", System.currentTimeMillis());
  }
}
