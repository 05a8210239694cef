/*
 * Base class with no members, extended by the three table dialect classes in this package.
 */
package com.allenor.db.Dialect.table;

public class TableDialect
{
}
