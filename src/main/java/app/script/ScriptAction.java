package app.script;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.optimizer.OptRuntime;

public final class ScriptAction implements ContextAction {

	@Override
	public final Object run(Context context) {
		// The arguments, script and context pass straight through to OptRuntime.a.
		OptRuntime.a(args, script, context);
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
