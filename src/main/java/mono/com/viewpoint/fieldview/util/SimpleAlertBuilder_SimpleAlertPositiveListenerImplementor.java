/*
 * Relays only the positive click of a simple alert into a managed peer: the static block registers
 * the one native method, the constructor activates the managed object, and onPositiveClick
 * forwards to it.
 */
package mono.com.viewpoint.fieldview.util;

public class SimpleAlertBuilder_SimpleAlertPositiveListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.SimpleAlertBuilder.SimpleAlertPositiveListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// A single entry, since this listener type exposes only the positive click; the trailing
		// empty string just closes the concatenation.
		__md_methods = 
			"n_onPositiveClick:()V:GetOnPositiveClickHandler:Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder/ISimpleAlertPositiveListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder+ISimpleAlertPositiveListenerImplementor, FieldViewMobile.Maui", SimpleAlertBuilder_SimpleAlertPositiveListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public SimpleAlertBuilder_SimpleAlertPositiveListenerImplementor () { if (getClass () == SimpleAlertBuilder_SimpleAlertPositiveListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder+ISimpleAlertPositiveListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void onPositiveClick ()
	{
		n_onPositiveClick ();
	}
	
	private native void n_onPositiveClick ();
	
	// Keeps objects reachable for the managed garbage collector.
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Clearing drops every held reference at once, so objects kept alive only by this list become
	 * collectable.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
