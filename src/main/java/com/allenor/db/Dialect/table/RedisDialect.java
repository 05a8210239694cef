/*
 * Declares a TableDialect subclass with no fields or methods of its own, so it behaves exactly
 * like TableDialect.
 */
package com.allenor.db.Dialect.table;

public class RedisDialect extends TableDialect
{

}
