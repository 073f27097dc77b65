/*
 * Advises business entity classes. It keeps a per-thread depth of Factory create() calls so
 * constructor advice can tell factory-built entities from ones built with new. It wraps attribute
 * getters and setters, relation getters, relation isEmpty checks and relation setters with
 * EntityAspectHelper or executor calls before and after the real method runs, and it times other
 * public entity methods for logging. Each around advice has an annotated form that turns its
 * ProceedingJoinPoint into an AroundClosure and delegates to an overload taking that closure; the
 * ajc$ entry points call the same overloads, so both paths run one body. Each body proceeds
 * through a static proceedX helper and rethrows any Throwable unchanged.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;
import com.brivelio.ta.kernel.XmlObject;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;
import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.internal.Conversions;

@Aspect
@ajcPrivileged
public class EntityAspect
{
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(EntityAspect.class.getName()));

    /**
     * Depth of Factory create() calls on the current thread: entityFactoryCreateExecution() tests it,
     * and the entities woven in source form read it by this name.
     */
    public static final CFlowCounter ajc$cflowCounter$0 = new CFlowCounter();

    // Singleton aspect instance, created on class initialization
    private static EntityAspect perSingletonInstance;
    /**
     * Holds whatever the static initializer caught, so aspectOf can attach it as the cause of its
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        // Catching Throwable keeps class initialization from failing; perSingletonInstance then
        // stays null, hasAspect returns false and aspectOf throws.
        try { perSingletonInstance = new EntityAspect(); } catch (Throwable x) { initFailureCause = x; }
    }

    public static EntityAspect aspectOf()
    {
        if (perSingletonInstance == null)
            throw new NoAspectBoundException("com_brivelio_ta_aspect_EntityAspect", initFailureCause);
        return perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        return perSingletonInstance != null;
    }

    /**
     * Each entry into a matching create() raises the depth by one, so a create() that calls
     * another create() leaves the depth at 2 until the inner one returns.
     */
    @Before("EntityAspectPointcuts.factoryCreateExecution()")
    public void enterFactoryCreate()
    {
        ajc$cflowCounter$0.inc();
    }

    @After("EntityAspectPointcuts.factoryCreateExecution()")
    public void exitFactoryCreate()
    {
        ajc$cflowCounter$0.dec();
    }

    /**
     * PointCut for entity constructors called by Factory.create().
     */
    @Before(value = "EntityAspectPointcuts.entityConstructorExecution(p) "
                            + "&& EntityAspectPointcuts.entityFactoryCreateExecution()", argNames = "p")
    public void beforeEntityConstruction(BusinessEntity p, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // The declaring type name is the class whose constructor is running, so while a subclass
        // entity is built, a superclass constructor reports the superclass rather than the runtime
        // class of p.
        EntityAspectHelper.beforeEntityConstructor(p, thisJoinPointStaticPart.getSignature().getDeclaringTypeName());
    }
// END beforeEntityConstruction()

    /**
     * PointCut for entity constructors called not by Factory.create() but with
     * the "new" operator.
     */
    @Before(value = "EntityAspectPointcuts.entityConstructorExecution(p) "
                            + "&& !EntityAspectPointcuts.entityFactoryCreateExecution()", argNames = "p")
    public void beforeEntityConstructionWithNew(BusinessEntity p, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Chosen only when the create() depth is zero on this thread, the exact complement of
        // beforeEntityConstruction's condition.
        EntityAspectHelper.beforeEntityConstructorIfCreatedWithNew(p, thisJoinPointStaticPart.getSignature().getDeclaringTypeName());
    }
// END beforeEntityConstructionWithNew()
    
    /**
     * PointCut after entity constructors called not by Factory.create() but
     * with the "new" operator.
     */
    @After(value = "EntityAspectPointcuts.entityConstructorExecution(pojo) "
            + "&& !EntityAspectPointcuts.entityFactoryCreateExecution()", argNames = "pojo")
    public void afterEntityConstruction(BusinessEntity pojo, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Runs after the constructor body of an entity built with new, and as @After also when
        // that constructor throws.
        EntityAspectHelper.afterEntityConstructor(pojo, thisJoinPointStaticPart.getSignature().getDeclaringTypeName());
    }
// END afterEntityConstruction()

    /**
     * around entities get attribute
     */
    @Around(value = "EntityAspectPointcuts.getterExecution(pojo) "
            + "&& !get(@(javax.persistence.Transient) private * *.*)", argNames = "pojo")
    public Object aroundGetter(BusinessEntity pojo, ProceedingJoinPoint thisJoinPoint)
    {
        return aroundGetter(pojo, proceeding(thisJoinPoint), thisJoinPoint);
    }

    public Object aroundGetter(BusinessEntity pojo, AroundClosure aroundClosure, JoinPoint thisJoinPoint)
    {
        try
        {
            // before decides whether after is needed; when it runs, after's return value replaces
            // what the getter returned.
            boolean doAfter = AroundGetterExecution.before(thisJoinPoint, pojo);
            Object returnValue = proceedGetter(pojo, aroundClosure);
            if (doAfter)
                return AroundGetterExecution.after(thisJoinPoint, pojo, returnValue);
            return returnValue;
        }
        catch (Throwable e)
        {
            // The advised method's checked exceptions pass out unwrapped, since rethrow declares
            // none.
            throw rethrow(e);
        }
    }
// END aroundGetter()

    static Object proceedGetter(BusinessEntity pojo, AroundClosure aroundClosure) throws Throwable
    {
        // The target is the only array element; the closure from proceeding() ignores it, while a
        // closure handed in through the ajc$ entry point can use it.
        return aroundClosure.run(new Object[]{pojo});
    }

    /**
     * around entities set attribute args(s)
     */
    @Around(value = "EntityAspectPointcuts.setterExecution(pojo) "
            + "&& args(s)", argNames = "s,pojo")
    public void aroundSetter(Object s, BusinessEntity pojo, final ProceedingJoinPoint thisJoinPoint,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Unlike proceeding(), this closure passes its arguments on to proceed, so a value
        // SetterExecutor substitutes reaches the real setter.
        AroundClosure aroundClosure = new AroundClosure()
        {
            @Override
            public Object run(Object[] args) throws Throwable
            {
                // proceedSetter passes (value, target); proceed takes the bound target first.
                return thisJoinPoint.proceed(new Object[]{args[1], args[0]});
            }
        };
        aroundSetter(s, pojo, aroundClosure, thisJoinPointStaticPart, thisJoinPoint);
    }

    public void aroundSetter(Object s, BusinessEntity pojo, AroundClosure aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart,
            JoinPoint thisJoinPoint)
    {
        try
        {
            // XmlObject values bypass SetterExecutor: the setter runs with the value as given,
            // with no before or after step.
            if (s instanceof XmlObject)
            {
                proceedSetter(s, pojo, aroundClosure);
                return;
            }
            SetterExecutor setterExecutor = new SetterExecutor(thisJoinPoint, thisJoinPointStaticPart, s, pojo);
            // before may replace the value; reading getS only after before ensures the setter
            // receives the replacement.
            boolean doAfter = setterExecutor.before();
            s = setterExecutor.getS();
            proceedSetter(s, pojo, aroundClosure);
            // after runs only when before asked for it and the setter returned normally; a
            // throwing setter skips after and its exception is rethrown.
            if (doAfter)
                setterExecutor.after();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
// END aroundSetter()

    static void proceedSetter(Object s, BusinessEntity pojo, AroundClosure aroundClosure) throws Throwable
    {
        // Advised setters return void, so the closure's result is discarded.
        Conversions.voidValue(aroundClosure.run(new Object[]{s, pojo}));
    }

    @Before(value = "EntityAspectPointcuts.entities() "
            + "&& (set(@(javax.persistence.OneToOne) private * *.*) "
            + "&& args(newval))", argNames = "newval")
    public void beforeSetOneToOne(Object newval)
    {
        // Runs before each assignment to a private @OneToOne field inside an entity class, a
        // field-set join point rather than a method execution.
        EntityAspectHelper.beforeSetOneToOne();
    }
// END beforeSetOneToOne()

    @Around(value = "EntityAspectPointcuts.relGettersExecution(invokedObject)", argNames = "invokedObject")
    public Object aroundRelGetter(BusinessEntity invokedObject, ProceedingJoinPoint thisJoinPoint)
    {
        return aroundRelGetter(invokedObject, proceeding(thisJoinPoint), thisJoinPoint);
    }

    public Object aroundRelGetter(BusinessEntity invokedObject, AroundClosure aroundClosure, JoinPoint thisJoinPoint)
    {
        try
        {
            // Same pattern as aroundGetter: after runs only when before returns true, and its
            // result replaces the relation getter's value.
            boolean doAfter = RelGetterExecution.before(thisJoinPoint, invokedObject);
            Object returnValue = proceedRelGetter(invokedObject, aroundClosure);
            if (doAfter)
                return RelGetterExecution.after(thisJoinPoint, invokedObject, returnValue);
            return returnValue;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    static Object proceedRelGetter(BusinessEntity invokedObject, AroundClosure aroundClosure) throws Throwable
    {
        return aroundClosure.run(new Object[]{invokedObject});
    }
// END aroundRelGetter()

    @Before(value="EntityAspectPointcuts.relGettersMigratedItemExecution(invokedObject)", argNames="invokedObject")
    public void beforeRelGetterMigrated(BusinessEntity invokedObject, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Passes the getter's method name, not the declaring type name the constructor advice
        // passes.
        EntityAspectHelper.beforeRelGetterMigrated(invokedObject, thisJoinPointStaticPart.getSignature().getName());
    }
// END beforeRelGetterMigrated()

    @Around(value = "EntityAspectPointcuts.relIsEmptyExecution(invokedObject)", argNames = "invokedObject")
    public Object aroundRelIsEmpty(BusinessEntity invokedObject, ProceedingJoinPoint thisJoinPoint)
    {
        return aroundRelIsEmpty(invokedObject, proceeding(thisJoinPoint), thisJoinPoint);
    }

    public Object aroundRelIsEmpty(BusinessEntity invokedObject, AroundClosure aroundClosure, JoinPoint thisJoinPoint)
    {
        try
        {
            // When no proceed is needed, the entity's own isEmpty-style method never runs and
            // RelIsEmptyExecution supplies the answer.
            boolean needProceed = RelIsEmptyExecution.executeProceedNeeded(thisJoinPoint, invokedObject);

            if (needProceed)
            {
                // Here the entity's own method result is returned unchanged.
                return proceedRelIsEmpty(invokedObject, aroundClosure);
            }
            else
            {
                return RelIsEmptyExecution.isRelEmpty(thisJoinPoint, invokedObject);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
// END aroundRelIsEmpty

    static Object proceedRelIsEmpty(BusinessEntity invokedObject, AroundClosure aroundClosure) throws Throwable
    {
        return aroundClosure.run(new Object[]{invokedObject});
    }

    @Before(value = "EntityAspectPointcuts.relSettersExecution() "
            + "&& args(relItem)", argNames = "relItem")
    public void beforeRelSetter(BusinessEntity relItem, JoinPoint thisJoinPoint)
    {
        // Runs before each relation setter, add or remove method, with the entity argument bound
        // as relItem.
        EntityAspectHelper.beforeRelSetter(relItem, thisJoinPoint);
    }
// END beforeRelSetter()

    @After(value = "EntityAspectPointcuts.relSettersExecution() "
            + "&& args(relItem)", argNames = "relItem")
    public void afterRelSetter(BusinessEntity relItem, JoinPoint thisJoinPoint)
    {
        // As @After, this also runs when the relation setter throws.
        EntityAspectHelper.afterRelSetter(relItem, thisJoinPoint);
    }
// END afterRelSetter()

    @Around(value = "EntityAspectPointcuts.nonFrameworkEntityMethodExecution()")
    public Object aroundNonFrameworkEntityMethod(ProceedingJoinPoint thisJoinPoint, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        return aroundNonFrameworkEntityMethod(proceeding(thisJoinPoint), thisJoinPointStaticPart, thisJoinPoint);
    }

    public Object aroundNonFrameworkEntityMethod(AroundClosure aroundClosure,
            JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint)
    {
        try
        {
            boolean performLogExitMethodAndTime = NonFrameworkEntityMethodExecution.performLogExitMethodAndTime(thisJoinPoint);
            // When logging is not wanted, the method runs untimed and its result is returned as
            // is.
            if (!performLogExitMethodAndTime)
            {
                return proceedNonFrameworkEntityMethod(aroundClosure);
            }

            // Wall-clock milliseconds: a start of 1000 and an end of 1250 log 250. A method that
            // throws skips the log entirely.
            long start = System.currentTimeMillis();
            Object returnValue = proceedNonFrameworkEntityMethod(aroundClosure);
            // The cast holds because the pointcut matches only method executions, never
            // constructors.
            AspectLoggingHelper.logExitMethodAndTime(thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                    (MethodSignature) thisJoinPoint.getSignature(), thisJoinPoint.getArgs(), returnValue, System.currentTimeMillis()
                                                                                                          - start);
            return returnValue;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
// END aroundNonFrameworkEntityMethod

    static Object proceedNonFrameworkEntityMethod(AroundClosure aroundClosure) throws Throwable
    {
        // The array is empty because the closure built by proceeding() ignores it and proceeds
        // with the original arguments.
        return aroundClosure.run(new Object[]{});
    }

    // Advice entry points under the names the entities woven in source form call (N = advice number).

    public void ajc$before$com_brivelio_ta_aspect_EntityAspect$1$9c8521bb(BusinessEntity p, JoinPoint.StaticPart sp)
    {
        // Each entry point only forwards to the matching advice; the around ones pass the caller's
        // closure, so their bodies proceed through it instead of a ProceedingJoinPoint.
        beforeEntityConstruction(p, sp);
    }

    public void ajc$before$com_brivelio_ta_aspect_EntityAspect$2$f270cfaa(BusinessEntity p, JoinPoint.StaticPart sp)
    {
        beforeEntityConstructionWithNew(p, sp);
    }

    public void ajc$after$com_brivelio_ta_aspect_EntityAspect$3$2ef8f678(BusinessEntity pojo, JoinPoint.StaticPart sp)
    {
        afterEntityConstruction(pojo, sp);
    }

    public Object ajc$around$com_brivelio_ta_aspect_EntityAspect$4$179ebc0b(BusinessEntity pojo, AroundClosure aroundClosure,
            JoinPoint jp)
    {
        return aroundGetter(pojo, aroundClosure, jp);
    }

    public void ajc$around$com_brivelio_ta_aspect_EntityAspect$5$86fb95b6(Object s, BusinessEntity pojo, AroundClosure aroundClosure,
            JoinPoint.StaticPart sp, JoinPoint jp)
    {
        aroundSetter(s, pojo, aroundClosure, sp, jp);
    }

    public Object ajc$around$com_brivelio_ta_aspect_EntityAspect$7$b9241d5d(BusinessEntity invokedObject, AroundClosure aroundClosure,
            JoinPoint jp)
    {
        return aroundRelGetter(invokedObject, aroundClosure, jp);
    }

    public void ajc$before$com_brivelio_ta_aspect_EntityAspect$8$972699c9(BusinessEntity invokedObject, JoinPoint.StaticPart sp)
    {
        beforeRelGetterMigrated(invokedObject, sp);
    }

    public void ajc$before$com_brivelio_ta_aspect_EntityAspect$10$700eaf97(BusinessEntity relItem, JoinPoint jp)
    {
        beforeRelSetter(relItem, jp);
    }

    public void ajc$after$com_brivelio_ta_aspect_EntityAspect$11$700eaf97(BusinessEntity relItem, JoinPoint jp)
    {
        afterRelSetter(relItem, jp);
    }

    public Object ajc$around$com_brivelio_ta_aspect_EntityAspect$12$ddc9dbe4(AroundClosure aroundClosure, JoinPoint.StaticPart sp,
            JoinPoint jp)
    {
        return aroundNonFrameworkEntityMethod(aroundClosure, sp, jp);
    }

    /**
     * The advice bodies proceed through an AroundClosure, as the entities woven in source form hand
     * one over; for the entities woven at build time it proceeds with the join point, the target
     * and arguments unchanged.
     */
    private static AroundClosure proceeding(final ProceedingJoinPoint thisJoinPoint)
    {
        // Its args array is ignored, so no changed value can pass through this closure; that is
        // why aroundSetter builds its own.
        return new AroundClosure()
        {
            @Override
            public Object run(Object[] args) throws Throwable
            {
                return thisJoinPoint.proceed();
            }
        };
    }

    /**
     * Rethrows the given throwable unchanged, without declaring or wrapping
     * checked exceptions thrown by the advised method.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is erased at run time, so any Throwable is thrown as is; T is inferred as
        // RuntimeException at call sites, and the declared return type lets them write throw
        // rethrow(e) so the compiler sees no fall-through.
        throw (T) thrown;
    }
}
