/*
 * Gives subclasses comment and custom-field list behaviour by forwarding each call to one
 * CommentListImpl and one CustomFieldListImpl that it owns. Its only logic of its own is field
 * mapping: a subclass supplies its field definitions, and getAllMappedFields pairs each definition
 * with the held field of the same name. The collections returned here are the holders' own, not
 * copies.
 */
package com.evbevex.crucible.model;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Mixin that contains an instances of all the list implementation objects.
 */
public abstract class CommonListMixin
{
    protected CustomFieldListImpl fieldListImpl = new CustomFieldListImpl( );
    protected CommentListImpl commentListImpl = new CommentListImpl( );

    public void addComment( Comment comment )
    {
        commentListImpl.addComment( comment );
    }

    public int getCommentCount( )
    {
        return commentListImpl.getCommentCount( );
    }

    public HashMap getCommentStats( )
    {
        return commentListImpl.getCommentStats( );
    }

    public Set<Comment> getComments( )
    {
        return commentListImpl.getComments( );
    }

    /**
     * The raw Set is passed through unchecked and becomes the comment holder's backing set.
     */
    public void setComments( Set comments )
    {
        commentListImpl.setComments( comments );
    }

    public boolean removeComment( Comment comment )
    {
        return commentListImpl.removeComment( comment );
    }

    public Comment getCommentById( Integer commentId )
    {
        return commentListImpl.getCommentById( commentId );
    }

    public void cleanUpComments( )
    {
        commentListImpl.cleanUpComments( );
    }

    public void cleanUpComments( CrucibleUser user )
    {
        commentListImpl.cleanUpComments( user );
    }

    public void addField( CustomField field )
    {
        fieldListImpl.addField( field );
    }

    public boolean removeField( CustomField field )
    {
        return fieldListImpl.removeField( field );
    }

    public int getFieldCount( )
    {
        return fieldListImpl.getFieldCount( );
    }

    public List getFieldList( )
    {
        return fieldListImpl.getFieldList( );
    }

    /**
     * The parameter shadows the field name: the argument is the new list, while this.fieldListImpl
     * is the holder that takes it.
     */
    public void setFieldList( List fieldListImpl )
    {
        this.fieldListImpl.setFieldList( fieldListImpl );
    }

    public CustomField getFieldById( Integer fieldId )
    {
        return fieldListImpl.getFieldById( fieldId );
    }

    public CustomField getFieldByName( String name )
    {
        return fieldListImpl.getFieldByName( name );
    }

    public void clearFields( )
    {
        fieldListImpl.clearFields( );
    }

    /**
     * Subclasses return a map whose values are FieldDefinition objects; only the values are read
     * when mapping.
     */
    public abstract HashMap getFieldDefinitions( );

    public HashMap getAllMappedFields( )
    {
        // Each definition becomes a key whose value is the held field with the same name, or null
        // if no such field is held. For example, definitions "a" and "b" with only "a" held yield
        // a→field and b→null.
        return fieldListImpl.getAllMappedFields( getFieldDefinitions( ) );
    }

    public Set getAllMappedFieldSet( )
    {
        // The map is rebuilt on every call, so each call returns the entry set of a fresh map.
        return getAllMappedFields( ).entrySet( );
    }
}
