// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding, not served; the data-binding
// compiler that writes it for an app does not run here). The app has no binding adapters, so it holds nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
