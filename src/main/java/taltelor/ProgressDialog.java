/*
 * Subclass of android.app.ProgressDialog that adds only runtime registration and peer activation.
 * It overrides nothing, so all dialog behaviour is the platform's own.
 */
package taltelor;

public class ProgressDialog
	extends android.app.ProgressDialog
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.Validator.ProgressDialog, FieldViewMobile.Maui", ProgressDialog.class, __md_methods);
	}


	public ProgressDialog (android.content.Context context)
	{
		super (context);
		if (getClass () == ProgressDialog.class) {
			// The Context passed to the superclass is also the single activation argument,
			// matching the one managed type named in the signature string.
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.Validator.ProgressDialog, FieldViewMobile.Maui", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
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
