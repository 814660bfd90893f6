/*
 * Gives Java code that expects the base file-structure type its file and folder locations, and a
 * .NET object computes each one. The static block registers fourteen native methods with the
 * runtime when the class loads. The constructor then creates the .NET object. Every getter only
 * forwards to its native counterpart. refList holds references the runtime asks this instance to
 * keep.
 */
package dalvivan;

public class FileStructure
	extends com.dalrerix.fieldview.util.file.BaseFileStructure
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line pairs a native method's name and JNI descriptor with a .NET handler. For
		// example, ()Ljava/io/File; for n_getBaseDir means no arguments and a File result. These
		// names and descriptors must match the native declarations below exactly.
		__md_methods = 
			"n_getBaseDir:()Ljava/io/File;:GetGetBaseDirHandler\n" +
			"n_getMcsFolder:()Ljava/lang/String;:GetGetMcsFolderHandler\n" +
			"n_getDatabaseFolderPath:()Ljava/lang/String;:GetGetDatabaseFolderPathHandler\n" +
			"n_getSyncStatusFilePath:()Ljava/lang/String;:GetGetSyncStatusFilePathHandler\n" +
			"n_getDatabaseFilePath:()Ljava/lang/String;:GetGetDatabaseFilePathHandler\n" +
			"n_getFormTemplateBlobDatabaseFilePath:()Ljava/lang/String;:GetGetFormTemplateBlobDatabaseFilePathHandler\n" +
			"n_getSyncFolderPath:()Ljava/lang/String;:GetGetSyncFolderPathHandler\n" +
			"n_getSyncUploadFolderPath:()Ljava/lang/String;:GetGetSyncUploadFolderPathHandler\n" +
			"n_getLogsFolderPath:()Ljava/lang/String;:GetGetLogsFolderPathHandler\n" +
			"n_getKillSwitchCachePath:()Ljava/lang/String;:GetGetKillSwitchCachePathHandler\n" +
			"n_getSyncSettingsParentFolderPath:()Ljava/lang/String;:GetGetSyncSettingsParentFolderPathHandler\n" +
			"n_getSyncSettingsFileName:()Ljava/lang/String;:GetGetSyncSettingsFileNameHandler\n" +
			"n_getDatabaseFile:()Ljava/io/File;:GetGetDatabaseFileHandler\n" +
			"n_getSyncStatusFile:()Ljava/io/File;:GetGetSyncStatusFileHandler\n" +
			"";
		// Runs once, when the class loads, so the native methods are bound before the constructor
		// or any getter can reach them.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.FileStructure, FieldViewMobile.Maui", FileStructure.class, __md_methods);
	}


	public FileStructure ()
	{
		super ();
		// The exact-class check keeps a Java subclass from activating this type, so only one .NET
		// object is made per instance.
		if (getClass () == FileStructure.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.FileStructure, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}


	@Override
	public java.io.File getBaseDir ()
	{
		// The result, null included, comes straight from the .NET side. Nothing is checked or
		// cached here, so each call crosses to the .NET side again.
		return n_getBaseDir ();
	}

	private native java.io.File n_getBaseDir ();


	@Override
	public java.lang.String getMcsFolder ()
	{
		return n_getMcsFolder ();
	}

	private native java.lang.String n_getMcsFolder ();


	@Override
	public java.lang.String getDatabaseFolderPath ()
	{
		return n_getDatabaseFolderPath ();
	}

	private native java.lang.String n_getDatabaseFolderPath ();


	@Override
	public java.lang.String getSyncStatusFilePath ()
	{
		return n_getSyncStatusFilePath ();
	}

	private native java.lang.String n_getSyncStatusFilePath ();


	@Override
	public java.lang.String getDatabaseFilePath ()
	{
		return n_getDatabaseFilePath ();
	}

	private native java.lang.String n_getDatabaseFilePath ();


	@Override
	public java.lang.String getFormTemplateBlobDatabaseFilePath ()
	{
		return n_getFormTemplateBlobDatabaseFilePath ();
	}

	private native java.lang.String n_getFormTemplateBlobDatabaseFilePath ();


	@Override
	public java.lang.String getSyncFolderPath ()
	{
		return n_getSyncFolderPath ();
	}

	private native java.lang.String n_getSyncFolderPath ();


	@Override
	public java.lang.String getSyncUploadFolderPath ()
	{
		return n_getSyncUploadFolderPath ();
	}

	private native java.lang.String n_getSyncUploadFolderPath ();


	@Override
	public java.lang.String getLogsFolderPath ()
	{
		return n_getLogsFolderPath ();
	}

	private native java.lang.String n_getLogsFolderPath ();


	@Override
	public java.lang.String getKillSwitchCachePath ()
	{
		return n_getKillSwitchCachePath ();
	}

	private native java.lang.String n_getKillSwitchCachePath ();


	@Override
	public java.lang.String getSyncSettingsParentFolderPath ()
	{
		return n_getSyncSettingsParentFolderPath ();
	}

	private native java.lang.String n_getSyncSettingsParentFolderPath ();


	@Override
	public java.lang.String getSyncSettingsFileName ()
	{
		return n_getSyncSettingsFileName ();
	}

	private native java.lang.String n_getSyncSettingsFileName ();


	/**
	 * This getter and getSyncStatusFile return File objects, while most other getters return path
	 * strings. Whether the two kinds agree is decided entirely by the .NET handlers.
	 */
	@Override
	public java.io.File getDatabaseFile ()
	{
		return n_getDatabaseFile ();
	}

	private native java.io.File n_getDatabaseFile ();


	@Override
	public java.io.File getSyncStatusFile ()
	{
		return n_getSyncStatusFile ();
	}

	private native java.io.File n_getSyncStatusFile ();

	/**
	 * The runtime adds references here so they stay reachable while the .NET object needs them.
	 * The list is created on first use and is only ever emptied, never discarded.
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
