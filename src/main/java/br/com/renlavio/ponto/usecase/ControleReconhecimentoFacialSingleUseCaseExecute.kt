package br.com.renlavio.ponto.usecase

import android.util.Log
import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.CadastrosDB.CadastroFuncionarioReconFacialDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorNoSpoofUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Responsável por remover todas as imagens e pessoas do banco de dados e, na sequência, carregar todos os
 * funcionários, adicionando no banco de dados de pessoas os que ainda não existem, e então recupera os dados
 * do rosto de cada funcionário, adicionando cada vetor com a associação ao id da pessoa.
 */
suspend fun controleReconhecimentoFacialSingleUseCaseExecute() {
    try {
        val personDB = PersonDB()
        val puc = PersonUseCase(personDB)

        val imageVectorDB = ImagesVectorDB()

        val r = Repn()
        try {
            r.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())
        } catch (e: Exception) {
            // Erro ao carregar dados do banco
            Log.e("execute", "Erro ao carregar banco de dados vRep", e)
        }

        val ivnsuc = ImageVectorNoSpoofUseCase(imageVectorDB, r.mobileModoVerificacao)

        val cfrfDB = CadastroFuncionarioReconFacialDB()
        try {
            // Images are cleared before persons. A failed removal is only logged, so old rows can
            // remain while new ones are inserted.
            ivnsuc.removeAll()
        } catch (e: Exception) {
            // Erro ao remover imagens do banco
            Log.e("execute", "Erro ao remover imagens do banco", e)
        }
        try {
            puc.removeAll()
        } catch (e: Exception) {
            // Erro ao remover pessoas do banco
            Log.e("execute", "Erro ao remover pessoas do banco", e)
        }

        for (cfrf in cfrfDB.all) {
            // Each employee gets its own try, so one bad record is skipped and the rest are still
            // loaded.
            try {
                // This check stops a repeated employee id from adding a second person. It also
                // covers persons left behind when removeAll failed.
                if (puc.getPerson(cfrf.funcionario.id.toInt()) == null) {
                    puc.addPerson(
                        cfrf.funcionario.id.toInt().toLong(),
                        cfrf.funcionario.razaoSocial,
                        6L
                    )
                }
                val gson = Gson()
                val json = cfrf.dadosRosto
                val type = object : TypeToken<List<Float?>?>() {
                }.type
                // A null or empty dadosRosto makes Gson return null, which throws here. A null
                // element throws in toFloatArray. In both cases the employee is skipped.
                val list: List<Float> = gson.fromJson(json, type)
                val dadosRostoVector = list.toFloatArray()
                ivnsuc.insertImage(
                    cfrf.funcionario.id.toInt().toLong(),
                    cfrf.funcionario.razaoSocial,
                    dadosRostoVector
                )
            } catch (e: Exception) {
                // Erro ao processar funcionário específico
                Log.e("execute", "Erro ao processar funcionário ${cfrf.funcionario.razaoSocial}", e)
            }
        }
    } catch (e: Exception) {
        // Erro inesperado na execução
        Log.e("execute", "Erro inesperado na execução", e)
    }
}
