/*
 * Builds SqlTable descriptions from Table annotations found by reflection on model classes.
 * processClasses maps each class through processClass in input order. processClass creates the
 * table named by the class's own annotation, then walks every superclass up to Object, merging
 * each annotated one's columns, versions, update statements and unique keys, and finally merges
 * the class's own. Annotated ancestors therefore contribute columns ahead of the subclass's
 * columns, and each table version ends as the highest value seen in the chain. The private add
 * helpers only change the SqlTable they are given.
 */
package com.dorromex.persistence.sqlite.builder;

import com.dorromex.persistence.annotation.Column;
import com.dorromex.persistence.annotation.Table;
import com.dorromex.persistence.annotation.TableUpdate;
import com.dorromex.utility.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class processes {@link com.dorromex.persistence.annotation.Table} annotations,
 * parses them and returns a list of SqlTables.
 * Therefore it also processes extended classes, like
 * <code>
 * {@literal @}Table(tableName = "t_foo", versionInternal = 1)
 * class A extends B {}
 *
 * {@literal @}Table(tableName = "t_bar", versionInternal = 23)
 * class B {}
 * </code>
 * A result is, that the fields of class <code>B</code> are also integrated into table <code>t_foo</code>.
 *
 * Create an instance of AnnotationProcessor:
 * <code>
 *     AnnotationProcessor processor = new AnnotationProcessor();
 *     List<SqlTable> myTables = processor.processClasses(classes);
 *
 *     // Or:
 *     SqlTable myTable = processor.processClass(myClass);
 * </code>
 */
public class AnnotationProcessor {

    /**
     * The result has one entry per input class at the same index, including null entries for
     * classes without a Table annotation.
     */
    public List<SqlTable> processClasses(List<Class<?>> classes) {
        List<SqlTable> tables = new ArrayList<>();
        for (Class<?> clazz : classes) {
            tables.add(processClass(clazz));
        }

        return tables;
    }

    public SqlTable processClass(Class<?> clazz) {
        Parameter.isNotNull(clazz, "clazz must not be null");

        Table tableAnnotation = clazz.getAnnotation(Table.class);

        // Stays null when the class itself lacks a Table annotation; annotated superclasses alone
        // never produce a table.
        SqlTable table = null;
        if (tableAnnotation != null) {
            table = new SqlTable(tableAnnotation.tableName());

            Class<?> superClass = clazz.getSuperclass();
            // The nearest superclass comes first, so for A extends B extends C the columns end up
            // ordered B, C, then A's own. Unannotated classes in the chain are skipped, but their
            // ancestors are still visited.
            while (superClass != null) {
                Table superTableAnnotation = superClass.getAnnotation(Table.class);
                if (superTableAnnotation != null) {
                    addColumns(table, superTableAnnotation);
                    addModelVersions(table, superTableAnnotation);
                    addTableUpdates(table, superTableAnnotation);
                    table.addUniqueCompositeKey(superTableAnnotation.uniqueCompositeKey());
                }
                superClass = superClass.getSuperclass();
            }

            addColumns(table, tableAnnotation);
            addModelVersions(table, tableAnnotation);
            addTableUpdates(table, tableAnnotation);
            table.addUniqueCompositeKey(tableAnnotation.uniqueCompositeKey());
        }

        return table;
    }

    private void addModelVersions(SqlTable table, Table tableAnnotation) {
        int version = tableAnnotation.versionInternal();
        int currentVersion = table.getVersionInternal();
        // Keeps the larger value, so the table version is the maximum over the chain; for example,
        // B with versionInternal 23 followed by A with 1 leaves 23.
        table.setVersionInternal(version > currentVersion ? version : currentVersion);

        version = tableAnnotation.versionExternal();
        currentVersion = table.getVersionExternal();
        table.setVersionExternal(version > currentVersion ? version : currentVersion);
    }

    private void addColumns(SqlTable table, Table tableAnnotation) {
        Parameter.isNotNull(table, "table must not be null");
        Parameter.isNotNull(tableAnnotation, "tableAnnotation must not be null");

        for (Column column : tableAnnotation.columns()) {

            SqlColumn sqlColumn = new SqlColumn(column.name(), column.dataType(), column.defaultValue(),
                                                column.nullable(), column.primaryKey());
            table.addColumn(sqlColumn);
        }
    }

    private void addTableUpdates(SqlTable table, Table tableAnnotation) {
        Parameter.isNotNull(table, "table must not be null");
        Parameter.isNotNull(tableAnnotation, "tableAnnotation must not be null");

        // Internal and external update lists are kept apart, and each keeps annotation order with
        // ancestors' entries first.
        for (TableUpdate update : tableAnnotation.internalUpdateStatements()) {
            SqlTableUpdate sqlUpdate = new SqlTableUpdate(update.versionFrom(), update.versionTo(), update.statement());

            table.addInternalTableUpdate(sqlUpdate);
        }

        for (TableUpdate update : tableAnnotation.externalUpdateStatements()) {
            SqlTableUpdate sqlUpdate = new SqlTableUpdate(update.versionFrom(), update.versionTo(), update.statement());

            table.addExternalTableUpdate(sqlUpdate);
        }
    }
}
