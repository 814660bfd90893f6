/*
 * Backs the P2D2Sync base class with managed code. Each public method passes its arguments
 * unchanged to a private native n_ method and returns that result as is, so no logic runs in Java.
 * The static block binds all seventeen native entries when the class is initialised, and the
 * constructor then creates the managed peer. Sync status, the resolver container, sample-database
 * unzip, help, barcode scanning, support tools, media metadata, startup, permission results and
 * validation all take this same path.
 */
package cybezo;

public class P2D2SyncInterface
	extends com.dalrerix.fieldview.P2D2Sync
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry is one newline-terminated line of the form name:JNI signature:handler getter.
		// The runtime binds each native method below to its managed handler through these entries,
		// so an entry and its native declaration must agree exactly.
		__md_methods = 
			"n_getSyncVersion:()Ljava/lang/String;:GetGetSyncVersionHandler\n" +
			"n_isSyncRunning:()Z:GetIsSyncRunningHandler\n" +
			"n_isOvernightSyncRunningForSelectedProject:()Z:GetIsOvernightSyncRunningForSelectedProjectHandler\n" +
			"n_isOvernightSyncRunning:()Z:GetIsOvernightSyncRunningHandler\n" +
			"n_getContainer:()Lcom/dalrerix/fieldview/FVResolvableContainer;:GetGetContainerHandler\n" +
			"n_unzipSampleDatabase:(Landroid/content/Context;Lcom/dalrerix/fieldview/OnUnZipSampleDatabaseResult;)V:GetUnzipSampleDatabase_Landroid_content_Context_Lcom_dalrerix_fieldview_OnUnZipSampleDatabaseResult_Handler\n" +
			"n_startHelpWebViewActivity:(Landroid/content/Context;)V:GetStartHelpWebViewActivity_Landroid_content_Context_Handler\n" +
			"n_scanBarcode:(Landroidx/lifecycle/LifecycleOwner;)V:GetScanBarcode_Landroidx_lifecycle_LifecycleOwner_Handler\n" +
			"n_openSupportTools:(Landroidx/fragment/app/FragmentManager;)V:GetOpenSupportTools_Landroidx_fragment_app_FragmentManager_Handler\n" +
			"n_isSupportToolsRunning:(Landroid/content/Context;)Z:GetIsSupportToolsRunning_Landroid_content_Context_Handler\n" +
			"n_forceCrash:()V:GetForceCrashHandler\n" +
			"n_preserveMetadata:(Landroid/content/Context;Landroid/net/Uri;[BLcom/dalrerix/fieldview/model/MediaChosenMetadata;)[B:GetPreserveMetadata_Landroid_content_Context_Landroid_net_Uri_arrayBLcom_dalrerix_fieldview_model_MediaChosenMetadata_Handler\n" +
			"n_preserveMetadata:(Landroid/content/Context;[B[B)[B:GetPreserveMetadata_Landroid_content_Context_arrayBarrayBHandler\n" +
			"n_addGPSMetadata:(Lcom/dalrerix/fieldview/model/MediaChosenMetadata;)V:GetAddGPSMetadata_Lcom_dalrerix_fieldview_model_MediaChosenMetadata_Handler\n" +
			"n_initXamarin:(Landroid/app/Activity;Landroid/os/Bundle;)V:GetInitXamarin_Landroid_app_Activity_Landroid_os_Bundle_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"n_runValidator:(Landroidx/fragment/app/FragmentActivity;Lcom/dalrerix/fieldview/model/User;Ljava/lang/String;Lcom/dalrerix/fieldview/P2D2Sync$ValidationListener;)V:GetRunValidator_Landroidx_fragment_app_FragmentActivity_Lcom_dalrerix_fieldview_model_User_Ljava_lang_String_Lcom_dalrerix_fieldview_P2D2Sync_ValidationListener_Handler\n" +
			"";
		// Registration runs once during class initialisation. The native methods are therefore
		// bound before any constructor or call below can reach them.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Bootstraps.P2D2SyncInterface, FieldViewMobile.Maui", P2D2SyncInterface.class, __md_methods);
	}


	public P2D2SyncInterface ()
	{
		super ();
		// Activation runs only when this exact class is constructed; a Java subclass skips it here
		// so its own constructor can activate the matching managed type.
		if (getClass () == P2D2SyncInterface.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Bootstraps.P2D2SyncInterface, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	public java.lang.String getSyncVersion ()
	{
		return n_getSyncVersion ();
	}

	private native java.lang.String n_getSyncVersion ();


	public boolean isSyncRunning ()
	{
		return n_isSyncRunning ();
	}

	private native boolean n_isSyncRunning ();


	public boolean isOvernightSyncRunningForSelectedProject ()
	{
		return n_isOvernightSyncRunningForSelectedProject ();
	}

	private native boolean n_isOvernightSyncRunningForSelectedProject ();


	public boolean isOvernightSyncRunning ()
	{
		return n_isOvernightSyncRunning ();
	}

	private native boolean n_isOvernightSyncRunning ();


	/**
	 * The container returned here comes from managed code; calling Resolve on it is how Java looks
	 * up typed objects, and FVContainer in this package is one Java peer of that interface.
	 */
	public com.dalrerix.fieldview.FVResolvableContainer getContainer ()
	{
		return n_getContainer ();
	}

	private native com.dalrerix.fieldview.FVResolvableContainer n_getContainer ();


	/**
	 * Nothing is returned, so any outcome reaches the caller only through the result callback
	 * passed in.
	 */
	public void unzipSampleDatabase (android.content.Context context, com.dalrerix.fieldview.OnUnZipSampleDatabaseResult result)
	{
		n_unzipSampleDatabase (context, result);
	}

	private native void n_unzipSampleDatabase (android.content.Context context, com.dalrerix.fieldview.OnUnZipSampleDatabaseResult result);


	public void startHelpWebViewActivity (android.content.Context context)
	{
		n_startHelpWebViewActivity (context);
	}

	private native void n_startHelpWebViewActivity (android.content.Context context);


	public void scanBarcode (androidx.lifecycle.LifecycleOwner owner)
	{
		n_scanBarcode (owner);
	}

	private native void n_scanBarcode (androidx.lifecycle.LifecycleOwner owner);


	public void openSupportTools (androidx.fragment.app.FragmentManager manager)
	{
		n_openSupportTools (manager);
	}

	private native void n_openSupportTools (androidx.fragment.app.FragmentManager manager);


	public boolean isSupportToolsRunning (android.content.Context context)
	{
		return n_isSupportToolsRunning (context);
	}

	private native boolean n_isSupportToolsRunning (android.content.Context context);


	public void forceCrash ()
	{
		n_forceCrash ();
	}

	private native void n_forceCrash ();


	/**
	 * This overload and the next share the Java name preserveMetadata but are separate native
	 * entries, told apart by their JNI signatures; this one takes a Uri, raw bytes and
	 * chosen-media metadata.
	 */
	public byte[] preserveMetadata (android.content.Context context, android.net.Uri uri, byte[] data, com.dalrerix.fieldview.model.MediaChosenMetadata metadata)
	{
		return n_preserveMetadata (context, uri, data, metadata);
	}

	private native byte[] n_preserveMetadata (android.content.Context context, android.net.Uri uri, byte[] data, com.dalrerix.fieldview.model.MediaChosenMetadata metadata);


	/**
	 * This overload takes source and target byte arrays instead. Both natives are named
	 * n_preserveMetadata, so only the parameter list selects which managed handler runs.
	 */
	public byte[] preserveMetadata (android.content.Context context, byte[] sourceData, byte[] targetData)
	{
		return n_preserveMetadata (context, sourceData, targetData);
	}

	private native byte[] n_preserveMetadata (android.content.Context context, byte[] sourceData, byte[] targetData);


	public void addGPSMetadata (com.dalrerix.fieldview.model.MediaChosenMetadata metadata)
	{
		n_addGPSMetadata (metadata);
	}

	private native void n_addGPSMetadata (com.dalrerix.fieldview.model.MediaChosenMetadata metadata);


	/**
	 * The Activity and Bundle go to managed code unchanged; no Java-side check runs first.
	 */
	public void initXamarin (android.app.Activity activity, android.os.Bundle bundle)
	{
		n_initXamarin (activity, bundle);
	}

	private native void n_initXamarin (android.app.Activity activity, android.os.Bundle bundle);


	/**
	 * The parameters follow Android's permission-result callback: permissions and grantResults are
	 * parallel arrays, so index i of one matches index i of the other.
	 */
	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native void n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);


	/**
	 * The validation outcome reaches the caller through the listener rather than a return value.
	 * ValidateAsyncTask has a constructor taking the same user, value and listener, with an
	 * Activity first.
	 */
	public void runValidator (androidx.fragment.app.FragmentActivity activity, com.dalrerix.fieldview.model.User user, java.lang.String value, com.dalrerix.fieldview.P2D2Sync.ValidationListener listener)
	{
		n_runValidator (activity, user, value, listener);
	}

	private native void n_runValidator (androidx.fragment.app.FragmentActivity activity, com.dalrerix.fieldview.model.User user, java.lang.String value, com.dalrerix.fieldview.P2D2Sync.ValidationListener listener);

	/**
	 * Holds strong Java references added through monodroidAddReference so those objects stay
	 * reachable. The list is created on the first add and is emptied, not dropped, by
	 * monodroidClearReferences.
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
