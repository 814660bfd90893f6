/*
 * An AsyncTask whose lifecycle callbacks are all implemented in managed code. AsyncTask runs
 * doInBackground on a worker thread and runs onPreExecute, onPostExecute and onCancelled on the
 * main thread, and each override here only forwards to its native. The task uses raw Object types,
 * so the argument array and the result handed from doInBackground to onPostExecute are untyped,
 * and only the managed side gives them meaning.
 */
package dalvivan;

public class RecursiveFileDeleteTask
	extends android.os.AsyncTask
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_doInBackground:([Ljava/lang/Object;)Ljava/lang/Object;:GetDoInBackground_arrayLjava_lang_Object_Handler\n" +
			"n_onPreExecute:()V:GetOnPreExecuteHandler\n" +
			"n_onPostExecute:(Ljava/lang/Object;)V:GetOnPostExecute_Ljava_lang_Object_Handler\n" +
			"n_onCancelled:()V:GetOnCancelledHandler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.RecursiveFileDeleteTask, FieldViewMobile.Maui", RecursiveFileDeleteTask.class, __md_methods);
	}


	public RecursiveFileDeleteTask ()
	{
		super ();
		if (getClass () == RecursiveFileDeleteTask.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.RecursiveFileDeleteTask, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Hands the delete listener to the managed constructor that takes the listener interface type;
	 * the no-argument constructor passes none.
	 */
	public RecursiveFileDeleteTask (com.dalrerix.fieldview.util.OnDeleteFileListener onDeleteFileListener)
	{
		super ();
		if (getClass () == RecursiveFileDeleteTask.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.RecursiveFileDeleteTask, FieldViewMobile.Maui", "Com.Viewpoint.Fieldview.Util.IOnDeleteFileListener, FieldViewMobile.Maui", this, new java.lang.Object[] { onDeleteFileListener });
	}

	/**
	 * Runs off the main thread. Its return value becomes the argument o of onPostExecute, unless
	 * the task is cancelled, in which case onCancelled runs instead.
	 */
	public java.lang.Object doInBackground (java.lang.Object[] ojb)
	{
		return n_doInBackground (ojb);
	}

	private native java.lang.Object n_doInBackground (java.lang.Object[] ojb);

	public void onPreExecute ()
	{
		n_onPreExecute ();
	}

	private native void n_onPreExecute ();

	public void onPostExecute (java.lang.Object o)
	{
		n_onPostExecute (o);
	}

	private native void n_onPostExecute (java.lang.Object o);

	public void onCancelled ()
	{
		n_onCancelled ();
	}

	private native void n_onCancelled ();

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
