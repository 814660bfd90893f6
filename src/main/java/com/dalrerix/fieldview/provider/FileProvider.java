/*
 * Serves read-only file content to other components through openAssetFile: a sync status file, and
 * deep zoom layout and tile files that live either in a per-project zip archive or in an extracted
 * image folder. Each request resolves an InputStream, and openPipeHelper streams it to the caller
 * through writeDataToPipe over a pipe. Zip access goes through one shared DeepZoomZip cache,
 * guarded by its own monitor, which keeps the archive for the latest project and path open. Each
 * deep zoom path is checked to resolve inside the project's DeepZoom folder before it is opened.
 * The remaining ContentProvider operations do nothing.
 */
package com.dalrerix.fieldview.provider;

import android.content.ContentProvider;
import android.content.ContentProvider.PipeDataWriter;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2Sync;
import com.dalrerix.fieldview.provider.uri.UriFactory;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.file.BaseFileStructure;
import com.dalrerix.fieldview.util.file.BaseFileUtils;
import com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileProvider extends ContentProvider implements PipeDataWriter<InputStream> {
	
	/**
	 * Holds one open archive at a time; a request for a different project or path replaces it, so
	 * alternating between two archives opens each one again.
	 */
	private static final DeepZoomZip deepZoomZip = new DeepZoomZip();
	
	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		InputStream fileStream;

		try {
			int code = UriFactory.URI_MATCHER.match(uri);

			switch (code) {

				// sync status file
				case UriFactory.URI_CODES.SYNC_STATUS_FILE:
					fileStream = getSyncStatusFileStream();
					break;

				// deep zoom layout file
				case UriFactory.URI_CODES.DEEPZOOM_LAYOUT:
					fileStream = getDeepZoomLayoutFileStream(uri);
					break;

				// deep zoom tile file
				case UriFactory.URI_CODES.DEEPZOOM_TILE:
					fileStream = getDeepZoomTileFileStream(uri);
					break;

				default:
					throw new IllegalArgumentException("Unknown file URI: " + uri);
			}

			// The stream is copied on a background thread by writeDataToPipe, so the caller gets
			// the read end of a pipe whose length is unknown up front.
			ParcelFileDescriptor fileDescriptor = openPipeHelper(uri, null, null, fileStream, this);
			return new AssetFileDescriptor(fileDescriptor, 0, AssetFileDescriptor.UNKNOWN_LENGTH);

		} catch (Exception e) {
			// Any failure surfaces to the caller as FileNotFoundException, including the
			// IllegalArgumentException for an unmatched URI and a NumberFormatException from a
			// missing tile parameter.
			Log.e("Exception trying to open file (" + uri + ") - rethrowing as FileNotFound", e);
			throw new FileNotFoundException("Unable to open " + uri);
		}
	}

	private InputStream getSyncStatusFileStream() throws IOException {
		BaseFileUtils fileUtils = P2D2Sync.getInstance().getContainer().Resolve(BaseFileUtils.class);
		BaseSimpleMigrationUtil simpleMigrationUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseSimpleMigrationUtil.class);
		File file = fileUtils.getSyncStatusFile();
		// An empty file is created when missing so the reader gets an empty stream, but not while
		// a simple migration is pending; then FileInputStream throws FileNotFoundException
		// instead.
		if (!file.exists() && !simpleMigrationUtil.getSimpleMigrationRequired()) {
			file.createNewFile();
		}
		return new FileInputStream(file);
	}

	private InputStream getDeepZoomLayoutFileStream(Uri uri) throws IOException {
		// The project id comes from the last path segment here, whereas tile URIs carry it as the
		// projectID query parameter.
		long projectId = ContentUris.parseId(uri);
		String pathId = uri.getQueryParameter("uri");

		boolean isDeepZoomFolderZipped = isDeepZoomFolderZipped(projectId, pathId);

		// For pathId "plan" the layout name is "plan.XML"; "plan.dzi" is only tried inside a zip.
		String layoutXmlPath = getDeepZoomLayoutRelativePath(pathId);

		if (isDeepZoomFolderZipped) {
            if (!checkDeepZoomZipEntryExists(projectId, pathId, layoutXmlPath)) {
                // if the layoutXmlPath entry doesn't exist in the zip file, fall back to the .dzi layout entry
                layoutXmlPath = getNewDeepZoomLayoutRelativePath(pathId);
            }
			return getInputStreamForDeepZoomZipEntry(projectId, pathId, layoutXmlPath);

		} else {
			return getInputStreamForDeepZoomFile(projectId, pathId, layoutXmlPath);
		}
	}

	private InputStream getDeepZoomTileFileStream(Uri uri) throws IOException {
		String pathId = uri.getQueryParameter("uri");

		// Each parseInt throws on a missing or non-numeric parameter.
		int projectId = Integer.parseInt(uri.getQueryParameter("projectID"));
		int level = Integer.parseInt(uri.getQueryParameter("level"));
		int column = Integer.parseInt(uri.getQueryParameter("column"));
		int row = Integer.parseInt(uri.getQueryParameter("row"));

		boolean isDeepZoomFolderZipped = isDeepZoomFolderZipped(projectId, pathId);

		// Example: pathId "plan", level 12, column 3, row 5 gives "plan_files/12/3_5.jpg", looked
		// up as a zip entry or under the extracted folder.
		String relativePath = getDeepZoomTileRelativePath(projectId, pathId, level, column, row);

		if (isDeepZoomFolderZipped) {
			return getInputStreamForDeepZoomZipEntry(projectId, pathId, relativePath);

		} else {
            return getInputStreamForDeepZoomFile(projectId, pathId, relativePath);
		}
	}

	private boolean checkDeepZoomZipEntryExists(long projectId, String pathId, String layoutXmlPath) throws IOException {
		// The check, the replacement of the shared zip and the read happen under one lock, so two
		// threads do not each open the same archive, nor read another request's archive.
		synchronized (deepZoomZip) {
			if (!deepZoomZip.isInitialized(projectId, pathId)) {
				String zippedDeepZoomFolderPath = getDeepZoomRootFolderPath(projectId, pathId, true);
				File zippedDeepZoomFolder = new File(zippedDeepZoomFolderPath);
				ensureInsideDeepZoomFolder(projectId, zippedDeepZoomFolder);
				ZipFile deepZoomZipFile = new ZipFile(zippedDeepZoomFolder);
				deepZoomZip.initialize(projectId, pathId, deepZoomZipFile);
			}

			ZipEntry entry = deepZoomZip.getZipFile().getEntry(layoutXmlPath);
			return (entry != null);
		}
	}

	/**
	 * Opens or reuses the cached archive for this project and path, then returns a stream over the
	 * named entry.
	 */
	private InputStream getInputStreamForDeepZoomZipEntry(long projectId, String pathId, String relativePath) throws IOException {
		synchronized (deepZoomZip) {
			if (!deepZoomZip.isInitialized(projectId, pathId)) {
				String zippedDeepZoomFolderPath = getDeepZoomRootFolderPath(projectId, pathId, true);
				File zippedDeepZoomFolder = new File(zippedDeepZoomFolderPath);
				ensureInsideDeepZoomFolder(projectId, zippedDeepZoomFolder);
				ZipFile deepZoomZipFile = new ZipFile(zippedDeepZoomFolder);
				deepZoomZip.initialize(projectId, pathId, deepZoomZipFile);
			}

			ZipEntry entry = deepZoomZip.getZipFile().getEntry(relativePath);
			return deepZoomZip.getZipFile().getInputStream(entry);
		}
	}

	private InputStream getInputStreamForDeepZoomFile(long projectId, String pathId, String relativePath) throws IOException {
		String rootFolderPath = getDeepZoomRootFolderPath(projectId, pathId, false);
		// Example: project 7 and pathId "plan" give <base>/MCS/Projects/7/DeepZoom/plan_images/
		// followed by the relative path.
		String absolutePath = rootFolderPath + "/" + relativePath;
		File extractedFile = new File(absolutePath);
		ensureInsideDeepZoomFolder(projectId, extractedFile);
		return new FileInputStream(extractedFile);
	}

	private void ensureInsideDeepZoomFolder(long projectId, File file) throws IOException {
		BaseFileStructure fileUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
		// Builds the same project folder that getDeepZoomRootFolderPath prefixes, so every zip and
		// extracted path must fall under it.
		File deepZoomFolder = new File(fileUtil.getBaseDir().getAbsolutePath() + "/MCS/Projects/" + projectId + "/DeepZoom");
		// The trailing separator keeps a sibling such as "DeepZoomOld" from passing the prefix
		// test, and canonical paths resolve "..", so a pathId like "../../x" lands outside and is
		// refused.
		String basePath = deepZoomFolder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new FileNotFoundException("File is outside the DeepZoom folder: " + file.getPath());
		}
	}

	private String getNewDeepZoomLayoutRelativePath(String pathId) {
		return pathId + ".dzi";
	}

	private String getDeepZoomLayoutRelativePath(String pathId) {
		return pathId + ".XML";
	}

	private String getDeepZoomTileRelativePath(int projectId, String pathId, int level, int column, int row) {
		return pathId + "_files/" + level + "/" + column + "_" + row + ".jpg";
	}

	private String getDeepZoomRootFolderPath(long projectId, String pathId, boolean isZipped) {
		BaseFileStructure fileUtil = P2D2Sync.getInstance().getContainer().Resolve(BaseFileStructure.class);
		String deepZoomBasePath = fileUtil.getBaseDir().getAbsolutePath() + "/MCS/Projects/";
		String rootFolderPath = deepZoomBasePath + projectId + "/DeepZoom/" + pathId;
		// "plan" gives "plan.deepzoom.zip" for the zipped form and "plan_images" for the extracted
		// one.
		return isZipped ? rootFolderPath + ".deepzoom.zip" : rootFolderPath + "_images";
	}

	/**
	 * The zip takes precedence: when the archive exists, requests never look at an extracted
	 * folder, even if one is present.
	 */
	private boolean isDeepZoomFolderZipped(long projectId, String pathId) {
		String zippedDeepZoomFolderPath = getDeepZoomRootFolderPath(projectId, pathId, true);
		File zippedDeepZoomFolder = new File(zippedDeepZoomFolderPath);
		return zippedDeepZoomFolder.exists();
	}

	@Override
	public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType, Bundle opts, InputStream args) {
		byte[] buffer = new byte[8192];
		int length;
		InputStream input = args;
		FileOutputStream out = new FileOutputStream(output.getFileDescriptor());
		
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream; an IOException on
			// either side ends the copy without an error report.
			while ((length = input.read(buffer)) >= 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// Ignore
		} finally {
			// Both streams are closed in the finally, so the pipe's write end closes and the
			// reader sees end of file even after a failed copy.
			try {
				input.close();
			} catch (Exception e) {
				Log.e(uri+" thrown an exception", e);
			}
			try {
				out.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only file access is offered; the data methods below do nothing and report no rows or
		// URI.
		return 0;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	private static class DeepZoomZip {
		private long projectId;
		/**
		 * Path id the cached archive was opened for.
		 */
		private String uri;
		private ZipFile zipFile;

		public DeepZoomZip() {
		}

		public boolean isInitialized(long projectId, String uri) {
			// A fresh instance, with uri null, never counts as initialized, so the first request
			// always opens the archive.
			return this.projectId == projectId && !TextUtils.isEmpty(this.uri) && this.uri.equals(uri);
		}

		public ZipFile getZipFile() {
			return zipFile;
		}

		public void initialize(long projectId, String uri, ZipFile zipFile) {
			this.projectId = projectId;
			this.uri = uri;
			this.zipFile = zipFile;
		}
	}
}
