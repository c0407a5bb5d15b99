INSERT INTO congress (id, name) VALUES (1, 'Congress of Nurses and Carers');
INSERT INTO cedescription (id, name, longname, logo_id, start_date, end_date, description) VALUES
 (1, 'Main track', 'Main conference', 7, date('now'), date('now', '+2 days'), 'Lectures on nursing and care.'),
 (2, 'Workshops', 'Hands-on workshops', NULL, date('now'), date('now', '+2 days'), 'Practical sessions.');
INSERT INTO conference (id, congress_id, cedescription_id) VALUES (11, 1, 1), (12, 1, 2);
INSERT INTO exhibition (id, conference_id, name, description) VALUES (1, 11, 'Care fair', 'Equipment and services for nursing.');
INSERT INTO image_data (id, image_link, image_location) VALUES (7, NULL, 'pncwa2021_images/7'), (8, 'http://localhost/images/map-101.png', 'pncwa2021_images/8');
INSERT INTO image_bytes (id, image_bytes, image_name) VALUES (7, 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR4nGPQqzX6jw8zjAwFABubdwG+cVRmAAAAAElFTkSuQmCC', 'logo.png');
INSERT INTO place (id, conference_id, name, type, region_id) VALUES (1, 11, 'Congress Centre', 'venue', NULL), (2, 11, 'Hall A', 'hall', NULL), (3, 11, 'Hotel Royal', 'hotel', NULL);
-- sessions today and tomorrow, local time (UTC+1) and UTC
INSERT INTO tsession (id, name, abstract, description, start_time, end_time, start_time_utc, end_time_utc, place_id) VALUES
 (1, 'Opening plenary', 'Welcome and keynote', 'The congress opens with its keynote.', datetime('now', 'start of day', '+9 hours'), datetime('now', 'start of day', '+630 minutes'), datetime('now', 'start of day', '+8 hours'), datetime('now', 'start of day', '+570 minutes'), 2),
 (2, 'Wound care workshop', 'Dressings in practice', 'Bring your own questions.', datetime('now', 'start of day', '+11 hours'), datetime('now', 'start of day', '+750 minutes'), datetime('now', 'start of day', '+10 hours'), datetime('now', 'start of day', '+690 minutes'), 2),
 (3, 'Palliative care', 'Care at the end of life', 'Case studies.', datetime('now', 'start of day', '+1 day', '+9 hours'), datetime('now', 'start of day', '+1 day', '+10 hours'), datetime('now', 'start of day', '+1 day', '+8 hours'), datetime('now', 'start of day', '+1 day', '+9 hours'), 2);
INSERT INTO agenda (session_id, conference_id) VALUES (1, 11), (2, 12), (3, 11);
INSERT INTO map (id, image_data_id, name, place_id, exhibition_id) VALUES (1, 8, 'Hall A', 1, 1);
INSERT INTO region (id, coordinates, map_id) VALUES (1, 'rect;10,10,50,50', 1), (2, 'rect;60,10,100,50', 1), (3, 'circle;10,60,40,90', 1);
UPDATE place SET region_id = 1 WHERE id = 2;
INSERT INTO contactinfo (id, name, familyname, email, phone, link) VALUES
 (1, 'Anna', 'Nowak', 'anna.nowak@example.org', '+48 600 100 100', NULL),
 (2, 'Jan', 'Kowalski', NULL, NULL, NULL),
 (3, 'Maria', 'Wisniewska', NULL, NULL, NULL),
 (4, 'Poznan Nursing Society', NULL, 'office@example.org', '+48 61 000 00 00', 'http://localhost/');
INSERT INTO person (id, contactinfo_id) VALUES (1, 1), (2, 2), (3, 3);
INSERT INTO institution (id, contactinfo_id) VALUES (1, 4);
INSERT INTO cedescription_institution (cedescription_id, institution_id) VALUES (1, 1);
INSERT INTO session_person (session_id, person_id) VALUES (1, 1);
INSERT INTO event (id, session_id, title, abstract, start_time, end_time, start_time_utc, end_time_utc, sort_index, rating) VALUES
 (1, 1, 'Nursing in 2030', 'Where the profession goes.', datetime('now', 'start of day', '+9 hours'), datetime('now', 'start of day', '+570 minutes'), datetime('now', 'start of day', '+8 hours'), datetime('now', 'start of day', '+510 minutes'), 1, 1),
 (2, 1, 'Coffee break', NULL, datetime('now', 'start of day', '+570 minutes'), datetime('now', 'start of day', '+630 minutes'), datetime('now', 'start of day', '+510 minutes'), datetime('now', 'start of day', '+570 minutes'), 2, 2);
INSERT INTO personrole (id, description) VALUES (1, 'Author'), (2, 'Speaker'), (4, 'Moderator');
INSERT INTO event_person (event_id, person_id, personrole_id, sort_index) VALUES (1, 2, 2, 1), (1, 3, 1, 1), (1, 1, 4, 1);
INSERT INTO document (event_id, name, link) VALUES (1, 'Slides', 'http://localhost/docs/nursing-2030.pdf');
INSERT INTO track (id, description, color) VALUES (1, 'Nursing', '#2E7D32'), (2, 'Workshops', '#6A1B9A');
INSERT INTO session_track (session_id, track_id) VALUES (1, 1), (2, 2), (3, 1);
INSERT INTO linkinfo (id, name, link) VALUES (1, 'native', 'hls'), (2, 'external', 'web');
INSERT INTO videostream (id, videolink, linkinfo_id) VALUES (1, 'http://localhost/streams/opening.m3u8', 1), (2, 'http://localhost/streams/nursing-2030', 2);
INSERT INTO session_videostream (session_id, videostream_id) VALUES (1, 1);
INSERT INTO event_videostream (event_id, videostream_id) VALUES (1, 2);
INSERT INTO stand (id, exhibition_id, number, prefix, name, description, logo_id, region_id, institution_id) VALUES
 (1, 1, 'A1', 'Hall A', 'MedCare', 'Beds and lifts for care homes.', 7, 2, 1),
 (2, 1, 'A2', 'Hall A', 'WoundTech', 'Modern dressings.', NULL, 3, NULL);
INSERT INTO stand_person (stand_id, person_id) VALUES (1, 2);
INSERT INTO stand_info (stand_id, name, value, details) VALUES (1, 'Demo', 'Daily at 12:00', 'Bring a colleague');
INSERT INTO exhibition_image (exhibition_id, image_data_id) VALUES (1, 7);
INSERT INTO sponsor (id, conference_id, name, description, logo_id, link) VALUES (1, 11, 'Health Fund', 'Main partner of the congress.', 7, 'http://localhost/');
INSERT INTO news (id, conference_id, date, title, body) VALUES (1, 11, date('now'), 'Welcome', 'Registration opens at 8:00 in Hall A.');
