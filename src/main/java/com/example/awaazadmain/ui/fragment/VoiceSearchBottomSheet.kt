/*
 * Runs one speech recognition session inside a bottom sheet. onViewCreated checks the RECORD_AUDIO
 * permission and either starts listening at once or requests it, continuing in the launcher
 * callback. startListening reuses or creates a SpeechRecognizer, attaches the listener and starts
 * a free-form session. The listener turns results and error codes into either a callback followed
 * by dismiss, or a status message. onDestroyView destroys the recognizer and drops the status
 * view, after which setStatus does nothing.
 */
package com.example.awaazadmain.ui.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.example.awaazadmain.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Listens once with Android's SpeechRecognizer and hands the first recognised text to onResult,
 * then dismisses. Errors and a refused microphone permission are shown in the status text.
 */
class VoiceSearchBottomSheet(private val onResult: (String) -> Unit) : BottomSheetDialogFragment() {

    /**
     * Created on the first startListening call and reused for later ones until onDestroyView
     * destroys it.
     */
    private var recognizer: SpeechRecognizer? = null
    private var statusView: TextView? = null

    /**
     * Registered in a property initializer, during construction, because the Activity Result API
     * requires registration before the fragment is created.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startListening() else setStatus("Microphone permission denied")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_voice_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView = view.findViewById(R.id.tvVoiceStatus)
        view.findViewById<View>(R.id.btnClose).setOnClickListener { dismiss() }

        val granted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) startListening() else permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun startListening() {
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(requireContext()).also {
            it.setRecognitionListener(listener)
            recognizer = it
        }
        // No language extra is set, so the recognizer uses its own default language.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        setStatus("Listening…")
        speech.startListening(intent)
    }

    private fun setStatus(text: String) {
        statusView?.text = text
    }

    private val listener = object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            // Only the first hypothesis in the results list is used, and the rest are ignored.
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (text.isNullOrBlank()) {
                // On a blank result, onResult is not called and the sheet stays open with a
                // message.
                setStatus("Nothing recognised, try again")
            } else {
                onResult(text)
                dismiss()
            }
        }

        override fun onError(error: Int) {
            setStatus(
                when (error) {
                    // No match and a speech timeout show the same retry message as a blank result.
                    SpeechRecognizer.ERROR_NO_MATCH, SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Nothing recognised, try again"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Microphone permission denied"
                    else -> "Voice search failed (error $error)"
                }
            )
        }

        // The remaining callbacks are required by RecognitionListener and have nothing to show
        // here.
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    override fun onDestroyView() {
        // destroy releases the recognizer, and nulling the field makes any later startListening
        // create a fresh one.
        recognizer?.destroy()
        recognizer = null
        statusView = null
        super.onDestroyView()
    }
}
