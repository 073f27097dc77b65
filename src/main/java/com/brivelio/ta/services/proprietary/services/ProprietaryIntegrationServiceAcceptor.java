/*
 * Serves incoming text-message requests by passing them to a ProprietaryIntegrationServiceImpl
 * held in the impl field. The service wrapper calls handleProprietaryMessage with a request
 * context, and this class forwards only the text to the implementation. The impl field is set only
 * by initialise. The three-argument constructor calls initialise at once, while a caller using the
 * no-argument constructor must call it afterwards. Until then getProprietaryIntegrationServiceImpl
 * returns null and a message call fails with a NullPointerException.
 */
package com.brivelio.ta.services.proprietary.services;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.services.AcceptorAdapter;
import com.brivelio.ta.services.IAcceptor;
import com.brivelio.ta.services.IServiceProperties;
import com.brivelio.ta.services.ProviderException;
import com.brivelio.ta.services.RequestContext;
import com.brivelio.ta.services.ServiceContext;
import com.brivelio.ta.services.ServiceException;
import com.brivelio.ta.services.ServiceImpl;
import com.brivelio.ta.services.ServicePropertyException;
import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Logger;

public class ProprietaryIntegrationServiceAcceptor
        extends AcceptorAdapter
        implements ProprietaryIntegrationService_Provider,
        IAcceptor
{

    // Logger
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(ProprietaryIntegrationServiceAcceptor.class.getName()));

    /**
     * Member variables
     */
    private ProprietaryIntegrationServiceImpl impl;

    /**
     * Builds a ready acceptor in one step; exceptions from initialise propagate, so a failed setup
     * yields no instance.
     */
    public ProprietaryIntegrationServiceAcceptor(ServiceContext context, IServiceProperties props, com.brivelio.ta.services.proprietary.services.ProprietaryIntegrationServiceImpl impl) throws ProviderException, ServicePropertyException, ServiceException
    {
        super();
        if (logger.isInfoEnabled())
        {
            logger.info("ProprietaryIntegrationServiceAcceptor(ServiceContext context=" + context +
                    ",IServiceProperties props=" + props +
                    ", ServiceImpl impl=" + impl +
                    ")");
        }
        initialise(context, props, impl);

    }

    /**
     * Leaves impl null, so initialise must be called before any message is handled.
     */
    public ProprietaryIntegrationServiceAcceptor()

    {
        super();
        if (logger.isInfoEnabled())
        {
            logger.info("ProprietaryIntegrationServiceAcceptor()");
        }

    }


    /**
     * Initialise the Acceptor.
     *
     * @param context the service context
     * @param props   the service properties
     * @param impl    the service implementation
     */
    public void initialise(ServiceContext context, IServiceProperties props, ServiceImpl impl) throws ServiceException
    {
        if (logger.isInfoEnabled())
        {
            logger.info("initialise(ServiceContext context=" + context +
                    ",IServiceProperties props=" + props +
                    ", ServiceImpl impl=" + impl +
                    ")");
        }
        // The adapter's own setup runs before impl is cast, so passing a ServiceImpl of another
        // class throws ClassCastException after that setup has already run.
        super.initialise(context, props, impl);
        this.impl = (ProprietaryIntegrationServiceImpl) impl;
        // The context is handed over before the properties, so the implementation's initialise
        // runs with its context already set.
        getServiceImpl().setServiceContext(context);
        getServiceImpl().initialise(props);
    }

    /**
     * Dump the contents of this Acceptor, for debugging purposes.
     * <p/>
     * NOTE: May be an expensive call.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("impl =").append(impl);
        return (sb.toString());
    }

    // Implementation methods

    /**
     * Returns the implementation of Service ProprietaryIntegrationService
     */
    protected ProprietaryIntegrationService_Operations getProprietaryIntegrationServiceImpl()
    {
        if (logger.isInfoEnabled())
        {
            logger.info("<< Return getProprietaryIntegrationServiceImpl() : " + impl + "");
        }
        // Returns the field as it stands, which is null until initialise has run.
        return impl;
    }

    /**
     * This operation will take a text message, containing the request payload
     * to be processed according to the activity that the message represents.
     */
    public String handleProprietaryMessage(String textMessage, RequestContext requestContext)
               throws ServiceException, TaException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(">> handleProprietaryMessage(textMessage=" + textMessage + ", requestContext=" + requestContext + ")" +
                    " calls getProprietaryIntegrationServiceImpl().handleProprietaryMessage ");
        }
        // The request context is only logged here; the implementation's operation takes the text
        // alone, and its result is returned unchanged.
        return getProprietaryIntegrationServiceImpl()
                .handleProprietaryMessage(textMessage);
    }

}
