/*
 * Exposes a managed-code resolver to Java as an FVResolvableContainer. The static block registers
 * the class and its one native method with the Mono.Android runtime, and the constructor creates
 * the managed peer. Resolve then hands each requested Class to n_Resolve and returns whatever
 * object managed code produces.
 */
package cybezo;

public class FVContainer
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.FVResolvableContainer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_Resolve:(Ljava/lang/Class;)Ljava/lang/Object;:GetResolve_Ljava_lang_Class_Handler:Com.Viewpoint.Fieldview.IFVResolvableContainerInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Bootstraps.FVContainer, FieldViewMobile.Maui", FVContainer.class, __md_methods);
	}


	public FVContainer ()
	{
		super ();
		// The exact-class check means only a direct FVContainer construction activates this
		// managed type; a subclass is left to activate its own.
		if (getClass () == FVContainer.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Bootstraps.FVContainer, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	public java.lang.Object Resolve (java.lang.Class type)
	{
		return n_Resolve (type);
	}

	private native java.lang.Object n_Resolve (java.lang.Class type);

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
