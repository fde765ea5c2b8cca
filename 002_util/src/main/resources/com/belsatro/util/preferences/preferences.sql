-- Table of SQLPreferenceStore and SQL2LayeredPreferenceStore (values as text).
create table preferences (
    context varchar(255),
    prefkey varchar(255),
    value varchar(4000),
    modcount integer default 0 not null,
    primary key (context, prefkey)
);
