-- Schema of the sign-up app, for PostgreSQL 15. Load it as the database's owner.
CREATE EXTENSION IF NOT EXISTS pgcrypto;

CREATE TABLE wcb_invite (
  token varchar(64) PRIMARY KEY,
  premises_id numeric,
  care_id numeric,
  email varchar(255),
  sth_name varchar(255),
  ug_id numeric,
  stakeholder_id numeric
);

CREATE SCHEMA wcb;

CREATE TABLE wcb.stakeholder_account (
  username varchar(255) PRIMARY KEY,
  password_hash text NOT NULL
);

-- Returns 0 when the account is created; a taken username raises an error.
CREATE FUNCTION wcb.stakeholder_signup(p_username varchar, p_password varchar) RETURNS integer AS $$
BEGIN
  INSERT INTO wcb.stakeholder_account (username, password_hash)
    VALUES (p_username, crypt(p_password, gen_salt('bf')));
  RETURN 0;
END;
$$ LANGUAGE plpgsql;
