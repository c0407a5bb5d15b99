INSERT INTO congress (id, name) VALUES (3, 'Cardiology Forum');
INSERT INTO cedescription (id, name) VALUES (1, 'Plenary');
INSERT INTO conference (id, congress_id, cedescription_id) VALUES (31, 3, 1);
INSERT INTO exhibition (id, conference_id, name) VALUES (3, 31, 'Posters');
