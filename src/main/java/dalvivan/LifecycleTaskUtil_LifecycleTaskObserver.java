/*
 * Lets managed code observe an AndroidX lifecycle: each annotated method receives one lifecycle
 * event together with its owner and hands both to a native counterpart that the static initializer
 * binds. The methods rely on OnLifecycleEvent annotations rather than callback overrides, so the
 * lifecycle library only delivers events once this observer is added to a Lifecycle. The
 * constructor links each exact instance to its managed peer, and the reference list keeps objects
 * alive for it.
 */
package dalvivan;

public class LifecycleTaskUtil_LifecycleTaskObserver
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		androidx.lifecycle.LifecycleObserver
{
/** @hide */
	public static final String __md_methods;
	static {
		// Instead of a handler getter, these entries carry __export__, which binds each one to a
		// managed method by its name and signature.
		__md_methods = 
			"n_OnCreate:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"n_OnDestroy:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"n_OnPause:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"n_OnResume:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"n_OnStart:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"n_OnStop:(Landroidx/lifecycle/LifecycleOwner;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("FieldViewMobile.Droid.Utils.LifecycleTaskUtil+LifecycleTaskObserver, FieldViewMobile.Maui", LifecycleTaskUtil_LifecycleTaskObserver.class, __md_methods);
	}


	public LifecycleTaskUtil_LifecycleTaskObserver ()
	{
		super ();
		if (getClass () == LifecycleTaskUtil_LifecycleTaskObserver.class) {
			mono.android.TypeManager.Activate ("FieldViewMobile.Droid.Utils.LifecycleTaskUtil+LifecycleTaskObserver, FieldViewMobile.Maui", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The annotation alone decides which event triggers this method; the capitalised name only has
	 * to match its entry in the native table.
	 */
	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_CREATE)

	public void OnCreate (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnCreate (owner);
	}

	private native void n_OnCreate (androidx.lifecycle.LifecycleOwner owner);


	/**
	 * Delivered when the owner is destroyed, with that owner passed along unchanged.
	 */
	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_DESTROY)

	public void OnDestroy (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnDestroy (owner);
	}

	private native void n_OnDestroy (androidx.lifecycle.LifecycleOwner owner);


	/**
	 * Pause, resume, start and stop all follow the same pattern: one event, one native call, no
	 * state kept here.
	 */
	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_PAUSE)

	public void OnPause (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnPause (owner);
	}

	private native void n_OnPause (androidx.lifecycle.LifecycleOwner owner);


	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_RESUME)

	public void OnResume (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnResume (owner);
	}

	private native void n_OnResume (androidx.lifecycle.LifecycleOwner owner);


	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_START)

	public void OnStart (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnStart (owner);
	}

	private native void n_OnStart (androidx.lifecycle.LifecycleOwner owner);


	/**
	 * A stopped owner can receive start again later, so this handler may run more than once per
	 * owner.
	 */
	@androidx.lifecycle.OnLifecycleEvent (androidx.lifecycle.Lifecycle.Event.ON_STOP)

	public void OnStop (androidx.lifecycle.LifecycleOwner owner)
	{
		n_OnStop (owner);
	}

	private native void n_OnStop (androidx.lifecycle.LifecycleOwner owner);

	/**
	 * Stays null until the first added reference and is not synchronized.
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
