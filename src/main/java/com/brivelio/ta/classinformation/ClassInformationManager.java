package com.brivelio.ta.classinformation;

/**
 * A class information keeper. This interface is used to store meta information about TA business objects. It is also
 * used to populate persistence related services, which will be used to save/load/modify business objects in the storage.
 * When all meta information is obtained, it is used for providing ClassInformation by specified class Id.
 */
public interface ClassInformationManager {

    /**
     * Returns information about the specified class, by class Id.
     * 
     * @param classId a class Id we are interested in.
     * @return the class information for the specified class Id. If the class specified by Id does not exist,
     *         {@code null} will be returned.
     * @throws ClassInformationException when any problem occurs during storage loading process.
     */
    ClassInformation getClassInformation(int classId) throws ClassInformationException;
}
