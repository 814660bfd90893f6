/*
 * Java peer of the nested embedding-factory interface, the type that
 * MauiContentService.getMauiEmbeddingFactory returns. Both getMauiView overloads ask managed code
 * for an android.view.View by view name, one of them with a parameter map, and return that View to
 * the Java caller unchanged.
 */
package galvaro;

public class MauiContentService_MauiEmbeddingFactory
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.MauiContentService.MauiEmbeddingFactory
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getMauiView:(Ljava/lang/String;)Landroid/view/View;:GetGetMauiView_Ljava_lang_String_Handler:Com.Viewpoint.Fieldview.Util.IMauiContentService/IMauiEmbeddingFactoryInvoker, FieldViewMobile.Maui\n" +
			"n_getMauiView:(Ljava/lang/String;Ljava/util/Map;)Landroid/view/View;:GetGetMauiView_Ljava_lang_String_Ljava_util_Map_Handler:Com.Viewpoint.Fieldview.Util.IMauiContentService/IMauiEmbeddingFactoryInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Maui.Utils.MauiContentService+MauiEmbeddingFactory, FieldViewMobile.Maui", MauiContentService_MauiEmbeddingFactory.class, __md_methods);
	}


	public MauiContentService_MauiEmbeddingFactory ()
	{
		super ();
		// As with the other peers here, only a direct construction of this class activates the
		// managed factory type.
		if (getClass () == MauiContentService_MauiEmbeddingFactory.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Maui.Utils.MauiContentService+MauiEmbeddingFactory, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	public android.view.View getMauiView (java.lang.String viewName)
	{
		return n_getMauiView (viewName);
	}

	private native android.view.View n_getMauiView (java.lang.String viewName);


	/**
	 * This is a separate native entry from the one-argument overload; the parameters map is passed
	 * across as is.
	 */
	public android.view.View getMauiView (java.lang.String viewName, java.util.Map parameters)
	{
		return n_getMauiView (viewName, parameters);
	}

	private native android.view.View n_getMauiView (java.lang.String viewName, java.util.Map parameters);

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
