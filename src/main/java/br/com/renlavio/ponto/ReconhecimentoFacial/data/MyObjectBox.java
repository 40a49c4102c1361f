/*
 * Builds the ObjectBox store configuration: builder() pairs the binary model from getModel() with
 * the entity infos for FaceImageRecord and PersonRecord. The model lists both entities with their
 * property ids and types. These ids must agree with those in FaceImageRecord_ and PersonRecord_.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/** A helper to create the ObjectBox store with all required bindings.  */
public class MyObjectBox {
    public static io.objectbox.BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(FaceImageRecord_.__INSTANCE);
        builder.entity(PersonRecord_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Each last* call names the highest id in use with its uid: entity 2 and index 2 reuse the
        // uids of PersonRecord and of the faceEmbedding index below, and 0 means there are no
        // relations.
        modelBuilder.lastEntityId(2, 7438874133979039041L);
        modelBuilder.lastIndexId(2, 9120569734705162660L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityFaceImageRecord(modelBuilder);
        buildEntityPersonRecord(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityFaceImageRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FaceImageRecord");
        entityBuilder.id(1, 4148267809285394407L).lastPropertyId(4, 7449498147021844020L);
        entityBuilder.property("recordID", 6).id(1, 2705241070683859190L)
            .flags(1);
        entityBuilder.property("personID", 6).id(2, 3684796620112005773L)
            .flags(8).indexId(1, 5829208975801602814L);
        entityBuilder.property("personName", 9).id(3, 8359922080392176633L);
        // faceEmbedding is indexed with HNSW parameters whose first value, the vector dimension,
        // is 512; the remaining parameters are left null.
        entityBuilder.property("faceEmbedding", 28).id(4, 7449498147021844020L)
            .flags(8).indexId(2, 9120569734705162660L)
            .hnswParams(512L, null, null, null, null, null, null);
        entityBuilder.entityDone();
    }

    private static void buildEntityPersonRecord(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("PersonRecord");
        entityBuilder.id(2, 7438874133979039041L).lastPropertyId(4, 7496645603821728194L);
        // Flags 129 add bit 128 to the id flag 1 used by recordID; PersonRecordCursor writes
        // getPersonID() as the key.
        entityBuilder.property("personID", 6).id(1, 491095283869671531L)
            .flags(129);
        entityBuilder.property("personName", 9).id(2, 4033646993275676067L);
        entityBuilder.property("numImages", 6).id(3, 3845761578300476751L);
        entityBuilder.property("addTime", 6).id(4, 7496645603821728194L);
        entityBuilder.entityDone();
    }
}
