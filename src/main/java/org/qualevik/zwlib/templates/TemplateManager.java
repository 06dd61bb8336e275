/*
 * Packages widget templates as zip archives and restores them. saveTemplate writes entries in a
 * fixed order: preset.json with the template preferences, one module.<id>.json per module, the
 * resource files with a resources/resources.json index, then screen.png. importTemplate reads such
 * an archive back into a Template. It gives each module a new id and copies resources into storage
 * directories chosen by extractResource, with isInside keeping them under the chosen base.
 * exportTemplate repackages a saved template file and its module resources under assets/ in a
 * second zip, and listSources builds PluginLoaders from storage folders and installed apps.
 */
package org.qualevik.zwlib.templates;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.qualevik.zwlib.MainApplication;
import org.qualevik.zwlib.util.Logger;
import org.qualevik.zwlib.util.StreamUtils;

public class TemplateManager 
	{
	
	/**
	 * Shared by listTemplateDirs, which uses it to decide whether a subfolder of Templates holds
	 * any template at all.
	 */
	public static FileFilter fileFilter = new TemplateFileFilter();
	private static FileFilter dirFilter = new TemplateDirFilter();	
	
	
	/**
	 * Returns a list of available template sources (such as the standard pro template source, templates in external storage, or additional applications that provide templates)
	 * @param p_context The context
	 * @param localOnly Whether to return only the pro directory source or not
	 */
	public static PluginLoader[] listSources(Context p_context, boolean localOnly)
		{
		// The loader built first is added even when localOnly is true, so the returned array is
		// never empty.
		LinkedList<PluginLoader> plugins = new LinkedList<PluginLoader>();
		plugins.add(new PluginLoader(p_context, 2, null));
		if (!localOnly)
			{
			String[] folders = listTemplateDirs();
			for (String f : folders)
				plugins.add(new PluginLoader(p_context, 1, f));
			// Template apps are only looked up when this check allows it
			if (!MainApplication.isRestrictedEdition())
				{
				PackageManager pm = p_context.getPackageManager();
				// Any installed app with an activity answering this intent action becomes a
				// source, keyed by its package name; entries without activityInfo are skipped.
				List<ResolveInfo> availableApps = pm.queryIntentActivities(new Intent("org.qualevik.zw.TEMPLATES"), 0);
				for (ResolveInfo info : availableApps)
					{
					if (info.activityInfo != null)
						plugins.add(new PluginLoader(p_context, 3, info.activityInfo.packageName));
					}
				}
			}
		
		return plugins.toArray(new PluginLoader[plugins.size()]);
		}
	
	/**
	 * Returns an array containing absolute paths to directories containing templates
	 */
	private static String[] listTemplateDirs()
		{
		// The autosave directory should always be included
		LinkedList<String> paths = new LinkedList<String>();
		// Templates and AutoSave are listed even when they are empty; subfolders are added only if
		// they hold at least one file passing fileFilter.
		String templateDir = MainApplication.getStorageDir("Templates").getAbsolutePath();		
		paths.add(templateDir);
		paths.add(MainApplication.getStorageDir("AutoSave").getAbsolutePath());
		// listFiles returns null when the folder is missing or unreadable, hence the null check
		// before iterating.
		File dirs[] = MainApplication.getStorageDir("Templates").listFiles(dirFilter);
		if (dirs != null && dirs.length > 0)
			{
			for (File d : dirs)
				{
				File[] files = d.listFiles(fileFilter);
				if (files != null && files.length > 0)
					paths.add(d.getAbsolutePath());
				}
			}
		return paths.toArray(new String[paths.size()]);
		}
	
	/**
	 * Imports a template into the template manager
	 */
	protected static boolean importTemplate(Handler h, Context context, Template template, InputStream p_is)
		{
		// A null stream fails at once and reports nothing through the handler.
		if (p_is == null)
			return false;

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(p_is));
		try
			{
			ZipEntry ze;
			JSONObject resConf = null;
			// Maps a zip entry name to a temp file holding its bytes, for resources read before
			// resources.json has been seen.
			Map<String, String> tempFiles = new HashMap<String, String>();
			while ((ze = zis.getNextEntry()) != null)
				{
				String filename = ze.getName();
				if (Logger.DEBUG) Logger.debug("TemplateManager", "Zip Entry: " + filename);
				// Preferences are merged into the template's existing SharedPreferences; keys
				// absent from the JSON keep their current values.
				if ("preset.json".equals(filename))
					readPreferences(zis, template.getPreferences());
				else if (filename != null && filename.startsWith("module."))
					{
					// A fresh id is made for every module entry, so the id in the entry name is
					// ignored and importing the same archive twice yields separate modules.
					String uid = UUID.randomUUID().toString();
					SharedPreferences modPrefs = context.getSharedPreferences(Module.getPreferencesName(uid), Context.MODE_PRIVATE);
					readPreferences(zis, modPrefs);
					template.addModule(new Module(template, uid));
					}
				else if (!ze.isDirectory() && filename.startsWith("resources"))
					{
					if (filename.endsWith("resources.json"))
						{
						// Once the index is read, every resource spooled earlier is copied to the
						// path the index gives it and its temp file is deleted. Later resources go
						// straight to their destination.
						resConf = new JSONObject(StreamUtils.readToString(zis));
						
						// If there are any resources waiting to be read, read them now
						for (String resName : tempFiles.keySet())
							{
							if (Logger.DEBUG) Logger.debug("TemplateManager", "Loaded res: " + resConf.toString(2));
							File resLoc = new File(tempFiles.get(resName));
							// The index maps an entry name such as "resources/bg.png" to the
							// absolute source path recorded at save time; extractResource then
							// remaps that path onto this device.
							String destPath = resConf.optString(resName, null);
							if (destPath != null)
								{
								if (Logger.DEBUG) Logger.debug("TemplateManager", "Moving: " + resName);
								File destPathFile = new File(destPath);
								
								// Make sure the directory exists
								if (!destPathFile.getParentFile().exists())										
									{
									if (Logger.DEBUG) Logger.debug("TemplateManager", "Creating dir: " + destPathFile.getParent());
									destPathFile.getParentFile().mkdirs();										
									}
								
								// Extract it
								FileInputStream fis = new FileInputStream(resLoc);
								// Failures inside extractResource are only logged, so one bad
								// resource does not stop the import or change the true result.
								extractResource(context, fis, destPath);
								fis.close();
								
								// And delete the temp file
								resLoc.delete();
								}
							else
								Logger.error("TemplateManager", "Resource not indexed: " + filename);
							}
						
						}
					else
						{
						// Copy any resources to correct locations, or to temp location if no resource index is loaded
						if (resConf != null)
							{
							// We are loaded, just copy the resource
							String destPath = resConf.optString(filename, null);
							if (destPath != null)
								extractResource(context, zis, destPath);
							else
								Logger.error("TemplateManager", "Resource not indexed: " + filename);								
							}
						else
							{
							// Not loaded, extract to temp location and save for later
							File tempFile = File.createTempFile("zwresource.", ".tmp", context.getCacheDir());
							copyToFile(zis, tempFile);
							tempFiles.put(filename, tempFile.getAbsolutePath());
							}
						}
					}
				// Closing the entry lets the next getNextEntry start cleanly even when the branch
				// above did not read the entry to its end.
				zis.closeEntry();
				}
			// True is returned only when every entry was read. On a failure the error is reported,
			// and modules or preferences already written stay in place.
			return true;
			} 
		catch (ZipException e)
			{
			MainApplication.reportError(h, context, e);
			e.printStackTrace();
			} 
		catch (IOException e)
			{
			MainApplication.reportError(h, context, e);
			e.printStackTrace();
			}
		catch (JSONException e)
			{
			MainApplication.reportError(h, context, e);
			e.printStackTrace();
			}
		finally
			{
			try
				{
				// Both streams are closed here, so the caller's input stream is always consumed
				// and closed.
				zis.close();
				p_is.close();
				}
			catch (IOException e)
				{
				e.printStackTrace();
				}
			}
		return false;
		}
	
	/**
	 * Exports a template as a pro apk file (for adding to pro)
	 * @param h The handler
	 * @param context The context
	 * @param template The template whose resources are packaged
	 * @param zipFile The template file to package; the output is written next to it with an "apk.zip" suffix
	 */
	public static void exportTemplate(Handler h, Context context, Template p_template, File zipFile)
		{
		// The suffix is appended directly, so "/sdcard/Templates/clock.zip" produces
		// "/sdcard/Templates/clock.zipapk.zip".
		File apkZipFile = new File(zipFile.getAbsolutePath() + "apk.zip");
		ZipOutputStream zos = null;
		try{
			zos = new ZipOutputStream(new FileOutputStream(apkZipFile));
			
			// Write the template file first
			ZipEntry ze = new ZipEntry("assets/templates/" + toAssetName(zipFile.getName()));
			zos.putNextEntry(ze);
			
			copyFileTo(zipFile, zos);
			
			zos.closeEntry();
			
			// then write resources
			ArrayList<String> resourcePaths = new ArrayList<String>();
			for (Module m : p_template.getModules())
				{
				String[] moduleResources = m.getResourcePaths();
				if (moduleResources != null && moduleResources.length > 0)
					{
					for (String moduleResourcePath : moduleResources)						
						{
						File f = new File(moduleResourcePath);
	
						// The asset name is the lowercased parent folder plus the file name.
						// "/sdcard/Bitmaps/bg.png" becomes "bitmaps/bg.png", and "/x/Fonts/a.ttf"
						// becomes "fonts/a.ttf.jet".
						String assetName = toAssetName(f.getParentFile().getName().toLowerCase() + "/" + f.getName());

				    	// Only the first resource with a given asset name is written. A second
				    	// putNextEntry with the same name would make ZipOutputStream throw.
				    	if (resourcePaths.contains(assetName))
				    		Logger.warn("TemplateManager", "Duplicate entry: " + assetName);				    	
				    	else
				    		{							
							resourcePaths.add(assetName);
							
							if (!assetName.endsWith(".zip"))
								{
								// Normal file, copy it
						    	zos.putNextEntry(new ZipEntry("assets/" + assetName));
						    	
						    	copyFileTo(f, zos);
						    	
						    	zos.closeEntry();
								}
							else
								{
								// Zip file, copy all the entries inside of it								
								String basePath = assetName.substring(0, assetName.lastIndexOf('.'));
								ZipInputStream zis = new ZipInputStream(new FileInputStream(f));
								try {
									ZipEntry innerEntry = zis.getNextEntry();
									while (innerEntry != null)
										{
										zos.putNextEntry(new ZipEntry("assets/" + basePath + "/" + toAssetName(innerEntry.getName())));
										// Reading from the ZipInputStream stops at the end of the
										// current inner entry, so each copy takes exactly one
										// entry.
										copyStream(zis, zos);
										zos.closeEntry();
										zis.closeEntry();
										innerEntry = zis.getNextEntry();
										}
									}
								finally {
									zis.close();
									}
								}
				    		}
						}
					}
				}
			// Closing in the try block writes the zip central directory; the finally block only
			// matters when an exception skipped this line.
			zos.close();
		} 
		catch (FileNotFoundException e)
			{
			MainApplication.reportError(h, context, e);
			e.printStackTrace();
			} 
		catch (IOException e)
			{
			MainApplication.reportError(h, context, e);
			e.printStackTrace();
			}
		finally
			{
			// Closing a closed stream again does nothing; after a failure it releases the file
			if (zos != null)
				try {
					zos.close();
					}
				catch (IOException e) {
					e.printStackTrace();
					}
			}
		}
	
	/**
	 * Translates a normal file name to an asset name
	 */
	private static String toAssetName(String p_name)
		{
		// Anything that is not a zip or an image gets a .jet extension
		if (!p_name.toLowerCase().endsWith(".zip") && !p_name.toLowerCase().endsWith(".png") && !p_name.toLowerCase().endsWith(".jpg") && !p_name.toLowerCase().endsWith(".jpeg"))
			return p_name + ".jet";
		else
			return p_name;
		}

	
	/**
	 * Saves a template to the file system
	 * @param context The context to use
	 * @param template The template to save
	 * @param screenshot A screenshot to save with the template
	 * @param includeResources Whether to save resources or not
	 * @param keepWidgetPrefs Whether to also save widget size and name preferences
	 * @param p_outputStream The output stream to write to
	 * @throws IOException If something goes wrong during writing to the stream
	 */
	public static void saveTemplate(Context context, Template template, Bitmap screenshot, boolean includeResources, boolean keepWidgetPrefs, OutputStream p_outputStream)
				throws IOException, JSONException
		{
		// Create the file and write to it
		ZipOutputStream zos = new ZipOutputStream(p_outputStream);		
		
		// Write preferences file first
		Map<String, ?> prefs = template.getPreferences().getAll();
		if (Logger.DEBUG) Logger.verbose("TemplateManager", "Saving: " + prefs.toString());
		// These keys are dropped from the map read out of the preferences, so the widget size and
		// name are missing from preset.json.
		if (!keepWidgetPrefs)
			{
			// Remove widget size and name entries
			prefs.remove("preset_widgetcols");
			prefs.remove("preset_widgetrows");
			prefs.remove("preset_widgetwidth");
			prefs.remove("preset_widgetheight");
			prefs.remove("preset_widgetlandscapewidth");
			prefs.remove("preset_widgetlandscapeheight");
			prefs.remove("pref_widget_name");
			}
		// The module list is always omitted because modules are stored as separate entries and
		// re-created with new ids on import.
		prefs.remove("preset_modulelist");
		writeJson(zos, prefs, "preset.json");
		
		// Then the modules
		ArrayList<String> neededResources = new ArrayList<String>();
		for (Module mod : template.getModules())
			{
			Map<String, ?> modPrefs = mod.getPreferences().getAll();
			
			writeJson(zos, modPrefs, "module." + mod.getId() + ".json");
			if (includeResources)
				{
				String[] resources = mod.getResourcePaths();
				if (resources != null && resources.length > 0)
					for (String resPath : resources)
						{
						File f = new File(resPath);
						// Paths are deduplicated, and only existing, readable regular files are
						// collected; missing resources are silently left out.
						if (!neededResources.contains(resPath) && f.exists() && f.canRead() && f.isFile())
							neededResources.add(resPath);					
						}
				}
			}
		
		// Then the resources
		writeResources(context, zos, neededResources, "resources");
		
		// And screenshot last
		writeBitmap(zos, screenshot, "screen.png");
		
		zos.close();
				
		// The screenshot must not be null, and it is recycled here, so the caller cannot draw it
		// again after saving.
		screenshot.recycle();
		}
	
	
	

	
	/**
	 * Write all the supplied resources to the specified folder within the zip output stream. 
	 * Resources whose entry name is already present are skipped.
	 * 
	 * All mapping between zip entry names and original file paths are collected and saved into
	 * a 'resources.json' entry
	 */
	private static void writeResources(Context context, ZipOutputStream zos, ArrayList<String> resources, String folder)
			throws IOException, JSONException
		{
    	// With no resources, neither the folder entry nor resources.json is written, and import
    	// then finds no resource entries.
    	if (resources.size() == 0)
    		{
    		if (Logger.DEBUG) Logger.debug("TemplateManager", "No external resources used");
    		return;
    		}
    	
    	context.getExternalCacheDir();

    	// The folder entry has no data; the next putNextEntry closes it.
    	zos.putNextEntry(new ZipEntry(folder + "/"));
    	JSONObject json = new JSONObject();
    	ArrayList<String> zipResourcePaths = new ArrayList<String>();

    	for (String sourcePath : resources)
    		{
    		if (Logger.DEBUG) Logger.debug("TemplateManager", "Storing resource: " + sourcePath);
    		File f = new File(sourcePath);
    		
    		// Only the file name is kept, so "/a/Bitmaps/bg.png" and "/b/Other/bg.png" both map to
    		// "resources/bg.png". The second is skipped and does not appear in the index.
    		String resPath = folder + "/" + f.getName();
    		
    		if (!zipResourcePaths.contains(resPath))
    			{
				// The index records the original absolute path, which extractResource later uses
				// to pick a destination folder.
				json.put(resPath, sourcePath);
				
				zos.putNextEntry(new ZipEntry(resPath));
    			copyFileTo(f, zos);
    			zos.closeEntry();
				
    			zipResourcePaths.add(resPath);
    			}
    		else
    			Logger.info("TemplateManager", "Not adding: '" + sourcePath + "', already present in: '" + resPath + "'");
    		
     		}
    	// The index goes last, after all resource entries, which is why import has to buffer
    	// resources until it arrives.
    	zos.putNextEntry(new ZipEntry(folder + "/resources.json"));
    	zos.write(json.toString(2).getBytes());
    	zos.closeEntry();
		}
	
	/**
	 * Write provided bitmap into the zip output stream, using specified entry name.
	 */
	private static void writeBitmap(ZipOutputStream zos, Bitmap bm, String entryName)
			throws IOException
		{
		// The PNG is compressed into memory first so its bytes can be written as a single entry.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (Logger.DEBUG) Logger.debug("TemplateManager", "Bitmap: " + bm.getByteCount());
		// PNG is lossless, so the quality value has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 99, baos);
		zos.putNextEntry(new ZipEntry(entryName));
		zos.write(baos.toByteArray());
		zos.closeEntry();
		baos.close();
		}
	
	/**
	 * Write JSON contents of provided map into the zip output stream, using specified entry name.
	 */
	private static void writeJson(ZipOutputStream zos, Map<String, ?> map, String entryName)
			throws IOException, JSONException
		{
		// Values pass through JSONObject, so the types readPreferences can restore are limited to
		// what survives as String, Integer or Boolean.
		JSONObject json = new JSONObject(map);
		zos.putNextEntry(new ZipEntry(entryName));
		zos.write(json.toString(2).getBytes());
		zos.closeEntry();
		}

	/**
	 * Extract JSON data from input stream into provided SharedPreferences.
	 */
	private static void readPreferences(InputStream zis, SharedPreferences prefs) throws JSONException
		{
		// Values that are neither String, Integer nor Boolean are logged and skipped; JSON numbers
		// too large for an int or with fractions are therefore lost.
		SharedPreferences.Editor editor = prefs.edit();
		JSONObject json = new JSONObject(StreamUtils.readToString(zis));
		Iterator<String> keysIt = json.keys();
		while (keysIt.hasNext())
			{
			String key = keysIt.next();
			if (json.get(key) instanceof String)
				editor.putString(key, (String) json.get(key));
			else if (json.get(key) instanceof Integer)
				editor.putInt(key, (Integer) json.get(key));
			else if (json.get(key) instanceof Boolean)
				editor.putBoolean(key, (Boolean) json.get(key));
			else
				Logger.error("TemplateManager", "Unsupported type for key: " + key);
			}
		// apply() writes to disk asynchronously; the in-memory preferences reflect the new values
		// right away.
		editor.apply();
		}
	
	/**
	 * Pipe all bytes from input stream into output stream.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException
		{
    	// Neither stream is closed here; callers own both, which lets the zip streams continue
    	// with further entries.
    	final byte[] buf = new byte[1024];
        int length;
        while ((length = is.read(buf)) >= 0)
        	os.write(buf, 0, length);
		}
	
	/**
	 * Extract input stream into provided file. 
	 */
	private static void copyToFile(InputStream is, File outputFile) throws IOException
		{
		// write the inputStream to a fileOutputStream
    	OutputStream os = new FileOutputStream(outputFile);
		try {
			copyStream(is, os);
			}
		finally {
	    	os.close();
			}
		}
	
	/**
	 * Pipe content of provided file into provided output stream. 
	 */
	private static void copyFileTo(File inputFile, OutputStream os) throws IOException
		{
		if (Logger.DEBUG) Logger.debug("TemplateManager", "Reading: " + inputFile.getAbsolutePath());
		InputStream is = new FileInputStream(inputFile);
		try {
			copyStream(is, os);
			}
		finally {
			is.close();
			}
		}
	
	
	/**
	 * Extract a resource from template into the right directory
	 */
	private static void extractResource(Context context, InputStream is, String destPath)
		{
		// The stored path names a location on the saving device. The branches below pick a local
		// base folder for it, and isInside then checks that the final file lies below that base.
		File dest = new File(destPath);
		File base;
		
		// Map the stored path to the matching storage directory
		if (destPath.startsWith("cache"))
			{
			base = MainApplication.getStorageDir("Bitmaps");
			dest = new File(base, dest.getName());
			}
		else if (dest.getParentFile().getName().toLowerCase().startsWith("Bitmaps".toLowerCase()))
			{
			base = MainApplication.getStorageDir("Bitmaps");
			dest = new File(base, dest.getName());
			}
		else if (dest.getParentFile().getName().toLowerCase().startsWith("IconSets".toLowerCase()))
			{
			base = MainApplication.getStorageDir("IconSets");
			dest = new File(base, dest.getName());
			}
		else if (dest.getName().toLowerCase().endsWith(".ttf") || dest.getName().toLowerCase().endsWith(".otf"))
			{
			base = MainApplication.getStorageDir("Fonts");
			dest = new File(base, dest.getName());
			}
		else
			{
			base = Environment.getExternalStorageDirectory();
			// A path outside external storage keeps only its last folder and name:
			// "/old/Wallpapers/a.png" becomes "<external storage>/Wallpapers/a.png".
			if (!dest.isAbsolute() || !isInside(base, dest))
				dest = new File(base, dest.getParentFile().getName() + "/" + dest.getName());
			}
		
		try {
			// Names carrying ".." segments can resolve outside the base, so the canonical check
			// runs before anything is written.
			if (!isInside(base, dest))
				throw new IOException("Resource path outside of " + base.getAbsolutePath());
			copyToFile(is, dest);
			}
		catch (IOException e) {
			Logger.error("TemplateManager", "Unable to copy resource to: " + dest.getAbsolutePath());
			e.printStackTrace();
			}
		}
	
	/**
	 * Checks whether a file lies below the given base directory.
	 */
	private static boolean isInside(File base, File f)
		{
		try {
			// Canonical paths resolve ".." and symbolic links, so "Bitmaps/../x" is judged by
			// where it really points.
			String basePath = base.getCanonicalPath();
			String path = f.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/sdcard/Bitmaps2/a.png" from
			// matching the base "/sdcard/Bitmaps". The base itself also fails, since the path must
			// have something after the separator.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.startsWith(prefix);
			}
		catch (IOException e) {
			// A path that cannot be resolved counts as outside, so extractResource refuses it.
			return false;
			}
		}

	}
