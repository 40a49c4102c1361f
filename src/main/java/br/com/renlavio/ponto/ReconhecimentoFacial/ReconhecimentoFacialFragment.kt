/*
 * Runs the camera screen that recognizes a registered face and starts a punch confirmation.
 * startCamera binds a preview and an image analyzer. Each frame is rotated into a bitmap and
 * handed to the view model's ImageVectorUseCase, and the returned boxes are mapped onto the
 * overlay. A recognized, non-spoof face starts a countdown. When it ends, the employee and company
 * are loaded from the database and checked, the frame is saved to the cache, and
 * ConfirmacaoBatidaActivity is opened. When frames show no face for longer than the timeout,
 * hiding the camera is scheduled through MainActivity, and isCameraActive, isProcessing and
 * rootView gate the state shared by the camera thread and the main thread.
 */
package br.com.renlavio.ponto.ReconhecimentoFacial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.media.AudioAttributes
import android.media.SoundPool
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import br.com.renlavio.ponto.Cadastro.CadastroPontoEmpresa
import br.com.renlavio.ponto.Cadastro.CadastroPontoEndereco
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario
import br.com.renlavio.ponto.Cadastro.Repn
import br.com.renlavio.ponto.CadastroReconhecimentoFacial.CadastroReconhecimentoFacialActivity
import br.com.renlavio.ponto.Funcoes.GPSTracker
import br.com.renlavio.ponto.MainActivity
import br.com.renlavio.ponto.R
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity

import com.google.android.material.button.MaterialButton

import futura.android.mensage.br.MensagemView

import melbeTec.model.geral.CadastroEndereco

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.ImageVectorUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings.FaceNet
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.FaceSpoofDetector
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector
import br.com.renlavio.ponto.constantes.ConstantesPonto

/**
 * Expects to be hosted by MainActivity: onStart dereferences it with !!, and the buttons and the
 * no-face timeout hide the camera through it.
 */
class ReconhecimentoFacialFragment : Fragment() {

    /**
     * Built lazily on first access. The factory wires the recognition pipeline from the face
     * detector, spoof detector, vector store and FaceNet, and reads the first REPN row only to
     * pass its verification mode. It needs a context, so it must not be reached before the
     * fragment is attached.
     */
    private val viewModel: ReconhecimentoFacialViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val personUseCase = PersonUseCase(PersonDB())
                // Configuração do REP usada para o modo de verificação
                val repn = Repn()
                repn.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())
                return ReconhecimentoFacialViewModel(personUseCase,
                    ImageVectorUseCase(
                        MediapipeFaceDetector(requireContext()),
                        FaceSpoofDetector(requireContext(),true,true),
                        ImagesVectorDB(),
                        FaceNet(requireContext()),repn.mobileModoVerificacao)) as T
            }
        }
    }

    /**
     * Latest analysed frame, already rotated. It is replaced on every processed frame and read
     * again by the countdown callback when that fires.
     */
    private lateinit var frameBitmap: Bitmap
    var boundingBoxTransform: Matrix = Matrix() // Matrix for transforming the bounding box from crop to preview
    private var overlayWidth: Int = 0
    private lateinit var boundingBoxOverlay: BoundingBoxOverlay
    // CountDownTimer variables
    private var countDownTimer: CountDownTimer? = null
    /**
     * True while a countdown is on screen. startCountdown returns early while it is set, so
     * repeated matches of the same face don't restart the count.
     */
    var isCountdownRunning = false
    /**
     * Set when a frame is taken and cleared only after its result is drawn on the main thread, so
     * frames that arrive in between are closed unused.
     */
    private var isProcessing = false
    /**
     * Set only once the provider listener in startCamera has run, and cleared at the start of
     * stopCamera. Both methods return early depending on it.
     */
    private var isCameraActive = false
    private var cameraFacing = CameraSelector.LENS_FACING_BACK
    /**
     * Orientation at creation. The activity is locked to it until onDestroyView releases the lock.
     */
    private var savedOrientation: Int? = null
    /**
     * Id of the service address resolved in processRecognizedFace. When the REPN has no company,
     * it keeps its previous value, which starts at 0.
     */
    private var mEndPrestacaoServicoID = 0
    private lateinit var soundPool: SoundPool
    /**
     * Sample ids returned by SoundPool.load in onCreate and passed to play.
     */
    private var soundBeep = 0
    private var soundCamera = 0
    /**
     * When false, countdown ticks stay silent. It is cleared once a punch is started and set again
     * in onViewCreated.
     */
    private var useContador = true

    /**
     * Wall-clock time of the last frame with at least one face, and the no-face timeout is
     * measured from it. Because it starts at 0, the first empty frame already counts as past the
     * timeout.
     */
    private var lastFaceDetectedTime: Long = 0
    /**
     * In milliseconds. It is both the grace time before hiding the camera and, plus one second,
     * the countdown length. onCreateView overwrites it from the REPN configuration.
     */
    var FACE_DETECTION_TIMEOUT: Long = 3000
    /**
     * Main-thread handler that holds the delayed hideCameraRunnable posts.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * mRepn is created before anything else because onCreateView loads into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mRepn = Repn()
        super.onCreate(savedInstanceState)
        // Locks the activity to the orientation it has now. Any other value leaves the orientation
        // unlocked, and onDestroyView sets it back to unspecified.
        savedOrientation = resources.configuration.orientation
        if (savedOrientation == Configuration.ORIENTATION_PORTRAIT) { //se for orientação retrato
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (savedOrientation == Configuration.ORIENTATION_LANDSCAPE) { //se for orientação paisagem
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_GAME)
            .build()

        // At most five streams play at once, so tick beeps and the shutter sound can overlap.
        soundPool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributes)
            .build()

        // Load sounds (from raw resources)
        soundBeep = soundPool.load(requireContext(), R.raw.beep, 1)
        soundCamera = soundPool.load(requireContext(), R.raw.camera, 1)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reads the first REPN row. Its values drive the timeout here and the sound, GPS and
        // company settings used by the countdown and the punch.
        mRepn.LoadDB("SELECT * FROM REPN LIMIT 1", arrayOf())

        // Maps the configured counter to milliseconds. For example, TMP_3 gives 3000, so the
        // countdown lasts 4000 ms. TMP_0 gives 0, which makes a one-second countdown and posts an
        // immediate hide on the first empty frame after a face.
        FACE_DETECTION_TIMEOUT = when (mRepn.mobileTempoContador) {
            Repn.RepTempoContador.TMP_5 -> 5000L
            Repn.RepTempoContador.TMP_4 -> 4000L
            Repn.RepTempoContador.TMP_3 -> 3000L
            Repn.RepTempoContador.TMP_2 -> 2000L
            Repn.RepTempoContador.TMP_1 -> 1000L
            Repn.RepTempoContador.TMP_0 -> 0L
        }

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_facial_register, container, false)

        // Armazena a view em uma referência segura
        rootView = view

        return view
    }

    /**
     * Stops analysis and unbinds every CameraX use case. The unbinding is asynchronous, so
     * onStopped runs later on the main thread, whether unbindAll succeeds or fails, and callers
     * put their navigation there. If the camera isn't marked active, nothing happens and onStopped
     * is never called.
     */
    fun stopCamera(onStopped: (() -> Unit)? = null) {
        try {
            if (isCameraActive) {
                // Cleared first so the analyzer and other callers see the camera as gone at once,
                // before the unbinding finishes.
                isProcessing = false
                isCameraActive = false
                // shutdown lets a running analysis task finish. startCamera later replaces the
                // executor with a new one.
                if (!cameraExecutor.isShutdown) {
                    cameraExecutor.shutdown()
                }

                val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
                cameraProviderFuture.addListener({
                    try {
                        val cameraProvider = cameraProviderFuture.get()
                        cameraProvider.unbindAll() // Certifica-se de que todos os use cases são desligados
                        Log.d("CameraState", "Câmera desligada com sucesso")
                        onStopped?.invoke() // Indica que a câmera foi parada
                    } catch (e: Exception) {
                        Log.e("CameraError", "Erro ao desligar a câmera", e)
                        onStopped?.invoke()
                    }
                }, ContextCompat.getMainExecutor(requireContext()))
            }
        } catch (e: Exception) {
            // Reached, for example, when requireContext throws after detach. The callback still
            // runs so the caller's follow-up isn't lost.
            Log.e("CameraError", "Erro inesperado ao parar a câmera", e)
            onStopped?.invoke()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Re-enables countdown beeps that a previous punch turned off.
        useContador =  true

        // Configurar o OnClickListener para o botão de substituição
        view.findViewById<MaterialButton>(R.id.button_cadastrar_reconhecimento).setOnClickListener {
           // The registration screen opens only after the camera is released, and only if the
           // fragment is still attached by then.
           stopCamera {
               // Inicia a atividade de cadastro
               requireActivity().runOnUiThread {
                   if (isAdded) { // Verifica se o fragmento ainda está na atividade
                       val intent = Intent(requireActivity(), CadastroReconhecimentoFacialActivity::class.java)
                       startActivity(intent)
                   }
               }
           }

        }

        // Configurar o OnClickListener para o botão de substituição
        view.findViewById<MaterialButton>(R.id.button_cadastrar_normal).setOnClickListener {
            // Releases the camera before MainActivity hides it.
            stopCamera {
                (activity as? MainActivity)?.onEscondeCameraComTimer()
            }

        }

        // Adicionar código para esconder o teclado virtual
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard for whichever view of the activity currently holds focus.
        var view = requireActivity().currentFocus
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Runs on cameraExecutor for each frame CameraX delivers. KEEP_ONLY_LATEST replaces frames
     * that queue up, and frames that arrive while isProcessing is set, or after the view is gone,
     * are closed at once.
     */
    private val analyzer = ImageAnalysis.Analyzer { image ->
        // A frame that comes after the view is gone, before the unbinding ends, is dropped.
        if (isProcessing || rootView == null) {
            image.close()
            return@Analyzer
        }
        isProcessing = true

        // Plane 0 holds RGBA pixels because startCamera requests OUTPUT_IMAGE_FORMAT_RGBA_8888, so
        // the buffer is copied straight into an ARGB_8888 bitmap of the image size.
        frameBitmap = Bitmap.createBitmap(
            image.image!!.width, image.image!!.height, Bitmap.Config.ARGB_8888
        )
        frameBitmap.copyPixelsFromBuffer(image.planes[0].buffer)

        // Initialize transformations if not already set
        if (!isImageTransformedInitialized) {
            // The rotation is read from the first frame after each startCamera and reused
            // afterwards. For example, 270 degrees turns a 1280x720 frame into a 720x1280 bitmap.
            imageTransform = Matrix()
            imageTransform.apply {
                postRotate(image.imageInfo.rotationDegrees.toFloat())
            }
            isImageTransformedInitialized = true
        }

        // Apply image transformation for face input
        frameBitmap = Bitmap.createBitmap(
            frameBitmap, 0, 0, frameBitmap.width, frameBitmap.height,
            imageTransform, false
        )

        // Initialize bounding box transformation if not already set
        if (!isBoundingBoxTransformedInitialized) {
            // Maps boxes from frame pixels to the root view's measured size, then mirrors them
            // horizontally around the view centre. For example, a 720x1280 frame on a 1080x1920
            // view scales by 1.5 on both axes.
            boundingBoxTransform = Matrix().apply {
                setRotate(image.imageInfo.rotationDegrees.toFloat())
                // Scale from crop to preview dimensions
                val scaleX = rootView?.measuredWidth?.toFloat()!! / frameBitmap.width
                val scaleY = rootView?.measuredHeight?.toFloat()!! / frameBitmap.height
                setScale(scaleX, scaleY)
                postScale(-1f, 1f, rootView?.measuredWidth!! / 2f, rootView?.measuredHeight!! / 2f)
            }
            isBoundingBoxTransformedInitialized = true
        }

        // lifecycleScope starts the coroutine on the main thread and cancels it with the fragment.
        // isProcessing stays set until the end of this block.
        lifecycleScope.launch {
            val faces = mutableListOf<Prediction>() // To hold multiple predictions

            // Detect faces using MediapipeFaceDetector and get nearest person
            val (metrics, boxes) = viewModel.imageVectorUseCase.getNearestPersonName(frameBitmap)
            // The view may be gone by the time the search ends (onDestroyView has then stopped
            // the camera and cleared isProcessing).
            if (rootView == null) return@launch

            // Each entry is one detected face: its person id, label, box in frame pixels and
            // optional spoof result. An id of 0 is handled as an unknown face.
            for ((id, label, boundingBox, faceSpoofResult) in boxes) {
                var prediction =
                    RectF(boundingBox) // Keep original bounding box for further transformations
                boundingBoxOverlay.postInvalidate()
                val spoofDetected = faceSpoofResult?.isSpoof ?: false
                // There are three cases per face. If nobody is enrolled or there is no match, any
                // countdown is cancelled and registration is offered. A spoofed match cancels the
                // countdown and hides registration. A genuine match starts the countdown. With
                // several faces, later entries can undo what earlier ones did.
                if (viewModel.numPeople.toInt() == 0 || id == 0L) {
                    countDownTimer?.cancel()
                    isCountdownRunning = false
                    rootView!!.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE // Esconde o contador
                    val btnCadastrar = rootView!!.findViewById<MaterialButton>(R.id.button_cadastrar_reconhecimento)
                    btnCadastrar.visibility = View.VISIBLE
                } else if (spoofDetected) {
                    // Rosto reconhecido, mas não é real: não registra a batida
                    countDownTimer?.cancel()
                    isCountdownRunning = false
                    rootView!!.findViewById<TextView>(R.id.tv_countdown).visibility = View.GONE // Esconde o contador
                    rootView!!.findViewById<MaterialButton>(R.id.button_cadastrar_reconhecimento).visibility = View.GONE
                } else {
                    rootView!!.findViewById<MaterialButton>(R.id.button_cadastrar_reconhecimento).visibility = View.GONE
                    // Does nothing if a countdown is already running. id and label come from this
                    // face, but frameBitmap is read when the countdown ends, so the saved frame is
                    // the latest one analysed at that moment.
                    startCountdown {
                        processRecognizedFace(id,label,frameBitmap)
                    }
                }
                // Transform bounding box coordinates according to the image transformation
                boundingBoxTransform.mapRect(prediction)

                // prediction is a copy that was mapped to view coordinates in place, while
                // boundingBox stays in frame pixels.
                faces.add(Prediction(prediction, label, spoofDetected))

            }

            // Update UI or handle bounding boxes and recognized names
            withContext(Dispatchers.Main) {
                drawBoundingBoxes(faces) // This should handle drawing on your custom view
                if (faces.isNotEmpty()) {
                    // Worked case with a 3000 ms timeout: the last face is at t=0, and empty
                    // frames up to t=3000 do nothing. The first empty frame after that cancels the
                    // countdown and posts a hide for about 3000 ms later. A face returning before
                    // the hide fires sees a gap over 3000 and removes every pending post.
                    if (System.currentTimeMillis() - lastFaceDetectedTime > FACE_DETECTION_TIMEOUT) {
                        handler.removeCallbacks(hideCameraRunnable) // Cancela a tentativa de esconder
                    }
                    lastFaceDetectedTime = System.currentTimeMillis()
                } else {
                    // lastFaceDetectedTime isn't updated on empty frames, so every empty frame
                    // after the gap posts another copy of the runnable.
                    if (System.currentTimeMillis() - lastFaceDetectedTime > FACE_DETECTION_TIMEOUT) {
                        countDownTimer?.cancel()
                        isCountdownRunning = false

                        // Agenda esconder a câmera após FACE_DETECTION_TIMEOUT sem detecção
                        handler.postDelayed(hideCameraRunnable, FACE_DETECTION_TIMEOUT)
                    }
                }
                // Cleared only here, after drawing, which lets the next frame in.
                isProcessing = false
            }
        }

        // Released before the coroutine finishes. The coroutine only reads frameBitmap, whose
        // pixels were already copied out of the proxy.
        image.close() // Ensure you close the ImageProxy to avoid memory leaks
    }

    /**
     * Posted by the analyzer when no face has been seen for the timeout. It releases the camera
     * and then lets MainActivity hide it, and onDestroyView removes any pending posts.
     */
    private val hideCameraRunnable = Runnable {
        stopCamera {
            // Chama o método após a câmera ser parada
            (activity as? MainActivity)?.onEscondeCamera()
        }
    }
    private var imageTransform: Matrix =
        Matrix() // Rotation applied to the camera frame
    /**
     * Both flags are reset in startCamera, so each camera session reads the rotation and view size
     * again.
     */
    private var isImageTransformedInitialized: Boolean = false

    private var isBoundingBoxTransformedInitialized: Boolean = false

    /**
     * Set in onCreateView and cleared in onDestroyView. The analyzer and its coroutine test it to
     * drop work once the view is gone.
     */
    private var rootView: View? = null

    // Data class to hold prediction information
    data class Prediction(val bbox: RectF, val label: String, val spoof: Boolean)

    /**
     * Replaced in startCamera after the old one is shut down, because a shut-down executor rejects
     * new tasks.
     */
    private var cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private lateinit var previewView: PreviewView
    /**
     * Created in onCreate and loaded from the REPN table in onCreateView, so it is filled before
     * any frame is analysed.
     */
    private lateinit var mRepn: Repn
    /**
     * Once the provider is ready, binds preview and analysis on the main thread to
     * viewLifecycleOwner, so CameraX stops the feed when the view's lifecycle ends.
     */
    private fun startCamera() {
        if (isCameraActive) {
            return // Se a câmera já está ativa, não faz nada
        }

        if (!cameraExecutor.isShutdown) {
            // shutdownNow interrupts any frame still being analysed before the new executor takes
            // over.
            cameraExecutor.shutdownNow() // Fecha o executor anterior
        }
        cameraExecutor = Executors.newSingleThreadExecutor()

        isImageTransformedInitialized = false
        isBoundingBoxTransformedInitialized = false

        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val previewUseCase = Preview.Builder().build()
            previewUseCase.setSurfaceProvider(previewView.surfaceProvider)

            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(cameraFacing)
                .build()

            val analysisUseCase = ImageAnalysis.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
                .build()

            analysisUseCase.setAnalyzer(cameraExecutor, analyzer)

            try {
                // Clears any earlier binding so the use cases are not bound twice.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, previewUseCase, analysisUseCase)
            } catch (exc: Exception) {
                Log.e("CameraX", "Erro ao configurar a câmera", exc)
            }

            isCameraActive = true
        }, ContextCompat.getMainExecutor(requireContext()))
    }


    // Function to start the countdown
    private fun startCountdown(onCountdownFinished: () -> Unit) {
        // Counts for FACE_DETECTION_TIMEOUT plus one second, ticking each second, then calls
        // onCountdownFinished on the main thread.
        if (isCountdownRunning) {
            return // Do not start countdown if already running
        }
        isCountdownRunning = true

        val countdownTextView = rootView!!.findViewById<TextView>(R.id.tv_countdown)
        countdownTextView.visibility = View.VISIBLE
        countDownTimer = object : CountDownTimer(FACE_DETECTION_TIMEOUT+1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds, truncated: 3999 ms left shows 3.
                val secondsRemaining = millisUntilFinished / 1000
                // Beeps on a tick only while useContador is set and the REPN enables sound
                // effects.
                if (useContador) {

                    // Reproduzir som beep a cada segundo
                    if (mRepn.mobileEfeitoSonoro)
                        soundPool.play(soundBeep, 1f, 1f, 1, 0, 1f)
                }
                countdownTextView.text = secondsRemaining.toString()
            }

            override fun onFinish() {

                // Hide countdown overlay
                countdownTextView.visibility = View.GONE
                isCountdownRunning = false

                isCountdownRunning = false
                // isCountdownRunning is cleared before the callback, so a later recognition can
                // start a new countdown.
                onCountdownFinished() // Call the function to take action
            }
        }.start()
    }


    /**
     * Turns a recognized id into a punch. It loads the employee, resolves the company and service
     * address from REPN, checks authorization, then passes the data to ConfirmacaoBatidaActivity
     * and releases the camera. Any exception, including the authorization ones thrown here, is
     * logged and shown as a warning, and the camera keeps running.
     */
    private fun processRecognizedFace(
        id: Long,
        label: String,
        frameBitmap: Bitmap
    ) {
        // An id of 0 does nothing, and an employee that fails to load is skipped silently.
        if (id != 0L) {
            try {
                var funcionario = CadastroPontoFuncionario()
                if (funcionario.LoadDB(" _id = '${id.toInt()}'")) {
                    val empresaID = mRepn.empresaInteger
                    if (empresaID != null && empresaID != 0) {
                        val empresa = CadastroPontoEmpresa()
                        val endPrestacaoServico = CadastroPontoEndereco()

                        empresa.LoadDB(" _id = $empresaID")

                        // A configured service address takes priority; otherwise the company's
                        // FATURA address is used.
                        if (mRepn.endPrestacaoServicoInteger != null && mRepn.endPrestacaoServicoInteger != 0)
                            endPrestacaoServico.LoadDB(" _id = ${mRepn.endPrestacaoServicoInteger}")
                        else
                            endPrestacaoServico.LoadDB(" fk_cadastro = ${empresaID} and tipo_endereco = ${CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal}")

                        mEndPrestacaoServicoID = endPrestacaoServico.id
                    }

                    // This check runs even when REPN has no company. Throwing here aborts the
                    // punch and shows the message.
                    if (!funcionario.empresa.equals(mRepn.empresaInteger)) {
                        throw Exception(getString(R.string.funcionario_nao_pertence_a_empresa))
                    }

                    // Only the two mobile punch types are accepted.
                    if (funcionario.utilizaPontoMobile != CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL
                        && funcionario.utilizaPontoMobile != CadastroPontoFuncionario.UtilizaPontoMobileTipo.SOMENTE_PONTO_MOBILE) {
                        throw Exception(getString(R.string.funcionario_nao_autorizado))
                    }

                    // Silences any remaining beeps from now on; onViewCreated turns them back on.
                    useContador =false
                    if (mRepn.mobileEfeitoSonoro)
                        soundPool.play(soundCamera, 1f, 1f, 1, 0, 1f)

                    val bundle = Bundle()
                    // The batida_* keys are the extras ConfirmacaoBatidaActivity receives. The
                    // timestamp is taken now, after the countdown, not when the face was first
                    // seen.
                    bundle.putInt("batida_funcionario_ponto_id", funcionario.id)
                    bundle.putLong("batida_funcionario_ponto_data_hora", Calendar.getInstance().timeInMillis)
                    bundle.putBoolean("batida_funcionario_ponto_execute", true)
                    // With GPS capture on, coordinates are added only when a location is
                    // available; otherwise the settings prompt is shown and no coordinates are
                    // put. With capture off, both values are 0.0.
                    if (mRepn.mobileCapturaGps) {
                        val gpsTracker = GPSTracker(context)
                        val latitude: Double
                        val longitude: Double
                        if (gpsTracker.canGetLocation()) {
                            latitude = gpsTracker.latitude
                            longitude = gpsTracker.longitude

                            bundle.putDouble("batida_funcionario_ponto_data_lat", latitude)
                            bundle.putDouble("batida_funcionario_ponto_data_long", longitude)
                        } else {
                            gpsTracker.showSettingsAlert()
                        }
                    } else {
                        bundle.putDouble("batida_funcionario_ponto_data_lat", 0.0)
                        bundle.putDouble("batida_funcionario_ponto_data_long", 0.0)
                    }

                    bundle.putInt("batida_funcionario_ponto_empresa_id", mRepn.empresaInteger)
                    bundle.putInt("batida_funcionario_ponto_end_prestacao_servico_id", mEndPrestacaoServicoID)
                    val imageUri : Uri?
                    // Obtém o contexto e converte o Bitmap para Uri
                    val context = requireContext().applicationContext
                    // Writes the frame as a PNG to the cache, giving null on an IOException.
                    imageUri = bitmapToUri(context,frameBitmap)

                    // Adiciona o Uri como String ao bundle
                    bundle.putString("batida_funcionario_ponto_imagem", imageUri.toString())
                    val intent = Intent(activity, ConfirmacaoBatidaActivity::class.java)
                    intent.putExtras(bundle)
                    // The confirmation activity is started before the camera is stopped.
                    startActivityForResult(intent, ConstantesPonto.REQUEST_CONFIRMACAO_BATIDA)

                    // Runs after the activity launch, and the callback runs once the camera is
                    // unbound.
                    stopCamera {
                        // Chama o método após a câmera ser parada
                        (activity as? MainActivity)?.onEscondeCamera()
                    }
                }


            } catch (ex: Exception) {
                Log.e("PONTO","Stack",ex)
                MensagemView.show(
                    getActivity() as Activity?,
                    "" + ex.message,
                    MensagemView.MensageTipo.AVISO
                )
            }
        }
    }

    /**
     * Each call writes a new PNG, named by the current millisecond, into the cache directory and
     * returns a file URI. PNG is lossless, so the quality value of 100 has no effect.
     */
    private fun bitmapToUri(context: Context, bitmap: Bitmap): Uri? {
        var uri: Uri? = null
        try {
            val cachePath =
                File(context.cacheDir, "image_${System.currentTimeMillis()}.png")
            val fileOutputStream = FileOutputStream(cachePath)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.flush()
            fileOutputStream.close()
            uri = Uri.fromFile(cachePath) // Gera a URI do arquivo

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return uri
    }

    private fun drawBoundingBoxes(predictions: List<Prediction>) {
        boundingBoxOverlay.updatePredictions(predictions)
    }



    /**
     * rootView is cleared first so frames and coroutines still in flight drop their results before
     * the camera is stopped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        rootView = null // Limpa a referência para evitar vazamentos de memória
        stopCamera() {

        } // Desliga a câmera
        countDownTimer?.cancel()
        // Passing null removes every pending post, including queued copies of hideCameraRunnable.
        handler.removeCallbacksAndMessages(null)
        // Libera o bloqueio de orientação ao fechar a tela
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onResume() {
        super.onResume()

        // Esconde a ActionBar se estiver visível
        val activity = activity as? AppCompatActivity
        activity?.supportActionBar?.hide()

        // Verifica se a permissão da câmera foi concedida e se o fragmento ainda está ativo
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera starts only with the CAMERA permission and a view lifecycle at least
            // STARTED; without permission, nothing starts here.
            if (view != null && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                startCamera()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Mostra a ActionBar de volta se necessário
        val activity = activity as? AppCompatActivity
        // Undoes the ActionBar hiding done in onResume.
        activity?.supportActionBar?.show()
    }

    override fun onDestroy() {
        // Does nothing when onDestroyView already stopped the camera, because stopCamera checks
        // isCameraActive.
        stopCamera() {

        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        (activity as? MainActivity)!!.onStopCamera()

        // Looks the views up through rootView, so it relies on onCreateView having run.
        // startCamera, called from onResume, uses previewView afterwards.
        previewView = rootView!!.findViewById(R.id.preview_view)
        boundingBoxOverlay = rootView!!.findViewById(R.id.bounding_box_overlay)
        boundingBoxOverlay.setWillNotDraw(false) // Garante que o overlay seja redesenhado
        boundingBoxOverlay.setZOrderOnTop(true) // Coloca o overlay acima do PreviewView

    }

}
