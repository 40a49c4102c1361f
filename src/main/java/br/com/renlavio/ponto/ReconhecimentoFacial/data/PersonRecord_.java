/*
 * Describes the PersonRecord entity to ObjectBox: its names, entity id 2, four properties with
 * ordinals, ids and Java types, and personID as the key. The interface getters return these static
 * values. The store uses __CURSOR_FACTORY to build PersonRecordCursor and __ID_GETTER to read a
 * person's id.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "PersonRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PersonRecord_ implements EntityInfo<PersonRecord> {

    public static final String __DB_NAME = "PersonRecord";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "PersonRecord";

    public static final Class<PersonRecord> __ENTITY_CLASS = PersonRecord.class;

    public static final io.objectbox.internal.CursorFactory<PersonRecord> __CURSOR_FACTORY = new PersonRecordCursor.Factory();

    static final PersonRecordIdGetter __ID_GETTER = new PersonRecordIdGetter();

    /**
     * Declared ahead of the properties, because static fields initialise in order and each
     * Property keeps a reference to __INSTANCE.
     */
    public final static PersonRecord_ __INSTANCE = new PersonRecord_();

    /**
     * The property arguments are owner, ordinal, id, type and name; true marks personID as the id
     * property. Ids 1 to 4 match buildEntityPersonRecord in MyObjectBox.
     */
    public final static io.objectbox.Property<PersonRecord> personID = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "personID", true, "personID");

    public final static io.objectbox.Property<PersonRecord> personName = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "personName");

    /**
     * numImages and addTime are plain long properties that the cursor writes on every put.
     */
    public final static io.objectbox.Property<PersonRecord> numImages = new io.objectbox.Property<>(__INSTANCE, 2, 3, long.class, "numImages");

    public final static io.objectbox.Property<PersonRecord> addTime = new io.objectbox.Property<>(__INSTANCE, 3, 4, long.class, "addTime");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<PersonRecord>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        personID,
        personName,
        numImages,
        addTime
    };

    public final static Property<PersonRecord> __ID_PROPERTY = personID;

    @Override
    public String getEntityName() { return __ENTITY_NAME; }

    @Override
    public Class<PersonRecord> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return __DB_NAME; }

    @Override
    public io.objectbox.Property<PersonRecord>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public Property<PersonRecord> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public io.objectbox.internal.IdGetter<PersonRecord> getIdGetter() { return __ID_GETTER; }

    @Override
    public io.objectbox.internal.CursorFactory<PersonRecord> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return __ENTITY_ID; }

    static final class PersonRecordIdGetter implements io.objectbox.internal.IdGetter<PersonRecord> {
        @Override
        public long getId(PersonRecord object) {
            // Reads personID, the same field that PersonRecordCursor.put uses as the key and
            // overwrites with the assigned id.
            return object.getPersonID();
        }
    }

}
