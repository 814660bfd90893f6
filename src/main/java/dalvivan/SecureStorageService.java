/*
 * A subclass of BaseSecureStorageService that routes its SyncSettings password operations to
 * managed handlers: populating a password, storing it and removing its key, plus a bulk migration
 * of projects into secure storage. Each public method forwards to a private native of the same
 * name with an n_ prefix, registered by the static block. None of them returns a value, so any
 * effect is visible only through the SyncSettings object or the storage itself.
 */
package dalvivan;

public class SecureStorageService
	extends com.dalrerix.fieldview.util.BaseSecureStorageService
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_populatePasswordFromSecureStorage:(Lcom/dalrerix/fieldview/model/SyncSettings;)V:GetPopulatePasswordFromSecureStorage_Lcom_dalrerix_fieldview_model_SyncSettings_Handler\n" +
			"n_storePasswordInSecureStorage:(Lcom/dalrerix/fieldview/model/SyncSettings;)V:GetStorePasswordInSecureStorage_Lcom_dalrerix_fieldview_model_SyncSettings_Handler\n" +
			"n_removeSecureStorageKey:(Lcom/dalrerix/fieldview/model/SyncSettings;)V:GetRemoveSecureStorageKey_Lcom_dalrerix_fieldview_model_SyncSettings_Handler\n" +
			"n_migrateProjectsToSecureStorage:()V:GetMigrateProjectsToSecureStorageHandler\n" +
			"";
		// Runs in the static initializer, so the first use of the class binds it to its managed
		// type before any constructor or native call.
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.SecureStorageService, FieldViewMobile.Maui", SecureStorageService.class, __md_methods);
	}


	public SecureStorageService ()
	{
		super ();
		if (getClass () == SecureStorageService.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.SecureStorageService, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Returns nothing, so the caller reads any populated password back from the same syncSettings
	 * instance after the call.
	 */
	public void populatePasswordFromSecureStorage (com.dalrerix.fieldview.model.SyncSettings syncSettings)
	{
		n_populatePasswordFromSecureStorage (syncSettings);
	}

	private native void n_populatePasswordFromSecureStorage (com.dalrerix.fieldview.model.SyncSettings syncSettings);


	public void storePasswordInSecureStorage (com.dalrerix.fieldview.model.SyncSettings syncSettings)
	{
		n_storePasswordInSecureStorage (syncSettings);
	}

	private native void n_storePasswordInSecureStorage (com.dalrerix.fieldview.model.SyncSettings syncSettings);


	public void removeSecureStorageKey (com.dalrerix.fieldview.model.SyncSettings syncSettings)
	{
		n_removeSecureStorageKey (syncSettings);
	}

	private native void n_removeSecureStorageKey (com.dalrerix.fieldview.model.SyncSettings syncSettings);


	/**
	 * Takes no arguments, so the managed side decides which projects are migrated. Because it
	 * returns void, the caller cannot tell from the call whether anything moved.
	 */
	public void migrateProjectsToSecureStorage ()
	{
		n_migrateProjectsToSecureStorage ();
	}

	private native void n_migrateProjectsToSecureStorage ();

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
