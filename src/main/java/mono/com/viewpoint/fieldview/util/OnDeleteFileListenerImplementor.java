/*
 * Relays the start, completion and cancellation of a file deletion from Java into a managed peer.
 * The static block registers three native methods, the constructor activates the managed object,
 * and each public callback forwards to its native method. This class imposes no order on the
 * calls, so any sequencing of onStart, onComplete and onCancelled comes from the caller.
 */
package mono.com.viewpoint.fieldview.util;

public class OnDeleteFileListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.OnDeleteFileListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// In the onComplete entry the signature (Z)V means a single boolean argument and no return
		// value.
		__md_methods = 
			"n_onCancelled:()V:GetOnCancelledHandler:Com.Viewpoint.Fieldview.Util.IOnDeleteFileListenerInvoker, FieldViewMobile.Maui\n" +
			"n_onComplete:(Z)V:GetOnComplete_ZHandler:Com.Viewpoint.Fieldview.Util.IOnDeleteFileListenerInvoker, FieldViewMobile.Maui\n" +
			"n_onStart:()V:GetOnStartHandler:Com.Viewpoint.Fieldview.Util.IOnDeleteFileListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Util.IOnDeleteFileListenerImplementor, FieldViewMobile.Maui", OnDeleteFileListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public OnDeleteFileListenerImplementor () { if (getClass () == OnDeleteFileListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Util.IOnDeleteFileListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void onCancelled ()
	{
		n_onCancelled ();
	}
	
	private native void n_onCancelled ();
	
	
	/**
	 * The boolean is passed on as is; its meaning is left to the managed handler.
	 */
	public void onComplete (boolean p0)
	{
		n_onComplete (p0);
	}
	
	private native void n_onComplete (boolean p0);
	
	
	public void onStart ()
	{
		n_onStart ();
	}
	
	private native void n_onStart ();
	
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
