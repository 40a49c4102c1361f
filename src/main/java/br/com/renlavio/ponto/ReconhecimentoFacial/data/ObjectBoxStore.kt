package br.com.renlavio.ponto.ReconhecimentoFacial.data

import android.content.Context

import io.objectbox.BoxStore

import java.io.File

/** The app's ObjectBox store of persons and face embeddings, opened once. */
object ObjectBoxStore {

    lateinit var store: BoxStore
        private set

    fun init(context: Context) {
        if (::store.isInitialized && !store.isClosed) return
        store = MyObjectBox.builder()
            .directory(File(context.filesDir, "objectbox"))
            .build()
    }
}
