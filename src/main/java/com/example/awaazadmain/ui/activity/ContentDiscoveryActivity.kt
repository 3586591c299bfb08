/*
 * Shows the full list for one home section, picked by the "section_type" extra, and starts
 * playback when an item is tapped. onCreate maps the section type to a title and a Flow of items,
 * then wires up the list and the back button. It then collects the flow in lifecycleScope, hiding
 * the loading spinner on each emission and submitting only valid items. A tap goes to playContent,
 * which loads either the item or the section's queue into PlayerViewModel and then opens
 * PlayerActivity.
 */
package com.example.awaazadmain.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.awaazadmain.R
import com.example.awaazadmain.data.model.AudioContent
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.di.AwaazViewModelFactory
import com.example.awaazadmain.ui.adapter.ContentAdapter
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import java.io.Serializable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * One Home section in full: extra "section_type" is new_arrivals, trending or discover_all.
 */
class ContentDiscoveryActivity : AppCompatActivity() {

    private val playerViewModel: PlayerViewModel by lazy {
        ViewModelProvider(this, AwaazViewModelFactory(application))[PlayerViewModel::class.java]
    }
    private val repository = ContentRepository()
    private lateinit var adapter: ContentAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_discovery)

        // A missing extra and any unrecognised value both reach the else branch, so the screen
        // always has a source to show.
        val sectionType = intent.getStringExtra("section_type") ?: "discover_all"
        val (title, items: Flow<List<AudioContent>>) = when (sectionType) {
            "new_arrivals" -> getString(R.string.section_new_releases) to repository.getNewReleases()
            "trending" -> getString(R.string.section_trending) to repository.getTrendingContent()
            else -> "All Content" to flow { emit(repository.getPaginatedContent(pageSize = 100)) }
        }
        findViewById<TextView>(R.id.tvSectionTitle).text = title
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        adapter = ContentAdapter(R.layout.item_audio_card) { content ->
            playContent(content, adapter.currentList.filterIsInstance<AudioContent>())
        }
        findViewById<RecyclerView>(R.id.rvContentGrid).apply {
            layoutManager = LinearLayoutManager(this@ContentDiscoveryActivity)
            // Qualified because inside apply the bare name refers to RecyclerView.adapter.
            adapter = this@ContentDiscoveryActivity.adapter
        }

        val loading = findViewById<ProgressBar>(R.id.pbLoading)
        lifecycleScope.launch {
            items.collect { list ->
                loading.visibility = View.GONE
                adapter.submitList(list.filter { it.isValid })
            }
        }
    }

    /** Audiobooks and podcasts play alone; anything else plays the section as a queue. */
    private fun playContent(content: AudioContent, list: List<AudioContent>) {
        if (content.type == "audiobook" || content.type == "podcast") {
            playerViewModel.loadContent(content)
        } else {
            // An id that is not in the list makes indexOfFirst return -1, which coerceAtLeast
            // turns into 0, so the queue starts at its first item.
            playerViewModel.loadPlaylist(list, list.indexOfFirst { it.id == content.id }.coerceAtLeast(0))
        }
        startActivity(Intent(this, PlayerActivity::class.java).apply {
            putExtra("content", content as Serializable)
            // If a PlayerActivity already exists in the task, it is brought forward instead of a
            // second one being created.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        })
    }
}
