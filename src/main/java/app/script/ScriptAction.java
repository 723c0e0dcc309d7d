package app.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;

public final class ScriptAction implements ContextAction {

	@Override
	public final Object run(Context context) {
		// A fresh global scope gets a copy of the arguments as "arguments", then the script runs in it.
		ScriptableObject global = ScriptRuntime.getGlobal(context);
		Object[] argsCopy = new Object[args.length];
		System.arraycopy(args, 0, argsCopy, 0, args.length);
		global.defineProperty("arguments", context.newArray(global, argsCopy), ScriptableObject.DONTENUM);
		script.exec(context, global);
		// The action always yields null, whatever the script produces.
		return null;
	}
	private final String[] args;
	private final Script script;

	public ScriptAction(String args[], Script script) {
		// The array reference is stored as given, so later changes by the caller show here.
		this.args = args;
		this.script = script;
	}
}
