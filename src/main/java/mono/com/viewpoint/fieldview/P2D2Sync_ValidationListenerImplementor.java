/*
 * Relays a validation result from Java code to a managed peer object. Loading the class runs the
 * static block, which registers it and its native method table with the Mono runtime. The
 * constructor then activates the managed peer, and onValidationResult hands its user and result to
 * the native method, which the runtime routes to the managed handler named in the table.
 */
package mono.com.viewpoint.fieldview;

public class P2D2Sync_ValidationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.P2D2Sync.ValidationListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// Each entry holds the native method name, its JNI signature, the managed handler getter
		// and the invoker type, joined by colons and ended by a newline.
		__md_methods = 
			"n_onValidationResult:(Lcom/dalrerix/fieldview/model/User;Lcom/dalrerix/fieldview/P2D2Sync$ValidationResult;)V:GetOnValidationResult_Lcom_dalrerix_fieldview_model_User_Lcom_dalrerix_fieldview_P2D2Sync_ValidationResult_Handler:Com.Viewpoint.Fieldview.P2D2Sync/IValidationListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.P2D2Sync+IValidationListenerImplementor, FieldViewMobile.Maui", P2D2Sync_ValidationListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public P2D2Sync_ValidationListenerImplementor () { if (getClass () == P2D2Sync_ValidationListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.P2D2Sync+IValidationListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	public void onValidationResult (com.dalrerix.fieldview.model.User p0, com.dalrerix.fieldview.P2D2Sync.ValidationResult p1)
	{
		n_onValidationResult (p0, p1);
	}
	
	private native void n_onValidationResult (com.dalrerix.fieldview.model.User p0, com.dalrerix.fieldview.P2D2Sync.ValidationResult p1);
	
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
