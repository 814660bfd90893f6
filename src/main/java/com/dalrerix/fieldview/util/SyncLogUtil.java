/*
 * Reads the current sync log file line by line into SyncLogItem objects, keeping only lines whose
 * level passes formatLine's threshold, and reports how far it read. lastSyncUploadOnly scans those
 * items for the upload-only marker message. The file path is fixed once, when the class is
 * initialised, from the base directory resolved out of the sync container.
 */
package com.dalrerix.fieldview.util;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.model.LogLevel;
import com.dalrerix.fieldview.model.SyncLogItem;
import com.dalrerix.fieldview.util.file.BaseFileStructure;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SyncLogUtil {
    private static final int LOG_LEVEL = 60;
    
    public static final String LOG_LATEST_SYNC =
        P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class).getBaseDir() + "/MCS/Database/SyncLog.Current.txt";
    
    public static boolean lastSyncUploadOnly(){
    	SyncLogUtilResult result = loadFileIntoList();
    	
    	// A missing or unreadable log gives an empty list, so this then returns false.
    	for(SyncLogItem l : result.LogItemList){
    		if(l.getMessage().contains("This is an upload-only sync")){
    			return true;
    		}
    	}
    	
    	return false;
    }

    public static SyncLogUtilResult loadFileIntoList()
    {
        ArrayList<SyncLogItem> returnList = new ArrayList<SyncLogItem>();
        
        FileInputStream fis = null;
        BufferedReader reader = null;
        long totalBytesReadFromFile = 0;
        
        try {
        	fis = new FileInputStream(LOG_LATEST_SYNC);
            reader = new BufferedReader(new InputStreamReader(fis));

            String line = reader.readLine();
            while(line != null) {
            	// formatLine returns an empty string for lines above LOG_LEVEL or with fewer than
            	// four fields, so such lines are skipped but still counted in the position.
            	if(!"".equals(formatLine(line))){
            		//If this is the first item, we need to add some boilerplate
            		if(returnList.size() == 0)
            		{
	        			SyncLogItem item = new SyncLogItem();
	        			// The extra first item takes the text before the first '|' of the first
	        			// kept line, so "T|40|x|msg" adds an Info item with message T ahead of the
	        			// item parsed from the full line.
	        			item.setMessage(line.split("\\|")[0]);
	        			item.setSeverityId(LogLevel.Info.toInt());
            			returnList.add(item);
            		}
            		
            		returnList.add(new SyncLogItem(line));
            	}
    			// Counts characters plus one for each line terminator, so the total equals a byte
    			// offset only for single-byte text with one-character line breaks.
    			totalBytesReadFromFile += line.length() + 1;
                line = reader.readLine();
            }
        }
        catch (FileNotFoundException e) {
        	android.util.Log.w("SyncLogUtil", "File not found at loadFileIntoList()" + e);
        }
        catch (IOException e) {
        	android.util.Log.w("SyncLogUtil", "IOException at loadFileIntoList()" + e);
        }
        finally
        {
        	if(fis != null){
            	try{
            		fis.close();
            	}catch(IOException ex){}
            }
        	
        	if(reader != null){
        		try{
        			reader.close();
            	}catch(IOException ex){}
        	}
        }
        
        SyncLogUtilResult result = new SyncLogUtilResult();
        result.FilePosition = totalBytesReadFromFile;
        result.LogItemList = returnList;

        return result;
    }
    
    public static String formatLine(final String line){
        String[] pieces = line.split("\\|");
        
        //Expected: '|'-separated fields, log level in the second, message from the fourth on
        if(pieces.length >= 4) {
        	// A non-numeric second field throws NumberFormatException, which loadFileIntoList does
        	// not catch.
        	int logLevel = Integer.parseInt((pieces[1]).trim());
        	
        	if(logLevel <= LOG_LEVEL){
        		// Fields from the fourth on are rejoined with '|', so "x|60|y|a|b" yields "a|b",
        		// while the same line with a level of 61 yields an empty string.
        		String message = pieces[3];

	            for(int i = 4;i < pieces.length;i++) {
	            	message += "|" + pieces[i];
	            }
	            
	            return message;
        	}else{
        		return "";
        	}
        }else{
            android.util.Log.wtf("SYNCLOGFORMAT", line);
        }
        
        return "";
    }
}
