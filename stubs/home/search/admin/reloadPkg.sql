-- Stands in for the Search Oracle home's reloadPkg.sql.
INSERT INTO EQ_UPGRADE(SCRIPT, ARGS) VALUES ('reloadPkg.sql', '&1');
