/*
 * Holds the database name, schema version and create statements for two tables that share one id,
 * data and time layout.
 */
package com.example.computer.starterandroid.db

object DBConfig {
    val DB_NAME = "Starter-DB"
    val DB_VERSION = 4
    val TBL_SAVED = "SavedNews"
    val TBL_CATEGORY = "Categories"
    val CREATE_TBL_SAVED_NEWS = "create table ${TBL_SAVED} (id text primary key not null, data text, time long);"
    val CREATE_TBL_CATEGORY = "create table ${TBL_CATEGORY} (id text primary key not null, data text, time long);"
}
