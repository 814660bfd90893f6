/*
 * Exposes a managed messenger to Java code: each public method of the messaging interface passes
 * its arguments unchanged to a private native method. The static initializer registers the method
 * table with the Mono Android runtime, and that registration binds each native method to its
 * managed handler. The constructor ties each new Java object of this exact class to a managed
 * peer, and the reference list keeps Java objects reachable on that peer's behalf. Subscribe calls
 * return whatever token object the managed side produces.
 */
package dalvivan;

public class JavaMvxMessenger
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.JavaMvxMessenger
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds the native name, its JNI signature, the handler getter and the managed
		// type that supplies it, separated by colons and ended by a newline; the trailing empty
		// string only closes the concatenation. Names here must match the native declarations
		// below for registration to bind them.
		__md_methods = 
			"n_publish:(Ljava/lang/String;Ljava/lang/Object;)V:GetPublish_Ljava_lang_String_Ljava_lang_Object_Handler:Com.Viewpoint.Fieldview.Util.IJavaMvxMessengerInvoker, FieldViewMobile.Maui\n" +
			"n_subscribe:(Ljava/lang/String;Lcom/dalrerix/fieldview/util/JavaAction;)Lcom/dalrerix/fieldview/util/JavaMvxSubscriptionToken;:GetSubscribe_Ljava_lang_String_Lcom_dalrerix_fieldview_util_JavaAction_Handler:Com.Viewpoint.Fieldview.Util.IJavaMvxMessengerInvoker, FieldViewMobile.Maui\n" +
			"n_subscribeOnMainThread:(Ljava/lang/String;Lcom/dalrerix/fieldview/util/JavaAction;)Lcom/dalrerix/fieldview/util/JavaMvxSubscriptionToken;:GetSubscribeOnMainThread_Ljava_lang_String_Lcom_dalrerix_fieldview_util_JavaAction_Handler:Com.Viewpoint.Fieldview.Util.IJavaMvxMessengerInvoker, FieldViewMobile.Maui\n" +
			"n_subscribeOnThreadPoolThread:(Ljava/lang/String;Lcom/dalrerix/fieldview/util/JavaAction;)Lcom/dalrerix/fieldview/util/JavaMvxSubscriptionToken;:GetSubscribeOnThreadPoolThread_Ljava_lang_String_Lcom_dalrerix_fieldview_util_JavaAction_Handler:Com.Viewpoint.Fieldview.Util.IJavaMvxMessengerInvoker, FieldViewMobile.Maui\n" +
			"";
		// Runs once when the class loads, before any native method can be called, and links this
		// Java class to the named managed type.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.JavaMvxMessenger, FieldViewMobile.Maui", JavaMvxMessenger.class, __md_methods);
	}


	public JavaMvxMessenger ()
	{
		super ();
		// Subclasses skip this activation, so a subclass does not get a peer created for this
		// exact type.
		if (getClass () == JavaMvxMessenger.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.JavaMvxMessenger, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	@Override
	public void publish (java.lang.String message, java.lang.Object payload)
	{
		// The payload may be any object, including null, and no check is made on it here.
		n_publish (message, payload);
	}

	private native void n_publish (java.lang.String message, java.lang.Object payload);


	@Override
	public com.dalrerix.fieldview.util.JavaMvxSubscriptionToken subscribe (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action)
	{
		// The token comes straight from the managed handler, with no caching or null check in this
		// method.
		return n_subscribe (message, action);
	}

	private native com.dalrerix.fieldview.util.JavaMvxSubscriptionToken n_subscribe (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action);


	@Override
	public com.dalrerix.fieldview.util.JavaMvxSubscriptionToken subscribeOnMainThread (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action)
	{
		// Differs from subscribe only in which native method it calls.
		return n_subscribeOnMainThread (message, action);
	}

	private native com.dalrerix.fieldview.util.JavaMvxSubscriptionToken n_subscribeOnMainThread (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action);


	@Override
	public com.dalrerix.fieldview.util.JavaMvxSubscriptionToken subscribeOnThreadPoolThread (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action)
	{
		// Same forwarding as the other subscribe methods, through its own registered native
		// method.
		return n_subscribeOnThreadPoolThread (message, action);
	}

	private native com.dalrerix.fieldview.util.JavaMvxSubscriptionToken n_subscribeOnThreadPoolThread (java.lang.String message, com.dalrerix.fieldview.util.JavaAction action);

	/**
	 * Objects the managed peer asked to keep alive; the list stays null until the first
	 * monodroidAddReference call.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created only on first use and is not synchronized.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing before any add does nothing, because the list may still be null.
		if (refList != null)
			refList.clear ();
	}
}
