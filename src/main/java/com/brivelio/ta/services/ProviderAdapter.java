package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Adapts a service provider to support all of the interfaces implemented for
 * service providers.
 */
public class ProviderAdapter implements IProvider
    {
    // Type-safe logger
    static final Logger logger
    = Logger.getLogger(LogUtils.loggerName(ProviderAdapter.class.getName()));

    // Constructor which initialises the provider.
    public ProviderAdapter(final ServiceContext context,
                           final IServiceProperties props)
                                                    throws ServiceException
        {
        // Calls an overridable method from a constructor, so a subclass override runs before the
        // subclass's own fields are set.
        initialise(context, props);
        }

    // Empty Constructor for use when initialise(context, props) method is
    // to be called by an Interface method.
    public ProviderAdapter()
        {
        }

    //-------------------------------------------------------------------------
    /**
     * Init Provider.
     * @param serviceContext        Service Context.
     * @param serviceProperties     Service Properties.
     * @throws ServiceException
     */
    public void initialise(final ServiceContext serviceContext,
                           final IServiceProperties serviceProperties)
                                                    throws ServiceException
        {
        if (logger.isEnabledFor(Level.INFO))
            {
            logger.info(">>ProviderAdapter.Initialise(ServiceContext = " +
                         serviceContext + ",IServiceProperties = " + serviceProperties + ")");
            }

        // Stored without null checks; null here makes getServiceProperties return null and match
        // fail on a non-null template.
        this.context = serviceContext;
        this.props = serviceProperties;
        }

    //-----------------------------------------------------------------------
    /**
     * Get the service context the provider is running in.
     *
     * @return ServiceContext           The service which the provider is running
     * in.
     */
    public ServiceContext getServiceContext() throws ServiceException
        {
        if (logger.isEnabledFor(Level.INFO))
             {
             logger.info("<< Return getServiceContext() :" + this.context);
             }
        return this.context;
        }

    //-----------------------------------------------------------------------
    /**
     * Get the properties that the provider represents.
        *
        * @return Properties           The service properties that the provider
        * represents.
        */
    public IServiceProperties getServiceProperties()
        {
        if (logger.isEnabledFor(Level.INFO))
             {
             logger.info("<< Return getServiceProperties() :" + this.props);
             }
        return this.props;
        }

    //-----------------------------------------------------------------------
    /**
     * Release all service provider resources.
        */
    public void release() throws ServiceException
        {
        }

    //-----------------------------------------------------------------------
    /**
     * Check the service properties of this provider against
     * passed value.
     *
     * @param objectTemplate        Template of values for this provider to check
     * against.
     *
     * @return boolean              True If this providers properties match the
     * passed template.
     */
    public boolean match(final IServiceProperties objectTemplate)
                                                    throws ServicePropertyException
        {
        // Check the properties if is not null.
        if (logger.isEnabledFor(Level.INFO))
             {
             logger.info(">> match(IServiceProperties = " + objectTemplate + ") ");
             }

        if (objectTemplate != null)
            {
            if (logger.isEnabledFor(Level.INFO))
                {
                 logger.info("<< Return match(IServiceProperties)->getServiceProperties().match(props) ");
                }
            // Delegates to the properties object, so the result depends entirely on its match
            // rule.
            return getServiceProperties().match(objectTemplate);
            }
        else
            {
            // there is no template so return true for match.
            if (logger.isEnabledFor(Level.INFO))
                {
                logger.info("<< Return match(IServiceProperties) : true ");
                }
            // A null template matches every provider.
            return true;
            }
        }

    //-----------------------------------------------------------------------
    /**
     * Creates a clone (shallow copy) of a ProviderAdapter object.
     *
     * @return Object               A  clone or shallow copy of a ProviderAdapter
     * object.
     */
    public Object clone()
        {
        try
            {
            // Shallow copy: the clone shares the same context and properties objects with the
            // original.
            return (ProviderAdapter)super.clone();
            }
        catch (CloneNotSupportedException ex)
            {
            // Cannot happen, as IProvider extends Cloneable; converted to an error rather than a
            // checked exception.
            throw new InternalError();
            }
        }

    //-------------------------------------------------------------------------
    /**
     * Get the naming string registered with the naming service for the service
     * implementation.
     * PREVENT USAGE IN THIS VERSION
     * @return The naming string registered with the naming service for the
     * service implementation.
     */

    protected String getNamingString()
        {
        // Always throws; subclasses must not rely on this method.
        throw new RuntimeException("DO NOT CALL");
        }

    //-------------------------------------------------------------------------
    // Member Fields.
    private IServiceProperties props = null;
    /**
     * Both fields stay null until initialise runs, as with the empty constructor.
     */
    private ServiceContext context = null;
    }
