/*
 * Pairs an SQL string with the arguments for its ? placeholders, in order.
 */
package com.dalrerix.fieldview.provider.sql;

public class SqlQuery
{

    public final String sql;
    public final String[] args;

    public SqlQuery(String sql, String... args)
    {
        this.sql = sql;
        this.args = args;
    }
}
