/*
 * Converts money values between the kernel Money and the castor Money XML type. Packing maps the
 * currency through the TypeMapping's enum marshaller and copies the amount into a castor Money,
 * which packMoney then serialises with convertToXML. Unpacking parses XML into the castor type,
 * then rebuilds a kernel Money from the currency's full id or, failing that, its instance name.
 * Each public method catches any exception and rethrows it as a ServiceException carrying the
 * MW_ERROR_PACKING message and the input.
 */
package com.brivelio.ta.services.xml.marshall;

import com.brivelio.ta.enums.CurrencyType;
import com.brivelio.ta.kernel.EnumCache;
import com.brivelio.ta.kernel.Money;
import com.brivelio.ta.kernel.TaEnum;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.xml.TypeMapping;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.xmlTypes.castor.CurrencyEnum;

import org.apache.log4j.Logger;

public class MoneyMarshaller {
    
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(MoneyMarshaller.class.getName()));
    /**
     * Supplies both the XML conversion and the enum marshaller used by every pack method and by
     * XML unpacking; it is stored as given, so a null mapping makes those calls fail with a
     * ServiceException.
     */
    TypeMapping xmlTypeMapping;


    public MoneyMarshaller(TypeMapping typeMapping) {
        this.xmlTypeMapping = typeMapping;
    }
    


    /**
     * Packs the given money as XML with an empty root element identifier.
     * @param money
     * @return XML String
     * @throws ServiceException
     */
    public String packMoney(Money money) throws ServiceException {
        return packMoney(money, "");
    }

    /**
     * Packs the given money as XML under the given root element.
     * @param money
     * @param xmlRootElem
     * @return XML String
     * @throws ServiceException
     */
    public String packMoney(Money money, String xmlRootElem) throws ServiceException {

        if (logger.isInfoEnabled())  {
            logger.info(">> packMoney(money = "+money+", xmlRootElem =" + xmlRootElem + ")");
        }

        try {
            // A ServiceException thrown by packMoneyasHelper is caught below and wrapped a second
            // time, so the original cause sits two levels deep.
            com.brivelio.ta.xmlTypes.castor.Money monHelper = packMoneyasHelper(money);

            return xmlTypeMapping.convertToXML(monHelper, xmlRootElem);
        }
        catch (Exception e) {
            logger.error("<> packMoney() " + money, e);
            throw new ServiceException(e, new LocalizedMessage("MW_ERROR_PACKING", money));
        }
    }

    

    public com.brivelio.ta.xmlTypes.castor.Money packMoneyasHelper(Money money) throws ServiceException {

        if (logger.isInfoEnabled())  {
            logger.info(">> packMoneyasHelper(money = "+money+")");
        }

        try {
            
            // A null money or a result that is not a CurrencyEnum raises an exception here, which
            // the catch turns into a ServiceException.
            CurrencyEnum cenum = (CurrencyEnum) xmlTypeMapping.getEnumMarshaller().packSpecificEnum(money.getCurrency(), CurrencyEnum.class,false);
             
            //return a money object
            com.brivelio.ta.xmlTypes.castor.Money monHelper = new com.brivelio.ta.xmlTypes.castor.Money();
            monHelper.setCurrency(cenum);
            // The amount is copied unchanged, with no rounding or scale adjustment.
            monHelper.setAmount(money.getAmount());    
        
        
            return monHelper;
        }
        catch (Exception e) {
            logger.error("<> packMoneyasHelper() " + money, e);
            throw new ServiceException(e, new LocalizedMessage("MW_ERROR_PACKING", money));
        }
    }
    
    
    public com.brivelio.ta.xmlTypes.castor.Money packIntegrationMoney(Money money) throws ServiceException {

        if (logger.isInfoEnabled())  {
            logger.info(">> packMoneyasHelper(money = "+money+")");
        }

        try {

            // Builds the same castor Money as packMoneyasHelper, differing only in mapping the
            // currency through packIntegrationEnum.
            CurrencyEnum cenum = (CurrencyEnum) xmlTypeMapping.getEnumMarshaller().packIntegrationEnum(money.getCurrency(), CurrencyEnum.class);

            //return a money object
            com.brivelio.ta.xmlTypes.castor.Money monHelper = new com.brivelio.ta.xmlTypes.castor.Money();
            monHelper.setCurrency(cenum);
            monHelper.setAmount(money.getAmount());


            return monHelper;
        }
        catch (Exception e) {
            logger.error("<> packMoneyasHelper() " + money, e);
            throw new ServiceException(e, new LocalizedMessage("MW_ERROR_PACKING", money));
        }
    }
    


    public Money unpackMoney(String xmlMoney) throws ServiceException {

        if (logger.isInfoEnabled())  {
            logger.info(">> unpackMoney(XMlmoney = "+xmlMoney+")");
        }

        // Parsing and rebuilding share one catch, so a ServiceException from the helper overload
        // is wrapped again here.
        try {
            //use marshaller to unpack the object
            com.brivelio.ta.xmlTypes.castor.Money monHelper = (com.brivelio.ta.xmlTypes.castor.Money)
            xmlTypeMapping.convertFromXml(xmlMoney, com.brivelio.ta.xmlTypes.castor.Money.class);

                //DO the unpack
             return unpackMoney(monHelper);
        }
        catch (Exception e) {
            logger.error("<> unpackMoney() " + xmlMoney, e);
            throw new ServiceException(e, new LocalizedMessage("MW_ERROR_PACKING", xmlMoney));
        }
    }
    
    public Money unpackMoney(com.brivelio.ta.xmlTypes.castor.Money monHelper) throws ServiceException {

        if (logger.isInfoEnabled())  {
            logger.info(">> unpackMoney(MoneyHelper = "+monHelper+")");
        }

        try {
            Money taMoney;
            
            // A full id takes precedence; when it is present the instance name is never read. A
            // null currency throws here and is wrapped.
            if (monHelper.getCurrency().getFullid() != null) {

                // The full id's content is narrowed to a long and passed straight to the Money
                // constructor as the currency id.
                taMoney = new Money(monHelper.getAmount(), monHelper.getCurrency().getFullid().getContent().longValue());
                return taMoney;
            }

            String instName = monHelper.getCurrency().getInstanceName();
            //currency enum is id  = 1050
            int domainId = CurrencyType.DOMAIN_ID;
            // Without a full id the currency is resolved by name within the currency domain, so
            // the instance name must match a cached enum instance in that domain.
            TaEnum currencyEnum = EnumCache.instance().getInstance(domainId, instName);
           
            taMoney = new Money(monHelper.getAmount(), currencyEnum);
            return taMoney;
            
            
        }
        catch (Exception e) {
            logger.error("<> unpackMoney() " + monHelper, e);
            throw new ServiceException(e, new LocalizedMessage("MW_ERROR_PACKING", monHelper));
        }
    }
}
