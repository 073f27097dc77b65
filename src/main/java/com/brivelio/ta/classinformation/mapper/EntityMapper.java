package com.brivelio.ta.classinformation.mapper;

import com.brivelio.ta.bo.annotation.Caption;

public abstract class EntityMapper
{
    protected EntityClassInformation entityClassInformation;
    
    protected EntityMapper( EntityClassInformation entityClassInformation )
    {
        this.entityClassInformation = entityClassInformation;
    }
    
    /**
     * Gets the description for a member from the caption annotation field
     * 
     * @param member the member for which we want the description
     * 
     */
    protected String getDescription( final EntityConfiguration member ) throws  EntityClassInformationException
    {
        String description;
        // Retrieve from the caption annotation the description.
        boolean captionAnnotationPresent = member.isAnnotationPresent( Caption.class.getName() );
        if (!captionAnnotationPresent)
        {
        	description = "";
        }
        else
        {
        	Object value = member.getAnnotationElementValue( Caption.class.getName(), "description" );
        	description = (String)value;
        }
        
        return description;
    }
    
    /**
     * Retrieve the member's visibility;
     * 
     * @param member the member which we want the visibility
     */
    protected String getVisibility( final EntityConfiguration member )
    {
        // Retrieve the visibility for the member.
        return getMemberVisibility( member );
    }
    
    /**
     * Retrieves the visibility of a member (field or method).
     * 
     * @param member the member (field or method) to be inspected
     * @return the member's visibility in String format
     */
    protected String getMemberVisibility( final EntityConfiguration member )
    {
        final String visibility;
        
        if ( member.isPublic() )
        {
            visibility = "PUBLIC";
        }
        else if ( member.isPrivate() )
        {
            visibility = "PRIVATE";
        }
        else if ( member.isProtected() )
        {
            visibility = "PROTECTED";
        }
        else
        {
            // Default value is empty (aka no visibility!)
            visibility = "";
        }
        
        return visibility;
    }
    
    /**
     * Gets the parameter String with first character in upper case
     * 
     * @param input the string to be capitalized
     */
    protected String capitaliseFirstCharacter( String input )
    {
        final String capitalised;
        if ( input == null || input.isEmpty() )
        {
            capitalised = input;
        }
        else
        {
            // Capitalize the first character.
            capitalised = input.substring( 0, 1 ).toUpperCase() + input.substring( 1 );
        }
        
        return capitalised;
    }
}
