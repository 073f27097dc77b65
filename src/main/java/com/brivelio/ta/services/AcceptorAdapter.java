package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for an Acceptor implementation.
 *
 *
 */
public abstract class AcceptorAdapter extends ProviderAdapter implements IAcceptor

    {
    // Member Fields.
    private ServiceImpl serviceImpl;

    // Type-safe logger
    static final Logger logger
    = Logger.getLogger (LogUtils.loggerName
      (AcceptorAdapter.class.getName()));

    //-------------------------------------------------------------------------
    /**
     * Default constructor.
     */
    public AcceptorAdapter()
        {
        if (logger.isInfoEnabled())
            {
            logger.info(">>AcceptorAdapter()");
            }
        }

    //-------------------------------------------------------------------------
    /**
     * Initialise Acceptor.
     * @param serviceContext        Service Context.
     * @param serviceProperties     Service Properties.
     * @param serviceImpl           Service Implementation.
     * @throws ServiceException
     */
    public void initialise(final ServiceContext serviceContext,
                           final IServiceProperties serviceProperties,
                           final ServiceImpl serviceImpl)
                                                    throws ServiceException
        {
        // The base call must come first so the context and properties are stored before the
        // service implementation is set; the info log below then reflects a fully initialised
        // provider.
        super.initialise(serviceContext, serviceProperties);

        if (logger.isInfoEnabled())
            {
            logger.info(">>initialise(ServiceContext context, IServiceProperties props, ServiceImpl impl="
                        + serviceImpl + ")");
            }
        // Goes through the protected setter rather than the field so a subclass that overrides
        // setServiceImpl sees the value during initialisation.
        setServiceImpl(serviceImpl);
        }

    //-------------------------------------------------------------------------
    /**
     * Inhibit service providers from handling requests from clients.
     * @throws UnsupportedOperationException
     */
    @Override
    public void withdraw() throws ServiceException
        {
        if (logger.isEnabledFor(Level.FATAL))
            {
            logger.fatal("withdraw() should not be called on AcceptorAdapter");
            }
        // Always throws, whatever the log level; a concrete acceptor must override export and
        // withdraw to be usable.
        throw new UnsupportedOperationException();
        }

    //-------------------------------------------------------------------------
    /**
     * Exports service providers that can handle requests from clients.
     * @throws UnsupportedOperationException
     */
    @Override
    public void export() throws ServiceException
        {
        if (logger.isEnabledFor(Level.FATAL))
            {
            logger.fatal("export() should not be called on AcceptorAdapter");
            }
        // Always throws after the fatal log; subclasses that support exporting must override this
        // method.
        throw new UnsupportedOperationException();
        }

    //-------------------------------------------------------------------------
    /**
     * Return the ServiceImpl instance wrapped by the AcceptorAdapter.
     * @return The ServiceImpl instance wrapped by the AcceptorAdapter.
     */
    public ServiceImpl getServiceImpl()
        {
        if (logger.isDebugEnabled())
            {
            logger.debug("getServiceImpl() return=" + this.serviceImpl);
            }
        // Null until initialise or setServiceImpl has run.
        return this.serviceImpl;
        }

    //-------------------------------------------------------------------------
    /**
     * Return a string representation of the instance of the AcceptorAdapter
     * implementation.
     * The implementation of this method should only be used for debugging.
     * @return a string representation of the instance of the AcceptorAdapter
     * implementation.
     */
    public String toString()
        {
        // Starts from the inherited representation so the class name and identity hash stay
        // visible in debug output.
        StringBuffer sb = new StringBuffer(super.toString());

        sb.append(" serviceImpl=").append(this.serviceImpl);

        return sb.toString();
        }

    //-------------------------------------------------------------------------
    /**
     * Set the service implementation.
     * Called by the initialise() method to set the service implementation.
     * @param serviceImpl Service implementation.
     */
    protected void setServiceImpl(final ServiceImpl serviceImpl)
        {
        if (logger.isInfoEnabled())
            {
            logger.info(">>setServiceImpl(ServiceImpl serviceImpl="
                        + serviceImpl + ")");
            }
        // Replaces any earlier value without checks; a null argument is stored as is.
        this.serviceImpl = serviceImpl;
        }
    }
