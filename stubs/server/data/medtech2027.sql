INSERT INTO congress (id, name) VALUES (2, 'Medical Technology Days');
INSERT INTO cedescription (id, name) VALUES (1, 'Devices');
INSERT INTO conference (id, congress_id, cedescription_id) VALUES (21, 2, 1);
INSERT INTO exhibition (id, conference_id, name) VALUES (2, 21, 'Device hall');
