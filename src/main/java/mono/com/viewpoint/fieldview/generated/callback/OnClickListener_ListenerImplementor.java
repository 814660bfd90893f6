/*
 * Relays a click callback from Java into a managed peer: class loading registers the single native
 * method listed in __md_methods, the constructor activates the managed object, and
 * _internalCallbackOnClick forwards its int and View to that native method.
 */
package mono.com.viewpoint.fieldview.generated.callback;

public class OnClickListener_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.generated.callback.OnClickListener.Listener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		__md_methods = 
			"n__internalCallbackOnClick:(ILandroid/view/View;)V:Get_internalCallbackOnClick_ILandroid_view_View_Handler:Com.Viewpoint.Fieldview.Generated.Callback.OnClickListener/IListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Generated.Callback.OnClickListener+IListenerImplementor, FieldViewMobile.Maui", OnClickListener_ListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public OnClickListener_ListenerImplementor () { if (getClass () == OnClickListener_ListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Generated.Callback.OnClickListener+IListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void _internalCallbackOnClick (int p0, android.view.View p1)
	{
		// The int and the View go through unchanged, null included; the Java side does no checking
		// and returns nothing.
		n__internalCallbackOnClick (p0, p1);
	}
	
	private native void n__internalCallbackOnClick (int p0, android.view.View p1);
	
	// Keeps objects reachable for the managed garbage collector.
	private java.util.ArrayList refList;
	/**
	 * Creates the list on first use, so an instance that never receives a reference allocates
	 * none; adding the same object twice stores it twice.
	 */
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
