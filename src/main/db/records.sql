-- Sample APN data (invented operators and values). Build with make_records.sh.
PRAGMA user_version = 2;

CREATE TABLE countries (recordid INTEGER, countryname TEXT, iso2 TEXT);
CREATE TABLE operators (operatorname TEXT, alternatenames TEXT);
CREATE TABLE apn (
  recordid INTEGER PRIMARY KEY, country TEXT, operatorname TEXT, recordtype TEXT,
  apn TEXT, proxy TEXT, port TEXT, username TEXT, password TEXT, server TEXT,
  mmsc TEXT, mmsproxy TEXT, mmsport TEXT, mcc TEXT, mnc TEXT,
  authenticationtype TEXT, apntype TEXT, apnprotocol TEXT, apnroamingprotocol TEXT,
  apnenable TEXT, bearer TEXT, mvnotype TEXT, mvnovalue TEXT, comment TEXT
);

INSERT INTO countries VALUES
  (49, 'Germany',     'de'),
  (33, 'France',      'fr'),
  (34, 'Spain',       'es'),
  (39, 'Italy',       'it'),
  (31, 'Netherlands', 'nl');

INSERT INTO operators VALUES
  ('Zentrix',       'zentrix,zentrixmobile,zentrix4g'),
  ('Veltra Mobile', 'veltramobile,veltra'),
  ('O''Net',        'o''net,onet,onetmobile'),
  ('Brixtel',       'brixtel,brixtelprepaid'),
  ('Quorava',       'quorava,quoravalte'),
  ('Polymo',        'polymo,polymosim');

-- Columns: recordid, country, operatorname, recordtype, apn, proxy, port, username, password, server,
--          mmsc, mmsproxy, mmsport, mcc, mnc, authenticationtype, apntype, apnprotocol,
--          apnroamingprotocol, apnenable, bearer, mvnotype, mvnovalue, comment
INSERT INTO apn VALUES
  (1,  'Germany', 'Zentrix', 'Internet', 'internet.zentrix.example', '', '', '', '', '',
       '', '', '', '262', '91', 'None', 'default,supl', 'IPv4v6', 'IPv4', 'true', 'LTE', '', '', 'Postpaid and prepaid'),
  (2,  'Germany', 'Zentrix', 'MMS', 'mms.zentrix.example', '', '', 'mms', 'mms', '',
       'http://mms.zentrix.example/servlets/mms', '10.91.0.5', '8080', '262', '91', 'PAP', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (3,  'Germany', 'Veltra Mobile', 'Internet', 'web.veltra.example', '', '', '', '', '',
       '', '', '', '262', '92', 'None', 'default,supl', 'IPv4v6', 'IPv4v6', 'true', 'LTE', '', '', ''),
  (4,  'Germany', 'Veltra Mobile', 'MMS', 'mms.veltra.example', '', '', '', '', '',
       'http://mms.veltra.example', '10.92.1.1', '80', '262', '92', 'None', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (5,  'Germany', 'Polymo', 'Internet', 'data.polymo.example', '', '', '', '', '',
       '', '', '', '262', '91', 'None', 'default', 'IPv4', 'IPv4', 'true', 'LTE', 'spn', 'Polymo', 'MVNO on the Zentrix network'),
  (6,  'France', 'O''Net', 'Internet', 'internet.onet.example', '', '', '', '', '',
       '', '', '', '208', '94', 'None', 'default,supl', 'IPv4v6', 'IPv4', 'true', 'LTE', '', '', ''),
  (7,  'France', 'O''Net', 'MMS', 'mms.onet.example', '', '', '', '', '',
       'http://mms.onet.example/mms', '10.94.0.10', '8080', '208', '94', 'None', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (8,  'France', 'Zentrix', 'Internet', 'internet.zentrix.example', '', '', '', '', '',
       '', '', '', '208', '95', 'None', 'default,supl', 'IPv4v6', 'IPv4', 'true', 'LTE', '', '', 'Roaming partner settings'),
  (9,  'Spain', 'Brixtel', 'Internet', 'net.brixtel.example', '', '', 'brixtel', 'brixtel', '',
       '', '', '', '214', '93', 'PAP', 'default,supl', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (10, 'Spain', 'Brixtel', 'MMS', 'mms.brixtel.example', '', '', 'brixtel', 'brixtel', '',
       'http://mms.brixtel.example/mmsc', '10.93.2.2', '9201', '214', '93', 'PAP', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (11, 'Spain', 'O''Net', 'Internet', 'internet.onet.example', '', '', '', '', '',
       '', '', '', '214', '96', 'None', 'default', 'IPv4', 'IPv4', 'false', 'HSPA', '', '', 'Legacy 3G profile'),
  (12, 'Italy', 'Quorava', 'Internet', 'web.quorava.example', '', '', '', '', '',
       '', '', '', '222', '97', 'None', 'default,supl', 'IPv4v6', 'IPv4', 'true', 'LTE', '', '', ''),
  (13, 'Italy', 'Quorava', 'MMS', 'mms.quorava.example', '', '', '', '', '',
       'http://mms.quorava.example', '10.97.0.1', '80', '222', '97', 'None', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (14, 'Italy', 'Veltra Mobile', 'Internet', 'web.veltra.example', '', '', '', '', '',
       '', '', '', '222', '98', 'None', 'default', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (15, 'Netherlands', 'Brixtel', 'Internet', 'internet.brixtel.example', '', '', '', '', '',
       '', '', '', '204', '99', 'None', 'default,supl', 'IPv4v6', 'IPv4v6', 'true', 'LTE', '', '', ''),
  (16, 'Netherlands', 'Brixtel', 'MMS', 'mms.brixtel.example', '', '', '', '', '',
       'http://mms.brixtel.example/nl', '10.99.0.8', '8080', '204', '99', 'None', 'mms', 'IPv4', 'IPv4', 'true', 'LTE', '', '', ''),
  (17, 'Netherlands', 'Zentrix', 'Internet', 'internet.zentrix.example', '', '', '', '', '',
       '', '', '', '204', '98', 'None', 'default', 'IPv4', 'IPv4', 'false', 'UMTS', '', '', 'Prepaid only');
