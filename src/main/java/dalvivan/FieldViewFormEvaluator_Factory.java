/*
 * Connects a Java evaluator factory to a .NET implementation: the static block binds the native
 * method to a .NET handler, the constructor creates the matching .NET object, and get forwards
 * each reader across to it.
 */
package dalvivan;

public class FieldViewFormEvaluator_Factory
	extends com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator.Factory
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds a method name, its JNI signature and a .NET handler, separated by
		// colons and ended by a newline. The trailing empty string only closes the concatenation.
		__md_methods = 
			"n_get:(Lcom/dalrerix/fieldview/model/interfaces/FieldViewEvaluator$FormQuestionReader;)Lcom/dalrerix/fieldview/model/interfaces/FieldViewEvaluator;:GetGet_Lcom_dalrerix_fieldview_model_interfaces_FieldViewEvaluator_FormQuestionReader_Handler\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.FieldViewFormEvaluator+Factory, FieldViewMobile.Maui", FieldViewFormEvaluator_Factory.class, __md_methods);
	}


	public FieldViewFormEvaluator_Factory ()
	{
		super ();
		// Only an instance of exactly this class creates its .NET object here, so each instance
		// gets one.
		if (getClass () == FieldViewFormEvaluator_Factory.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.FieldViewFormEvaluator+Factory, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}


	@Override
	public com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator get (com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator.FormQuestionReader reader)
	{
		return n_get (reader);
	}

	private native com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator n_get (com.dalrerix.fieldview.model.interfaces.FieldViewEvaluator.FormQuestionReader reader);

	/**
	 * Holds objects the runtime asks this instance to keep reachable. It is created on the first
	 * add, and clearing empties it but keeps the list.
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
