package com.dorromex.persistence.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation reprensents a class that will play the role of an SQL Data table.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    /**
     * Returns the SQL Data table name
     * @return the SQL Data table name
     */
    String tableName();

    /**
     * Returns an array of SQL Data table columns
     * @return an array of SQL Data table columns
     */
    Column[] columns();

    /**
     * Returns an array of column names that can be used as a composite key
     * @return an array of column names that can be used as a composite key
     */
    String[] uniqueCompositeKey() default {};
    /**
     * The internal version associated to the table.
     *
     * @return an int that represents the internal version of the model
     */
    int versionInternal() default 1;

    /**
     * The external version associated to this table.
     *
     * @return an int that represents the external version of the model
     */
    int versionExternal() default 1;

    /**
     * The updates required to be executed after a version change has been detected for the
     * internal model (see versionInternal()).
     *
     * @return an array of SQLiteUpdates used as updates for the table in the SQLite database
     */
    TableUpdate[] internalUpdateStatements() default {};

    /**
     * The updates to be executed if an external model version change has been detected
     * (see versionExternal()).
     *
     * @return an array of SQLiteUpdates used as updates for the table in the SQLite database
     */
    TableUpdate[] externalUpdateStatements() default {};
}
