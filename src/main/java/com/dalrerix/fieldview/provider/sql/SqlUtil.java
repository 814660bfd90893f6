/*
 * Turns search text into LIKE patterns, one %word% per space-separated word; a double space yields
 * %%, which matches anything.
 */
package com.dalrerix.fieldview.provider.sql;

public class SqlUtil
{
    public static String[] getSearchTerms(String searchText)
    {
        String[] searchWords = searchText.split(" ");
        String[] searchTerms = new String[searchWords.length];

        for(int i = 0; i < searchWords.length; i++)
        {
            searchTerms[i] = "%" + searchWords[i] + "%";
        }

        return searchTerms;
    }
}
