-- Schema of a congress database: the tables and columns that the app's SQL reads.
CREATE TABLE congress (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE cedescription (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE conference (id INTEGER PRIMARY KEY, congress_id INTEGER, cedescription_id INTEGER);
CREATE TABLE exhibition (id INTEGER PRIMARY KEY, conference_id INTEGER, name TEXT);
CREATE TABLE place (id INTEGER PRIMARY KEY, conference_id INTEGER, name TEXT, type TEXT, region_id INTEGER);
CREATE TABLE image_data (id INTEGER PRIMARY KEY, image_link TEXT, image_location TEXT);
CREATE TABLE image_bytes (id INTEGER PRIMARY KEY, image_bytes TEXT, image_name TEXT);
