-- Stand-in data: library JMPTEST, run into each workspace's H2 database. The schema is unquoted (H2
-- keeps it lower case, as unquoted names in queries become); dataset and column names are quoted
-- and keep their case. Labels are comments. Passwords and formats: JMPTEST.properties.
CREATE SCHEMA JMPTEST;

CREATE TABLE JMPTEST."grades_pw_none" ("Name" VARCHAR(12), "Sex" CHAR(1), "HomeState" CHAR(2),
    "MathSAT" DOUBLE PRECISION, "VerbalSAT" DOUBLE PRECISION, "GPA" DOUBLE PRECISION);
COMMENT ON TABLE JMPTEST."grades_pw_none" IS 'Student grades';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."Name" IS 'Student name';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."Sex" IS 'Gender';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."HomeState" IS 'Home state';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."MathSAT" IS 'Math SAT score';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."VerbalSAT" IS 'Verbal SAT score';
COMMENT ON COLUMN JMPTEST."grades_pw_none"."GPA" IS 'Grade point average';
INSERT INTO JMPTEST."grades_pw_none" VALUES
    ('Alice', 'F', 'NC', 640, 610, 3.71),
    ('Brent', 'M', 'VA', 580, 550, 3.02),
    ('Carmen', 'F', 'SC', 710, 690, 3.94),
    ('Dmitri', 'M', 'NC', 520, 600, 2.85);

CREATE TABLE JMPTEST."grades_pw_read" ("Name" VARCHAR(12), "HomeState" CHAR(2), "MathSAT" DOUBLE PRECISION);
COMMENT ON TABLE JMPTEST."grades_pw_read" IS 'Student grades, read password';
COMMENT ON COLUMN JMPTEST."grades_pw_read"."Name" IS 'Student name';
COMMENT ON COLUMN JMPTEST."grades_pw_read"."MathSAT" IS 'Math SAT score';
INSERT INTO JMPTEST."grades_pw_read" VALUES ('Elena', 'GA', 660), ('Farid', 'TN', 590), ('Grace', 'NC', 700);

CREATE TABLE JMPTEST."join_table" ("StudentID" DOUBLE PRECISION, "Name" VARCHAR(12), "Course" VARCHAR(20));
COMMENT ON TABLE JMPTEST."join_table" IS 'Course enrolment';
INSERT INTO JMPTEST."join_table" VALUES (1, 'Alice', 'Statistics'), (2, 'Brent', 'Algebra'),
    (3, 'Carmen', 'Chemistry');

CREATE TABLE JMPTEST."grades_fmterr" ("Name" VARCHAR(12), "Grade" CHAR(2));
COMMENT ON TABLE JMPTEST."grades_fmterr" IS 'Letter grades, format not in the library';
INSERT INTO JMPTEST."grades_fmterr" VALUES ('Alice', 'A'), ('Brent', 'B+');

-- The stored processes' dataset (metadata.xml: A5ZUJO1F.B700000I and .B700000H filter it by gender).
CREATE TABLE JMPTEST."students" ("Name" VARCHAR(12), "Gender" CHAR(1), "Age" INTEGER);
COMMENT ON TABLE JMPTEST."students" IS 'Students';
INSERT INTO JMPTEST."students" VALUES ('Alice', 'F', 13), ('Brent', 'M', 14), ('Carmen', 'F', 12),
    ('Dmitri', 'M', 15), ('Elena', 'F', 14);

-- The SQL view that stored process A5ZUJO1F.B700000N puts out (metadata.xml: LibraryMember, type 5).
CREATE VIEW JMPTEST."students_by_gender" AS SELECT "Gender", "Name" FROM JMPTEST."students" ORDER BY "Gender", "Name";
