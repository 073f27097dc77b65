/*
 * Turns one chosen annotation on a class or on a field into a map from element name to element
 * value. The caller passes the annotation type's fully qualified name. readAnnotation tests that
 * name against a fixed chain of annotation types, fetches that annotation from the target by
 * reflection, and passes it to a private handler for its type. Each handler copies selected
 * elements into a new HashMap, so callers get a fresh map on every call and no state is kept
 * between calls. A single shared instance is handed out by getInstance.
 */
package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.Aggregation;
import com.brivelio.ta.bo.annotation.AllowInverseMutation;
import com.brivelio.ta.bo.annotation.Caption;
import com.brivelio.ta.bo.annotation.Entity;
import com.brivelio.ta.bo.annotation.FKInverseName;
import com.brivelio.ta.bo.annotation.FKShortName;
import com.brivelio.ta.bo.annotation.ManyToMany;
import com.brivelio.ta.bo.annotation.ManyToOne;
import com.brivelio.ta.bo.annotation.MetaData;
import com.brivelio.ta.bo.annotation.OneToMany;
import com.brivelio.ta.bo.annotation.OneToOne;
import com.brivelio.ta.bo.annotation.Partitioned;
import com.brivelio.ta.bo.annotation.PrivateData;
import com.brivelio.ta.bo.annotation.Published;
import com.brivelio.ta.bo.annotation.Table;
import com.brivelio.ta.bo.annotation.Transient;
import com.brivelio.ta.bo.annotation.UniDirectional;
import com.brivelio.ta.bo.annotation.UseDeprecatedNamingStrategy;
import com.brivelio.ta.validation.constraints.Mandatory;
import com.brivelio.ta.validation.constraints.PercentageDigits;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

/**
 * Holds no per-call data, so one instance can serve every lookup; the two readAnnotation overloads
 * differ only in whether they read from a Class or a Field.
 */
public class AnnotationHandler {

    /**
     * Starts null and is filled on the first getInstance call; later calls return that same
     * object.
     */
    private static AnnotationHandler annotationHandler = null;

    /**
     * Creates the instance lazily on the first call, so nothing is built until an annotation is
     * first read.
     */
    public static AnnotationHandler getInstance(){

        if (annotationHandler == null){
            annotationHandler = new AnnotationHandler();
        }
        return annotationHandler;
    }

    /**
     * Reads annotations applied to a class
     *
     * @param annotationName fully qualified name of the annotation type
     * @param classObject class carrying the annotation
     * @return the annotation's elements by name, or null for marker annotations and unknown names
     */
    public Map<String, Object> readAnnotation(String annotationName, Class<?> classObject){

        // Stays null when the name matches a branch with an empty body, or matches no branch at
        // all.
        Map<String, Object> annotationElements = null;

        // Names are compared with Class.getName, so callers must pass the full binary name such as
        // "com.brivelio.ta.bo.annotation.Entity"; the simple name "Entity" matches nothing and
        // yields null. A null annotationName throws NullPointerException here. Each type name is
        // distinct, so at most one branch runs.
        if (annotationName.equals(Entity.class.getName())){

        }
        else if (annotationName.equals(Table.class.getName())){
            // The class must carry the annotation: getAnnotation returns null otherwise, and the
            // handler's first element access then throws NullPointerException. Class.getAnnotation
            // also finds an annotation inherited from a superclass when its type is marked
            // @Inherited.
            Table tableAnnotation = classObject.getAnnotation(Table.class);
            annotationElements = handleTableAnnotation(tableAnnotation);
        }
        else if (annotationName.equals(Partitioned.class.getName())){

        }
        else if (annotationName.equals(FKShortName.class.getName())){
            // Same precondition as above: FKShortName must be present on the class, or the handler
            // fails on null.
            FKShortName fkShortNameAnnotation = classObject.getAnnotation(FKShortName.class);
            annotationElements = handleFKShortNameAnnotation(fkShortNameAnnotation);
        }
        else if (annotationName.equals(MetaData.class.getName())){

        }
        else if (annotationName.equals(Published.class.getName())){

        }
        else if (annotationName.equals(UseDeprecatedNamingStrategy.class.getName())){

        }
        else if (annotationName.equals(ManyToMany.class.getName())){
            // The three relationship types that take mappedBy (ManyToMany, OneToOne, OneToMany)
            // share key names, so a caller can read "mappedBy" and "otherSideEntity" the same way
            // for each.
            ManyToMany manyToManyAnnotation = classObject.getAnnotation(ManyToMany.class);
            annotationElements = handleManyToManyAnnotation(manyToManyAnnotation);
        }
        else if (annotationName.equals(ManyToOne.class.getName())){
            // ManyToOne yields only "otherSideEntity"; a get("mappedBy") on its map returns null.
            ManyToOne manyToOneAnnotation = classObject.getAnnotation(ManyToOne.class);
            annotationElements = handleManyToOneAnnotation(manyToOneAnnotation);
        }
        else if (annotationName.equals(OneToOne.class.getName())){
            OneToOne oneToOneAnnotation = classObject.getAnnotation(OneToOne.class);
            annotationElements = handleOneToOneAnnotation(oneToOneAnnotation);
        }
        else if (annotationName.equals(OneToMany.class.getName())){
            OneToMany oneToManyAnnotation = classObject.getAnnotation(OneToMany.class);
            annotationElements = handleOneToManyAnnotation(oneToManyAnnotation);
        }
        else if (annotationName.equals(Transient.class.getName())){

        }
        else if (annotationName.equals(Mandatory.class.getName())){
            // Mandatory is looked up on the class here; its map holds just the message text.
            Mandatory mandatoryAnnotation = classObject.getAnnotation(Mandatory.class);
            annotationElements = handleMandatoryAnnotation(mandatoryAnnotation);
        }
        else if (annotationName.equals(Aggregation.class.getName())){

        }
        else if (annotationName.equals(Size.class.getName())){
            // Size yields Integer values for "min" and "max", unlike Max and Min below, which
            // yield Long.
            Size sizeAnnotation = classObject.getAnnotation(Size.class);
            annotationElements = handleSizeAnnotation(sizeAnnotation);
        }
        else if (annotationName.equals(Digits.class.getName())){
            Digits digitsAnnotation = classObject.getAnnotation(Digits.class);
            annotationElements = handleDigitsAnnotation(digitsAnnotation);
        }
        else if (annotationName.equals(PercentageDigits.class.getName())){
            // PercentageDigits produces the same three keys as Digits, so callers can handle both
            // the same way.
            PercentageDigits percentageDigitsAnnotation = classObject.getAnnotation(PercentageDigits.class);
            annotationElements = handlePercentageDigitsAnnotation(percentageDigitsAnnotation);
        }
        else if (annotationName.equals(FKInverseName.class.getName())){
            FKInverseName fkInverseNameAnnotation = classObject.getAnnotation(FKInverseName.class);
            annotationElements = handleFKInverseNameAnnotation(fkInverseNameAnnotation);
        }
        else if (annotationName.equals(AllowInverseMutation.class.getName())){

        }
        else if (annotationName.equals(UniDirectional.class.getName())){

        }
        else if (annotationName.equals(PrivateData.class.getName())){

        }
        else if (annotationName.equals(Caption.class.getName())){
            // Caption yields "displayName" and "description" rather than "value".
            Caption captionAnnotation = classObject.getAnnotation(Caption.class);
            annotationElements = handleCaptionAnnotation(captionAnnotation);
        }
        else if (annotationName.equals(Max.class.getName())){
            // Max and Min put a Long under "value", so casting it to Integer throws
            // ClassCastException.
            Max maxAnnotation = classObject.getAnnotation(Max.class);
            annotationElements = handleMaxAnnotation(maxAnnotation);
        }
        else if (annotationName.equals(Min.class.getName())){
            Min minAnnotation = classObject.getAnnotation(Min.class);
            annotationElements = handleMinAnnotation(minAnnotation);
        }
        else if (annotationName.equals(DecimalMax.class.getName())){
            // DecimalMax and DecimalMin keep "value" as the annotation's String, for example
            // "99.5", without parsing it.
            DecimalMax decimalMaxAnnotation = classObject.getAnnotation(DecimalMax.class);
            annotationElements = handleDecimalMaxAnnotation(decimalMaxAnnotation);
        }
        else if (annotationName.equals(DecimalMin.class.getName())){
            DecimalMin decimalMinAnnotation = classObject.getAnnotation(DecimalMin.class);
            annotationElements = handleDecimalMinAnnotation(decimalMinAnnotation);
        }

        // Returns a new map on each call, so changes by the caller do not affect later results.
        return annotationElements;
    }

    /**
     * Reads annotations applied to a field
     *
     * @param annotationName fully qualified name of the annotation type
     * @param field field carrying the annotation
     * @return the annotation's elements by name, or null for marker annotations and unknown names
     */
    public Map<String, Object> readAnnotation(String annotationName, Field field){

        // Mirrors the class overload branch for branch; a type added to or removed from one chain
        // needs the same change in the other to keep class and field results alike.
        Map<String, Object> annotationElements = null;

        // As in the class overload, the full binary name of the type is required and a null name
        // throws NullPointerException.
        if (annotationName.equals(Entity.class.getName())){

        }
        else if (annotationName.equals(Table.class.getName())){
            // Field.getAnnotation reads only annotations declared on this field, and returns null
            // when Table is absent, which the handler does not guard against.
            Table tableAnnotation = field.getAnnotation(Table.class);
            annotationElements = handleTableAnnotation(tableAnnotation);
        }
        else if (annotationName.equals(Partitioned.class.getName())){

        }
        else if (annotationName.equals(FKShortName.class.getName())){
            // The field must carry FKShortName, or the handler dereferences null.
            FKShortName fkShortNameAnnotation = field.getAnnotation(FKShortName.class);
            annotationElements = handleFKShortNameAnnotation(fkShortNameAnnotation);
        }
        else if (annotationName.equals(MetaData.class.getName())){

        }
        else if (annotationName.equals(Published.class.getName())){

        }
        else if (annotationName.equals(UseDeprecatedNamingStrategy.class.getName())){

        }
        else if (annotationName.equals(ManyToMany.class.getName())){
            // The relationship branches read the field's own annotation; the maps have the same
            // keys as in the class overload.
            ManyToMany manyToManyAnnotation = field.getAnnotation(ManyToMany.class);
            annotationElements = handleManyToManyAnnotation(manyToManyAnnotation);
        }
        else if (annotationName.equals(ManyToOne.class.getName())){
            ManyToOne manyToOneAnnotation = field.getAnnotation(ManyToOne.class);
            annotationElements = handleManyToOneAnnotation(manyToOneAnnotation);
        }
        else if (annotationName.equals(OneToOne.class.getName())){
            OneToOne oneToOneAnnotation = field.getAnnotation(OneToOne.class);
            annotationElements = handleOneToOneAnnotation(oneToOneAnnotation);
        }
        else if (annotationName.equals(OneToMany.class.getName())){
            OneToMany oneToManyAnnotation = field.getAnnotation(OneToMany.class);
            annotationElements = handleOneToManyAnnotation(oneToManyAnnotation);
        }
        else if (annotationName.equals(Transient.class.getName())){

        }
        else if (annotationName.equals(Mandatory.class.getName())){
            // Returns a map holding only "message" when the field carries Mandatory.
            Mandatory mandatoryAnnotation = field.getAnnotation(Mandatory.class);
            annotationElements = handleMandatoryAnnotation(mandatoryAnnotation);
        }
        else if (annotationName.equals(Aggregation.class.getName())){

        }
        else if (annotationName.equals(Size.class.getName())){
            // For a field annotated @Size(max = 40), the map becomes max=40, min=0 and the default
            // message template, since min defaults to 0 in Bean Validation.
            Size sizeAnnotation = field.getAnnotation(Size.class);
            annotationElements = handleSizeAnnotation(sizeAnnotation);
        }
        else if (annotationName.equals(Digits.class.getName())){
            // Digits has no defaults for integer or fraction, so both keys always hold the values
            // written on the field.
            Digits digitsAnnotation = field.getAnnotation(Digits.class);
            annotationElements = handleDigitsAnnotation(digitsAnnotation);
        }
        else if (annotationName.equals(PercentageDigits.class.getName())){
            // Same key layout as Digits: "fraction", "integer" and "message".
            PercentageDigits percentageDigitsAnnotation = field.getAnnotation(PercentageDigits.class);
            annotationElements = handlePercentageDigitsAnnotation(percentageDigitsAnnotation);
        }
        else if (annotationName.equals(FKInverseName.class.getName())){
            // FKInverseName yields a single "value" entry, like FKShortName and Table.
            FKInverseName fkInverseNameAnnotation = field.getAnnotation(FKInverseName.class);
            annotationElements = handleFKInverseNameAnnotation(fkInverseNameAnnotation);
        }
        else if (annotationName.equals(AllowInverseMutation.class.getName())){

        }
        else if (annotationName.equals(UniDirectional.class.getName())){

        }
        else if (annotationName.equals(PrivateData.class.getName())){

        }
        else if (annotationName.equals(Caption.class.getName())){
            // Caption yields "displayName" and "description".
            Caption captionAnnotation = field.getAnnotation(Caption.class);
            annotationElements = handleCaptionAnnotation(captionAnnotation);
        }
        else if (annotationName.equals(Max.class.getName())){
            // @Max(100) on a field gives value=100L, boxed as Long, plus the message.
            Max maxAnnotation = field.getAnnotation(Max.class);
            annotationElements = handleMaxAnnotation(maxAnnotation);
        }
        else if (annotationName.equals(Min.class.getName())){
            Min minAnnotation = field.getAnnotation(Min.class);
            annotationElements = handleMinAnnotation(minAnnotation);
        }
        else if (annotationName.equals(DecimalMax.class.getName())){
            // The decimal bound stays a String in the map, for example "0.01" under "value".
            DecimalMax decimalMaxAnnotation = field.getAnnotation(DecimalMax.class);
            annotationElements = handleDecimalMaxAnnotation(decimalMaxAnnotation);
        }
        else if (annotationName.equals(DecimalMin.class.getName())){
            DecimalMin decimalMinAnnotation = field.getAnnotation(DecimalMin.class);
            annotationElements = handleDecimalMinAnnotation(decimalMinAnnotation);
        }

        // Null for empty-bodied branches and unmatched names; otherwise a new map built by one
        // handler.
        return annotationElements;
    }

    /**
     * Each handler needs a non-null annotation and builds a new map; Table gives a single "value"
     * entry.
     */
    private Map<String, Object> handleTableAnnotation(Table tableAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        // Throws NullPointerException when the target lacks Table, because the caller passes
        // whatever getAnnotation returned.
        String value = tableAnnotation.value();
        annotationElements.put("value", value);

        return annotationElements;
    }

    /**
     * Copies FKShortName's value under the key "value", the same key Table and FKInverseName use.
     */
    private Map<String, Object> handleFKShortNameAnnotation(FKShortName fkShortNameAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String value = fkShortNameAnnotation.value();
        annotationElements.put("value", value);

        return annotationElements;
    }

    /**
     * Puts both "mappedBy" and "otherSideEntity" in the map, as the OneToOne and OneToMany
     * handlers do.
     */
    private Map<String, Object> handleManyToManyAnnotation(ManyToMany manyToManyAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String mappedBy = manyToManyAnnotation.mappedBy();
        annotationElements.put("mappedBy", mappedBy);

        String otherSideEntity = manyToManyAnnotation.otherSideEntity();
        annotationElements.put("otherSideEntity", otherSideEntity);

        return annotationElements;
    }

    /**
     * Only "otherSideEntity" is copied, so this map has one entry where the other relationship
     * maps have two.
     */
    private Map<String, Object> handleManyToOneAnnotation(ManyToOne manyToOneAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String otherSideEntity = manyToOneAnnotation.otherSideEntity();
        annotationElements.put("otherSideEntity", otherSideEntity);

        return annotationElements;
    }

    private Map<String, Object> handleOneToOneAnnotation(OneToOne oneToOneAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String mappedBy = oneToOneAnnotation.mappedBy();
        annotationElements.put("mappedBy", mappedBy);

        String otherSideEntity = oneToOneAnnotation.otherSideEntity();
        annotationElements.put("otherSideEntity", otherSideEntity);

        return annotationElements;
    }

    private Map<String, Object> handleOneToManyAnnotation(OneToMany oneToManyAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String mappedBy = oneToManyAnnotation.mappedBy();
        annotationElements.put("mappedBy", mappedBy);

        String otherSideEntity = oneToManyAnnotation.otherSideEntity();
        annotationElements.put("otherSideEntity", otherSideEntity);

        return annotationElements;
    }

    /**
     * Copies only the message text under "message".
     */
    private Map<String, Object> handleMandatoryAnnotation(Mandatory mandatoryAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String message = mandatoryAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Puts "max", "min" and "message" in the map; the two ints are autoboxed to Integer.
     */
    private Map<String, Object> handleSizeAnnotation(Size sizeAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        // With no max given, Bean Validation's default of Integer.MAX_VALUE lands in the map.
        int max = sizeAnnotation.max();
        annotationElements.put("max", max);

        int min = sizeAnnotation.min();
        annotationElements.put("min", min);

        String message = sizeAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Puts "fraction", "integer" and "message" in the map; the two ints are boxed to Integer.
     */
    private Map<String, Object> handleDigitsAnnotation(Digits digitsAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        int fraction = digitsAnnotation.fraction();
        annotationElements.put("fraction", fraction);

        int integer = digitsAnnotation.integer();
        annotationElements.put("integer", integer);

        String message = digitsAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Reads the same three elements as handleDigitsAnnotation, so both maps look the same to a
     * caller.
     */
    private Map<String, Object> handlePercentageDigitsAnnotation(PercentageDigits percentageDigitsAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        int fraction = percentageDigitsAnnotation.fraction();
        annotationElements.put("fraction", fraction);

        int integer = percentageDigitsAnnotation.integer();
        annotationElements.put("integer", integer);

        String message = percentageDigitsAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Copies FKInverseName's value under "value".
     */
    private Map<String, Object> handleFKInverseNameAnnotation(FKInverseName fkInverseNameAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String value = fkInverseNameAnnotation.value();
        annotationElements.put("value", value);

        return annotationElements;
    }

    /**
     * The two Caption strings go under their own element names, not under "value".
     */
    private Map<String, Object> handleCaptionAnnotation(Caption captionAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String displayName = captionAnnotation.displayName();
        annotationElements.put("displayName", displayName);

        String description = captionAnnotation.description();
        annotationElements.put("description", description);

        return annotationElements;
    }

    /**
     * The long value is boxed to Long, so callers must read it as Long or Number.
     */
    private Map<String, Object> handleMaxAnnotation(Max maxAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        long value = maxAnnotation.value();
        annotationElements.put("value", value);

        String message = maxAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Same layout as handleMaxAnnotation: a Long "value" and a "message".
     */
    private Map<String, Object> handleMinAnnotation(Min minAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        long value = minAnnotation.value();
        annotationElements.put("value", value);

        String message = minAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Keeps "value" as the declared decimal string; any numeric parsing is left to the caller.
     */
    private Map<String, Object> handleDecimalMaxAnnotation(DecimalMax decimalMaxAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String value = decimalMaxAnnotation.value();
        annotationElements.put("value", value);

        String message = decimalMaxAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }

    /**
     * Mirrors handleDecimalMaxAnnotation: a String "value" and a "message".
     */
    private Map<String, Object> handleDecimalMinAnnotation(DecimalMin decimalMinAnnotation) {

        Map<String, Object> annotationElements = new HashMap<String, Object>();

        String value = decimalMinAnnotation.value();
        annotationElements.put("value", value);

        String message = decimalMinAnnotation.message();
        annotationElements.put("message", message);

        return annotationElements;
    }
}
