package com.brivelio.ta.services;

import com.brivelio.ta.util.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Wraps a Deployment Type of a service provider.
 *
 *
 */
public final class DeploymentType
    {
    // Type-safe logger
    static final Logger logger
    = Logger.getLogger(LogUtils.loggerName(DeploymentType.class.getName()));

    // ID's
    public static final short ID_IMPORT    = 0;
    /**
     * These ids are the only values getDeploymentType maps to an instance; any other short yields
     * null.
     */
    public static final short ID_LOCAL     = 1;
    public static final short ID_EXPORT    = 2;

    // Tangible instances
    public static final DeploymentType LOCAL_SERVICE = new DeploymentType(ID_LOCAL);
    /**
     * Built once at class load, so callers normally share these three instances, but equals still
     * compares ids rather than identity.
     */
    public static final DeploymentType IMPORT_SERVICE = new DeploymentType(ID_IMPORT);
    public static final DeploymentType EXPORT_SERVICE = new DeploymentType(ID_EXPORT);


    private short deploymentId;


    //-------------------------------------------------------------------------
    /**
     * Static creator method.

     * @param deploymentId      Deployment ID.
     * @return  DeploymentType  The matching instance, or null if unknown.
     */
     public static DeploymentType getDeploymentType(final short deploymentId)
        {
        // Unknown ids fall through to the default branch and return null, so callers must check
        // the result.
        DeploymentType returnType = null;

        switch (deploymentId)
            {

            case ID_LOCAL:
                returnType = LOCAL_SERVICE;

                if (logger.isEnabledFor(Level.INFO))
                    {
                    logger.info("<<Return getDeploymentType(Id) Local Service : "
                                + returnType);
                    }
                break;

            case ID_IMPORT:
                returnType = IMPORT_SERVICE;

                if (logger.isEnabledFor(Level.INFO))
                    {
                    logger.info("<<Return getDeploymentType(Id) Import Service: "
                                + returnType);
                    }
                break;

            case ID_EXPORT:
                returnType = EXPORT_SERVICE;

                if (logger.isEnabledFor(Level.INFO))
                    {
                    logger.info("<<Return getDeploymentType(Id) Export Service : "
                                + returnType);
                    }
                break;

            default:
                returnType = null;

                if (logger.isEnabledFor(Level.INFO))
                    {
                    logger.info("<<Return getDeploymentType(Id) Default : "
                                + returnType + " ");
                    }
            }

         return returnType;
        }

    //-------------------------------------------------------------------------
  /**
     * Constructor.

     * @param short - id.
     */
    private DeploymentType(final short deploymentId)
        {
         this.deploymentId = deploymentId;
        }

     //-------------------------------------------------------------------------
      /**
         * Return the deployment ID.
         * @return short            Deployment ID.

         */
      public short getDeploymentId()
             {
              if (logger.isEnabledFor(Level.INFO))
                {
                 logger.info("<<Return getDeploymentId() : "
                        + this.deploymentId);
                }

              return this.deploymentId;
             }

      //-------------------------------------------------------------------------
     /**
         * Compare this instance to another object.
         * @param Object            Another object to compare this instance against.
         * @return boolean          True is this instance and other are the same.
         */
     public boolean equals(final Object other)
         {
         if (other != this)
             {
             if (other instanceof DeploymentType)
                 {
                 DeploymentType otherDeployment = (DeploymentType)other;
                 // Equality rests on the id alone, which keeps it consistent with hashCode
                 // returning that id.
                 return (this.deploymentId == otherDeployment.deploymentId);
                 }
             else
                 {
                 return false;
                 }
             }
         else
             {
             return true;
             }

         }

     //-------------------------------------------------------------------------
      /**
          * Returns a hash code value for the object.
          * @return int - deployment id.
          */
      public int hashCode()
              {
              // The id widened to int, so equal instances always hash equally.
              return this.deploymentId;
              }

      //-------------------------------------------------------------------------
      /**
        * Returns a String representation of DeploymentType objects.
        * @return String           The string representation of object.
        */
      public String toString()
           {
           // Prefixes the Object representation, e.g. "...DeploymentType@1b6d3586 deploymentId=2".
           StringBuffer sb = new StringBuffer(super.toString());

            // Add object members into the string buffer.
            sb.append(" deploymentId=").append(this.deploymentId);

            return sb.toString();
           }
    }
