package com.dorromex.persistence.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation reprents a column to be used within a Table SQL Data table row.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /**
     * Returns the column name
     *
     * @return the column name
     */
    String name();

    /**
     * Returns if it is a primary key
     *
     * @return if it is a primary key
     */
    boolean primaryKey() default false;

    /**
     * Returns the column data type
     *
     * @return the column data type
     */
    DataType dataType();

    /**
     * Returns if the column can be null or not.
     *
     * @return if the column can be null or not.
     */
    boolean nullable();

    /**
     * Returns the column default value
     *
     * @return the column default value
     */
    String defaultValue() default "";
}
