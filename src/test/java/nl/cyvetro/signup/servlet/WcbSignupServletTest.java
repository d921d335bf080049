/*
 * Starts the web app once in an embedded Jetty server and opens a separate JDBC connection to the
 * same database, so tests can seed invitations and count the accounts the sign-up servlet creates.
 * The tests send HTTP requests and judge each sign-up by the redirect target in the Location
 * header.
 */
package nl.cyvetro.signup.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse.BodyHandlers;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import nl.knowledgeplaza.util.ConfigurationProperties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

/** Invitation page and sign-up through the web app as Jetty starts it, on the database that .ci/run prepares. */
public class WcbSignupServletTest {
  private static String iBase = null;
  private static Connection iConn = null;
  /**
   * Suffix added to every token and username, so rows left by earlier runs on the same database do
   * not clash with this run's rows.
   */
  private static String iRun = Long.toString(System.nanoTime());
  /**
   * The cookie manager keeps the session, so a POST sees what the earlier page request stored
   * there. JUnit builds a new instance for each test, so each test gets its own session.
   */
  private HttpClient iClient = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 lets the system pick a free port, and getURI then reports the port actually bound.
    Server lServer = new Server(0);
    WebAppContext lContext = new WebAppContext("src/main/webapp", "/");
    // Loads classes from the test class path first, so the web app and the test share the stub
    // classes and configuration.
    lContext.setParentLoaderPriority(true);
    lServer.setHandler(lContext);
    lServer.start();
    iBase = lServer.getURI().toString();
    ConfigurationProperties lConfig = ConfigurationProperties.get();
    iConn = DriverManager.getConnection(lConfig.get("pool.wcb.url"), lConfig.get("pool.wcb.user"),
        lConfig.get("pool.wcb.password"));
  }

  /**
   * pUsed is raw SQL placed in both last columns: "null" leaves the invitation open, while "7"
   * marks it used.
   */
  private static void invite(String pToken, String pUsed) throws Exception {
    iConn.createStatement().execute("INSERT INTO wcb_invite VALUES ('" + pToken + "', 1, 2, '" + pToken
        + "@example.org', 'Name " + pToken + "', " + pUsed + ", " + pUsed + ")");
  }

  private static long accounts(String pUsername) throws Exception {
    ResultSet lResult = iConn.createStatement()
        .executeQuery("SELECT count(*) FROM wcb.stakeholder_account WHERE username='" + pUsername + "'");
    lResult.next();
    return lResult.getLong(1);
  }

  /**
   * HttpClient does not follow redirects by default, so this returns the servlet's own Location. A
   * response without one gives "", and the endsWith checks then fail instead of throwing.
   */
  private String post(String pForm) throws Exception {
    return iClient.send(HttpRequest.newBuilder(URI.create(iBase + "signup"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(pForm)).build(), BodyHandlers.discarding())
        .headers().firstValue("Location").orElse("");
  }

  @Test
  public void invitationPageThenSignUp() throws Exception {
    invite("t" + iRun, "null");
    String lPage = iClient.send(HttpRequest.newBuilder(URI.create(iBase + "signup.jsp?token=t" + iRun)).build(),
        BodyHandlers.ofString()).body();
    assertTrue(lPage, lPage.contains("Name t" + iRun) && lPage.contains("t" + iRun + "@example.org"));

    // The token comes from the session.
    assertTrue(post("username=u" + iRun + "&password=secret").endsWith("/index.jsp"));
    assertEquals(1, accounts("u" + iRun));
  }

  @Test
  public void servletBranches() throws Exception {
    invite("b" + iRun, "null");
    iConn.createStatement().execute("INSERT INTO wcb.stakeholder_account VALUES ('taken" + iRun + "', 'x')");
    // Missing username gives error 1, missing password gives error 2, and a username that already
    // exists gives error 3.
    assertTrue(post("token=b" + iRun + "&password=p").endsWith("/signup.jsp?error=1"));
    assertTrue(post("token=b" + iRun + "&username=x").endsWith("/signup.jsp?error=2"));
    assertTrue(post("token=b" + iRun + "&username=taken" + iRun + "&password=p").endsWith("/signup.jsp?error=3"));

    invite("used" + iRun, "7");
    assertTrue(post("token=unknown" + iRun + "&username=n" + iRun + "&password=p").endsWith("/index.jsp"));
    assertTrue(post("token=used" + iRun + "&username=n" + iRun + "&password=p").endsWith("/index.jsp"));
    assertEquals(0, accounts("n" + iRun));
  }
}
