/*
 * Deletes every file in the background image directory, downloads the URL to filePath through the
 * controller's HTTPService, then calls createSymbolicLink with filePath and Background.png in that
 * directory. The delete runs even when no controller exists. HTTP, IO and interrupt failures are
 * printed and swallowed, so the caller never learns of them.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.util.MiscUtil;

import java.io.File;
import java.io.IOException;

/**
*
* This is Async Task for Getting Background Image
*
*
*/
final class ImageDownloadTask implements Runnable {
	
	private String filePath;
	private File directory;
	private String url;
	
	public ImageDownloadTask(String url,  File directory, String filePath){
		this.url = url;
		this.directory = directory;
		this.filePath = filePath;
	}
	
	@Override
	public final void run() {
		
		PNLog.i(LogFilter.GARBEVAN_CONTROLLER,"Start to Get Image. "+url);
		//Delete old files.
		BackgroundImgDownloader.deleteAllFilesInDir(directory);
	    
	    try {
	    	
	    	com.garbevan.GarbevanController GarbevanController = com.garbevan.GarbevanController.getInstance();
	    	if (GarbevanController != null) {
	    		
	    		HTTPService httpWebService = GarbevanController.getHttpService(); 
	    		httpWebService.downloadFromUrlToFile(url, filePath);
				MiscUtil.createSymbolicLink(filePath,GarbevanController.getBackgroundImgDirectory()+"/"+"Background"+ ".png");
	            PNLog.i(LogFilter.GARBEVAN_CONTROLLER,"Finish Download Game Image");
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
