package com.garbevan.api.networklmpl.http;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.File;

/**
*
* This is Background Image Downloader
*
*
*/


public class BackgroundImgDownloader {

	/**
	 * 
	 * This is to delete all files from directory
	 * 
	 * @param	directory file's directory
	 * 
	 */
	static void deleteAllFilesInDir(File directory){
		
		String children[] = directory.list();
	    for (int i = 0; i < children.length; i++) {
	    	File file  = new File(directory, children[i]);
	    	PNLog.d(LogFilter.GARBEVAN_CONTROLLER,"Deleate "+file.getName());
	        file.delete();
	    }
	}
	
	/**
	 * 
	 *  This is to get Background Image from urlPath
	 *  
	 * @param urlPath url's path
	 * 
	 */
	public static void getBackgroundImg(String urlPath) {
		GarbevanController GarbevanController = com.garbevan.GarbevanController.getInstance();
		if (GarbevanController != null) {
			
			String dirPath = GarbevanController.getBackgroundImgDirectory();
			File gameImgDir = new File(dirPath);
			if(!gameImgDir.exists()){
				PNLog.w(LogFilter.GARBEVAN_CONTROLLER,"The resource directory doesn't exist. ->" + dirPath);
				gameImgDir.mkdirs();
			}
			
			// If custom background image is not set and exist old file, remove old file.
			if(urlPath == null || urlPath.equals("null")){
				PNLog.i(LogFilter.GARBEVAN_CONTROLLER,"Background Image not setting");
				deleteAllFilesInDir(gameImgDir);
				return;
			}
			
			// Compare current background img path with saved background img path
			String[] split = urlPath.split("/");
			String serverFileName =  split[split.length-1];
			int cutPoint = serverFileName.indexOf("?");
			String fileName = serverFileName.substring(cutPoint+1, serverFileName.length());
			String filePath = dirPath+ File.separator + fileName + ".png";
			File file = new File(filePath);

			if (!file.exists()) {
				new Thread(new ImageDownloadTask(urlPath, gameImgDir, filePath)).start();
			}
		}
	}
}
