/*
 * Declares an empty interface, implemented by Translator, with no methods to provide.
 */
package app.ui.listener;

public interface TranslateService {
}
