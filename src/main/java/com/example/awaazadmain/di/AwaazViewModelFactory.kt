/*
 * Builds the app's four view models when a ViewModelProvider asks for one. Each gets the
 * Application, and the home and search models also get a freshly created ContentRepository, with
 * search adding history and preference helpers. The requested class is matched with
 * isAssignableFrom in a fixed order, and the built instance is cast to the requested type. Any
 * other class fails with an IllegalArgumentException that names it.
 */
package com.example.awaazadmain.di

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.awaazadmain.data.local.SearchHistoryManager
import com.example.awaazadmain.data.repository.ContentRepository
import com.example.awaazadmain.ui.viewmodel.AuthViewModel
import com.example.awaazadmain.ui.viewmodel.HomeViewModel
import com.example.awaazadmain.ui.viewmodel.PlayerViewModel
import com.example.awaazadmain.ui.viewmodel.SearchViewModel
import com.example.awaazadmain.utils.PrefsManager

class AwaazViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        modelClass.isAssignableFrom(HomeViewModel::class.java) ->
            HomeViewModel(application, ContentRepository())
        modelClass.isAssignableFrom(SearchViewModel::class.java) ->
            SearchViewModel(ContentRepository(), SearchHistoryManager(application), PrefsManager.getInstance(application))
        modelClass.isAssignableFrom(AuthViewModel::class.java) -> AuthViewModel(application)
        modelClass.isAssignableFrom(PlayerViewModel::class.java) -> PlayerViewModel(application)
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    } as T
}
