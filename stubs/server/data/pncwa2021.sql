INSERT INTO congress (id, name) VALUES (1, 'Congress of Nurses and Carers');
INSERT INTO cedescription (id, name) VALUES (1, 'Main track'), (2, 'Workshops');
INSERT INTO conference (id, congress_id, cedescription_id) VALUES (11, 1, 1), (12, 1, 2);
INSERT INTO exhibition (id, conference_id, name) VALUES (1, 11, 'Care fair');
INSERT INTO image_data (id, image_link, image_location) VALUES (7, NULL, NULL), (8, 'http://localhost/images/map-101.png', NULL);
INSERT INTO image_bytes (id, image_bytes, image_name) VALUES (7, 'iVBORw0KGgo=', 'logo.png');
INSERT INTO place (id, conference_id, name, type, region_id) VALUES (1, 11, 'Congress Centre', 'venue', NULL), (2, 11, 'Hall A', 'hall', NULL), (3, 11, 'Hotel Royal', 'hotel', NULL);
