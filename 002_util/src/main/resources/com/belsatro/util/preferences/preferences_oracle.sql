-- Table of OracleSQLPreferenceStore (values as Java-serialized objects).
create table preferences (
    context varchar(255),
    prefkey varchar(255),
    value blob,
    modcount integer default 0 not null,
    primary key (context, prefkey)
);
