/*
 * Implements the Java login-service interface with a .NET object. Java callers read the current
 * base URL, check for a valid token, start authentication from an Activity and log out, and each
 * call is forwarded to the matching native method. The static block binds those four methods when
 * the class loads, and the constructor creates the .NET object.
 */
package dalvivan;

public class JavaLoginService
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.JavaLoginService
{
/** @hide */
	public static final String __md_methods;
	static {
		// In these descriptors, Z marks a boolean result and V a void one. The Authenticate entry
		// takes an Activity, a String and an int, written as Landroid/app/Activity;,
		// Ljava/lang/String; and I.
		__md_methods = 
			"n_GetCurrentBaseUrl:()Ljava/lang/String;:GetGetCurrentBaseUrlHandler:Com.Viewpoint.Fieldview.Util.IJavaLoginServiceInvoker, FieldViewMobile.Maui\n" +
			"n_HasValidToken:()Z:GetHasValidTokenHandler:Com.Viewpoint.Fieldview.Util.IJavaLoginServiceInvoker, FieldViewMobile.Maui\n" +
			"n_Authenticate:(Landroid/app/Activity;Ljava/lang/String;I)V:GetAuthenticate_Landroid_app_Activity_Ljava_lang_String_IHandler:Com.Viewpoint.Fieldview.Util.IJavaLoginServiceInvoker, FieldViewMobile.Maui\n" +
			"n_Logout:()V:GetLogoutHandler:Com.Viewpoint.Fieldview.Util.IJavaLoginServiceInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.JavaLoginService, FieldViewMobile.Maui", JavaLoginService.class, __md_methods);
	}


	public JavaLoginService ()
	{
		super ();
		// The exact-class check means a subclass does not activate this type, so only one .NET
		// object exists per instance.
		if (getClass () == JavaLoginService.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.JavaLoginService, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}

	@Override
	public java.lang.String GetCurrentBaseUrl ()
	{
		return n_GetCurrentBaseUrl ();
	}

	private native java.lang.String n_GetCurrentBaseUrl ();


	@Override
	public boolean HasValidToken ()
	{
		return n_HasValidToken ();
	}

	private native boolean n_HasValidToken ();


	@Override
	public void Authenticate (android.app.Activity activity, java.lang.String baseUrl, int requestCode)
	{
		// All three arguments pass through unchanged. Nothing is returned, so this call does not
		// report whether authentication succeeded.
		n_Authenticate (activity, baseUrl, requestCode);
	}

	private native void n_Authenticate (android.app.Activity activity, java.lang.String baseUrl, int requestCode);


	@Override
	public void Logout ()
	{
		n_Logout ();
	}

	private native void n_Logout ();

	/**
	 * Holds references the runtime asks this instance to keep alive. The list is created on the
	 * first add, and clearing empties it but leaves it allocated.
	 */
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
		if (refList != null)
			refList.clear ();
	}
}
