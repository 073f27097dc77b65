/*
 * Routes text translation through a translator class chosen at runtime by reflection.
 * getTranslatorClass resolves the class once from the TranslationClassName property of the
 * application's Translation category, falls back to TranslatorImpl, and caches the result. Each
 * translate overload looks up its matching public translate method on that class on first use and
 * caches it in its own static field. It then hands the method to invoke, which calls it with a
 * null target and casts the result to String. Lookup and call failures are wrapped in TaException.
 */
package com.brivelio.ta.translation;

import com.brivelio.ta.config.Category;
import com.brivelio.ta.config.Property;
import com.brivelio.ta.config.repository.Config;
import com.brivelio.ta.kernel.TaException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Translates text by reflectively delegating to the translator class configured in the
 * application's Translation category, or to the default translator class.
 *
 */
public final class TaTranslator
{

    /**
     * These caches are filled lazily and are never cleared here, so once a class and its methods
     * are resolved they stay in use for the life of this class.
     */
    private static Class<?> translator;
    private static Method translate;
    private static Method translateWithDefault;
    private static Method translateWithSubs;

    private static final String TRANSLATION_CATEGORY = "Translation";
    private static final String TRANSLATION_CLASSNAME_PROPERTY = "TranslationClassName";

    private final static String DEFAULT_TRANSLATOR_CLASSNAME =
        "com.brivelio.ta.translation.TranslatorImpl";

    private TaTranslator()
    {
    }

    private static final String TRANSLATE = "translate";

    public static String translate(String originalText)
    {

        // The first call resolves translate(String). If the lookup fails the field stays null, so
        // every later call tries the lookup again and throws again.
        if (translate == null)
        {
            Class<?>[] methodArgs = new Class[]{String.class};
            try
            {
                translate = getTranslatorClass().getMethod(TRANSLATE, methodArgs);
            }
            catch (NoSuchMethodException ex)
            {
                throw new TaException(ex, new StringBuilder().append("Exception occured getting ").append(
                    getTranslatorClass().getClass()).append(".").append(TRANSLATE).append("(").append(
                        methodArgs).append(")").toString());
            }
        }

        return invoke(translate, new Object[]{originalText});

    }

    public static String translate(String originalText, String defaultValue)
    {

        // Resolves the two-String overload, so the configured class must declare translate(String,
        // String) for this variant to work.
        if (translateWithDefault == null)
        {
            Class<?>[] methodArgs = new Class[]{String.class, String.class};
            try
            {
                translateWithDefault = getTranslatorClass().getMethod(TRANSLATE, methodArgs);
            }
            catch (NoSuchMethodException ex)
            {
                throw new TaException(ex, new StringBuilder().append("Exception occured getting ").append(
                    getTranslatorClass().getClass()).append(".").append(TRANSLATE).append("(").append(
                        methodArgs).append(")").toString());
            }
        }

        return invoke(translateWithDefault, new Object[]{originalText, defaultValue});

    }

    public static String translate(String originalText, Object[] substitutions)
    {

        if (translateWithSubs == null)
        {
            // The parameter type is Object[].class, which matches a method declared with either an
            // Object[] or a varargs Object parameter.
            Class<?>[] methodArgs = new Class[]{String.class, Object[].class};
            try
            {
                translateWithSubs = getTranslatorClass().getMethod(TRANSLATE, methodArgs);
            }
            catch (NoSuchMethodException ex)
            {
                throw new TaException(ex, new StringBuilder().append("Exception occured getting ").append(
                    getTranslatorClass().getClass()).append(".").append(TRANSLATE).append("(").append(
                        methodArgs).append(")").toString());
            }
        }
        // The substitutions array is wrapped inside a new Object[], so Method.invoke passes it as
        // one argument instead of spreading it as the argument list.
        return invoke(translateWithSubs, new Object[]{originalText, substitutions});

    }

    private static Class<?> getTranslatorClass()
    {
        if (translator == null)
        {
            String translatorClassName = null;

            // A missing category, a missing property or a null property value all fall through to
            // the default class name.
            Category category = Config.getInstance().getApplicationCategory(TRANSLATION_CATEGORY);
            if (category != null)
            {
                Property property = category.getProperty(TRANSLATION_CLASSNAME_PROPERTY);
                if (property != null)
                {
                    translatorClassName = property.getString();
                }
            }
            
            if (translatorClassName == null)
            {
                translatorClassName = DEFAULT_TRANSLATOR_CLASSNAME;
            }
            
            // A name that cannot be loaded ends in TaException from createClass; translator then
            // stays null, so the next call tries again.
            translator = createClass(translatorClassName);
        }
        return translator;
    }

    private static Class<?> createClass(String className)
    {

        try
        {

            // Class.forName loads the class through the caller's class loader and initialises it.
            return Class.forName(className);

        }
        catch (ClassNotFoundException e)
        {
            throw new TaException(e, "Exception occured getting class for Translator");
        }

    }

    private static String invoke(Method method, Object[] methodArgObjs)
    {
        try
        {
            // Because the target is null, the translate methods must be static. The result must be
            // a String or null, or the cast fails.
            Object o = method.invoke(null, methodArgObjs);
            return (String) o;
        }
        catch (InvocationTargetException ex)
        {
            // An exception thrown inside the translator arrives wrapped in
            // InvocationTargetException and is wrapped again in TaException.
            throw new TaException(ex, new StringBuilder().append("Exception occured calling ").append(
                getTranslatorClass().getClass()).append(".").append(TRANSLATE).append("(").append(
                    methodArgObjs).append(")").toString());
        }
        catch (IllegalAccessException ex)
        {
            throw new TaException(ex, new StringBuilder().append("Exception occured calling ").append(
                getTranslatorClass().getClass()).append(".").append(TRANSLATE).append("(").append(
                    methodArgObjs).append(")").toString());
        }
    }

}
