/*
 * Declares a TableDialect subclass that adds no members, so its behaviour is entirely inherited
 * from TableDialect.
 */
package com.allenor.db.Dialect.table;

public class MysqlTableDialect extends TableDialect
{

}
