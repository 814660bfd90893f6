/*
 * Relays a confirmation callback with no arguments into a managed peer: registration happens in
 * the static block and activation in the constructor, and onConfirmation calls the native method
 * that the runtime routes to the managed handler.
 */
package mono.com.viewpoint.fieldview.util;

public class GalleryUtils_OnGalleryFileConfirmationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.GalleryUtils.OnGalleryFileConfirmationListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		__md_methods = 
			"n_onConfirmation:()V:GetOnConfirmationHandler:Com.Viewpoint.Fieldview.Util.GalleryUtils/IOnGalleryFileConfirmationListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Util.GalleryUtils+IOnGalleryFileConfirmationListenerImplementor, FieldViewMobile.Maui", GalleryUtils_OnGalleryFileConfirmationListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public GalleryUtils_OnGalleryFileConfirmationListenerImplementor () { if (getClass () == GalleryUtils_OnGalleryFileConfirmationListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Util.GalleryUtils+IOnGalleryFileConfirmationListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * Carries no data, so the call itself is the whole signal.
	 */
	public void onConfirmation ()
	{
		n_onConfirmation ();
	}
	
	private native void n_onConfirmation ();
	
	// Keeps objects reachable for the managed garbage collector.
	private java.util.ArrayList refList;
	/**
	 * Each call appends, so the list grows until monodroidClearReferences runs; clearing it lets
	 * the held objects be collected once nothing else refers to them.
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
