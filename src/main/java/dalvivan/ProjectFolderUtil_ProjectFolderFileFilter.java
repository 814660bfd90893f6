/*
 * A Java FileFilter whose accept decision is made by a managed nested filter type, so it can be
 * handed to java.io.File.listFiles and similar APIs. The registration entry carries a fourth field
 * naming the managed invoker for the FileFilter interface, because accept is an interface method
 * rather than one inherited from a Java base class.
 */
package dalvivan;

public class ProjectFolderUtil_ProjectFolderFileFilter
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		java.io.FileFilter
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_accept:(Ljava/io/File;)Z:GetAccept_Ljava_io_File_Handler:Java.IO.IFileFilterInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.ProjectFolderUtil+ProjectFolderFileFilter, FieldViewMobile.Maui", ProjectFolderUtil_ProjectFolderFileFilter.class, __md_methods);
	}


	public ProjectFolderUtil_ProjectFolderFileFilter ()
	{
		super ();
		if (getClass () == ProjectFolderUtil_ProjectFolderFileFilter.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.ProjectFolderUtil+ProjectFolderFileFilter, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Passes filterValue to the managed constructor whose parameter list is a single string,
	 * chosen by the type name in the second argument. The no-argument constructor above passes no
	 * value.
	 */
	public ProjectFolderUtil_ProjectFolderFileFilter (java.lang.String filterValue)
	{
		super ();
		if (getClass () == ProjectFolderUtil_ProjectFolderFileFilter.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.ProjectFolderUtil+ProjectFolderFileFilter, FieldViewMobile.Maui", "System.String, System.Private.CoreLib", this, new java.lang.Object[] { filterValue });
	}

	/**
	 * Forwards unchanged to the managed handler; a null file is passed through as well.
	 */
	public boolean accept (java.io.File file)
	{
		return n_accept (file);
	}

	private native boolean n_accept (java.io.File file);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
