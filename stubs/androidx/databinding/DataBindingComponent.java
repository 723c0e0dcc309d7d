// Stand-in for the data-binding runtime's DataBindingComponent:
// the component a binding is made with; the app only passes the default, null.
package androidx.databinding;

public interface DataBindingComponent {
}
