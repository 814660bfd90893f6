/*
 * A subclass of BaseSimpleMigrationUtil whose two operations, checking whether a migration is
 * required and performing it, are answered by managed code through natives registered in the
 * static block. Both boolean results come straight from the managed handlers, and nothing is
 * cached on the Java side.
 */
package dalvivan;

public class SimpleMigrationUtil
	extends com.dalrerix.fieldview.util.file.BaseSimpleMigrationUtil
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getSimpleMigrationRequired:()Z:GetGetSimpleMigrationRequiredHandler\n" +
			"n_doSimpleMigration:()Z:GetDoSimpleMigrationHandler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.SimpleMigrationUtil, FieldViewMobile.Maui", SimpleMigrationUtil.class, __md_methods);
	}


	public SimpleMigrationUtil ()
	{
		super ();
		if (getClass () == SimpleMigrationUtil.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.SimpleMigrationUtil, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Nothing is stored here, so each call reaches the managed handler again.
	 */
	public boolean getSimpleMigrationRequired ()
	{
		return n_getSimpleMigrationRequired ();
	}

	private native boolean n_getSimpleMigrationRequired ();


	/**
	 * Does not consult getSimpleMigrationRequired first, so any ordering between the check and the
	 * migration is left to the caller or to the managed code.
	 */
	public boolean doSimpleMigration ()
	{
		return n_doSimpleMigration ();
	}

	private native boolean n_doSimpleMigration ();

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
