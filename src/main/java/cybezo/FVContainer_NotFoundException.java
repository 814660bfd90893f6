/*
 * Java exception peer for a managed not-found exception type. It registers no native methods, so
 * it only carries the message given to its constructor, which sets the Java message and also
 * passes that string to the managed peer.
 */
package cybezo;

public class FVContainer_NotFoundException
	extends java.lang.Exception
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Bootstraps.FVContainer+NotFoundException, FieldViewMobile.Maui", FVContainer_NotFoundException.class, __md_methods);
	}


	public FVContainer_NotFoundException (java.lang.String message)
	{
		super (message);
		if (getClass () == FVContainer_NotFoundException.class) {
			// The signature string names one managed parameter type, matching the one element of
			// the argument array; the two must stay in the same order and count.
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Bootstraps.FVContainer+NotFoundException, FieldViewMobile.Maui", "System.String, System.Private.CoreLib", this, new java.lang.Object[] { message });
		}
	}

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
