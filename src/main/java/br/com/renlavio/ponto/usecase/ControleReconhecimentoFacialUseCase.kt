package br.com.renlavio.ponto.usecase

import android.content.Context
import android.util.Log
import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.CadastrosDB.CadastroFuncionarioReconFacialDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings.FaceNet
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.FaceSpoofDetector
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Responsável por, após um minuto e depois a cada dez minutos, remover todas as imagens e pessoas do banco
 * de dados e, na sequência, carregar todos os funcionários, adicionando no banco de dados de pessoas os que
 * ainda não existem, e então recupera os dados do rosto de cada funcionário, adicionando cada vetor com a
 * associação ao id da pessoa.
 */
class ControleReconhecimentoFacialUseCase(context: Context) {

    init {
        // The loop runs for the life of the process, keeps the context, and never stops on its
        // own.
        GlobalScope.launch {
            // The first rebuild waits 60 s (60000 ms).
            delay(60000)
            val personDB = PersonDB()
            val puc = PersonUseCase(personDB)

            val detector = MediapipeFaceDetector(context)
            val faceSpoofDetector = FaceSpoofDetector(context, true, true)
            val imageVectorDB = ImagesVectorDB()
            val faceNet = FaceNet(context)
            val r = Repn()
            // Only a row's own failure is caught below; any other exception ends the coroutine and
            // stops all later rebuilds.
            r.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())
            // The verification mode is read only once, so later changes to REPN are not seen.
            val ivuc = ImageVectorUseCase(detector, faceSpoofDetector, imageVectorDB, faceNet, r.mobileModoVerificacao)

            val cfrfDB = CadastroFuncionarioReconFacialDB()
            while (true) {
                // Until reinsertion finishes, the tables are empty or only partly filled.
                ivuc.removeAll()
                puc.removeAll()

                for (cfrf in cfrfDB.all) {
                    // A row whose face data cannot be read is skipped; the others still load.
                    try {
                        if (puc.getPerson(cfrf.funcionario.id.toInt()) == null) {
                            puc.addPerson(cfrf.funcionario.id.toInt().toLong(), cfrf.funcionario.razaoSocial, 6L)
                        }
                        val gson = Gson()
                        val json = cfrf.dadosRosto
                        val type = object : TypeToken<List<Float?>?>() {}.type
                        val list: List<Float> = gson.fromJson(json, type)
                        val dadosRostoVector = list.toFloatArray()
                        ivuc.insertImage(cfrf.funcionario.id.toInt().toLong(), cfrf.funcionario.razaoSocial, dadosRostoVector)
                    } catch (e: Exception) {
                        Log.e("ReconhecimentoFacial", "Dados do rosto inválidos", e)
                    }
                }
                // 1000 × 60 × 10 = 600000 ms. The 10 min count starts after each rebuild ends.
                delay(1000 * 60 * 10)
            }
        }
    }
}
