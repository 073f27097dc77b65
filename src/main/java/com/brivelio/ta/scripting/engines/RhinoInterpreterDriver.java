package com.brivelio.ta.scripting.engines;

import com.brivelio.ta.scripting.engines.rhinoextensions.GlobalImporter;
import com.brivelio.ta.util.LogUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.tools.shell.Global;

/**
 * Driver giving TA access to the Rhino JavaScript interpreter engine.
 */
public class RhinoInterpreterDriver implements InterpreterDriver
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(RhinoInterpreterDriver.class
            .getName()));

    /**
     * Scope of the most recent evaluation; every execute method replaces it, so top-level
     * variables from one script are not carried into the next call.
     */
    private Global glob;

    public RhinoInterpreterDriver()
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>RhinoInterpreterDriver()");
        }
        initialise();
    }

    public RhinoInterpreterDriver(Context cx)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">>RhinoInterpreterDriver(Context cx=");
        }
        initialise();
    }

    private void initialise()
    {
    }

    /**
     * Evaluates inline script text and prints its result to standard error. Only
     * JavaScriptException is converted to InterpreterException; other Rhino runtime exceptions
     * pass through unchecked.
     */
    public void executeScript(String script) throws InterpreterException
    {
        // create engine, enter a context
        Context context = Context.enter();
        glob = new GlobalImporter(context);
        try
        {

            // The script text itself is passed as the source name, so Rhino messages name the
            // whole script as their source; the null argument means no security domain.
            Object result = context.evaluateString(glob, script, script, 1, null);

            // dump result
            System.err.println(result);
        }
        catch (org.mozilla.javascript.JavaScriptException js)
        {
            if (logger.isEnabledFor(Level.ERROR))
            {
                logger.error(">>JavaScriptException ", js);
            }
            throw new InterpreterException(js);

        }
        finally
        {
            // ensure we exit context
            Context.exit();
        }
    }

    /**
     * The file is opened before evaluation so that a missing file is reported on its own, apart
     * from evaluation errors.
     */
    public void executeScriptFile(String scriptFileName) throws InterpreterException
    {
        // create engine, enter a context
        Context context = Context.enter();

        glob = new GlobalImporter(context);

        FileReader in = null;
        try
        {
            in = new FileReader(scriptFileName);
        }
        catch (FileNotFoundException ex)
        {
            // An unopenable file goes to Rhino's Context.reportError rather than being wrapped in
            // InterpreterException.
            Context.reportError("Couldn't open file \"" + scriptFileName + "\".");
            return;
        }

        // WrappedException is a subclass of EvaluatorException in Rhino, so it has to be caught
        // first; it also prints the stack trace of the wrapping exception.
        try
        {
            context.evaluateReader(glob, in, scriptFileName, 1, null);
        }
        catch (WrappedException we)
        {
            System.err.println("WrappedException : " + we.getWrappedException().toString());
            we.printStackTrace();
            throw new InterpreterException(we);
        }
        catch (EvaluatorException ee)
        {
            System.err.println("EvaluatorException js: " + ee.getMessage());
            throw new InterpreterException(ee);
        }
        catch (JavaScriptException jse)
        {
            System.err.println("JavaScriptException js: " + jse.getMessage());
            throw new InterpreterException(jse);
        }
        catch (IOException ioe)
        {
            System.err.println("IOException : " + ioe.toString());
            throw new InterpreterException(ioe);
        }
        finally
        {
            try
            {
                // The reader is non-null here because the open failure returned before this try
                // was entered.
                in.close();
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.toString());
            }
            // ensure we exit context
            Context.exit();
        }
    }

    /**
     * Same evaluation as executeScriptFile, but it reads from a stream the caller supplies;
     * templatePath serves only as the source name in messages. Closing the reader also closes the
     * caller's stream.
     */
    public void executeScript(String templatePath, InputStream stream)
    throws InterpreterException
    {
        // The reader decodes the stream with the platform default charset.
        InputStreamReader isr = new InputStreamReader(stream);

        // create engine, enter a context
        Context context = Context.enter();

        glob = new GlobalImporter(context);

        try
        {
            context.evaluateReader(glob, isr, templatePath, 1, null);
        }
        catch (WrappedException we)
        {
            System.err.println("WrappedException : " + we.getWrappedException().toString());
            we.printStackTrace();
            throw new InterpreterException(we);
        }
        catch (EvaluatorException ee)
        {
            System.err.println("EvaluatorException js: " + ee.getMessage());
            throw new InterpreterException(ee);
        }
        catch (JavaScriptException jse)
        {
            System.err.println("JavaScriptException js: " + jse.getMessage());
            throw new InterpreterException(jse);
        }
        catch (IOException ioe)
        {
            System.err.println("IOException : " + ioe.toString());
            throw new InterpreterException(ioe);
        }
        finally
        {
            try
            {
                isr.close();
            }
            catch (IOException ioe)
            {
                System.err.println(ioe.toString());
            }
            // ensure we exit context
            Context.exit();
        }
    }

    public String[] getSupportedExtensions()
    {
        return new String[]
        { "js", "es" } ;
    }

    /**
     * The "JavaScript" entry is the name ScriptInterpreter passes for inline scripts.
     */
    public String[] getSupportedLanguages()
    {
        return new String[]
        { "JavaScript", "EcmaScript" } ;
    }

    // internals here
    private static Map _extensionDriverMap = new HashMap();

    

    /**
     * The single instance that the static block creates and registers.
     */
    private static RhinoInterpreterDriver instance;

    /**
     * Runs once, when the class is first loaded.
     */
    static
    {
        
        instance = new RhinoInterpreterDriver();
        // this is how it does the registration process.
        InterpreterDriverManager.registerDriver(instance);

    }
}
