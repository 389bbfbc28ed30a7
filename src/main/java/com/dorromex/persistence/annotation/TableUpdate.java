package com.dorromex.persistence.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation reprents a table update to be used whenever the table model changes.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TableUpdate {

    /**
     * The statement to be executed when updating the internal/external model.
     *
     * @return the statement to be executed when updating the internal/external model.
     */
    String statement();

    /**
     * The internal/external model version associated to this update being run.  The provided value
     * must be the version that the internal/external model is on, for instance, if you have the
     * versions 1,2,3 and the version is currently 3, your version 'from' must be version 3.
     *
     * @return the required version of the internal/external model before updating
     */
    int versionFrom();

    /**
     * The version the internal/external model will move to once the update has been executed.  For
     * instance using the example in 'version from', if I was moving from version 3 to version 4,
     * this version would contain value 4.
     *
     * @return the version updated to, once executed the internal/external model will be on this version.
     */
    int versionTo();


}
