/*
 * Implements the MauiContentService interface by forwarding every call to managed code.
 * getMauiEmbeddingFactory returns a factory for a given Context, and the two launchContentView
 * overloads pass a content name, with or without a parameter map, and return the managed result as
 * a boolean. Registration in the static block comes before any of these calls can run.
 */
package galvaro;

public class MauiContentService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.MauiContentService
{
/** @hide */
	public static final String __md_methods;
	static {
		// These entries add a fourth field naming an interface invoker type, because the methods
		// come from the implemented interface rather than from a superclass.
		__md_methods = 
			"n_getMauiEmbeddingFactory:(Landroid/content/Context;)Lcom/dalrerix/fieldview/util/MauiContentService$MauiEmbeddingFactory;:GetGetMauiEmbeddingFactory_Landroid_content_Context_Handler:Com.Viewpoint.Fieldview.Util.IMauiContentServiceInvoker, FieldViewMobile.Maui\n" +
			"n_launchContentView:(Ljava/lang/String;)Z:GetLaunchContentView_Ljava_lang_String_Handler:Com.Viewpoint.Fieldview.Util.IMauiContentServiceInvoker, FieldViewMobile.Maui\n" +
			"n_launchContentView:(Ljava/lang/String;Ljava/util/Map;)Z:GetLaunchContentView_Ljava_lang_String_Ljava_util_Map_Handler:Com.Viewpoint.Fieldview.Util.IMauiContentServiceInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Maui.Utils.MauiContentService, FieldViewMobile.Maui", MauiContentService.class, __md_methods);
	}


	public MauiContentService ()
	{
		super ();
		if (getClass () == MauiContentService.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Maui.Utils.MauiContentService, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	public com.dalrerix.fieldview.util.MauiContentService.MauiEmbeddingFactory getMauiEmbeddingFactory (android.content.Context context)
	{
		return n_getMauiEmbeddingFactory (context);
	}

	private native com.dalrerix.fieldview.util.MauiContentService.MauiEmbeddingFactory n_getMauiEmbeddingFactory (android.content.Context context);


	public boolean launchContentView (java.lang.String contentName)
	{
		return n_launchContentView (contentName);
	}

	private native boolean n_launchContentView (java.lang.String contentName);


	/**
	 * The Map overload is its own native entry. The map is passed as a raw java.util.Map, so its
	 * keys and values reach managed code without any Java-side conversion.
	 */
	public boolean launchContentView (java.lang.String contentName, java.util.Map parameters)
	{
		return n_launchContentView (contentName, parameters);
	}

	private native boolean n_launchContentView (java.lang.String contentName, java.util.Map parameters);

	/**
	 * Created only when the first reference is added; clearing leaves an empty list in place for
	 * later additions.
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
