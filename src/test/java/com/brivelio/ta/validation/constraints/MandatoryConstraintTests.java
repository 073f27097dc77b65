/*
 * Unit tests for MandatoryConstraint, run once per value type with the annotation's
 * checkDefaultValue flag stubbed to true and then again with it stubbed to false. Each test builds
 * a fresh constraint and initializes it with one of two Mockito mocks of Mandatory. It then calls
 * isValid with a default-style value, a populated value and, for the numeric and character
 * wrappers, null. With the flag true the expected verdicts are false, true, false; with it false
 * they are true, true, false, so only the verdict on the default value changes between the two
 * halves.
 */
package com.brivelio.ta.validation.constraints;

import com.brivelio.ta.bo.Attribute;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.Xml;
import com.brivelio.ta.types.TaBlobImpl;
import com.brivelio.ta.util.DateOnly;
import com.brivelio.ta.util.DateTime;

import java.math.BigDecimal;
import java.sql.Blob;
import java.util.Date;

import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * No constraint instance is shared between tests; the only fields are the two annotation mocks,
 * and those are rebuilt before every test method.
 */
public class MandatoryConstraintTests
{ 

    /**
     * Mock whose checkDefaultValue is stubbed to return true; any annotation member that is not
     * stubbed returns Mockito's default answer, such as false, zero or null.
     */
    @Mock
    private Mandatory annotationWithValidateDefaultValueSetToTrue;
    
    /**
     * Mock whose checkDefaultValue is stubbed to return false; the second half of the tests uses
     * it to show default values being accepted.
     */
    @Mock
    private Mandatory annotationWithValidateDefaultValueSetToFalse;
    
    /**
     * TestNG runs this before each test method, so every test starts with newly created mocks and
     * fresh stubbing and no test sees another's interactions.
     */
    @BeforeMethod
    public void beforeEachMethod()
    {
       // initMocks has to run first: until it does, both @Mock fields are still null and the when
       // calls below would throw a NullPointerException.
       MockitoAnnotations.initMocks(this); 
       Mockito.when(annotationWithValidateDefaultValueSetToTrue.checkDefaultValue()).thenReturn(true);
       Mockito.when(annotationWithValidateDefaultValueSetToFalse.checkDefaultValue()).thenReturn(false); 
    }
    
    /**
     * Byte with the flag on: the Attribute default must fail, a byte of 1 must pass, and null must
     * fail. The same three-way pattern is repeated for each numeric and character wrapper below.
     */
    @Test
    public void test_Byte_with_ValidateDefaultValues_set_to_true()
    {
        Byte defaultValue = Attribute.BYTE_DEFAULT;
        Byte notEmptyValue = new Byte((byte) 1);
        Byte nullValue = null;
                
        
         // A new constraint per test means the annotation stored by initialize in one test cannot
         // affect another; initialize must come before any isValid call.
         MandatoryConstraint constraint = new MandatoryConstraint();
         constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
         // Every call passes null as the ConstraintValidatorContext, so these expectations hold
         // only if isValid does not use the context for these inputs.
         boolean validateEmptyValue = constraint.isValid(defaultValue, null);
         boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         boolean validateNullValue = constraint.isValid(nullValue, null);
         
         // TestNG's assertEquals takes the actual value first and the expected value second, which
         // is the order used in every assertion here.
         Assert.assertEquals(validateEmptyValue, false);
         Assert.assertEquals(validatePopulatedValue, true);
         // Null fails even though it is a different case from the default value, so a missing
         // value is rejected in its own right.
         Assert.assertEquals(validateNullValue, false);
    }
    
    /**
     * Integer with the flag on: Attribute.INTEGER_DEFAULT fails, the value 1 passes, and null
     * fails.
     */
    @Test
    public void test_Integer_with_ValidateDefaultValues_set_to_true()
    {
      Integer defaultValue = Attribute.INTEGER_DEFAULT;
      Integer notEmptyValue = new Integer(1);
      Integer nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, false);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Short with the flag on; the populated value is a short cast from 1, and the default comes
     * from Attribute.SHORT_DEFAULT.
     */
    @Test
    public void test_Short_with_ValidateDefaultValues_set_to_true()
    {
      Short defaultValue = Attribute.SHORT_DEFAULT;
      Short notEmptyValue = new Short((short) 1);
      Short nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, false);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false);         
    }
    
    /**
     * Long with the flag on; new Long(1) widens the int literal to the long value 1, which is
     * expected to pass.
     */
    @Test
    public void test_Long_with_ValidateDefaultValues_set_to_true()
    {
      Long defaultValue = Attribute.LONG_DEFAULT;
      Long notEmptyValue = new Long(1);
      Long nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, false);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false);           
    }
    
    /**
     * Float with the flag on; new Float(1) holds 1.0f, which must be judged populated, while
     * Attribute.FLOAT_DEFAULT must not be.
     */
    @Test
    public void test_Float_with_ValidateDefaultValues_set_to_true()
    {
       Float defaultValue = Attribute.FLOAT_DEFAULT;
       Float notEmptyValue = new Float(1);
       Float nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Double with the flag on; new Double(1) holds 1.0, expected to pass, and null is expected to
     * fail as for the other wrappers.
     */
    @Test
    public void test_Double_with_ValidateDefaultValues_set_to_true()
    {
       Double defaultValue = Attribute.DOUBLE_DEFAULT;
       Double notEmptyValue = new Double(1);
       Double nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Character with the flag on; (char) 1 is the character whose code is 1, not the digit
     * character '1', and the test expects it to count as populated.
     */
    @Test
    public void test_Character_with_ValidateDefaultValues_set_to_true()
    {
       Character defaultValue = Attribute.CHARACTER_DEFAULT;
       Character notEmptyValue = new Character((char) 1);
       Character nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * String with the flag on: the empty string is the value expected to fail, not an Attribute
     * constant, and unlike the wrapper tests no null case is checked.
     */
    @Test
    public void test_String_with_ValidateDefaultValues_set_to_true()
    {
       String defaultValue = "";
       String notEmptyValue = "populated";
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Boolean with the flag on: besides the default, an explicitly built false is also expected to
     * fail, and only true passes.
     */
    @Test
    public void test_Boolean_with_ValidateDefaultValues_set_to_true()
    {
       Boolean defaultValue = Attribute.BOOLEAN_DEFAULT;
       Boolean notEmptyValueFalse = new Boolean(false);
       Boolean notEmptyValueTrue = new Boolean(true);
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       // new Boolean(false) is a separate object from the cached Boolean.FALSE, so its rejection
       // cannot come from a reference-identity comparison with that cached instance.
       boolean validatePopulatedValueFalse = constraint.isValid(notEmptyValueFalse, null); 
       boolean validatePopulatedValueTrue = constraint.isValid(notEmptyValueTrue, null);
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValueFalse, false);
       Assert.assertEquals(validatePopulatedValueTrue, true);  
    }
    
    /**
     * DateTime with the flag on; the populated value takes the current clock time from new Date(),
     * so it relies on the run time not matching DATETIME_DEFAULT.
     */
    @Test
    public void test_DateTime_with_ValidateDefaultValues_set_to_true()
    {
       DateTime defaultValue = Attribute.DATETIME_DEFAULT;
       DateTime notEmptyValue = new DateTime(new Date());
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);  
    }
    
    /**
     * Money with the flag on; the populated value is built from the string "1.0", and
     * Attribute.MONEY_DEFAULT is the one expected to fail.
     */
    @Test
    public void test_Money_with_ValidateDefaultValues_set_to_true()
    {
       Money defaultValue = Attribute.MONEY_DEFAULT;
       Money notEmptyValue = new Money("1.0");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);   
    }
    
    /**
     * BigDecimal with the flag on; new BigDecimal("1.0") has unscaled value 10 and scale 1, and is
     * expected to pass.
     */
    @Test
    public void test_BigDecimal_with_ValidateDefaultValues_set_to_true()
    {
       BigDecimal defaultValue = Attribute.BIGDECIMAL_DEFAULT;
       BigDecimal notEmptyValue = new BigDecimal("1.0");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Blob with the flag on; the populated Blob wraps a one-element byte array whose only byte is
     * zero by Java's array initialization, yet it is still expected to pass.
     */
    @Test
    public void test_Blob_with_ValidateDefaultValues_set_to_true()
    {
       Blob defaultValue = Attribute.BLOB_DEFAULT;
       Blob notEmptyValue = new TaBlobImpl(new byte[1]);
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Xml with the flag on; the populated value is the text of a single empty element, which must
     * pass, while Attribute.XML_DEFAULT must fail.
     */
    @Test
    public void test_Xml_with_ValidateDefaultValues_set_to_true()
    {
       Xml defaultValue = Attribute.XML_DEFAULT;
       Xml notEmptyValue = new Xml("<x></x>");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * DateOnly with the flag on; the default here comes from DateOnly.getLowDate() rather than an
     * Attribute constant, and today's date from new Date() is the populated value.
     */
    @Test
    public void test_DateOnly_with_ValidateDefaultValues_set_to_true()
    {
       DateOnly defaultValue = DateOnly.getLowDate();
       DateOnly notEmptyValue = new DateOnly(new Date());
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToTrue);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, false);
       Assert.assertEquals(validatePopulatedValue, true);  
    }
    
    /**
     * Byte with the flag off: the default now passes because default checking is disabled, the
     * populated value still passes, and null still fails.
     */
    @Test
    public void test_Byte_with_ValidateDefaultValues_set_to_false()
    {
        Byte defaultValue = Attribute.BYTE_DEFAULT;
        Byte notEmptyValue = new Byte((byte) 1);
        Byte nullValue = null;
                
        
         MandatoryConstraint constraint = new MandatoryConstraint();
         constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
         boolean validateEmptyValue = constraint.isValid(defaultValue, null);
         boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         boolean validateNullValue = constraint.isValid(nullValue, null);
         
         Assert.assertEquals(validateEmptyValue, true);
         Assert.assertEquals(validatePopulatedValue, true);
         // Null fails here as well, so across both halves null is rejected for every wrapper
         // tested, whatever checkDefaultValue returns.
         Assert.assertEquals(validateNullValue, false);
    }
    
    /**
     * Integer with the flag off; only the first assertion differs from the flag-on test, with the
     * default now expected to pass.
     */
    @Test
    public void test_Integer_with_ValidateDefaultValues_set_to_false()
    {
      Integer defaultValue = Attribute.INTEGER_DEFAULT;
      Integer notEmptyValue = new Integer(1);
      Integer nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, true);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Short with the flag off; the default passes, 1 passes, null fails.
     */
    @Test
    public void test_Short_with_ValidateDefaultValues_set_to_false()
    {
      Short defaultValue = Attribute.SHORT_DEFAULT;
      Short notEmptyValue = new Short((short) 1);
      Short nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, true);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false);         
    }
    
    /**
     * Long with the flag off; the default passes, 1 passes, null fails.
     */
    @Test
    public void test_Long_with_ValidateDefaultValues_set_to_false()
    {
      Long defaultValue = Attribute.LONG_DEFAULT;
      Long notEmptyValue = new Long(1);
      Long nullValue = null;
                
        
      MandatoryConstraint constraint = new MandatoryConstraint();
      constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
      boolean validateEmptyValue = constraint.isValid(defaultValue, null);
      boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
      boolean validateNullValue = constraint.isValid(nullValue, null);
         
      Assert.assertEquals(validateEmptyValue, true);
      Assert.assertEquals(validatePopulatedValue, true);
      Assert.assertEquals(validateNullValue, false);           
    }
    
    /**
     * Float with the flag off; Attribute.FLOAT_DEFAULT now passes, and null is still rejected.
     */
    @Test
    public void test_Float_with_ValidateDefaultValues_set_to_false()
    {
       Float defaultValue = Attribute.FLOAT_DEFAULT;
       Float notEmptyValue = new Float(1);
       Float nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Double with the flag off; Attribute.DOUBLE_DEFAULT now passes, and null is still rejected.
     */
    @Test
    public void test_Double_with_ValidateDefaultValues_set_to_false()
    {
       Double defaultValue = Attribute.DOUBLE_DEFAULT;
       Double notEmptyValue = new Double(1);
       Double nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * Character with the flag off; both the default and (char) 1 pass, while null fails.
     */
    @Test
    public void test_Character_with_ValidateDefaultValues_set_to_false()
    {
       Character defaultValue = Attribute.CHARACTER_DEFAULT;
       Character notEmptyValue = new Character((char) 1);
       Character nullValue = null;
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
       boolean validateNullValue = constraint.isValid(nullValue, null);
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);
       Assert.assertEquals(validateNullValue, false); 
    }
    
    /**
     * String with the flag off: the test expects the empty string to pass, so with default
     * checking off an empty String is not treated as missing.
     */
    @Test
    public void test_String_with_ValidateDefaultValues_set_to_false()
    {
       String defaultValue = "";
       String notEmptyValue = "populated";
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Boolean with the flag off: both false values pass, including the explicit new Boolean(false)
     * that failed with the flag on, and true passes as before.
     */
    @Test
    public void test_Boolean_with_ValidateDefaultValues_set_to_false()
    {
       Boolean defaultValue = Attribute.BOOLEAN_DEFAULT;
       Boolean notEmptyValueFalse = new Boolean(false);
       Boolean notEmptyValueTrue = new Boolean(true);
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValueFalse = constraint.isValid(notEmptyValueFalse, null); 
       boolean validatePopulatedValueTrue = constraint.isValid(notEmptyValueTrue, null);
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValueFalse, true);
       Assert.assertEquals(validatePopulatedValueTrue, true);
    }
    
    /**
     * DateTime with the flag off; DATETIME_DEFAULT now passes along with the current time.
     */
    @Test
    public void test_DateTime_with_ValidateDefaultValues_set_to_false()
    {
       DateTime defaultValue = Attribute.DATETIME_DEFAULT;
       DateTime notEmptyValue = new DateTime(new Date());
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);  
    }
    
    /**
     * Money with the flag off; Attribute.MONEY_DEFAULT and the amount built from "1.0" are both
     * expected to pass.
     */
    @Test
    public void test_Money_with_ValidateDefaultValues_set_to_false()
    {
       Money defaultValue = Attribute.MONEY_DEFAULT;
       Money notEmptyValue = new Money("1.0");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);   
    }
    
    /**
     * BigDecimal with the flag off; both the default and 1.0 pass.
     */
    @Test
    public void test_BigDecimal_with_ValidateDefaultValues_set_to_false()
    {
       BigDecimal defaultValue = Attribute.BIGDECIMAL_DEFAULT;
       BigDecimal notEmptyValue = new BigDecimal("1.0");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Blob with the flag off; both the default Blob and the one-byte Blob pass.
     */
    @Test
    public void test_Blob_with_ValidateDefaultValues_set_to_false()
    {
       Blob defaultValue = Attribute.BLOB_DEFAULT;
       Blob notEmptyValue = new TaBlobImpl(new byte[1]);
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * Xml with the flag off; both the default Xml and the single-element text pass.
     */
    @Test
    public void test_Xml_with_ValidateDefaultValues_set_to_false()
    {
       Xml defaultValue = Attribute.XML_DEFAULT;
       Xml notEmptyValue = new Xml("<x></x>");
                
        
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true); 
    }
    
    /**
     * DateOnly with the flag off; the low date from getLowDate() now passes, as does today's date.
     */
    @Test
    public void test_DateOnly_with_ValidateDefaultValues_set_to_false()
    {
       DateOnly defaultValue = DateOnly.getLowDate();
       DateOnly notEmptyValue = new DateOnly(new Date());
                
       MandatoryConstraint constraint = new MandatoryConstraint();
       constraint.initialize(annotationWithValidateDefaultValueSetToFalse);
         
       boolean validateEmptyValue = constraint.isValid(defaultValue, null);
       boolean validatePopulatedValue = constraint.isValid(notEmptyValue, null); 
         
       Assert.assertEquals(validateEmptyValue, true);
       Assert.assertEquals(validatePopulatedValue, true);  
    }
}
