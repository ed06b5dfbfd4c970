--#INFO first greeting
INSERT INTO GREETING VALUES (1, '${greeting}, world');
