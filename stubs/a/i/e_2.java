// Stand-in for the data-binding runtime's DataBindingComponent (short name as the app calls it):
// the component a binding is made with; the app only passes the default, null.
package a.i;

public interface e_2 {
}
