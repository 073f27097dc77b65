/*
 * Declares named pointcuts that EntityAspect's advice refers to; the class itself declares no
 * advice. Every entity pointcut is narrowed by entities() to code inside classes annotated
 * @Entity, then split by method name prefix and by return and parameter types into attribute
 * getters, setters, relation getters, migrated relation getters, relation isEmpty checks and
 * relation setters. getterExecution leaves out the three relation getter kinds and the
 * entityMethodIgnore list, so those get their own advice. nonFrameworkEntityMethodExecution takes
 * the public entity methods that remain after excluding all those groups.
 * entityFactoryCreateExecution is only meaningful while EntityAspect's advice on
 * factoryCreateExecution keeps its counter up to date.
 */
package com.brivelio.ta.aspect;

import com.brivelio.ta.bo.BusinessEntity;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Pointcut definitions.
 * 
 * For actual advice, see {@link EntityAspect}.
 */
@Aspect
public class EntityAspectPointcuts
{
    /**
     * All business entities.
     */
    @Pointcut("within((@com.brivelio.ta.bo.annotation.Entity *))")
    public void entities()
    {
    }

    /**
     * All entity constructor executions.
     */
    @Pointcut(value = "entities() && (execution(new(..)) && target(p))", argNames = "p")
    public void entityConstructorExecution(BusinessEntity p)
    {
    }

    /**
     * Executions of Factory create(); EntityAspect counts them in its ajc$cflowCounter$0.
     */
    @Pointcut("execution(* com.brivelio.ta.bo.Factory*.create(..))")
    public void factoryCreateExecution()
    {
    }

    /**
     * All entity constructors called by Factory.create(): the cflow of factoryCreateExecution(), read
     * from the counter that the entities woven in source form test as well.
     */
    @Pointcut("if()")
    public static boolean entityFactoryCreateExecution()
    {
        // As an if() pointcut this is evaluated at run time at each matching constructor. isValid
        // is true while the count is nonzero: create() calling create() gives 2, after the inner
        // returns it is 1 and still true, and after the outer returns it is 0 and false.
        return EntityAspect.ajc$cflowCounter$0.isValid();
    }

    /**
     * All BO methods which start with 'get', or boolean ones which start with 'is'.
     */
    @Pointcut("(execution(* com.brivelio.ta.bo.BusinessEntity+.get*()) || execution(boolean com.brivelio.ta.bo.BusinessEntity+.is*()))")
    void attributeGetter()
    {
    }

    /**
     * All void one-argument methods which start with 'set'.
     */
    @Pointcut("execution(void set*(*))")
    void attributeSetter()
    {
    }
    
    /**
     * entityMethodIgnore
     */
    @Pointcut("(!execution(public java.lang.String com.brivelio.ta.bo.BusinessEntity+.getBOCaption())"
    		+ " && (!execution(public int com.brivelio.ta.bo.BusinessEntity+.getClassId())"
    		+ " && (!execution(public com.brivelio.ta.bo.BusinessEntityRef+ com.brivelio.ta.bo.BusinessEntity+.ref())"
    		+ " && (!execution(public * com.brivelio.ta.bo.BusinessEntity+.*ConcurrentGuard())"
    		+ " && (!execution(public static * com.brivelio.ta.bo.BusinessEntity+.get*())"
    		+ " && !execution(public * toString()))))))")
    public void entityMethodIgnore()
    {

    }
    
    /**
     * entityGetterExecute
     */
    @Pointcut(value = "(entities()"
    		+ " && (attributeGetter()"
    		+ " && (target(pojo)"
    		+ " && (!relGettersExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!relGettersMigratedItemExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!relIsEmptyExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && entityMethodIgnore()))))))", argNames = "pojo")
    public void getterExecution(BusinessEntity pojo)
    {

    }
    
    /**
     * entitySetterExecute
     */
    @Pointcut(value = "(entities()"
    		+ " && (attributeSetter()"
    		+ " && target(pojo)))", argNames = "pojo")
    public void setterExecution(BusinessEntity pojo)
    {

    }
        
    /**
     * relGettersExecution
     */
    @Pointcut(value = "(entities() " 
   		 + " && ((execution(com.brivelio.ta.bo.BusinessEntity+ com.brivelio.ta.bo.BusinessEntity+.get*())" 
         + " || execution(java.util.List<(com.brivelio.ta.bo.BusinessEntity+)> com.brivelio.ta.bo.BusinessEntity+.get*())" 
         + ") && target(p))" 
         + ")", argNames = "p")
    public void relGettersExecution(BusinessEntity p)
    {
    	
    }
    
    /**
     * relIsEmptyExecution
     */
    @Pointcut(value = "(entities() "
    		+ " && (execution(boolean com.brivelio.ta.bo.BusinessEntity+.is*Empty())"
        + " && target(p)))", argNames = "p")
    public void relIsEmptyExecution(BusinessEntity p)
    {
    	
    }
    
    /**
     * relGettersMigratedItemExecution
     */    
    @Pointcut(value = "(entities() " 
   		 + " && (execution(com.brivelio.ta.bo.Rel<(com.brivelio.ta.bo.BusinessEntity+)> com.brivelio.ta.bo.BusinessEntity+.get*())" 
         + " && target(p)))", argNames = "p")
    public void relGettersMigratedItemExecution(BusinessEntity p)
    {
    	
    }

    /**
     * relSettersExecution
     */
    @Pointcut("(entities() "
    		+ " && ((execution(void com.brivelio.ta.bo.BusinessEntity+.set*((com.brivelio.ta.bo.BusinessEntity+ " 
    		+ " || java.util.List<(com.brivelio.ta.bo.BusinessEntity+)>)))"
    		+ " || (execution(boolean com.brivelio.ta.bo.BusinessEntity+.add*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ " || (execution(boolean com.brivelio.ta.bo.BusinessEntity+.remove*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ " || (execution(java.lang.Boolean com.brivelio.ta.bo.BusinessEntity+.add*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ " || (execution(java.lang.Boolean com.brivelio.ta.bo.BusinessEntity+.remove*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ " || (execution(void com.brivelio.ta.bo.BusinessEntity+.add*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ " || execution(void com.brivelio.ta.bo.BusinessEntity+.remove*(com.brivelio.ta.bo.BusinessEntity+))"
    		+ "))))))" 
    		+ " && !execution(boolean com.brivelio.ta.bo.BusinessEntity+.removeThe*(com.brivelio.ta.bo.BusinessEntity+))" 
    		+"))")  
    public void relSettersExecution()
    {
    }
    
    /**
     * nonFrameworkEntityMethodExecution
     */
    @Pointcut("(entities() "
    		+ " && (execution(public * com.brivelio.ta.bo.BusinessEntity+.*(..)) "
    		+ " && (!getterExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!setterExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!relGettersExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!relGettersMigratedItemExecution(com.brivelio.ta.bo.BusinessEntity)"
    		+ " && (!relSettersExecution()"
    		+ " && (entityMethodIgnore()"
    		+ " && !execution( !public * com.brivelio.ta.bo.BusinessEntity+.*(..)))))))))" 
    		+ ")")
    public void nonFrameworkEntityMethodExecution()
    {
    }    
}
