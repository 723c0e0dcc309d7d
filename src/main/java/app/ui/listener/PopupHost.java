/*
 * Declares an interface with no members, so implementers gain no methods.
 */
package app.ui.listener;

public interface PopupHost {
}
