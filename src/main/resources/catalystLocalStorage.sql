CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT);
