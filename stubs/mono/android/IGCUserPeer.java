// Stand-in for the managed host's mono.android.IGCUserPeer: the interface every generated peer
// implements so the host's garbage collector can make the peer hold references for it.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
