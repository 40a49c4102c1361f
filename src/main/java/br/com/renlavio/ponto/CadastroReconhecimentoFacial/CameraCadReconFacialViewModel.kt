package br.com.renlavio.ponto.CadastroReconhecimentoFacial

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.renlavio.ponto.Cadastro.CadastroFuncionarioReconFacial
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario
import br.com.renlavio.ponto.CadastrosDB.CadastroFuncionarioReconFacialDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.RecognitionMetrics
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraCadReconFacialViewModel(private val personUseCase: PersonUseCase,
                                    private val imageVectorUseCase: ImageVectorUseCase,
                                    private val cadastroFuncionarioReconFacialDB : CadastroFuncionarioReconFacialDB) : ViewModel() {

    val faceDetectionMetricsState: MutableState<RecognitionMetrics?> = mutableStateOf<RecognitionMetrics?>(null)

    val imageArrayState = mutableStateOf<Array<Bitmap?>>(Array(3) { null })
    val imageIndexState = mutableStateOf(0)
    val latestBitmapState = mutableStateOf<Bitmap?>(null)

    val numPeople get() = personUseCase.count

    fun rotateBitmap(bitmap: Bitmap, rotationDegrees : Float): Bitmap {
        // Cria uma matriz de transformação com os ângulos de rotação

        val matrix = Matrix().apply { postRotate(rotationDegrees) }
        // Cria uma nova Bitmap com base na matriz de rotação
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    // Função de processamento do Bitmap
    fun processBitmap(bitmap: Bitmap, onResult: (Boolean) -> Unit) {
        // Executa a lógica de processamento (verificação de pessoa mais próxima)
        viewModelScope.launch {
            // On any failure the callback gets false and latestBitmapState is left as it was.
            try {
                // Obtém o resultado de reconhecimento de imagem
                val result = imageVectorUseCase.getNearestPersonName(bitmap)
                var persons = result.second

                // Mudança para manipular valores na UI
                withContext(Dispatchers.Main) {
                    // The bitmap is kept only when at least one match was found; otherwise it is
                    // cleared.
                    latestBitmapState.value = if (persons.isNotEmpty()) bitmap else null  // Atualiza o estado com o bitmap processado
                    onResult(persons.isNotEmpty())  // Chama o callback com o resultado do processamento
                }
            } catch (e: Exception) {
                // Trate possíveis erros de processamento
                onResult(false)  // Caso haja erro, retorne false no callback
            }
        }
    }

    /**
     * Returns true only on the call that fills the last slot. Once the array is full, calls leave
     * it unchanged and return false, since the index is never reset here.
     */
    fun addBitmapToArray(bitmap: Bitmap):Boolean {
        // Verifica se o índice atual é menor que o tamanho do array
        val index = imageIndexState.value
        val array = imageArrayState.value

        // Verifica se o índice está dentro do tamanho da matriz fixa
        if (index < array.size) {
            // Grava o bitmap na posição atual da matriz
            array[index] = bitmap
            imageIndexState.value = index + 1
            if (imageIndexState.value == array.size) return true
        }
        return false
    }

    private fun bitmapToUri(context: Context, bitmap: Bitmap): Uri? {
        return try {
            // Timestamped name in the cache dir; PNG ignores the quality value. Returns null on
            // IOException.
            val filePath = File(context.cacheDir, "image_${System.currentTimeMillis()}.png")
            val outputStream = FileOutputStream(filePath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            Uri.fromFile(filePath)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Throws if the employee or its id is null. A person whose personID is 0 counts as not
     * registered.
     */
    suspend fun localizaSelfiesFuncionario(cadastroPontoFuncionario: CadastroPontoFuncionario?) : Boolean {
        var person = personUseCase.getPerson(cadastroPontoFuncionario!!.id!!)

        if (person == null) return false
        if (person.personID == 0L) return false

        return true
    }


    /**
     * Always returns true at once. The save runs afterwards on Dispatchers.Default and any
     * exception from it is discarded, so the result never reflects whether saving succeeded.
     */
    fun salvarFuncionarioEFinalizar(cadastroPontoFuncionario: CadastroPontoFuncionario?, context: Context) : Boolean {

        CoroutineScope(Dispatchers.Default).launch {
            try {
                saveData(cadastroPontoFuncionario, context)
            }
            catch (e: Exception) {
                // Falhas no salvamento são ignoradas
            }
        }

        return true
    }


    suspend fun saveData(cadastroPontoFuncionario: CadastroPontoFuncionario?, context: Context): Boolean {
        // Registro da pessoa e adição de imagens
        val personID = personUseCase.addPerson(cadastroPontoFuncionario!!.id!!.toLong(), cadastroPontoFuncionario.razaoSocial, 6L)
        // Every slot must be filled (addBitmapToArray returned true) or image!! throws. Each image
        // is written to the cache and added twice, so three slots register six images.
        imageArrayState.value.forEach { image ->
            var uri = bitmapToUri(context, image!!)!!
            imageVectorUseCase.addImage(personID, cadastroPontoFuncionario.razaoSocial, uri)

            uri = bitmapToUri(context, image)!!
            imageVectorUseCase.addImage(personID, cadastroPontoFuncionario.razaoSocial, uri)
        }


        var selfies = imageVectorUseCase.getImages(cadastroPontoFuncionario.id!!)
        for (imagem in selfies ) {
            var recon = CadastroFuncionarioReconFacial()
            recon.funcionarioInteger = cadastroPontoFuncionario.id
            // One row per stored image, with the embedding kept as list text, e.g. "[0.12, -0.5]".
            recon.dadosRosto = imagem.faceEmbedding.toList().toString()
            cadastroFuncionarioReconFacialDB.save(recon)
        }

        return true
    }


}
