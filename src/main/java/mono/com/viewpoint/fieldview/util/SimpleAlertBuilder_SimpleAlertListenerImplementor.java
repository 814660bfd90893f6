/*
 * Relays the three outcomes of a simple alert, cancel, negative and positive, from Java into a
 * managed peer. Class loading registers one native method per outcome, the constructor activates
 * the managed object, and each public method forwards to its own native method with no arguments.
 * The positive entry shares its handler getter name with the positive-only listener, but the two
 * are registered against different invoker types.
 */
package mono.com.viewpoint.fieldview.util;

public class SimpleAlertBuilder_SimpleAlertListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.SimpleAlertBuilder.SimpleAlertListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// Entries appear in the same order as the methods below; each takes no arguments, hence
		// ()V.
		__md_methods = 
			"n_onCancel:()V:GetOnCancelHandler:Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder/ISimpleAlertListenerInvoker, FieldViewMobile.Maui\n" +
			"n_onNegativeClick:()V:GetOnNegativeClickHandler:Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder/ISimpleAlertListenerInvoker, FieldViewMobile.Maui\n" +
			"n_onPositiveClick:()V:GetOnPositiveClickHandler:Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder/ISimpleAlertListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder+ISimpleAlertListenerImplementor, FieldViewMobile.Maui", SimpleAlertBuilder_SimpleAlertListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public SimpleAlertBuilder_SimpleAlertListenerImplementor () { if (getClass () == SimpleAlertBuilder_SimpleAlertListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Util.SimpleAlertBuilder+ISimpleAlertListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void onCancel ()
	{
		n_onCancel ();
	}
	
	private native void n_onCancel ();
	
	
	/**
	 * Fires independently of onCancel; nothing here prevents both from being called for the same
	 * alert.
	 */
	public void onNegativeClick ()
	{
		n_onNegativeClick ();
	}
	
	private native void n_onNegativeClick ();
	
	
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
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
