-- Stand-in of the host platform (not part of the product): the database instances a business app
-- can be routed to (DevportalUtil.getDbInstanceList). Every route goes to the one stand-in
-- database, so it starts with the one instance the apps default to; a run may add more with SQL.
CREATE TABLE T_STANDIN_DBINSTANCE (FNUMBER VARCHAR(100) PRIMARY KEY, FNAME VARCHAR(255),
    FSEQ INT DEFAULT 0);
INSERT INTO T_STANDIN_DBINSTANCE (FNUMBER, FNAME, FSEQ) VALUES ('sys', '系统库', 0);
