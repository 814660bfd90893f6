/*
 * Relays the saved-text callback into a managed peer: the static block registers the native
 * method, the constructor activates the managed object, and onTextSaved passes its two arguments
 * straight through.
 */
package mono.com.viewpoint.fieldview.util;

public class DialogUtil_OnEditTextDialogSavedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.DialogUtil.OnEditTextDialogSavedListener
{
	public static final String __md_methods;
	// Binds the native callbacks to their managed handlers.
	static {
		// The signature (Ljava/lang/Object;Ljava/lang/String;)V declares one Object and one String
		// argument and a void return, matching n_onTextSaved below.
		__md_methods = 
			"n_onTextSaved:(Ljava/lang/Object;Ljava/lang/String;)V:GetOnTextSaved_Ljava_lang_Object_Ljava_lang_String_Handler:Com.Viewpoint.Fieldview.Util.DialogUtil/IOnEditTextDialogSavedListenerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("Com.Viewpoint.Fieldview.Util.DialogUtil+IOnEditTextDialogSavedListenerImplementor, FieldViewMobile.Maui", DialogUtil_OnEditTextDialogSavedListenerImplementor.class, __md_methods);
	}
	
	// Only a direct instance creates its managed peer; subclasses handle their own.
	public DialogUtil_OnEditTextDialogSavedListenerImplementor () { if (getClass () == DialogUtil_OnEditTextDialogSavedListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Viewpoint.Fieldview.Util.DialogUtil+IOnEditTextDialogSavedListenerImplementor, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}
	
	/**
	 * The Java side performs no cast on the Object argument; both values, null included, reach the
	 * native method as given.
	 */
	public void onTextSaved (java.lang.Object p0, java.lang.String p1)
	{
		n_onTextSaved (p0, p1);
	}
	
	private native void n_onTextSaved (java.lang.Object p0, java.lang.String p1);
	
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
