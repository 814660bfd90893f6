/*
 * AsyncTask whose three lifecycle steps run in managed code, each forwarding to its own native
 * method. AsyncTask's ordering applies: onPreExecute runs on the UI thread, then doInBackground
 * runs on a worker thread, and its returned Object goes to onPostExecute back on the UI thread.
 */
package taltelor;

public class ValidateAsyncTask
	extends android.os.AsyncTask
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPreExecute:()V:GetOnPreExecuteHandler\n" +
			"n_doInBackground:([Ljava/lang/Object;)Ljava/lang/Object;:GetDoInBackground_arrayLjava_lang_Object_Handler\n" +
			"n_onPostExecute:(Ljava/lang/Object;)V:GetOnPostExecute_Ljava_lang_Object_Handler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.Validator.ValidateAsyncTask, FieldViewMobile.Maui", ValidateAsyncTask.class, __md_methods);
	}


	/**
	 * The no-argument form activates the managed peer with an empty signature and an empty
	 * argument array.
	 */
	public ValidateAsyncTask ()
	{
		super ();
		if (getClass () == ValidateAsyncTask.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.Validator.ValidateAsyncTask, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	public ValidateAsyncTask (android.app.Activity activity, com.dalrerix.fieldview.model.User user, java.lang.String value, com.dalrerix.fieldview.P2D2Sync.ValidationListener listener)
	{
		super ();
		if (getClass () == ValidateAsyncTask.class) {
			// The signature lists four managed types separated by colons, in the same order as the
			// four-element argument array. Reordering one without the other would make activation
			// fail to match.
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.Validator.ValidateAsyncTask, FieldViewMobile.Maui", "Android.App.Activity, Mono.Android:Com.Viewpoint.Fieldview.Model.User, FieldViewMobile.Maui:System.String, System.Private.CoreLib:Com.Viewpoint.Fieldview.P2D2Sync+IValidationListener, FieldViewMobile.Maui", this, new java.lang.Object[] { activity, user, value, listener });
		}
	}


	public void onPreExecute ()
	{
		n_onPreExecute ();
	}

	private native void n_onPreExecute ();


	public java.lang.Object doInBackground (java.lang.Object[] params)
	{
		return n_doInBackground (params);
	}

	private native java.lang.Object n_doInBackground (java.lang.Object[] params);


	public void onPostExecute (java.lang.Object result)
	{
		n_onPostExecute (result);
	}

	private native void n_onPostExecute (java.lang.Object result);

	/**
	 * Keeps objects added by the runtime reachable for as long as this task holds them;
	 * monodroidClearReferences empties the list.
	 */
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
