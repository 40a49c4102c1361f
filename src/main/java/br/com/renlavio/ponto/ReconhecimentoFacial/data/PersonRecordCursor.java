/*
 * Writes PersonRecord objects into the ObjectBox store through a single native collect call, using
 * the property ids from PersonRecord_ and personID as the key. After the put, the id the store
 * returns is copied back into personID. Factory creates this cursor for a transaction.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for PersonRecord.
 */
public final class PersonRecordCursor extends Cursor<PersonRecord> {

    private static final PersonRecord_.PersonRecordIdGetter ID_GETTER = PersonRecord_.__ID_GETTER;

    private static final int __ID_personName = PersonRecord_.personName.id;
    private static final int __ID_numImages = PersonRecord_.numImages.id;
    private static final int __ID_addTime = PersonRecord_.addTime.id;

    public PersonRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PersonRecord_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(PersonRecord entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public long put(PersonRecord entity) {
        String personName = entity.getPersonName();
        // Id 0 skips the name slot when personName is null; numImages and addTime are always
        // written.
        int __id3 = personName != null ? __ID_personName : 0;

        // With no array property, one call flagged both FIRST and COMPLETE performs the whole put.
        long __assignedId = collect313311(cursor, entity.getPersonID(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, personName, 0, null, 0, null,
                0, null, __ID_numImages, entity.getNumImages(), __ID_addTime, entity.getAddTime(), 0, 0L,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0,
                0.0);
        entity.setPersonID(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<PersonRecord> {
        @Override
        public Cursor<PersonRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new PersonRecordCursor(tx, cursor, boxStore);
        }
    }
}
