/*
 * Sends the base class's session start and end calls to managed code: each override calls a native
 * method whose handler is registered when the class loads. The constructor activates the managed
 * peer only for this exact class, and the reference list keeps objects alive for that peer.
 */
package dalvivan;

public class PendoUtil
	extends com.dalrerix.fieldview.util.BasePendoUtil
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_endSession:()V:GetEndSessionHandler\n" +
			"n_startSession:(Lcom/dalrerix/fieldview/model/User;Lcom/dalrerix/fieldview/model/Organisation;)V:GetStartSession_Lcom_dalrerix_fieldview_model_User_Lcom_dalrerix_fieldview_model_Organisation_Handler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.PendoUtil, FieldViewMobile.Maui", PendoUtil.class, __md_methods);
	}


	public PendoUtil ()
	{
		super ();
		if (getClass () == PendoUtil.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.PendoUtil, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}

	@Override
	public void endSession ()
	{
		n_endSession ();
	}

	private native void n_endSession ();


	@Override
	public void startSession (com.dalrerix.fieldview.model.User user, com.dalrerix.fieldview.model.Organisation organisation)
	{
		// Nothing here records whether a session is already open, so each repeated start reaches
		// the managed side.
		n_startSession (user, organisation);
	}

	private native void n_startSession (com.dalrerix.fieldview.model.User user, com.dalrerix.fieldview.model.Organisation organisation);

	/**
	 * Created on first add and cleared on request; it holds objects for the managed peer only.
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
