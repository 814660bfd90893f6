/*
 * Relays database-close outcomes from Java into a managed peer. The static block registers two
 * native methods, one per outcome, before any instance exists. The constructor activates the
 * managed object, and each public callback simply calls its native twin, so which outcome fires is
 * decided by the caller.
 */
package mono.com.viewpoint.fieldview.provider.database;

public class DatabaseUtil_CloseDatabaseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.provider.database.DatabaseUtil.CloseDatabaseListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// Each entry pairs with a native method declared below and must carry its exact JNI
		// signature; both take no arguments and return nothing, hence ()V.
		__md_methods = 
			"n_onDatabaseCloseFailed:()V:GetOnDatabaseCloseFailedHandler:Com.Viewpoint.Fieldview.Provider.Database.DatabaseUtil/ICloseDatabaseListenerInvoker, FieldViewMobile.Maui\n" +
			"n_onDatabaseClosed:()V:GetOnDatabaseClosedHandler:Com.Viewpoint.Fieldview.Provider.Database.DatabaseUtil/ICloseDatabaseListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Provider.Database.DatabaseUtil+ICloseDatabaseListenerImplementor, FieldViewMobile.Maui", DatabaseUtil_CloseDatabaseListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public DatabaseUtil_CloseDatabaseListenerImplementor () { if (getClass () == DatabaseUtil_CloseDatabaseListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Provider.Database.DatabaseUtil+ICloseDatabaseListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void onDatabaseCloseFailed ()
	{
		n_onDatabaseCloseFailed ();
	}
	
	private native void n_onDatabaseCloseFailed ();
	
	
	public void onDatabaseClosed ()
	{
		n_onDatabaseClosed ();
	}
	
	private native void n_onDatabaseClosed ();
	
	// Keeps objects reachable for the managed garbage collector.
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Empties the list but keeps it allocated; calling it before any reference was added does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
