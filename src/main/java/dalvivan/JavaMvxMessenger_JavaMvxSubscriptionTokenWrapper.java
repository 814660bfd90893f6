/*
 * Stands in for a managed subscription token on the Java side: unsubscribe calls a native method
 * that the static initializer registers. The constructor binds each instance of this exact class
 * to its managed peer, and a lazily created list keeps objects reachable for that peer.
 */
package dalvivan;

public class JavaMvxMessenger_JavaMvxSubscriptionTokenWrapper
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.JavaMvxSubscriptionToken
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_unsubscribe:()V:GetUnsubscribeHandler:Com.Viewpoint.Fieldview.Util.IJavaMvxSubscriptionTokenInvoker, FieldViewMobile.Maui\n" +
			"";
		// The plus sign in the managed name marks a nested type, which the underscore in this Java
		// class name mirrors.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.JavaMvxMessenger+JavaMvxSubscriptionTokenWrapper, FieldViewMobile.Maui", JavaMvxMessenger_JavaMvxSubscriptionTokenWrapper.class, __md_methods);
	}


	public JavaMvxMessenger_JavaMvxSubscriptionTokenWrapper ()
	{
		super ();
		if (getClass () == JavaMvxMessenger_JavaMvxSubscriptionTokenWrapper.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.JavaMvxMessenger+JavaMvxSubscriptionTokenWrapper, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void unsubscribe ()
	{
		// Nothing is recorded here, so calling it twice invokes the managed handler twice.
		n_unsubscribe ();
	}

	private native void n_unsubscribe ();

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
