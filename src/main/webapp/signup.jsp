<%@ page import="nl.cyvetro.signup.WcbSignup" %>
<% WcbSignup lSignup = new WcbSignup(request);
   String lError = request.getParameter("error"); %>
<html>
<body>
<% if ("1".equals(lError)) { %><p>Please enter a username.</p>
<% } else if ("2".equals(lError)) { %><p>Please enter a password.</p>
<% } else if ("3".equals(lError)) { %><p>The account could not be created.</p>
<% } %>
<% if (lSignup.isValidToken() && lSignup.isNew()) { %>
<p>Invitation for <%= lSignup.getStakeholderName() %> (<%= lSignup.getEmail() %>)</p>
<form method="post" action="signup">
  Username <input name="username">
  Password <input type="password" name="password">
  <input type="submit" value="Sign up">
</form>
<% } else { %>
<p>This invitation is not valid.</p>
<% } %>
</body>
</html>
