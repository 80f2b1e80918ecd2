/*
 * Defines the string values recorded for database change actions, plus a Verb annotation that is
 * kept only in source and dropped at compile time.
 */
package com.mobile.basemap.libs.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DBActions {
    public static final String INSERTED = "inserted";
    public static final String UPDATED = "updated";
    public static final String DELETED = "deleted";
    public static final String RESOVLED = "resolved";
    public static final String ARCHIVED = "archived";
    @Retention(RetentionPolicy.SOURCE)
    public @interface Verb {}
}
