/*
 * Routes the base overnight-sync helper's two overridable calls into managed code: each override
 * calls a native method whose handler is registered when the class loads. Callers that hold the
 * base type therefore reach the managed implementation. The constructor creates the managed peer
 * only for this exact class.
 */
package dalvivan;

public class OverNightSyncJavaUtil
	extends com.dalrerix.fieldview.util.BaseOvernightSyncUtil
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// No managed type follows the handler names here, so the handlers are looked up on the
		// registered type itself.
		__md_methods = 
			"n_ScheduleOvernightSyncs:()V:GetScheduleOvernightSyncsHandler\n" +
			"n_OpenQAScreen:(Landroid/content/Context;)V:GetOpenQAScreen_Landroid_content_Context_Handler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.OverNightSyncJavaUtil, FieldViewMobile.Maui", OverNightSyncJavaUtil.class, __md_methods);
	}


	public OverNightSyncJavaUtil ()
	{
		super ();
		if (getClass () == OverNightSyncJavaUtil.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.OverNightSyncJavaUtil, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void ScheduleOvernightSyncs ()
	{
		n_ScheduleOvernightSyncs ();
	}

	private native void n_ScheduleOvernightSyncs ();


	@Override
	public void OpenQAScreen (android.content.Context context)
	{
		// The context is passed through as given, with no null check here.
		n_OpenQAScreen (context);
	}

	private native void n_OpenQAScreen (android.content.Context context);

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
		// Calling this before any add does nothing, because the list may still be null.
		if (refList != null)
			refList.clear ();
	}
}
