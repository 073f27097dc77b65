/*
 * Checks fields annotated WellFormedXml. A null value passes. An XmlObject is judged by the Xml it
 * wraps, and passes when it wraps none. Any other value is cast to Xml and asked whether it is
 * well formed.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.bo.annotation.WellFormedXml;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.kernel.XmlObject;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class WellFormedXmlConstraint implements ConstraintValidator<WellFormedXml, Object>
{
    @Override
    public void initialize(WellFormedXml xmlAnnotation)
    {
    }

    @Override
    public boolean isValid(Object theObj, ConstraintValidatorContext context)
    {
        if (theObj == null)
        {
            // We're not checking that the field is assigned - that's the job of a NotNull constraint
            return true;
        }

        // Testing the runtime class with isAssignableFrom matches subclasses too, the same as an
        // instanceof check.
        if (XmlObject.class.isAssignableFrom(theObj.getClass()))
        {
            Xml xml = ((XmlObject) theObj).getXml();
            if (xml == null)
            {
                // An XmlObject with no Xml is treated like a null field and left to other
                // constraints.
                return true;
            }
            else
            {
                return xml.isWellFormed();
            }
        }
        else
        {
            // A value that is neither an XmlObject nor an Xml makes this cast throw
            // ClassCastException.
            return ((Xml) theObj).isWellFormed();
        }
    }
}
