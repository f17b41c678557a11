-- Stand-in of the host platform (not part of the product): settings and version tables.
-- Stand-in settings: who is working and what the environment allows (see README).
CREATE TABLE T_STANDIN_SETTING (FKEY VARCHAR(100) PRIMARY KEY, FVALUE VARCHAR(2000));
-- Installed products and their versions.
CREATE TABLE T_BAS_INDUSTRYVERSION (FPRODUCTNUMBER VARCHAR(100) PRIMARY KEY, FISV VARCHAR(100),
    FVERSION VARCHAR(100), FFULLVERSION VARCHAR(100), FUPGRADETIME VARCHAR(30));
-- The platform's database version.
CREATE TABLE T_BAS_VERSION (FDBVERSION VARCHAR(50));
