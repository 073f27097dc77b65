package com.brivelio.ta.configuration;

import com.brivelio.ta.classinformation.ClassInformation;
import com.brivelio.ta.classinformation.ClassInformationException;
import com.brivelio.ta.classinformation.PartitionClassInformation;
import com.brivelio.ta.util.LocalizedMessage;
import com.brivelio.ta.util.LogUtils;
import com.brivelio.ta.util.PrintArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents a model association. 
 */
public class ModelAssociation extends ConfigurationElement 
							  implements IGroupMember  {
		private final static Logger LOGGER = Logger.getLogger( 
				LogUtils.loggerName(ModelAssociation.class.getName()));

		/**
		 * Holds Model objects in insertion order; addModel and removeModel use equals() to reject
		 * duplicates and missing entries.
		 */
		private List models = new ArrayList();

		/**
		 * List of XmlElementLink objects
		 */
		private List elementLinks = new ArrayList();

		/**
		 * The persistence service which this model association can use.
		 */
		private String persistenceService;
		/**
		 * Holds domain ids as boxed Integers, so contains() compares by value; addEnum keeps each
		 * id only once.
		 */
		private List domainIds = new ArrayList();

		/**
		* The constructor for the ModelAssociation object.
		*/
		public ModelAssociation() {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<ModelAssociation(), returning "
						+ " this = " + this );	
			}
		}
		
		/**
		 * Constructor that takes in one string name denoting the 
		 * name of this model association.
		 * @param name the name of this model association. 
		 */
		public ModelAssociation(String name) {
			super( name );
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<ModelAssociation(String name = " 
						+ name + ")" + ", returning "
						+ " this = " + this );	
			}		
		}
		
		/**
		 * Constructor that takes in both a String name and the Neighbourhood
		 * object that contains this model association.
		 * @param name the name of this model association.
		 * @param neighbourhood the neighbourhood that contains this model
		 * association.
		 */
		public ModelAssociation(String name, Neighbourhood neighbourhood) {
			super(name, neighbourhood);
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<ModelAssociation(String name = " 
						+ name + ", Neighbourhood neighbourhood = " 
						+ neighbourhood + "), returning "
						+ " this = " + this );	
			}
		}
		
		/**
		 * This method adds a model to this model association collection.
		 * @param model the model to be added to this model association.
		 */
		public void addModel(Model model) 
		throws ConfigurationException {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<addModel(Model model = " + model + ")");
			}
			
			// Duplicates are judged by Model.equals(), not by name, so two distinct models sharing
			// a name can both be added.
			if ( !models.contains(model) ) {
				models.add(model);
				return;
			} else {
				// Don't allow the same model to be added twice
				Object[] args = {model.getName(), name, 
				"Exception while trying to add already existant model " +
				"to Model Association."};
					
				LocalizedMessage lm = new LocalizedMessage(
					"CFG_MODEL_ALREADY_IN_MODEL_ASSOC", args);
				throw new ConfigurationException(lm);
			}
		}
		
		/**
		 * This method allows removal of a model from this model association.
		 * @param model the model to be removed.
		 */
		public void removeModel(Model model)
		throws ConfigurationException {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<removeModel(Model model = " + model + ")");
			}
			
			// Removing a model that is not present is an error rather than a silent no-op, unlike
			// ModelAssociationCollection.removeModelAssociation.
			if ( models.contains(model) ) {
				models.remove(model);
				return;
			} else {
				Object[] args = {model.getName(), name, 
					"Exception while trying to remove non existant " + 
					"model from Model Association"};
				
				LocalizedMessage lm = new LocalizedMessage(
					"CFG_REMOVE_MODEL_NOT_IN_MODEL_ASSOC", args);
				throw new ConfigurationException(lm);
			}			
		}
		
		/**
		 * This method returns a list of all the models in this model
		 * association.
		 * @return a list of models in this model association.
		 */
		public List getModels() {
			if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
				StringBuffer sb = new StringBuffer("");
				PrintArrayList.print(sb, models);
				LOGGER.debug("<<getModels(), returning = " + sb.toString());
			}			
			// Returns the live internal list, so changes made by the caller bypass the duplicate
			// check in addModel.
			return models;
		}
		
		/**
		 * 
		 * @param persistenceService (a resource to a persistence service)
		 */
		public void setPersistenceService( String persistenceService ) {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<setPersistenceService(String persistenceService = " 
						+ persistenceService + ")");
			}				
			this.persistenceService = persistenceService;
		}

		/**
		 * This method returns the persistence service which will be used 
		 * within this model association.
		 * @return the persistence service to be used to create a persistence 
		 * session.
		 */
		public String getPersistenceService() {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getPersistenceService(), return = " 
						+ persistenceService );	
			}							
			return persistenceService;
		}

		/**
		 * This method adds an XmlElementLink object to this ModelAssociation.
		 * @param xmlElementLink The object containing the information about
		 * how a XML repository is linked.
		 */
		public void addElementLink( XmlElementLink xmlElementLink ) {
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<addElementLink(XmlElementLink xmlElementLink = " 
						+ xmlElementLink + ")");
			}	
			this.elementLinks.add(xmlElementLink);
		}

		/**
		 * This method returns a list of XmlElementLink objects for this
		 * ModelAssociation.
		 * @return element links.
		 */
		public List getElementLinks() {
			if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
				StringBuffer sb = new StringBuffer("");
				PrintArrayList.print(sb, elementLinks);
				LOGGER.debug("<<getElementLinks(), returning = " + sb.toString());
			}				
			// Returns the live internal list; elementLinks accepts duplicates and nulls because
			// addElementLink does no checking.
			return elementLinks;
		}

		/**
		 * This method retrieves the Model with the given <code>name</code>.
		 * @param name Name of the Model.
		 * @return model The Model object, or null if it cannot be found.
		 */
		public Model getModel(String name) {
			Model model = null;
	
			int size = models.size();
			// The first model whose name matches wins; name must be non-null or equals() throws
			// NullPointerException.
			for (int i = 0; i < size; i++) {
				model = (Model) models.get(i);
				if (name.equals(model.getName())) {
					if ( LOGGER.isEnabledFor(Level.INFO) ) {
						LOGGER.info("<<getModel(String name = " 
								+ name + "), return = " + model);
					}					
					return model;
				}
			}
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getModel(String name = " 
						+ name + "), return = null");
			}					

			return null;
		}
		
		/**
	     * This method returns the persistence service for a given classId.
	     * @param classId The id of the class.
	     * @return a resource to the persistence service, or null if cannot be found.
	     */
	    public String getPersistenceServiceForClassId( int classId ){
	        String persistenceService = null;

	        // Every class id found in any model maps to the same single persistence service of
	        // this association; a null result means the id is not present here.
	        if ( containsClassId( classId ) ) {
	        	persistenceService = getPersistenceService();
	        }
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getPersistenceServiceForClassId(int classId = " 
						+ classId + "), return = " + persistenceService);
			}
			
	        return persistenceService;
	    }

	    /**
	     * This method returns the persistence service for a given Domain ID.
	     * @param domainId The id of the domain.
	     * @return a resource to the persistence service, or null if cannot be found.
	     */
	    public String getPersistenceServiceForDomainId( int domainId ) 
	    							throws ConfigurationException {
	        String persistenceService = null;

	        // The int is boxed so that List.contains() compares by value against the stored
	        // Integers.
	        Integer id = domainId;
	    	if ( domainIds.contains(id) ) {
	    			persistenceService = getPersistenceService();
	    	}
	        
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getPersistenceServiceForDomainId(int domainId = " 
						+ domainId + "), return = " + persistenceService);
			}
			
	        return persistenceService;
	    }
		
		/**
		 * This method allows the retrieval of ClassInformation objects 
		 * through the class ID. This method will search through all the models
		 * in this model association to search for the ClassInformation
		 * object matching this class ID.
		 * @param classId Class id.
		 * @return ClassInformation object that contains all the information
		 * about a class.
		 */
		public ClassInformation getClassInformation( int classId )
		throws ClassInformationException {
			ClassInformation classInfo = null;
			Model model;
			
			// Models are searched in insertion order, and the first non-null result is returned,
			// so an earlier model shadows later ones for the same class id.
			for ( int i = 0; i < models.size(); i++ ) {
				model = (Model) models.get(i);
				classInfo = model.getClassInformation(classId);
				if ( null != classInfo ) {
					break;
				}
			}
			
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getClassInformation(int classId = " 
						+ classId + "), return = " + classInfo);
			}			
			return classInfo;
		}
		
		/**
		 * This method returns an <code>ArrayList</code> of partition class 
		 * information objects contained within this model association. 
		 * If no PartitionClassInformation objects are found the list will 
		 * be empty.
		 * @return <code>ArrayList</code> of <code>PartitionClassInformation<code/>.
		 */
		public ArrayList getPartitionClassInformations(){
			List classInformations = new ArrayList();
			Model model;

			// Collect the partition class information from all the models
			for ( int i = 0; i < models.size(); i++ ) {
				model = (Model) models.get(i);
				classInformations.addAll(model.getPartitionClassInformationList());	
			}
			
			if ( LOGGER.isEnabledFor(Level.DEBUG) ) {
				StringBuffer sb = new StringBuffer("");
				PrintArrayList.print(sb, classInformations);
				LOGGER.debug("<<getPartitionClassInformations(), returning = "
						+ sb.toString());				
			}	
			// The cast holds because classInformations is always created as an ArrayList in this
			// method; on no models the list is empty, never null.
			return (ArrayList) classInformations;
		}	
		
		/**
		 * This method returns whether or not the ClassInformation object 
		 * with the given classId is contained in this ModelAssociation. 
		 * @param classId Class id to check to determine whether it 
		 * exists in this ModelAssociation.
		 * @return boolean that will be true if the class id was 
		 * found in this ModelAssociation, false otherwise.
		 */
		public boolean containsClassId(int classId) {
			Model model;
			boolean found = false;
			for (int i = 0; i < models.size(); i++) {
				model =  (Model) models.get(i);
				// found is overwritten on each pass, but the loop breaks on the first true, so the
				// final value is correct.
				found = model.containsClassId(classId);

				if ( found ) {
					break;
				}
			}
			return found;
		}
		
		/**
		 *	Adds a domain id to this model association, so that later on
		 *  the persistence service for that domain can be looked up.
		 *	@param domainId The domain id to be added.
		 */
		public void addEnum(int domainId) throws ConfigurationException {
			// First we check that the domain id hasn't already been added
			Integer id = domainId;
			// Adding an id that is already present is silently ignored; no exception is thrown
			// despite the declared clause.
			if ( !domainIds.contains(id) ) {
					domainIds.add(id);
			} 		
		}
		
		public boolean containsDomainId(int domainId) 
						throws ConfigurationException {
			boolean found = false;
			
			Integer id = domainId;
			if ( domainIds.contains(id) ) {
				found = true;
			}
			
			return found;    	
		}
		
		/**
		 * This method retrieves the partition class information from 
		 * all models in this model association.
		 * @param partitionClassInformationName the name of the partitioned
		 *        class information to retrieve.
		 * @return the ClassInformation if it exists and null otherwise.
		 */
		public PartitionClassInformation getPartitionClassInformation(
				String partitionClassInformationName) {
			Model model;
			PartitionClassInformation pci = null;
			int modelSize = models.size();
			for ( int i = 0; i < modelSize; i++ ) {
				model =  (Model) models.get(i);

				// The cast assumes getPartitionClassInformationList returns an ArrayList; any
				// other List type throws ClassCastException here.
				ArrayList partitionList = (ArrayList) model.getPartitionClassInformationList();
				int partitionSize = partitionList.size();
				for ( int j = 0; j < partitionSize; j ++ ) {
					pci = (PartitionClassInformation) partitionList.get(j);
					// Calling equals on pci.getName() means a PartitionClassInformation with a
					// null name throws NullPointerException, while a null argument simply never
					// matches.
					if (pci.getName().equals(partitionClassInformationName)) {
						if ( LOGGER.isEnabledFor(Level.INFO) ) {
							LOGGER.info("<<getPartitionClassInformation(String partitionClassInformationName = " 
									+ partitionClassInformationName
									+ "), return = " + pci + ")");
						}				
						return pci;
					}
				}

			}
	
			if ( LOGGER.isEnabledFor(Level.INFO) ) {
				LOGGER.info("<<getPartitionClassInformation(String partitionClassInformationName = " 
						+ partitionClassInformationName + "), return = " + null);
			}					
			return null;
		}
		
		
		/**
		 * This method returns a string representation of this ModelAssociation.
		 * @return a string representation of this ModelAssociation.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer(super.toString());
			String sep = System.getProperty("line.separator");
			
			// The persistence service is printed first, followed by the models and then the
			// element links.
			sb.append("persistenceService =" + persistenceService + sep);

			PrintArrayList.print(sb, models);
			PrintArrayList.print(sb, elementLinks);
			
			return sb.toString();
		}
	}
