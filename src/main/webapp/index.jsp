<html>
<body>
<p>Welcome to the WCB portal.</p>
</body>
</html>
