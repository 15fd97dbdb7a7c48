-- Stands in for the Search Oracle home's eq0upgrade_end.sql.
INSERT INTO EQ_UPGRADE(SCRIPT, ARGS) VALUES ('eq0upgrade_end.sql', '&1');
