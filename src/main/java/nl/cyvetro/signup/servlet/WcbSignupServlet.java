/*
 * Handles the signup form post by building a WcbSignup from the request. Only when the token
 * matches an unused invite does it check the credentials, create the user, and log them in by
 * storing a principal in the session. A missing username, a missing password, or a nonzero create
 * result redirects to signup.jsp with error 1, 2 or 3. Every other path, including an invalid or
 * used token, ends at index.jsp.
 */
package nl.cyvetro.signup.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.knowledgeplaza.securityfilter.SecurityFilter;
import nl.knowledgeplaza.securityfilter.SecurityFilterPrincipal;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.cyvetro.signup.WcbSignup;

import org.apache.log4j.Logger;

public class WcbSignupServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;

  private Logger log4j = Log4jUtil.createLogger();

  public void doPost(HttpServletRequest req, HttpServletResponse res)
      throws ServletException, IOException {
    WcbSignup lSignup = new WcbSignup(req);

    if (lSignup.isValidToken() && lSignup.isNew()) {
      // Create the user
      if (lSignup.getUsername() == null) {
        res.sendRedirect("signup.jsp?error=1");
        return;
      }

      if (lSignup.getPassword() == null) {
        res.sendRedirect("signup.jsp?error=2");
        return;
      }

      // Nonzero covers both a value returned by the database function and the 1 produced by an
      // exception.
      if (lSignup.CreateUser() != 0) {
        res.sendRedirect("signup.jsp?error=3");
        return;
      }

      SecurityFilterPrincipal lUser =
          new SecurityFilterPrincipal(lSignup.getUsername(), null);

      // The principal is stored first and the session timestamp refreshed after it.
      SecurityFilter.storePrincipal(req.getSession(), lUser);
      SecurityFilter.updateTimestamp(req.getSession());
    }

    res.sendRedirect("index.jsp");
  }
}
