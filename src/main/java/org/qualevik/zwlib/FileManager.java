/*
 * Locates named resources across several stores and opens streams on them. findFile searches in a
 * fixed order: assets, the external storage root, MainApplication's storage directory,
 * MyColorScreen font folders, .zip files in the two storage locations, a PluginLoader, then
 * /system. It caches each answer, hits and misses alike, in a static map. openFileResource turns
 * the resulting FileEntry into a ResourceStream from assets, a plugin package or a ZIP member.
 * listFiles merges listings from three of those stores.
 */
package org.qualevik.zwlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.qualevik.zwlib.templates.PluginLoader;
import org.qualevik.zwlib.util.Logger;

public class FileManager {
	/**
	 * Keyed by "path/filename" and shared by all callers. findFile creates it lazily and nothing
	 * here clears it. A null value records a miss.
	 */
	private static HashMap assetCache;

	/**
	 * Entries come in source order: assets, then the external storage root, then the storage
	 * directory, tagged 1, 2 and 5. A name found in several places appears once per place, and
	 * filter applies only to the two folders.
	 */
	public static FileEntry[] listFiles(Context context, String path, FileFilter filter) {
    	LinkedList entries = new LinkedList();
    	
    	// The Root Path is the External Storage directory
		File root = Environment.getExternalStorageDirectory();

		// List out everything inside the given assets folder
		AssetManager am = context.getAssets();
		try {
			for (String asset : am.list(path)) {
				FileEntry entry = new FileEntry(1, path, asset);
				if (Logger.DEBUG)Logger.debug("FileManager", "Adding entry: " + entry);
				entries.add(entry);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// Browse the folder on the SD root if it exists
		File sdFolder = new File(root, path);
		if (sdFolder.exists() && sdFolder.isDirectory()) {
			for (File file : sdFolder.listFiles(filter)) {
				FileEntry entry = new FileEntry(2, path, file.getName());
				if (Logger.DEBUG)Logger.debug("FileManager", "Adding entry: " + entry);
				entries.add(entry);
			}
		}
		
		// Browse the zw folder if it exists
		File zwRoot = new File(MainApplication.getStorageDir(null), path);
		if (zwRoot.exists() && zwRoot.isDirectory()) {
			for (File file : zwRoot.listFiles(filter)) {
				FileEntry entry = new FileEntry(5, path, file.getName());
				if (Logger.DEBUG)Logger.debug("FileManager", "Adding entry: " + entry);
				entries.add(entry);
			}
		}
		return (FileEntry[]) entries.toArray(new FileEntry[entries.size()]);
	}
	
	/**
	 * Example: path "fonts" and filename "a.ttf" give the key "fonts/a.ttf". A later call with the
	 * same pair returns the cached entry, or null after a miss, without searching any store again.
	 */
	public static FileEntry findFile(Context context, String path, String filename, PluginLoader plugin) {
		String entryPath = path + "/" + filename;
		if (Logger.DEBUG)Logger.debug("FileManager", "Loading: " + entryPath);
		
		FileEntry result = null;
		
		// The first call only creates the map, so it always does a full search.
		if (assetCache == null) {
			assetCache = new HashMap();
		} else if (assetCache.containsKey(entryPath)) {
			result = (FileEntry) assetCache.get(entryPath);
			if (Logger.DEBUG)Logger.verbose("FileManager", "Found in cache: " + result);
			return result;
		}
		
		// First search for the file inside the assets folder
		try {
			List list = Arrays.asList(context.getAssets().list(path));
			if (list.contains(filename)) {
				if (Logger.DEBUG)Logger.debug("FileManager", "Found in assets");
				result = new FileEntry(1, path, filename);
				assetCache.put(entryPath, result);
				return result;
			}
		} catch (IOException ioe) {
			// Not readable from the assets, keep searching
		}

		// If the file was not found in the assets, try to load it from the SD root
		File resourceFile = new File(Environment.getExternalStorageDirectory(), path + "/" + filename);
		if (resourceFile.exists()) {
			if (Logger.DEBUG)Logger.debug("FileManager", "Found in sd");
			result = new FileEntry(2, path, filename);
			assetCache.put(entryPath, result);
			return result;
		} else {
			// Try to open the file inside the zw folder
			File zwFile = new File(MainApplication.getStorageDir(null), path + "/" + filename);
			if (zwFile.exists()) {
				if (Logger.DEBUG)Logger.debug("FileManager", "Found in zw folder");
				result = new FileEntry(5, path, filename);
				assetCache.put(entryPath, result);
				return result;
			
			} else {
				// The custom font subfolders are searched only under MyColorScreen. The first
				// subfolder holding filename wins, and its folder replaces path in the entry.
				if( MainApplication.isMyColorScreen() ) {
					// Search the sub folders of the Themer custom fonts folder
					File customFontsDir = new File(Environment.getExternalStorageDirectory().getPath(),"/MyColorScreen/Themer/EverythingWidget/custom_fonts/");
					File customFontZipPath = null;
					String customZipPathFolder = null;
					if( customFontsDir.exists() ) {
						for( File subDir : customFontsDir.listFiles() ) {
							customFontZipPath = new File(subDir,filename);
							customZipPathFolder = "/MyColorScreen/Themer/EverythingWidget/custom_fonts//" + subDir.getName();
							if( customFontZipPath.exists() ) {
								break;
							}
						}
					}
					// The exists check is repeated because after the loop the variables hold the
					// last subfolder tried even when none matched. An absent or empty folder
					// leaves them null.
					if(  customFontZipPath != null && customFontZipPath.exists() && customZipPathFolder != null){
						
						result = new FileEntry(2, customZipPathFolder, filename );
						assetCache.put(entryPath, result);
					
						return result;
					}
				}
				
				// If the file was not found, try to load it from a ZIP file on the SD root
				File zipFile = new File(resourceFile.getAbsolutePath() + ".zip");
				if (zipFile.exists() && zipFile.canRead()) {
					if (Logger.DEBUG)Logger.debug("FileManager", "Found ZIP in sd");
					result = new FileEntry(2, path, filename + ".zip");
					assetCache.put(entryPath, result);
					return result;
				} else {
					// If the file was not found, try to load it from a ZIP file in the zw folder
					zipFile = new File(zwFile.getAbsolutePath() + ".zip");
					if (zipFile.exists() && zipFile.canRead()) {
						if (Logger.DEBUG)Logger.debug("FileManager", "Found ZIP in zw folder");
						result = new FileEntry(5, path, filename + ".zip");
						assetCache.put(entryPath, result);
						return result;
					
					} else if (plugin != null && plugin.isInstalled() && Arrays.asList(plugin.list(path)).contains(filename)) {
						if (Logger.DEBUG)Logger.debug("FileManager", "Found in plugin: " + plugin.getPackageName());
						result = new FileEntry(4, plugin.getPackageName() + "/" + path, filename);
						assetCache.put(entryPath, result);
						return result;
					} else if (new File("/system/" + path + "/" + filename).exists()) {
						if (Logger.DEBUG)Logger.debug("FileManager", "Found in system");
						result = new FileEntry(3, path, filename);
						assetCache.put(entryPath, result);
						return result;
					} else {
						Logger.warn("FileManager", "Not found: " + path + "/" + filename);
						assetCache.put(entryPath, null);
						return null;
					}
				}
			}
		}
		
	}
	
	public static ResourceStream openFile(Context context, FileEntry fileEntry) {
		if (Logger.DEBUG)Logger.verbose("FileManager", "Opening: " + fileEntry);
		return openFileResource(context, fileEntry, null);
	}
	
	/**
	 * Returns null instead of throwing in several cases: a null entry, an IOException, a plugin
	 * path whose first slash is not past index 0, a missing plugin resource or ZIP member, or an
	 * entry that is none of asset, plugin or zip.
	 */
	public static ResourceStream openFileResource(Context context, FileEntry fileEntry, String resource) {
		if (Logger.DEBUG)Logger.verbose("FileManager", "Opening: " + fileEntry + "#" + resource);
		
		ResourceStream result = null;
		try {
			if (fileEntry != null) {
				if (fileEntry.isAsset()) {
					result = new ResourceStream(context.getAssets().open(fileEntry.getResourcePath(resource)));
				} else if (fileEntry.isPlugin()) {
					String fullPath = fileEntry.getResourcePath(resource);
					// Example: "pkg/fonts/a.ttf" splits into plugin "pkg" and resource
					// "fonts/a.ttf". A leading slash or no slash at all fails the check and yields
					// no stream.
					if (fullPath.indexOf('/') > 0) {
						String plugin = fullPath.substring(0, fullPath.indexOf('/'));
						String pluginResource = fullPath.substring(fullPath.indexOf('/') + 1);

						InputStream is = new PluginLoader(context, 3, plugin).openStream(pluginResource);
						if (is != null) {
							result = new ResourceStream(is);
						} else {
							Logger.error("FileManager", "Plugin resource not found: " + resource);
						}
					}
				} else if (fileEntry.isZip()) {
					ZipFile zipFile = new ZipFile(fileEntry.getFilePath());

					// The member is looked up first by resource alone and then as getName() + "/"
					// + resource. The open ZipFile is handed to ResourceStream with the member's
					// stream. It is closed here only when neither lookup finds a member.
					ZipEntry zipEntry = zipFile.getEntry(resource);
					if (zipEntry != null) {
						InputStream inputStream = zipFile.getInputStream(zipEntry);
						result = new ResourceStream(inputStream, zipFile);
					} else {
						ZipEntry zipEntry2 = zipFile.getEntry(fileEntry.getName() + "/" + resource);
						if (zipEntry2 != null) {
							InputStream inputStream = zipFile.getInputStream(zipEntry2);
							result = new ResourceStream(inputStream, zipFile);
						} else {
							Logger.warn("FileManager", "File: " + resource + " not found");
							zipFile.close();
						}
					}
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return result;
	}

	/**
	 * If source cannot be opened, FileInputStream throws before copyStream runs, so destination is
	 * not created or touched.
	 */
	public static void copyFile(File source, File destination) throws IOException {
	    copyStream(new FileInputStream(source), destination);
	}
	
	/**
	 * Overwrites destination and closes inputStream, also on failure, so callers must not reuse it.
	 * Copies 1024 bytes at a time until read returns 0 or less.
	 */
	public static void copyStream(InputStream inputStream, File destination) throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
		    fileOutputStream = new FileOutputStream(destination);
		    byte[] buffer = new byte[1024];
		    for (;;) {
		      int len = inputStream.read(buffer);
		      if (len <= 0) {
		        break;
		      }
		      fileOutputStream.write(buffer, 0, len);
		    }
		} finally {
		    inputStream.close();
		    if (fileOutputStream != null) fileOutputStream.close();
		}
	}
	
	public static void createFile(File resourceFile) {
		try {
			// createNewFile returns false for an existing file and that result is ignored, so an
			// existing file is left as it is. Only an IOException is logged.
			resourceFile.createNewFile();
		} catch (IOException e) {
			Logger.error("FileManager", "Unable to create file: " + resourceFile);
		}
	}	
}
