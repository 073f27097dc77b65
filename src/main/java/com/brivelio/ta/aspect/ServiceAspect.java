/*
 * Declares a singleton AspectJ aspect that times every method execution inside classes whose names
 * end in Service and that carry the Service or Specializes injection annotation. The around advice
 * notes the wall-clock time and runs the intercepted method through its closure. It then hands the
 * declaring type name, signature, arguments, result and elapsed milliseconds to
 * AspectLoggingHelper. Any throwable from the method is rethrown unchanged, so callers see the
 * original exception and nothing is logged for failed calls. The single instance is built in the
 * static initializer, and aspectOf reports a failure there through NoAspectBoundException.
 */
package com.brivelio.ta.aspect;

import org.aspectj.internal.lang.annotation.ajcPrivileged;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.internal.AroundClosure;

@Aspect
@ajcPrivileged
public
class ServiceAspect {
    @Pointcut(value = "within(( " +
            "(@com.brivelio.ta.injection.Service   *..*Service) " +
            "|| " +
            "(@com.brivelio.ta.injection.Specializes   *..*Service)" +
            "))",
        argNames = "")
    public void services() {
    }

    @Pointcut( value = "(services() && execution(* *(..)))",
        argNames = "")
    public void serviceMethods()
    {
    }

    @Around(value="serviceMethods()",
        argNames = "ajc$aroundClosure")
    public
    Object serviceMethodAround(AroundClosure ajc$aroundClosure, JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {

        try {
            // Elapsed time comes from currentTimeMillis, so a call shorter than the clock's
            // resolution can be logged as 0 ms.
            final long startTime = System.currentTimeMillis();

            Object   retVal = proceed(ajc$aroundClosure);

            final long timeTaken = System.currentTimeMillis() - startTime;

            AspectLoggingHelper.logExitMethodAndTime(
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                (MethodSignature)thisJoinPoint.getSignature(), thisJoinPoint.getArgs(), retVal, timeTaken
            );

            return retVal;
        }
        catch(java.lang.Throwable thrown) { throw rethrow(thrown); }
    }

    static
    Object proceed(AroundClosure closure) throws java.lang.Throwable {
        // The pointcut binds no arguments, so the closure is given an empty array.
        return  closure.run(new Object[]{});
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable>
    RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Singleton aspect instance, created on class initialization
    public static com.brivelio.ta.aspect.ServiceAspect perSingletonInstance;
    private static Throwable initFailureCause;

    public static
    ServiceAspect aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com_brivelio_ta_aspect_ServiceAspect", initFailureCause);
        } else {
            return perSingletonInstance;
        }
    }

    public static
    boolean hasAspect() {
        if (perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }
    private static
    void postClinit() {
        perSingletonInstance = new com.brivelio.ta.aspect.ServiceAspect();
    }
    static {
        // Catching the failure here keeps class initialization from failing; aspectOf later
        // reports it as the cause, and hasAspect returns false.
        try {postClinit();} catch (Throwable x) { initFailureCause = x; }
    }
}
