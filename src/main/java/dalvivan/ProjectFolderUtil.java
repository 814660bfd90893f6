/*
 * Exposes project-folder operations (path lookups, folder index allocation, project creation,
 * switching, renaming and deletion) to Java callers of BaseProjectFolderUtil, while the work
 * itself runs in managed .NET code. Every public method is a one-line pass-through to a private
 * native n_ method. The static block registers those natives with the Mono runtime, so each call
 * lands in the bound managed type's handler. The class must therefore be loaded, which triggers
 * registration, before any native call can resolve.
 */
package dalvivan;

public class ProjectFolderUtil
	extends com.dalrerix.fieldview.util.file.BaseProjectFolderUtil
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each line has the form "native name:JNI signature:handler getter" and ends in a newline;
		// the trailing empty string closes the concatenation. A signature here must match its
		// native declaration below exactly, or registration leaves that method unbound.
		__md_methods = 
			"n_getBaseProjectFolderPath:()Ljava/lang/String;:GetGetBaseProjectFolderPathHandler\n" +
			"n_getDatabasePath:(Ljava/io/File;)Ljava/lang/String;:GetGetDatabasePath_Ljava_io_File_Handler\n" +
			"n_getSyncSettingsFilePath:(Ljava/io/File;)Ljava/lang/String;:GetGetSyncSettingsFilePath_Ljava_io_File_Handler\n" +
			"n_getIndexedProjectFolderPath:(Ljava/lang/String;I)Ljava/lang/String;:GetGetIndexedProjectFolderPath_Ljava_lang_String_IHandler\n" +
			"n_getNextUnusedProjectFolderIndex:()I:GetGetNextUnusedProjectFolderIndexHandler\n" +
			"n_getNextUnusedProjectDeleteFolderIndex:()I:GetGetNextUnusedProjectDeleteFolderIndexHandler\n" +
			"n_getNextUnusedFolderIndex:(Ljava/lang/String;I)I:GetGetNextUnusedFolderIndex_Ljava_lang_String_IHandler\n" +
			"n_getNextUnusedProjectFolderPath:()Ljava/lang/String;:GetGetNextUnusedProjectFolderPathHandler\n" +
			"n_getNextDeletableProjectFolderPath:()Ljava/lang/String;:GetGetNextDeletableProjectFolderPathHandler\n" +
			"n_getProjectFolders:()[Ljava/io/File;:GetGetProjectFoldersHandler\n" +
			"n_getLastSyncStatus:(Ljava/io/File;)Lcom/dalrerix/fieldview/model/SyncStatus;:GetGetLastSyncStatus_Ljava_io_File_Handler\n" +
			"n_getDeviceName:(Ljava/io/File;)Ljava/lang/String;:GetGetDeviceName_Ljava_io_File_Handler\n" +
			"n_getProjectSyncSettingsFile:(Ljava/io/File;)Ljava/io/File;:GetGetProjectSyncSettingsFile_Ljava_io_File_Handler\n" +
			"n_getProjectDatabaseFile:(Ljava/io/File;)Ljava/io/File;:GetGetProjectDatabaseFile_Ljava_io_File_Handler\n" +
			"n_newProject:()Z:GetNewProjectHandler\n" +
			"n_deleteEmptyProjectFolders:()V:GetDeleteEmptyProjectFoldersHandler\n" +
			"n_deleteProject:(Lcom/dalrerix/fieldview/model/ProjectFile;Lcom/dalrerix/fieldview/util/OnDeleteFileListener;)V:GetDeleteProject_Lcom_dalrerix_fieldview_model_ProjectFile_Lcom_dalrerix_fieldview_util_OnDeleteFileListener_Handler\n" +
			"n_switchProject:(Lcom/dalrerix/fieldview/model/ProjectFile;)Lcom/dalrerix/fieldview/util/file/BaseProjectFolderUtil$SwitchCode;:GetSwitchProject_Lcom_dalrerix_fieldview_model_ProjectFile_Handler\n" +
			"n_rename:(Ljava/io/File;Ljava/lang/String;)Z:GetRename_Ljava_io_File_Ljava_lang_String_Handler\n" +
			"n_getDatabaseFile:(Ljava/io/File;)Ljava/io/File;:GetGetDatabaseFile_Ljava_io_File_Handler\n" +
			"";
		// Binds this Java class to the named managed type and registers the listed natives.
		// Because this runs in the static initializer, it happens once, before any instance method
		// can call a native.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.ProjectFolderUtil, FieldViewMobile.Maui", ProjectFolderUtil.class, __md_methods);
	}


	/**
	 * Creates the Java side and, only when the runtime class is exactly this one, asks the runtime
	 * to create and attach the managed peer through its parameterless constructor (the empty
	 * signature string). A Java subclass skips this step so that its own constructor can activate
	 * the matching managed type instead of this one.
	 */
	public ProjectFolderUtil ()
	{
		super ();
		if (getClass () == ProjectFolderUtil.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.ProjectFolderUtil, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Like every public method below, this only forwards to its n_ native and adds no checks or
	 * caching. Arguments, including null, reach the managed handler unchanged, and its result is
	 * returned as is.
	 */
	public java.lang.String getBaseProjectFolderPath ()
	{
		return n_getBaseProjectFolderPath ();
	}

	private native java.lang.String n_getBaseProjectFolderPath ();


	public java.lang.String getDatabasePath (java.io.File file)
	{
		return n_getDatabasePath (file);
	}

	private native java.lang.String n_getDatabasePath (java.io.File file);


	public java.lang.String getSyncSettingsFilePath (java.io.File file)
	{
		return n_getSyncSettingsFilePath (file);
	}

	private native java.lang.String n_getSyncSettingsFilePath (java.io.File file);


	public java.lang.String getIndexedProjectFolderPath (java.lang.String base, int i)
	{
		return n_getIndexedProjectFolderPath (base, i);
	}

	private native java.lang.String n_getIndexedProjectFolderPath (java.lang.String base, int i);


	public int getNextUnusedProjectFolderIndex ()
	{
		return n_getNextUnusedProjectFolderIndex ();
	}

	private native int n_getNextUnusedProjectFolderIndex ();


	public int getNextUnusedProjectDeleteFolderIndex ()
	{
		return n_getNextUnusedProjectDeleteFolderIndex ();
	}

	private native int n_getNextUnusedProjectDeleteFolderIndex ();


	public int getNextUnusedFolderIndex (java.lang.String base, int i)
	{
		return n_getNextUnusedFolderIndex (base, i);
	}

	private native int n_getNextUnusedFolderIndex (java.lang.String base, int i);


	public java.lang.String getNextUnusedProjectFolderPath ()
	{
		return n_getNextUnusedProjectFolderPath ();
	}

	private native java.lang.String n_getNextUnusedProjectFolderPath ();


	public java.lang.String getNextDeletableProjectFolderPath ()
	{
		return n_getNextDeletableProjectFolderPath ();
	}

	private native java.lang.String n_getNextDeletableProjectFolderPath ();


	public java.io.File[] getProjectFolders ()
	{
		return n_getProjectFolders ();
	}

	private native java.io.File[] n_getProjectFolders ();


	public com.dalrerix.fieldview.model.SyncStatus getLastSyncStatus (java.io.File folder)
	{
		return n_getLastSyncStatus (folder);
	}

	private native com.dalrerix.fieldview.model.SyncStatus n_getLastSyncStatus (java.io.File folder);


	public java.lang.String getDeviceName (java.io.File folder)
	{
		return n_getDeviceName (folder);
	}

	private native java.lang.String n_getDeviceName (java.io.File folder);


	public java.io.File getProjectSyncSettingsFile (java.io.File file)
	{
		return n_getProjectSyncSettingsFile (file);
	}

	private native java.io.File n_getProjectSyncSettingsFile (java.io.File file);


	public java.io.File getProjectDatabaseFile (java.io.File folder)
	{
		return n_getProjectDatabaseFile (folder);
	}

	private native java.io.File n_getProjectDatabaseFile (java.io.File folder);


	public boolean newProject ()
	{
		return n_newProject ();
	}

	private native boolean n_newProject ();


	public void deleteEmptyProjectFolders ()
	{
		n_deleteEmptyProjectFolders ();
	}

	private native void n_deleteEmptyProjectFolders ();


	public void deleteProject (com.dalrerix.fieldview.model.ProjectFile file, com.dalrerix.fieldview.util.OnDeleteFileListener onDeleteFileListener)
	{
		n_deleteProject (file, onDeleteFileListener);
	}

	private native void n_deleteProject (com.dalrerix.fieldview.model.ProjectFile file, com.dalrerix.fieldview.util.OnDeleteFileListener onDeleteFileListener);


	public com.dalrerix.fieldview.util.file.BaseProjectFolderUtil.SwitchCode switchProject (com.dalrerix.fieldview.model.ProjectFile file)
	{
		return n_switchProject (file);
	}

	private native com.dalrerix.fieldview.util.file.BaseProjectFolderUtil.SwitchCode n_switchProject (com.dalrerix.fieldview.model.ProjectFile file);


	public boolean rename (java.io.File file, java.lang.String s)
	{
		return n_rename (file, s);
	}

	private native boolean n_rename (java.io.File file, java.lang.String s);

	public java.io.File getDatabaseFile (java.io.File file)
	{
		return n_getDatabaseFile (file);
	}

	private native java.io.File n_getDatabaseFile (java.io.File file);

	/**
	 * Strong Java references that keep objects reachable from this peer. The list is created
	 * lazily, so a peer that never receives a reference allocates none.
	 */
	private java.util.ArrayList refList;
	/**
	 * Called through IGCUserPeer by the runtime. Duplicates are kept, since ArrayList does not
	 * remove them.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, so later adds reuse it. Does nothing if no
	 * reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
