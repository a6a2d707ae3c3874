/*
 * Public calls made on the UI thread start ManifestCheckTask or UpdateResourcesTask, and those
 * tasks call back into the package-private methods here. These methods fetch the manifest and
 * split its entries into changed and unchanged ones, download or move the changed files, verify
 * checksums and copy the unchanged files. They can also unpack the bundled archive into the cache
 * directory and rename it to items. Cancellation is shared state: a volatile flag that each long
 * loop checks between entries, plus a latch that cancel() releases. Every path hangs off the app's
 * files directory and the default locale's language, so a change of language points to a separate
 * tree.
 */
package com.garbevan.api.manager;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.GarbevanException;
import com.garbevan.api.util.NetworkUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.util.BitmapUtil;
import com.garbevan.util.MiscUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs and updates the web UI resources under files/.garbevan/ui/default/<language>, driven by a
 * manifest of "path?checksum" lines. Progress is reported in phases: 0 extract, 2 download, 3
 * verify and 4 copy.
 */
public class WebUiResourceUpdateManager {

	/**
	 * The local manifest lives at items/manifest, and resourcesToDownload reads it from there to
	 * decide which entries changed.
	 */
	public static final String MANIFEST_FILE_NAME = "manifest";
	/**
	 * Escaped because String.split takes a regular expression, in which a bare "?" is not valid.
	 * For example, "css/app.css?abc" splits into the path "css/app.css" and the checksum "abc".
	 */
	static final String RESOURCE_FILE_DELIMITER = "\\?";
	static final String RESOURCE_LIST_DELIMITER = "\n";
	
	/**
	 * Filled by getBackgroundBitmap and returned from then on without reading the disk again.
	 */
	Bitmap background = null;
	
	/*
	 * True when canceled task
	 */
	volatile boolean canceled;
	
	/*
	 * True when an update is available.
	 */
	boolean mIsUpdateAvaiable = false;
	
	/*
	 * True when checked is there the update.
	 */
	boolean mIsUpdateChecked = false;
	
	/*
	 * True when auto update is processing.
	 */
	boolean mIsUpdating = false;
	
		
	/*
	 * Counted down on cancel.
	 */
	CountDownLatch checkResourceLatch;
	
	/*
	 * Listener for resource updates.
	 */
	WebUiResourceUpdateManagerListener updateResourceListener;
	
	GarbevanError lastCheckedError;
	Exception lastCheckedException;
	String lastCheckedManifest;
	List lastCheckedManifestResources,lastCheckedManifestExists;
	
	/*
	 * (call from UI thread) check if update is available asynchronously.
	 * @param url url of manifest.
	 * @param listener callback 
	 */
	public void checkIfUpdateAvaiableWithManifestUrl(String url, WebUiResourceUpdateManagerListener listener) {
		// Not on the serial executor: a waiting UpdateResourcesTask there would hold the check back.
		new ManifestCheckTask(this, url, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * (call from UI thread) update resources.
	 */
	public void automaticUpdateWithManifestUrl(boolean unzipOriginal) {
		// This guard stops a second UpdateResourcesTask while one is marked as running. Clearing
		// canceled keeps an earlier cancel from aborting the new run at its first check.
		if(mIsUpdating) return;
		mIsUpdating = true;
		canceled = false;
		new UpdateResourcesTask(this, unzipOriginal).execute();
	}
	
	public void cancel() {
		// Repeated calls are no-ops until the flag is cleared, so the latch is counted down only
		// once per cancel.
		if(canceled) return;
		
		canceled = true;
		// Releases whatever is waiting on the latch so it can see the canceled flag instead of
		// waiting on.
		if(checkResourceLatch!=null) checkResourceLatch.countDown();
	}
	
	/*
	 * (call from background thread)  Retrieve manifest.
	 * @param manifestUrl url of manifest file.
	 * @param out_resources resources which is wrong version.
	 * @param out_existsResource resources which is right version.
	 */
	final String checkIfUpdateAvaiableWithManifestUrl(String manifestUrl, List out_resources, List out_existsResource) throws GarbevanException {
		List downloadedManifest = new ArrayList();
		String manifestString = retrieveManifestFromUrl(manifestUrl, downloadedManifest);
		resourcesToDownload(downloadedManifest, out_resources, out_existsResource);
		// With nothing to download, the result is null and no update is flagged. The raw manifest
		// text is returned only when at least one entry differs from the local manifest.
		if(out_resources.size()==0) {
			mIsUpdateAvaiable = false;
			manifestString = null;
		} else {
			mIsUpdateAvaiable = true;
		}
		return manifestString;
	}
	
	/*
	 * (call from background thread) verify resources in campaign directory.
	 */
	final void areDownloadedResourceValid(List resources, String campaignRoot, WebUiResourceUpdateManagerListener listener) throws GarbevanException {			
		// progress phase 3: verify
		listener.onProgressChanged(3, 0, resources.size());
		int currentProgress = 0;
		// Entries are checked against their checksums in campaignRoot, in order. The first
		// mismatch throws, so later entries are not checked, and progress is reported as (3, done,
		// total) after each file.
		for (Object resourceEntry : resources) {
			if(canceled) throw new GarbevanException(new GarbevanError(null,0,"operation_canceled","verify_canceled","Downloaded file verify cancelded.")); 
			
			UrlPathEntry entry = (UrlPathEntry) resourceEntry;

			PNLog.i(LogFilter.WEBUI_UPDATER, "verifing..." + entry.path);

			// This also fails with invalid_checksum when reading the file for its checksum throws
			// FileNotFoundException, for example when the file was never downloaded.
			if (!isFileValid(entry, campaignRoot)) {
				PNLog.i(LogFilter.WEBUI_UPDATER, "Validation failed at " + entry.path);
				throw new GarbevanException(new GarbevanError(null,0, "verify_error", "invalid_checksum", "Downloaded file is not equal manifest."));
			}
			
			currentProgress+=1;
			listener.onProgressChanged(3, currentProgress, resources.size());
		}
	}

	/*
	 * (call from background thread)
	 */
	final void copyExistResources(List resources, String sourceRoot, String destRoot, WebUiResourceUpdateManagerListener listener)
			throws GarbevanException, IOException {
		// progress phase 4: file copy
		listener.onProgressChanged(4, 0, resources.size());
		int progress = 0;
		// Each entry is copied from sourceRoot to the same relative path under destRoot. The
		// canceled flag is checked before every file.
		for (Object resourceEntry : resources) {
			if(canceled) throw new GarbevanException(new GarbevanError(null,0, "operation_canceled","filecopy_canceled", "File copy canceled."));
			
			UrlPathEntry fileEntry = (UrlPathEntry) resourceEntry;
			PNLog.i(LogFilter.WEBUI_UPDATER, "copying...:" + destRoot + "/" + fileEntry.path);

			File source = new File(sourceRoot + File.separator + fileEntry.path);
			File dest = new File(destRoot + File.separator + fileEntry.path);
			// Both paths are resolved canonically. A manifest path such as "../x" would land
			// outside the roots, so it is rejected with invalid_path before anything is written.
			if (!isInsideDirectory(sourceRoot, source) || !isInsideDirectory(destRoot, dest)) {
				throw new GarbevanException(new GarbevanError(null,0, "file_error","invalid_path", "Invalid resource path."));
			}

			// Whatever stands at the target, even a directory, is removed first, and the parent
			// directories are created. The copy then always writes a fresh file.
			if (dest.exists()) {
				deletePath(dest);
			}
			createPath(dest.getParentFile());
			FileChannel source_ch = null;
			FileChannel dest_ch = null;
			try {
				source_ch = new FileInputStream(source).getChannel();
				dest_ch = new FileOutputStream(dest).getChannel();
				// transferTo copies the whole file in one call. Both channels are closed in
				// finally even if opening the output or copying throws.
				source_ch.transferTo(0, source_ch.size(), dest_ch);
			} finally {
				if (source_ch != null)
					source_ch.close();
				if (dest_ch != null)
					dest_ch.close();
			}
			
			progress+=1;
			listener.onProgressChanged(4, progress, resources.size());
		}
	}
	/**
	 * For each entry, a file already in verifyRootDirectory with a matching checksum is moved into
	 * place; any other entry is downloaded from baseUrl plus path. The canceled flag is checked
	 * before each entry, and progress is reported as (2, done, total).
	 */
	final void downloadResources(List resources, String destinationRootDirectory, String verifyRootDirectory, WebUiResourceUpdateManagerListener listener) throws GarbevanException{
		PNLog.d(LogFilter.UI, "Start");

		// progress phase 2: download
		listener.onProgressChanged(2, 0, resources.size());
		int progress = 0;
		for (Object urlPathObj : resources) {
			UrlPathEntry urlPath = (UrlPathEntry) urlPathObj;
			if(canceled) throw new GarbevanException(new GarbevanError(null,0, "operation_canceled","download_canceled", "Download cancele"));
			File dest = new File(destinationRootDirectory + File.separator + urlPath.path);
			if (!isInsideDirectory(destinationRootDirectory, dest)) {
				throw new GarbevanException(new GarbevanError(null,0, "file_error","invalid_path", "Invalid resource path."));
			}
			File parentDir = dest.getParentFile();

			createPath(parentDir);
			// A matching file in verifyRootDirectory is moved into place with renameTo rather than
			// fetched again, so it no longer sits under verifyRootDirectory.
			if (isFileValid(urlPath, verifyRootDirectory)) {
				File tempFile = new File(verifyRootDirectory + File.separator + urlPath.path);
				tempFile.renameTo(dest);
			} else {
				// For example, baseUrl "x/a" and path "css/app.css" give "x/a/css/app.css".
				String url = urlPath.baseUrl + '/' + urlPath.path;
				GarbevanController.getInstance().getHttpService().downloadFromUrlToFile(url, dest.getPath());
			}
			progress++;
			listener.onProgressChanged(2, progress, resources.size());
		}
	}

	/*
	 * Copies the current theme's manifest to destDir/manifest.
	 */
	private void copyManifest(String destDir) {
		// For example, with theme "dark", destDir/manifests/dark.manifest is copied to
		// destDir/manifest. Errors are only printed, so a missing theme manifest leaves no
		// manifest behind and the method still returns normally.
		String destPath = destDir + "/" + MANIFEST_FILE_NAME;
		String sourcePath = destDir + "/manifests/"+GarbevanController.getInstance().getGameManager().getThemeName()+".manifest";
		FileChannel source_ch = null;
		FileChannel dest_ch = null;
		try {
			try {
				source_ch = new FileInputStream(sourcePath).getChannel();
				dest_ch = new FileOutputStream(destPath).getChannel();
				source_ch.transferTo(0, source_ch.size(), dest_ch);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (source_ch != null){
					source_ch.close();
				}
				if (dest_ch != null){
					dest_ch.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean deleteDirectory(File path) {
		PNLog.i(LogFilter.WEBUI_UPDATER, "deleting... " + path.toString());

		// delete() succeeds at once for a file or an empty directory. Only a non-empty directory,
		// or a path that cannot be deleted, falls through to the branches below.
		if (path.delete()) {
			return true;
		} else if (path.isDirectory()) {
			File[] files = path.listFiles();
			// Stops at the first child that cannot be deleted and returns false, leaving that
			// child and the rest in place.
			for (File file : files) {
				if (!deleteDirectory(file)) {
					return false;
				}
			}
			return path.delete();
		} else {
			// A path that does not exist counts as deleted and returns true.
			if (path.exists())
				return false;
			else
				return true;
		}
	}

	public static boolean deletePath(File path) {
		// A path that is neither a file nor a directory, such as one that does not exist, returns
		// true.
		if (path.isFile())
			return path.delete();
		else if (path.isDirectory())
			return deleteDirectory(path);
		else
			return true;
	}

	public static void deleteRootDirectory() {
		File file = new File(getRootDirectory());
		deletePath(file);
	}

	public void clearCacheDirectory() {
		File file = new File(this.getCacheDirectory());
		deletePath(file);
		// The directory is recreated right after the delete, so the cache exists and is empty.
		createPath(file);
	}



	public void createPath(File path) {

		// An existing directory is left as it is. A file standing at that name is deleted so that
		// mkdirs can create the directory in its place.
		if (path.exists()) {
			if (path.isDirectory())
				return;
			else
				// the path exist but is a file. throw it!
				path.delete();
		} else {

			// search parent path recursively
			File parent = path.getParentFile();
			// Walks up to the nearest existing ancestor. If that ancestor is a file, it is
			// deleted, because mkdirs cannot create directories beneath a file.
			while (!parent.exists() && parent != null) {
				parent = parent.getParentFile();

			}
			if (parent != null && parent.isFile()) {
				// delete if the path is exist and is file
				parent.delete();
			}

		}
		path.mkdirs();
	}

	public boolean createSymlinkTo(String sourceLink, String destLink) {
		// With no working directory given, the link paths are used as given, relative to the
		// process's own working directory.
		return createSymlinkTo(sourceLink, destLink, null);
	}

	public boolean createSymlinkTo(String sourceLink, String destLink, String currentDirectory) {
		File dir = null;
		try {
			// dir stays null when currentDirectory is null. In that case new File(null, destLink)
			// is just destLink, and exec inherits the process's working directory.
			if (currentDirectory != null) {
				dir = new File(currentDirectory);
				if (!(dir.exists() && dir.isDirectory())) {
					PNLog.e(LogFilter.WEBUI_UPDATER, "Can't link. basePath is not exist or not directory:" + currentDirectory);
					return false;
				}
			}

			// The link is made at destLink, so whatever stands there goes first.
			deletePath(new File(dir, destLink));
			PNLog.i(LogFilter.WEBUI_UPDATER, "createSymlink(). ln -s \"" + sourceLink + "\" \"" + destLink + "\"");
			// ln runs with dir as its working directory, so destLink is created inside it. A
			// relative sourceLink is stored as written and resolved against the link's own
			// location each time it is followed.
			Process process = Runtime.getRuntime().exec(new String[] { "ln", "-s", sourceLink, destLink }, null, dir);
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}



	void importDefaultUiResourceFilesFromArchive(WebUiResourceUpdateManagerListener l) throws GarbevanException, IOException {
		PNLog.d(LogFilter.UI, "Start");
		// One 4096-byte buffer is reused to copy every entry.
		byte[] buffer = new byte[4096];

		// progress phase 0: extract
		l.onProgressChanged(0, -1, -1);
		ZipInputStream zis = null;
		// The archive is a raw resource whose id comes from the config. It is read twice, once to
		// count entries and find their common root and once to extract, because a ZipInputStream
		// cannot be rewound.
		int resourceId = GarbevanController.getInstance().getConfig().getCustomUIResourceID();
		
		zis = new ZipInputStream(GarbevanController.getInstance().getAppContext().getResources()
				.openRawResource(resourceId));

		try {
			ZipEntry ze = null;

			int entryCount = 0;
			String rootEntryName = "";
			ze = zis.getNextEntry();
			
			// omit root path.

			if (ze.isDirectory()) {
				rootEntryName = ze.getName()+File.separator;
			} else {
				entryCount++;
				String entryName = ze.getName();
				int index = entryName.lastIndexOf(File.separatorChar);
				if (index > 0) {
					rootEntryName = entryName.substring(0,index+1);
				}
			}
			while (true) {
				ze = zis.getNextEntry();
				if (ze == null) {
					break;
				}
				if (canceled) {
					break;
				}
				if (!ze.isDirectory()) {
					String entryName = ze.getName();
					// shorten the common root until it prefixes this entry
					while (!entryName.startsWith(rootEntryName)) {
						int index = rootEntryName.lastIndexOf(File.separatorChar, rootEntryName.length() - 2);
						if (index > 0) {
							rootEntryName = rootEntryName.substring(0, index + 1);
						} else {
							rootEntryName = "";
						}
					}
					// Only file entries are counted, matching the per-file progress steps during
					// extraction.
					entryCount++;
				}
			}
			zis.close();

			// If canceled, throw Exception
			if (canceled) {
				throw new GarbevanException(new GarbevanError(null,0, "operation_canceled","extract_canceled", "Extract cancele"));
			}

			// Start to unzip
			int rootPathLength = rootEntryName.length();
			zis = new ZipInputStream(GarbevanController.getInstance().getAppContext().getResources()
					.openRawResource(resourceId));
			int unzipProgress = 0;
			l.onProgressChanged(0, 0, entryCount);
			while ((ze = zis.getNextEntry()) != null) {
				if (canceled)
					break;
				String entryName = ze.getName().substring(rootPathLength);
				File dstFile = new File(getCacheDirectory() + File.separator + entryName);
				if (ze.isDirectory()) {
					// A directory that already exists is accepted. Only a failed mkdirs raises
					// directory_creation_error, and the stream is closed first.
					if (!dstFile.isDirectory() && !dstFile.mkdirs()) {
						zis.close();
						throw new GarbevanException(new GarbevanError(null,0, "file_error","directory_creation_error", "Can not create directory"));
					}
				} else {
					PNLog.d(LogFilter.UI, "Extract " + ze.getName() + "  --->  " + dstFile);
					File parent = dstFile.getParentFile();
					// Parent directories are made for every file, so files still extract when the
					// archive has no directory entry for them.
					parent.mkdirs();
					// The false flag means overwrite: an existing file at this path is truncated,
					// not appended to.
					OutputStream out = new FileOutputStream(dstFile, false);

					try {
						while (true) {
							int len = zis.read(buffer);
							if (len == -1) {
								break;
							} else {
								out.write(buffer, 0, len);
							}
						}
					} finally {
						out.close();
					}
					unzipProgress += 1;
					l.onProgressChanged(0, unzipProgress, entryCount);
				}
			}
			zis.close();

			if (canceled) {
				throw new GarbevanException(new GarbevanError(null,0, "operation_canceled","extract_canceled", "Extract cancele"));
			}

			// The "theme" link in the cache points at themes/<theme name> by a relative path, so
			// it keeps working after the cache is renamed to items. Any earlier link is removed
			// first.
			String rootPath = "themes"+File.separator+GarbevanController.getInstance().getGameManager().getThemeName();
			File themeLink = new File(getCacheDirectory(), "theme");
			
			if (themeLink.exists()){
				deleteDirectory(themeLink);
			}
			createSymlinkTo(rootPath, "theme" , getCacheDirectory());
			// Runs only after extraction, because it reads manifests/<theme>.manifest from the
			// extracted cache.
			copyManifest(getCacheDirectory());

			File dest = new File(getResourceDirectory());
			File source = new File(getCacheDirectory());

			createPath(dest.getParentFile());
			PNLog.d(LogFilter.UI, "Rename " + source.getPath() + " ---> " + dest.getPath());
			// The whole extracted tree becomes the items directory in one rename. A failed rename
			// raises rename_error.
			boolean isSuccess = source.renameTo(dest);
			if (!isSuccess) {
				throw new GarbevanException(new GarbevanError(null,0, "file_error","rename_error", "Can not rename resource folder"));
			}
		} catch (IOException e) {
			// On an I/O error the current stream is closed, ignoring any second failure, and the
			// original exception is rethrown.
			try {
				zis.close();
			} catch (IOException e1) {
			}
			throw e;
		}
	}


	public void setUpdateResourceListener(WebUiResourceUpdateManagerListener listener) {
		updateResourceListener = listener;
	}

	public boolean isUpdateAvaiable() {
		return mIsUpdateAvaiable;
	}

	public boolean isUpdateChecked() {
		return mIsUpdateChecked;
	}
	
	public boolean isUpdating() {
		return mIsUpdating;
	}

	
	public String getCacheDirectory() {
		return getUiResourceRootDirectory() + File.separator + "cache";
	}

	public String getResourceDirectory() {
		return getUiResourceRootDirectory() + File.separator + "items";
	}

	public boolean isResourceDirectoryExisting() {
		File ui = new File(getResourceDirectory());
		return ui.exists();
	}
	
	public boolean hasNeededUIUpdate() {
		// True when the server manifest differs from the local one, or when nothing has been
		// installed yet.
		return isUpdateAvaiable() || (!isResourceDirectoryExisting());
	}

	public String getOldCacheDirectory() {
		return getCacheDirectory() + "_old";
	}

	public String getOldResourceDirectory() {
		return getResourceDirectory() + "_old";
	}

	private static String getRootDirectory() {
		// Everything sits under ".garbevan" in the app's private files directory, so
		// deleteRootDirectory removes the UI trees and the icons together.
		return GarbevanController.getInstance().getAppContext().getFilesDir() + File.separator + ".garbevan";
	}

	private String getUiResourceRootDirectory() {
		// For example, with English as the default language this is .../.garbevan/ui/default/en.
		return getRootDirectory() + File.separator + "ui" + File.separator + "default" + File.separator + Locale.getDefault().getLanguage();
	}

	private static boolean isInsideDirectory(String rootDirectory, File file) {
		try {
			String rootPath = new File(rootDirectory).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The root gets a trailing separator before the prefix test. With root /r/items, the
			// file /r/items2/a is rejected and /r/items/a is accepted. An IOException while
			// resolving counts as outside.
			return filePath.startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isFileValid(UrlPathEntry urlPath, String campaignDirectoryPath) {
		// The manifest's second field, stored as version, is compared with the checksum string
		// computed from the file.
		String desiredChecksum = urlPath.version;

		boolean valid = false;
		try {
			String actualChecksum = MiscUtil.getMD5FromFile((campaignDirectoryPath + '/' + urlPath.path));
			// If computing the checksum throws FileNotFoundException, the file counts as invalid
			// rather than raising an error.
			valid = actualChecksum.equals(desiredChecksum);
		} catch (FileNotFoundException e) {

		}
		return valid;
	}

	// return null if manifest file doesn't exist
	private Map resourcesMapFromManifest(File manifestFile) {
		// Maps path to checksum for each "path?checksum" line. A line that does not split into
		// exactly two parts is skipped, and an I/O error partway through returns the entries read
		// so far.
		if (!manifestFile.exists()) {
			return null;
		} else {
			Map map = null;
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(manifestFile));
				map = new HashMap();
				String line = br.readLine();
				while (line != null) {
					String[] args = line.split(RESOURCE_FILE_DELIMITER);
					if (args.length == 2) {
						String path = args[0];
						String checksum = args[1];
						map.put(path, checksum);
					}
					line = br.readLine();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return map;
		}

	}

	private void resourcesToDownload(List downloadedManifest, List out_resources, List out_existsResource) {
		// if manifest exist, then compare and return only changed files
		out_resources.clear();
		// out_existsResource may be null when the caller has no use for the unchanged entries.
		if(out_existsResource!=null) out_existsResource.clear();

		String manifestPath = getResourceDirectory() + File.separator + MANIFEST_FILE_NAME;
		File manifestFile = new File(manifestPath);
		Map currentResources = resourcesMapFromManifest(manifestFile);
		// With no local manifest, every downloaded entry counts as changed.
		if (currentResources == null) {
			out_resources.addAll(downloadedManifest);
		} else {
			for (Object urlPathObj : downloadedManifest) {
				UrlPathEntry urlPath = (UrlPathEntry) urlPathObj;
				String checksum = (String) currentResources.get(urlPath.path);
				// An entry is unchanged only when the local manifest lists the same path with the
				// same checksum. Entries that appear only in the local manifest go into neither
				// list.
				if (checksum == null || !urlPath.version.equals(checksum)) {
					out_resources.add(urlPath);
				} else {
					if(out_existsResource!=null) out_existsResource.add(urlPath);
				}
			}
		}
	}

	private String retrieveManifestFromUrl(String url, List out_manifest) throws GarbevanException {
		String manifest;
		manifest = GarbevanController.getInstance().getHttpService().getRequestWithUrl(url, null);
		// An error document from the storage service is turned into a GarbevanException before any
		// parsing happens.
		if (NetworkUtil.isS3ErrorXml(manifest)) {
			throw new GarbevanException(NetworkUtil.getS3Error(manifest));
		}
		// Base url: strip the last two path segments of the manifest url.

		int index = url.lastIndexOf('/');
		// For example, "x/a/b/manifest" gives the base URL "x/a".
		index = url.lastIndexOf('/', index - 1);
		String baseUrl = url.substring(0, index);
		// Each well-formed line becomes an entry holding the base URL, path and checksum. Blank or
		// malformed lines are dropped.
		String[] lines = manifest.split(RESOURCE_LIST_DELIMITER);
		out_manifest.clear();
		for (String line : lines) {
			String[] args = line.split(RESOURCE_FILE_DELIMITER);
			if (args.length == 2) {
				UrlPathEntry urlPath = new UrlPathEntry(baseUrl, args[0], args[1]);
				out_manifest.add(urlPath);
			}
		}
		return manifest;
	}

	public String getCachedIconDirectory() {
		return getRootDirectory() + File.separator + "icons";
	}

	public String getCachedIconPath(String iconName) {
		String path = null;
		File directory = new File(getCachedIconDirectory());
		// Takes the first file that WebUiFileFilter accepts for iconName plus ".". listFiles
		// returns null when the icon directory does not exist, and that case also gives null here.
		File[] files = directory.listFiles(new WebUiFileFilter(this, iconName + "."));
		if (files == null || files.length == 0) {
			path = null;
		} else {
			path = files[0].getAbsolutePath();
		}
		return path;
	}

	public String getCachedIconUrl(String iconName) {
		String url = null;
		String path = getCachedIconPath(iconName);
		if(path!=null) {
			url = "file://"+path;
		}
		return url;
	}

	public String getBaseUrl() {
		// The trailing slash lets page names such as index.html be appended directly.
		return "file://" + getResourceDirectory() + "/";
	}

	public String getHomeScreenUrl() {
		return getBaseUrl() + "index.html";
	}
	
	public synchronized Bitmap getBackgroundBitmap() {
		// Synchronized so that concurrent callers share one load. The sources are tried in order:
		// the downloaded Background.png, then the bitmap in the config, then the theme's
		// PNBackground.png. If none of them exists, null is returned and the next call tries
		// again.
		if(this.background !=null) return this.background;
		
		// Open image file from cache
		GarbevanController controller = GarbevanController.getInstance();
		String bgPath = controller.getBackgroundImgDirectory() + "/Background.png";
		String defaultBgPath = getResourceDirectory() + "/theme/PNBackground.png";
		BitmapUtil bu = new BitmapUtil();
		if(new File(bgPath).exists()) {
			this.background = bu.CreateBitmapFromFile(new File(bgPath));
		} else {
			Bitmap bmp = controller.getConfig().mGameBackground;
			if(bmp != null) {
				this.background = bmp;
			} else if(new File(defaultBgPath).exists()) {
				this.background = bu.CreateBitmapFromFile(new File(defaultBgPath));
			}
		}
	
		return this.background;
	}
	
}
