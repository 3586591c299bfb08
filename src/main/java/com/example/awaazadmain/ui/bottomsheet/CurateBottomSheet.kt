/*
 * Previews an AudioContent passed in through the fragment arguments and, when the download button
 * is tapped, queues it with the app's download service. newInstance stores the item in the
 * arguments, and the lazy property reads it back on first use. saveToLibrary then builds a
 * DownloadRequest, sends it to AwaazDownloadService and dismisses the sheet.
 */
package com.example.awaazadmain.ui.bottomsheet

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import coil.load
import com.example.awaazadmain.R
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.ui.service.AwaazDownloadService
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

/** The item of a long press, with a save-to-library action that downloads it for offline use. */
@OptIn(UnstableApi::class)
class CurateBottomSheet : BottomSheetDialogFragment() {

    @Suppress("DEPRECATION")
    private val content: AudioContent by lazy {
        requireArguments().getSerializable(ARG_CONTENT) as AudioContent
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_curate, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPreviewTitle).text = content.title
        view.findViewById<TextView>(R.id.tvPreviewMeta).text = content.author
        view.findViewById<ImageView>(R.id.ivPreviewCover).load(content.coverUrl) {
            placeholder(R.drawable.ic_book)
            error(R.drawable.ic_book)
        }
        view.findViewById<View>(R.id.btnDownload).setOnClickListener { saveToLibrary() }
    }

    /**
     * The item's id becomes the download request id, which is the key LibraryFragment uses to look
     * downloads up.
     */
    private fun saveToLibrary() {
        // The whole item travels in the request, so the library can show and play it offline.
        val request = DownloadRequest.Builder(content.id, Uri.parse(content.url))
            .setData(Gson().toJson(content).toByteArray())
            .build()
        // The false flag starts the download service without asking for a foreground start.
        DownloadService.sendAddDownload(requireContext(), AwaazDownloadService::class.java, request, false)
        Toast.makeText(requireContext(), "Saving \"${content.title}\" to your library", Toast.LENGTH_SHORT).show()
        // The sheet closes right after sending, and the download continues in the service.
        dismiss()
    }

    companion object {
        private const val ARG_CONTENT = "content"

        fun newInstance(content: AudioContent) = CurateBottomSheet().apply {
            arguments = Bundle().apply { putSerializable(ARG_CONTENT, content) }
        }
    }
}
