// Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
// generates with getters for instance binding adapters. This app's layouts use only static
// adapters, so the interface has no members; it is only passed through to the bindings.
package androidx.databinding;

public interface DataBindingComponent {
}
