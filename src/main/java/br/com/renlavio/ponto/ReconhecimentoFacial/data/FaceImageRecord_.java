/*
 * Describes the FaceImageRecord entity to ObjectBox: its names, entity id 1, the four properties
 * with their ordinals, ids and Java types, and which property is the key. The getters hand these
 * static values to the store. The store uses __CURSOR_FACTORY to build FaceImageRecordCursor and
 * __ID_GETTER to read an object's id.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

/**
 * Properties for entity "FaceImageRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class FaceImageRecord_ implements EntityInfo<FaceImageRecord> {

    public static final String __DB_NAME = "FaceImageRecord";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "FaceImageRecord";

    public static final Class<FaceImageRecord> __ENTITY_CLASS = FaceImageRecord.class;

    public static final io.objectbox.internal.CursorFactory<FaceImageRecord> __CURSOR_FACTORY = new FaceImageRecordCursor.Factory();

    static final FaceImageRecordIdGetter __ID_GETTER = new FaceImageRecordIdGetter();

    /**
     * __INSTANCE must be initialised before the properties below, because static fields run in
     * textual order and each Property stores it; declared later, they would capture null.
     */
    public final static FaceImageRecord_ __INSTANCE = new FaceImageRecord_();

    /**
     * The arguments are owner, ordinal, property id, type and name; the trailing true marks
     * recordID as the id property. Ids 1 to 4 match the property ids declared in MyObjectBox and
     * are what the cursor passes to its collect calls.
     */
    public final static io.objectbox.Property<FaceImageRecord> recordID = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "recordID", true, "recordID");

    public final static io.objectbox.Property<FaceImageRecord> personID = new io.objectbox.Property<>(__INSTANCE, 1, 2, long.class, "personID");

    public final static io.objectbox.Property<FaceImageRecord> personName = new io.objectbox.Property<>(__INSTANCE, 2, 3, String.class, "personName");

    public final static io.objectbox.Property<FaceImageRecord> faceEmbedding = new io.objectbox.Property<>(__INSTANCE, 3, 4, float[].class, "faceEmbedding");

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<FaceImageRecord>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
        recordID,
        personID,
        personName,
        faceEmbedding
    };

    public final static Property<FaceImageRecord> __ID_PROPERTY = recordID;

    @Override
    public String getEntityName() { return __ENTITY_NAME; }

    @Override
    public Class<FaceImageRecord> getEntityClass() { return __ENTITY_CLASS; }

    @Override
    public String getDbName() { return __DB_NAME; }

    @Override
    public io.objectbox.Property<FaceImageRecord>[] getAllProperties() { return __ALL_PROPERTIES; }

    @Override
    public Property<FaceImageRecord> getIdProperty() { return __ID_PROPERTY; }

    @Override
    public io.objectbox.internal.IdGetter<FaceImageRecord> getIdGetter() { return __ID_GETTER; }

    @Override
    public io.objectbox.internal.CursorFactory<FaceImageRecord> getCursorFactory() { return __CURSOR_FACTORY; }

    @Override
    public int getEntityId() { return __ENTITY_ID; }

    static final class FaceImageRecordIdGetter implements io.objectbox.internal.IdGetter<FaceImageRecord> {
        @Override
        public long getId(FaceImageRecord object) {
            // Reads recordID, the field that FaceImageRecordCursor.put overwrites with the
            // assigned id.
            return object.getRecordID();
        }
    }

}
