/*
 * Builds the signup state for one HTTP request by resolving an invitation token, first from the
 * request parameter and then from the session. It loads the matching wcb_invite row and records in
 * the session whether the token is valid and the invite still unused. All lookups run in the
 * constructor, so the getters already reflect the invite row once the object exists. CreateUser
 * then passes the request's username and password to the wcb.stakeholder_signup database function
 * and returns its integer result, or 1 if any exception occurs.
 */
package nl.cyvetro.signup;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import nl.knowledgeplaza.util.ConfigurationProperties;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.jdbc.SqlBuilder;
import nl.knowledgeplaza.util.pool.JdbcConnectionPool;
import nl.knowledgeplaza.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;

public class WcbSignup {
  private Logger log4j = Log4jUtil.createLogger();

  private HttpServletRequest iReq = null;
  private String iToken = null;
  private boolean iValidToken = false;
  private BigDecimal iPremisesId = null;
  private BigDecimal iCareId = null;
  private BigDecimal iUgId = null;
  private BigDecimal iStakeholderId = null;
  private String iStakeholderName = null;
  private String iEmail = null;

  public BigDecimal getPremisesId() {
    return iPremisesId;
  }

  public void setPremisesId(BigDecimal pPremisesId) {
    iPremisesId = pPremisesId;
  }

  public BigDecimal getCareId() {
    return iCareId;
  }

  public void setCareId(BigDecimal pCareId) {
    iCareId = pCareId;
  }

  public BigDecimal getUgId() {
    return iUgId;
  }

  public void setUgId(BigDecimal pUgId) {
    iUgId = pUgId;
  }

  public BigDecimal getStakeholderId() {
    return iStakeholderId;
  }

  public void setStakeholderId(BigDecimal pStakeholderId) {
    iStakeholderId = pStakeholderId;
  }

  public String getStakeholderName() {
    return iStakeholderName;
  }

  public void setStakeholderName(String pStakeholderName) {
    iStakeholderName = pStakeholderName;
  }

  public String getEmail() {
    return iEmail;
  }

  public void setEmail(String pEmail) {
    iEmail = pEmail;
  }

  public boolean isValidToken() {
    return iValidToken;
  }

  /**
   * True when either the stakeholder id or the ug id is still null. An invite row with both filled
   * counts as already used. When no row was found, both fields stay null, so this is also true.
   */
  public boolean isNew() {
    return getStakeholderId() == null || getUgId() == null;
  }

  // Session
  private HttpSession iSession = null;

  /**
   * Holds the value of the "signup.pool" configuration property and stays null when that property
   * is absent; both database methods pass it to the pool factory.
   */
  private String iConnectionPoolId = null;

  // Session keys
  private static final String SESS_TOKEN = "WCB_SIGNUP_TOKEN";
  /**
   * Stored as the string "true" or "false", never as a Boolean.
   */
  private static final String SESS_TOKEN_VALID = "WCB_SIGNUP_VALID";

  private String iUsername = null;
  private String iPassword = null;

  public String getUsername() {
    return iUsername;
  }

  public void setUsername(String pUsername) {
    iUsername = pUsername;
  }

  public String getPassword() {
    return iPassword;
  }

  public void setPassword(String pPassword) {
    iPassword = pPassword;
  }


  /**
   * The steps must run in this order: the token is resolved before the lookup, and the lookup
   * fills the fields before the validity flag is computed from them.
   */
  public WcbSignup(HttpServletRequest pReq) {
    // Http Request
    iReq = pReq;
    iSession = iReq.getSession();

    // Database pool
    if (ConfigurationProperties.get().get("signup.pool") != null) {
      iConnectionPoolId = ConfigurationProperties.get().get("signup.pool");
    }

    // Token
    if (iReq.getParameter("token") != null) {
      // 1. Try reading request parameter
      iToken = iReq.getParameter("token");
      // Store in session
      iSession.setAttribute(SESS_TOKEN, iToken);
    } else if (iSession.getAttribute(SESS_TOKEN) != null) {
      // 2. Try reading session attriute
      iToken = (String) iSession.getAttribute(SESS_TOKEN);
    }

    // Without a token no query runs, so every invite field stays null and isValidToken stays
    // false.
    if (iToken != null) {
      getTokenRecord();
    }

    // For example, a row with null ug_id and stakeholder_id stores "true", while a row with both
    // set, or no row at all, stores "false".
    if (isNew() && isValidToken()) {
      iSession.setAttribute(SESS_TOKEN_VALID, "true");
    } else {
      iSession.setAttribute(SESS_TOKEN_VALID, "false");
    }

    // Username
    if (iReq.getParameter("username") != null) {
      // Each credential is set only when its parameter is present and otherwise stays null, which
      // the servlet checks before creating a user.
      iUsername = iReq.getParameter("username");
    }

    // Password
    if (iReq.getParameter("password") != null) {
      iPassword = iReq.getParameter("password");
    }
  }

  /** Get record for token from database. */
  private void getTokenRecord() {
    // Any exception is logged and swallowed, leaving the fields unset and iValidToken false. The
    // borrowed connection goes back to the pool in every case.
    JdbcConnectionPool lPool = null;
    PreparedStatement lPreparedStatementSignup = null;
    ResultSet lResultSetSignup = null;
    Connection lConn = null;

    if (log4j.isDebugEnabled()) {
      log4j.debug("Obtaining database connection...");
    }

    lPool = JdbcConnectionPoolFactory.createConnectionPool(iConnectionPoolId);

    try {
      lConn = lPool.borrowConnection();

      SqlBuilder lSignupStmt = new SqlBuilder();
      lSignupStmt.append("SELECT premises_id, care_id, email, sth_name, ug_id, stakeholder_id FROM wcb_invite WHERE token=?");

      lPreparedStatementSignup = lSignupStmt.createPreparedStatement(lConn);

      lPreparedStatementSignup.setString(1, iToken);
      lResultSetSignup = lPreparedStatementSignup.executeQuery();

      // Only the first matching row is read, and its columns are taken by position in the same
      // order as the SELECT list.
      if (lResultSetSignup.next()) {
        setPremisesId(lResultSetSignup.getBigDecimal(1));
        setCareId(lResultSetSignup.getBigDecimal(2));
        setEmail(lResultSetSignup.getString(3));
        setStakeholderName(lResultSetSignup.getString(4));
        setUgId(lResultSetSignup.getBigDecimal(5));
        setStakeholderId(lResultSetSignup.getBigDecimal(6));
        // This is set whenever a row exists, whether or not the invite was already used; isNew
        // draws that distinction.
        iValidToken = true;
      }

      lResultSetSignup.close();
      lPreparedStatementSignup.close();

    } catch (Exception e) {
      log4j.error(e);
    } finally {
      lPool.returnConnection(lConn);
    }

    return;
  }

  /** Create a new user */
  public int CreateUser() {
    // The result stays 0 when the signup function returns no row. Otherwise it takes the first
    // column of the first row.
    int lResult = 0;

    JdbcConnectionPool lPool = null;
    PreparedStatement lPreparedStatementSignup = null;
    ResultSet lResultSetSignup = null;
    Connection lConn = null;

    if (log4j.isDebugEnabled()) {
      log4j.debug("Obtaining database connection...");
    }

    lPool = JdbcConnectionPoolFactory.createConnectionPool(iConnectionPoolId);

    try {
      lConn = lPool.borrowConnection();

      SqlBuilder lSignupStmt = new SqlBuilder();
      lSignupStmt.append("SELECT * FROM wcb.stakeholder_signup(?, ?)");

      lPreparedStatementSignup = lSignupStmt.createPreparedStatement(lConn);

      lPreparedStatementSignup.setString(1, iUsername);
      lPreparedStatementSignup.setString(2, iPassword);
      lResultSetSignup = lPreparedStatementSignup.executeQuery();

      if (lResultSetSignup.next()) {
        lResult = lResultSetSignup.getInt(1);
      }

      lResultSetSignup.close();
      lPreparedStatementSignup.close();
      // Commits the signup function's work on this connection before it is returned to the pool.
      lConn.commit();
    } catch (Exception e) {
      log4j.error(e);
      // Any exception maps to 1, which callers see as a nonzero result just like a failure
      // reported by the function.
      lResult = 1;
    } finally {
      lPool.returnConnection(lConn);
    }

    return lResult;
  }
}
