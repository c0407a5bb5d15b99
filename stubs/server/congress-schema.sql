-- Schema of a congress database: the tables and columns that the app's SQL reads.
CREATE TABLE congress (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE cedescription (id INTEGER PRIMARY KEY, name TEXT, longname TEXT, logo_id INTEGER, start_date TEXT, end_date TEXT, description TEXT);
CREATE TABLE conference (id INTEGER PRIMARY KEY, congress_id INTEGER, cedescription_id INTEGER);
CREATE TABLE exhibition (id INTEGER PRIMARY KEY, conference_id INTEGER, name TEXT, description TEXT);
CREATE TABLE place (id INTEGER PRIMARY KEY, conference_id INTEGER, name TEXT, type TEXT, region_id INTEGER);
CREATE TABLE image_data (id INTEGER PRIMARY KEY, image_link TEXT, image_location TEXT);
CREATE TABLE image_bytes (id INTEGER PRIMARY KEY, image_bytes TEXT, image_name TEXT);
-- agenda: sessions (times local and UTC) in conferences, their events, people, tracks, documents and streams
CREATE TABLE tsession (id INTEGER PRIMARY KEY, name TEXT, abstract TEXT, description TEXT, start_time TEXT, end_time TEXT, start_time_utc TEXT, end_time_utc TEXT, place_id INTEGER);
CREATE TABLE agenda (session_id INTEGER, conference_id INTEGER);
CREATE TABLE region (id INTEGER PRIMARY KEY, coordinates TEXT, map_id INTEGER);
CREATE TABLE map (id INTEGER PRIMARY KEY, image_data_id INTEGER, name TEXT, place_id INTEGER, exhibition_id INTEGER);
CREATE TABLE contactinfo (id INTEGER PRIMARY KEY, name TEXT, familyname TEXT, email TEXT, phone TEXT, link TEXT);
CREATE TABLE person (id INTEGER PRIMARY KEY, contactinfo_id INTEGER);
CREATE TABLE institution (id INTEGER PRIMARY KEY, contactinfo_id INTEGER);
CREATE TABLE cedescription_institution (cedescription_id INTEGER, institution_id INTEGER);
CREATE TABLE session_person (session_id INTEGER, person_id INTEGER);
CREATE TABLE event (id INTEGER PRIMARY KEY, session_id INTEGER, title TEXT, abstract TEXT, start_time TEXT, end_time TEXT, start_time_utc TEXT, end_time_utc TEXT, sort_index INTEGER, rating REAL);
CREATE TABLE personrole (id INTEGER PRIMARY KEY, description TEXT);
CREATE TABLE event_person (event_id INTEGER, person_id INTEGER, personrole_id INTEGER, sort_index INTEGER);
CREATE TABLE document (event_id INTEGER, name TEXT, link TEXT);
CREATE TABLE track (id INTEGER PRIMARY KEY, description TEXT, color TEXT);
CREATE TABLE session_track (session_id INTEGER, track_id INTEGER);
CREATE TABLE linkinfo (id INTEGER PRIMARY KEY, name TEXT, link TEXT);
CREATE TABLE videostream (id INTEGER PRIMARY KEY, videolink TEXT, linkinfo_id INTEGER);
CREATE TABLE session_videostream (session_id INTEGER, videostream_id INTEGER);
CREATE TABLE event_videostream (event_id INTEGER, videostream_id INTEGER);
-- planner changes the congress asks for: planned sessions and presentations it dropped, stands it marks as visited
CREATE TABLE planner_removed_session (id INTEGER PRIMARY KEY);
CREATE TABLE planner_removed_event (id INTEGER PRIMARY KEY);
CREATE TABLE planner_added_stand (id INTEGER PRIMARY KEY);
-- exhibition: stands (placed on a map region), their people and facts, exhibition images; sponsors; news
CREATE TABLE stand (id INTEGER PRIMARY KEY, exhibition_id INTEGER, number TEXT, prefix TEXT, name TEXT, description TEXT, logo_id INTEGER, region_id INTEGER, institution_id INTEGER);
CREATE TABLE stand_person (stand_id INTEGER, person_id INTEGER);
CREATE TABLE stand_info (stand_id INTEGER, name TEXT, value TEXT, details TEXT);
CREATE TABLE exhibition_image (exhibition_id INTEGER, image_data_id INTEGER);
CREATE TABLE sponsor (id INTEGER PRIMARY KEY, conference_id INTEGER, name TEXT, description TEXT, logo_id INTEGER, link TEXT);
CREATE TABLE news (id INTEGER PRIMARY KEY, conference_id INTEGER, date TEXT, title TEXT, body TEXT);
