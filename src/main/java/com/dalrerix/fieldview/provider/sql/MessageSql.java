/*
 * Builds SQLite query text for user and news-feed messages. getNewsFeedMessages first asks
 * getLocalNewsFeedMessages for a row describing the last sync and turns it into a synthetic first
 * SELECT. It can then append the stored news-feed messages with UNION. The other two methods read
 * tbl_SYS_Message directly, keeping only messages whose StartDate to FinishDate window covers the
 * current time.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.SyncStatus;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.IOException;
import java.io.InputStream;

public class MessageSql
{
   /**
    * Returns the sync status file's user message with type 2 when the sync succeeded, or 1 when it
    * did not. If opening or parsing throws, the result falls back to the no-status-file string
    * with type 1. The exception is when the status file is absent on disk: then null is returned
    * and no status row is shown.
    */
   private static Pair<String, Integer> getLocalNewsFeedMessages(Context context)
   {
      boolean displayWarning = true;
      String message = context.getString(R.string.sync_no_status_file);
      int messageTypeId = 1;

      InputStream i = null;
      try
      {
         i = context.getContentResolver().openInputStream(Uris.SYNC_STATUS_FILE);
         SyncStatus status = new SyncStatus(i);

         message = status.getUserMessage(context);
         // message type 2 for a successful sync, 1 otherwise
         messageTypeId = (status.getSuccess() ? 2 : 1);
         // Reached only when every step above succeeded, so any exception leaves the warning path
         // and its file-existence check active.
         displayWarning = false;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (i != null)
         {
            try
            {
               i.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }

      if (displayWarning)
      {
         BaseFileStructure fileStructure = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
         if (!fileStructure.getSyncStatusFile().exists())
         {
            return null;
         }
      }

      return new Pair<String, Integer>(message, messageTypeId);
   }

   public static SqlQuery getNewsFeedMessages(Context context, boolean includeKnownMessages)
   {
      final Pair<String, Integer> localNewsFeedMessages = getLocalNewsFeedMessages(context);


      String sql;
      String[] params = {};
      if (localNewsFeedMessages != null)
      {
         params = new String[] {localNewsFeedMessages.first};
         // The message text is bound through the ? placeholder, while the int type id is
         // concatenated directly; for example, a successful sync yields "2 as messageTypeId".
         sql = "SELECT -10 AS id, ? as message, " + localNewsFeedMessages.second.toString() + " as messageTypeId";
      }
      else
      {
         // WHERE 1 = 0 returns no rows but keeps the same three columns, so the UNION below still
         // has a matching first branch.
         sql = "SELECT -10 AS id, '' as message, 1 as messageTypeId WHERE 1 = 0";
      }

      if (includeKnownMessages)
      {
         sql += " UNION SELECT MessageId AS id, Message AS message, MessageTypeID AS messageTypeId FROM tbl_SYS_Message WHERE Newsfeed = 1";
      }

      return new SqlQuery(sql, params);
   }
   
   /**
    * The user id is the URI's numeric last segment. The query yields at most one current,
    * non-news-feed message that this user has no read record for, the earliest by StartDate.
    */
   public static String getUnreadUserMessages(Uri uri)
   {
      long userId = ContentUris.parseId(uri);
      
      String sql = "SELECT MessageId AS id, Message AS message, MessageTypeID AS messageTypeId FROM tbl_SYS_Message";
      sql += " WHERE StartDate <= datetime('now') AND FinishDate >= datetime('now')";
      sql += " AND Newsfeed = 0 AND MessageID NOT IN (";
      sql += "     SELECT messageID";
      sql += "     FROM tbl_SYS_MessageRead";
      sql += "        WHERE UserID = " + userId + " )";
      sql += " ORDER BY StartDate LIMIT 1";   
      
      return sql; 
   }

   public static String getMessages()
   {
      String sql = "SELECT MessageId as id, Message as message, MessageTypeID as messageTypeId";
      sql += " FROM tbl_SYS_Message";
      sql += " WHERE StartDate <= datetime('now')";
      sql += " AND FinishDate >= datetime('now')";
      sql += " ORDER BY StartDate DESC";
      
      return sql;
   }

   public static final String REQUIRED_TABLE = "tbl_SYS_Message";
}
