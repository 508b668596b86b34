-- Tables read by P1SaltDaoImpl. The stored password reads iterations:hexSalt:hexHash.
create table xemployee (npp int primary key, password varchar(200));
create table xlogin (loginid varchar(50) primary key, npp int);
create table salt (loginid varchar(50) primary key, iterations int, salt varbinary(64));
