/*
 * Checks that ScriptAction, called through Context.call, runs a compiled Rhino script with its
 * string array bound as the script's arguments array and yields null.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class ScriptActionTest {

    public static String seen;

    @Test
    public void runsScriptWithArgumentsBound() {
        Script script;
        // Compiling needs an entered context; it is exited before Context.call, which enters its
        // own.
        Context cx = Context.enter();
        try {
            script = cx.compileString(
                    "Packages.app.script.ScriptActionTest.seen = arguments.length + ':' + arguments.join(',');",
                    "test", 1, null);
        } finally {
            Context.exit();
        }
        seen = null;
        assertNull(Context.call(new ScriptAction(new String[] {"x", "y"}, script)));
        // Two arguments joined with commas give "2:x,y".
        assertEquals("2:x,y", seen);
    }
}
