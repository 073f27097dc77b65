/*
 * Validates an object in two stages and gathers the findings into one MessageList. A Hibernate
 * Validator is built once, when the class loads. It checks field constraints, including
 * ValidDateTime and WellFormedXml constraints attached in code to fields of date, date-only and
 * XML types found through class information. The annotated validation methods of the object's
 * class run next, followed by its entity customiser methods. Messages raised through Messages
 * during this are caught in a temporary context and then moved back to the caller's context, and
 * the error-level ones are added to the result.
 */
package com.brivelio.ta.validation;

import com.brivelio.ta.application.Ta;
import com.brivelio.ta.bo.EntityCustomiserManager;
import com.brivelio.ta.bo.TaBusinessEntity;
import com.brivelio.ta.bo.annotation.WellFormedXml;
import com.brivelio.ta.classinformation.AttributeInformation;
import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.TypeInformation;
import com.brivelio.ta.messages.DefaultContext;
import com.brivelio.ta.messages.EntityMessageReference;
import com.brivelio.ta.messages.Message;
import com.brivelio.ta.messages.MessageContext;
import com.brivelio.ta.messages.MessageList;
import com.brivelio.ta.messages.MessageSeverity;
import com.brivelio.ta.messages.Messages;
import com.brivelio.ta.reflection.ClassResolver;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.validation.annotations.ValidDateTime;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.lang.annotation.ElementType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import org.apache.log4j.Logger;
import org.hibernate.validator.HibernateValidator;
import org.hibernate.validator.HibernateValidatorConfiguration;
import org.hibernate.validator.cfg.ConstraintMapping;
import org.hibernate.validator.cfg.GenericConstraintDef;
import org.hibernate.validator.cfg.context.PropertyConstraintMappingContext;
import org.hibernate.validator.cfg.context.TypeConstraintMappingContext;

public class DefaultBRIVELIOValidator implements BRIVELIOValidator {

    private static final Logger logger = Logger.getLogger(DefaultBRIVELIOValidator.class);
    /**
     * Name of the temporary message context that collects messages raised during one validate
     * call.
     */
    private static final String ENTITY_VALIDATION_MESSAGE_CONTEXT = "ENTITY_VALIDATION";

    /**
     * Shared by every instance and every call, and assigned once in the static initializer below.
     */
    static javax.validation.Validator beanValidationValidator = null;

    /**
     * Package-private, so instances are created by the factory or other code in this package.
     */
    DefaultBRIVELIOValidator() {
    }

    static {
        HibernateValidatorConfiguration configuration
            = Validation.byProvider(HibernateValidator.class).configure();

        ConstraintMapping constraintMapping = configuration.createConstraintMapping();
        
        // Maps each constraint annotation to the field types it applies to; ValidDateTime has two
        // entries, so a field of either date type receives it.
        Multimap<Class<?>, TypeInformation> validationTargetConfig = ArrayListMultimap.create();
        validationTargetConfig.put(ValidDateTime.class, TypeInformation.DATE_TYPE);
        validationTargetConfig.put(ValidDateTime.class, TypeInformation.DATE_ONLY_TYPE);
        validationTargetConfig.put(WellFormedXml.class, TypeInformation.XML_TYPE);

        // Must run before buildValidatorFactory, because the factory uses only the mappings
        // registered at build time.
        configureSpecificFieldTypeValidation(configuration, constraintMapping,validationTargetConfig);
        
        ValidatorFactory factory = configuration.buildValidatorFactory();
        beanValidationValidator = factory.getValidator();
    }

    @Override
    public <T> MessageList<Message> validate(T object) {
        MessageList<Message> messageList = new MessageList<Message>();
        
        // Save current context, then switch to the temporary message context to capture messages raised in this context
        // from any messages raised by entity customiser methods. We need to manually persist any messages to the main
        // context.
        MessageContext messageContextBeforeEntityValidation = Messages.getMessageContext();
        DefaultContext temporaryMessageContext = new DefaultContext(ENTITY_VALIDATION_MESSAGE_CONTEXT);
        Messages.setMessageContext(temporaryMessageContext);
        try {
        
        // Validate class attributes with specific annotations using Hibernate Bean Validator.

        Set<ConstraintViolation<T>> constraintViolations
            = beanValidationValidator.validate(object);

        // A violation on a TaBusinessEntity gets the constraint annotation's class name as its
        // validation type and a reference to that entity and the property path; any other
        // violation carries only the interpolated text as a dynamic key.
        for (ConstraintViolation<T> constraintViolation : constraintViolations) {
            if (constraintViolation.getLeafBean() instanceof TaBusinessEntity) {
                messageList.add(Message.builder()
                            .validationType(constraintViolation
                                    .getConstraintDescriptor()
                                    .getAnnotation()
                                    .annotationType()
                                    .getName())
                            .severity(MessageSeverity.ERROR)
                            .key(new DynamicMessageKey(constraintViolation.getMessage()))
                            .references(EntityMessageReference.entityBuilder()
                                    .entity((TaBusinessEntity)constraintViolation.getLeafBean())
                                    .attribute(constraintViolation.getPropertyPath().toString())
                                    .build())
                            .build());
            } else {
                messageList.add(Message.builder()
                        .severity(MessageSeverity.ERROR)
                        .key(new DynamicMessageKey(constraintViolation.getMessage()))
                        .build());
            }
        }

        //
        // Run the methods annotated for validation on the object's class, followed by any
        // entity customiser validation methods for that class.
        //

        List<Method> validationMethods = ClassResolver.getMethodsAnnotatedForValidation(object.getClass());
        validationMethods.addAll(EntityCustomiserManager.getInstance().getEntityCustomiserValidationMethodsForEntity(object.getClass()));

        Object theReturn = null;
        for (Method validationMethod : validationMethods) {
            try {
                // Allows private and package-private validation methods to be invoked.
                validationMethod.setAccessible(true);
                if (Modifier.isStatic(validationMethod.getModifiers())) {                        
                    // Static validation methods receive the entity instance as their argument.

                    theReturn = validationMethod.invoke(null, /* entity instance */ object);
                } else {                            
                    // Instance validation methods are invoked on the entity itself.

                    theReturn = validationMethod.invoke(object);
                }
                    
                // A void method yields null and adds nothing; any return value that is not a
                // MessageList is ignored.
                if (theReturn != null && theReturn instanceof MessageList) {
                    messageList.addAll((MessageList<Message>) theReturn);
                }
                // Skips the break at the end of the loop body, so only a method that throws ends
                // the loop.
                continue;
            } catch (InvocationTargetException e) {
                // Reflection wraps whatever the validation method threw, and the cause decides how
                // it is reported.
                Throwable throwable = e.getCause();
                if (throwable instanceof ValidationException) {
                    ValidationException validationException = (ValidationException) throwable;
                    // Only the first message carried by the exception is added to the result.
                    messageList.add(validationException.getBRIVELIOMessage());
                }
                // Any other exception is logged and reported as an error message.
                else {
                    // Example: if method check on class a.B throws with message "bad total", the
                    // text is "a.B.check validation method failed - bad total"; a cause without a
                    // message uses its toString instead. The same text is logged and used as the
                    // message key.
                    StringBuilder errMsg = new StringBuilder(object.getClass().getName()).append(".")
                        .append(validationMethod.getName()).append(" validation method failed - ")
                        .append(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                    logger.error(errMsg.toString(), throwable);
                    messageList.add(Message.builder()
                            .severity(MessageSeverity.ERROR)
                            .key(new DynamicMessageKey(errMsg.toString()))
                            .build());
                }
            }
            catch (Exception e) {
                // Covers failures of the reflective call itself, such as an argument of the wrong
                // type, and reports them in the same format.
                StringBuilder errMsg = new StringBuilder(object.getClass().getName()).append(".")
                    .append(validationMethod.getName()).append(" validation method failed - ")
                    .append(e.getMessage() != null ? e.getMessage() : e.toString());
                logger.error(errMsg.toString(), e);
                messageList.add(Message.builder()
                        .severity(MessageSeverity.ERROR)
                        .key(new DynamicMessageKey(errMsg.toString()))
                        .build());
            }
            // Stop at the first validation method that throws
            break;
        }
            
        // Move the captured messages back to the main context; errors are also added to the result
        for (Message message : Messages.getMessages(temporaryMessageContext).getMessages()) {
            // Warnings and other non-error messages reach the caller only through the restored
            // context, not through the returned list.
            Messages.updateMessageContext(message, messageContextBeforeEntityValidation);
            if (message.getSeverity() == MessageSeverity.ERROR) {
                messageList.add(message);
            }
        }
            
        } finally {
        // Always revert to the message context in place when we first entered this method.
        Messages.setMessageContext(messageContextBeforeEntityValidation);
        }

        return messageList;
    }

    /**
     * Register annotation constraints for specific field types
     * 
     * @param configuration
     * @param constraintMapping
     * @param validationTargetConfig
     */
    private static void configureSpecificFieldTypeValidation(HibernateValidatorConfiguration configuration, ConstraintMapping constraintMapping, Multimap<Class<?>, TypeInformation> validationTargetConfig) {
        // Holds the class being loaded so the ClassNotFoundException handler can put it in the
        // message.
        Class<?> clazz = null;
        try {
            // Register validator for specific class fields only once per class
            Set<ClassInformation> clsInfoWithSpecificTypeFieldsSet = new HashSet<ClassInformation>();
            // keys() repeats a key once per value, so ValidDateTime is looked up twice; the set
            // keeps each class information only once. Each lookup passes every type mapped to that
            // annotation.
            for (Class<?> validationClass : validationTargetConfig.keys()) {
            	clsInfoWithSpecificTypeFieldsSet.addAll(Ta.getClassInformationManagerPojoImpl().getClassInformationWithSpecificTypeFields(validationTargetConfig.get(validationClass)));
            }
            for (ClassInformation ci : clsInfoWithSpecificTypeFieldsSet)
            {
                // A load failure is rethrown as ClassInformationException. Because this runs from
                // the static initializer, that exception makes the class fail to initialize.
                clazz = Class.forName(ci.getFullQualifiedClassName());
                TypeConstraintMappingContext <?> tcmc = constraintMapping.type(clazz);

                // keySet() gives each annotation once, and each annotation is attached to every
                // attribute whose type is among its mapped types. Example: a class with a
                // DATE_ONLY_TYPE field dueDate and an XML_TYPE field payload gets ValidDateTime on
                // dueDate and WellFormedXml on payload.
                for (Class<?> validationClass : validationTargetConfig.keySet()) {
                    for (AttributeInformation ai : ci.getTypedAttributeInformations(validationTargetConfig.get(validationClass).toArray(new TypeInformation[validationTargetConfig.get(validationClass).size()])))
                    {
                        // ElementType.FIELD places the constraint on the field, so Hibernate
                        // validates the field value rather than a getter.
                        PropertyConstraintMappingContext pcmc = tcmc.property(ai.getJavaCodeName(), ElementType.FIELD);
                        // The annotation is added with its default attributes, and the cast
                        // requires every key in the map to be an annotation type.
                        pcmc.constraint(new GenericConstraintDef<>((Class<? extends java.lang.annotation.Annotation>)validationClass));
                    }
                }
                configuration.addMapping(constraintMapping);
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new ClassInformationException(e, new LocalizedMessage("CLSINFO_GET_TYPE_CLASSNOTFOUND_ERROR", clazz));
        }
    }
}
