-- Stand-in for the licence server's database (the vendor's server can't be had).
-- The table has no rows: every user is refused, so SAVE DATA saves nothing.
CREATE TABLE IF NOT EXISTS subscriptions (
  username varchar(32) NOT NULL,
  sn varchar(64) NOT NULL,
  ex_date date NOT NULL,
  status varchar(10) NOT NULL,
  PRIMARY KEY (username)
);
