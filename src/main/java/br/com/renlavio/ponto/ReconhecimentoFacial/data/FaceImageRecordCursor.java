/*
 * Writes FaceImageRecord objects into the ObjectBox store. put() reads the entity's fields and
 * passes them to the native collect calls, keyed by the property ids from FaceImageRecord_, then
 * stores the assigned id back into the entity. Factory lets the store create this cursor for a
 * transaction.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for FaceImageRecord.
 */
public final class FaceImageRecordCursor extends Cursor<FaceImageRecord> {

    private static final FaceImageRecord_.FaceImageRecordIdGetter ID_GETTER = FaceImageRecord_.__ID_GETTER;

    private static final int __ID_personID = FaceImageRecord_.personID.id;
    private static final int __ID_personName = FaceImageRecord_.personName.id;
    private static final int __ID_faceEmbedding = FaceImageRecord_.faceEmbedding.id;

    public FaceImageRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FaceImageRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(FaceImageRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(FaceImageRecord entity) {
        float[] faceEmbedding = entity.getFaceEmbedding();
        // A property id of 0 makes the collect call skip that slot, so a null embedding or name is
        // not written.
        int __id3 = faceEmbedding != null ? __ID_faceEmbedding : 0;

        String personName = entity.getPersonName();
        int __id4 = personName != null ? __ID_personName : 0;

        // The float array goes in its own call flagged PUT_FLAG_FIRST; the second call, flagged
        // PUT_FLAG_COMPLETE, adds the name and personID and finishes the put.
        collectFloatArray(cursor, 0, PUT_FLAG_FIRST, __id3, faceEmbedding);
        long __assignedId = collect313311(cursor, entity.getRecordID(), PUT_FLAG_COMPLETE,
                __id4, personName, 0, null, 0, null,
                0, null, __ID_personID, entity.getPersonID(), 0, 0, 0, 0,
                0,0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writing the returned id back means a later put of the same object updates it instead of
        // inserting a new one.
        entity.setRecordID(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<FaceImageRecord> {
        @Override
        public Cursor<FaceImageRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FaceImageRecordCursor(tx, cursor, boxStore);
        }
    }
}
