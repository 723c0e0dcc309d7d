/*
 * Declares an empty interface that Translator.translate accepts as its listener type.
 */
package app.ui.listener;

public interface TranslateListener {
}
