/*
 * Gives Java code typed against the base file-utilities class file helpers whose work is done by a
 * .NET object. The helpers read a file or stream into bytes, empty a directory, load a resource as
 * text and locate the sync-settings, database and sync-status files. The static block binds eight
 * native methods, the constructor creates the .NET object, and each public method passes its
 * arguments through unchanged.
 */
package dalvivan;

public class FileUtils
	extends com.dalrerix.fieldview.util.file.BaseFileUtils
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Descriptors record the Java types each handler expects. For example,
		// (Landroid/content/Context;I)Ljava/lang/String; for getFileContents means a Context and
		// an int resource id go in and a String comes out.
		__md_methods = 
			"n_fileToByteArray:(Ljava/io/File;)[B:GetFileToByteArray_Ljava_io_File_Handler\n" +
			"n_inputStreamToByteArray:(Ljava/io/InputStream;)[B:GetInputStreamToByteArray_Ljava_io_InputStream_Handler\n" +
			"n_removeAllFilesFromDirectory:(Ljava/io/File;)V:GetRemoveAllFilesFromDirectory_Ljava_io_File_Handler\n" +
			"n_getFileContents:(Landroid/content/Context;I)Ljava/lang/String;:GetGetFileContents_Landroid_content_Context_IHandler\n" +
			"n_getSyncSettingsFile:()Ljava/io/File;:GetGetSyncSettingsFileHandler\n" +
			"n_getDatabaseFile:()Ljava/io/File;:GetGetDatabaseFileHandler\n" +
			"n_getTimeStampCopyDestination:(Ljava/lang/String;Ljava/lang/String;)Ljava/io/File;:GetGetTimeStampCopyDestination_Ljava_lang_String_Ljava_lang_String_Handler\n" +
			"n_getSyncStatusFile:()Ljava/io/File;:GetGetSyncStatusFileHandler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.FileUtils, FieldViewMobile.Maui", FileUtils.class, __md_methods);
	}


	public FileUtils ()
	{
		super ();
		// Only an instance of exactly this class creates its .NET object here. A subclass skips
		// this step.
		if (getClass () == FileUtils.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.FileUtils, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}


	@Override
	public byte[] fileToByteArray (java.io.File file)
	{
		return n_fileToByteArray (file);
	}

	private native byte[] n_fileToByteArray (java.io.File file);


	@Override
	public byte[] inputStreamToByteArray (java.io.InputStream stream)
	{
		return n_inputStreamToByteArray (stream);
	}

	private native byte[] n_inputStreamToByteArray (java.io.InputStream stream);


	@Override
	public void removeAllFilesFromDirectory (java.io.File directory)
	{
		// Nothing is returned, so a caller that needs to know what was removed must inspect the
		// directory afterwards.
		n_removeAllFilesFromDirectory (directory);
	}

	private native void n_removeAllFilesFromDirectory (java.io.File directory);


	@Override
	public java.lang.String getFileContents (android.content.Context context, int resourceId)
	{
		return n_getFileContents (context, resourceId);
	}

	private native java.lang.String n_getFileContents (android.content.Context context, int resourceId);


	@Override
	public java.io.File getSyncSettingsFile ()
	{
		return n_getSyncSettingsFile ();
	}

	private native java.io.File n_getSyncSettingsFile ();


	@Override
	public java.io.File getDatabaseFile ()
	{
		return n_getDatabaseFile ();
	}

	private native java.io.File n_getDatabaseFile ();


	@Override
	public java.io.File getTimeStampCopyDestination (java.lang.String basePath, java.lang.String fileName)
	{
		// Both strings are passed across exactly as given. How the destination File is built from
		// them is decided entirely by the .NET handler.
		return n_getTimeStampCopyDestination (basePath, fileName);
	}

	private native java.io.File n_getTimeStampCopyDestination (java.lang.String basePath, java.lang.String fileName);


	@Override
	public java.io.File getSyncStatusFile ()
	{
		return n_getSyncStatusFile ();
	}

	private native java.io.File n_getSyncStatusFile ();

	/**
	 * References kept alive on behalf of the .NET object. The list is created on the first add and
	 * emptied, not discarded, when cleared.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
