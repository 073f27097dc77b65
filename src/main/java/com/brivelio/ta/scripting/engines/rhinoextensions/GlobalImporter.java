/*
 * Extends the Rhino shell's global scope with three script functions: writeln and write both print
 * through Global.print, and load resolves script names to files and runs them in order in the
 * caller's scope. The constructor binds these static methods onto the global object, so they exist
 * only once it has run.
 */
package com.brivelio.ta.scripting.engines.rhinoextensions;

import com.brivelio.ta.util.FindFile;
import com.brivelio.ta.util.LogUtils;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.PropertyException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Global;
import org.mozilla.javascript.tools.shell.Main;

public class GlobalImporter extends Global 
{

    static final Logger	      logger	= Logger.getLogger(LogUtils
	                                        .loggerName(GlobalImporter.class.getName()));

    public GlobalImporter(Context cx) {
	super(cx);
        String[] names = { "writeln", "write", "load" };

	try {
	    // Rhino finds each name as a static method of this class; DONTENUM keeps the functions out
	    // of for-in loops over the global object.
	    defineFunctionProperties(names, GlobalImporter.class, 
		    ScriptableObject.DONTENUM);
	} catch (PropertyException e) {
	    // A registration failure becomes an unchecked Error, so construction fails instead of
	    // leaving a scope without these functions.
	    throw new Error();
	}
    }

    public static Object write(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
	// Adds nothing of its own, so write prints exactly as writeln does, trailing newline included.
	return writeln(cx, thisObj, args, funObj);
    }

    public static Object writeln(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
	return Global.print(cx,thisObj,args,funObj);
    }

    /**
     * Load and execute a set of JavaScript source files.
     * <p>
     * 
     * This function is similar to the <code>load()</code> function found in the
     * Rhino shell program.
     */
    public static void load(Context cx, Scriptable thisObj, Object[] args,
	    Function funObj) {
	// everything handled by main.
	 Object[] allObjects = new Object[args.length];

	 for (int i=0;i<args.length;i++){
	     String loc= args[i].toString();
	     // Names ending in js are resolved by FindFile from the text before the last ".js", with
	     // "js" as the extension; other arguments pass through unchanged.
	     if (loc.endsWith("js")){
		 int where = loc.lastIndexOf(".js");
		 String filename = loc.substring(0,where);
		 allObjects[i]=FindFile.getPathToFile(filename,"js");
	     } else {
		 allObjects[i]=args[i];
	     }
	 }
	 
	 for (int i=0;i<allObjects.length;i++){
	     // An IOException is only logged, so later files still load; any other exception ends the
	     // whole call.
	     try {
		 Main.processFile(cx, thisObj, Context.toString(allObjects[i]));
	     } catch (IOException ioe){
		 if (logger.isEnabledFor(Level.ERROR)){
		     logger.error(">>Error loading javascript file "+Context.toString(allObjects[i])+" with scope "+thisObj+" and context "+cx,ioe);
		 }
	     }
	 }

    }

}
