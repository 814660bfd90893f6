/*
 * Pairs SQL text with the Object values meant for its placeholders, in order.
 */
package com.dalrerix.fieldview.provider.sql;

public class ObjectSqlQuery
{
   public final String sql;
   public final Object[] args;

   public ObjectSqlQuery(String sql, Object... args)
   {
      this.sql = sql;
      this.args = args;
   }
}
