/*
 * Runs the front camera for the facial enrollment step and sends each analysis frame to the view
 * model as an RGBA bitmap. The capture button is enabled only while the view model's callback
 * accepts the current frame. Pressing capture stores the last accepted frame, rotated -90° in
 * portrait, in the view model's image array, which is shown in three image views. Once
 * addBitmapToArray returns true, the capture button is replaced by the finish button, which saves
 * the employee held by CadastroReconhecimentoFacialActivity unless selfies for them are already
 * found. The camera is bound in onResume and unbound in onPause, and isCameraActive keeps
 * startCamera from binding twice.
 */
package br.com.renlavio.ponto.CadastroReconhecimentoFacial

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import at.markushi.ui.CircleButton

import br.com.renlavio.ponto.R
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings.FaceNet
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.FaceSpoofDetector
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector

import com.google.android.material.button.MaterialButton

import java.nio.ByteBuffer
import java.util.concurrent.Executors

import kotlinx.coroutines.launch

class CameraCadReconFacialFragment : Fragment() {

    // propriedade rootView nullable
    private var rootView: View? = null
    private lateinit var previewView: PreviewView
    /**
     * Runs the analyzer off the main thread. stopCamera shuts it down, so startCamera must create
     * a new executor before each bind.
     */
    private var cameraExecutor = Executors.newSingleThreadExecutor()
    /**
     * Guards the analyzer. It is set before a frame goes to processBitmap and cleared in the
     * callback, so frames that arrive meanwhile are closed unused.
     */
    private var isProcessing = false
    private lateinit var buttonCamera: CircleButton
    private lateinit var buttonFinaliza: MaterialButton
    private lateinit var imageView1: ImageView
    private lateinit var imageView2: ImageView
    private lateinit var imageView3: ImageView
    private var isImageTransformedInitialized = false
    /**
     * Set by startCamera's provider listener and cleared by stopCamera. While it is true,
     * startCamera returns at once.
     */
    private var isCameraActive = false

    private var imageTransform = Matrix()

    /**
     * A custom factory is needed because the view model takes its use cases and databases as
     * constructor arguments, and these are built here from the fragment's context.
     */
    private val viewModel: CameraCadReconFacialViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // cria uma instancia do banco de dados
                val pDB = br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB()
                val personUseCase = br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase(pDB)
                val repn = br.com.renlavio.ponto.Cadastro.Repn()
                // Loads one REPN row first, so the mobileModoVerificacao read below holds the
                // stored value before ImageVectorUseCase is built.
                repn.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())

                val mediapipeFaceDetector = MediapipeFaceDetector(requireContext())
                val faceSpoofDetector = FaceSpoofDetector(requireContext(), true, true)

                val imageVectorDB = br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB()
                val faceNet = FaceNet(requireContext())

                val simMinima = repn.mobileModoVerificacao

                val imageVectorUseCase = ImageVectorUseCase(mediapipeFaceDetector, faceSpoofDetector, imageVectorDB, faceNet, modoVerificacao = simMinima)
                val funcionarioDB = br.com.renlavio.ponto.CadastrosDB.CadastroFuncionarioReconFacialDB()
                @Suppress("UNCHECKED_CAST")
                return CameraCadReconFacialViewModel(personUseCase, imageVectorUseCase,funcionarioDB) as T
            }
        }
    }


    private val analyzer = ImageAnalysis.Analyzer { imageProxy ->
        if (isProcessing) {
            imageProxy.close()
            return@Analyzer
        }
        isProcessing = true
        //Transforma em bitmap
        val bitmap = Bitmap.createBitmap(imageProxy.width, imageProxy.height, Bitmap.Config.ARGB_8888)
        // The direct copy of plane 0 relies on the RGBA_8888 output format requested in
        // startCamera, whose byte order fits an ARGB_8888 bitmap.
        bitmap.copyPixelsFromBuffer(imageProxy.planes[0].buffer)

        // The proxy is closed as soon as its pixels are copied, so CameraX can deliver the next
        // frame while the bitmap is judged.
        imageProxy.close()
        // The callback can arrive off the main thread, so the button and state updates are posted
        // to the UI thread. An answer that comes after the fragment has left its activity (the
        // analysis cancelled as the screen closed) is dropped.
        viewModel.processBitmap(bitmap) { buttonEnabled ->
            activity?.runOnUiThread {
                buttonCamera.isEnabled = buttonEnabled
                if (buttonEnabled) {
                    // Only accepted frames become latestBitmapState, so the capture button saves
                    // the most recent accepted frame, not whatever is on screen.
                    viewModel.latestBitmapState.value = bitmap
                }
            }
            // This runs outside runOnUiThread, so the guard is released even when the activity is
            // gone and no UI update happens.
            isProcessing = false
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate (instanciar o layout)
        rootView = inflater.inflate(
            R.layout.fragment_camera_cad_recon_facial,
            container,
            false
        )
        return rootView
    }

    /**
     * Uses rootView!!, so it may only be called between onCreateView and onDestroyView. If the
     * activity is not a CadastroReconhecimentoFacialActivity, the name is set to null.
     */
    fun updateDados() {
        rootView!!.findViewById<TextView>(R.id.fragcam_recon_facial_nome).text = (activity as? CadastroReconhecimentoFacialActivity)?.cadastroPontoFuncionario?.razaoSocial
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        previewView = view.findViewById(R.id.preview_view)
        buttonCamera = view.findViewById(R.id.frag_camera_cad_button)
        buttonFinaliza = view.findViewById(R.id.frag_camera_cadastrar_reconhecimento)
        // Capture stays disabled until the analyzer reports an accepted frame. Finish stays hidden
        // until the view model says enough images are stored.
        buttonCamera.isEnabled = false
        buttonFinaliza.visibility = View.GONE
        imageView1 = view.findViewById(R.id.image1)
        imageView2 = view.findViewById(R.id.image2)
        imageView3 = view.findViewById(R.id.image3)



        buttonCamera.setOnClickListener {
            val bitmapCamera = viewModel.latestBitmapState.value
            if(bitmapCamera != null){
                // In portrait the stored frame is turned -90° before it is added. In landscape it
                // is used as it is.
                var facePreviewBitmap = if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    viewModel.rotateBitmap(bitmapCamera, -90f)
                }
                else {
                    bitmapCamera
                }
                val addBitmapToArray = viewModel.addBitmapToArray(facePreviewBitmap)
                // The thumbnails are refreshed after every capture, even when the set is not yet
                // complete.
                updateImageViews()
                // A true result from addBitmapToArray ends capturing: the capture button is
                // removed and the finish button is shown in its place.
                if(addBitmapToArray){
                    buttonCamera.visibility = View.GONE
                    buttonFinaliza.visibility = View.VISIBLE
                }
            }
        }

        buttonFinaliza.setOnClickListener {
            // The coroutine is tied to the view's lifecycle, so it is cancelled if the view is
            // destroyed while saving.
            viewLifecycleOwner.lifecycleScope.launch {
                // Saving happens only when localizaSelfiesFuncionario returns false. The activity
                // finishes only if salvarFuncionarioEFinalizar returns true.
                if(!viewModel.localizaSelfiesFuncionario((activity as? CadastroReconhecimentoFacialActivity)?.cadastroPontoFuncionario)){
                    if(viewModel.salvarFuncionarioEFinalizar((activity as? CadastroReconhecimentoFacialActivity)?.cadastroPontoFuncionario, requireContext().applicationContext)){
                        (activity as? CadastroReconhecimentoFacialActivity)?.finaliza()
                    }
                }
            }
        }




    }

    override fun onResume() {
        super.onResume()
        // onPause unbinds the camera: the camera step, once shown, starts it again on return.
        if (!isHidden) startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Releasing the camera on pause pairs with the restart in onResume.
        stopCamera()
    }

    /**
     * Clears isCameraActive first so a later startCamera is not blocked, then stops the analysis
     * thread and unbinds all use cases on the main executor once the provider is available.
     */
    fun stopCamera() {
        try {
            isProcessing = false
            isCameraActive = false
            if(!cameraExecutor.isShutdown){
                cameraExecutor.shutdownNow()
            }
            val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
            cameraProviderFuture.addListener({
                val cameraProvider = cameraProviderFuture.get()
                cameraProvider.unbindAll()
            }, ContextCompat.getMainExecutor(requireContext()))
        }catch (e:Exception){
        }
    }

    fun startCamera() {
        if (isCameraActive) {
            return
        }
        if(!cameraExecutor.isShutdown){
            cameraExecutor.shutdownNow()
        }
        // A fresh executor is needed because a shut-down executor rejects the analyzer's work.
        cameraExecutor = Executors.newSingleThreadExecutor()
        isImageTransformedInitialized = false
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())


        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()

            preview.setSurfaceProvider(previewView.surfaceProvider)

            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                .build()

            // KEEP_ONLY_LATEST makes CameraX drop frames instead of queuing them while one is
            // being analyzed. RGBA_8888 output is what the analyzer's direct pixel copy expects.
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .build()

            imageAnalysis.setAnalyzer(cameraExecutor, analyzer)

            try {
                // Unbinding first clears use cases left from an earlier bind, so a restart after
                // resume does not collide with them.
                cameraProvider.unbindAll()
                if (cameraProvider != null && !cameraProvider.isBound(preview)) {
                    // Binding to viewLifecycleOwner lets CameraX also stop the camera when the
                    // fragment's view is destroyed.
                    cameraProvider.bindToLifecycle(
                        viewLifecycleOwner,
                        cameraSelector,
                        preview,
                        imageAnalysis
                    )
                }
            } catch (e: Exception) {
                Log.e("CameraX", "Erro ao configurar a câmera", e)
            }

            // Runs on the main executor after the bind attempt, so startCamera sees the camera as
            // active only once the provider has resolved.
            isCameraActive = true

        }, ContextCompat.getMainExecutor(requireContext()))
    }


    private fun imageToBitmap(image: ImageProxy): Bitmap {
        val rotation = image.imageInfo.rotationDegrees
        val planeProxy = image.planes[0]

        val buffer: ByteBuffer = planeProxy.buffer
        val bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buffer)

        if (!isImageTransformedInitialized) {
            val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
            imageTransform = matrix
            isImageTransformedInitialized = true
        }

        val img = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, imageTransform, false)
        return img
    }


    /**
     * Matches each array index to one of the three image views by position, so imageArrayState
     * must hold at most three entries. Null entries clear their view, so removed images disappear.
     */
    private fun updateImageViews() {
        val imageArray = viewModel.imageArrayState.value
        val imageViews = arrayOf(imageView1, imageView2, imageView3)

        imageArray.forEachIndexed { index, bitmap ->
            if (bitmap != null) {
                imageViews[index].setImageBitmap(bitmap)
            } else {
                imageViews[index].setImageDrawable(null) // Remove imagem anterior
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Zera a referência à view para evitar vazamento de memória
        rootView = null
    }

}
