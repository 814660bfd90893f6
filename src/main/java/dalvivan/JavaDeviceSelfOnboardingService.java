/*
 * Implements the Java onboarding-service interface by forwarding its two calls to a .NET object
 * created in the constructor. One call lists projects and the other fetches the enrollment for a
 * single project id. The static block binds both native methods before either can be called.
 */
package dalvivan;

public class JavaDeviceSelfOnboardingService
	implements
		mono.android.IGCUserPeer,
		com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService
{
/** @hide */
	public static final String __md_methods;
	static {
		// Unlike entries for class methods, each interface entry adds a fourth field naming the
		// .NET invoker type that declares the handler.
		__md_methods = 
			"n_GetProjects:()Ljava/util/List;:GetGetProjectsHandler:Com.Viewpoint.Fieldview.Util.IJavaDeviceSelfOnboardingServiceInvoker, FieldViewMobile.Maui\n" +
			"n_GetEnrollmentForProject:(J)Lcom/dalrerix/fieldview/util/JavaDeviceSelfOnboardingService$DeviceSelfOnboardingEnrollment;:GetGetEnrollmentForProject_JHandler:Com.Viewpoint.Fieldview.Util.IJavaDeviceSelfOnboardingServiceInvoker, FieldViewMobile.Maui\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.JavaDeviceSelfOnboardingService, FieldViewMobile.Maui", JavaDeviceSelfOnboardingService.class, __md_methods);
	}


	public JavaDeviceSelfOnboardingService ()
	{
		super ();
		if (getClass () == JavaDeviceSelfOnboardingService.class)
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.JavaDeviceSelfOnboardingService, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
	}

	@Override
	public java.util.List GetProjects ()
	{
		// The raw List carries no element type, so callers must cast each element themselves.
		return n_GetProjects ();
	}

	private native java.util.List n_GetProjects ();


	@Override
	public com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService.DeviceSelfOnboardingEnrollment GetEnrollmentForProject (long projectId)
	{
		// The id crosses to the .NET side unchanged as a 64-bit value, which the descriptor marks
		// with J.
		return n_GetEnrollmentForProject (projectId);
	}

	private native com.dalrerix.fieldview.util.JavaDeviceSelfOnboardingService.DeviceSelfOnboardingEnrollment n_GetEnrollmentForProject (long projectId);

	/**
	 * References the runtime keeps reachable for the .NET object, created on the first add and
	 * only ever emptied.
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
