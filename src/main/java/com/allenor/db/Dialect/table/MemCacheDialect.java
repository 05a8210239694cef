/*
 * Declares a TableDialect subclass that adds no members, so it behaves exactly like TableDialect.
 */
package com.allenor.db.Dialect.table;

public class MemCacheDialect extends TableDialect
{

}
