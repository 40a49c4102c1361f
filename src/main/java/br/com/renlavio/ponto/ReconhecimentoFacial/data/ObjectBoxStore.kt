package br.com.renlavio.ponto.ReconhecimentoFacial.data

import android.content.Context
import android.util.Log

import io.objectbox.BoxStore

import java.io.File

/** The app's ObjectBox store of persons and face embeddings, opened once. */
object ObjectBoxStore {

    lateinit var store: BoxStore
        private set

    /** False on a host without ObjectBox's native library (a JVM on Arm): no face is stored there. */
    val disponivel: Boolean get() = ::store.isInitialized

    fun init(context: Context) {
        if (::store.isInitialized && !store.isClosed) return
        try {
            store = MyObjectBox.builder()
                .directory(File(context.filesDir, "objectbox"))
                .build()
        } catch (e: LinkageError) {
            Log.e("ObjectBoxStore", "ObjectBox native library missing", e)
        }
    }
}
